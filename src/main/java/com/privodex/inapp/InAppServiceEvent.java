/*
 * Decides which dated in-app sale event, if any, is active today and tracks which events the user
 * has already started. The event list is parsed lazily from inAppEventPath by
 * GlobalNotification.parse. inAppEventPeriodCheck then picks the first entry of type "day" whose
 * date is today and stores its key in the shared static inAppEventKey, which getEventType,
 * inAppEventShopOpen, inAppEventStart and isInAppEventStarted all read. Started events are saved
 * as a JSON array of keys in shared preferences; that list filters notification data and decides
 * whether the shop shows an event. The path must be registered before the list is first read,
 * because the list is parsed only once.
 */
package com.privodex.inapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import com.privodex.global.GlobalNotification;
import com.privodex.global.GlobalPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class InAppServiceEvent {

    /**
     * Preference key under which the keys of started events are saved as one JSON array string.
     */
    private static final String kInAppEvent			                                    = "InAppEvent";
    public static String inAppEventPath = null;
    /**
     * Parsed event entries; each map is read for "type", "year", "month", "day" and "key". Null
     * until getInAppEventList parses it.
     */
    public static List<Map<String, String>> inAppEventList;

    public enum InAppServiceEventType {
        NONE,
        SUMMER,
        VALENTINE,
        BLACK_FRIDAY,
        XMAS,
        MAY,
        SEP
    }

    public static InAppServiceEventType getEventType() {
        return getEventType(inAppEventKey);
    }

    /**
     * Maps a key to a type by case-sensitive substring tests in a fixed order, so the first match
     * wins: "summer_may" gives SUMMER, not MAY. A null key, or one matching none of the tests,
     * gives NONE.
     */
    public static InAppServiceEventType getEventType(String key) {

        InAppServiceEventType type = InAppServiceEventType.NONE;

        if(key != null) {
            if(key.contains("summer")) {

                return InAppServiceEventType.SUMMER;

            } else if(key.contains("valentine")) {

                return InAppServiceEventType.VALENTINE;

            } else if(key.contains("blackfriday")) {

                return InAppServiceEventType.BLACK_FRIDAY;

            } else if(key.contains("xmas")) {

                return InAppServiceEventType.XMAS;

            } else if(key.contains("may")) {

                return InAppServiceEventType.MAY;

            } else if(key.contains("sep")) {

                return InAppServiceEventType.SEP;

            }
        }

        return type;
    }

    public static List getInAppEventList(Context context) {
        // Parses only while the list is null, so a later path change has no effect once parsing
        // has produced a list. The period check runs right after, so inAppEventKey reflects the
        // fresh list.
        if (inAppEventList == null) {

            inAppEventList = GlobalNotification.parse(inAppEventPath);
            inAppEventPeriodCheck(context);
        }
        return inAppEventList;
    }

    public static List getInAppEventNotificationDatas(Context context) {
        // Premium owners get no event notifications at all: the result is null, not an empty list.
        if (InAppService.getOwnedPremiumPack()) {
            return null;
        }

        List<Map<String, String>> ret = null;
        if (inAppEventList != null && inAppEventList.size() > 0) {
            // Copied so that removing started events leaves the shared list intact.
            ret = new ArrayList(inAppEventList);

            ArrayList<String> arrayList = getStringArrayPref(context, kInAppEvent);
            if (arrayList != null) {
                // Walks backwards so that removing index i does not shift entries still to be
                // visited. An entry is dropped when its key equals any started key, ignoring case.
                for (int i = ret.size() - 1; i >= 0; i--) {
                    Map<String, String> item = ret.get(i);
                    String key = item.get("key");
                    for (int j = 0; j < arrayList.size(); j++) {
                        if (arrayList.get(j).equalsIgnoreCase(key)) {
                            ret.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        // Null when the list was never parsed or is empty.
        return ret;
    }

    /**
     * Always returns a list. It is empty when nothing is stored, and also empty when the stored
     * text is not a valid JSON array, because the constructor throws before any element is added.
     */
    private static ArrayList<String> getStringArrayPref(Context context, String key) {
        SharedPreferences prefs = GlobalPreferences.getSharedPreferences(context);
        String json = prefs.getString(key, null);
        ArrayList<String> urls = new ArrayList<>();
        if (json != null) {
            try {
                JSONArray jArray = new JSONArray(json);
                for (int i = 0; i < jArray.length(); i++) {
                    urls.add(jArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return urls;
    }

    /**
     * Truncates to midnight in the default time zone, so two dates on the same calendar day
     * compare equal.
     */
    private static Date getZeroTimeDate(Date date) {
        Date res;
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        res = calendar.getTime();

        return res;
    }

    public static String inAppEventKey = null;
    private static String inAppEventPeriodCheck(Context context) {
        // Premium owners and an unparsed list leave the current key untouched.
        if (InAppService.getOwnedPremiumPack()) {
            return inAppEventKey;
        }

        if (inAppEventList == null) {
            return inAppEventKey;
        }
        // Cleared first, so a day with no matching entry, or an exception during the scan, leaves
        // no event active.
        inAppEventKey = null;
        try {
            Date date = Calendar.getInstance().getTime();

            for (Map<String, String> struct : inAppEventList) {
                Date startDate = getZeroTimeDate(date);
                Date endDate = null;
                // Only "day" entries can match; any other type is skipped. A missing "type" or a
                // non-numeric date field throws and ends the whole scan through the catch below.
                if (struct.get("type").equals("day")) {
                    int year = Integer.parseInt(struct.get("year"));
                    int month = Integer.parseInt(struct.get("month"));
                    int day = Integer.parseInt(struct.get("day"));
                    Calendar calendar = Calendar.getInstance();
                    // The stored month is 1-based while Calendar's is 0-based, so "12" becomes 11.
                    // set keeps the current time of day, which is why both sides are truncated
                    // before they are compared.
                    calendar.set(year, month - 1, day);

                    endDate = calendar.getTime();

                    startDate = getZeroTimeDate(startDate);
                    endDate = getZeroTimeDate(endDate);

                    // Being neither before nor after means the entry's day is today.
                    if (startDate.before(endDate) || startDate.after(endDate)) {
                        continue;
                    }
                } else {
                    continue;
                }
                String key = struct.get("key");
                boolean isStarted = isInAppEventStarted(context, key);
                // An event not yet started is taken at once; one already started is kept only
                // while InAppService still allows its countdown. The first qualifying entry in
                // list order wins.
                if (!isStarted || (isStarted && InAppService.availableCountDownWithInterval(InAppService.getCountDownDuration()))) {

                    inAppEventKey = key;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inAppEventKey;
    }

    /**
     * Refreshes the active event, then returns its key only if it has not been started yet.
     * Otherwise it returns null, as it also does when no event is active.
     */
    public static String inAppEventShopOpen(Context context) {
        // check in app event period
        inAppEventPeriodCheck(context);

        if (!isInAppEventStarted(context)) {
            return inAppEventKey;
        }
        return null;
    }

    public static void inAppEventStart(Context context) {
        // Does nothing when no event is active. The key is appended even if it is already stored,
        // so repeated calls add duplicates.
        if (inAppEventKey != null) {
            // reset the count down
            InAppService.resetCountDown();
            // add iabeventlist
            ArrayList<String> arrayList = getStringArrayPref(context, kInAppEvent);
            arrayList.add(inAppEventKey);
            setStringArrayPref(context, kInAppEvent, arrayList);

            // cancel current event noti
            if (GlobalNotification.notificationIds.containsKey(inAppEventKey)) {
                int notificationID = Integer.parseInt(GlobalNotification.notificationIds.get(inAppEventKey));
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                notificationManager.cancel(notificationID);
                // AlarmManager.cancel drops any alarm whose PendingIntent matches this receiver
                // class and request code, so a reminder alarm scheduled that way is removed along
                // with the visible notification.
                Intent notificationIntent = new Intent(context, GlobalNotification.sharedBroadcastReceiverClass);
                PendingIntent contentIntent = PendingIntent.getBroadcast(context, notificationID, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                am.cancel(contentIntent);
                // Dropping the ID means a later call skips cancelling again.
                GlobalNotification.notificationIds.remove(inAppEventKey);
            }
        }
    }

    public static boolean isInAppEventStarted(Context context) {
        return isInAppEventStarted(context, inAppEventKey);
    }

    /**
     * Exact, case-sensitive match against the stored keys.
     */
    public static boolean isInAppEventStarted(Context context, String name) {
        ArrayList<String> arrayList = getStringArrayPref(context, kInAppEvent);
        return arrayList != null && arrayList.contains(name);
    }

    /**
     * Stores the path and returns the parsed list; once a list exists, a new path is ignored.
     */
    public static List registerEventInAppPath(Context context, String path) {
        inAppEventPath = path;

        return getInAppEventList(context);
    }

    private static void setStringArrayPref(Context context, String key, ArrayList<String> values) {
        SharedPreferences prefs = GlobalPreferences.getSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        JSONArray a = new JSONArray();
        for (int i = 0; i < values.size(); i++) {
            a.put(values.get(i));
        }
        // An empty list stores null, which SharedPreferences treats as removing the key. commit
        // writes synchronously, so a read right after sees the change.
        if (!values.isEmpty()) {
            editor.putString(key, a.toString());
        } else {
            editor.putString(key, null);
        }
        editor.commit();
    }

}
