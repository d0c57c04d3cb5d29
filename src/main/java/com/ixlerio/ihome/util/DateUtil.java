/*
 * Converts timer times and weekday masks between the app's form and the gateway's wire form, and
 * formats record and message times. The two static fields are the only shared state, and
 * setDiffTime fills both. Until setDiffTime runs, the offset is zero and zoneOf falls back to the
 * phone's zone, so record times pass through unchanged. Every time converter resolves its zone
 * through zoneOf when the caller passes null.
 */
package com.ixlerio.ihome.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time and weekday forms of the app and of the gateway.
 * <p>
 * Timer tasks and timing scenes: the app shows and stores the time as "HH:mm" on the gateway's
 * clock (its zone, MainApplication.timeZone) and the weekdays as a mask of seven '0'/'1'
 * characters, Monday first ("1111100" is Monday to Friday). On the wire the time is the
 * instant of today at that clock time, in epoch milliseconds, and the weekdays are the ISO day
 * numbers of the mask, comma separated (1 Monday ... 7 Sunday, "1,2,3,4,5"). The gateway reads
 * the instant on its own clock, so the day never shifts between the two forms. An empty value
 * stays empty.
 * <p>
 * Records carry epoch milliseconds of the gateway's clock; setDiffTime keeps how far that clock
 * is ahead of the phone's, so record times are shown on the phone's clock.
 */
public class DateUtil {

	private static final String LOCAL_TIME_FORMAT = "HH:mm";
	private static final int DAYS_OF_WEEK = 7;

	/** Gateway clock minus phone clock, in milliseconds. */
	private static long sDiffTime;
	/**
	 * Gateway zone ID from setDiffTime; null until then, which makes zoneOf use the phone's zone.
	 */
	private static String sZoneID;

	/**
	 * Keeps the gateway's zone and the offset of its clock, given the gateway's current time.
	 */
	public static void setDiffTime(String zoneID, long serverTime) {
		sZoneID = zoneID;
		// Example: the gateway reports 1,000,500 while the phone reads 1,000,000, so sDiffTime is
		// 500 and convert2LocalTimeLong subtracts 500 from every record time.
		sDiffTime = serverTime - System.currentTimeMillis();
	}

	/**
	 * The zone the times are shown in: the given one, else the gateway's, else the phone's (demo
	 * mode has no gateway).
	 */
	private static TimeZone zoneOf(TimeZone timeZone) {
		if (timeZone != null) {
			return timeZone;
		}
		// An unrecognised zone ID makes TimeZone.getTimeZone return GMT rather than fail.
		return sZoneID != null ? TimeZone.getTimeZone(sZoneID) : TimeZone.getDefault();
	}

	/**
	 * "HH:mm" on the clock of timeZone to the server form (epoch milliseconds of today at that
	 * time).
	 */
	public static String convert2ServerTime(String localTime, TimeZone timeZone) {
		if (localTime == null || localTime.length() == 0) {
			return localTime;
		}
		// Input must hold a colon and digits on both sides; "730" makes parts[1] throw, and
		// non-digits make parseInt throw.
		String[] parts = localTime.trim().split(":");
		// The calendar starts at the current instant in the chosen zone and only the clock fields
		// are replaced, so the date stays today on that clock; "07:30" gives today's 07:30:00.000
		// there, as epoch milliseconds.
		Calendar calendar = Calendar.getInstance(zoneOf(timeZone));
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
		calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return String.valueOf(calendar.getTimeInMillis());
	}

	/**
	 * The server form (epoch milliseconds) to "HH:mm" on the clock of timeZone.
	 */
	public static String convert2LocalTime(String serverTime, TimeZone timeZone) {
		if (serverTime == null || serverTime.length() == 0) {
			return serverTime;
		}
		SimpleDateFormat format = new SimpleDateFormat(LOCAL_TIME_FORMAT, Locale.US);
		format.setTimeZone(zoneOf(timeZone));
		// Example: with a UTC zone, "0" formats as "00:00"; today's 07:30 instant from
		// convert2ServerTime turns back into "07:30", so the two converters round-trip when given
		// the same zone.
		return format.format(new Date(Long.parseLong(serverTime.trim())));
	}

	/**
	 * A record time (epoch milliseconds on the gateway's clock) on the phone's clock.
	 */
	public static long convert2LocalTimeLong(String serverTime, TimeZone timeZone) {
		// Subtracting the offset moves the gateway time onto the phone's clock; unlike the other
		// converters, a null or empty string throws instead of passing through.
		return Long.parseLong(serverTime.trim()) - sDiffTime;
	}

	/**
	 * Weekday mask ("1111100") to ISO day numbers ("1,2,3,4,5").
	 */
	public static String convert2ServerWeekday(String localWeekday) {
		if (localWeekday == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Only the first seven characters count, and any character other than '1' means off:
		// "1010000" gives "1,3", while "0000000" and "" both give an empty string.
		for (int i = 0; i < localWeekday.length() && i < DAYS_OF_WEEK; i++) {
			if (localWeekday.charAt(i) == '1') {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(i + 1);
			}
		}
		return sb.toString();
	}

	/**
	 * ISO day numbers ("1,2,3,4,5") to the weekday mask ("1111100"); empty stays empty.
	 */
	public static String convert2LocalWeekday(String serverWeekday) {
		if (serverWeekday == null || serverWeekday.trim().length() == 0) {
			return serverWeekday;
		}
		char[] mask = new char[DAYS_OF_WEEK];
		Arrays.fill(mask, '0');
		// Day numbers outside 1 to 7 are dropped, and repeats only set the same slot again: "7,1"
		// gives "1000001". An empty item, as in "1,,2", throws NumberFormatException.
		for (String day : serverWeekday.split(",")) {
			int d = Integer.parseInt(day.trim());
			if (d >= 1 && d <= DAYS_OF_WEEK) {
				mask[d - 1] = '1';
			}
		}
		return new String(mask);
	}

	/**
	 * Text for a message time: "5 minutes ago" within the last hour, the clock time for other
	 * times of today, otherwise date and time.
	 */
	public static String getTime(Context context, long time) {
		long now = System.currentTimeMillis();
		long passed = now - time;
		// A time in the future gives a negative passed value, so it falls through to the clock or
		// date text.
		if (passed >= 0 && passed < DateUtils.HOUR_IN_MILLIS) {
			// MINUTE_IN_MILLIS as the minimum resolution makes the text count whole minutes, not
			// seconds.
			return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
		}
		int flags = DateUtils.FORMAT_SHOW_TIME;
		// isToday judges by the phone's calendar day, so "today" means today on the phone's clock.
		if (!DateUtils.isToday(time)) {
			flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE;
		}
		return DateUtils.formatDateTime(context, time, flags);
	}

	/**
	 * Now minus three calendar months, in epoch milliseconds.
	 */
	public static long get3MonthAgoDateLong() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add clamps the day of the month: going back from the 31st to a shorter month
		// gives that month's last day.
		calendar.add(Calendar.MONTH, -3);
		return calendar.getTimeInMillis();
	}
}
