/*
 * Reads system memory figures from ActivityManager and asks the system to end the background
 * processes of other apps, reporting progress to a Handler. freeAppMemory first gathers a list of
 * packages with no duplicates, then kills them one at a time. It posts one refresh message per
 * package and a final finish message, all from the calling thread.
 */
package com.zalvono.tvassistant.cleantv.model;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalvono.tvassistant.cleantv.ui.CleanTVActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory figures and the ending of other apps' background processes.
 */
public class MemoryManager {
	/** Available memory in bytes. */
	public static long getAvailMemory(Context context) {
		return memoryInfo(context).availMem;
	}

	/** Total memory in bytes. */
	public static long getTotalMemory(Context context) {
		return memoryInfo(context).totalMem;
	}

	/**
	 * Each call queries a fresh MemoryInfo, so getAvailMemory and getTotalMemory can reflect
	 * different moments.
	 */
	private static ActivityManager.MemoryInfo memoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi;
	}

	/**
	 * Ends the background processes of other apps, sending MSG_TYPE_MEMORY_REFRESH with a
	 * MemoryFreeInfo for each, then MSG_TYPE_MEMORY_FREE_FINISH.
	 */
	public static void freeAppMemory(Context context, Handler handler) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		List<String> packages = new ArrayList<String>();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// Importance values grow as a process matters less, so this skips foreground and
				// visible processes and keeps only those ranked below visible.
				if (info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
						|| info.pkgList == null) {
					continue;
				}
				for (String pkg : info.pkgList) {
					// A process can host several packages, and a package can run in several
					// processes; the contains check keeps each package once. This app's own
					// package is never killed.
					if (!pkg.equals(context.getPackageName()) && !packages.contains(pkg)) {
						packages.add(pkg);
					}
				}
			}
		}
		for (int i = 0; i < packages.size(); i++) {
			am.killBackgroundProcesses(packages.get(i));
			// MemoryFreeInfo gets a one-based position and the total, so with three packages the
			// messages carry 1 of 3, 2 of 3 and 3 of 3.
			Message msg = handler.obtainMessage(CleanTVActivity.MSG_TYPE_MEMORY_REFRESH,
					new MemoryFreeInfo(packages.get(i), i + 1, packages.size()));
			handler.sendMessage(msg);
		}
		// The finish message is sent even when no package qualified.
		handler.sendEmptyMessage(CleanTVActivity.MSG_TYPE_MEMORY_FREE_FINISH);
	}
}
