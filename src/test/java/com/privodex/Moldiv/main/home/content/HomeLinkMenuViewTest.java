/*
 * Launches the app and finds the home link row. It collects the row's HomeContentButtons
 * depth-first, taps each one and reads the intent the application recorded through Robolectric's
 * shadow. An installed app is set up by registering a launcher activity with the shadow package
 * manager before the taps. Later, activity checking is turned on and an http handler is added, so
 * the first link is expected to take its web fallback.
 */
package com.privodex.Moldiv.main.home.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.privodex.Moldiv.StartApp;
import com.privodex.Moldiv.main.home.content.button.HomeContentButton;
import com.privodex.payment.subscription.SubscriptionLayoutTest;
import com.privodex.support.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The home link row sends each app's intent, or its store page when the app is missing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeLinkMenuViewTest {

    /**
     * Scrolls first, so the tap lands on the button even when the row lies below the visible part
     * of home.
     */
    private static void tap(View view) {
        Screens.scrollTo(view);
        Screens.tap(view);
    }

    /**
     * Pops the next started activity and flattens it to "action data package", plus the
     * component's class name when one is set. It returns null once none is left, so a second call
     * right after a tap checks that the tap started exactly one activity.
     */
    private static String sent(Application app) {
        Intent intent = app == null ? null : shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getData() + " " + intent.getPackage()
                + (intent.getComponent() == null ? "" : " " + intent.getComponent().getClassName());
    }

    @Test
    public void eachLinkSendsTheAppsIntentOrItsStorePage() {
        Application app = RuntimeEnvironment.getApplication();
        List<Activity> chain = StartApp.launch();
        HomeLinkMenuView links = SubscriptionLayoutTest.find(chain.get(chain.size() - 1).getWindow().getDecorView(), HomeLinkMenuView.class);
        List<HomeContentButton> buttons = new ArrayList<>();
        collect(links, buttons);
        // The row must have four buttons. The expected array lines up with them in the order
        // collect finds them.
        assertEquals(4, buttons.size());

        // VideoLab is installed (with a launcher activity); RookieCam is not.
        ComponentName videoLab = new ComponentName("com.privodex.videolab", "com.privodex.videolab.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(videoLab);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(videoLab, launcher);

        String[] expected = {
                "android.intent.action.VIEW http://instagram.com/_u/exampleapp com.instagram.android",
                "android.intent.action.VIEW https://www.youtube.com/_u/@ExampleStudio com.youtube.android",
                "android.intent.action.MAIN null com.privodex.videolab com.privodex.videolab.Main",
                "android.intent.action.VIEW market://details?id=com.privodex.rookie null"};
        for (int i = 0; i < 4; i++) {
            tap(buttons.get(i));
            assertEquals(expected[i], sent(app));
            assertNull(sent(app));
        }

        // The "created by" title opens the maker's store page.
        tap(links.getTitleButton());
        assertEquals("android.intent.action.VIEW https://play.google.com/store/apps/dev?id=YOUR_GOOGLE_PLAY_DEVELOPER_ID null", sent(app));

        // Without the Instagram app the web page is sent instead.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Web");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, viewFilter());
        tap(buttons.get(0));
        assertEquals("android.intent.action.VIEW http://instagram.com/exampleapp null", sent(app));
    }

    /**
     * Matches VIEW intents for http URIs in the default category, the form the fallback web intent
     * has to resolve against.
     */
    private static IntentFilter viewFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        return filter;
    }

    /**
     * Depth-first walk that adds HomeContentButtons in child order without looking inside them, so
     * the list follows the layout's view order.
     */
    private static void collect(View v, List<HomeContentButton> out) {
        if (v instanceof HomeContentButton) out.add((HomeContentButton) v);
        else if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }
}
