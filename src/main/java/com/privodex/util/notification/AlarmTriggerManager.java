/*
 * Schedules and cancels one-shot wake-up alarms for the entries in
 * NotificationDateInfo.notiDateInfo, each delivered to AlarmReceiver. setAlarm looks up the entry
 * at a list position and cancels any alarm already held under that entry's request code. It then
 * packs the name, message text and position into the broadcast intent and sets the alarm for the
 * time setTriggerTime computes. The list must be loaded before setAlarm runs, and extra keys carry
 * the package name as a prefix so the receiver reads them back the same way.
 */
package com.privodex.util.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmTriggerManager {
	
	public static final String PREF_BADGE_COUNT = "pref_badge_count";
	public static final String EXTRA_NOTIFICATION_INFO = "_extra_notification_info";
	public static final String EXTRA_NOTIFICATION_MESSAGE = "_extra_notification_message";
	public static final String EXTRA_NOTIFICATION_POSITION = "_extra_notification_position";
	public static ArrayList<NotificationDateInfo> dateList = new ArrayList<NotificationDateInfo>();
	
	private static boolean isTest = false;
	/**
	 * FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this reports whether one
	 * still exists for this request code and receiver intent; extras are ignored in that match.
	 */
	public static boolean hasAlarm(Context context, int requestCode)
	{
		boolean hasAlarm = true;
		Intent _intent = new Intent(context, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, _intent, PendingIntent.FLAG_NO_CREATE);
		if (sender == null) 
            hasAlarm = false;
		return hasAlarm;
	}
	
	public static void releaseAlarm(Context context, int requestCode) {

		Intent _intent = new Intent(context, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, _intent, PendingIntent.FLAG_NO_CREATE);
		if(sender == null) {
			return;
		}
			
		if (sender != null) {
			_intent = new Intent(context, AlarmReceiver.class);
			// A second lookup with FLAG_UPDATE_CURRENT yields the handle that is cancelled both in
			// AlarmManager and as a PendingIntent, so hasAlarm reports false afterwards.
			sender = PendingIntent.getBroadcast(context, requestCode, _intent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
			sender.cancel();
		}
	}

	
	public static void sendFlurryDateInfo(Context context, String name)
	{
		// Reads back the yyyyMMdd string that setTriggerTime stored under this name, or null if
		// none was saved, and only logs it.
		String day = NotificationDateInfo.getAlarmDataForFlurry(context, name);
		Log.e("test","send Flurr : " + day );
	}
	
	public static void setAlarm(Context context, int position){
		
		// -1 is the receiver's default when no position extra arrived, so there is no entry to
		// look up.
		if(position == -1)
			return;
		
		NotificationDate dateInfo = NotificationDateInfo.notiDateInfo.get(position).getDateInfo();
		
		int requestCode = dateInfo.getReqIndex();
		// Cancelling first keeps one alarm per request code, and the new PendingIntent then
		// carries fresh extras under FLAG_UPDATE_CURRENT.
		releaseAlarm(context, requestCode);
		
		String appPackageName = context.getPackageName();
		Intent alarmIntent = new Intent(context, AlarmReceiver.class);
		
		alarmIntent.putExtra(appPackageName + EXTRA_NOTIFICATION_INFO, dateInfo.getDateName());
		alarmIntent.putExtra(appPackageName + EXTRA_NOTIFICATION_MESSAGE, dateInfo.getMessage(context));
		alarmIntent.putExtra(appPackageName + EXTRA_NOTIFICATION_POSITION, position);
		
		PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, setTriggerTime(context, position, dateInfo), sender);

	}
	
	// Computes the trigger time for the given notification date
	private static long setTriggerTime(Context context, int position, NotificationDate dateInfo)
	{
		long currTime = System.currentTimeMillis();
		Calendar currentTime = Calendar.getInstance();
		
		int month;
		int date;
		int hour;
		int sec = 0;
		
		if(isTest) {
			month = currentTime.get(Calendar.MONTH);
			date = currentTime.get(Calendar.DATE);
			hour = 0;
			// In test mode the alarm lands in the next minute, spaced 10 seconds per position. At
			// second 30, position 2 gives second 50, and values past 59 roll into later minutes
			// because Calendar is lenient.
			sec = currentTime.get(Calendar.SECOND) + 10 * (position);
		}else {
			month = dateInfo.getMonth();
			date = dateInfo.getDate();
			hour = dateInfo.getHourOfDay();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, currentTime.get(Calendar.YEAR));
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DATE, date);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		if(isTest) {
			if(currentTime.after(calendar)){
				calendar.set(Calendar.YEAR, currentTime.get(Calendar.YEAR));
				calendar.set(Calendar.MONTH, currentTime.get(Calendar.MONTH));
				calendar.set(Calendar.DATE, currentTime.get(Calendar.DATE));
				calendar.set(Calendar.HOUR_OF_DAY, currentTime.get(Calendar.HOUR_OF_DAY));
				calendar.set(Calendar.MINUTE, currentTime.get(Calendar.MINUTE) + 1);
				calendar.set(Calendar.SECOND, sec);
				calendar.set(Calendar.MILLISECOND, 0);
			}
		} else {
			// A date already passed this year moves to the same month, day and hour next year;
			// month is zero-based, as NotificationDateInfo stores it.
			if(currentTime.after(calendar)){
				int nextYear = currentTime.get(Calendar.YEAR) + 1;
				calendar.set(Calendar.YEAR, nextYear);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DATE, date);
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
			}
		}
		
		// 전송 할 날짜 저장
		NotificationDateInfo.saveAlarmDateForFlurry(context, dateInfo.getDateName(), calendar);
		
		// If the result is still behind the clock read at the start, one day (86,400,000 ms) is
		// added.
		long triggerTime = calendar.getTimeInMillis();
		if(currTime > triggerTime){
			triggerTime += 1000L*60L*60L*24L;
		}

		if(isTest) {
			Log.i("test",dateInfo.toStringDate());
		}
		
		return triggerTime;
	}
}
