/*
 * Runs in the background and, for as long as it lives, listens for media being mounted; each mount
 * is logged and raises the storage notice dialog. The receiver is registered in onCreate and
 * removed in onDestroy, so the two must stay paired. onBind hands out a plain Binder that offers
 * no calls of its own.
 */
package com.zalvono.tvassistant;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.zalvono.tvassistant.component.CustomDialog;
import com.zalvono.tvassistant.utils.MLog;

/**
 * Background service, started and bound by the app and started at boot. While it runs it watches
 * for mounted media and shows the storage notice, whose confirm opens the storage list.
 */
public class AssistantService extends Service {
	private final IBinder mBinder = new Binder();

	private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MLog.i("AssistantService", "media mounted: " + intent.getData());
			CustomDialog.showStorageNotifyDialog(AssistantService.this);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		// Media broadcasts carry the mount path as a file URI, so without this data scheme the
		// filter would match none of them.
		filter.addDataScheme("file");
		registerReceiver(mMediaReceiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mMediaReceiver);
		super.onDestroy();
	}
}
