/*
 * Stateless date helpers that build a fresh SimpleDateFormat on each call, using the default
 * locale and time zone, with the "yyyy-MM-dd HH:mm:ss" pattern for parsing and formatting.
 */
package com.drarivik.kbatterydoctor.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

	/**
	 * 格式化当前时间 根据格式.
	 * 
	 * @param format
	 *            the format
	 * @return the string
	 */
	public static String formatNow(String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		Date now = new Date();
		return simpleDateFormat.format(now);
	}
	
	/**
	 * 日期减30天
	 * @param date
	 * @return
	 */
	public static Date subtract30Days(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Relies on Calendar leniency: day 10 becomes day -20, which rolls back into the previous
		// month, giving its day 8 when that month has 28 days.
		cal.set(Calendar.DAY_OF_MONTH, day - 30);
		return cal.getTime();
	}
	
	/**
	 * 距离现在的时间
	 * @param time 时间字符串 yyyy-MM-dd HH:mm:ss
	 * @return 天数
	 */
	public static long daysSince(String time)
	{
		long rv = 0;
		try
		{
			if(TextUtils.isEmpty(time))
			{
				rv = 0;
			}else{
				Date now = new Date();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d = simpleDateFormat.parse(time);
				long m = now.getTime() - d.getTime();
				// Integer division truncates, so 36 hours gives 1; empty or unparseable input
				// leaves the result at 0.
				rv = m / (1000 * 86400);
			}
		}catch(Exception e){}
		
		return rv;
	}
	
	/**
	 * 格式化日期时间
	 * @param date 日期
	 * @return 日期字符串 yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDateTime(Date date){
		String rv = "";
		try{
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// A null date throws here, and the method then returns the empty string.
			rv = simpleDateFormat.format(date);
		}catch(Exception e){}
		return rv;
	}

}
