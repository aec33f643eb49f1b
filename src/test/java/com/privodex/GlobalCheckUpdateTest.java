/*
 * Checks the update prompt that appears after the app starts, using the storePage object, which
 * answers the first page read with a newer version name and later reads with an older one. Because
 * the methods run in name order, a_ sees the newer version and gets the prompt, and b_ sees the
 * older one and gets none.
 */
package com.privodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.privodex.Moldiv.StartApp;
import com.privodex.support.Screens;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The update check at start reads the store page (a stand-in store on this machine, StoreStandIn). The
 * first page read names a newer version, later ones an older one (methods run in name order).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GlobalCheckUpdateTest {

    private static StoreStandIn storePage;

    @BeforeClass
    public static void startStoreStandIn() throws Exception {
        // First argument is the version name for the first page read, second the one for every
        // later read.
        storePage = new StoreStandIn("99.0.0", "0.0.1");
    }

    @AfterClass
    public static void stopStoreStandIn() throws Exception {
        storePage.close();
    }

    /** Home asks for the prompt 2 s after it starts; the page read runs on its own thread. */
    private static AlertDialog waitForPrompt() throws InterruptedException {
        // Up to 40 rounds of a real 100 ms sleep, letting the page-read thread finish, plus 100 ms
        // of main looper time so the 2 s delayed request can run; about 4 s in total.
        for (int i = 0; i < 40 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void a_newerVersionOnTheStorePageOffersTheStoreLink() throws Exception {
        StartApp.launch();
        AlertDialog prompt = waitForPrompt();
        // The first recorded request is host and port followed by the path, i.e. the English
        // details page for this app's package.
        assertEquals("play.google.com:443 /store/apps/details?id=com.privodex.Moldiv&hl=en", storePage.requests.get(0));
        assertNotNull("no update prompt (the installed version name comes from the manifest)", prompt);
        assertEquals(GlobalResource.getString("update_alert_title"), String.valueOf(shadowOf(prompt).getTitle()));

        Screens.tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button must start a view intent for the app's market link.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.privodex.Moldiv", String.valueOf(store.getData()));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
    }

    @Test
    public void b_olderVersionOnTheStorePageOffersNothing() throws Exception {
        StartApp.launch();
        assertNull(waitForPrompt());
        // At least two reads means this launch read the page again after a_; the older version
        // name it got back is why no prompt appears.
        assertTrue(storePage.requests.size() >= 2);
    }
}
