/*
 * Provides time-bucket arithmetic keyed by level codes 0–7, each standing for a fixed number of
 * minutes, along with date formatting and parsing helpers. Each helper builds a new
 * SimpleDateFormat or Calendar per call, in the default time zone.
 */
package com.renvador.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	private static final int MIN = 60000;	//1min in ms
	/**
	 * Read once when the class loads. This is the raw zone offset, without daylight saving.
	 */
	private static final int ZONE_OFFSET = Calendar.getInstance().get(Calendar.ZONE_OFFSET);

	/**
	 * Rounds the time down to the start of its interval, then moves offset whole intervals. For
	 * level 1 (300000 ms), a time 7.5 minutes past an hour boundary has cut 150000, drops to 5
	 * past, and offset 2 gives 15 past.
	 */
	public static Date getRelativeDate(Date date, int offset, int level) {
		long time_interval = getTimeInterval(level);
		long current_time = date.getTime();
		long cut = current_time % time_interval;
		// level 6 (day) aligns to local midnight using the zone offset; west of UTC, while the UTC
		// time of day is below the offset's size, local midnight lies in the UTC day before
		long last = current_time - (level == 6 ? ((cut + (cut >= time_interval - ZONE_OFFSET ? ZONE_OFFSET - time_interval : cut < -ZONE_OFFSET ? ZONE_OFFSET + time_interval : ZONE_OFFSET))) : cut);
		return new Date(last + offset * time_interval);
	}
	
	/**
	 * The division truncates toward zero: 14 minutes apart at level 1 gives 2, and the result is
	 * negative when date1 is earlier.
	 */
	public static int getDistance(Date date1, Date date2, int level) {
		long interval = date1.getTime() - date2.getTime();
		int time_interval = getTimeInterval(level);
		return (int) (interval / time_interval);
	}

	/**
	 * Levels 0–6 run from 1 minute to 1 day and level 7 is 2 minutes; any other level falls back
	 * to 60 minutes.
	 */
	public static int getTimeInterval(int level) {
		int time_interval = 0;
		switch (level) {
		case 0:
			time_interval = MIN;
			break;
		case 1:
			time_interval = 5 * MIN;
			break;
		case 2:
			time_interval = 10 * MIN;
			break;
		case 3:
			time_interval = 15 * MIN;
			break;
		case 4:
			time_interval = 30 * MIN;
			break;
		case 5:
			time_interval = 60 * MIN;
			break;
		case 6:
			time_interval = 1440 * MIN;
			break;
		case 7:
			time_interval = 2 * MIN;
			break;
		default:
			time_interval = 60 * MIN;
			break;
		}
		return time_interval;
	}

	/**
	 * This is the inverse of getTimeInterval: minutes map to a level code, so 2 gives 7. Unlisted
	 * values give 5.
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
		case 1440:
			time_offset = 6;
			break;
		default:
			time_offset = 5;
			break;
		}
		return time_offset;
	}
	
	/**
	 * 获取当前时间偏移offset天后在一年中的天数
	 */
	public static int getDayOfYear(int offset) {
		// Adding days rolls over year ends, so from the last day of a year, an offset of 1 gives
		// 1.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, offset);
		return cal.get(Calendar.DAY_OF_YEAR);
	}
	
	/**
	 * 得到给定时间在一年中的天数
	 */
	public static int getDayOfYear(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_YEAR);
	}
	
	/**
	 * 得到给定时间偏移offset天后在一年中的天数
	 */
	public static int getDayOfYear(Date date, int offset) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, offset);
		return cal.get(Calendar.DAY_OF_YEAR);
	}
	
	public static Date addOffset(Date date, int offset, int level) {
		return getRelativeDate(date, offset, level);
	}
	
	/**
	 * The string is parsed with the given pattern and the default zone before the day of year is
	 * read.
	 */
	public static int getDayOfYear(String format, String date) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar cal = Calendar.getInstance();
		cal.setTime(sdf.parse(date));
		return cal.get(Calendar.DAY_OF_YEAR);
	}
	
	/**
	 * 根据format格式化日期成字符串
	 */
	public static String getDateString(String format, Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}
	
	/**
	 * 通过format格式时间的字符串转换成日期类型
	 */
    public static Date getDateByString(String format, String date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.parse(date);
    }
	
    /**
     * Only the length picks the pattern, so a 12-character id gets yyyyMMddHHmm even if it has
     * non-digits; any other length throws.
     */
    public static String getTimeidFormat(String timeid) throws Exception {
        if(timeid.length() == 8) 
            return "yyyyMMdd";
        else if(timeid.length() == 10) 
            return "yyyyMMddHH";
        else if(timeid.length() == 12) 
            return "yyyyMMddHHmm";
        else if(timeid.length() == 14) 
            return "yyyyMMddHHmmss";
        else
            throw new Exception("Wrong TIMEID Format");
    }	

    /**
     * This is the same pattern that Snapshot file names use for their timestamp.
     */
    public static String formatYYYYMMDDHHMMSS(Date date) {
        return getDateString("yyyyMMddHHmmss", date);
    }

    public static Date parseYYYYMMDDHHMMSS(String date) throws ParseException {
        return getDateByString("yyyyMMddHHmmss", date);
    }
}
