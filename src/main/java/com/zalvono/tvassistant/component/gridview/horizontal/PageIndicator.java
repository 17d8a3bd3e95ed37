/*
 * Draws a row of numbered page badges with the current page highlighted. Optional previous and
 * next arrows show when pages lie outside the visible window. At most mDispNum badges are shown,
 * and the window slides only as far as needed to keep the current page in view. The window start
 * and the position from the last draw are remembered between draws. Setters store state and
 * invalidate, and onDraw does all of the placement arithmetic using the two badge bitmaps loaded
 * in initColors.
 */
package com.zalvono.tvassistant.component.gridview.horizontal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zalvono.assistant.tv.vstoresubclient.R;

import java.io.IOException;
import java.io.InputStream;

public class PageIndicator extends View {
    private static final int STYLE_STROKE = 0;
    private static final int STYLE_FILL = 1;
    /**
     * initColors lowers this value for stroke styles. setRadiusSize overwrites it, which discards
     * that lowering. Outside initColors it is read only by measureWidth and measureHeight.
     */
    private float mRadiusSize = 40;// default radius size
    private float spacing = 20;
    private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFont = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
    /**
     * All three are one-based page numbers. onDraw writes prePosition and beginPosition as its
     * last step, so the next draw knows the movement direction and the previous window start.
     */
    private int currentPosition = 1;
    private int prePosition = 1;
    private int beginPosition = 1;
    public int pageCount = 0;
    private float fontHeight = 0.0f;
    private float fontWidth = 0.0f;
    private float mStartX = 0.0f;
    private float mStartY = 0.0f;
    private Bitmap mBitmapFocus;
    private Bitmap mBitmapNormal;
    private Bitmap mNext;
    private Bitmap mPrevious;
    /**
     * Largest number of badges drawn at once. With fewer pages, only pageCount badges are drawn.
     */
    private int mDispNum = 8;
    // hide when there is only one page
    private boolean mAutoHideOnePage = false;

    public PageIndicator(Context context) {
        super(context);
        // Page type STROKE gives the inactive paint a stroke style, and scroll type FILL gives the
        // active paint a fill style. So mRadiusSize is lowered once, by half the inactive stroke
        // width.
        initColors(0xFFFFFFFF, 0xFFFFFFFF, STYLE_FILL, STYLE_STROKE);
        setFocusable(false);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors(0xFFFFFFFF, 0xFFFFFFFF, STYLE_FILL, STYLE_STROKE);
        setFocusable(false);
    }

    public void setAutoHideFlag(boolean flag) {
        mAutoHideOnePage = flag;
    }

    public void setRadiusSize(int radiusSize) {
        mRadiusSize = radiusSize;
    }

    public void setSpaces(int space) {
        spacing = space;
    }

    private void initColors(int scrollColor, int pageColor, int scrollType, int pageType) {
        switch (pageType) {
            case STYLE_FILL:
                mPaintInactive.setStyle(Paint.Style.FILL);
                break;
            default:
                mPaintInactive.setStyle(Paint.Style.STROKE);
                float strokeWidth = mPaintInactive.getStrokeWidth();
                if (strokeWidth == 0) {
                    // A zero (hairline) stroke is counted as 1/density px. At density 2 that is
                    // 0.5, so a radius of 40 becomes 39.75.
                    strokeWidth = 1 / getResources().getDisplayMetrics().density;
                }
                mRadiusSize -= strokeWidth / 2;
                break;
        }
        mPaintInactive.setColor(pageColor);

        switch (scrollType) {
            case STYLE_STROKE:
                mPaintActive.setStyle(Paint.Style.STROKE);
                float activeStrokeWidth = mPaintInactive.getStrokeWidth();
                if (activeStrokeWidth == 0) {
                    activeStrokeWidth = 1 / getResources().getDisplayMetrics().density;
                }
                mRadiusSize -= activeStrokeWidth / 2;
                break;
            default:
                mPaintActive.setStyle(Paint.Style.FILL);
                break;
        }

        mPaintActive.setColor(scrollColor);
        mPaintFont.setColor(0xffffffff);// 字体颜色

        mPaintFont.setTextSize(26.0f);// 字体大小
        Paint.FontMetrics fm = mPaintFont.getFontMetrics();
        // Text box height, from ascent to descent, rounded up, with 2 px added.
        fontHeight = (float) Math.ceil(fm.descent - fm.ascent) + 2;
        InputStream is;
        Resources resources = getContext().getResources();

        is = resources.openRawResource(R.drawable.page_indicator);
        BitmapDrawable bmpDraw = new BitmapDrawable(is);
        mBitmapNormal = bmpDraw.getBitmap();
        closeQuietly(is);
        is = resources.openRawResource(R.drawable.page_indicator_focused);
        BitmapDrawable bmpDrawFocus = new BitmapDrawable(is);
        mBitmapFocus = bmpDrawFocus.getBitmap();
        closeQuietly(is);
    }

    /**
     * A failure to close is printed and otherwise ignored, so setup still finishes.
     */
    private static void closeQuietly(InputStream is) {
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With auto-hide on and a single page, nothing is drawn and the window state below is not
        // updated.
        if (pageCount == 1 && mAutoHideOnePage)
            return;
        int beginPageNum;
        // Moving forward, the window advances only once the current page passes its right end.
        // With mDispNum 10, begin 1 and current 12, the start is max(1, 3) = 3, so pages 3 to 12
        // show. Moving back to 2 from begin 3, the start is min(3, 2) = 2.
        if (currentPosition >= prePosition) {
            beginPageNum = Math.max(beginPosition, currentPosition - mDispNum + 1);
        } else {
            beginPageNum = Math.min(beginPosition, currentPosition);
        }
        // Centres the badge row, using the focused bitmap's width for every badge. With width
        // 1000, 3 badges 60 px wide and spacing 10: (1000 - 180 - 20) / 2 = 400.
        mStartX = (getWidth() - Math.min(mDispNum, pageCount) * mBitmapFocus.getWidth() - spacing * (Math.min(mDispNum, pageCount) - 1)) / 2;
        // Left Margin
        int leftPadding = getPaddingLeft();

        for (int iLoop = 0; iLoop < Math.min(mDispNum, pageCount); iLoop++) {
            // Each badge sits one badge width plus spacing after the previous one: left padding +
            // 400, + 470, + 540 in the example above.
            float drawx = leftPadding + mStartX + iLoop * (mBitmapFocus.getWidth() + spacing);
            float drawy;
            if (beginPageNum + iLoop == currentPosition) {
                // Integer division, so an odd vertical gap rounds down by half a pixel.
                mStartY = (getHeight() - mBitmapFocus.getHeight()) / 2;
                drawy = getPaddingTop() + mStartY;
                canvas.drawBitmap(mBitmapFocus, drawx, drawy, null);
            } else {
                mStartY = (getHeight() - mBitmapFocus.getHeight()) / 2;
                drawy = getPaddingTop() + mStartY;
                canvas.drawBitmap(mBitmapNormal, drawx, drawy, null);
            }

            fontWidth = mPaintFont.measureText(String.valueOf(beginPageNum + iLoop));

            //draw text
            canvas.drawText(String.valueOf(beginPageNum + iLoop), drawx + (mBitmapFocus.getWidth() - fontWidth) / 2, drawy + mBitmapFocus.getHeight() * 2 / 3, mPaintFont);
        }

        // A previous arrow appears only when the window starts after page 1. It is placed one
        // spacing left of the row, measured from mStartX without the left padding.
        if (mPrevious != null && beginPageNum > 1) {
            float left = mStartX - mPrevious.getWidth() - spacing;
            float top = (getHeight() - mPrevious.getHeight()) / 2;
            canvas.drawBitmap(mPrevious, left, top, null);
        }
        // A next arrow appears when the last window slot, begin + mDispNum - 1, is below
        // pageCount. With mDispNum 10, begin 3 and 15 pages: 12 < 15, so it is drawn.
        if (mNext != null && (mDispNum + beginPageNum - 1) < pageCount) {
            float left = getWidth() - mStartX + spacing / 2;
            float top = (getHeight() - mNext.getHeight()) / 2;
            canvas.drawBitmap(mNext, left, top, null);
        }

        prePosition = currentPosition;
        beginPosition = beginPageNum;
    }

    public void setPosition(int position) {
        // A position outside 1..pageCount is dropped without a redraw. With pageCount 0, every
        // position is dropped.
        if (position > pageCount || position <= 0) {
            // please set right Position
        } else {
            currentPosition = position;
            invalidate();
        }
    }

    public void setParentAndTotalPage(View parent, int pages) {
        // currentPosition is not adjusted here, even if it now exceeds the new total.
        pageCount = pages;
        invalidate();
    }

    public void setDispPageNumber(int num) {
        mDispNum = num;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));

    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Estimates from the radius and the full page count, not from mDispNum or the bitmaps.
            // mStartX is whatever the last draw left, or 0 before any draw.
            result = (int) (getPaddingLeft() + getPaddingRight() + (2 * mStartX) + ((pageCount - 1) * spacing) + ((pageCount) * 2 * mRadiusSize));
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // mStartY also comes from the last draw, so before any draw the height is padding + 1
            // + two radii.
            result = ((int) (mStartY * 2 + getPaddingTop() + getPaddingBottom() + 1 + 2 * mRadiusSize));
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    public void setFillColor(int color) {
        mPaintActive.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        mPaintInactive.setColor(color);
        invalidate();
    }

    /**
     * Either bitmap may be null, which means no arrow on that side. There is no invalidate, so the
     * change shows on the next draw.
     */
    public void setIndicatorImage(Bitmap pre, Bitmap next) {
        mPrevious = pre;
        mNext = next;
    }
}
