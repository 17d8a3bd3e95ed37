/*
 * Wraps one private preferences file, named SharedPreferences, for reading and writing string
 * values. getInstence keeps one lazily created shared instance. Missing keys read as an empty
 * string, and each write is committed synchronously.
 */
package com.zalvono.tvassistant.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
	public static final String PREFERENCE_VALUE_CLEAN_GARBAGE_TIME = "clean_garbage_time";
	public static final String PREFERENCE_VALUE_CLEAN_GARBAGE_SIZE = "clean_garbage_size";
	
	private static SharedPreferencesHelper mSharedPreferencesHelper = null;
	private Context mContext = null;
	private SharedPreferences mSharedPreferences = null;
	private SharedPreferences.Editor mEditor = null;
	
	public SharedPreferencesHelper(Context context){
		this.mContext = context;
		mSharedPreferences = mContext.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
	}
	
	public static SharedPreferencesHelper getInstence(Context context){
		// Only the first context passed in is used; later calls return the same instance and
		// ignore their argument.
		if(mSharedPreferencesHelper == null){
			mSharedPreferencesHelper = new SharedPreferencesHelper(context);
		}
		
		return mSharedPreferencesHelper;
	}
	
	public String getStringValue(String nameString){
		if(mSharedPreferences == null){
			mSharedPreferences = mContext.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		}
		String value = mSharedPreferences.getString(nameString, "");
		return value;
		
	}
	
	public void setStringValue(String nameString,String value){
		if(mSharedPreferences == null){
			mSharedPreferences = mContext.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		}
		mEditor = mSharedPreferences.edit();
		mEditor.putString(nameString, value);
		// commit writes to storage before returning, so calling this on the UI thread blocks it
		// for the write.
		mEditor.commit();
	}
}
