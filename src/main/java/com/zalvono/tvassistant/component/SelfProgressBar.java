/*
 * Draws progress as a background image spanning the full width with a foreground image on top
 * whose width is recomputed from the progress value. The resource IDs of both images come from the
 * AutoProgressBar styleable attributes. A progress value set while the width is still 0 is stored
 * and applied from onMeasure once a measured width exists.
 */
package com.zalvono.tvassistant.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvono.assistant.tv.vstoresubclient.R;

/**
 * To update progress, call setProgress(int).
 */
public class SelfProgressBar extends FrameLayout {
	/**
	 * Pixels the foreground is always given on top of its scaled part when shown.
	 */
	private final int MIN_PROGRESS = 15;

	/**
	 * True while a stored progress is waiting for a measured width. onMeasure does not reset it,
	 * so each measure reapplies the value until setProgress runs with a real width.
	 */
	private boolean isSetProgressOnLayout = false;

	private int progressBg, progress;
	private int mProgress;
	private android.widget.FrameLayout.LayoutParams mLayoutParams = new android.widget.FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

	public SelfProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AutoProgressBar);
		progress = a.getResourceId(R.styleable.AutoProgressBar_progress, 0);
		progressBg = a.getResourceId(R.styleable.AutoProgressBar_progressBg, 0);
		a.recycle();
		mLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		// Child order is relied upon: forceSetProgress always resizes getChildAt(1), the
		// foreground, which starts with width 0.
		addView(makeChildView(progressBg, LayoutParams.MATCH_PARENT), 0);
		addView(makeChildView(progress, 0), 1);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		if (getWidth() > 0) { // 刚被inflate未被显示出来的的View调用getWidth（）返回值为0
			isSetProgressOnLayout = false;
			forceSetProgress(mProgress, getWidth());
		} else {
			isSetProgressOnLayout = true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Uses the measured width because getWidth is still 0 before the first layout.
		if (isSetProgressOnLayout && getMeasuredWidth() > 0) {
			forceSetProgress(mProgress, getMeasuredWidth());
		}
	}

	private ImageView makeChildView(int resId, int width) {
		ImageView child = new ImageView(getContext());
		final android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
		child.setLayoutParams(params);
		child.setBackgroundResource(resId);
		return child;
	}

	private void forceSetProgress(int progress, int requestedWidth) {
		View v = getChildAt(1);
		if (null != v) {
			// Values 0 to 2 leave the foreground invisible rather than drawing a sliver.
			if (progress > 2) {
				v.setVisibility(View.VISIBLE);
				// For width 215 and progress 10: (9 / 99) * (215 - 15) = 18.18, truncated to 18,
				// plus 15 gives 33 pixels. Progress 3, the smallest visible value, gives 4 + 15 =
				// 19.
				int width = (int) (((progress - 1) / 99.0f) * (requestedWidth - mLayoutParams.leftMargin - mLayoutParams.rightMargin - MIN_PROGRESS)) + MIN_PROGRESS;
				mLayoutParams.width = width;
				v.setLayoutParams(mLayoutParams);
			} else {
				v.setVisibility(View.INVISIBLE);
			}
			requestLayout();
		}
	}

	@Deprecated
	public void setMargins(int left, int top, int right, int bottom) {

	}
}
