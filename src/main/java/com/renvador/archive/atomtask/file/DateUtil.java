package com.renvador.archive.atomtask.file;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	private static final int MIN = 60 * 1000; // one minute
	/**
	 * Read once when the class loads. This is the raw zone offset without daylight saving.
	 */
	private static final int ZONE_OFFSET = Calendar.getInstance().get(
			Calendar.ZONE_OFFSET);

	/**
	 * Truncates date to the start of its interval of the given level and moves it
	 * by offset intervals. Days are truncated in local time.
	 * 
	 * @param date
	 * @param offset
	 *            number of intervals to move, negative moves back
	 * @param level
	 *            interval level, see getTimeInterval
	 * @return
	 */
	public static Date getRelativeDate(Date date, int offset, int level) {
		long time_interval = getTimeInterval(level);
		long current_time = date.getTime();
		// A modulo on epoch milliseconds truncates in UTC. Only the day level is shifted to local
		// midnight.
		long cut = current_time % time_interval;
		// For UTC+8, ZONE_OFFSET is 28800000. At local 02:00 (18:00 UTC), cut = 64800000, which is
		// at least 57600000, so 64800000 + 28800000 - 86400000 = 7200000 is removed, which lands
		// on local midnight. At local 10:00, cut = 7200000, so 36000000 is removed. For UTC-5 at
		// local 21:00 (02:00 UTC), cut = 7200000 is below 18000000, so 7200000 - 18000000 +
		// 86400000 = 75600000 is removed, which lands on that local day's midnight.
		long last = current_time
				- (level == 6 ? (cut + (cut >= time_interval - ZONE_OFFSET ? ZONE_OFFSET
						- time_interval
						: cut < -ZONE_OFFSET ? ZONE_OFFSET + time_interval
						: ZONE_OFFSET))
						: cut);
		// time_interval is a long, so the product does not overflow int.
		long ret = last + offset * time_interval;
		return new Date(ret);
	}

	/**
	 * Number of whole intervals of the given level from date2 to date1
	 * 
	 * @param date1
	 * @param date2
	 * @param level
	 * @return
	 */
	public static int getDistance(Date date1, Date date2, int level) {

		long interval = date1.getTime() - date2.getTime();
		int time_interval = getTimeInterval(level);

		// Division truncates toward zero, so partial intervals are dropped. The result is negative
		// when date1 is earlier than date2.
		int dis = (int) (interval / time_interval);

		return dis;

	}

	/**
	 * 
	 * @param level
	 *            interval level
	 * @return interval length in milliseconds, one hour for unknown levels
	 */
	public static int getTimeInterval(int level) {
		int time_interval = 0;
		switch (level) {
		case 0:
			time_interval = 60000;
			break;
		case 1:
			time_interval = 300000;
			break;
		case 2:
			time_interval = 600000;
			break;
		case 3:
			time_interval = 900000;
			break;
		case 4:
			time_interval = 1800000;
			break;
		case 5:
			time_interval = 3600000;
			break;
		case 6:
			time_interval = 86400000;
			break;
		// Level 7 (two minutes) comes after the day level, so levels are not ordered by length.
		case 7:
			time_interval = 120000;
			break;
		default:
			time_interval = 3600000;
			break;
		}
		return time_interval;

	}

	/**
	 * Maps an interval in minutes to its interval level
	 * 
	 * @param interval_min
	 * @return
	 */
	public static int getTimeOffsetbyIntervalMin(int interval_min) {
		int time_offset = 0;
		switch (interval_min) {
		case 1:
			time_offset = 0;
			break;
		case 2:
			time_offset = 7;
			break;
		case 5:
			time_offset = 1;
			break;
		case 10:
			time_offset = 2;
			break;
		case 15:
			time_offset = 3;
			break;
		case 30:
			time_offset = 4;
			break;
		case 60:
			time_offset = 5;
			break;
		case 24 * 60:
			time_offset = 6;
			break;
		default:
			time_offset = 5;
			break;
		}

		return time_offset;

	}

	/**
	 * Day of year of today moved by offset days
	 * 
	 * @param offset
	 * @return
	 */
	public static int getDayOfYear(int offset) {

		Calendar cal = Calendar.getInstance();
		// Adding days rolls across months and years, so the result may belong to another year.
		cal.add(Calendar.DAY_OF_MONTH, offset);

		return cal.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Day of year of date
	 * 
	 * @param date
	 * @return
	 */
	public static int getDayOfYear(Date date) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		return cal.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Day of year of date moved by offset days
	 * 
	 * @param date
	 * @param offset
	 * @return
	 */
	public static int getDayOfYear(Date date, int offset) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, offset);

		return cal.get(Calendar.DAY_OF_YEAR);
	}

	public static Date addOffset(Date date, int offset, int level) {

		return DateUtil.getRelativeDate(date, offset, level);
	}

	public static int getDayOfYear(String format, String date)
			throws ParseException {
		// A new SimpleDateFormat is built on each call because instances are not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar cal = Calendar.getInstance();
		cal.setTime(sdf.parse(date));

		return cal.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Format date to string accroding some format
	 * 
	 * @param format
	 * @param date
	 * @return
	 */
	public static String getDateString(String format, Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	public static Date getDateByString(String format, String date)
			throws ParseException {

		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.parse(date);
	}

	/**
	 * The pattern is chosen by length alone and the digits are not checked. A 12-character id
	 * gives yyyyMMddHHmm, and any other length throws.
	 */
	public static String getTimeidFormat(String timeid) throws Exception {

		if (timeid.length() == 8)
			return "yyyyMMdd";
		if (timeid.length() == 10)
			return "yyyyMMddHH";
		if (timeid.length() == 12)
			return "yyyyMMddHHmm";
		if (timeid.length() == 14)
			return "yyyyMMddHHmmss";
		throw new Exception("Wrong TIMEID Format");

	}

}
