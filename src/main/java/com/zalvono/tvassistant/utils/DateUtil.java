/*
 * Turns a stored clean timestamp into a phrase from string resources. The band is chosen by
 * elapsed milliseconds, except "today", which is chosen by calendar day in the default time zone.
 */
package com.zalvono.tvassistant.utils;

import android.content.Context;

import com.zalvono.assistant.tv.vstoresubclient.R;

import java.util.Calendar;

/**
 * Date helpers.
 */
public class DateUtil {
	private static final long HOUR = 60L * 60 * 1000;
	/**
	 * One day is 86,400,000 ms; the week, month and year bands below divide whole days by 7, 30
	 * and 365.
	 */
	private static final long DAY = 24 * HOUR;

	/**
	 * The last clean time in words: 0 is "not cleaned", then just now (under an hour), today (same
	 * day), and days, weeks, months or years ago.
	 */
	public static String convertCleanTime(Context context, long time) {
		if (time == 0) {
			return context.getString(R.string.str_clean_no);
		}
		long now = System.currentTimeMillis();
		long diff = now - time;
		// A timestamp in the future gives a negative difference and also lands here.
		if (diff < HOUR) {
			return context.getString(R.string.str_clean_just_now);
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
			return context.getString(R.string.str_clean_today);
		}
		// Integer division floors, so a clean 13 hours ago that crossed midnight gives 0 days,
		// raised to 1. A clean 800 days back falls through to 800 / 365 = 2 years.
		long days = Math.max(1, diff / DAY);
		if (days < 7) {
			return context.getString(R.string.str_clean_time_day_ago, days);
		}
		if (days < 30) {
			return context.getString(R.string.str_clean_time_week_ago, days / 7);
		}
		if (days < 365) {
			return context.getString(R.string.str_clean_time_month_ago, days / 30);
		}
		return context.getString(R.string.str_clean_time_year_ago, days / 365);
	}
}
