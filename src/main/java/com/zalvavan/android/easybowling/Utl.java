/*
 * Static helpers that share no state except the default date pattern. They cover loose number
 * parsing, list-to-array conversion, string joining, date formatting with either the fixed
 * yyyy-MM-dd pattern or the system date setting, and day and month differences. The rest handle
 * resource lookups, dp and pixel conversion, bitmap loading and the angle between two points.
 */
package com.zalvavan.android.easybowling;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.util.ArrayList;

public class Utl {
	
	static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Keeps only digits and dots, then parses the result: "12.5 kg" gives 12.5, "-3" loses its
	 * sign and gives 3.0, and "1.2.3" or text with no digits fails the parse and gives 0.0.
	 */
	public static double trimDouble(String value) {
		String ret = "";
		for (int i = 0; i < value.length(); i++) {
			if (isNumeric(value.charAt(i)) || value.charAt(i) == '.') {
				ret += String.valueOf(value.charAt(i));
			}
		}
		return isDouble(ret) ? Double.parseDouble(ret) : 0.0;
	}

	/**
	 * Relies on parseDouble throwing NumberFormatException, so any form it accepts also passes,
	 * such as "1e3" or a number with surrounding spaces.
	 */
	public final static boolean isDouble(String str) {
		boolean blnRet = false;
		try {
			Double.parseDouble(str);
			blnRet = true;
		} catch (NumberFormatException e) {
		}
		return blnRet;
	}

	public final static boolean isNumeric(char c) {
		return Character.isDigit(c);
	}

	public static String[] arrayToString(ArrayList<String> list) {
		String[] arrRet = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			arrRet[i] = list.get(i).toString();
		}
		return arrRet;
	}

	public static CharSequence[] arrayToCharSequence(ArrayList<String> list) {
		CharSequence[] arrRet = new CharSequence[list.size()];
		for (int i = 0; i < list.size(); i++) {
			arrRet[i] = list.get(i).toString();
		}
		return arrRet;
	}
	
	public static int[] arrayToInt(ArrayList<Integer> list) {
		int[] arrRet = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			arrRet[i] = list.get(i);
		}
		return arrRet;
	}
	public static double[] arrayToDouble(ArrayList<Double> list) {
		double[] arrRet = new double[list.size()];
		for (int i = 0; i < list.size(); i++) {
			arrRet[i] = list.get(i);
		}
		return arrRet;
	}
	public static ArrayList<Integer> intToArray(int[] list) {
		ArrayList<Integer> lstRet = new ArrayList<Integer>();
		for (int i = 0; i < list.length; i++) {
			lstRet.add(list[i]);
		}
		return lstRet;
	}

	/**
	 * The separator is added before an item only once the buffer has text. So an empty first item
	 * drops it: {"", "a"} joined by "," gives "a". An empty array gives "".
	 */
	public static String join(String[] arry, String with) {
	    StringBuffer buf = new StringBuffer();
	    for (String s: arry) {
	        if (buf.length() > 0) buf.append(with);
	        buf.append(s);
	    }
	    return buf.toString();
	}
	
	public static final String getDateFormatPattern(Context context) {
	    String value = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
	    return ((null == value) ? DEFAULT_DATE_FORMAT : value);
	}

	/**
	 * Builds a new formatter on each call, so callers never share a SimpleDateFormat instance.
	 */
	public static final java.text.SimpleDateFormat getDateFormat() {
	    return new java.text.SimpleDateFormat(DEFAULT_DATE_FORMAT);
	}
	
	public static final java.text.SimpleDateFormat getDateFormat(Context context) {
	    return new java.text.SimpleDateFormat(getDateFormatPattern(context));
	}

	public static String getFormatDate(java.util.Date date) {
	    return getDateFormat().format(date);
	}	

	public static String getFormatDate(Context context,java.util.Date date) {
	    return getDateFormat(context).format(date);
	}	

	public static String getFormatDate(String format, java.util.Date date) {
	    java.text.DateFormat df = new java.text.SimpleDateFormat(format);
	    return df.format(date);
	}

	/**
	 * Divides the millisecond difference by one day and truncates toward zero: 36 hours apart
	 * gives 1, and -36 hours gives -1.
	 */
	public static int differenceDays(java.util.Date after,java.util.Date before) {
		long one_date_time = 24 * 60 * 60 * 1000;
		long datetime1 = after.getTime();
		long datetime2 = before.getTime();
	
		long diffDays = (datetime1 - datetime2) / one_date_time;
		return (int)diffDays;
	}

	/**
	 * Compares only year and month fields and ignores the day: November to January of the next
	 * year gives 1*12 + (0 - 10) = 2.
	 */
	public static int differenceMonths(java.util.Date after,java.util.Date before) {
	    long diffMonths = (after.getYear() - before.getYear()) * 12 + (after.getMonth() - before.getMonth());
		return (int)diffMonths;
	}

	public static String getString(Context context,int intId) {
		return context.getResources().getString(intId);
	}

	public static int getID(Context context,String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
	public static int getID(Context context,String type,String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
	
	/**
	 * Adds 0.5 before the int cast so the result rounds: 11 dp at density 1.5 is 16.5 + 0.5,
	 * giving 17 px.
	 */
	public static int getDpToPx(Resources resource,float value) {
		float scale = resource.getDisplayMetrics().density; 
		return (int)(value * scale + 0.5f);
	}
	/**
	 * Truncates without rounding, so 17 px at density 1.5 gives 11 dp.
	 */
	public static int getPxToDp(Resources resource,int value) {
		float scale = resource.getDisplayMetrics().density; 
		return (int)(value / scale);
	}
	
	/**
	 * Decodes the resource only when no bitmap is passed in. Callers keep the returned bitmap and
	 * pass it back in to avoid decoding again.
	 */
	public static Bitmap getImage(Resources rs,int id,Bitmap image) {
		return (image == null) ? BitmapFactory.decodeResource(rs,id) : image;
	}
	public static Rect getRect(Bitmap image) {
		return new Rect(0,0,image.getWidth(),image.getHeight());
	}
	
	/**
	 * Returns the direction from the first point to the second in degrees. atan2 gives -180..180,
	 * and negative results get 360 added, so a step of (0, -1) gives -90 and then 270. If atan2
	 * yields NaN, 90 is returned unconverted.
	 */
	public static float getDegrees(float x1,float y1,float x2,float y2) {
		float width = x2 - x1;
		float height = y2 - y1;
		float ret = 0;
		
		try
		{
			ret = (float)Math.atan2(height, width);
			
			if (Float.isNaN(ret))
			{
				ret = 90;
			}
			else
			{
				ret = (float)Math.toDegrees(ret);
			}
		}	
		catch (Exception e) {}
		
		if(ret < 0) ret += 360;

		return ret;
	}
}
