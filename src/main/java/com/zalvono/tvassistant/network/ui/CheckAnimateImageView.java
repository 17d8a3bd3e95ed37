/*
 * An ImageView that loads a frame animation from resources and starts it as soon as any
 * constructor runs. stopAnimate waits 100 ms on a Handler, then, only if the animation is still
 * running, stops it and swaps in a completion image.
 */
package com.zalvono.tvassistant.network.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalvono.assistant.tv.vstoresubclient.R;

public class CheckAnimateImageView extends ImageView {
	private AnimationDrawable mDraw;
	
	public CheckAnimateImageView(Context context,AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		initView();
	}
	
	public CheckAnimateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public CheckAnimateImageView(Context context) {
		super(context);
		initView();
	}

	private void initView(){
		//init AnimateImageView uses animation id from xml file.
		setImageResource(R.anim.network_check_animation);
		mDraw = (AnimationDrawable) getDrawable();
		startAnimate();
	}
	
	public void startAnimate(){
		mDraw.start();	
	}
	
	public void stopAnimate(){
		  Handler h = new Handler(); 
		  h.postDelayed(new Runnable() { 
		       public void run() {  
		    	   // Once the animation is stopped and its image replaced, mDraw no longer runs,
		    	   // so a second stopAnimate call changes nothing.
		    	   if (mDraw.isRunning()){
			    		  mDraw.stop();
			    		  setImageResource(R.drawable.clean_system_complete);
				  }
		       } 
		  }, 100); 
	}
	
}
