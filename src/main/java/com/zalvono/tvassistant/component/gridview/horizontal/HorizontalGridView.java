/*
 * Builds a paged grid that sits above a numbered page indicator, and sets both up from XML
 * attributes. initView reads the styleable values and passes them on: grid shape and spacing to
 * the PagerAdapterExt, look to the PageIndicator. It also pads the ViewPagerExt's bottom by the
 * indicator height, so the indicator covers the strip that is left free. setData installs the
 * list, re-registers a data observer and resets the indicator. After that, item-count changes
 * reach the indicator through AdapterDataSetObserver, and page changes reach it through
 * HWOnPageChangeListener, which turns zero-based pages into the indicator's one-based positions.
 */
package com.zalvono.tvassistant.component.gridview.horizontal;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvono.assistant.tv.vstoresubclient.R;

import java.util.List;

public class HorizontalGridView extends FrameLayout {
    /**
     * Message posted by setData. The no-argument Handler is bound to the looper of the thread that
     * constructs this view, so setFirstItemSelected runs on that thread.
     */
    public static final int MSG_TYPE_SET_FIRST_SELECTED = 1001;
    private PageIndicator mIndicator;
    private int mIndicatorHeight;
    private ViewPagerExt mViewPager;

    private PagerAdapterExt mAdapter;
    private AdapterDataSetObserver mDataSetObserver;
    private Context mContext;
    /**
     * Starts at zero size and is handed to the pager in initView. showAnimate is the only code
     * here that gives it a size and a colour.
     */
    private ImageView mAnimateView;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_TYPE_SET_FIRST_SELECTED:
                    setFirstItemSelected();
                    break;
            }
        }

    };

    public HorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        mAnimateView = new ImageView(context);
        mAnimateView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        // Added before initView adds the pager and indicator, so it is the first child and is
        // drawn beneath them until showAnimate brings it to front.
        addView(mAnimateView);

        // Must follow the creation of mAnimateView, because initView passes it to the pager.
        initView(attrs);
        setFocusable(true);
    }

    public void refreshAnimateView() {
        mViewPager.refreshAnimateView();
    }

    private void initView(AttributeSet attrs) {

        mViewPager = new ViewPagerExt(mContext);
        mAdapter = new PagerAdapterExt(mContext, mViewPager);
        mViewPager.setAnimateView(mAnimateView);

        // The defaults below are raw pixels or counts: 1 column, 1 row, 60 px grid spacing, 150 px
        // indicator height, 10 visible badges, and auto-hide on.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.HorizontalGridView);
        Drawable previous = typedArray.getDrawable(R.styleable.HorizontalGridView_previousPageDrawable);
        Drawable next = typedArray.getDrawable(R.styleable.HorizontalGridView_nextPageDrawable);
        int paddingTop = typedArray.getDimensionPixelSize(R.styleable.HorizontalGridView_paddingTop, 0);
        int paddingBottom = typedArray.getDimensionPixelSize(R.styleable.HorizontalGridView_paddingBottom, 0);
        int paddingLeft = typedArray.getDimensionPixelSize(R.styleable.HorizontalGridView_paddingLeft, 0);
        int paddingRight = typedArray.getDimensionPixelSize(R.styleable.HorizontalGridView_paddingRight, 0);
        int pageNumColumns = typedArray.getInt(R.styleable.HorizontalGridView_pageNumColumns, 1);
        int pageNumRows = typedArray.getInt(R.styleable.HorizontalGridView_pageNumRows, 1);
        int horizontalSpaces = typedArray.getDimensionPixelSize(R.styleable.HorizontalGridView_horizontalSpaces, 60);
        int verticalSpaces = typedArray.getDimensionPixelSize(R.styleable.HorizontalGridView_verticalSpaces, 60);
        int indicatorRadiusSize = typedArray.getDimensionPixelSize(R.styleable.HorizontalGridView_indicatorRadiusSize, 40);
        int indicatorSpaces = typedArray.getDimensionPixelSize(R.styleable.HorizontalGridView_indicatorSpaces, 10);
        int indicatorDispNum = typedArray.getInt(R.styleable.HorizontalGridView_indicatorDispNum, 10);
        mIndicatorHeight = typedArray.getDimensionPixelSize(R.styleable.HorizontalGridView_indicatorHeight, 150);
        boolean autoHide = typedArray.getBoolean(R.styleable.HorizontalGridView_autoHideIndicatorOnPage, true);
        int animateZoomOutSize = typedArray.getDimensionPixelSize(R.styleable.HorizontalGridView_animateZoomOutSize, 10);
        mViewPager.setFocusRecordType(ViewPagerExt.FOCUS_RECORD_NONE);
        // Recycled only after the last attribute read, because a TypedArray must not be read after
        // recycle.
        typedArray.recycle();
        mViewPager.setOnPageChangeListener(new HWOnPageChangeListener());
        mViewPager.setAnimateZoomOutSize(animateZoomOutSize);

        mAdapter.setNumColumns(pageNumColumns);
        mAdapter.setNumRows(pageNumRows);
        mAdapter.setHorizontalSpacing(horizontalSpaces);
        mAdapter.setVerticalSpacing(verticalSpaces);
        mIndicator = new PageIndicator(mContext);
        mIndicator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorHeight));

        // The attribute drawables are cast to BitmapDrawable, so any other drawable type throws
        // ClassCastException. A missing attribute leaves the bitmap null, and the indicator then
        // draws no arrow on that side.
        Bitmap bitPre = null;
        if (previous != null) {
            BitmapDrawable bdPre = (BitmapDrawable) previous;
            bitPre = bdPre.getBitmap();
        }

        Bitmap bitNext = null;
        if (next != null) {
            BitmapDrawable bdNext = (BitmapDrawable) next;
            bitNext = bdNext.getBitmap();
        }
        mIndicator.setIndicatorImage(bitPre, bitNext);

        // 圆点数量
        mIndicator.setDispPageNumber(indicatorDispNum);
        // 半径length
        mIndicator.setRadiusSize(indicatorRadiusSize);
        mIndicator.setSpaces(indicatorSpaces);
        mIndicator.setFocusable(false);

        mIndicator.setAutoHideFlag(autoHide);

        // The bottom padding reserves room for the indicator. For example, a 150 px indicator with
        // paddingBottom 10 gives 160 px, and the adapter lays each page out inside this padding,
        // so pages stop above the indicator.
        mViewPager.setPadding(paddingLeft, paddingTop, paddingRight, mIndicatorHeight + paddingBottom);
        // The pager is added before the indicator, so the indicator draws on top of the pager's
        // padded bottom strip.
        this.addView(mViewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.addView(mIndicator);

    }

    public void setFocus() {
        mViewPager.requestFocus();
    }

    /**
     * Sets the bounds directly to a 300 x 300 px square at the top-left instead of through layout
     * params, so the next layout pass of this FrameLayout recomputes them.
     */
    public void showAnimate() {
        if (mAnimateView != null) {
            mAnimateView.setLeft(0);
            mAnimateView.setTop(0);
            mAnimateView.setBottom(mAnimateView.getTop() + 300);
            mAnimateView.setRight(mAnimateView.getLeft() + 300);
            mAnimateView.setBackgroundColor(Color.BLUE);
            mAnimateView.bringToFront();
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Precondition: data must be non-null, because the adapter reads its size. Data is stored
     * before setAdapter so the pager's first getCount sees the new list. Removing the old observer
     * first means repeated calls leave exactly one observer registered.
     */
    public void setData(java.util.List<?> data) {
        // set Gridviewpager's Adapater
        mAdapter.setData(data);
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mDataSetObserver = new AdapterDataSetObserver();
        mAdapter.registerDataSetObserver(mDataSetObserver);
        mViewPager.setAdapter(mAdapter);
        initPageindicator();
        mViewPager.setFocusable(true);
        // First-item selection happens only for a non-empty list while this view or a descendant
        // has focus. It is posted with a 100 ms delay instead of being called directly, so it runs
        // after setData returns.
        if (data != null && data.size() > 0 && hasFocus()) {
            handler.sendEmptyMessageDelayed(MSG_TYPE_SET_FIRST_SELECTED, 100);
        }
    }

    /**
     * Needs a prior setData, because the adapter appends into the list that setData stored. The
     * indicator total is set here directly, because the adapter's notify may be throttled and then
     * never reach the observer.
     */
    public void addData(java.util.List<?> data) {
        mAdapter.addData(data);
        mIndicator.setParentAndTotalPage(this, mAdapter.getCount());
    }

    /**
     * Requests focus first, then shows page 0, then passes item 0 and true to
     * ViewPagerExt.setSelected.
     */
    public void setFirstItemSelected() {
        mViewPager.requestFocus();
        mViewPager.setCurrentItem(0);
        mViewPager.setSelected(0, true);
    }

    // setNumber of dots
    private void initPageindicator() {
        mIndicator.setParentAndTotalPage(this, mAdapter.getCount());
        // The indicator counts from 1, so page 0 is position 1. With an empty list the total is 0,
        // setPosition ignores 1, and the indicator keeps its earlier position.
        mIndicator.setPosition(1);
    }

    // click event
    public void setOnItemClickListener(ViewPagerExt.OnItemClickListener clickListener) {
        mViewPager.setOnItemClickListener(clickListener);
    }

    // get the focus
    public void setOnItemSelectListener(ViewPagerExt.OnItemSelectListener selectListener) {
        mViewPager.setOnItemSelectListener(selectListener);
    }

    // provider of the item views
    public void setGetSubDetailView(PagerAdapterExt.GetSubDetailView getSubDetailView) {
        mAdapter.setGetSubDetailView(getSubDetailView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The indicator's top margin is the pager's height from the last layout minus the
        // indicator height, which pins it to the bottom strip. Before the first layout the pager
        // height is 0, so the margin is -mIndicatorHeight until a later pass.
        LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorHeight);
        layoutParam.setMargins(0, mViewPager.getHeight() - mIndicatorHeight, 0, 0);
        mIndicator.setLayoutParams(layoutParam);

        // Only exact specs measure the children. For AT_MOST or UNSPECIFIED, this view takes the
        // raw spec sizes and leaves its children unmeasured.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(widthSize, heightSize);
        }
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // The listener goes on the inner pager, not on this view, so focus changes of this view
        // itself are not reported.
        mViewPager.setOnFocusChangeListener(l);
    }

    public PagerAdapterExt getAdapter() {
        return mAdapter;
    }

    /**
     * Its onChanged runs when a PagerAdapterExt notify passes the throttle. It updates the
     * indicator total, then has the pager re-apply its selection and position, then refreshes the
     * animate view.
     */
    class AdapterDataSetObserver extends DataSetObserver {

        private Parcelable mInstanceState = null;

        @Override
        public void onChanged() {

            mIndicator.setParentAndTotalPage(HorizontalGridView.this, mAdapter.getCount());
            mViewPager.setSelection();
            mViewPager.notifyDataChangePosition();
            refreshAnimateView();

        }

        @Override
        public void onInvalidated() {
        }

        public void clearSavedState() {
            mInstanceState = null;
        }
    }

    public void setIgnoreHorizontalFocusables(boolean ignore) {
        mViewPager.setIgnoreHorizontalFocusables(ignore);
    }

    public void setParentView(View v) {
        mViewPager.setParentView(v);
    }

    public void setTreatPerfectiveAspect(boolean flag) {
        mViewPager.setTreatPerfectiveAspect(flag);
    }

    public void setPressed(int position) {
        mViewPager.setPressed(position);
    }

    public void clearCurFocus() {
        mViewPager.clearCurFocus();
    }

    /**
     * Keeps the indicator in step with swipes and setCurrentItem calls. Scroll callbacks are
     * ignored.
     */
    private class HWOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Zero-based pager index to one-based indicator position. Page 2 shows badge 3. Values
            // above the total page count are ignored by setPosition.
            mIndicator.setPosition(position + 1);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }
}
