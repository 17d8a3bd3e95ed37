/*
 * Static network helpers: connectivity checks through ConnectivityManager, HTTP reachability
 * checks, a MAC lookup from a shell command, and a download speed test that reports progress to a
 * Handler. The four connectivity and reachability checks each sleep one second first, so they
 * block their thread and belong off the UI thread. getVideoTypeWithSpeed turns the speeds from
 * beginSpeedTest into a quality label.
 */
package com.zalvono.tvassistant.network.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.network.ui.SpeedTestActivity;
import com.zalvono.tvassistant.utils.MLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetworkUtils {
	/**
	 * Number of samples the speed test takes, and the length of its averaging array.
	 */
	private final static int MAX_TEST_NUMBER = 20;
	
	/**
	 * 连接路由
	 * 判断当前网络是否开启，true已开启，false未开启
	 */
	public static boolean isConnectRouter(Context context){
		boolean bRet = false;
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Only the active network is checked, and a null result (no active network) gives false.
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if(networkInfo == null){
			bRet = false;
		}else{
			if(networkInfo.isConnected()){
				if(networkInfo.isConnected()){
					bRet = true;
				}else{
					bRet = false;
				}
			}else{
				bRet = false;
			}
		}
		
		return bRet;
	}
	
	/**
	 * 检测是否有处于已连接状态的网络
	 */
	public static boolean isNetworkAvailable(Context context){
    	try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        // 获得网络连接服务
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Scans every network from getAllNetworkInfo and returns true on the first CONNECTED one,
        // so any interface counts, not just the active one. A null manager or a null array gives
        // false.
        if (connectivity != null) {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivity.getAllNetworkInfo();

            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
	
	public static String callCmd(String cmd, String filter) {
		String line = "";
		String result = "";

		try {
			Process proc = Runtime.getRuntime().exec(cmd);
			InputStreamReader is = new InputStreamReader(proc.getInputStream());
			BufferedReader br = new BufferedReader(is);

			// 逐行读取输出，直到读到包含filter的行；没有找到时返回null
			while ((line = br.readLine()) != null && line.contains(filter) == false) {
			}

			// If exec or reading throws, this line is skipped and result stays an empty string, so
			// callers can get null, empty or a matching line.
			result = line;
			br.close();
			proc.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Takes the text after the six letters of "HWaddr", drops the line's last character, then
	 * removes spaces. Example: "x HWaddr Y " gives " Y" and then "Y". Null or empty command output
	 * gives "".
	 */
	public static String getDeviceMacAddress(Context context) {
		String str = "";
		String macAddress = "";

		str = callCmd("busybox ifconfig", "HWaddr");

		if (str == null) {
			macAddress = "";
		} else {
			if (str.length() > 0 && str.contains("HWaddr") == true) {
				macAddress = str.substring(str.indexOf("HWaddr") + 6, str.length() - 1);

				if (macAddress.length() > 1) {
					macAddress = macAddress.replaceAll(" ", "");
				}
			}
		}

		return macAddress;
	}
	
	/**
	 * Returns true only for HTTP 200. Other statuses, a connect timeout past 10 s, a malformed URL
	 * or any other exception return false. The encoding is sent only in the Content-type header.
	 */
	public static boolean checkInternetConnection(String strURL, String strEncoding){
		boolean bRet = false;
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try{
			URL url = new URL(strURL);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setDoInput(true);
			httpURLConnection.setRequestProperty("User-Agent",  "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
			httpURLConnection.setRequestProperty("Content-type","text/html; charset=" + strEncoding);
			httpURLConnection.setConnectTimeout(10000);
			httpURLConnection.connect();

			if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
				bRet = true;
			}else{
				MLog.d("getResponseCode=", httpURLConnection.getResponseMessage());
				bRet = false;
			}
			httpURLConnection.disconnect();
		}catch(Exception e){
			e.printStackTrace();
			MLog.d("emessage", e.getMessage());
			bRet = false;
		}
		
		return bRet;
	}
	
	/**
	 * Any status below 400 counts as reachable, so redirects pass too. Only IOException is caught;
	 * the connection manager is shut down on each caught path.
	 */
	public static boolean checkInternetConnection(){
		boolean bRet = false;
	    try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		HttpClient client = new DefaultHttpClient();
		// Sets only the connect timeout (10 s); no read timeout is set here.
		client.getParams().setParameter("http.connection.timeout", 10000);
		HttpGet getReq = new HttpGet("http://cdn.example/download/speedtest/TVAssistant.apk");
		try {
			HttpResponse rsp = client.execute(getReq);
			int statusCode = rsp.getStatusLine().getStatusCode();
			if (statusCode < 400) {
				bRet = true;
    			client.getConnectionManager().shutdown();
    		}else{
    			bRet = false;
    			client.getConnectionManager().shutdown();
    		}
		} catch (IOException e) {
			bRet = false;
			client.getConnectionManager().shutdown();
		} 
		
		return bRet;
	}
	
	/**
	 * Downloads one file and times up to 20 slices of it. A REFRESH message goes out after each
	 * sample and a FINISH message with the average at the end. On failure an error message is sent
	 * and 0 is returned.
	 */
	public static float beginSpeedTest(final Handler handler){
		float speed=0f;
		float[] speedArray = new float[MAX_TEST_NUMBER];
		
		HttpClient client = new DefaultHttpClient();
		HttpGet getReq = new HttpGet("http://cdn.example/download/speedtest/TVAssistant.apk");
		
		try {
			HttpResponse rsp = client.execute(getReq);
			int statusCode = rsp.getStatusLine().getStatusCode();
			// A failed request, or status 400 or above, reports a connect error and returns 0.
			if (statusCode >= 400) {
				handler.sendEmptyMessage(SpeedTestActivity.MSG_TYPE_NET_SPEED_CONNECT_SERVER_ERROR);
				client.getConnectionManager().shutdown();
				return 0.0f;
			}
			// Reads through InputStreamReader, so samples count decoded chars in the default
			// charset, not raw bytes.
			InputStreamReader in = new InputStreamReader(rsp.getEntity().getContent());
			float totallen;
			int size = 5 * 1024; //here，save 5*1024(5kb)
			for(int i = 0;i < MAX_TEST_NUMBER;i++){
				try {
					totallen = 0;
					long startTime = System.currentTimeMillis();
					// Each sample stops at 5120 chars or at end of stream. Once the stream ends,
					// later samples count 0 chars and add 0 to the average.
					while (in.read() != -1 && totallen < size) {
						totallen++;
					}
					long endTime = System.currentTimeMillis();
					// Example: 5120 chars in 100 ms gives 5120*1024/1000*52/1000/100 ≈ 2.73. A sample
					// read within one millisecond counts as 1 ms.
					speed = totallen * 1024 / 1000 * 52 / 1000 / Math.max(1, endTime - startTime);

					NetSpeedInfo nsi = new NetSpeedInfo(speed,i+1, MAX_TEST_NUMBER);
					Message msg = handler.obtainMessage();
					msg.what = SpeedTestActivity.MSG_TYPE_NET_SPEED_REFRESH;
					msg.obj = nsi;
					handler.sendMessage(msg);
					
					speedArray[i] = speed;
					// The last sample skips the 700 ms pause, so a full test sleeps 19*700 = 13.3
					// s on top of read time.
					if(i == MAX_TEST_NUMBER -1){
						break;
					}else{
						Thread.sleep(700);
          			}
					
				} catch (Exception e) {
					 // Any exception in a sample, including an interrupted sleep, ends the test.
					 // It sends TEST_ERROR, closes the stream and client, drops the samples taken
					 // so far and returns 0.
					 speed = 0.00f;
					 handler.sendEmptyMessage(SpeedTestActivity.MSG_TYPE_NET_SPEED_TEST_ERROR);
					 if (in != null){
						 try {
							in.close();
						} catch (IOException e1) {
						}
					 }
					 client.getConnectionManager().shutdown();
					 return speed;
				} 
			}
			
			// A failed sample returns early, so every one of the 20 slots is filled here. Example:
			// ten samples of 2.0 and ten of 1.0 average 1.5.
			float total = 0f;
			for (int i = 0; i < speedArray.length; i++) {
				total += speedArray[i];
			}
			float averageSpeed = total/speedArray.length;
			speed = averageSpeed;
			
			// A sample number of 0 marks this as the final report.
			NetSpeedInfo nsi = new NetSpeedInfo(averageSpeed,0, MAX_TEST_NUMBER);
			Message msg = handler.obtainMessage();
			msg.what = SpeedTestActivity.MSG_TYPE_NET_SPEED_FINISH;
			msg.obj = nsi;
			handler.sendMessage(msg);
			 
			if (in != null){
				 try {
					in.close();
				} catch (IOException e) {
				}
			 }
			 client.getConnectionManager().shutdown();
		}catch (IOException e) {
				// Reached when execute or getContent throws; it is reported as a server connect
				// error.
				handler.sendEmptyMessage(SpeedTestActivity.MSG_TYPE_NET_SPEED_CONNECT_SERVER_ERROR);
				client.getConnectionManager().shutdown();
				return 0.0f;
			} 
		return speed;
	}
	
	/**
	 * Thresholds are strict: a speed of exactly 4 maps to the second label and exactly 2 to the
	 * third. Anything at or below 0.5, including the 0 from a failed test, maps to the last label.
	 */
	public static String getVideoTypeWithSpeed(Context context,final float speed){

		String type = speed > 4 ? context.getResources().getString(R.string.str_video_type_yp) :
			speed > 2 ? context.getResources().getString(R.string.str_video_type_lg) :
				 speed > 1 ? context.getResources().getString(R.string.str_video_type_cq) :
					 speed > 0.5 ? context.getResources().getString(R.string.str_video_type_gq) : 
				    	context.getResources().getString(R.string.str_video_type_bq);
		return type;
	}
}
