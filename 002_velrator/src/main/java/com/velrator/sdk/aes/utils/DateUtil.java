/*
 * Formats the current system time with SimpleDateFormat in the default time zone. getDateTime
 * splits one formatted reading at the space into {yyyyMMdd, HHmmssSSS}, so its date and time
 * always agree.
 */
package com.velrator.sdk.aes.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DateUtil {
	public static String[] getDateTime(){
		long time = System.currentTimeMillis();
		DateFormat df = new SimpleDateFormat("yyyyMMdd HHmmssSSS");
		return df.format(time).split(" ");
	}
	public static String getDate(){
		long time = System.currentTimeMillis();
		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		return df.format(time);
	}
	public static String getTime(){
		long time = System.currentTimeMillis();
		DateFormat df = new SimpleDateFormat("HHmmss");
		return df.format(time);
	}
}
