package com.privodex.payment.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.StartApp;
import com.privodex.Moldiv.main.home.HomeView;
import com.privodex.Moldiv.main.home.content.top.HomeTopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Job 9: the subscription prompt from home for a user who is not premium; no store, so nothing unlocks. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionLayoutTest {

    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    public static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ShadowAlertDialog lastDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        return shadowOf(dialog);
    }

    @Test
    public void homeSubscriptionButtonOpensThePromptAndNothingUnlocksWithoutAStore() throws Exception {
        List<Activity> chain = StartApp.launch();
        View root = chain.get(chain.size() - 1).getWindow().getDecorView();
        HomeView home = find(root, HomeView.class);

        find(home, HomeTopView.class).getSubscriptionButton().performClick();
        idle(300);
        SubscriptionLayout layout = home.getSubscriptionLayout();
        assertNotNull(layout);
        assertNotNull(find(root, SubscriptionLayout.class));

        // Continue: the store never connected, so the user is told to sign in and stays unpaid.
        SubscriptionContinueLayout cont = find(layout, SubscriptionContinueLayout.class);
        long t = SystemClock.uptimeMillis();
        cont.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cont.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(300);
        assertEquals(GlobalResource.getString("google_login_message"), String.valueOf(lastDialog().getMessage()));
        assertFalse(GlobalPayment.ownedPremium());

        // Restore finds no purchase history.
        layout.findViewById(GlobalResource.getId("id", "subscription_policy_restore")).performClick();
        idle(500);
        assertEquals(GlobalResource.getString("restore_no_purchase_history"), String.valueOf(lastDialog().getTitle()));
        assertFalse(GlobalPayment.ownedPremium());
    }
}
