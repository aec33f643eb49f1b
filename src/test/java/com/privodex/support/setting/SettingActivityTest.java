/*
 * Checks that GlobalControl's current activity follows SettingActivity: while the screen is open
 * it is the current activity, and once a back key has finished it and the controller has paused,
 * stopped and destroyed it, it no longer is.
 */
package com.privodex.support.setting;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.privodex.GlobalControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings screen base is the screen dialogs go to while it is open. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void whileOpenItIsTheCurrentScreenAndNoLongerOnceTheBackKeyClosedIt() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup();
        SettingActivity activity = controller.get();
        // Setup takes the activity through resume, which makes it the current activity.
        assertSame(activity, GlobalControl.getCurrentActivity());

        // A down and up pair, as a real back key press sends.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // The host ends the finished screen.
        controller.pause().stop().destroy();
        // Only checks that the current activity is not this one; it may be another or none.
        assertNotSame(activity, GlobalControl.getCurrentActivity());
    }
}
