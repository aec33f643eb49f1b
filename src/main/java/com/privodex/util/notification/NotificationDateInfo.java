/*
 * Holds one schedule entry parsed from the notification XML, plus the shared static list of
 * entries that AlarmTriggerManager indexes by position. It also stores, in the private "pref"
 * SharedPreferences, the scheduled date for each entry name as a yyyyMMdd string.
 * saveAlarmDateForFlurry writes that string and getAlarmDataForFlurry reads it back.
 */
package com.privodex.util.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NotificationDateInfo {

	private String name;
	private int req;
	private int month;
	private int date;
	private int hour;
	private String message;

	public static ArrayList<NotificationDateInfo> notiDateInfo = new ArrayList<NotificationDateInfo>();
	
	public NotificationDateInfo(Node item) {
		Element _item = (Element) item;
		
		this.name = _item.getAttribute("name");
		this.req = Integer.parseInt(_item.getAttribute("req"));
		// XML months are one-based and Calendar months are zero-based, so 12 becomes 11; a missing
		// or non-numeric attribute makes parseInt throw NumberFormatException.
		this.month = Integer.parseInt(_item.getAttribute("month")) - 1;
		this.date = Integer.parseInt(_item.getAttribute("date"));
		this.hour = Integer.parseInt(_item.getAttribute("hour"));
		this.message = _item.getAttribute("message");
	}
	
	public static String getAlarmDataForFlurry(Context context, String tag)
	{
		String nonDateKey = null;
		SharedPreferences preferences  = context.getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);	    
	    return preferences.getString(tag.toString(), nonDateKey);
	}
	
	public static void saveAlarmDateForFlurry(Context context,String tag, Calendar data)
	{	
		SharedPreferences preferences  = context.getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = preferences.edit();

		String year = String.valueOf(data.get(Calendar.YEAR));
		// Month and day are zero-padded to two digits after the four-digit year, so a MONTH of 2
		// becomes "03" and a DATE of 5 becomes "05".
		String month = (data.get(Calendar.MONTH) + 1) < 10 ? "0" + String.valueOf(data.get(Calendar.MONTH) + 1) : String.valueOf(data.get(Calendar.MONTH) + 1);
		String date =  data.get(Calendar.DATE) < 10 ? "0" + String.valueOf(data.get(Calendar.DATE)) : String.valueOf(data.get(Calendar.DATE));
		String dateString = year + month + date;
		
		editor.putString(tag.toString(), dateString);
		// commit writes synchronously, so the stored date is in place before setAlarm registers
		// the alarm.
		editor.commit();
	}
	
	public NotificationDate getDateInfo()  {
		return new NotificationDate(name, message, req, month, date, hour);
	}
	
	public String getName() {
		return name;
	}

	public boolean isSelectedNotification(String tag) {
		// The match is exact and case-sensitive.
		if(name.equals(tag))
			return true;
		
		return false;
	}

}
