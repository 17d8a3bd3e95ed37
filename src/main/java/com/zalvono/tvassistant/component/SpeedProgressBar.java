/*
 * Custom-drawn progress bar. Each draw first paints a rounded track from a left arc, a middle
 * rectangle and a right arc, then paints the filled part in a second gradient, whose length is
 * progress / max of the view width. The fill is drawn in one of three shapes by length: part of
 * the left cap, the left cap plus a rectangle up to the length, or the full track. Accessors are
 * synchronized, and setProgress redraws through postInvalidate.
 */
package com.zalvono.tvassistant.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class SpeedProgressBar extends View {

	private Paint paint;
	/**
	 * 进度
	 */
	private int progress;
	/**
	 * 最大值
	 */
	private int max = 100;

	private Context mContext;

	public SpeedProgressBar(Context context, AttributeSet attrs, int arg) {
		super(context, attrs, arg);
		this.mContext = context;
		paint = new Paint();
	}

	public SpeedProgressBar(Context context) {
		this(context, null);
		this.mContext = context;
	}

	public SpeedProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.mContext = context;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both gradients run vertically from y 0 to 80 and repeat, whatever the view height.
		int[] colors = { 0x0FFDCDDD, 0xFFFFFFFF };
		// 设置底层背景渲染器
		LinearGradient linearGradient = new LinearGradient(0, 0, 0, 80, colors, null, Shader.TileMode.REPEAT);
		paint.setStyle(Paint.Style.FILL);// 设置画笔样式为填充
		paint.setAntiAlias(true);
		paint.setShader(linearGradient);
		int left = 0;
		// The caps are 40 by 40 boxes centred vertically. Angles start at 3 o'clock and go
		// clockwise, so 30° plus a 300° sweep leaves a 60° gap facing right, where the middle
		// rectangle joins.
		RectF rfL = new RectF(left, getHeight() / 2 - 20, left + 40, getHeight() / 2 + 20);
		// 左
		canvas.drawArc(rfL, 30, 300, false, paint);
		// The right cap's arc from 210° leaves its gap facing left, towards the bar.
		int right = getWidth();
		RectF rfR = new RectF(right - 40, getHeight() / 2 - 20, right, getHeight() / 2 + 20);
		// 右
		canvas.drawArc(rfR, 210, 300, false, paint);
		// The middle rectangle is 20 pixels tall and reaches 3 pixels into each cap to cover the
		// seams.
		RectF rfB = new RectF(left + 40 - 3, getHeight() / 2 - 10, right - 40 + 3, getHeight() / 2 + 10);
		canvas.drawRect(rfB, paint);

		int[] colors1 = { 0xFFFF5EC1, 0xFF3ECAE3 };
		paint.setStyle(Paint.Style.FILL);// 设置画笔样式为填充
		paint.setAntiAlias(true);
		// With width 400, progress 25 and max 100, the fill is 100 pixels long.
		float proLength = (float) (getWidth() * progress) / max;
		// 设置进度渲染渐变色
		LinearGradient linearGradient1 = new LinearGradient(0, 0, 0, 80, colors1, null, Shader.TileMode.REPEAT);
		paint.setShader(linearGradient1);

		if (proLength < 40) {// 进度较短时只画左端圆弧
			// The sweep grows from 0 to 300 as the length goes from 0 to 40, centred on 180°. A
			// length of 20 gives a sweep of 150 starting at 105, so the arc spans 105° to 255°.
			float drawSweep = (proLength) * 300 / 40;
			float drawStart = (360 - drawSweep) / 2;
			RectF rfL1 = new RectF(left, getHeight() / 2 - 20, left + 40, getHeight() / 2 + 20);
			// 左
			canvas.drawArc(rfL1, drawStart, drawSweep, false, paint);
		} else if (proLength < getWidth() - 40) {
			// 左
			RectF rfL1 = new RectF(left, getHeight() / 2 - 20, left + 40, getHeight() / 2 + 20);
			// The middle case: the whole left cap plus a rectangle ending at the fill length.
			canvas.drawArc(rfL1, 30, 300, false, paint);

			RectF rfB1 = new RectF(left + 40 - 3, getHeight() / 2 - 10, proLength, getHeight() / 2 + 10);
			canvas.drawRect(rfB1, paint);
		} else {
			RectF rfL1 = new RectF(left, getHeight() / 2 - 20, left + 40, getHeight() / 2 + 20);
			// 左
			canvas.drawArc(rfL1, 30, 300, false, paint);

			// Within 40 pixels of the right end, the whole track is painted in the fill gradient.
			RectF rfB1 = new RectF(left + 40 - 3, getHeight() / 2 - 10, right - 40 + 3, getHeight() / 2 + 10);
			canvas.drawRect(rfB1, paint);

			RectF rfR1 = new RectF(right - 40, getHeight() / 2 - 20, right, getHeight() / 2 + 20);
			// 右
			canvas.drawArc(rfR1, 210, 300, false, paint);
		}

	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized void setMax(int max) {
		// Rejects negative values; the current progress is neither clamped to the new max nor
		// redrawn here.
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * Negative values throw; values above max are clamped to max. postInvalidate lets this run off
	 * the UI thread.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}

	}

}
