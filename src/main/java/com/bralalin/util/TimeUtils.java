/*
 * Date helpers built on Calendar and SimpleDateFormat in the default locale and time zone. It also
 * keeps once-per-day and once-per-version flags in the default shared preferences. Timestamps are
 * formatted into a pattern and parsed back, which calcDaysFromNow uses to drop the time of day.
 */
package com.bralalin.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bralalin.desafinado.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday, which Calendar numbers 1, comes first.
	 */
	public final static String[] WEEK_OF_DAYS = new String[] { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public final static int[] DAYS_OF_MONTH = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	public final static int[] DAYS_OF_LEAP_YEAR_MONTH = new int[] { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	/**
	 * Days before each month starts in a common year; March, at index 2, is 31 + 28 = 59.
	 */
	public final static int[] DAYS_SINCE_YEAR_BEGEN = new int[] { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };

	public static boolean isLeapYear(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		int year = cal.get(Calendar.YEAR);
		// Gregorian rule: 2024 and 2000 are leap years, but 1900 isn't, because it divides by 100
		// but not by 400.
		if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0)
			return true;
		else
			return false;
	}

	public static boolean isLeapYear(int year) {
		if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0)
			return true;
		else
			return false;
	}

	public static long dateStringToTimestamp(String date, String dateFormat) {
		long date2;
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat,Locale.getDefault());
		Date d2 = null;
		try {
			d2 = sdf.parse(date);
		} catch (ParseException e) {
			// A null or unparseable date string returns 0 instead of throwing.
			e.printStackTrace();
			return 0;
		} catch (Exception e) {
			return 0;
		}
		date2 = d2.getTime();
		return date2;
	}

	public static String timeRangeToDateString(long timeRange, String format) {
		// A zero range stands for an open end and gets a fixed label instead of a date.
		if (timeRange == 0) {
			return "至今";
		} else {
			return timestampToDateString(timeRange, format);
		}
	}

	public static String timestampToDateString(long timestamp, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		return sdf.format(new Date(timestamp));
	}

	public static boolean todayHasDoneThis(String event) {
		String key = generateEventKey(event);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		// Days are compared as yyyyMMdd integers, and the stored default of 0 is never today. Both
		// branches store now, so the first call of a day returns false and later calls that day
		// return true.
		if (Integer.parseInt(timestampToDateString(sp.getLong(key, 0), "yyyyMMdd")) == Integer.parseInt(timestampToDateString(System.currentTimeMillis(), "yyyyMMdd"))) {
			sp.edit().putLong(key, System.currentTimeMillis()).commit();
			return true;
		} else {
			sp.edit().putLong(key, System.currentTimeMillis()).commit();
			return false;
		}
	}

	/** 当前版本是否已做过此事 */
	public static boolean thisVersionHasDoneThis(String event) {
		String key = MyApplication.appVersion+"_"+generateEventKey(event);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
		// Returns the earlier flag and then sets it, so only the first call per app version sees
		// false.
		boolean result = sp.getBoolean(key, false);
		sp.edit().putBoolean(key, true).commit();
		return result;
	}

	static String generateEventKey(String event) {
		return event;
	}

	public static int calcDaysFromNow(long timestamp) {
		String nowDate = TimeUtils.timestampToDateString(System.currentTimeMillis(), "yyyy-MM-dd");
		String startDate = TimeUtils.timestampToDateString(timestamp, "yyyy-MM-dd");
		// Both dates are reparsed to midnight before subtracting, so the time of day drops out:
		// yesterday 23:00 against now 01:00 gives 86,400,000 ms, which is 1 day.
		return (int) ((TimeUtils.dateStringToTimestamp(nowDate, "yyyy-MM-dd") - TimeUtils.dateStringToTimestamp(startDate, "yyyy-MM-dd")) / 1000 / 24 / 3600);
	}

	public static boolean isAM(long timestamp) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		return cal.get(Calendar.AM_PM) == Calendar.AM;
	}

	public static String getWeekOfDate(long timestamp) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		return TimeUtils.WEEK_OF_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
