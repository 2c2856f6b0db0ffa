package com.jallatro.base.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {
	
	
	/**
	 * These five formatters are shared by formatTime, formatTimeYMD, formatTimeForOrder, isToday,
	 * todayTomorrowAfter and getCurrentDate. SimpleDateFormat holds mutable internal state, so
	 * calls that use the same instance must not overlap across threads.
	 */
	public static SimpleDateFormat FORMAT_ALL=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat FORMAT_YMD=new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat FORMAT_Y=new SimpleDateFormat("yyyy");
	public static SimpleDateFormat FORMAT_M=new SimpleDateFormat("MM-dd");
	public static SimpleDateFormat FORMAT_H=new SimpleDateFormat("HH:mm");

	/**
	 * Expects "yyyy-MM-dd HH:mm:ss" with one space. If the date part equals today, the part after
	 * the space is returned, for example "09:30:15". Otherwise the date part is returned.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTime2TZY(String time) {
		String showTime = "";
		if (!TextUtils.isEmpty(time)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			// 今天
			String today = sdf.format(calendar.getTime());
			// 昨天
			calendar.roll(Calendar.DAY_OF_YEAR, -1);
			String yesterday = sdf.format(calendar.getTime());

			String[] timeSplit = time.split(" ");

			// If the input has no space and its date is today, timeSplit has one element and index
			// 1 throws ArrayIndexOutOfBoundsException.
			if (timeSplit[0].equals(today)) {
				showTime = timeSplit[1];
			} else if (timeSplit[0].equals(yesterday)) {
				showTime = timeSplit[0];
			} else {
				showTime = timeSplit[0];
			}
			
		}
		return showTime;
	}
	
	/**
	 * First cuts the seconds off by parsing with seconds and formatting without them. The result
	 * is "HH:mm" for today, the literal 昨天 for yesterday, and the "yyyy-MM-dd" part for any other
	 * day.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTime2TYF(String time) {
		String showTime = "";
		if (!TextUtils.isEmpty(time)) {
		
			SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	SimpleDateFormat sfd_new = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    	// If parsing fails, time keeps its original text and the day comparison below runs on
	    	// that text as is.
	    	try {
				Date date_new = sfd.parse(time);
				time = sfd_new.format(date_new);
			} catch (ParseException e) {
				
				e.printStackTrace();
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			// 今天
			String today = sdf.format(calendar.getTime());
			// 昨天
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			String yesterday = sdf.format(calendar.getTime());

			String[] timeSplit = time.split(" ");

			if (timeSplit[0].equals(today)) {
				showTime = timeSplit[1];
			} else if (timeSplit[0].equals(yesterday)) {
				showTime = "昨天";
			} else {
				showTime = timeSplit[0];
			}
			
		}
		return showTime;
	}

	@SuppressLint("SimpleDateFormat")
	public static Date strToDate(String strTime){  
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        Date d = null;  
        try{  
            d = formatter.parse(strTime);  
        }catch (ParseException e){  
            e.printStackTrace();  
        }  
        return d;  
    }  
	
	/**
	 * Pure string slicing with no parsing. For a 19-character "yyyy-MM-dd HH:mm:ss" it drops the
	 * first two and the last three characters, giving "yy-MM-dd HH:mm". Inputs of length 3 or 4
	 * make substring throw, and length 5 returns "".
	 */
	public static String formatTimeNoYearNoSecond(String time) {
		String result = "";
		if (!TextUtils.isEmpty(time)) {
			if (time.length() > 2)
				result = time.substring(2, time.length() - 3);
		}
		return result;
	}

	/**
	 * Despite the method name, the output keeps the full year, in "yyyy-MM-dd HH:mm". Zero or
	 * negative milliseconds return "".
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTimeNoYearNoSecond(long milltime) {
		String result = "";
		if (milltime > 0) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			result = format.format(new Date(milltime));
		}
		return result;
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatTime_HH_mm(long milltime) {
		String result = "";
		if (milltime > 0) {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			result = format.format(new Date(milltime));
		}
		return result;
	}

	
	@SuppressLint("SimpleDateFormat")
	public static String formatTime_yyyy_MM_dd(long milltime) {
		String result = "";
		if (milltime > 0) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			result = format.format(new Date(milltime));
		}
		return result;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String formatTime(long milltime) {
		return milltime > 0 ? FORMAT_ALL.format(new Date(milltime)) : "";
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatTimeYMD(long milltime) {
		return milltime > 0 ? FORMAT_YMD.format(new Date(milltime)) : "";
	}

	/**
	 * Single-letter M and d do not pad, so a month or day below ten prints as one digit.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTime_yyMdHHmm(long milltime) {
		return milltime > 0 ? new SimpleDateFormat("yy-M-d HH:mm").format(new Date(milltime)) : "";
	}
	
	/**
	 * Parsing then formatting with the same pattern makes the value canonical. Trailing seconds
	 * are ignored by parse and dropped, and single-digit fields come back zero-padded.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTimeYmdhm(String time) {
		String result = "";
		if (!TextUtils.isEmpty(time)) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				result = format.format(format.parse(time));
			} catch (ParseException e) {
				
				e.printStackTrace();
			}

		}
		return result;

	}

	/**
	 * Keeps the first 16 characters, which is "yyyy-MM-dd HH:mm" for a full timestamp. Strings
	 * shorter than 16 characters return "".
	 */
	public static String formatTimeNoSecond(String time) {
		String result = "";
		if (!TextUtils.isEmpty(time)) {
			if (time.length() >= 16)
				result = time.substring(0, 16);
		}
		return result;
	}
	
	/**
	 * Same slicing as formatTimeNoSecond: the first 16 characters, or "" when the input is
	 * shorter.
	 */
	public static String formatTimeyyyyMMdd(String time) {
		String result = "";
		if (!TextUtils.isEmpty(time)) {
			if (time.length() >= 16)
				result = time.substring(0, 16);
			
		}
		return result;
	}
	

	/**
	 * "yyyy-M-d" accepts one- or two-digit month and day. An unparsable input returns "".
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getWeekDayChinese(String time) {
		String result = "";

		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-M-d");
		Calendar mCanlendar = Calendar.getInstance();
		try {
			Date date = sfd.parse(time);
			mCanlendar.setTime(date);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives 0 for
			// Sunday through 6 for Saturday.
			int day_of_week = mCanlendar.get(Calendar.DAY_OF_WEEK) - 1;
			if (day_of_week < 0)
				day_of_week = 0;
			switch (day_of_week) {
			case 1:
				result = "周一";
				break;
			case 2:
				result = "周二";
				break;
			case 3:
				result = "周三";
				break;
			case 4:
				result = "周四";
				break;
			case 5:
				result = "周五";
				break;
			case 6:
				result = "周六";
				break;
			case 0:
				result = "周日";
				break;

			}

		} catch (ParseException e) {
			
			e.printStackTrace();
		}

		return result;

	}

	@SuppressLint("SimpleDateFormat")
	public static String formatToyyyyMMddWithChinese(String time) {
		// 2014-03-04 --＞2014年03月04日
		String result = "";
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sfd_n = new SimpleDateFormat("yyyy年MM月dd日");
		try {
			Date date = sfd.parse(time);
			result = sfd_n.format(date);
		} catch (ParseException e) {
			
			e.printStackTrace();
		}

		return result;

	}
	
	
	
	/**
	 * Returns the same pattern it parses. The round trip pads single-digit fields, and the lenient
	 * default parser lets out-of-range values such as month 13 roll into the next year.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatToyyyyMMddWithShortLine(String time) {
		// 2014-03-04 --＞2014-03-04
		String result = "";
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
		
		try {
			Date date = sfd.parse(time);
			result = sfd.format(date);
		} catch (ParseException e) {
			
			e.printStackTrace();
		}

		return result;

	}

	@SuppressLint("SimpleDateFormat")
	public static String formatToyyyyMMWithChinese(String time) {
		// 2014-03-04 --＞2014年03月
		String result = "";
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM");
		SimpleDateFormat sfd_n = new SimpleDateFormat("yyyy年MM月");
		try {
			Date date = sfd.parse(time);
			result = sfd_n.format(date);
		} catch (ParseException e) {
			
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Parse stops after "yyyy-MM" and ignores the rest, so a full date also works and loses its
	 * day.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatToyyyyMM(String time) {
		// 2014-03-04 --＞2014-03
		String result = "";
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM");
		try {
			Date date = sfd.parse(time);
			result = sfd.format(date);
		} catch (ParseException e) {
			
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Pads month and day to two digits, giving "yyyy-MM-dd".
	 */
	public static String getCurrentDate_yyyyMd() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(new Date());
	}

	public static String getCurrentDate_yyyyM() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
		return dateFormat.format(new Date());
	}
	
	public static String getCurrentDateYmdhm() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return dateFormat.format(new Date());
	}
	
	public static String getCurrentDate_yyMdHHmmss() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yy-M-d HH:mm:ss");
		return dateFormat.format(new Date());
	}

	public static String getCurrentDate() {
		
		return FORMAT_ALL.format(new Date());
	}

	/**
	 * Builds a label such as "（星期一） " and puts it in place of the single space in "yyyy-MM-dd
	 * HH:mm". The result reads "yyyy-MM-dd（星期一） HH:mm", and the trailing space in the label keeps
	 * the time separated.
	 */
	public static String formatToyyyyMMddEEHHmm(long time) {
		Date date = new Date(time);
		String result = "";
		Calendar mCanlendar = Calendar.getInstance();
		mCanlendar.setTime(date);
		int day_of_week = mCanlendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (day_of_week < 0)
			day_of_week = 0;
		switch (day_of_week) {
		case 1:
			result = "（星期一） ";
			break;
		case 2:
			result = "（星期二） ";
			break;
		case 3:
			result = "（星期三） ";
			break;
		case 4:
			result = "（星期四） ";
			break;
		case 5:
			result = "（星期五） ";
			break;
		case 6:
			result = "（星期六） ";
			break;
		case 0:
			result = "（星期日） ";
			break;

		}
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		result = sfd.format(date).replace(" ", result);

		return result;

	}

	/**
	 * Input is "yyyy-MM-dd HH:mm:ss". Today gives "HH:mm", an earlier day of the current year
	 * gives "MM-dd", and any other year gives "yyyy". Unparsable text returns "".
	 */
	public static String formatTime(String dealTime) {

		String result = "";
		try {
			if (TextUtils.isEmpty(dealTime))
				return result;
			// 获取时间的具体数值
			Date dealTimeDate = FORMAT_ALL.parse(dealTime);

			long currentMilliseconds = System.currentTimeMillis();
			// 同一天
			if (FORMAT_YMD.format(currentMilliseconds).equals(FORMAT_YMD.format(dealTimeDate))) {// 时分
				result = FORMAT_H.format(dealTimeDate);
			}
			// 不同天，但同一年
			else if (FORMAT_Y.format(currentMilliseconds).equals(FORMAT_Y.format(dealTimeDate))) {// 月日
				result = FORMAT_M.format(dealTimeDate);
			} else {// 年
				result = FORMAT_Y.format(dealTimeDate);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same today, same-year and other-year choice as formatTime(String), but it takes epoch
	 * milliseconds. Zero or negative values return "".
	 */
	public static String formatTimeForOrder(long dealTime) {

		String result = "";
		try {
			if (dealTime <= 0)
				return result;
			// 获取时间的具体数值
			Date dealTimeDate = new Date(dealTime);

			long currentMilliseconds = System.currentTimeMillis();
			// 同一天
			if (FORMAT_YMD.format(currentMilliseconds).equals(FORMAT_YMD.format(dealTimeDate))) {// 时分
				result = FORMAT_H.format(dealTimeDate);
			}
			// 不同天，但同一年
			else if (FORMAT_Y.format(currentMilliseconds).equals(FORMAT_Y.format(dealTimeDate))) {// 月日
				result = FORMAT_M.format(dealTimeDate);
			} else {// 年
				result = FORMAT_Y.format(dealTimeDate);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Compares only the "yyyy-MM-dd" text of the parsed date with today's. Any trailing time in
	 * the input is ignored.
	 */
	public static boolean isToday(String date) {

		try {
			if (!TextUtils.isEmpty(date)) {
				Date dealTimeDate = FORMAT_YMD.parse(date);
				long currentMilliseconds = System.currentTimeMillis();
				// 同一天
				if (FORMAT_YMD.format(currentMilliseconds).equals(FORMAT_YMD.format(dealTimeDate))) {
					return true;
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Formatting now and parsing it back gives today's local midnight. The check is strict, so it
	 * is true only for tomorrow or later.
	 */
	public static boolean isAfterToday(String date) {

		try {
			if (!TextUtils.isEmpty(date)) {
				SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy-M-d");
				Date dealTimeDate = formatYMD.parse(date);
				Date todayDate = formatYMD.parse(formatYMD.format(new Date()));
				if(dealTimeDate.getTime() > todayDate.getTime()) {
					return true;
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isThisWeek(long time) {  
		Calendar calendar = Calendar.getInstance();  
		// The week-of-year numbers are compared, under the default locale's first day of
		// week, and the two times must lie within eight days of each other.
		long currentTime = calendar.getTimeInMillis();
		int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);  
		// The same Calendar is reused here, so currentTime and currentWeek must be read before
		// setTime replaces the instant.
		calendar.setTime(new Date(time));  
		int paramWeek = calendar.get(Calendar.WEEK_OF_YEAR);  
		if(paramWeek == currentWeek && Math.abs(time - currentTime) < 8L * 24 * 60 * 60 * 1000){  
			return true;  
		}  
		return false;  
	}
	
	/**
	 * Now is truncated to the minute in the same way, so a value inside the current minute is not
	 * counted as after.
	 */
	public static boolean isAfterToday_yyyy_MM_dd_HHmm(String date) {
		try {
			if (!TextUtils.isEmpty(date)) {
				SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date dealTimeDate = formatYMD.parse(date);
				Date todayDate = formatYMD.parse(formatYMD.format(new Date()));
				if(dealTimeDate.getTime() > todayDate.getTime()) {
					return true;
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Same midnight comparison as isAfterToday, but with >=, so today itself counts.
	 */
	public static boolean isAfterAndToday(String date) {

		try {
			if (!TextUtils.isEmpty(date)) {
				SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy-M-d");
				Date dealTimeDate = formatYMD.parse(date);
				Date todayDate = formatYMD.parse(formatYMD.format(new Date()));
				if(dealTimeDate.getTime() >= todayDate.getTime()) {
					return true;
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Starts from the current date.
	 */
	public static ArrayList<String> getWeeksDay(int count){
		return getWeeksDay(null,count);
	}
	
	
	/**
	 * Each entry is "周X\nMM-dd" for one day, beginning with the given date, or now when it is
	 * null. Calendar.add carries into the next month or year. A count of zero or below returns an
	 * empty list.
	 */
	public static ArrayList<String> getWeeksDay(Date date,int count){
		if(date == null)
			date = new Date();
		ArrayList<String> list = new ArrayList<>();
		SimpleDateFormat sfd = new SimpleDateFormat("MM-dd");
		Calendar calendar = new GregorianCalendar();  
		calendar.setTime(date);  
		for (int i = 0; i < count; i++) {
			list.add(formatWeekDay(date)+"\n"+sfd.format(date));
			calendar.add(Calendar.DATE, 1);//把日期往后增加一天,整数  往后推,负数往前移动  
			date=calendar.getTime();   //这个时间就是日期往后推一天的结果  
		}
		return list;
	}

	public static String formatWeekDay(Date date) {
		String result = "";
		Calendar mCanlendar = Calendar.getInstance();
		mCanlendar.setTime(date);
		int day_of_week = mCanlendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (day_of_week < 0)
			day_of_week = 0;
		switch (day_of_week) {
		case 1:
			result = "周一";
			break;
		case 2:
			result = "周二";
			break;
		case 3:
			result = "周三";
			break;
		case 4:
			result = "周四";
			break;
		case 5:
			result = "周五";
			break;
		case 6:
			result = "周六";
			break;
		case 0:
			result = "周日";
			break;

		}
		return result;
	}
	
	/**
	 * Both arguments must be decimal integers, or parseInt throws NumberFormatException. For
	 * example, day "1" and hour "2" give 1*1440 + 2*60 = 1560.
	 */
	public static String dayHour2min(String day,String hour) {
		int d = Integer.parseInt(day);
		int h = Integer.parseInt(hour);
		int m = d*24*60+h*60;
		return Integer.toString(m);
	}
	
	/**
	 * Leftover minutes under an hour are dropped. For example, 1500 gives 1天1小时, while 59, 0 or
	 * any negative value gives "".
	 */
	public static String min2DayHour(int min) {
		StringBuilder stb = new StringBuilder();
		int days = min/(24*60);
		int hours = (min%(24*60))/60;
		if (days>0) {
			stb.append(days).append("天");
		}
		if (hours>0) {
			stb.append(hours).append("小时");
		}
		return stb.toString();
	}
	
	/**
	 * Returns local midnight of the given "yyyy-MM-dd" day in milliseconds, or 0 if parsing fails.
	 */
	@SuppressLint("SimpleDateFormat")
	public static long strToTimestamps(String strDate) {
		long ts = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			ts = sdf.parse(strDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ts;
	}

	/**
	 * The format-then-parse round trip strips the time of day and yields today's local midnight.
	 */
	@SuppressLint("SimpleDateFormat")
	public static long getCurrentTimeStamps() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long ts = 0;
		try {
			ts = sdf.parse(sdf.format(new Date())).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ts;
	}

	/**
	 * Compares by "yyyy-MM-dd" text. It returns 今天 for today's date and 明天 for the date 24 hours
	 * from now; any other day is returned as its "yyyy-MM-dd" text.
	 */
	public static String todayTomorrowAfter(long time) {

		Date dealTimeDate = new Date(time);
		String dealTimeStr = FORMAT_YMD.format(dealTimeDate);

		long currentMilliseconds = System.currentTimeMillis();
		// 同一天
		if (FORMAT_YMD.format(currentMilliseconds).equals(dealTimeStr)) {// 今天
			dealTimeStr = "今天";
		} else {

			currentMilliseconds += 1000 * 60 * 60 * 24;
			if (FORMAT_YMD.format(currentMilliseconds).equals(dealTimeStr)) {// 明天
				dealTimeStr = "明天";
			}
		}
		return dealTimeStr;
	}
	
	
	/**
	 * 时间大小比较
	 * @param startTime
	 * @param endTime
	 * @return startTime小于endTime返回true，否则false
	 */
	public static boolean stringTimeCompare(String startTime,String endTime){
		// Both strings are parsed at minute precision. Equal times, or either string failing to
		// parse, return false.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date stime = dateFormat.parse(startTime);
			Date etime = dateFormat.parse(endTime);
			if(etime.getTime() > stime.getTime()){
				return true;
			}else{
				return false;
			}
			
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * date转日历
	 * @param date
	 * @return
	 */
	public static Calendar dateToCalendar(Date date) {  
		Calendar c = null;  
		if(null == date)  
			return null;  
		c = Calendar.getInstance();  
		c.setTime(date);  
		return c;  
	} 
	
	@SuppressLint("SimpleDateFormat")
	public static Date strNoSecondToDate(String strTime){  
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
        Date d = null;  
        try{  
            d = formatter.parse(strTime);  
        }catch (ParseException e){  
            e.printStackTrace();  
        }  
        return d;  
    } 

	/**
	 * Passing through a Calendar returns the same instant, so this is just the current time as
	 * "MM-dd HH:mm:ss".
	 */
	public static String  todayToMd_Hms(){
		SimpleDateFormat sdf1=new SimpleDateFormat("MM-dd HH:mm:ss");
		Date d =  new Date(System.currentTimeMillis());
		Calendar c = dateToCalendar(d);//转日历

		return sdf1.format(c.getTime());
	}
	
	/**
	 * The input is parsed only to the minute, so the printed seconds are always 00, even when the
	 * string carries seconds.
	 */
	public static String strToMd_Hms(String strtime){
		SimpleDateFormat sdf1=new SimpleDateFormat("MM-dd HH:mm:ss");
		Date d = str_yyyyMdHm_ToDate(strtime);
		if (d==null) {
			return "";
		}
		Calendar c = dateToCalendar(d);//转日历

		return sdf1.format(c.getTime());
	}
	
	public static String strToMd_Hm(String strtime){
		SimpleDateFormat sdf1=new SimpleDateFormat("MM-dd HH:mm");
		Date d = str_yyyyMdHm_ToDate(strtime);
		if (d==null) {
			return "";
		}
		Calendar c = dateToCalendar(d);//转日历

		return sdf1.format(c.getTime());
	}

	/**
	 * Normalizes the input to "yyyy-MM-dd HH:mm" and returns "" when it cannot be parsed.
	 */
	public static String todayToyyyyMd_Hm(String strtime){
		SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d = str_yyyyMdHm_ToDate(strtime);
		if (d==null) {
			return "";
		}
		Calendar c = dateToCalendar(d);//转日历

		return sdf1.format(c.getTime());
	}

	public static String todayToHm(){
		SimpleDateFormat sdf1=new SimpleDateFormat("HH:mm");
		Date d =  new Date(System.currentTimeMillis());
		Calendar c = dateToCalendar(d);//转日历

		return sdf1.format(c.getTime());
	}
	
	public static String strToHm(String strtime){
		SimpleDateFormat sdf1=new SimpleDateFormat("HH:mm");
		Date d = str_yyyyMdHm_ToDate(strtime);
		if (d==null) {
			return "";
		}
		Calendar c = dateToCalendar(d);//转日历

		return sdf1.format(c.getTime());
	}

	/**
	 * Returns null on a parse failure, and each caller checks for null before formatting.
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date str_yyyyMdHm_ToDate(String strTime){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d = null;
		try{
			d = formatter.parse(strTime);
		}catch (ParseException e){
			e.printStackTrace();
		}
		return d;
	}
	
	public static String strTo_HM_Str(String strtime){
		String strTime="";
		
		Date d = str_yyyyMdHm_ToDate(strtime);
		if (d==null) {
			return "";
		}
		
		SimpleDateFormat sdf1=new SimpleDateFormat("HH:mm");
		Calendar c = dateToCalendar(d);//转日历
		
		strTime = sdf1.format(c.getTime());

		return strTime;
	}
	
	public static String strTo_yyyyMMdd_Str(String strtime){
		String strTime="";
		
		Date d = str_yyyyMdHm_ToDate(strtime);
		if (d==null) {
			return "";
		}
		
		SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = dateToCalendar(d);//转日历
		
		strTime = sdf1.format(c.getTime());

		return strTime;
	}
	
	/**
	 * Parses through strToDate, which needs seconds. A minute-only string therefore fails and
	 * returns "".
	 */
	public static String strTo_HHmmss_Str(String strtime){
		String strTime="";
		
		Date d = strToDate(strtime);
		if (d==null) {
			return "";
		}
		
		SimpleDateFormat sdf1=new SimpleDateFormat("HH:mm:ss");
		Calendar c = dateToCalendar(d);//转日历
		
		strTime = sdf1.format(c.getTime());


		return strTime;
	}
}
