/*
 * Schedules local notifications as exact-time alarm broadcasts to a receiver class given at
 * registration, and keeps their counters and enable flag in the shared preferences file. register
 * stores the application, icon, title and receiver class in static fields and must run before any
 * other method, because each one reads the application reference. Schedules come from an XML
 * asset: parse turns it into attribute maps, loadAppNotification turns those maps into future
 * dates, and addNotification schedules each date under a newly incremented alarm id that serves as
 * the PendingIntent request code. clearLocalNotification walks that id range to cancel the alarms
 * and then resets the counters, and setNotificationEnable switches between the clearing and
 * scheduling paths.
 */
package com.privodex.global;

import android.annotation.SuppressLint;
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
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.privodex.util.AssetUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GlobalNotification {

    private static final String TAG = "GlobalNotification";

    private static WeakReference<Application> sharedApplicationRef;
    private static String sharedTitleName;
    private static int sharedIconId;
    public static Class sharedBroadcastReceiverClass;

    /**
     * Maps each notification key to the alarm id, stored as a string, that was last scheduled for
     * it. Every register call creates it empty again, and only addNotification writes to it.
     */
    public static HashMap<String, String> notificationIds;

    /**
     * Base values for the stored counters. Ids are handed out from one above them, so the first
     * alarm after a reset gets 101124 and its message id gets 201124. clearLocalNotification scans
     * upward from DEFAULT_ALARM_ID + 1, so changing this base changes which request codes it
     * cancels.
     */
    public static int DEFAULT_ALARM_ID = 101123;
    public static int DEFAULT_MESSAGE_ID = DEFAULT_ALARM_ID + 100000;
    public static int REQUEST_CODE = DEFAULT_ALARM_ID;

    private GlobalNotification() {}

    public static void register(Application application, int notificationIconId, String notificationTitleName, Class broadcastReceiverClass) {
        sharedApplicationRef = new WeakReference<Application>(application);
        sharedTitleName = notificationTitleName;
        sharedIconId = notificationIconId;
        sharedBroadcastReceiverClass = broadcastReceiverClass;

        notificationIds = new HashMap<String, String>();

        // Notification channels exist only on API 26 and up. The channel's visible name is the app
        // name, and VISIBILITY_PRIVATE hides the notification content on a secure lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) sharedApplicationRef.get().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(getNotificationChannelId(),
                    getNotificationChannelName(), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public static String getNotificationChannelId() {
        return "Channel_Id";
    }

    private static String getNotificationChannelName() {
        return GlobalFeature.getAppName();
    }

    @SuppressWarnings("unused")
    private static String getNotificationChannelDescription() {
        return "Channel Description";
    }

    public static void receiveLocalNotification(Bundle bundle) {
    }

    //enable
    public static boolean isNotificationEnable() {
        // Defaults to true, so notifications count as enabled until a false value has been stored.
        return GlobalPreferences
                .getSharedPreferences(sharedApplicationRef.get())
                .getBoolean("JBNotification_Enable", true);
    }

    public static void setNotificationEnable(boolean enable, final String notificationXmlPath) {
        // Acts only when the state changes, so repeated calls with the same value neither
        // reschedule nor clear. Enabling clears first and then schedules from the XML on a new
        // thread. The flag is committed at once, before that background scheduling has finished.
        if (isNotificationEnable() != enable) {
            if (enable) {

                registerLocalNotificationOnBackground(notificationXmlPath);

            } else {

                clearLocalNotification();

            }

            GlobalPreferences
                    .getSharedPreferences(sharedApplicationRef.get())
                    .edit()
                    .putBoolean("JBNotification_Enable", enable)
                    .commit();
        }
    }

    //add
    @SuppressLint("MissingPermission")
    public static void addNotification(Date date, String messageBody, String action, String key) {

        addNotification(date, messageBody, action, key, null);

    }

    /**
     * Stamps the notification with fresh message and alarm ids, packs its text into the receiver
     * intent's extras and sets one alarm for the given date.
     */
    @SuppressLint("MissingPermission")
    public static void addNotification(Date date, String messageBody, String action, String key, String extra) {

        SharedPreferences pref = GlobalPreferences.getSharedPreferences(sharedApplicationRef.get());
        // Both counters are read, incremented and committed synchronously before the alarm is set,
        // so each call gets a new request code. For example, a stored alarm id of 101130 gives
        // 101131 here.
        int messageId = pref.getInt("JBNotificationMessageId", DEFAULT_MESSAGE_ID) + 1;
        int alarmId = pref.getInt("JBNotificationAlarmId", DEFAULT_ALARM_ID) + 1;
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("JBNotificationMessageId", messageId);
        editor.putInt("JBNotificationAlarmId", alarmId);
        editor.commit();

        // Set Notification Contexts
        Bundle bundle = new Bundle();
        // Every extra is a String, including the time in epoch milliseconds. An action, key or
        // extra that is null is left out of the bundle.
        bundle.putString("messageId", String.valueOf(messageId));
        bundle.putString("message", messageBody);
        bundle.putString("date", String.valueOf(date.getTime()));
        if (action != null) {
            bundle.putString("action", action);
        }
        if (key != null) {
            bundle.putString("key", key);
        }
        if (extra != null) {
            bundle.putString("extra", extra);
        }


        // Start Intent (for launch receive)
        Intent intent = new Intent(sharedApplicationRef.get(), sharedBroadcastReceiverClass);
        // The alarm id is used as the request code below so that each PendingIntent stays
        // separate, since intents to the same receiver that differ only in extras count as equal.
        intent.putExtras(bundle);

        // Register (to do local, not fcm server)
        PendingIntent pendingIntent = PendingIntent.getBroadcast(sharedApplicationRef.get(), alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager)sharedApplicationRef.get().getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time and wakes the device. The id is then recorded under
        // the caller's key, so a later notification with the same key replaces the earlier entry
        // in notificationIds.
        manager.set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);


        //save for cancel
        notificationIds.put(key, "" + alarmId);
    }

    //clear
    public static void clearLocalNotification() {
        // cancelAll removes notifications already shown, and the loop below cancels alarms that
        // are still pending.
        NotificationManagerCompat.from(sharedApplicationRef.get()).cancelAll();

        AlarmManager alarmManager = (AlarmManager) sharedApplicationRef.get().getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(sharedApplicationRef.get(), sharedBroadcastReceiverClass);
        int lastAlarmId = GlobalPreferences.getSharedPreferences(sharedApplicationRef.get()).getInt("JBNotificationAlarmId", DEFAULT_ALARM_ID);
        // Rebuilds the same receiver intent for each request code used since the last reset.
        // FLAG_NO_CREATE returns null rather than creating an intent, so only codes that still
        // have a pending intent are cancelled, both in AlarmManager and on the PendingIntent
        // itself. If the stored id is still at the base value, the loop does not run.
        for (int requestCode = DEFAULT_ALARM_ID + 1; requestCode <= lastAlarmId; requestCode += 1) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(sharedApplicationRef.get(), requestCode, intent, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            }
        }

        SharedPreferences pref = GlobalPreferences.getSharedPreferences(sharedApplicationRef.get());
        SharedPreferences.Editor editor = pref.edit();
        // With the counters reset, the next addNotification starts again at alarm id 101124.
        editor.putInt("JBNotificationMessageId", DEFAULT_MESSAGE_ID);
        editor.putInt("JBNotificationAlarmId", DEFAULT_ALARM_ID);
        editor.commit();
    }

    /**
     * Schedules the list's entries of type "day" whose date is still in the future, measured
     * against a single "now" taken on entry.
     */
    private static void loadAppNotification(List<Map<String, String>> list, Runnable runnable) {

        Date date = new Date();

        try {

            int count = 0;
            // Only entries that are actually scheduled count toward this cap, so past dates and
            // other types do not use it up.
            int maxNotification = 50;

            for (Map<String, String> map : list) {
                if (count < maxNotification) {
                    // A map without "type", or with a missing or non-numeric date field, throws
                    // here. The catch below then abandons the rest of the list and skips the
                    // runnable.
                    if (map.get("type").equals("day")) {

                        int year = Integer.parseInt(map.get("year"));
                        int month = Integer.parseInt(map.get("month"));
                        int day = Integer.parseInt(map.get("day"));
                        int hour = Integer.parseInt(map.get("hour"));
                        int minute = Integer.parseInt(map.get("minute"));

                        String messageBody = map.get("message");
                        String action = map.get("action");
                        String key = map.get("key");

                        Calendar calendar = Calendar.getInstance();
                        // Calendar months are zero-based, so an XML month of 3 becomes index 2
                        // (March). Seconds and milliseconds keep their values from the current
                        // time.
                        calendar.set(year, month - 1, day, hour, minute);
                        Date calculateDate = calendar.getTime();
                        // Entries at or before the start time are skipped.
                        if (calculateDate.after(date)) {

                            GlobalNotification.addNotification(calculateDate, messageBody, null, key, action);

                            count += 1;
                        }

                    }
                }
            }

            // Runs only after the whole list has been processed without an exception. The
            // eventDatas overload uses this to schedule its second list afterwards.
            if (runnable != null) {
                runnable.run();
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    public static void registerLocalNotification(String xmlPath) {
        registerLocalNotification(xmlPath, null);
    }

    // register - on the calling thread
    public static void registerLocalNotification(String harnessXmlPath, Runnable runnable) {
        // If the asset cannot be read, parse yields an empty list, so nothing is scheduled but the
        // runnable still runs.
        List<Map<String, String>> list = parse(harnessXmlPath);
        loadAppNotification(list, runnable);
    }

    public static void registerLocalNotificationOnBackground(final String harnessXmlPath) {

        // Clearing runs synchronously on the calling thread, so old alarms are gone and the
        // counters are reset before the new thread adds anything.
        clearLocalNotification();


        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {
                registerLocalNotification(harnessXmlPath);
            }
        }, GlobalThread.Type.NEW);
    }

    /**
     * XML entries are scheduled first, then eventDatas through the runnable. Each list gets its
     * own limit of 50 because loadAppNotification counts locally per call.
     */
    public static void registerLocalNotificationOnBackground(final String harnessXmlPath, final List<Map<String, String>> eventDatas) {

        clearLocalNotification();


        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {
                registerLocalNotification(harnessXmlPath, new Runnable() {
                    @Override
                    public void run() {
                        loadAppNotification(eventDatas, null);
                    }
                });
            }
        }, GlobalThread.Type.NEW);
    }

    public static void registerBadgeCount(Context context, int count) {

        context.sendBroadcast(getBadgeCountIntent(context, count));
    }

    /**
     * Picks the launcher activity that belongs to this app's package and builds the badge
     * broadcast for it. If no such activity is found, an empty Intent is returned, and
     * registerBadgeCount broadcasts that instead.
     */
    private static Intent getBadgeCountIntent(Context context, int count) {
        PackageManager manager = context.getPackageManager();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        String className = null;

        List<ResolveInfo> infos = manager.queryIntentActivities(mainIntent, 0);
        for (Iterator<ResolveInfo> iterator = infos.iterator(); iterator.hasNext(); ) {

            ResolveInfo info = iterator.next();
            if (info.activityInfo.applicationInfo.packageName.equalsIgnoreCase(sharedApplicationRef.get().getPackageName())) {
                className = info.activityInfo.name;
                break;
            }
        }
        if (className != null) {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count_package_name", sharedApplicationRef.get().getPackageName());
            intent.putExtra("badge_count_class_name", className);
            intent.putExtra("badge_count", count);

            return intent;
        }

        return new Intent();
    }

    //parsing
    public static List<Map<String, String>> parse(String path) {
        // Each start tag that carries attributes becomes one map from attribute name to value.
        // Tags without attributes give an empty map and are dropped. A failure while opening or
        // parsing is printed, and whatever was collected up to that point is returned.
        List<Map<String,String>> returnList = new LinkedList<>();

        try (InputStream inputStream = AssetUtil.open(path)) {

            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            SAXParser saxParser = saxParserFactory.newSAXParser();

            saxParser.parse(inputStream, new DefaultHandler() {
                @Override public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

                    if (localName != null) {

                        Map<String,String> dicts = new HashMap<>();

                        for (int i = 0; i < attributes.getLength(); i += 1) {
                            String key = attributes.getLocalName(i);
                            String value = attributes.getValue(i);

                            dicts.put(key, value);
                        }

                        // "a_message_key" and "a_action" name string resources.
                        // GlobalResource.getString returns the name itself when no such resource
                        // exists, so "message" and "action" then hold the raw attribute text.
                        if (dicts.containsKey("a_message_key")) {
                            dicts.put("message", GlobalResource.getString(dicts.get("a_message_key")));
                        }
                        if (dicts.containsKey("a_action")) {
                            dicts.put("action", GlobalResource.getString(dicts.get("a_action")));
                        }

                        if (!dicts.isEmpty()) {
                            returnList.add(dicts);
                        }
                    }
                }
            });
        }
        catch (Exception e) { e.printStackTrace(); }

        return returnList;
    }
}
