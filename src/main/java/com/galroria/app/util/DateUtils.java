package com.galroria.app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * True when date lies in [beginTime, endTime].
	 */
	public static boolean isBetweenInTwoTimes(Date beginTime, Date endTime, Date date) {
		return !date.before(beginTime) && !date.after(endTime);
	}

	/**
	 * How much of [startDate, endDate] has passed at date, in percent.
	 */
	public static int getDifferentPrecent(Date startDate, Date endDate, Date date) {
		return (int) ((date.getTime() - startDate.getTime()) * 100 / (endDate.getTime() - startDate.getTime()));
	}

	/**
	 * Time left from date to endDate as hours:minutes:seconds, "00:00:00" once it has passed.
	 */
	public static String getDifferentTime(Date date, Date endDate) {
		long seconds = Math.max(0, (endDate.getTime() - date.getTime()) / 1000);
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * "周日" to "周六".
	 */
	public static String getWeekOfDate(Date date) {
		String[] weekDays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static String getHourAndMinuteTime(Date date) {
		return new SimpleDateFormat("HH:mm").format(date);
	}
}
