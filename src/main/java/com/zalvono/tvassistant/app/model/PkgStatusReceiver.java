/*
 * Forwards package removals to whatever Handler was last set, posting message 1001 whose obj is
 * the package name taken from the intent's package URI.
 */
package com.zalvono.tvassistant.app.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Tells the uninstall screen of a removed package: message 1001 with the package name as obj.
 */
public class PkgStatusReceiver extends BroadcastReceiver {
	private Handler mHandler;

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive before setHandler, that carry no data, or that have any other
		// action are dropped silently.
		if (mHandler == null || intent.getData() == null
				|| !Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			return;
		}
		// For data package:com.example.app the scheme-specific part is com.example.app.
		mHandler.sendMessage(mHandler.obtainMessage(1001, intent.getData().getSchemeSpecificPart()));
	}
}
