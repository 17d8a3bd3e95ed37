/*
 * Starts AssistantService on every broadcast this receiver gets; the intent's action is not
 * checked, so any broadcast routed here starts the service.
 */
package com.zalvono.tvassistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 开机自启广播
 * 
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context,AssistantService.class);
		context.startService(service);
	}

}
