/*
 * Draws a circular gauge in three layers: a background disc with water filled up to the progress
 * share, an optional ring with an arc for the same share, and an optional percent label. All three
 * read one clamped ratio from ratio(). Styling comes from XML attributes in the constructor, and
 * progress setters only store the value and request a redraw.
 */
package com.zalvono.tvassistant.component.waterwaveprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalvono.assistant.tv.vstoresubclient.R;

/**
 * A circle filled with water up to progress / maxProgress, a progress ring around it and the
 * percent in its middle, styled by the WaterWaveProgress attributes.
 */
public class WaterWaveProgress extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mWavePath = new Path();
	private final RectF mRect = new RectF();

	private float mProgressWidth;
	private float mFontSize;
	private int mProgressColor;
	private int mProgressBgColor;
	private int mWaterWaveColor;
	private int mWaterWaveBgColor;
	/**
	 * The gap between the inner edge of the ring and the edge of the water circle.
	 */
	private float mProgress2WaterWidth;
	private boolean mShowProgress;
	private boolean mShowNumerical;
	private int mProgressTextColor;
	/**
	 * These two are volatile and the setters use postInvalidate, so progress may be set from a
	 * worker thread.
	 */
	private volatile int mProgress;
	private volatile int mMaxProgress;

	public WaterWaveProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaterWaveProgress);
		float density = getResources().getDisplayMetrics().density;
		// Dimension defaults are in dp: on a density 2 screen the ring is 8 pixels wide and the
		// text 44 pixels high.
		mProgressWidth = a.getDimension(R.styleable.WaterWaveProgress_progressWidth, 4 * density);
		mFontSize = a.getDimension(R.styleable.WaterWaveProgress_fontSize, 22 * density);
		mProgressColor = a.getColor(R.styleable.WaterWaveProgress_progressColor, 0xFF33B5E5);
		mProgressBgColor = a.getColor(R.styleable.WaterWaveProgress_progressBgColor, 0xFF555555);
		mWaterWaveColor = a.getColor(R.styleable.WaterWaveProgress_waterWaveColor, 0xFF1E88E5);
		mWaterWaveBgColor = a.getColor(R.styleable.WaterWaveProgress_waterWaveBgColor, 0xFF263238);
		mProgress2WaterWidth = a.getDimension(R.styleable.WaterWaveProgress_progress2WaterWidth,
				4 * density);
		mShowProgress = a.getBoolean(R.styleable.WaterWaveProgress_showProgress, true);
		mShowNumerical = a.getBoolean(R.styleable.WaterWaveProgress_showNumerical, true);
		mProgressTextColor = a.getColor(R.styleable.WaterWaveProgress_progressTextColor, Color.WHITE);
		mProgress = a.getInteger(R.styleable.WaterWaveProgress_curProgress, 0);
		mMaxProgress = a.getInteger(R.styleable.WaterWaveProgress_maxProgress, 100);
		a.recycle();
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		mProgress = progress;
		postInvalidate();
	}

	public int getMaxProgress() {
		return mMaxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		mMaxProgress = maxProgress;
		postInvalidate();
	}

	/** The filled share, 0 to 1. */
	private float ratio() {
		// A zero or negative maximum shows an empty gauge instead of dividing by zero. Otherwise
		// 30 of 120 gives 0.25, and values past the range are clamped, so 150 of 100 draws as
		// full.
		if (mMaxProgress <= 0) {
			return 0f;
		}
		return Math.max(0f, Math.min(1f, (float) mProgress / mMaxProgress));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The smaller side sets the size so the circle fits the view; an unmeasured view draws
		// nothing.
		float size = Math.min(getWidth(), getHeight());
		if (size <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The stroke is centred on its radius, so half its width is taken off to keep it inside
		// the view. The water sits a further half stroke plus the gap inward: a 200 pixel view
		// with width 8 and gap 8 gives a ring radius of 96 and a water radius of 84.
		float ringRadius = size / 2f - mProgressWidth / 2f;
		float waterRadius = ringRadius - mProgressWidth / 2f - mProgress2WaterWidth;
		float ratio = ratio();

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mWaterWaveBgColor);
		canvas.drawCircle(cx, cy, waterRadius, mPaint);

		// the water: the part of the circle below the level, with a gentle wave on top
		if (ratio > 0) {
			// The level rises from the bottom of the water circle. With ratio 0.25, cy 100 and
			// radius 84, the level is 100 + 84 - 42 = 142.
			float level = cy + waterRadius - 2 * waterRadius * ratio;
			// The wave is 5% of the radius high, one full sine period spans the circle's width,
			// and points are placed every 4 pixels.
			float amplitude = waterRadius * 0.05f;
			mWavePath.reset();
			mWavePath.moveTo(cx - waterRadius, level);
			for (float x = -waterRadius; x <= waterRadius; x += 4) {
				mWavePath.lineTo(cx + x, level + (float) Math.sin(x / waterRadius * Math.PI * 2) * amplitude);
			}
			// The path is closed along the bottom of the circle's bounding square; the circle clip
			// then trims it to a round shape.
			mWavePath.lineTo(cx + waterRadius, cy + waterRadius);
			mWavePath.lineTo(cx - waterRadius, cy + waterRadius);
			mWavePath.close();
			// save and restore keep the clip from affecting the ring and the text drawn
			// afterwards.
			canvas.save();
			Path clip = new Path();
			clip.addCircle(cx, cy, waterRadius, Path.Direction.CW);
			canvas.clipPath(clip);
			mPaint.setColor(mWaterWaveColor);
			canvas.drawPath(mWavePath, mPaint);
			canvas.restore();
		}

		if (mShowProgress) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mProgressWidth);
			mPaint.setColor(mProgressBgColor);
			canvas.drawCircle(cx, cy, ringRadius, mPaint);
			mRect.set(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);
			mPaint.setColor(mProgressColor);
			// The arc starts at the top, at -90 degrees, and runs clockwise by 360 times the
			// ratio.
			canvas.drawArc(mRect, -90, 360 * ratio, false, mPaint);
		}

		if (mShowNumerical) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mProgressTextColor);
			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			// The percent is cut off, not rounded: 0.999 shows 99%.
			String text = (int) (ratio * 100) + "%";
			// ascent is negative, so moving the baseline by half of descent plus ascent centres
			// the glyphs vertically on cy.
			canvas.drawText(text, cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		}
	}
}
