/*
 * Collects SubAsyncTask instances, registers itself as each one's finish listener, starts them
 * all, and counts finish callbacks until the count equals the number started. It then calls
 * onAllTaskExecuteFinish, an empty hook subclasses can override.
 */
package com.zalvono.tvassistant.task;

import com.zalvono.tvassistant.utils.MLog;

import java.util.ArrayList;
import java.util.List;

public class SubAsyncTaskManage implements SubAsyncTask.onTaskProcessListener{

	private List<SubAsyncTask> taskList = new ArrayList<SubAsyncTask>(7);
	private int taskSize;
	private int loadedTaskSize;

	@SuppressWarnings("rawtypes")
	public void add(SubAsyncTask task){
		task.setOnTaskProcessListener(this);
		taskList.add(task);
	}
	
	@SuppressWarnings("unchecked")
	public void start(){
		MLog.i("onTaskFinish", "startExecute");
		taskSize = taskList.size();
		// With no tasks no callback could ever arrive, so the hook runs at once instead.
		if(taskSize == 0){
			onAllTaskExecuteFinish();
			return;
		}
		for (int i = 0; i < taskSize; i++) {
			SubAsyncTask task = taskList.get(i);
			Void[] param = null;
			task.execute(param);
		}	
	}

	@Override
	public synchronized void onTaskFinish() {
		loadedTaskSize ++;
		MLog.i("onTaskFinish",String.valueOf(loadedTaskSize)+"/"+taskSize);
		
		if(loadedTaskSize == taskSize){
			onAllTaskExecuteFinish();
		}
	}
	
	public void onAllTaskExecuteFinish(){
		
	}

}
