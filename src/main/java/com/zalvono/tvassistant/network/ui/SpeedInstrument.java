/*
 * Draws a speed dial: a background stretched over the view, a value plate along the bottom edge
 * with the current speed as text, and a needle bitmap rotated about the view's center. setSpeed
 * turns a speed into a target angle and starts a background thread that moves the drawn angle
 * mRotateTemp toward it in steps. That thread calls postInvalidate, so onDraw paints each
 * intermediate angle. mRotateTemp is written by that thread and read by onDraw on the UI thread.
 */
package com.zalvono.tvassistant.network.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.cleantv.model.CleanUtils;
import com.zalvono.tvassistant.utils.MLog;

import java.text.DecimalFormat;

public class SpeedInstrument extends View {
	Bitmap mBmpDial;
	BitmapDrawable bmdDial;
	
	Bitmap mBmpSpeedAllow;
	BitmapDrawable bmdSpeedAllow;
	
	Bitmap mBmpSpeedHint;
	BitmapDrawable bmdSpeedHint;
	
	int mTempWidth;
	int mTempHeigh;
	
	int mWidth;
	int mHeigh;
	
	Paint mPaint;
	
	int centerX;
	int centerY;
	
	float mSpeed = 0;
	int mRepeatTimes = 0;
	float mRotate = 0f;
	float mRotateTemp = 0f;
	float mRotateRange = 0f;
	Handler tickHandler;
	
	// steps the needle towards mRotate, snapping to it on the last tick
	private Runnable tickRunnable = new Runnable() {
		public void run() {
			postInvalidate();
			mRotateTemp += mRotateRange/18;
			if (mRotateTemp > mRotate){
				mRotateTemp = mRotate;
			}
			if (mRepeatTimes < 15){
				tickHandler.postDelayed(SpeedInstrument.this.tickRunnable, 5);
			}else if (mRepeatTimes == 15){
				mRotateTemp = mRotate;
				tickHandler.postDelayed(SpeedInstrument.this.tickRunnable, 5);
			}
			mRepeatTimes++;
		}
	};
	
	public SpeedInstrument(Context context) {
		super(context);
		initView(context);
	}
	
	Paint paint = new Paint();
	
	public SpeedInstrument(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public SpeedInstrument(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	DecimalFormat df = new DecimalFormat("0.00");//格式化小数
	
	public void initView(Context context){
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(context.getResources().getDimension(R.dimen.network_speed_hint_font_size));
		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);  
		paint.setTypeface(font); 
		
		// 225 degrees is the angle setSpeed gives for a speed of 0, so the needle starts at zero.
		mRotate = 225f;
		mRotateTemp = mRotate;
		
		mBmpSpeedAllow = BitmapFactory.decodeResource(getResources(),
				R.drawable.instrument_allow_bg);
		bmdSpeedAllow = new BitmapDrawable(mBmpSpeedAllow);

		mBmpDial = BitmapFactory.decodeResource(getResources(),
				R.drawable.instrument_bg);
		bmdDial = new BitmapDrawable(mBmpDial);
		
		mBmpSpeedHint = BitmapFactory.decodeResource(getResources(),
				R.drawable.instrument_speed_value_bg);
		bmdSpeedHint = new BitmapDrawable(mBmpSpeedHint);
		
		mWidth = mBmpDial.getWidth();
		mHeigh = mBmpDial.getHeight();
		
		mPaint = new Paint();
		mPaint.setColor(Color.BLUE);
		
		
		// Before layout the view's size is 0, so these stay 0 until onLayout sets them.
		centerX = this.getWidth()/2;
		centerY = this.getHeight()/2;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		centerX = this.getWidth()/2;
		centerY = this.getHeight()/2;
	}

	public void setSpeed(float speed){
		mSpeed = speed;
		mRepeatTimes = 0;
		
		// The angle is piecewise linear and continuous. Below 0.5 it runs from 225 to 315, so 0.25
		// gives 270. From 0.5 to 1 it runs from 315 to 360. Above 1 it adds 15 degrees per unit,
		// so 2 gives 375. Each Math.max clamps at the segment's start, so a negative speed gives
		// 225.
		if (speed > 1f){
			mRotate = Math.max(360,(speed * 135-135)/9 + 360);
		}else if (speed >= 0.5){
			mRotate = Math.max(315, (315 + speed * 90) - 45);
		}else{
			mRotate = Math.max(225, speed * 2 * 90 + 225);
		}
		
		// The range is measured from the needle's current drawn angle, so a new reading moves on
		// from wherever the last animation left it.
		mRotateRange = mRotate - mRotateTemp;
		
		MLog.e("speed test ratoteRange begin=======","====================");
		MLog.e("speed test ratoteRange","speed:"+speed);
		MLog.e("speed test ratoteRange","Range:"+mRotateRange);
		MLog.e("speed test ratoteRange","pre Rotate:"+mRotateTemp);
		run();
	}
	
	/**
	 * A background thread steps mRotateTemp by a fifteenth of the range every 50 ms, fifteen
	 * times. postInvalidate is used because this is not the UI thread.
	 */
	public void run(){
       new Thread(){  
           public void run() {  
               // The count relies on setSpeed resetting mRepeatTimes to 0; the post-increment
               // makes fifteen passes, so a range of 150 moves 10 degrees per pass.
               while(mRepeatTimes++<15) {  
                  	postInvalidate();
                  	mRotateTemp += mRotateRange/15 ;
        			MLog.e("speed test ratoteRange","thread Rotate:"+mRotateTemp);
                  	try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
               }  
               MLog.e("speed test ratoteRange end=======","====================");
           }  
       }.start();  
	} 
		
	
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		boolean scaled = false;
		
		//1.drawDial
		bmdDial.setBounds(centerX- getWidth()/2,centerY - getHeight()/2,centerX + getWidth()/2,centerY + getHeight()/2);
		bmdDial.draw(canvas);
		
		
		//2.drawSpeedHint
		bmdSpeedHint.setBounds(centerX-mBmpSpeedHint.getWidth()/2,getHeight()-mBmpSpeedHint.getHeight(),centerX+mBmpSpeedHint.getWidth()/2,getHeight());
		bmdSpeedHint.draw(canvas);
		
		//3.draw Value
		String sValue = CleanUtils.getFormatSize(mSpeed*1024*1024);
		
		Paint.FontMetrics fm = paint.getFontMetrics();
		// fh is the text height from top to descent plus 2 pixels. The baseline sits half the
		// plate's spare height above the bottom, so a 60 px plate with fh 30 puts it 15 px up.
		float fh = (float)(Math.ceil(fm.descent - fm.top) + 2);
		float fw = paint.measureText(sValue);
		canvas.drawText(sValue, centerX-fw/2, getHeight()-(mBmpSpeedHint.getHeight()-fh)/2, paint);
	
		//4.drawSpeedAllow			
		
		mTempWidth = mBmpSpeedAllow.getWidth();
		mTempHeigh = mBmpSpeedAllow.getHeight();
		// Angles of 360 or more are reduced by 360 before rotating, so a target of 375 is drawn as
		// 15 degrees.
		canvas.rotate(mRotateTemp>=360?mRotateTemp - 360:mRotateTemp, centerX,centerY);
		bmdSpeedAllow.setBounds(centerX-mTempWidth/2,centerY-mTempHeigh/2,centerX+mTempWidth/2,centerY+mTempHeigh/2);
		bmdSpeedAllow.draw(canvas);
		
		if (scaled){
			canvas.restore();
		}
	}

}
