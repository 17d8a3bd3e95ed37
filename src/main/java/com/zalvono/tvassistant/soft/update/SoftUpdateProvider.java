/*
 * Checks a remote server for a newer release of this app and downloads its APK. checkVersion
 * builds a query string from device and configuration values, posts it, and parses a nested JSON
 * answer into a SoftUpdateData, which it also hands to SoftUpdataSession. downApk streams the file
 * from a download address into the app's private files and reports percent progress through the
 * Handler given to the constructor. The public breakDownApkFlag is state shared between callers
 * and downApk: whenever downApk sees it set, it clears it and returns 4.
 */
package com.zalvono.tvassistant.soft.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalvono.tvassistant.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftUpdateProvider {
	public static final String apkPath = "";

	/**
	 * Receives the progress messages from downApk, which calls sendMessage on it whenever the
	 * response length is known, so it must not be null then.
	 */
	public Handler proHandler;

	private static final String TAG = "SoftUpdateProvider";

	/**
	 * Read by downApk before connecting, after connecting, after each written chunk and after the
	 * loop; each time it is found true it is reset to false and downApk returns 4.
	 */
	public boolean breakDownApkFlag = false;
	public boolean breakDownHotCardApkFlag = false;

	boolean sdcanWrite = false;

	public SoftUpdateProvider(Context context, Handler handler) {
		proHandler = handler;

	}

	/**
	 * Looks up this app's own package; -1 stays when the lookup throws NameNotFoundException, and
	 * checkVersion stops on that value.
	 */
	public static int getVerCode(Context context) {
		int verCode = -1;

		String apkname = context.getPackageName();
		try {
			verCode = context.getPackageManager().getPackageInfo(apkname, 0).versionCode;

		} catch (PackageManager.NameNotFoundException e) {
		}

		return verCode;
	}

	/**
	 * Same lookup as getVerCode, but for versionName, falling back to an empty string.
	 */
	public static String getVerName(Context context) {
		String verName = "";

		String apkname = context.getPackageName();
		try {
			verName = context.getPackageManager().getPackageInfo(apkname, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return verName;
	}

	/**
	 * Returns the whole body of a GET as text, or "" for a null or empty URL or a response without
	 * an entity.
	 */
	public static String getContent(String url) throws Exception {
		if (url == null || "".equals(url)) {
			return "";
		}

		StringBuilder sb = new StringBuilder();

		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		// Connecting may take up to 3000 ms and each wait for data up to 5000 ms before the client
		// throws.
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);

		HttpGet httpget = new HttpGet(url);
		HttpResponse response = client.execute(httpget);
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return sb.toString();
		}

		BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Every line gains a trailing newline, so a body "a\r\nb" comes back as "a\nb\n".
				sb.append(line + "\n");
			}
		} finally {
			reader.close();
		}

		return sb.toString();
	}

	/**
	 * Returns null on a null context, a missing version code, any non-200 status, an empty body, a
	 * ret other than "0001", a bad newClient value, or any network or parse error.
	 */
	public static SoftUpdateData checkVersion(Context mContext) {
		if (mContext == null) {
			return null;
		}

		Log.v(TAG, "checkVersion ");

		// Runs before the query below, which reads getWidth and getHeight.
		PhoneInfoUtils.parseScreenInfo(mContext);

		String strChkVersion = ConfigurationFactory.getInstance().getClientUpdateCheckURL();

		strChkVersion += "?store=" + PhoneInfoUtils.getPackName(mContext)

		+ "&aver=" + PhoneInfoUtils.getOsSdkVer()

		+ "&arel=" + PhoneInfoUtils.getOsVersion()

		+ "&model=" + PhoneInfoUtils.getDeviceModel().replace(" ", "")

		+ "&cpu=" + PhoneInfoUtils.getOsCPU().replace(" ", "")

		+ "&brand=" + PhoneInfoUtils.getDeviceBrand().replace(" ", "")

		+ "&cver=" + PhoneInfoUtils.getVersion(mContext).replace(" ", "")

		+ "&lang=" + PhoneInfoUtils.getLanguage().replace(" ", "")

		+ "&tzid=" + PhoneInfoUtils.getPhoneTimeZone().replace(" ", "")

		+ "&tzrawoffset=" + PhoneInfoUtils.getPhoneTimeZoneRawOffset().replace(" ", "")

		+ "&time=" + System.currentTimeMillis()

		+ "&vsign=" + ConfigurationFactory.getInstance().getApiPrivkey()

		+ "&imei=" + "0"

		+ "&mac=" + PhoneInfoUtils.getMacAddress(mContext)

		+ "&imsi=" + "0"

		+ "&dvc=" + "0"

		+ "&wpx=" + PhoneInfoUtils.getWidth()

		+ "&hpx=" + PhoneInfoUtils.getHeight()

		+ "&appfilter=" + "0"

		+ "&snum=" + ConfigurationFactory.getInstance().getSnum()

		+ "&msisdn=" + "0";

		// The query is already built, but nothing is sent when the own version code cannot be
		// read.
		int versionCode = SoftUpdateProvider.getVerCode(mContext);
		if (versionCode == -1) {
			return null;
		}

		SoftUpdateData mSoftUpdateData = null;

		HttpPost httpRequest = new HttpPost(strChkVersion);
		try {

			HttpClient httpclient = new DefaultHttpClient();

			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Other status codes fall through the try and reach the final return null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				if (StringUtils.isEmpty(strResult)) {
					return null;
				}

				JSONObject jsonObject;
				String newClientString = null;
				try {
					jsonObject = new JSONObject(strResult);
					String retString = jsonObject.getString("ret");
					// Only "0001" lets parsing continue; "0002" and every other value return null.
					if ("0001".equals(retString)) {
						Log.v(TAG, "0001");
						newClientString = jsonObject.getString("newClient");

						if (StringUtils.isEmpty(newClientString)) {
							return null;
						}

						// The literal text "null" counts as no release, as does an empty field.
						if ("null".equals(newClientString)) {
							return null;
						}
					} else if ("0002".equals(retString)) {
						return null;
					} else {
						return null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return null; // a malformed answer offers no release
				}

				try {
					// newClient holds JSON of its own, so it is parsed a second time; getString
					// and getInt throw when a field is missing, ending in the catch below.
					jsonObject = new JSONObject(newClientString);
					mSoftUpdateData = new SoftUpdateData();

					mSoftUpdateData.versionName = jsonObject.getString("versionname");

					mSoftUpdateData.apkbytes = jsonObject.getInt("apkbytes");

					mSoftUpdateData.versionDesc = jsonObject.getString("desc");

					mSoftUpdateData.download = jsonObject.getString("download");

					mSoftUpdateData.isForceUpdate = jsonObject.getInt("force");

					SoftUpdataSession.setSoftUpdateData(mSoftUpdateData);

					return mSoftUpdateData;
				} catch (JSONException e) {
					e.printStackTrace();
					// a release missing a field is no release
					return null;
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			Log.e(TAG, "strResult e = " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "strResult e = " + e.getMessage());
			e.printStackTrace();
		}

		return null;
	}

	public static boolean isFileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	/**
	 * Returns 1 when the whole body is written, 2 for a null context, an empty version name or a
	 * ClientProtocolException, 3 for any other IOException, and 4 when the flag is seen or the
	 * status is not 200.
	 */
	public int downApk(Context mContext, String strDownload, String versionName) throws Exception {
		if (mContext == null) {
			return 2;
		}

		if (versionName == null || "".equals(versionName)) {
			return 2;
		}

		String filePath = Environment.getExternalStorageDirectory() + "/" + "cache" + "/";
		String softName = "TVAssistant_" + versionName + ".apk";

		// Removes a copy of the same version under the external cache path, while the new file is
		// written with openFileOutput below.
		if (isFileExist(filePath + softName)) {
			File oldFile = new File(filePath, softName);
			oldFile.delete();
		}

		File sd = Environment.getExternalStorageDirectory();
		if (sd.canWrite()) {
			sdcanWrite = true;
			Log.v(TAG, "sd can Write");
		} else {
			sdcanWrite = false;
			Log.v(TAG, "sd can't Write");
		}

		if (breakDownApkFlag) {
			breakDownApkFlag = false;
			return 4;
		}

		Log.v(TAG, "strDownload = " + strDownload);
		// Only spaces are escaped; other characters reach the URL constructor as they are.
		strDownload = strDownload.replaceAll(" ", "%20");
		Log.v(TAG, "strDownload = " + strDownload);
		try {

			URL mURL = new URL(strDownload);

			HttpURLConnection con = (HttpURLConnection) mURL.openConnection();
			if (breakDownApkFlag) {
				breakDownApkFlag = false;
				return 4;
			}
			long downloadFileSize = con.getContentLength(); // -1 without a length, as in a chunked answer
			Log.v(TAG, "downloadFileSize = " + downloadFileSize);
			long bytetotal = 0;
			long i = 0;

			// The stream is opened before the status check, so a failure here lands in the
			// IOException branch and returns 3.
			InputStream is = con.getInputStream();

			Log.v(TAG, "downloadFileSize = " + downloadFileSize);
			if (con.getResponseCode() == 200) {

				FileOutputStream out = null;
				byte[] b = new byte[1024];
				int len = 0;
				if (is != null) {

					out = mContext.openFileOutput(softName, Context.MODE_WORLD_READABLE);
					while ((len = is.read(b)) != -1) {
						out.write(b, 0, len);
						out.flush();

						if (downloadFileSize > 0) {
							bytetotal += len;
							// Percent of the known length, e.g. 512 of 2048 bytes gives 512 * 100
							// / 2048 = 25.
							i = (int) (bytetotal * 100 / downloadFileSize);

							Message mMessage = new Message();
							mMessage.what = 9;// 下载中
							mMessage.arg1 = (int) i;
							proHandler.sendMessage(mMessage);
						}

						// Checked after each 1024-byte read, so stopping waits at most for the
						// chunk in progress.
						if (breakDownApkFlag) {
							mContext.deleteFile(softName); // the partial file written above

							breakDownApkFlag = false;

							if (is != null)
								is.close();

							if (out != null)
								out.close();

							return 4;
						}
					}
				}

				if (out != null) {
					out.close();
				}

				if (is != null) {
					is.close();
				}

				// A flag set after the last read still turns the finished download into 4, though
				// the file stays.
				if (breakDownApkFlag) {
					breakDownApkFlag = false;
					return 4;
				}

				return 1;
			} else {
				return 4;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return 2;
		} catch (IOException e) {
			e.printStackTrace();
			return 3;
		}
	}
}
