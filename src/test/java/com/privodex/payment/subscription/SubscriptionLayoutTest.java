/*
 * Launches the app fresh, closes any prompt shown at start, and opens the subscription prompt from
 * home before each test. The tests check that closing removes it without a dialog, that the plan
 * rows select exclusively, that continue and restore end in dialogs without granting premium when
 * no store is connected, and that the policy links start intents for the configured URIs. A final
 * test checks that the top banner's image is set only when the main looper runs.
 */
package com.privodex.payment.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.StartApp;
import com.privodex.Moldiv.main.home.HomeView;
import com.privodex.Moldiv.main.home.content.top.HomeTopView;
import com.privodex.support.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/** The subscription prompt from home for a user who is not premium; no store, so nothing unlocks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubscriptionLayoutTest {

    /**
     * Searches depth-first, testing the parent before its children, and returns the first instance
     * of type or null. A matching ViewGroup is returned without looking inside it.
     */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Sleeps for real, so other threads get wall-clock time, then advances the main looper by the
     * same span so delayed main-thread work also runs. With 0 it runs only what is already due.
     */
    public static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A later start shows the subscription prompt over home: the user closes it with its close button. */
    public static void closeStartPrompt(Activity home) throws InterruptedException {
        Screens.idle(1000);
        // Taps the close button of every prompt found. With none shown, nothing is tapped.
        for (SubscriptionLayout prompt : Screens.views(home.getWindow().getDecorView(), SubscriptionLayout.class)) {
            Screens.tap(prompt.findViewById(GlobalResource.getId("id", "subscription_back_button")));
            Screens.idle(1000);
        }
    }

    private Activity activity;
    private HomeView home;
    private SubscriptionLayout layout;

    /** Home's subscription button, tapped; the prompt slides up. */
    @Before
    public void openThePrompt() throws Exception {
        Screens.freshProcess();
        List<Activity> chain = StartApp.launch();
        activity = chain.get(chain.size() - 1);
        closeStartPrompt(activity);
        home = find(activity.getWindow().getDecorView(), HomeView.class);
        Screens.tap(find(home, HomeTopView.class).getSubscriptionButton());
        Screens.idle(1000);
        layout = home.getSubscriptionLayout();
        assertNotNull(layout);
    }

    /**
     * Resolves the id by name through GlobalResource at run time and searches only inside the
     * prompt.
     */
    private View view(String id) {
        return layout.findViewById(GlobalResource.getId("id", id));
    }

    /** The dialog now shown, as "title|message"; its OK is tapped. */
    private String answerDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        CharSequence title = shadowOf(dialog).getTitle(), message = shadowOf(dialog).getMessage();
        // A null title or message becomes empty. A message-only dialog reads "|message", and a
        // title-only one reads "title|".
        String text = (title == null ? "" : title) + "|" + (message == null ? "" : message);
        Screens.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        return text;
    }

    @Test
    public void theCloseButtonClosesThePromptWithoutARestore() throws Exception {
        Screens.tap(view("subscription_back_button"));
        Screens.idle(1000);

        // Closing must detach the layout from home and from the view tree, with no dialog shown in
        // this test.
        assertNull(home.getSubscriptionLayout());
        assertNull(find(activity.getWindow().getDecorView(), SubscriptionLayout.class));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aPlanRowIsSelectedContinueAsksForTheStoreRestoreFindsNothingAndThePolicyLinksOpen() throws Exception {
        SubscriptionItemButton monthly = (SubscriptionItemButton) view("subscription_select_top_item");
        SubscriptionItemButton yearly = (SubscriptionItemButton) view("subscription_select_middle_item");
        // Yearly starts selected, and tapping monthly moves the selection, so the two rows select
        // exclusively.
        assertTrue(yearly.isSelected());
        Screens.tap(monthly);
        assertTrue(monthly.isSelected());
        assertFalse(yearly.isSelected());
        // A monthly plan shows the continue button's plain title, without the best-value line.
        assertEquals(View.VISIBLE, view("subscription_select_continue_center_title").getVisibility());
        assertEquals(View.INVISIBLE, view("subscription_select_continue_bottom_description").getVisibility());

        // Continue: the store never connected, so the user is told to sign in and stays unpaid.
        Screens.tap(view("subscription_select_continue_button_layout"));
        // The leading "|" means the dialog has no title, only the sign-in message.
        assertEquals("|" + GlobalResource.getString("google_login_message"), answerDialog());
        assertFalse(GlobalPayment.ownedPremium());

        Screens.tap(view("subscription_policy_restore"));
        Screens.idle(500);
        assertEquals(GlobalResource.getString("restore_no_purchase_history") + "|", answerDialog());
        assertFalse(GlobalPayment.ownedPremium());

        Screens.tap(view("subscription_policy_terms_of_use"));
        // Each policy link starts an activity whose data is GlobalFeature's URI, and the prompt
        // stays open afterwards.
        Intent terms = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(GlobalFeature.getTermsUri(), terms.getData());
        Screens.tap(view("subscription_policy_privacy_policy"));
        Intent privacy = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(GlobalFeature.getPrivacyPolicyUri(), privacy.getData());
        assertNotNull(home.getSubscriptionLayout());
    }

    @Test
    public void theTopBannerPutsItsLoadedImageOnTheMainThread() throws Exception {
        // Threads alive before inflating are recorded so that only threads the banner starts are
        // waited for.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        View banner = LayoutInflater.from(activity).inflate(GlobalResource.getId("layout", "subscription_top_banner"), null);
        ImageView image = banner.findViewById(GlobalResource.getId("id", "subscription_top_banner_image"));
        // Waits for the background threads the banner started to end.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only new threads whose names start with "." are joined, for up to ten seconds each.
            if (!before.contains(thread) && thread.getName().startsWith(".")) thread.join(10000);
        }
        // The image has loaded in the background, but only the main thread may set it.
        assertNull(image.getDrawable());
        Screens.idle(0);
        assertNotNull(image.getDrawable());
    }
}
