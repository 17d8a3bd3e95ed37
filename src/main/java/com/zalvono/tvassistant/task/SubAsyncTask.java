/*
 * Extends AsyncTask so that, after the base onPostExecute runs on the UI thread, one optional
 * listener is told the task finished; SubAsyncTaskManage counts these calls.
 */
package com.zalvono.tvassistant.task;

import android.os.AsyncTask;

public abstract class SubAsyncTask<Params, Progress, Result> extends 
		AsyncTask<Params, Progress, Result> {

	private onTaskProcessListener mListener;

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if(mListener != null){
			mListener.onTaskFinish();
		}
	}
	
	public void setOnTaskProcessListener(onTaskProcessListener listener){
		this.mListener = listener;
	}
	
	public interface onTaskProcessListener{
		public void onTaskFinish();
	}
	
}
