/*
 * Splits a flat list into pages of columns x rows items. Each page is built as a GridLayoutExt
 * whose cells come from a GetSubDetailView callback. Cells of destroyed pages are queued and
 * offered back as convertView when later pages are built, and built pages are kept by index
 * through soft references. A data change notifies both the pager, through the base class, and a
 * separate DataSetObservable that HorizontalGridView's observer listens to, subject to a time and
 * size throttle. Because getItemPosition returns POSITION_NONE, the pager rebuilds its pages on
 * every notify that gets through.
 */
package com.zalvono.tvassistant.component.gridview.horizontal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

@SuppressLint("NewApi")
public class PagerAdapterExt<T> extends PagerAdapter {

    private static final int FORCE_UPDATE_FREQUENCY = 1000;

    /**
     * Cells detached from destroyed pages. They are reused as convertView in the order they were
     * queued.
     */
    private Queue<View> mRemovedViewQueue = new LinkedList<View>();
    private Context mContext;
    /**
     * Page index to the last page view built for it. Entries are only overwritten, and the garbage
     * collector may clear the referents.
     */
    private Map<Integer, SoftReference<View>> mBuffer;
    private int mNumColumns = 4;
    private int mNumRows = 1;
    private int mHorizontalSpacing = 60;
    private int mVerticalSpacing = 60;
    private int mDataTotalSize = 0;
    private ViewPagerExt mBelongPager;
    /**
     * Throttle state: the wall-clock time in ms of the last notify that got through, and the list
     * size at that moment. The starting size of -1 lets the first notify through whatever its
     * time.
     */
    private long mForceUpdateTime = 0;
    private int mNotifiedSize = -1;

    private List<T> mListData;
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    private GetSubDetailView mGetSubDetailView = null;

    public PagerAdapterExt(Context context, ViewPagerExt pager) {
        mContext = context;
        mBuffer = new HashMap<Integer, SoftReference<View>>();
        mBelongPager = pager;
    }

    /**
     * datas must be non-null, because its size is read here.
     */
    public PagerAdapterExt(Context context, List<T> datas, ViewPagerExt pager) {
        this(context, pager);
        mListData = datas;
        mDataTotalSize = datas.size();
    }

    public void setGetSubDetailView(GetSubDetailView getSubDetailView) {
        mGetSubDetailView = getSubDetailView;
    }

    public void setHorizontalSpacing(int horizontalspacing) {
        mHorizontalSpacing = horizontalspacing;
    }

    public void setVerticalSpacing(int verticalspacing) {
        mVerticalSpacing = verticalspacing;
    }

    //first time to add data
    public void setData(List<T> datas) {
        // Keeps the caller's list object rather than a copy, so later addData calls append into
        // that same list and it must support addAll. No notify is sent here.
        mListData = datas;
        mDataTotalSize = datas.size();
    }

    public void addData(List<T> datas) {
        mListData.addAll(datas);
        mDataTotalSize = mListData.size();
        notifyDataSetChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    @Override
    public int getCount() {
        // Ceiling division of the item count by the page size. With 4 columns, 1 row and 10 items:
        // 10 / 4 = 2, with a remainder of 2, so 3 pages. An empty list gives 0 pages. Columns and
        // rows must be at least 1, or the division throws.
        mDataTotalSize = mListData.size();
        int page = mDataTotalSize / (mNumColumns * mNumRows);
        if (mDataTotalSize % (mNumColumns * mNumRows) != 0) {
            page = page + 1;
        }
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof GridLayoutExt) {
            GridLayoutExt layout = (GridLayoutExt) object;
            // Cells are queued before removeAllViews detaches them, so they can be added to
            // another page later.
            for (int i = 0; i < layout.getChildCount(); i++) {
                mRemovedViewQueue.offer(layout.getChildAt(i));
            }
            layout.removeAllViews();
        }
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Tells the pager that no existing page is still valid, so each notify recreates them
        // through destroyItem and instantiateItem.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView = makePageView(position, container);
        mBuffer.put(position, new SoftReference<View>(pageView));

        container.addView(pageView);
        return pageView;
    }

    private View makePageView(int pageIndex, ViewGroup parent) {
        GridLayoutExt view = new GridLayoutExt(mContext);
        view.setColumnCount(mNumColumns);
        view.setRowCount(mNumRows);
        view.setHorizontalSpacing(mHorizontalSpacing);
        view.setVerticalSpacing(mVerticalSpacing);
        // For page 2 of 10 items with a page size of 4, start is 8 and the loop stops at the list
        // end after indices 8 and 9.
        int start = pageIndex * getPageSize();
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        for (int i = start; (i < getPageSize() + start) && (i < getSize()); i++) {
            // poll gives null when no cell is queued, so the callback then gets a null
            // convertView.
            view.addView(makeView(i, mRemovedViewQueue.poll(), parent), params);
        }
        measureAndLayout(parent, view);

        return view;
    }

    private View makeView(int position, View convertView, ViewGroup parent) {
        // A GetSubDetailView must be set before the pager builds pages, because otherwise no cell
        // view is produced.
        if (mGetSubDetailView == null)
            return null;
        else
            return mGetSubDetailView.makeView(position, convertView, parent);
    }

    public interface GetSubDetailView {
        public View makeView(int position, View convertView, ViewGroup parent);
    }

    public void setViewText(TextView v, String text) {
        v.setText(text);
    }

    public void setViewImage(ImageView v, int value) {
        v.setImageResource(value);
    }

    public int getPageSize() {
        return mNumColumns * mNumRows;
    }

    @Override
    public void notifyDataSetChanged() {
        // This runs on every call, including calls the throttle then drops.
        mBelongPager.clearAnimateImage();
        final long now = now();
        // Calls within 1000 ms of the last accepted one are dropped, not delayed, unless the number
        // of items changed since then; use forceNotifyDataSetChanged when a refresh must happen.
        if ((now - mForceUpdateTime) > FORCE_UPDATE_FREQUENCY || mListData.size() != mNotifiedSize) {
            mForceUpdateTime = now;
            mNotifiedSize = mListData.size();
            // The base notify makes the pager rebuild its pages. The observable reaches
            // AdapterDataSetObserver.onChanged.
            super.notifyDataSetChanged();
            mDataSetObservable.notifyChanged();
        }

    }

    public void forceNotifyDataSetChanged() {
        // With the stored time reset to 0, the elapsed time exceeds 1000 ms, so the call always
        // gets through.
        mForceUpdateTime = 0;
        notifyDataSetChanged();
    }

    private long now() {
        // Wall-clock time. If the clock is set back, the elapsed time goes negative and notifies
        // are dropped until the item count changes.
        return new Date().getTime();
    }

    public int getSize() {
        return mListData.size();
    }

    public View getBufferView(int index) {
        try {
            SoftReference<View> viewS = mBuffer.get(index);
            // Null when no page was built at that index or when its soft reference has been
            // cleared.
            return viewS != null ? viewS.get() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getNumColumns() {
        return mNumColumns;
    }

    public void setNumColumns(int columns) {
        mNumColumns = columns;
    }

    public int getNumRows() {
        return mNumRows;
    }

    public void setNumRows(int rows) {
        mNumRows = rows;
    }

    private void measureAndLayout(ViewGroup parent, View child) {
        // Runs only once the pager has been measured. Otherwise the page waits for the normal
        // layout pass.
        if ((parent.getMeasuredWidth() > 0) && (parent.getMeasuredHeight() > 0)) {
            // The page fills the pager inside its padding. A 1920 x 1080 pager with left and right
            // padding 40, top padding 20 and bottom padding 160 gives a 1840 x 900 page placed at
            // (40, 20), which keeps it clear of the indicator strip.
            int width = parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            int height = parent.getMeasuredHeight() - parent.getPaddingTop() - parent.getPaddingBottom();

            child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

            int l = parent.getPaddingLeft();
            int t = parent.getPaddingTop();
            int r = l + width;
            int b = t + height;
            child.layout(l, t, r, b);

        }

    }

}
