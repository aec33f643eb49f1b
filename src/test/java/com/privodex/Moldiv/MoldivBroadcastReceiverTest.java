/*
 * Checks the notification receiver from broadcast to tap: a broadcast carrying message, id, key,
 * date and an optional extra posts a notification, and sending its content intent starts either
 * the app's intro screen or a view intent for a link. The messageId extra becomes the notification
 * id, so broadcasts with different ids give separate notifications.
 */
package com.privodex.Moldiv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.privodex.Moldiv.intro.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old local-notification receiver; an alarm posts the message, its tap opens the app or a link. */
@RunWith(RobolectricTestRunner.class)
public class MoldivBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The host delivers the alarm, then the user's tap on the notification it posted; returns the activity the tap starts. */
    private Intent alarmThenTap(String extra) throws Exception {
        Intent alarm = new Intent(app, MoldivBroadcastReceiver.class)
                .putExtra("message", "New frames").putExtra("messageId", "7").putExtra("key", "frames")
                .putExtra("date", "1700000000000");
        // The extra is "OPEN_URL|:|" followed by the link; without it the tap opens the app.
        if (extra != null) alarm.putExtra("extra", extra);
        app.sendBroadcast(alarm);
        // Runs the delivered broadcast on the main looper before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Looked up under id 7, the messageId sent above.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("New frames", shadowOf(notification).getContentText().toString());
        // The date extra, a string of milliseconds, becomes the notification's when.
        assertEquals(1700000000000L, notification.when);
        // Sending the content intent plays the user's tap.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theOlderOfTwoShownNotificationsOpensItsOwnTarget() throws Exception {
        app.sendBroadcast(new Intent(app, MoldivBroadcastReceiver.class)
                .putExtra("message", "New frames").putExtra("messageId", "7").putExtra("key", "frames").putExtra("date", "1700000000000"));
        app.sendBroadcast(new Intent(app, MoldivBroadcastReceiver.class)
                .putExtra("message", "Frames site").putExtra("messageId", "8").putExtra("key", "site").putExtra("date", "1700000000000")
                .putExtra("extra", "OPEN_URL|:|https://example.com/frames"));
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping the first notification after the second, link-carrying one was posted must still
        // open the app, so each notification keeps its own target.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // When the intent has no component its text is compared instead, so a failure shows what
        // was opened.
        assertEquals(IntroActivity.class.getName(), opened.getComponent() == null ? opened.toString() : opened.getComponent().getClassName());
    }

    @Test
    public void theTapOpensTheAppOrTheLinkOfTheNotification() throws Exception {
        assertEquals(IntroActivity.class.getName(), alarmThenTap(null).getComponent().getClassName());

        // This second alarm reuses id 7, so its notification replaces the first one.
        Intent link = alarmThenTap("OPEN_URL|:|https://example.com/frames");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/frames", link.getDataString());
    }
}
