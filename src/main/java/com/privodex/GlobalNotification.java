/*
 * Schedules local notifications as broadcast alarms aimed at the receiver class passed to
 * register, and tracks them so they can be replaced or cancelled later. register stores that
 * class, creates the in-memory key-to-alarm-id map and the notification channel; addNotification
 * needs this first, since it returns early without a receiver class and reads the map. Alarm and
 * message ids are counters persisted in preferences: each scheduled notification advances both,
 * and clearLocalNotification walks the range of used alarm ids to cancel them before resetting the
 * counters. Event lists come from an XML asset parsed into attribute maps, and loadAppNotification
 * turns future "day" entries into alarms. A separate path broadcasts a launcher badge count.
 */
package com.privodex;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.privodex.app.AppThread;
import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.lang.Log;
import com.privodex.util.AssetUtil;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GlobalNotification {
    private final static String TAG = "GlobalNotification";

    /**
     * Set by register together with sharedIconId.
     */
    private static String sharedTitleName = null;
    private static int sharedIconId = 0;
    
    /**
     * Stays null until register runs; while it is null, addNotification schedules nothing and
     * clearLocalNotification only cancels posted notifications.
     */
    public static Class sharedBroadcastReceiverClass;
    
    /**
     * Base values for the two persisted counters; the first message id is 201124 (101123 + 100000
     * + 1) and the first alarm id is 101124.
     */
    public static int DEFAULT_MESSAGE_ID = 101123 + 100000;
    public static int DEFAULT_ALARM_ID = 101123;
    public static int REQUEST_CODE = 101123;
    
    /**
     * Maps a caller key to the alarm id, as a decimal string, of its pending alarm. It lives only
     * in memory and each register call replaces it, so keys recorded before that are forgotten.
     */
    public static HashMap<String, String> notificationIds = null;

    private GlobalNotification() {
    }

    /**
     * If no launcher activity of this app is found, the broadcast carries an Intent with no
     * action.
     */
    public static void registerBadgeCount(Context context, int badgeCount) {
        Intent badgeCountIntent = getBadgeCountIntent(context, badgeCount);
        context.sendBroadcast(badgeCountIntent);
    }
    
    /**
     * Queries every launcher activity on the device and takes the first whose package matches this
     * application's package, ignoring case.
     */
    private static Intent getBadgeCountIntent(Context context, int badgeCount) {
        Application application = GlobalContext.context().getApplication();
        
        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);

        String className  = null;
        for (ResolveInfo resolveInfo : list) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(application.getPackageName())){
                className = resolveInfo.activityInfo.name;
                break;
            }
        }

        if (className != null ){
            // The extras name the package, its launcher activity and the badge number.
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count_package_name", application.getPackageName()); // 패키지명
            intent.putExtra("badge_count_class_name", className); // 실행할 Activity의 풀 네임(패키지부터)
            intent.putExtra("badge_count", badgeCount); // Badge Number
            return intent;
        }
        else {
            return new Intent();
        }
    }

    /**
     * Call before addNotification. The channel is created under the fixed id from
     * getNotificationChannelId with the app name as its label.
     */
    public static void register(int iconId, String titleName, Class broadcastReceiverClass) {

        Application application = GlobalContext.context().getApplication();
        sharedTitleName = titleName;
        sharedIconId = iconId;
        sharedBroadcastReceiverClass = broadcastReceiverClass;

        notificationIds = new HashMap<>();

        NotificationChannel notificationChannel = new NotificationChannel(getNotificationChannelId(), getNotificationChannelName(),
                NotificationManager.IMPORTANCE_DEFAULT);

        // On a secure lock screen, notifications on this channel hide their contents.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        ((NotificationManager)application.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
    }

    public static void receiveLocalNotification(Bundle extras) {
    }

    public static void addNotification(Date pushDate, String pushMessage, String action, String key) {
        addNotification(pushDate, pushMessage, action, key, null);
    }

    /**
     * Advances both counters, builds a broadcast carrying the message, date and optional fields,
     * cancels any alarm already stored under the same key, then sets the new alarm. pushDate must
     * not be null. With fresh preferences the first call yields message id 201124 and alarm id
     * 101124.
     */
    public static void addNotification(Date pushDate, String pushMessage, String action, String key, String extra) {
        if(sharedBroadcastReceiverClass == null)
            return;

        SharedPreferences pref = GlobalPreferences.getSharedPreferences(GlobalContext.context());

        int messageId = 0;
        int alarmId = pref.getInt("JBNotificationAlarmId", DEFAULT_ALARM_ID);

        messageId = pref.getInt("JBNotificationMessageId", DEFAULT_MESSAGE_ID) + 1;
        alarmId++;
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("JBNotificationMessageId", messageId);
        editor.putInt("JBNotificationAlarmId", alarmId);
        // The counters are committed before scheduling, so an id is never reused even if a later
        // step throws.
        editor.commit();

        Bundle bundle = new Bundle();
        bundle.putString("messageId", String.valueOf(messageId));
        bundle.putString("message", pushMessage);
        // The time travels as epoch milliseconds in string form.
        bundle.putString("date", String.valueOf(pushDate.getTime()));

        if (action != null) {
            bundle.putString("action", action);
        }
        if (key != null) {
            bundle.putString("key", key);
        }
        if (extra != null) {
            bundle.putString("extra", extra);
        }

        Intent intent = new Intent(GlobalContext.context(), sharedBroadcastReceiverClass);
        intent.putExtras(bundle);

        // The alarm id is the request code, which keeps each PendingIntent distinct, since intents
        // differing only in extras count as equal. FLAG_UPDATE_CURRENT replaces the extras on any
        // matching one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(GlobalContext.context(), alarmId, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) GlobalContext.context().getSystemService(Context.ALARM_SERVICE);

        // Cancel the alarm previously registered under the same key
        String beforeAlarmId = notificationIds.get(key);

        // A posted notification whose id equals the old alarm id is also removed.
        if (beforeAlarmId != null && !beforeAlarmId.isEmpty()) {

            int beforeAlarmIdInt = Integer.parseInt(beforeAlarmId);

            NotificationManagerCompat manager = NotificationManagerCompat.from(GlobalContext.context());
            manager.cancel(beforeAlarmIdInt);

            Intent beforeIntent = new Intent(GlobalContext.context(), sharedBroadcastReceiverClass);
            // This rebuilt PendingIntent matches the earlier alarm because the component and
            // request code are the same and extras are not compared.
            am.cancel(PendingIntent.getBroadcast(GlobalContext.context(), beforeAlarmIdInt, beforeIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            notificationIds.remove(key);

            Log.logInfo("findNoti removeNoti :  key:" + key + " beforeAlarmId:" + beforeAlarmIdInt);
        }

        long pushTime = pushDate.getTime();

        // Allowed to fire during idle (Doze) mode; a time already in the past fires promptly.
        am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, pushTime, pendingIntent);

        // Stored as a string and parsed back with Integer.parseInt when the key is replaced or
        // removed.
        notificationIds.put(key, "" + alarmId);

    }

    /**
     * Does nothing before register or for a key with no stored alarm.
     */
    public static void removeNotification(String key) {
        if (notificationIds != null) {
            String beforeAlarmId = notificationIds.get(key);

            if (beforeAlarmId != null && !beforeAlarmId.isEmpty()) {
                int beforeAlarmIdInt = Integer.parseInt(beforeAlarmId);
                NotificationManagerCompat manager = NotificationManagerCompat.from(GlobalContext.context());
                manager.cancel(beforeAlarmIdInt);

                Intent intent = new Intent(GlobalContext.context(), sharedBroadcastReceiverClass);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(GlobalContext.context(), beforeAlarmIdInt, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager am = (AlarmManager) GlobalContext.context().getSystemService(Context.ALARM_SERVICE);
                am.cancel(pendingIntent);

                if (notificationIds != null && notificationIds.containsKey(key )) {
                    notificationIds.remove(key);
                }
            }
        }
    }

    /**
     * Posted notifications are cancelled even when no receiver class is registered.
     */
    public static void clearLocalNotification() {
        NotificationManagerCompat.from(GlobalContext.context()).cancelAll();

        if(sharedBroadcastReceiverClass == null)
            return;

        AlarmManager alarmManager = (AlarmManager) GlobalContext.context().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(GlobalContext.context(), sharedBroadcastReceiverClass);

        SharedPreferences pref = GlobalPreferences.getSharedPreferences(GlobalContext.context());

        // Walks every request code from the first alarm id up to the stored alarm id. The counters
        // are then reset, so the next addNotification starts again at 101124.
        int alarmId = pref.getInt("JBNotificationAlarmId", DEFAULT_ALARM_ID);

        PendingIntent pendingIntent;
        // For a stored alarm id of 101127, this cancels request codes 101124 through 101127.
        for (int id = DEFAULT_ALARM_ID + 1; id <= alarmId; id++) {
            pendingIntent = PendingIntent.getBroadcast(GlobalContext.context(), id, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
                // Also cancels the PendingIntent just created by the lookup, so none stays
                // registered.
                pendingIntent.cancel();
            }
        }

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("JBNotificationMessageId", DEFAULT_MESSAGE_ID);
        editor.putInt("JBNotificationAlarmId", DEFAULT_ALARM_ID);
        editor.commit();
    }

    /**
     * The same id register creates the channel under.
     */
    public static String getNotificationChannelId() {
        return "Channel_Id";
    }
    private static String getNotificationChannelName() {
        return GlobalFeature.getAppName();
    }

    private static String getNotificationChannelDescription() {
        return "Channel Description";
    }

    /**
     * Clearing runs on the calling thread first, so old alarms and counters are reset before the
     * new thread parses the file and schedules.
     */
    public static void registerLocalNotificationOnBackground(final String fileUrl) {
        GlobalNotification.clearLocalNotification();
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                GlobalNotification.registerLocalNotification(fileUrl);
            }
        }, AppThread.Type.NEW);
    }

    /**
     * After the file's events are scheduled, eventDatas is scheduled through the completion. Each
     * loadAppNotification call applies its own limit of 50, and a null eventDatas adds nothing.
     */
    public static void registerLocalNotificationOnBackground(final String fileUrl, final List<Map<String, String>> eventDatas) {
        GlobalNotification.clearLocalNotification();
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                GlobalNotification.registerLocalNotification(fileUrl, new Runnable() {
                    @Override
                    public void run() {
                        loadAppNotification(eventDatas, null);
                    }
                });
            }
        }, AppThread.Type.NEW);
    }

    public static void registerLocalNotification(String fileUrl) {
        registerLocalNotification(fileUrl, null);
    }

    /**
     * Any draft data from StudioManager is handed back to StudioManager.addDraftNotification
     * before the file's events are scheduled.
     */
    public static void registerLocalNotification(String fileUrl, Runnable completion) {
        List<Map<String, String>> eventDatas = GlobalNotification.parse(fileUrl);

        Map<String, String> draftDatas = StudioManager.getDraftNotificationData();
        if(draftDatas != null) {
            StudioManager.addDraftNotification(draftDatas);
        }

        // parse returns an empty list rather than null on failure, so the completion still runs
        // after a missing or malformed file.
        if(eventDatas != null) {
            loadAppNotification(eventDatas, completion);
        }
    }

    // Parsing Xml.
    public static List<Map<String, String>> parse(String fileUrl) {
        // Each element with at least one attribute becomes one map from attribute name to value,
        // in document order.
        List<Map<String, String>> collection = new LinkedList<Map<String, String>>();

        try (InputStream inputStream = AssetUtil.open(fileUrl)) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            DefaultHandler defaultHandler =
                    new DefaultHandler() {
                        @Override
                        public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
                            if (localName != null) {
                                Map<String, String> data = new HashMap<String, String>();

                                for (int i = 0; i < attrs.getLength(); i++) {
                                    data.put(attrs.getLocalName(i), attrs.getValue(i));
                                }

                                // The resource lookups add "message" and "action" entries and keep
                                // the original "a_" keys.
                                if (data.containsKey("a_message_key")) {
                                    data.put("message", GlobalResource.getString(data.get("a_message_key")));
                                }
                                if (data.containsKey("a_action")) {
                                    data.put("action", GlobalResource.getString(data.get("a_action")));
                                }

                                // Elements without attributes, such as a bare root element, are
                                // dropped.
                                if( !data.isEmpty() )
                                    collection.add(data);
                            }
                        }
                    };
            sp.parse(inputStream, defaultHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return collection;
    }

    /**
     * Each entry needs "type"; "day" entries need decimal "year", "month" (1 to 12), "day", "hour"
     * and "minute". A missing or non-numeric field throws, is caught below, abandons the remaining
     * entries and skips the completion.
     */
    private static void loadAppNotification(List<Map<String, String>> eventDatas, Runnable completion) {
        if (eventDatas == null) {
            if (completion != null) {
                completion.run();
            }
            return;
        }

        Date date = new Date();

        try {
            if(eventDatas.size() > 0) {
                int count = 0;

                for (Map<String, String> eventData : eventDatas) {

                    // count rises only for entries actually scheduled, so up to 50 future alarms
                    // are set per call; later entries are passed over, but the loop still runs to
                    // the end.
                    if (count < 50) {

                        if (eventData.get("type").equals("day")) {

                            int year = Integer.parseInt(eventData.get("year"));
                            int month = Integer.parseInt(eventData.get("month"));
                            int day = Integer.parseInt(eventData.get("day"));

                            int hour = Integer.parseInt(eventData.get("hour"));
                            int minute = Integer.parseInt(eventData.get("minute"));
                            String action = eventData.get("action");

                            Calendar calendar = Calendar.getInstance();
                            // The month is converted to Calendar's zero-based form ("3" becomes
                            // 2). Seconds and milliseconds keep the current time's values.
                            calendar.set(year, month - 1, day, hour, minute);

                            Date pushDate = calendar.getTime();
                            // Every entry is compared against the single time taken at the start,
                            // and past times are skipped.
                            if (pushDate.after(date)) {
                                // The XML action goes in as the extra argument with action null,
                                // so the receiver gets it under "extra". Entries without a key
                                // share the null map key, so each one cancels the keyless alarm
                                // scheduled before it.
                                addNotification(pushDate, eventData.get("message"), null, eventData.get("key"), action);
                                count++;
                            }
                        }
                    }
                }
            }

            // Runs only when no entry threw.
            if (completion != null) {
                completion.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Defaults to enabled when the flag was never stored.
     */
    public static boolean isNotificationEnable() {
        return GlobalPreferences.getSharedPreferences(GlobalContext.context()).getBoolean("JBNotification_Enable", true);
    }

    /**
     * Acts only when the value changes. Enabling schedules on a background thread, so the flag may
     * be committed before the alarms exist.
     */
    public static void setNotificationEnable(boolean enable, String fileUrl) {
        if ( isNotificationEnable() != enable ){

            if ( enable )
                registerLocalNotificationOnBackground(fileUrl);
            else
                clearLocalNotification();

            GlobalPreferences.getSharedPreferences(GlobalContext.context()).edit().putBoolean("JBNotification_Enable", enable).commit();
        }
    }
}
