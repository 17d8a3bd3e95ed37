/*
 * Queries the installed packages and counts them: either all of them, or only those the uninstall
 * screen would list.
 */
package com.zalvono.tvassistant.cleantv.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.List;

/**
 * Installed package queries.
 */
public class PackageUtils {
	/** The installed packages. */
	public static List<PackageInfo> getAllInstallPkg(Context context) {
		return context.getPackageManager().getInstalledPackages(0);
	}

	public static int getAllInstallPkgNum(Context context) {
		return getAllInstallPkg(context).size();
	}

	/**
	 * How many apps the uninstall screen lists: user apps and updated system apps, without this
	 * app.
	 */
	public static int getMayUninstallPkgNum(Context context) {
		int num = 0;
		for (PackageInfo pi : getAllInstallPkg(context)) {
			// A package without applicationInfo is treated as having flags 0, which makes it count
			// as a user app.
			int flags = pi.applicationInfo == null ? 0 : pi.applicationInfo.flags;
			// Only system apps that were never updated are left out. A system app with an update
			// installed has both flags set and still counts.
			boolean plainSystem = (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
					&& (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			if (!plainSystem && !context.getPackageName().equals(pi.packageName)) {
				num++;
			}
		}
		return num;
	}
}
