package com.privodex.payment.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.privodex.GlobalResource;
import com.privodex.Moldiv.StartApp;
import com.privodex.Moldiv.main.home.HomeView;
import com.privodex.payment.subscription.SubscriptionLayoutTest;
import com.pelratec.glio.capture.GLIOCaptureActivity;
import com.pelratec.glio.capture.manager.GLIOCaptureControlManager;
import com.pelratec.glio.capture.model.GLIOCaptureFilter;
import com.pelratec.glio.capture.service.GLIOCapturePremiumService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Job 10: tell a friend to unlock a filter in the camera; the "freed" flags it sets. */
@RunWith(RobolectricTestRunner.class)
public class InAppFreeTest {

    private static AlertDialog dialog(String title) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
        return dialog;
    }

    @Test
    public void tellingAFriendFromTheCameraFreesTheReviewFilter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Activity> chain = StartApp.launch();
        HomeView home = SubscriptionLayoutTest.find(chain.get(chain.size() - 1).getWindow().getDecorView(), HomeView.class);
        home.homeEvented(home, "camera", null);
        SubscriptionLayoutTest.idle(500);
        Intent next = shadowOf(app).getNextStartedActivity();
        GLIOCaptureActivity camera = (GLIOCaptureActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        SubscriptionLayoutTest.idle(500);

        GLIOCapturePremiumService service = GLIOCapturePremiumService.getService();
        GLIOCaptureFilter filter = new GLIOCaptureFilter();
        filter.freeWithReview = true;
        assertFalse(service.getOwnedFilter(filter));

        // Picking a filter that is free after telling a friend: the rate/unlock dialog; OK sets the flags.
        camera.onControlEvent(GLIOCaptureControlManager.EventType.FREE, "Heavy Rain");
        dialog(GlobalResource.getString("rate_unlock")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SubscriptionLayoutTest.idle(100);
        assertTrue(InAppFree.getFreedForKey("Filter"));
        assertTrue(InAppFree.getFreedForKey("Filter", InAppFree.getVersionString()));
        assertTrue(InAppFree.getFreed());
        assertFalse(InAppFree.getFreedForKey("Filter", "0.0.1"));
        assertFalse(InAppFree.getFreedForKey("Edit"));
        assertTrue(service.getOwnedFilter(filter));

        // The message to a friend goes out; on return, the thanks dialog.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String message = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra("sms_body");
        assertTrue(message, message.startsWith(GlobalResource.getString("tell_a_friend_message")));
        shadowOf(camera).receiveResult(share, Activity.RESULT_OK, null);
        SubscriptionLayoutTest.idle(700);
        dialog(GlobalResource.getString("thank_you"));
    }
}
