/*
 * Downloads an image over HTTP and decodes it into a bitmap, returning null for an empty path or
 * on failure. Both methods share one static BitmapFactory.Options set to RGB_565, which stores two
 * bytes per pixel.
 */
package com.zalvono.tvassistant.image.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvono.tvassistant.utils.MLog;
import com.zalvono.tvassistant.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {

	/**
	 * Shared by every call on every thread. Each method resets the same three fields before
	 * decoding.
	 */
	private static BitmapFactory.Options opt = new BitmapFactory.Options();
	 
	/**
	 * Uses a 3 s connect timeout and decodes only on HTTP 200. Any other status returns null
	 * without reading the body.
	 */
	public static Bitmap loadImageFromNet_N(final String path) {
		Bitmap bitmap = null;
		
		if(StringUtils.isEmpty(path)){
			return null;
		}else{
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			 
			
			try {
				
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(3000);
				conn.setDoInput(true);
				conn.setRequestMethod("GET");
				if (conn.getResponseCode() == 200) {
					InputStream inputStream = conn.getInputStream();
					
					try{
						bitmap = BitmapFactory.decodeStream(inputStream, null, opt);
					}catch(OutOfMemoryError e){
						// Asks for a collection before a single retry. A second OutOfMemoryError
						// is not caught here and reaches the caller.
						Runtime.getRuntime().gc();
						// the first try consumed part of the stream, so the retry reads it anew
						inputStream.close();
						inputStream = url.openStream();
						bitmap = BitmapFactory.decodeStream(inputStream, null, opt);
					}
					inputStream.close();
				}
				conn.disconnect();
				
			} catch(IOException e){
				// A bad URL or a connect, read or close failure is logged and yields null.
				MLog.i("cn.zalvono.videolike.tv.vstoresubclient",e.toString());
				bitmap = null;
			}
			
			return bitmap;
			
		}
		
	}
	
	/**
	 * Opens the stream directly, with no status check and no timeout set here.
	 */
	public static Bitmap loadImageFromNet(final String url) {
		Bitmap bitmap = null;
		
		if(StringUtils.isEmpty(url)){
			return null;
		}else{
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			 
			try {
				bitmap = null;
				InputStream in = new URL(url).openStream();
				
				// Any exception returns null.
				bitmap = BitmapFactory.decodeStream(in,null,opt);
				in.close();
			} catch (Exception e) {
				MLog.i("cn.zalvono.videolike.tv.vstoresubclient",e.toString());
			}
			 
			return bitmap;
			
		}
		
	}
	
}
