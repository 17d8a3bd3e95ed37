/*
 * Writes each message to logcat and, while enabled, appends it with a timestamp to a text file in
 * a tvassistant folder on external storage. Init must run first: it builds the file name from the
 * current time, then creates the folder and the file. Wrtite reopens that file in append mode for
 * every message.
 */
package com.zalvono.tvassistant.app.ui;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class writeLog {
	
	private String writeFileName; 
	private boolean isWrite = true;
	
	public void Init(Context ctx,boolean isFlag)
	{
		this.isWrite = isFlag;
		SimpleDateFormat   tempDate   =   new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss");
    	String datetime = tempDate.format(new Date());
		String filePath = Environment.getExternalStorageDirectory().getPath() + "/tvassistant";
		// The start time is part of the name, so each Init call starts a new file.
		writeFileName = filePath + "/tvassistant" + datetime + ".txt";

		File file = new File(filePath);
		if(!file.exists()) {
			try {
				file.mkdirs();
			}catch(Exception e) {
				// Writing is switched off only when creation throws; after that, Wrtite logs to
				// logcat only.
				this.isWrite = false;
				Log.v("writeLog", "Init file = "+writeFileName+"按照指定的路径创建文件夹 错误");
			}
		}
		
		File dir = new File(writeFileName);
		if(!dir.exists()) {
			try {
				dir.createNewFile();
			}catch(Exception e) {
				this.isWrite = false;
				Log.v("writeLog", "Init file = "+writeFileName+"创建文件   错误");
			}
		}
	}
	
	public void Wrtite(String mData)
	{
		Log.v("writeLog",mData);
		
		
		if(this.isWrite) {
			FileWriter fw = null;
			BufferedWriter bw = null;
			SimpleDateFormat   tempDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	    	String datetime = tempDate.format(new Date());
	    	try {
	    		// The file is opened with append set to true and closed after each message, so
	    		// entries accumulate across calls and no handle stays open between them.
	    		fw = new FileWriter(writeFileName,true);
	    		bw = new BufferedWriter(fw);
	    		String myreadline = datetime + ":" + mData;
	    		// The explicit newline followed by newLine() leaves an empty line after each
	    		// entry.
	    		bw.write( myreadline + "\n");
	    		bw.newLine();
	    		bw.flush();
	    		bw.close();
	    		fw.close();
	    	}catch (IOException e)
	    	{
	    		e.printStackTrace();
	    		try {
	    			if (bw != null) {
	    				bw.close();
	    			}
	    			if (fw != null) {
	    				fw.close();
	    			}
	    		}catch (IOException e1)
	    		{
	    			e1.printStackTrace();
	    		}
	    	}
		}
	}
}
