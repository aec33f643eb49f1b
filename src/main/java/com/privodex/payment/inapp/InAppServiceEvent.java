/*
 * Decides which dated in-app promotion, if any, applies today, and whether a recurring interval
 * offer may be shown. It keeps this state in static fields and shared preferences. The event list
 * is parsed lazily from a registered path, optionally with its first entry re-dated to today, and
 * inAppEventPeriodCheck then picks the key of today's "day"-type entry into inAppEventKey. Keys of
 * opened events are stored as one JSON array string, which filters notifications and decides
 * whether an opened event is still available while its countdown runs. registerEventTodayEnabled
 * must be called before the list is first loaded, and no key is chosen until the list is loaded.
 */
package com.privodex.payment.inapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import androidx.core.app.NotificationManagerCompat;

import com.privodex.GlobalContext;
import com.privodex.GlobalNotification;
import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class InAppServiceEvent {
    private static final String INTERVAL_EVENT_COUNT_KEY = "kJBNeoInAppIntervalEventCount";
    private static final String INTERVAL_EVENT_TIME_KEY = "kJBNeoInAppIntervalEventTime";
    private static final String kInAppEvent = "InAppEvent";
    public static List<Map<String, String>> inAppEventList;
    public static String inAppEventKey;
    public static String inAppEventPath;
    /**
     * Stays -1 in this class, so getIntervalEventCount falls back to the default of 3.
     */
    private static int intervalEventCount = -1;
    /**
     * Likewise, -1 selects the default of 86400 seconds, one day.
     */
    private static double intervalEventSeconds = -1.0;
    /**
     * When true, the first parsed event is re-dated to the current day as the list loads.
     */
    private static boolean staticEventTodayEnabled = false;
    private static final int INTERVAL_EVENT_DEFAULT_COUNT = 3;
    private static final double INTERVAL_EVENT_DEFAULT_SECONDS = 86400.0;
    private static final int INTERVAL_EVENT_START_COUNT = 1;

    /**
     * Refreshes the chosen key for today, then hides it once the user has opened that event.
     */
    public static String availableInAppEvent(Context context) {
        inAppEventPeriodCheck(context);

        // 현재 기간에 열린 event 를 시작한 적 없으면 이를 반환, event 시작한 적 있으면 null
        return !isInAppEventStarted(context) ? inAppEventKey : null;
    }

    /**
     * An interval offer shows only when no dated event is currently available, the stored counter
     * is a multiple of the interval count, and more than the interval time has passed.
     */
    public static boolean availableIntervalEvent() {
        return !isAvailableEvent(GlobalContext.context()) &&
                availableIntervalEventCount() &&
                availableIntervalEventTime();
    }

    public static boolean availableIntervalEventCount() {
        // With the default of 3, the counter starts at 1 (1 % 3 = 1, false) and passes once
        // syncLastIntervalEventCount has raised it to 3, then again at 6.
        return getLastIntervalEventCount() % getIntervalEventCount() == 0;
    }

    public static boolean availableIntervalEventTime() {
        // Interval event 시작 경과 시간;
        Time interval = Time.now().subtract(getLastIntervalEventTime());
        double intervalSeconds = interval.getSeconds();
        boolean packageInstalledToday = false, eventEnabled = getEventType() != InAppServiceEventType.NONE;

        // Package 처음 설치 날짜 읽기.
        if (isSameDate(new Date(getLastIntervalEventTime().value), new Date(Time.zero().value))) {
            PackageManager pm = GlobalContext.context().getPackageManager();
            PackageInfo pi;
            try {
                pi = pm.getPackageInfo(GlobalContext.context().getPackageName(), 0);
                packageInstalledToday = isSameDate(new Date(pi.firstInstallTime), new Date());

                // On a first-day install or while an event runs, the clock starts now, so elapsed
                // becomes about 0 and the offer waits a full interval; otherwise elapsed is
                // measured from zero and passes the check.
                if (packageInstalledToday || eventEnabled) {
                    syncLastIntervalEventTime();
                    interval = Time.now().subtract(getLastIntervalEventTime());
                    intervalSeconds = interval.getSeconds();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Example: a time stored 25 hours ago gives 90000 > 86400, which is true only if no dated
        // event key is set.
        return intervalSeconds > getIntervalEventSeconds() &&
                getEventType() == InAppServiceEventType.NONE;
    }

    public static InAppServiceEventType getEventType() {
        return getEventType(inAppEventKey);
    }

    /**
     * Substring tests run in this order and the first hit wins, so "may_today" maps to MAY; a null
     * or unmatched key gives NONE.
     */
    public static InAppServiceEventType getEventType(String eventKey) {
        InAppServiceEventType eventType = InAppServiceEventType.NONE;

        if (eventKey != null) {
            if (eventKey.contains("summer")) {
                eventType = InAppServiceEventType.SUMMER;
            } else if (eventKey.contains("valentine")) {
                eventType = InAppServiceEventType.VALENTINE;
            } else if (eventKey.contains("blackfriday")) {
                eventType = InAppServiceEventType.BLACK_FRIDAY;
            } else if (eventKey.contains("xmas")) {
                eventType = InAppServiceEventType.XMAS;
            } else if (eventKey.contains("may")) {
                eventType = InAppServiceEventType.MAY;
            } else if (eventKey.contains("sep")) {
                eventType = InAppServiceEventType.SEP;
            } else if (eventKey.contains("today")) {
                eventType = InAppServiceEventType.TODAY;
            } else if (eventKey.contains("special")) {
                eventType = InAppServiceEventType.SPECIAL;
            }
        }

        return eventType;
    }

    public static List getInAppEventList( Context context ) {
        // Parsed once and cached; later calls, including those through a new
        // registerEventInAppPath, return the same list.
        if( inAppEventList == null ){
            inAppEventList = GlobalNotification.parse( inAppEventPath );
            // 오늘 날짜 적용
            if( staticEventTodayEnabled ) {
                // Replacing the first entry with a copy stamped with today's year, month, day and
                // hour makes its day-type period check match the current date.
                Object notiObj = inAppEventList.get(0);
                if( notiObj instanceof HashMap) {
                    // Todo Event 인앱 Object 생성 -> 오버라이드 or 오늘 날짜 인앱 변수
                    Map<String, String> todayEvent = new LinkedHashMap<>((HashMap<String, String>) notiObj);
                    Date today = new Date();
                    todayEvent.put("month", DateFormat.format("MM", today).toString());
                    todayEvent.put("hour", DateFormat.format("HH", today).toString());
                    todayEvent.put("day", DateFormat.format("dd", today).toString());
                    todayEvent.put("year", DateFormat.format("yyyy", today).toString());
                    // Removing and then adding at index 0 keeps the stamped copy in first place.
                    inAppEventList.remove(0);
                    inAppEventList.add( 0, todayEvent );
                }
            }
            // 기간 설정
            inAppEventPeriodCheck(context);
        }
        return inAppEventList;
    }

    public static List getInAppEventNotificationDatas(Context context){

        // Todo Event 제거 또는 생성.
        if (GlobalPayment.ownedPremium()) {
            return null;
        }
        if( inAppEventList == null || inAppEventList.size() < 1 ){
            return null;
        }

        // Event check
        List<Map<String, String>> eventList = new ArrayList<>(inAppEventList);

        ArrayList<String> startedEventList = getStringArrayPref(context, kInAppEvent);

        if( startedEventList != null ) {
            // Enable check
            for (int i = eventList.size() - 1; i >= 0; i--) {
                Map<String, String> event = eventList.get(i);
                for (int j = 0; j < startedEventList.size(); j++) {
                    if (startedEventList.get(j).equalsIgnoreCase(event.get("key")) && !isAvailableEvent(context)) {
                        eventList.remove(i);
                        break;
                    }
                }
            }

        }

        return eventList;
    }

    public static int getIntervalEventCount() {
        return (intervalEventCount > -1 ? intervalEventCount : INTERVAL_EVENT_DEFAULT_COUNT);
    }

    public static double getIntervalEventSeconds() {
        return (intervalEventSeconds > -1 ? intervalEventSeconds : INTERVAL_EVENT_DEFAULT_SECONDS);
    }

    public static int getLastIntervalEventCount() {
        // A missing or non-positive stored count is treated as 1.
        int intervalEventCount = GlobalPreferences.getInt(INTERVAL_EVENT_COUNT_KEY);
        return (intervalEventCount > 0 ? intervalEventCount : INTERVAL_EVENT_START_COUNT);
    }

    public static Time getLastIntervalEventTime() {
        // With no stored time this yields Time.zero(), which availableIntervalEventTime treats as
        // never set.
        Time time = GlobalPreferences.getTime(INTERVAL_EVENT_TIME_KEY);
        return (time != null ? time : Time.zero());
    }

    /**
     * Returns an empty list, never null, when the preference is absent or its JSON fails to parse.
     */
    private static ArrayList<String> getStringArrayPref(Context ctx, String key) {
        SharedPreferences prefs = GlobalPreferences.getSharedPreferences(ctx);
        String json = prefs.getString(key, null);
        ArrayList<String> urls = new ArrayList<String>();
        if (json != null) {
            try {
                JSONArray a = new JSONArray(json);
                for (int i = 0; i < a.length(); i++) {
                    String url = a.optString(i);
                    urls.add(url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return urls;
    }

    /**
     * Gives midnight of the same day in the default time zone, so dates compare by day only.
     */
    private static Date getZeroTimeDate(Date date) {
        Calendar myCal = Calendar.getInstance();
        myCal.setTime(date);
        myCal.set(Calendar.HOUR_OF_DAY, 0);
        myCal.set(Calendar.MINUTE, 0);
        myCal.set(Calendar.SECOND, 0);
        myCal.set(Calendar.MILLISECOND, 0);
        Date res = myCal.getTime();
        return res;
    }

    /**
     * Premium owners and an unloaded list keep the previous key; otherwise the key is cleared and
     * set again only if a "day" entry matches today.
     */
    private static String inAppEventPeriodCheck( Context context ) {
        //Todo Key, 유효기간 체크
        if (GlobalPayment.ownedPremium()) {
            return inAppEventKey;
        }
        if( inAppEventList == null ){
            return inAppEventKey;
        }
        inAppEventKey = null;

        try{
            // 이벤트 기간 체크
            final Date currentDate = Calendar.getInstance().getTime();

            for( Map<String, String> eventObj : inAppEventList){
                if( eventObj.get("type").equals("day")) {
                    int year = Integer.parseInt(eventObj.get("year"));
                    int month = Integer.parseInt(eventObj.get("month"));
                    int day = Integer.parseInt(eventObj.get("day"));
                    Calendar myCal = Calendar.getInstance();
                    // Calendar months are zero-based, so "03" becomes index 2; the carried-over
                    // time of day is removed by getZeroTimeDate below.
                    myCal.set(year, month-1, day);
                    final Date eventDate = myCal.getTime();

                    final Date todayDate = getZeroTimeDate(currentDate);
                    final Date checkDate = getZeroTimeDate(eventDate);
                    // Being neither before nor after the event's midnight means the same day.
                    if( !todayDate.before(checkDate) && !todayDate.after(checkDate) ){
                        //데이터가 오늘 날짜일때
                        final String eventKey = eventObj.get("key");
                        boolean isStard = isInAppEventStarted(context, eventKey);
                        // An unopened event is chosen outright; an opened one is chosen only while
                        // its countdown is still available, and otherwise the scan goes on to
                        // later entries.
                        if( !isStard || ( isStard && GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration()))) {
                            inAppEventKey = eventKey;
                            break;
                        }
                        else if( isStard && GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration()) && inAppEventKey != null){
                            //인앱스타드 이므로 오픈 Close
                            inAppEventKey = null;
                        }
                    }
                }
            }
        } catch( Exception e ){
            e.printStackTrace();
        }

        return InAppServiceEvent.inAppEventKey;
    }

    /**
     * Marks the chosen event as opened: it restarts the countdown, records the key, and withdraws
     * any notification scheduled for it. Without a chosen key nothing happens.
     */
    public static void inAppEventStart(Context context){

        if ( InAppServiceEvent.inAppEventKey != null ) {
            // 타이머 리셋
            GlobalPayment.countDownResetTime();

            // ---------------------------------

            // 오늘 이벤트 펼쳤다고 체크
            final String eventKey = InAppServiceEvent.inAppEventKey;
            ArrayList<String> list = getStringArrayPref(context, kInAppEvent);
            // Appended without a duplicate check; isInAppEventStarted only needs membership.
            list.add( eventKey );
            setStringArrayPref(context, kInAppEvent, list);

            // ---------------------------------

            if( GlobalNotification.notificationIds.containsKey( eventKey )) {

                // The stored id is a numeric string and serves as both the notification id and the
                // alarm request code.
                int notifyId = Integer.parseInt(GlobalNotification.notificationIds.get(eventKey));

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                notificationManager.cancel(notifyId);

                // AlarmManager
                final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

                //Notification 전달할 Intent
                Intent scheduledIntent = new Intent(context, GlobalNotification.sharedBroadcastReceiverClass);

                // 등록된 알림과 같은 PendingIntent 를 만들어 알람을 취소함.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, scheduledIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                alarmManager.cancel(pendingIntent);
                // Dropping the mapping stops a later start from cancelling the same notification
                // again.
                GlobalNotification.notificationIds.remove( eventKey );
            }

        }
    }

    /**
     * True while today's event is unopened, or, once opened, while the countdown still reports
     * available.
     */
    public static boolean isAvailableEvent( Context context ) {
        //Event 프로모션 유효체크하는 함수
        boolean eventStard = isInAppEventStarted( context );
        //InApp Event 기간중이거나 오픈전시간대 -- countdown
        return ( getEventType() != InAppServiceEventType.NONE && !eventStard ) || ( eventStard && GlobalPayment.countDownAvailable() );
    }

    public static boolean isInAppEventStarted(Context context) {
        return isInAppEventStarted( context, inAppEventKey );
    }
    /**
     * Uses an exact, case-sensitive match, unlike the case-insensitive filter in
     * getInAppEventNotificationDatas.
     */
    public static boolean isInAppEventStarted(Context context, String key) {
        ArrayList<String> list = getStringArrayPref(context, kInAppEvent);
        return list != null && list.contains(key);
    }

    /**
     * Compares year, month and day in the default calendar, ignoring the time of day.
     */
    private static boolean isSameDate(Date lhs, Date rhs) {
        Calendar lhsCalendar = Calendar.getInstance();
        lhsCalendar.setTime(lhs);
        Calendar rhsCalendar = Calendar.getInstance();
        rhsCalendar.setTime(rhs);
        return (lhsCalendar.get(Calendar.YEAR) == rhsCalendar.get(Calendar.YEAR) &&
                lhsCalendar.get(Calendar.MONTH) == rhsCalendar.get(Calendar.MONTH) &&
                lhsCalendar.get(Calendar.DAY_OF_MONTH) == rhsCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Rewrites stored keys so that "sep" and "may" keys read as "today" ones, e.g. "sep_event"
     * becomes "today_event"; "sep" is checked first and replace changes every occurrence. An empty
     * list is left untouched.
     */
    public static void migrationEventKeys(Context context){

        ArrayList<String> keys = getStringArrayPref(context, kInAppEvent);
        if(!keys.isEmpty()){
            ArrayList<String> newKeys = new ArrayList<>();
            for(int i = 0; i<keys.size(); i++){
                String key = keys.get(i);
                if (key.contains("sep")) {
                    key = key.replace("sep", "today");
                } else if (key.contains("may")) {
                    key = key.replace("may", "today");
                }
                newKeys.add(key);
            }
            setStringArrayPref(context, kInAppEvent, newKeys);
        }
    }

    /**
     * Must run before the list is first loaded for this path to be parsed, since getInAppEventList
     * caches its result.
     */
    public static List registerEventInAppPath( Context context, String inAppPath ){
        inAppEventPath = inAppPath;
        return getInAppEventList(context);
    }

    /**
     * Only affects the next parse, as getInAppEventList stamps today's date just when it first
     * loads the list.
     */
    public static void registerEventTodayEnabled( boolean enabled ){
        staticEventTodayEnabled = enabled;
    }
    private static void setStringArrayPref(Context ctx, String key, ArrayList<String> values) {
        SharedPreferences prefs = GlobalPreferences.getSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray a = new JSONArray();
        for (int i = 0; i < values.size(); i++) {
            a.put(values.get(i));
        }
        // An empty list writes null, which SharedPreferences treats as removing the key, so
        // getStringArrayPref then returns an empty list.
        if (!values.isEmpty()) {
            editor.putString(key, a.toString());
        } else {
            editor.putString(key, null);
        }
        // commit writes synchronously, so the next read sees the new list.
        editor.commit();
    }

    /**
     * A reset stores 1; otherwise the count goes up by one, e.g. 2 becomes 3, which the default
     * interval count of 3 accepts.
     */
    public static void syncLastIntervalEventCount(boolean reset) {
        final int count = (reset ? INTERVAL_EVENT_START_COUNT : getLastIntervalEventCount() +
                INTERVAL_EVENT_START_COUNT);
        GlobalPreferences.editPreferences(editor -> editor.putInt(INTERVAL_EVENT_COUNT_KEY, count));
    }

    public static void syncLastIntervalEventTime() {
        // Saves the current time, restarting the interval measured by availableIntervalEventTime.
        GlobalPreferences.editPreferences(editor -> editor.putLong(INTERVAL_EVENT_TIME_KEY, Time.now().value));
    }

    /**
     * Values that getEventType derives from substrings of an event key; NONE means no key or no
     * match.
     */
    public enum InAppServiceEventType {
        NONE,
        SUMMER,
        VALENTINE,
        BLACK_FRIDAY,
        XMAS,
        MAY,
        SEP,
        TODAY,
        SPECIAL
    }

}
