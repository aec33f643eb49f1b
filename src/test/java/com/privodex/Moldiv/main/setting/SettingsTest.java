/*
 * Before each test, opens the settings overlay from home in a fresh process. Each test then drives
 * the overlay's rows by their title strings and checks shared preferences, the notification flag,
 * the scroll view's touch handling and the report-a-problem mail intent. The setup pauses the
 * Choreographer, so every step that needs a frame drawn or a posted click run has to move the
 * clock with Screens.idle. The home activity and the overlay found after it slides in are kept in
 * fields that every test reads.
 */
package com.privodex.Moldiv.main.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.privodex.GlobalNotification;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.StartApp;
import com.privodex.Moldiv.main.home.content.button.HomeContentButton;
import com.privodex.payment.subscription.SubscriptionLayoutTest;
import com.privodex.support.Screens;
import com.pelratec.glio.capture.manager.GLIOCaptureStoreManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

/** Home "setting" opens the settings overlay; its rows change the preferences and report a problem. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    private Activity home;
    private SettingLayout settings;

    @Before
    public void openSettings() throws Exception {
        Screens.freshProcess();
        // The premium banner's animations restart when they end: frames then wait for the clock.
        ShadowChoreographer.setPaused(true);
        List<Activity> chain = StartApp.launch();
        home = chain.get(chain.size() - 1);
        SubscriptionLayoutTest.closeStartPrompt(home);
        for (HomeContentButton button : Screens.views(home.getWindow().getDecorView(), HomeContentButton.class)) {
            // Every home button whose item is named setting is tapped, and the loop keeps going
            // after a match.
            if (button.getItem().getName().equals("setting")) {
                Screens.scrollTo(button);
                Screens.tap(button);
            }
        }
        // The settings slide up from below the screen.
        Screens.idle(1000);
        // The first SettingLayout under the decor view is taken as the overlay.
        settings = Screens.views(home.getWindow().getDecorView(), SettingLayout.class).get(0);
    }

    /**
     * Taps the settings row whose title is the string of the given name. With the frames paused, the row's click waits
     * behind the next frame: the clock is let run on.
     */
    private void tapRow(String titleName) throws Exception {
        for (TextView text : Screens.views(settings, TextView.class)) {
            if (text.getText().toString().equals(GlobalResource.getString(titleName))) {
                View row = text;
                while (!row.hasOnClickListeners()) row = (View) row.getParent();
                Screens.scrollTo(row);
                Screens.tap(row);
                Screens.idle(0);
                return;
            }
        }
        // No TextView carried that title string. The failure message is the string's resource
        // name.
        throw new AssertionError(titleName);
    }

    @Test
    public void theRowsToggleTheirPreferences() throws Exception {
        // Each row is read back from the same SharedPreferences the capture keys live in. Grid is
        // tapped twice to show it flips and then flips back. Mirror is tapped once, the interval
        // row once, and notifications once, from enabled to disabled.
        SharedPreferences pref = GlobalPreferences.getSharedPreferences(home);
        String grid = GLIOCaptureStoreManager.Key.GRID.toString();
        boolean gridBefore = pref.getBoolean(grid, false);
        tapRow("settings_general_grid");
        assertEquals(!gridBefore, pref.getBoolean(grid, false));
        tapRow("settings_general_grid");
        assertEquals(gridBefore, pref.getBoolean(grid, false));

        // FRONT_REVERSE is read with a default of true, unlike grid's false, so an unset key
        // counts as mirror on both before and after the tap.
        boolean mirrorBefore = pref.getBoolean(GLIOCaptureStoreManager.Key.FRONT_REVERSE.toString(), true);
        tapRow("settings_general_mirror_mode");
        assertEquals(!mirrorBefore, pref.getBoolean(GLIOCaptureStoreManager.Key.FRONT_REVERSE.toString(), true));

        // The interval row steps to the next interval time.
        tapRow("settings_photo_interval");
        // Only a positive interval is required, not a particular step value.
        assertTrue(pref.getFloat(GLIOCaptureStoreManager.Key.INTERVAL.toString(), 0f) > 0f);

        assertTrue(GlobalNotification.isNotificationEnable());
        tapRow("settings_notifications");
        assertFalse(GlobalNotification.isNotificationEnable());
    }

    @Test
    public void aDragRightAfterALetGoKeepsTheListScrollingUntilItIsLetGo() throws Exception {
        View window = settings.getRootView();
        com.privodex.ui.ScrollView list = Screens.views(settings, com.privodex.ui.ScrollView.class).get(0);
        // Touches start 40 pixels above the window's bottom, at its horizontal centre, and move up
        // by the offsets in steps.
        float x = window.getWidth() / 2f, y = window.getHeight() - 40;
        // A drag up the list, held still (no fling) and let go; at once a second drag, which stays down.
        int d = MotionEvent.ACTION_DOWN, m = MotionEvent.ACTION_MOVE, u = MotionEvent.ACTION_UP;
        // Each pair is an action and an upward offset. Four samples at offset 100 hold the finger
        // still before the first up, so release velocity is near zero and no fling starts. A
        // second down and three moves then begin a new drag with no up.
        int[][] steps = {{d, 0}, {m, 20}, {m, 60}, {m, 100}, {m, 100}, {m, 100}, {m, 100}, {u, 100}, {d, 0}, {m, 20}, {m, 60}, {m, 100}};
        long t = SystemClock.uptimeMillis();
        for (int[] step : steps) {
            // Arguments are evaluated left to right, so downTime is the previous event's time and
            // eventTime is 50 ms later. Each event is therefore 50 ms after the one before.
            window.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, step[0], x, y - step[1], 0));
        }
        Screens.idle(300);
        // After 300 ms the list still counts as scrolling because the second drag is held down.
        // Only the closing up at the same point ends it.
        assertTrue(list.isScrolling());
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, u, x, y - 100, 0));
        Screens.idle(0);
        assertFalse(list.isScrolling());
    }

    @Test
    public void reportAProblemMailsTheDeviceLogThroughTheFileProvider() throws Exception {
        // 25,600 of 100,000 blocks of 4096 bytes free: the report's storage line gives 100.00MB free
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 100000, 25600, 25600);
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        // A mail activity is registered for the SENDTO mailto intent to the support address. The
        // send intent inside the chooser must name that activity's package.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example")), mail);

        tapRow("settings_report_a_problem");
        Screens.idle(0);

        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.example.mail", send.getComponent().getPackageName());
        assertEquals("support@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("App Version : "));
        Uri log = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is a content Uri under the app's FileProvider authority. It is read back
        // through the content resolver, as a receiving app would read it.
        assertEquals("com.privodex.Moldiv.file", log.getAuthority());
        assertTrue(log.getPath().endsWith("/info_log.txt"));
        try (BufferedReader in = new BufferedReader(new InputStreamReader(home.getContentResolver().openInputStream(log)))) {
            // The first line must be the memory header. The rest is gathered with newlines, so the
            // storage line is matched whole, with its newline.
            assertEquals("Memory Information", in.readLine());
            StringBuilder text = new StringBuilder();
            for (String line; (line = in.readLine()) != null; ) text.append(line).append('\n');
            assertTrue(text.toString(), text.toString().contains("Root Free : 100.00MB\n"));
        }
    }
}
