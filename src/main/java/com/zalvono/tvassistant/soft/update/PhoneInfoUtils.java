/*
 * Collects device and app facts as strings for the update check: screen size, system version,
 * model, processor ABI, brand, app version, language, time zone and the Wi-Fi adapter address.
 * Screen size is read only when parseScreenInfo runs and is kept in static fields, so getWidth and
 * getHeight return 0 until it has been called.
 */
package com.zalvono.tvassistant.soft.update;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The device facts that the update check sends. Strings are never null.
 */
public class PhoneInfoUtils {
	private static int sWidth;
	private static int sHeight;

	/** Reads the display size for getWidth and getHeight. */
	public static void parseScreenInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		sWidth = dm.widthPixels;
		sHeight = dm.heightPixels;
	}

	public static int getWidth() {
		return sWidth;
	}

	public static int getHeight() {
		return sHeight;
	}

	public static String getPackName(Context context) {
		return context.getPackageName();
	}

	public static String getOsSdkVer() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getOsVersion() {
		return notNull(Build.VERSION.RELEASE);
	}

	public static String getDeviceModel() {
		return notNull(Build.MODEL);
	}

	public static String getOsCPU() {
		// The first supported ABI is the preferred one; an empty array gives an empty string.
		return notNull(Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null);
	}

	public static String getDeviceBrand() {
		return notNull(Build.BRAND);
	}

	/** The app's version name. */
	public static String getVersion(Context context) {
		return notNull(SoftUpdateProvider.getVerName(context));
	}

	public static String getLanguage() {
		return notNull(Locale.getDefault().getLanguage());
	}

	public static String getPhoneTimeZone() {
		return notNull(TimeZone.getDefault().getID());
	}

	public static String getPhoneTimeZoneRawOffset() {
		// The raw offset is in milliseconds and ignores daylight saving, so UTC+8 gives 28800000.
		return String.valueOf(TimeZone.getDefault().getRawOffset());
	}

	public static String getMacAddress(Context context) {
		// The Wi-Fi service is taken from the application context. A missing manager or missing
		// connection info gives an empty string.
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		return notNull(info == null ? null : info.getMacAddress());
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}
}
