/*
 * An ImageView holding a frame animation that, unlike the check view, does not start until
 * startAnimate is called. stopAnimate(result) waits 100 ms on a Handler, then, only if the
 * animation is still running, stops it and shows a success or a failure image chosen by result.
 */
package com.zalvono.tvassistant.network.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalvono.assistant.tv.vstoresubclient.R;

public class NetWorkAnimateImageView extends ImageView {
	private AnimationDrawable mDraw;
	
	public NetWorkAnimateImageView(Context context,AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		initView();
	}
	
	public NetWorkAnimateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public NetWorkAnimateImageView(Context context) {
		super(context);
		initView();
	}

	private void initView(){
		//init AnimateImageView uses animation id from xml file.
		setImageResource(R.anim.network_test_animation);
		mDraw = (AnimationDrawable) getDrawable();
	}
	
	public void startAnimate(){
		mDraw.start();	
	}
	
	public void stopAnimate(final Boolean result){
		  Handler h = new Handler(); 
		  h.postDelayed(new Runnable() { 
		       public void run() {  
		    	   // If the animation was never started or has already been stopped, the call
		    	   // leaves the image unchanged.
		    	   if (mDraw.isRunning()){
			    		  mDraw.stop();
			    		  if (result){
			    			  setImageResource(R.drawable.network_link_success);
			    		  }else{
			    			  setImageResource(R.drawable.network_link_fail);
			    		  }
				  }
		       } 
		  }, 100); 
	}
}
