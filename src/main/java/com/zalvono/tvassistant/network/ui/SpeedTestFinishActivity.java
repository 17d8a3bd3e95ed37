/*
 * Shows the result of a finished speed test: the speed taken from the launching Intent, formatted
 * in MB/S, and a video type label that NetworkUtils derives from that speed. Return closes the
 * screen, and again starts a fresh SpeedTestActivity and closes this one.
 */
package com.zalvono.tvassistant.network.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.AssistantApplication;
import com.zalvono.tvassistant.network.controller.NetWorkController;
import com.zalvono.tvassistant.network.model.NetworkUtils;

import java.text.DecimalFormat;

public class SpeedTestFinishActivity extends Activity {
	private Button mBtnReturn;
	private Button mBtnAgain;
	private float mCurrentSpeed;
	private NetWorkController mNetWorkController;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the "speed_value" extra, the speed defaults to 0.
		mCurrentSpeed = getIntent().getFloatExtra("speed_value", 0);
		setContentView(R.layout.activity_speed_test_finish);

		mNetWorkController = (NetWorkController) ((AssistantApplication) getApplication()).getController(NetWorkController.class);
		
		initView();
	}
	
	private void initView(){
		TextView tvSpeed = (TextView) findViewById(R.id.tv_speed_value);
		DecimalFormat df = new DecimalFormat("0.00");//格式化小数
		
		// Two decimal places, so 3.456 shows as 3.46MB/S.
		tvSpeed.setText(df.format(mCurrentSpeed)+"MB/S");
		TextView tvSpeedC = (TextView) findViewById(R.id.tv_speed_caption);
		// A black shadow with radius 3, offset 3 px right and down, applied the same way to each
		// caption.
		tvSpeedC.setShadowLayer(3, 3, 3, Color.BLACK);
		TextView tvVideoC = (TextView) findViewById(R.id.tv_video_caption);
		tvVideoC.setShadowLayer(3, 3, 3, Color.BLACK);
		TextView tvVideoT = (TextView) findViewById(R.id.tv_video_type);
		tvVideoT.setText(NetworkUtils.getVideoTypeWithSpeed(this, mCurrentSpeed));
		tvVideoT.setShadowLayer(3, 3, 3, Color.BLACK);
		
		
		mBtnReturn = (Button)findViewById(R.id.btn_return);
		mBtnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpeedTestFinishActivity.this.finish();
			}
		});
		// The screen opens with focus on the return button.
		mBtnReturn.requestFocus();
		mBtnAgain = (Button)findViewById(R.id.btn_again);
		mBtnAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iNetWorkTest = new Intent(SpeedTestFinishActivity.this, SpeedTestActivity.class);
				startActivity(iNetWorkTest);
				// Finishing after starting leaves only the new test screen, so each run replaces
				// the previous result screen.
				finish();
			}
		});
	}
}
