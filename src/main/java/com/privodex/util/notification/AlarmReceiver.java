/*
 * Receives the scheduled alarm broadcast and re-arms the same schedule entry. It reads the entry
 * position from the intent extras. When the shared schedule list is null or empty, it first
 * reloads that list through the XML parser. Only when the app's own process is in the foreground
 * does it pass the position back to AlarmTriggerManager.setAlarm.
 */
package com.privodex.util.notification;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privodex.util.parser.XmlParser;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver 
{

	private final int NOTIFICATION_ID = 22022;
	

	public AlarmReceiver() {
		super();
		
	}
	
	/**
	 * Walks the running processes and returns true on the first one whose name matches this
	 * package, ignoring case, with foreground importance; any other importance counts as not
	 * running.
	 */
	private boolean isRunningProcess(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	     List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
	     for(int i = 0; i < procInfos.size(); i++){
			 if(procInfos.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && procInfos.get(i).processName.equalsIgnoreCase(context.getPackageName())){
				 return true;
		 	 }
	     }
		 return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String appPackageName = context.getPackageName();
		
		String name = intent.getStringExtra(appPackageName + AlarmTriggerManager.EXTRA_NOTIFICATION_INFO);
		String message = intent.getStringExtra(appPackageName + AlarmTriggerManager.EXTRA_NOTIFICATION_MESSAGE);
		// -1 is the default when the extra is absent, and setAlarm treats -1 as nothing to
		// schedule.
		int notiPosition = intent.getIntExtra(appPackageName + AlarmTriggerManager.EXTRA_NOTIFICATION_POSITION, -1);
		
		// Noti info is empty, load it again
		if(NotificationDateInfo.notiDateInfo == null || NotificationDateInfo.notiDateInfo.isEmpty()) {
			new XmlParser().parseNotificationXML(context);
		}
		
		if(isRunningProcess(context))
			AlarmTriggerManager.setAlarm(context, notiPosition);
	}

}
