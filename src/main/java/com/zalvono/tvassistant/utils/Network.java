/*
 * Static helpers that answer connectivity questions: whether any network or the active network is
 * connected, which access-point name a mobile connection reports, the radio type, local IP and MAC
 * addresses, and the Ethernet link speed read from sysfs. Many checks fetch the active
 * NetworkInfo, compare its type name case-insensitively with MOBILE or WIFI, and then compare its
 * extra info exactly with one of the name constants. isSupportNetWork combines four of these to
 * reject WAP-style names. Three instance methods need a Network object: an HTTP probe and two
 * per-type connection checks.
 */
package com.zalvono.tvassistant.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

public class Network {

	private static final String TAG = "NetWorkUtil";
	/** 中国移动wap */
	public static final String CMWAP = "cmwap";
	/** 中国移动net */
	public static final String CMNET = "cmnet";
	/** 中国联通wap */
	public static final String UNIWAP = "uniwap";
	/** 中国联通net */
	public static final String UNINET = "uninet";
	/** 电信 wap */
	public static final String CTWAP = "ctwap";
	/** 电信 net */
	public static final String CTC = "CTC";
	/**
	 * All the name constants are compared with equals, so case matters: CTC matches only in upper
	 * case, and the others only in lower case.
	 */
	public static final String CTNET = "ctnet";
	/** 3g wap */
	public static final String GWAP_3 = "3gwap";
	/** 3g net */
	public static final String GNET_3 = "3gnet";

	/**
	 * 返回当前是否有网络连接
	 */
	public static boolean isNetworkOpen(Context context) {
		// Returns true if any network the system reports is CONNECTED, not only the active one; a
		// missing manager or network list gives false.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo[] info = cm.getAllNetworkInfo();
		if (info == null) {
			return false;
		}
		for (int i = 0; i < info.length; i++) {
			if (info[i].getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}
	
	/**执行命令，返回第一行包含filter的输出**/
	public static String callCmd(String cmd,String filter) {
	    String result = "";
	    String line = "";
	    try {
	        Process proc = Runtime.getRuntime().exec(cmd);
	        InputStreamReader is = new InputStreamReader(proc.getInputStream());  
	        BufferedReader br = new BufferedReader (is);  
	          
	        // The condition does all the work: lines are read until one contains filter. If none
	        // does, line ends as null and so does the result. The empty string comes back only
	        // when an exception is thrown, for example by exec, by reading, or by a null filter.
	        while ((line = br.readLine ()) != null && (line.contains(filter) == false)) {  
	        }  
	              
	        result = line;  
	        br.close();
	        proc.destroy();
	    }  
	    catch(Exception e) {  
	        e.printStackTrace();  
	    }
	    return result;
	}
	
	public static String getEthernetMacAddress(){
		String EthernetMac = null;
		try {
			// Upper-cases the sysfs text and keeps its first 17 characters, the length of six
			// colon-separated hex pairs, which drops the trailing newline. A missing file or a
			// shorter text throws, is logged, and yields null.
			EthernetMac = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return EthernetMac;
	}
	
	public static String getEthernetSpeed(){
		String EthernetSpeed = null;
		try {
			EthernetSpeed = loadFileAsString("/sys/class/net/eth0/speed").trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The trailing line break is trimmed before Mbps; a read error yields null.
		return EthernetSpeed == null ? null : EthernetSpeed + "Mbps";
	}
	
	public static String getWifiMacAddress(Context context){
		
		String WifiMac = null;
		try {
			// Any exception, including a null WifiManager, is logged and leaves the result null.
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if(wifiInfo != null){
				WifiMac = wifiInfo.getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return WifiMac;
	}
    
    /**
     * Appends only the numRead characters each read filled, so a short final chunk adds no stale
     * buffer contents; an IOException passes to the caller.
     */
    private static String loadFileAsString(String filePath) throws IOException{
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead=0;
        while((numRead=reader.read(buf)) != -1){
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

	
	/**
	 * 网络连接:true , 无网络连接:false
	 */
	public static boolean getNetworkConnectionStatus(Context context) {
		
		boolean bResult = false;
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if( null == cm ){

			// The 1 or 2 in the log text tells which early exit was taken: no manager, or no
			// active network.
			MLog.w( TAG, "getNetworkConnectionStatus,1," + bResult);
			return bResult;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			
			MLog.w( TAG, "getNetworkConnectionStatus,2," + bResult);
			return bResult;
		}
		
		// Once some network is active, an enabled Wi-Fi radio is enough for true, whatever the
		// active network is; otherwise the mobile data state must be DATA_CONNECTED.
		WifiManager wifiManager = (WifiManager) context.getSystemService( Context.WIFI_SERVICE);
		if((null != wifiManager) && (true == wifiManager.isWifiEnabled()))
		{
			bResult = true;
		}
		else
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE);
			
			if((null != tm) && (TelephonyManager.DATA_CONNECTED == tm.getDataState()))
			{
				bResult = true;
			} 
			else 
			{
				MLog.v(TAG, "tm.getDataState() = " + tm.getDataState());
			}
		}
		return bResult;
	}
	
	
	/**
	 * 判断是否为UNI 网络接入
	 */
	public static boolean isUNINet(Context context) {
		// The type name must equal MOBILE in any case. The extra info, the access-point name for
		// mobile links, must equal uninet exactly. No active network gives false.
		boolean bResult = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService( Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conManager.getActiveNetworkInfo();

		if (ni != null
				&& ni.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
			String extraInfo = ni.getExtraInfo();
			if (extraInfo != null && extraInfo.equals(UNINET)) {
				bResult = true;
			}
		}
		return bResult;
	}

	/**
	 * 判断是否为UNI WAP 网络接入
	 */
	public static boolean isUNIWap(Context context) {
		// Same MOBILE gate as isUNINet, then an exact match on uniwap.
		boolean bResult = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService( Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conManager.getActiveNetworkInfo();

		if (ni != null
				&& ni.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
			String extraInfo = ni.getExtraInfo();
			if (extraInfo != null && extraInfo.equals(UNIWAP)) {
				bResult = true;
			}
		}
		return bResult;
	}


	/**
	 * 判断是否为CM WAP 网络接入
	 */
	public static boolean isCMWap(Context context) {
		// Matched against cmwap only; a mixed-case name such as CmWap does not match.
		boolean bResult = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService( Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conManager.getActiveNetworkInfo();

		if (ni != null
				&& ni.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
			String extraInfo = ni.getExtraInfo();
			if (extraInfo != null && extraInfo.equals(CMWAP)) {
				bResult = true;
			}
		}
		return bResult;
	}

	/**
	 * 判断是否为3G WAP 网络接入
	 */
	public static boolean is3GWAP(Context context) {
		// Matched against 3gwap; this is one of the four checks isSupportNetWork combines.
		boolean bResult = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService( Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conManager.getActiveNetworkInfo();

		if (ni != null
				&& ni.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
			String extraInfo = ni.getExtraInfo();
			if (extraInfo != null && extraInfo.equals(GWAP_3)) {
				bResult = true;
			}
		}
		return bResult;
	}

	/**
	 * 判断是否为3G NET 网络接入
	 */
	public static boolean is3GNet(Context context) {
		// Matched against 3gnet; a Wi-Fi or missing active network gives false.
		boolean bResult = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService( Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conManager.getActiveNetworkInfo();

		if (ni != null
				&& ni.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
			String extraInfo = ni.getExtraInfo();
			if (extraInfo != null && extraInfo.equals(GNET_3)) {
				bResult = true;
			}
		}
		return bResult;
	}

	/**
	 * 判断是否为 CM NET 网络接入
	 */
	public static boolean isCMNet(Context context) {
		// Matched exactly against cmnet after the MOBILE type gate.
		boolean bResult = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService( Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conManager.getActiveNetworkInfo();

		if (ni != null
				&& ni.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
			String extraInfo = ni.getExtraInfo();
			if (extraInfo != null && extraInfo.equals(CMNET)) {
				bResult = true;
			}
		}
		return bResult;
	}

	/**
	 * 判断是否为 CT NET 网络接入
	 */
	public static boolean isCTNet(Context context) {
		// Requires an active network typed MOBILE before either name is tried.
		boolean bResult = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService( Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conManager.getActiveNetworkInfo();

		if (ni != null
				&& ni.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
			String extraInfo = ni.getExtraInfo();
			if (extraInfo != null) {
				// True when extra info is exactly ctnet or CTC.
				if (extraInfo.equals(CTNET) || extraInfo.equals(CTC)) {
					bResult = true;
				}
			}
		}
		return bResult;
	}

	/**
	 * 判断是否为 CT WAP 网络接入
	 */
	public static boolean isCTWap(Context context) {
		// Matched against ctwap; this is one of the four names that make isSupportNetWork return
		// false.
		boolean bResult = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService( Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conManager.getActiveNetworkInfo();

		if (ni != null
				&& ni.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
			String extraInfo = ni.getExtraInfo();
			if (extraInfo != null && extraInfo.equals(CTWAP)) {
				bResult = true;
			}
		}
		return bResult;
	}

	/**
	 * 判断是否为wifi接入
	 */
	public static boolean isWifi(Context context) {
		// Only the active network counts, so a connected Wi-Fi link that is not the active network
		// gives false.
		boolean bResult = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService( Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conManager.getActiveNetworkInfo();
		if (ni != null
				&& ni.getTypeName().compareToIgnoreCase("WIFI") == 0) {
			bResult = true;
		}
		return bResult;
	}

	/**
	 * 判断是否为umts接入
	 */
	public static boolean isUmts(Context context) {
		// Tests the radio technology TelephonyManager reports; it does not look at whether data is
		// connected or active.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService( Context.TELEPHONY_SERVICE);
		if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断是否为edge接入
	 */
	public static boolean isEdge(Context context) {
		// Same radio-type test as isUmts, but for EDGE.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService( Context.TELEPHONY_SERVICE);
		if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断网络是否可用
	 */
	public static boolean queryNetWork(Context context) {
		// A null context fails here with a named message instead of deeper inside
		// getSystemService.
		if (context == null) {
			throw new NullPointerException("Context == null");
		}
		boolean bConnection = getNetworkConnectionStatus(context);
		MLog.v(TAG, "NetworkConnectionStatus = " + bConnection);
		return bConnection;
	}

	/**
	 * 支持联网的条件
	 */
	public static boolean isSupportNetWork(Context context) {
		boolean bResult = false;
		// Returns true when none of the four WAP names matches. That includes Wi-Fi, no active
		// network and any other mobile name. Any exception leaves the result false.
		try {
			boolean isCMWap = Network.isCMWap(context);
			boolean is3GWAP = Network.is3GWAP(context);
			boolean isCTWap = Network.isCTWap(context);
			boolean isUniWap = Network.isUNIWap(context);
			if (!is3GWAP && !isCMWap && !isCTWap && !isUniWap) {
				bResult = true;
			}
		} catch (Exception e) {
		}
		return bResult;
	}

	/**
	 * Gets the type of mobile networks in use: CMWAP, CMNET, ...
	 */
	public static String getNetWorkName(Context context) {
		String netWorkName = null;
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conManager.getActiveNetworkInfo();
		if (ni != null) {
			// Any type other than WIFI, Ethernet included, returns its raw extra info, which may
			// be null; no active network also gives null.
			if (ni.getTypeName().compareToIgnoreCase("WIFI") != 0) {
				// 移动网络：cmnet/cmwap/ctnet/ctwap/uninet/uniwap
				netWorkName = ni.getExtraInfo();
			} else {
				// wifi
				netWorkName = "wifi";
			}
		}
		return netWorkName;
	}
	/**
	 * Whether the network is connected
	 */
	public static boolean isConnectInternet(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService( Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// False when there is no active network or it is not yet connected.
		if (networkInfo != null && networkInfo.isConnected() && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 检测网络连接状况
	 */
	public boolean checkInternetConnection(String strURL, String strEncoding)
	{
		// Sends a GET to strURL and counts only a reply as proof of connectivity; strEncoding only
		// sets the charset in the Content-type header. A malformed URL, an unreachable host or a
		// timeout is caught, logged and gives false. The call blocks on network I/O, so on Android
		// it must run off the main thread.
		boolean bIsNetworkCondection = false;
		
		//timeout
		try {
			URL url = new URL(strURL);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
			urlConnection.setRequestProperty("Content-type", "text/html; charset=" + strEncoding );
			// Connecting and reading are each bounded to 10 seconds, and only HTTP 200 counts;
			// redirects and other codes return false.
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			urlConnection.connect();

			int responseCode = urlConnection.getResponseCode();
			if( responseCode == HttpURLConnection.HTTP_OK )
			{
				bIsNetworkCondection = true;
			}
			else
			{
				MLog.d("getResponseCode=", urlConnection.getResponseMessage());
			}
			urlConnection.disconnect();
		}
		catch( Exception e )
		{
			e.printStackTrace();
			MLog.d("emessage", e.getMessage());
		}
		return bIsNetworkCondection;
	}
	
	/** 
	 * 获取IP地址 
	 */  
	public static String getLocalIpAddress() {  
	    // Walks every interface and its addresses in enumeration order. It returns the first
	    // address that is not loopback and whose host text does not contain the character 0x3a. It
	    // returns null if no address qualifies or if the interfaces cannot be listed.
	    try {  
	        for (Enumeration<NetworkInterface> en = NetworkInterface  
	                .getNetworkInterfaces(); en.hasMoreElements();) {  
	            NetworkInterface intf = en.nextElement();  
	            for (Enumeration<InetAddress> enumIpAddr = intf  
	                    .getInetAddresses(); enumIpAddr.hasMoreElements();) {  
	                InetAddress inetAddress = enumIpAddr.nextElement(); 
	                if (!inetAddress.isLoopbackAddress()&&!(inetAddress.getHostAddress().toString().indexOf(0x3a)!=-1)) {  
	                	return inetAddress.getHostAddress().toString();  
	            	}  
	            }  
	        }  
	    } catch (SocketException ex) { 
	    } 
	    return null;  
	}
	
	//判断以太网是否连接
	public boolean isethernetConnected(Context context){
		// Looks at the Ethernet network's own state, whether or not it is the active network.
		boolean ethernetState = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET); // null without the interface
		ethernetState = (info != null && info.getState() == NetworkInfo.State.CONNECTED) ? true : false;
		return ethernetState;
	}
	
	//判断wifi是否连接
	public boolean iswifiConnected(Context context){
		// Unlike isWifi, this checks the Wi-Fi network itself rather than the active network.
		boolean wifiState = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // null without the interface
		wifiState = (info != null && info.getState() == NetworkInfo.State.CONNECTED) ? true : false;
		return wifiState;
	}
}
