/*
 * Read-only value for one schedule entry: a name, a string-resource name for the message, a
 * request code, a zero-based month, a day of month and an hour.
 */
package com.privodex.util.notification;

import android.content.Context;
import android.content.res.Resources;

public class NotificationDate {

	private String dateName;
	private int month;
	private int date;
	private int hourOfDay;
	private String message;
	private int req_index;
	
	public NotificationDate(String dateName, String message, int req_index, int month, int date, int hourOfDay) {
		this.dateName = dateName;
		this.message = message;
		this.req_index = req_index;
		this.month = month;
		this.date = date;
		this.hourOfDay = hourOfDay;
	}
	
	public int getDate() {
		return date;
	}

	public String getDateName() {
		return dateName;
	}
	
	public int getHourOfDay() {
		return hourOfDay;
	}

	public String getMessage(Context context) {
		Resources res = context.getResources();
		// The message field holds a resource name that is resolved on each call; an unknown name
		// gives id 0, and getString then throws Resources.NotFoundException.
		int stringId = res.getIdentifier(message, "string", context.getPackageName());
		return context.getString(stringId);
	}

	public int getMonth() {
		return month;
	}

	public int getReqIndex() {
		return req_index;
	}

	public String toStringDate()
	{
		 return "-----------------------------name : "+dateName + 
		 		"\nmessage : "+message+
		 		"\nreq : "+req_index+
		 		"\nmonth : "+ month + 
		 		"\ndate : "+ date + 
		 		"\nhour : " + hourOfDay + "\n";
	}
}
