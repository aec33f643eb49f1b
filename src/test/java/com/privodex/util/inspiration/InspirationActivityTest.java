/*
 * Robolectric test of InspirationActivity started with the string and drawable lists that its
 * extras carry, after the app is launched and the active network is removed. It checks the list
 * title, that no image was loaded, the no-connection dialog, the profile link opened from the tag,
 * and that the last image view closes the activity.
 */
package com.privodex.util.inspiration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.StartApp;
import com.privodex.support.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Instagram inspiration list, opened over home with the extras its host sends. */
@RunWith(RobolectricTestRunner.class)
public class InspirationActivityTest {

    @Test
    public void theTagOpensTheProfileTheArrowClosesAndWithoutNetworkTheErrorIsShown() throws Exception {
        StartApp.launch();
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, InspirationActivity.class)
                .putExtra(Manager.INSPIRATION_IS_TABLET, false)
                .putStringArrayListExtra(Manager.INSPIRATION_STRING_ARRAY, new ArrayList<>(Arrays.asList(
                        "Error", "No connection", "OK", "moldiv", "moldivapp", "inspiration", "Inspiration")))
                .putIntegerArrayListExtra(Manager.INSPIRATION_DRAWABLE_ARRAY, new ArrayList<>(Arrays.asList(
                        R.mipmap.icon_notification, R.mipmap.icon_notification, R.mipmap.icon_notification)));
        InspirationActivity activity = Robolectric.buildActivity(InspirationActivity.class, intent).setup().get();
        Screens.idle(0);

        List<String> texts = new ArrayList<>();
        TextView tag = null;
        for (TextView view : Screens.views(activity.getWindow().getDecorView(), TextView.class)) {
            texts.add(view.getText().toString());
            if (view.getText().toString().equals("#moldivapp")) tag = view;
        }
        assertTrue(texts.toString(), texts.contains("Inspiration"));
        // With no network, no image has been loaded.
        assertEquals(0, activity.getLoadedImageCount());
        assertEquals("No connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // If no TextView showed "#moldivapp", tag is still null and the tap fails.
        Screens.tap(tag);
        // The profile is opened through the application, so its started activity is read from the
        // application's shadow.
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertEquals("http://instagram.com/moldiv", profile.getDataString());

        assertFalse(activity.isFinishing());
        List<ImageView> images = Screens.views(activity.getWindow().getDecorView(), ImageView.class);
        // The activity must not be finishing before the tap and must be finishing after it.
        Screens.tap(images.get(images.size() - 1)); // the close arrow, the list's last view
        assertTrue(activity.isFinishing());
    }
}
