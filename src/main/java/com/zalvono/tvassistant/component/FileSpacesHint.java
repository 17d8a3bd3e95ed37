/*
 * Draws a one-row legend of coloured squares, each followed by a white caption, for storage
 * categories. The application, video, picture and music entries appear according to the display
 * type, and the "other" and "remaining" entries are drawn on every pass. Captions come from
 * setHintCaption, and onDraw measures every caption, so captions need to be set before the view is
 * first drawn. Positions are recomputed from the view size and the widest caption on each draw, so
 * all entries share one slot width.
 */
package com.zalvono.tvassistant.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.pub.Constants;

public class FileSpacesHint extends View {

	/**
	 * Shared by the squares and the captions. initView fixes its text size and bold typeface, and
	 * onDraw switches its colour before each square and each caption.
	 */
	private TextPaint paint = new TextPaint();

	private final int mColorRemain = Color.rgb(223, 223, 223);
	private final int mColorVidoe = Color.rgb(231, 172, 233);
	private final int mColorMusic = Color.rgb(250, 173, 138);
	private final int mColorPicture = Color.rgb(62, 202, 227);
	private final int mColorApp = Color.rgb(113, 118, 218);
	private final int mColorOther = Color.rgb(245, 213, 116);

	private final int mColorWhite = Color.rgb(255, 255, 255);
	/**
	 * Side length in pixels of each coloured square, also used to centre the row vertically.
	 * setColorHintSize changes it without a redraw, so a new value shows at the next draw.
	 */
	private float mColorSize = 20f;

	private float mFontHeight;

	private String mAppHint;
	private String mVideoHint;
	private String mMusicHint;
	private String mPicHint;
	private String mOtherHint;
	private String mRemainHint;

	// 显示控制: Constants.TYPE_FILE_DISP_* 全部, 应用, 视频, 图片, 音频
	private int mDispType = Constants.TYPE_FILE_DISP_ALL;

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float startPos = 0;// 指示开始位置
		// Centres the squares vertically: a height of 40 with a square size of 20 gives topPos 10,
		// so the square spans 10 to 30.
		float topPos = (this.getHeight() - mColorSize) / 2;// 指示框顶部

		// The baseline scales with topPos, not with font metrics: with topPos 10 the baseline is
		// at 22, inside the square's 10–30 span.
		float textTopPos = topPos * 2.2f;// 文字基准线

		// 计算最长字符串的长度
		float fw = paint.measureText(mAppHint);
		// fw keeps the widest caption, so every entry takes the same slot width whatever its own
		// caption length.
		fw = fw > paint.measureText(mVideoHint) ? fw : paint.measureText(mVideoHint);
		fw = fw > paint.measureText(mMusicHint) ? fw : paint.measureText(mMusicHint);
		fw = fw > paint.measureText(mPicHint) ? fw : paint.measureText(mPicHint);
		fw = fw > paint.measureText(mOtherHint) ? fw : paint.measureText(mOtherHint);
		// The next line divides the width left after six squares and six caption slots by 5.4; for
		// width 1000, square 20 and fw 100 that is (1000 - 120 - 600) / 5.4 ≈ 51.85.
		fw = fw > paint.measureText(mRemainHint) ? fw : paint.measureText(mRemainHint);

		// 计算每段之间的间隔值
		float space = (this.getWidth() - mColorSize * 6 - fw * 6) / 5.4f;

		float textSpace = 4;// 文字和指示块之间的间隔空间

		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);// 设置画笔抗锯齿

		// 应用
		if (mDispType == Constants.TYPE_FILE_DISP_ALL || mDispType == Constants.TYPE_FILE_DISP_APP) {
			// Each visible entry draws its square at startPos, then its caption textSpace pixels
			// to the right of the square.
			paint.setColor(mColorApp);
			RectF rfB = new RectF(startPos, topPos, startPos + mColorSize, topPos + mColorSize);
			canvas.drawRect(rfB, paint);

			paint.setColor(mColorWhite);
			canvas.drawText(mAppHint, startPos + mColorSize + textSpace, textTopPos, paint);
			// The step covers square, widest caption, gap and text spacing: 20 + 100 + 51.85 + 4 ≈
			// 175.85 with the numbers above, so hidden entries leave no holes.
			startPos += mColorSize + fw + space + textSpace;

		}

		// 视频
		if (mDispType == Constants.TYPE_FILE_DISP_ALL || mDispType == Constants.TYPE_FILE_DISP_VIDEO) {
			// Shown for TYPE_FILE_DISP_ALL or TYPE_FILE_DISP_VIDEO only.
			paint.setColor(mColorVidoe);
			RectF rfB = new RectF(startPos, topPos, startPos + mColorSize, topPos + mColorSize);
			canvas.drawRect(rfB, paint);

			paint.setColor(mColorWhite);
			canvas.drawText(mVideoHint, startPos + mColorSize + textSpace, textTopPos, paint);
			startPos += mColorSize + fw + space + textSpace;
		}
		// 图片
		if (mDispType == Constants.TYPE_FILE_DISP_ALL || mDispType == Constants.TYPE_FILE_DISP_PICTURE) {
			// Picture comes before music here, unlike the parameter order of setHintCaption.
			paint.setColor(mColorPicture);
			RectF rfB = new RectF(startPos, topPos, startPos + mColorSize, topPos + mColorSize);
			canvas.drawRect(rfB, paint);

			paint.setColor(mColorWhite);
			canvas.drawText(mPicHint, startPos + mColorSize + textSpace, textTopPos, paint);
			startPos += mColorSize + fw + space + textSpace;
		}
		// 音频
		if (mDispType == Constants.TYPE_FILE_DISP_ALL || mDispType == Constants.TYPE_FILE_DISP_MUSIC) {
			paint.setColor(mColorMusic);
			RectF rfB = new RectF(startPos, topPos, startPos + mColorSize, topPos + mColorSize);
			canvas.drawRect(rfB, paint);

			paint.setColor(mColorWhite);
			canvas.drawText(mMusicHint, startPos + mColorSize + textSpace, textTopPos, paint);
			startPos += mColorSize + fw + space + textSpace;
		}

		// 其他
		paint.setColor(mColorOther);
		// Drawn for every display type, in the slot after the last category shown.
		RectF rfB = new RectF(startPos, topPos, startPos + mColorSize, topPos + mColorSize);
		canvas.drawRect(rfB, paint);

		paint.setColor(mColorWhite);
		canvas.drawText(mOtherHint, startPos + mColorSize + textSpace, textTopPos, paint);
		startPos += mColorSize + fw + space + textSpace;

		// 剩余总空间
		paint.setColor(mColorRemain);
		// The last entry, so startPos is not advanced after it.
		RectF rfB1 = new RectF(startPos, topPos, startPos + mColorSize, topPos + mColorSize);
		canvas.drawRect(rfB1, paint);

		paint.setColor(mColorWhite);
		canvas.drawText(mRemainHint, startPos + mColorSize + textSpace, textTopPos, paint);
	}

	public FileSpacesHint(Context context) {
		this(context, null);
	}

	public FileSpacesHint(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FileSpacesHint(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
	}

	public void initView(Context context) {

		// 基础字体
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		// getDimension returns the size already converted to pixels, which becomes the caption
		// text size.
		mFontHeight = context.getResources().getDimension(R.dimen.filemanage_hint_font_size);
		paint.setTextSize(mFontHeight);
		Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		paint.setTypeface(font);
	}

	/**
	 * Parameters arrive as app, video, music, picture, while onDraw lays them out as app, video,
	 * picture, music; the call triggers a redraw.
	 */
	public void setHintCaption(String appHint, String videoHint, String musicHint, String pictureHint, String otherHint, String remainHint) {

		mAppHint = appHint;
		mVideoHint = videoHint;
		mMusicHint = musicHint;
		mPicHint = pictureHint;
		mOtherHint = otherHint;
		mRemainHint = remainHint;
		invalidate();
	}

	/**
	 * TYPE_FILE_DISP_ALL shows everything; the other TYPE_FILE_DISP_* values show one category plus
	 * "other" and "remaining"; any other value shows only those two.
	 */
	public void setDispType(int type) {
		mDispType = type;
		invalidate();
	}

	public void setColorHintSize(float size) {
		mColorSize = size;
	}
}
