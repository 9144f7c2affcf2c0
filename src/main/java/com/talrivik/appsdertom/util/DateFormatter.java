/*
 * Formats timestamps as Russian labels relative to today, or as a file-name-safe stamp. formatDate
 * and formatTime split times the same way. Anything from the start of yesterday onward gets a
 * today or yesterday string resource plus HH:mm. Older times get "d MMMM, HH:mm" with month names
 * from RussianDateFormatSymbols. The formats are created on first use and kept in static fields,
 * so every caller shares the same instances.
 */
package com.talrivik.appsdertom.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;

import com.talrivik.appsdertom.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Содержит методы для форматирования даты и времени.
 */
public class DateFormatter {
	
	private static SimpleDateFormat timeFormat;
	private static SimpleDateFormat dateTimeFormat;
	private static SimpleDateFormat fileNameFormat;
	
	private static DateFormatSymbols rusSymbols = new RussianDateFormatSymbols();
	
	@SuppressLint("UseSparseArrays")
	private static Map cache = new HashMap();
	
	/**
	 * The condition reduces to timestamp >= start of yesterday, and future times count as today.
	 * At 10:00, a time 36 hours earlier falls at 22:00 two days back, so it gets the full date.
	 */
	public static String formatDate(Context context, long timestamp) {
		long midnight = startOfToday();
		if (timestamp >= midnight || timestamp >= midnight - DateUtils.DAY_IN_MILLIS) {
			// last two days
			String day = context.getString(timestamp >= midnight ? R.string.today_cap : R.string.yesterday_cap);
			String time = getTimeFormat().format(new Date(timestamp));
			return String.format("%s, %s", day, time);
		} else {
			return getDateTimeFormat().format(new Date(timestamp));
		}
	}
	
	/**
	 * Splits days the same way as formatDate but uses the today and yesterday resources rather
	 * than the _cap ones. Both go into the format_at_time resource pattern, which receives the day
	 * first and then the time.
	 */
	public static String formatTime(Context context, long timestamp) {
		long midnight = startOfToday();
		if (timestamp >= midnight || timestamp >= midnight - DateUtils.DAY_IN_MILLIS) {
			// last two days
			String day = context.getString(timestamp >= midnight ? R.string.today : R.string.yesterday);
			String time = getTimeFormat().format(new Date(timestamp));
			
			return String.format(context.getString(R.string.format_at_time), day, time);
		} else {
			return getDateTimeFormat().format(new Date(timestamp));
		}
	}
	
	/**
	 * Returns local midnight of the current day in the default time zone, by zeroing the time
	 * fields of a calendar set to now.
	 */
	private static long startOfToday() {
		Calendar midnight = GregorianCalendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		
		return midnight.getTimeInMillis();
	}
	
	private static SimpleDateFormat getTimeFormat() {
		if (timeFormat == null) timeFormat = new SimpleDateFormat("HH:mm", new Locale("ru"));
		return timeFormat;
	}
	
	private static SimpleDateFormat getDateTimeFormat() {
		if (dateTimeFormat == null) {
			dateTimeFormat = new SimpleDateFormat("d MMMM, HH:mm", new Locale("ru"));
			dateTimeFormat.setDateFormatSymbols(rusSymbols);
		}
		
		return dateTimeFormat;
	}

	/**
	 * Uses two-digit fields separated only by underscores and a dash, so the result contains no
	 * slashes, colons or spaces.
	 */
	private static SimpleDateFormat getFileNameFormat() {
		if (fileNameFormat == null) {
			fileNameFormat = new SimpleDateFormat("dd_MM_yyyy-HH_mm_ss", Locale.getDefault());
		}
	
	return fileNameFormat;
}
	
	public static String formatTimestamp(long timestamp) {
		return getFileNameFormat().format(new Date(timestamp));
	}
	
}
