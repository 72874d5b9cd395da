/*
 * Converts between Date objects and the server's "yyyy-MM-dd HH:mm:ss" text, and builds chat and
 * location labels by comparing a date with today and yesterday on the device calendar. Every call
 * creates its own SimpleDateFormat with the China locale, so no formatter is shared between calls.
 * getCustomizedTime chains StringToDate and getTimestampString, and returns its input unchanged
 * when parsing fails.
 */
package com.dorvivex.safehero.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具。服务器时间格式为"yyyy-MM-dd HH:mm:ss"。
 */
public class DateUtils {

	private static final String FORMAT_DATETIME = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMAT_DAY = "yyyy-MM-dd";
	private static final String FORMAT_HOUR = "HH:mm";

	/**
	 * 两条消息相隔不超过此时间（毫秒）时只显示前一条的时间
	 */
	private static final long INTERVAL_IN_MILLISECONDS = 60 * 1000;

	/**
	 * 日期转为"yyyy-MM-dd"
	 */
	public static String DateToDayString(Date date) {
		return new SimpleDateFormat(FORMAT_DAY, Locale.CHINA).format(date);
	}

	/**
	 * 日期转为"HH:mm"
	 */
	public static String DateToHourString(Date date) {
		return new SimpleDateFormat(FORMAT_HOUR, Locale.CHINA).format(date);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss"转为日期，格式不对返回null
	 */
	public static Date StringToDate(String str) {
		try {
			// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
			// failing; for example, month 13 becomes January of the next year.
			return new SimpleDateFormat(FORMAT_DATETIME, Locale.CHINA).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 两个"HH:mm"时间相减，返回毫秒数。大于0表示第一个时间晚于第二个时间。
	 */
	public static long SubOfTwoTime(String time1, String time2) {
		SimpleDateFormat df = new SimpleDateFormat(FORMAT_HOUR, Locale.CHINA);
		try {
			// Both texts parse onto the same epoch day, so only the clock part counts: "10:30"
			// minus "09:15" gives 4500000 ms. A parse failure returns 0, the same result as two
			// equal times.
			return df.parse(time1).getTime() - df.parse(time2).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 两个时间（毫秒）是否足够接近，接近时不必再显示时间
	 */
	public static boolean isCloseEnough(long time1, long time2) {
		// This is the absolute difference, so argument order does not matter; 30000 and 90000
		// differ by exactly 60000, which is not under the limit, so the result is false.
		long delta = time1 - time2;
		if (delta < 0) {
			delta = -delta;
		}
		return delta < INTERVAL_IN_MILLISECONDS;
	}

	/**
	 * 聊天时间显示：今天"HH:mm"，昨天"昨天 HH:mm"，今年"M月d日 HH:mm"，更早"yyyy年M月d日 HH:mm"
	 */
	public static String getTimestampString(Date date) {
		String pattern;
		// A future date is neither today nor yesterday, so it falls through to the year check.
		if (isSameDay(date, 0)) {
			pattern = "HH:mm";
		} else if (isSameDay(date, -1)) {
			pattern = "昨天 HH:mm";
		} else if (isThisYear(date)) {
			pattern = "M月d日 HH:mm";
		} else {
			pattern = "yyyy年M月d日 HH:mm";
		}
		// Chinese characters are not pattern letters, so SimpleDateFormat copies them as they are
		// without quoting; only a-z and A-Z are reserved.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 定位时间显示：今天"今天 HH:mm"，昨天"昨天 HH:mm"，其他"yyyy-MM-dd HH:mm"
	 */
	public static String getTimestampString2(Date date) {
		String pattern;
		if (isSameDay(date, 0)) {
			pattern = "今天 HH:mm";
		} else if (isSameDay(date, -1)) {
			pattern = "昨天 HH:mm";
		} else {
			// Any date that is neither today nor yesterday, including a future one, gets the full
			// numeric date.
			pattern = "yyyy-MM-dd HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 把服务器时间"yyyy-MM-dd HH:mm:ss"转为显示用的时间，规则同getTimestampString。
	 * 格式不对时原样返回。
	 */
	public static String getCustomizedTime(String str) {
		Date date = StringToDate(str);
		if (date == null) {
			return str;
		}
		return getTimestampString(date);
	}

	/**
	 * date是否在今天加上offsetDays天的那一天
	 */
	private static boolean isSameDay(Date date, int offsetDays) {
		Calendar day = Calendar.getInstance();
		// add carries into the year, so an offset of -1 on 1 January gives 31 December of the
		// previous year, and the year comparison below then matches it as yesterday.
		day.add(Calendar.DAY_OF_YEAR, offsetDays);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Both the year and the day of year must match, because day numbers repeat every year.
		return c.get(Calendar.YEAR) == day.get(Calendar.YEAR)
				&& c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
	}

	private static boolean isThisYear(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
	}
}
