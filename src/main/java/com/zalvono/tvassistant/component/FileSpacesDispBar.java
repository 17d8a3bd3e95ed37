/*
 * Draws a horizontal storage usage bar: a light background for free space, then coloured segments
 * for apps, video, pictures, music and other files, laid left to right in that order. setSpaceSzie
 * stores byte counts and setDispType chooses whether every category is shown or only one; each
 * call triggers a redraw. onDraw turns each count into a width proportional to the total and the
 * view width.
 */
package com.zalvono.tvassistant.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalvono.tvassistant.pub.Constants;

public class FileSpacesDispBar extends View {

	/**
	 * Background colour that shows wherever no segment is drawn, that is, the free part of the
	 * bar.
	 */
	private final int mColorRemain = Color.rgb(223, 223, 223);
	private final int mColorVidoe = Color.rgb(231, 172, 233);
	private final int mColorMusic = Color.rgb(250, 173, 138);
	private final int mColorPicture = Color.rgb(62, 202, 227);
	private final int mColorApp = Color.rgb(113, 118, 218);
	private final int mColorOther = Color.rgb(245, 213, 116);

	private long mLAppSize = 0l;
	private long mLVideoSize = 0l;
	private long mLMusicSize = 0l;
	private long mLPicSize = 0l;
	private long mLOtherSize = 0l;
	private long mLTotalSize = 0l;

	private float mLAppWidth = 0f;
	private float mLVideoWidth = 0f;
	private float mLMusicWidth = 0f;
	private float mLPicWidth = 0f;
	private float mLotherWidth = 0f;
	/**
	 * One of the Constants.TYPE_FILE_DISP_* values: all types, apps, video, pictures or music.
	 */
	private int mDispType = Constants.TYPE_FILE_DISP_ALL;
	private int max = 100;
	private Paint paint = new Paint();

	public FileSpacesDispBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FileSpacesDispBar(Context context) {
		this(context, null);
	}

	public FileSpacesDispBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setSpaceSzie(long app, long video, long music, long picture,
			long other, long totoal) {
		this.mLAppSize = app;
		this.mLVideoSize = video;
		this.mLMusicSize = music;
		this.mLPicSize = picture;
		this.mLTotalSize = totoal;
		this.mLOtherSize = other;
		// Sizes may be set before layout; widths are computed later in onDraw from getWidth(), so
		// no pixel size is fixed here.
		invalidate();

	}

	public void setDispType(int type) {
		mDispType = type;
		invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With a zero or negative total, no proportion is computed and the view draws nothing
		// beyond super.onDraw.
		if (mLTotalSize <= 0) {

		} else {

			if ((mDispType == Constants.TYPE_FILE_DISP_ALL)
					|| (mDispType == Constants.TYPE_FILE_DISP_APP)) {
				// Example: apps at 250 of 1000 bytes on a 400 px bar give 0.25 × 400 = 100 px.
				mLAppWidth = ((float) mLAppSize / mLTotalSize) * getWidth();
				// In a single-type mode, "other" covers every remaining category. For all types it
				// is recomputed below from mLOtherSize alone.
				mLotherWidth = ((float) (mLOtherSize + mLVideoSize
						+ mLMusicSize + mLPicSize) / mLTotalSize) * getWidth();
			} else {
				// Categories outside the chosen type get zero width and are skipped by the +2 step
				// below.
				mLAppWidth = 0f;
			}

			if ((mDispType == Constants.TYPE_FILE_DISP_ALL)
					|| (mDispType == Constants.TYPE_FILE_DISP_VIDEO)) {
				mLVideoWidth = ((float) mLVideoSize / mLTotalSize) * getWidth();
				mLotherWidth = ((float) (mLOtherSize + mLAppSize + mLMusicSize + mLPicSize) / mLTotalSize)
						* getWidth();
			} else {
				mLVideoWidth = 0f;
			}

			if ((mDispType == Constants.TYPE_FILE_DISP_ALL)
					|| (mDispType == Constants.TYPE_FILE_DISP_MUSIC)) {
				mLMusicWidth = ((float) mLMusicSize / mLTotalSize) * getWidth();
				mLotherWidth = ((float) (mLOtherSize + mLAppSize + mLVideoSize + mLPicSize) / mLTotalSize)
						* getWidth();
			} else {
				mLMusicWidth = 0f;
			}

			if ((mDispType == Constants.TYPE_FILE_DISP_ALL)
					|| (mDispType == Constants.TYPE_FILE_DISP_PICTURE)) {
				mLPicWidth = ((float) mLPicSize / mLTotalSize) * getWidth();
				mLotherWidth = ((float) (mLOtherSize + mLAppSize + mLVideoSize + mLMusicSize) / mLTotalSize)
						* getWidth();
			} else {
				mLPicWidth = 0f;
			}

			if (mDispType == Constants.TYPE_FILE_DISP_ALL) {
				mLotherWidth = ((float) mLOtherSize / mLTotalSize) * getWidth();
			}

			// Each drawn segment grows by 2 px, and the next segment starts where the grown one
			// ends: the 100 px app segment becomes 102, so video starts at 102. Empty segments
			// stay at 0.
			mLAppWidth = (mLAppWidth > 0f) ? mLAppWidth + 2 : 0f;
			mLVideoWidth = (mLVideoWidth > 0f) ? mLVideoWidth + 2 : 0f;
			mLMusicWidth = (mLMusicWidth > 0f) ? mLMusicWidth + 2 : 0f;
			mLPicWidth = (mLPicWidth > 0f) ? mLPicWidth + 2 : 0f;
			mLotherWidth = (mLotherWidth > 0f) ? mLotherWidth + 2 : 0f;

			float startPos = 0;
			// 先绘制剩余
			paint.setColor(mColorRemain);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			// Filled across the whole view first, so any width left after the segments reads as
			// free space.
			RectF rfB = new RectF(0, 0, getWidth(), getHeight());
			canvas.drawRect(rfB, paint);

			// 绘制App
			paint.setColor(mColorApp);
			RectF rfL = new RectF(startPos, 0, mLAppWidth, getHeight());
			canvas.drawRect(rfL, paint);
			startPos = mLAppWidth;

			// 绘制Video
			paint.setColor(mColorVidoe);
			RectF rfL1 = new RectF(startPos, 0, startPos + mLVideoWidth,
					getHeight());
			canvas.drawRect(rfL1, paint);
			startPos += mLVideoWidth;

			// 绘制Picture
			paint.setColor(mColorPicture);
			RectF rfL2 = new RectF(startPos, 0, startPos + mLPicWidth,
					getHeight());
			canvas.drawRect(rfL2, paint);
			startPos += mLPicWidth;

			// 绘制Music
			paint.setColor(mColorMusic);
			RectF rfL3 = new RectF(startPos, 0, startPos + mLMusicWidth,
					getHeight());
			canvas.drawRect(rfL3, paint);
			startPos += mLMusicWidth;

			// 绘制Other
			paint.setColor(mColorOther);
			// Other is the last segment and is clamped to end half the height short of the right
			// edge, using integer division. Example: width 400 and height 20 give a limit of 390.
			float f = (startPos + mLotherWidth > (getWidth() - (getHeight() / 2))) ? (getWidth() - (getHeight() / 2))
					: startPos + mLotherWidth;
			RectF rfL4 = new RectF(startPos, 0, f, getHeight());
			canvas.drawRect(rfL4, paint);
			startPos += mLotherWidth;

		}
	}

	/**
	 * Returns the fixed value 100; nothing in this class changes it.
	 */
	public synchronized int getMax() {
		return max;
	}
}
