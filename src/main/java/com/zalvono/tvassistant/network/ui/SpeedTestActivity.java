/*
 * Runs a network speed test and shows its progress on screen. beginTestSpeed hands the activity's
 * Handler to the NetWorkController, which reports back with Messages whose what field is one of
 * the codes below; refresh and finish messages carry a NetSpeedInfo in obj. Each refresh updates
 * the progress bar, moves the speed dial and sets the status hint. Finish opens the result screen
 * with the final speed and closes this one, while the two error codes show a message dialog.
 */
package com.zalvono.tvassistant.network.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.AssistantApplication;
import com.zalvono.tvassistant.component.CustomDialog;
import com.zalvono.tvassistant.component.SpeedProgressBar;
import com.zalvono.tvassistant.network.controller.NetWorkController;
import com.zalvono.tvassistant.network.model.NetSpeedInfo;
import com.zalvono.tvassistant.pub.RunnalbeCallBack;

public class SpeedTestActivity extends Activity {
	private NetWorkController mNetWorkController;
	
	public static final int MSG_TYPE_NET_SPEED_REFRESH = 1001;
	public static final int MSG_TYPE_NET_SPEED_FINISH = 1002;
	public static final int MSG_TYPE_NET_SPEED_CONNECT_SERVER_ERROR = 1003;
	public static final int MSG_TYPE_NET_SPEED_TEST_ERROR = 1004;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speed_test);
		
		mNetWorkController = (NetWorkController) ((AssistantApplication) getApplication()).getController(NetWorkController.class);
		
		initView();
		
		beginTestSpeed();
	}
	
	private void initView(){
	}	
	
	/**
	 * Created while the activity is constructed on the main thread, so messages are handled there
	 * and can touch views directly.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what){
			case MSG_TYPE_NET_SPEED_REFRESH:
				// The isFinishing check keeps late messages from updating a closing screen.
				if (!SpeedTestActivity.this.isFinishing()){
					NetSpeedInfo nsi = (NetSpeedInfo) msg.obj;
					
					SpeedProgressBar pbSpeed = (SpeedProgressBar) findViewById(R.id.pb_speed);
					// Progress is curTimes out of totalTimes, as reported by the controller.
					pbSpeed.setMax(nsi.totalTimes);
					pbSpeed.setProgress(nsi.curTimes);
					
					SpeedInstrument siSpeed = (SpeedInstrument) findViewById(R.id.si_speed);
					siSpeed.setSpeed(nsi.curSpeed);
					
					TextView tvHint = (TextView) findViewById(R.id.tv_test_status);
					tvHint.setText(getResources().getString(R.string.str_speed_test_begin));
				}
				break;
			// Shows a dialog but leaves the activity open; a closing screen shows none.
			case MSG_TYPE_NET_SPEED_CONNECT_SERVER_ERROR:
				//此处显示连接出错对话框
				if (!SpeedTestActivity.this.isFinishing()){
					CustomDialog.showMessageDialog(SpeedTestActivity.this, getResources().getString(R.string.str_connect_speed_test_server_error));
				}
				break;
			case MSG_TYPE_NET_SPEED_FINISH:
				if (!SpeedTestActivity.this.isFinishing()){
					
					NetSpeedInfo fNsi = (NetSpeedInfo) msg.obj;
					
					Intent iNetWork = new Intent(SpeedTestActivity.this, SpeedTestFinishActivity.class);
					// The key "speed_value" must match the one SpeedTestFinishActivity reads with
					// getFloatExtra.
					iNetWork.putExtra("speed_value", fNsi.curSpeed);
					startActivity(iNetWork);
					finish();
				}
				break;
			case MSG_TYPE_NET_SPEED_TEST_ERROR:
				//此处显示连接服务器出错，测速中断对话框
				if (!SpeedTestActivity.this.isFinishing()){
					CustomDialog.showMessageDialog(SpeedTestActivity.this, getResources().getString(R.string.str_speed_test_error));
				}
			}
		}
	};
	
	private void beginTestSpeed(){
		// Results arrive only through the Handler; the callback passed here does nothing.
		mNetWorkController.beginTestSpeed(handler,new RunnalbeCallBack<Float>() {
			
			@Override
			public void run() {
			}
		});
	}
}
