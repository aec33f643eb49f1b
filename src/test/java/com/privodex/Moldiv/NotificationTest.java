/*
 * Checks local notifications from scheduling to tap: setup runs the app's initNotification in a
 * fresh process, which turns each future entry of xml/notifications.xml into an alarm, and the
 * tests then hand alarm intents straight to RootBroadcastReceiver.onReceive and read the
 * notification it posts. The extra string decides the tap's target: the market page of an app that
 * is not installed, or the app's LaunchActivity when the extra names nothing that can be opened.
 * The last test shows that turning notifications off stops posting.
 */
package com.privodex.Moldiv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.privodex.GlobalFeature;
import com.privodex.GlobalNotification;
import com.privodex.GlobalResource;
import com.privodex.support.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** The start schedules xml/notifications.xml as alarms; the receiver posts one; its tap opens the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest {

    /**
     * The app's own Application class from this package, whose private initNotification the setup
     * calls.
     */
    private final Application app = (Application) RuntimeEnvironment.getApplication();
    private AlarmManager alarms;

    @Before
    public void startSchedules() throws Exception {
        // What Application.onCreate does for notifications, in this test's fresh process.
        Screens.freshProcess();
        // initNotification is private, so it is called by reflection, the same step
        // Application.onCreate takes for notifications.
        Method init = Application.class.getDeclaredMethod("initNotification");
        init.setAccessible(true);
        init.invoke(app);
        // Gives the scheduling that initNotification starts time to run before the alarms are
        // read.
        Screens.idle(1000);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void theFutureDaysOfTheXmlAreScheduledAndAReceivedOneOpensTheApp() throws Exception {
        List<Long> expected = new ArrayList<>();
        for (Map<String, String> entry : GlobalNotification.parse("xml/notifications.xml")) {
            Calendar at = Calendar.getInstance();
            // Calendar months count from 0, hence month - 1; seconds and milliseconds stay those
            // of the current time.
            at.set(Integer.parseInt(entry.get("year")), Integer.parseInt(entry.get("month")) - 1, Integer.parseInt(entry.get("day")),
                    Integer.parseInt(entry.get("hour")), Integer.parseInt(entry.get("minute")));
            // Only future entries are expected, compared in whole minutes: e.g. a trigger of
            // 120000 ms and a Calendar value of 120045 ms both give minute 2.
            if (at.getTimeInMillis() > System.currentTimeMillis()) expected.add(at.getTimeInMillis() / 60000);
        }
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // Each alarm must wake the device at a wall-clock time and be allowed to fire in idle
            // mode.
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertTrue(alarm.isAllowWhileIdle());
            times.add(alarm.getTriggerAtMs() / 60000);
        }
        assertTrue(expected.size() > 0);
        // Same minutes in the same order as the xml's future entries.
        assertEquals(expected, times);

        // The first alarm's saved intent is what would be delivered when it fires.
        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals(RootBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
        // The first scheduled alarm carries the notification_collage_01 string as its message.
        assertEquals(GlobalResource.getString("notification_collage_01"), fired.getStringExtra("message"));
        // Delivered directly to the receiver instead of waiting for the alarm to fire.
        new RootBroadcastReceiver().onReceive(app, fired);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification for the one delivered alarm.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(GlobalNotification.getNotificationChannelId(), notification.getChannelId());
        assertEquals(GlobalFeature.getAppName(), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(fired.getStringExtra("message"), notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), tap.getComponent().getClassName());
        // The tap opens LaunchActivity with the notification flag set to true.
        assertTrue(tap.getBooleanExtra("notification", false));
    }

    @Test
    public void aNotificationWithAnAppExtraOpensThatAppsStorePageWhenItIsNotInstalled() {
        Intent fired = new Intent(app, RootBroadcastReceiver.class)
                .putExtra("messageId", "7").putExtra("date", "0").putExtra("message", "m")
                .putExtra("extra", "OPEN_APP_ID|:|APP_NAME=com.example.app");
        // The extra names the package after APP_NAME=; com.example.app is not installed here, so
        // the tap goes to its market page.
        new RootBroadcastReceiver().onReceive(app, fired);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("market://details?id=com.example.app", tap.getDataString());
    }

    @Test
    public void aNotificationWhoseExtraNamesNothingToOpenOpensTheApp() {
        // A package without its "name=" part, and a link list whose only link needs an app that is not installed.
        String[] extras = {"OPEN_URL|:|instagram://user?username=moldiv", "OPEN_APP_ID|:|com.example.app"};
        for (int i = 0; i < extras.length; i++) {
            Intent fired = new Intent(app, RootBroadcastReceiver.class)
                    .putExtra("messageId", String.valueOf(20 + i)).putExtra("date", "0").putExtra("message", "m")
                    .putExtra("extra", extras[i]);
            new RootBroadcastReceiver().onReceive(app, fired);
            Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(20 + i);
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            // Both extras fall back to LaunchActivity with the notification flag; ids 20 and 21
            // keep the two notifications apart.
            assertEquals(extras[i], new ComponentName(app, LaunchActivity.class), tap.getComponent());
            assertTrue(tap.getBooleanExtra("notification", false));
        }
    }

    @Test
    public void turningNotificationsOffPostsNothing() {
        // Turns notifications off for the given xml before a message arrives.
        GlobalNotification.setNotificationEnable(false, "xml/notifications.xml");
        Intent fired = new Intent(app, RootBroadcastReceiver.class).putExtra("messageId", "8").putExtra("date", "0").putExtra("message", "m");
        new RootBroadcastReceiver().onReceive(app, fired);
        // The manager holds no notification at all afterwards.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
