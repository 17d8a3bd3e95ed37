/*
 * Two static checks on the running platform: a prefix test on the release string for very old
 * versions, and whether this app's process is below foreground importance.
 */
package com.zalvono.tvassistant.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class SystemVersion {
	public static boolean isLessThan22(){
		// Prefix match on the release text, so 2.0 already covers 2.0.1, while 4.1.5 or 12.1 match
		// nothing.
		return 	Build.VERSION.RELEASE.startsWith("1.5")||
				Build.VERSION.RELEASE.startsWith("1.6")||
				Build.VERSION.RELEASE.startsWith("2.0")||
				Build.VERSION.RELEASE.startsWith("2.0.1")||
				Build.VERSION.RELEASE.startsWith("2.1");
	}
	
	public static boolean isRunBackground(Context context){
		boolean isRunBackGround = false;
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first process named like the package is checked, and any importance other than
		// IMPORTANCE_FOREGROUND counts as background. If no such process is listed, the result is
		// false.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for(ActivityManager.RunningAppProcessInfo appProcess:appProcesses){
			if(appProcess.processName.equals(context.getPackageName())){
				if(appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
					isRunBackGround = true;
				break;
			}
		}
		return isRunBackGround;
	}
}
