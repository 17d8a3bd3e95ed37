/*
 * Runs a two-step connection check and shows the result as a picture of links. onCreate fetches
 * the shared NetWorkController, wires the buttons and starts the main animation, then asks the
 * controller whether the device reaches the router; it asks about the internet only if that
 * succeeds. Each answer arrives in a RunnalbeCallBack and is read through getV().
 * setTV2RoterStatus and setRouter2Internet each hide their leg's check animation, draw its link
 * line and spin in a connected or disconnected icon. The internet leg's result also decides
 * whether the speed test or the return button is offered.
 */
package com.zalvono.tvassistant.network.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.AssistantApplication;
import com.zalvono.tvassistant.network.controller.NetWorkController;
import com.zalvono.tvassistant.pub.RunnalbeCallBack;

public class NetWorkActivity extends Activity{
	private NetWorkController mNetWorkController;
	private Button mBtnReturn;
	private Button mBtnTestSpeed;
	
	NetWorkAnimateImageView mAnimateImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network);
		
		mNetWorkController = (NetWorkController) ((AssistantApplication) getApplication()).getController(NetWorkController.class);
		
		initView();
		
		// beginCheck must follow initView because its callbacks use mAnimateImageView and
		// mBtnTestSpeed, which initView sets.
		beginCheck();
	}
	
	private void initView(){
		mBtnReturn = (Button)findViewById(R.id.btn_return);
		mBtnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mBtnTestSpeed = (Button)findViewById(R.id.btn_check_speed);
		mBtnTestSpeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iNetWork = new Intent(NetWorkActivity.this, SpeedTestActivity.class);
				// This screen finishes before the speed test starts, so backing out of the test
				// does not return here.
				finish();
				startActivity(iNetWork);
			}
		});
		mAnimateImageView = (NetWorkAnimateImageView) findViewById(R.id.iv_animate);
		// Unlike CheckAnimateImageView, this view does not start its animation by itself.
		mAnimateImageView.startAnimate();
	}
	
	private void beginCheck(){
		final TextView tvStatus = (TextView) findViewById(R.id.tv_connect_status_hint);
		tvStatus.setText(getResources().getString(R.string.str_check_router_hint));
		mNetWorkController.isConnectToRouter(this,new RunnalbeCallBack<Boolean>() {
			
			@Override
			public void run() {
				//stop left animation;
				Boolean bConnect = getV();
				setTV2RoterStatus(bConnect);
				// With no router link the internet leg is marked failed too, without a second
				// controller call.
				if (!bConnect) {
					mAnimateImageView.stopAnimate(false);
					setRouter2Internet(false);
				}else{
					//start check route2Internet
					CheckAnimateImageView AnimateIV = (CheckAnimateImageView) findViewById(R.id.iv_wi_ck);
					AnimateIV.setVisibility(View.VISIBLE);
					tvStatus.setText(getResources().getString(R.string.str_check_internet_hint));
					mNetWorkController.isConnectToInternet(NetWorkActivity.this, new RunnalbeCallBack<Boolean>() {
						
						@Override
						public void run() {
							setRouter2Internet(getV());
							//stop right animation;
							mAnimateImageView.stopAnimate(getV());
						}
					});
				}
			}
		});
	}
	
	private void setTV2RoterStatus(Boolean isConnected){
		//set link line visible
		View vLineTR = findViewById(R.id.view_link_line_tr);
		vLineTR.setVisibility(View.VISIBLE);
		//stop Animate
		CheckAnimateImageView AnimateIV = (CheckAnimateImageView)findViewById(R.id.iv_tw_ck);
		AnimateIV.setVisibility(View.INVISIBLE);
		
		if (isConnected){
			//set connected Image and start rotate animate
			ImageView view = (ImageView) findViewById(R.id.iv_tw_con);
			view.setVisibility(View.VISIBLE);
			ainmateView(view);
		}else{
			//set disconnected Image and start rotate animate
			ImageView view = (ImageView) findViewById(R.id.iv_tw_dis);
			view.setVisibility(View.VISIBLE);
			ainmateView(view);
		}
	}
	
	/**
	 * Spins the view one full turn about its own center over 1000 ms; fillAfter keeps the end
	 * pose, which at 360 degrees matches the start.
	 */
	private void ainmateView(View view){
		AnimationSet animationSet = new AnimationSet(true);
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF ,0.5f);
		rotateAnimation.setDuration(1000);
		animationSet.addAnimation(rotateAnimation);
		animationSet.setFillAfter(true);
		view.startAnimation(animationSet);
	}
	
	private void setRouter2Internet(Boolean isConnected){
		//set link line visible
		View vLineRN = findViewById(R.id.view_link_line_rn);
		vLineRN.setVisibility(View.VISIBLE);
		//stop Animate
		CheckAnimateImageView AnimateIV = (CheckAnimateImageView)findViewById(R.id.iv_wi_ck);
		AnimateIV.setVisibility(View.INVISIBLE);
			
		if (isConnected){
			//set connected Image and start rotate animate
			ImageView view = (ImageView) findViewById(R.id.iv_wi_con);
			view.setVisibility(View.VISIBLE);
			ainmateView(view);
			//hide hint TextView
			TextView tvStatus = (TextView) findViewById(R.id.tv_connect_status_hint);
			tvStatus.setVisibility(View.INVISIBLE);
			
			// Success offers the speed test and removes the return button; the failure branch does
			// the opposite and keeps the hint visible with an error text.
			mBtnTestSpeed.setVisibility(View.VISIBLE);
			mBtnReturn.setVisibility(View.GONE);
		}else{
			//set disconnected Image and start rotate animate
			ImageView view = (ImageView) findViewById(R.id.iv_wi_dis);
			view.setVisibility(View.VISIBLE);
			ainmateView(view);
			//set hint TextView
			TextView tvStatus = (TextView) findViewById(R.id.tv_connect_status_hint);
			tvStatus.setText(getResources().getString(R.string.str_check_error_hint));
			
			mBtnReturn.setVisibility(View.VISIBLE);
			mBtnTestSpeed.setVisibility(View.GONE);
		}
	}
}
