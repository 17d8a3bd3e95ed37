/*
 * Service that logs its create, start and destroy callbacks and hands every client the same
 * AIDLService binder, whose getTVAssistant call returns without doing any work. MainActivity
 * starts it in onCreate and stops it in onDestroy.
 */
package com.zalvono.tvassistant;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalvono.tvassistant.utils.MLog;

public class AssistantRemoteService extends Service {
	AIDLService.Stub mBinder=new AIDLService.Stub(){
		public void getTVAssistant() throws RemoteException {
			
		}		
	};
	@Override
	public void onCreate() {
		super.onCreate();
		MLog.e("AssistantRemoteService", "RemoteGameServer Create");
	}

	@Override
	public void onDestroy() {
		MLog.e("AssistantRemoteService", "RemoteGameServer Destory");
	}

	@Override
	public void onStart(Intent intent, int startId)  {
		super.onStart(intent, startId);
		MLog.e("AssistantRemoteService", "RemoteGameServer Start");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
