/*
 * Drives the camera's filter list to the review filter and checks both answers to its
 * tell-a-friend offer. Declining frees nothing, and the camera shows LOVELY once the list closes.
 * Accepting starts a share chooser, frees the "Filter" key for the current version, and makes the
 * premium service treat the filter as owned. The test then returns the share result, dismisses the
 * thanks dialog and takes a shot with that filter.
 */
package com.privodex.payment.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.privodex.GlobalContext;
import com.privodex.GlobalResource;
import com.privodex.HostGLES20Shadow;
import com.privodex.Moldiv.edit.PhotoCaptureTest;
import com.privodex.support.Screens;
import com.privodex.ui.quick.QuickItemLayout;
import com.pelratec.glio.capture.manager.GLIOCaptureThemeManager;
import com.pelratec.glio.capture.manager.GLIOCaptureViewManager;
import com.pelratec.glio.capture.model.GLIOCaptureFilter;
import com.pelratec.glio.capture.service.GLIOCapturePremiumService;
import com.pelratec.glio.preview.ui.GLIOCapturePreviewBottomLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Tell a friend to unlock the camera's review filter; the "freed" flags it sets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGLES20Shadow.class, PhotoCaptureTest.JpegCamera.class})
public class InAppFreeTest {

    @After
    public void endProcess() {
        // Unregisters the shared global context after each test so that what this run registered
        // does not carry into the next.
        GlobalContext.unregister();
    }

    // Takes the latest alert dialog, fails unless it is still showing with the given title, and
    // returns it so the caller can press a button.
    private static AlertDialog dialog(String title) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
        return dialog;
    }

    /** Opens the camera's filter list, drags the named filter into view and taps it. */
    private static void chooseFilter(Activity camera, String name) throws Exception {
        Screens.tap(GLIOCaptureViewManager.getManager().getOptionLayout().getThemeView());
        Screens.idle(1000);
        // Each quick item is cast to a GLIOCaptureFilter by name. A match is scrolled into view
        // before the tap because the tap lands at the view's on-screen centre.
        for (QuickItemLayout<?, ?> item : Screens.views(camera.getWindow().getDecorView(), QuickItemLayout.class)) {
            if (((GLIOCaptureFilter) item.getItem()).name.equals(name)) {
                Screens.scrollTo(item);
                Screens.tap(item);
            }
        }
        Screens.idle(500);
    }

    /** A tap on the camera picture closes the filter list. */
    private static void closeFilters() throws Exception {
        Screens.tap(GLIOCaptureViewManager.getManager().getCameraInterfaceControl());
        Screens.idle(1000);
    }

    @Test
    public void tellingAFriendFromTheCameraFreesTheReviewFilter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity camera = PhotoCaptureTest.openCamera();
        GLIOCaptureThemeManager themes = GLIOCaptureThemeManager.getManager();
        String offer = GlobalResource.getString("rate_unlock");

        // The review filter offers the unlock; "later" unlocks nothing and the camera goes back to its filter.
        chooseFilter(camera, "HEAVY RAIN");
        assertEquals("HEAVY RAIN", themes.getCurrentFilterName());
        GLIOCaptureFilter rain = themes.getCurrentFilter();
        assertTrue(rain.freeWithReview);
        Screens.tap(dialog(offer).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(InAppFree.getFreed());
        assertFalse(GLIOCapturePremiumService.getService().getOwnedFilter(rain));
        closeFilters();
        // With the offer declined, closing the list leaves the camera on LOVELY, and no activity
        // was started.
        assertEquals("LOVELY", themes.getCurrentFilterName());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Chosen again, OK: the message to a friend goes out and only the filter key is freed.
        chooseFilter(camera, "HEAVY RAIN");
        Screens.tap(dialog(offer).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT. Its sms_body only has to begin
        // with the tell-a-friend text.
        String message = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra("sms_body");
        assertTrue(message, message.startsWith(GlobalResource.getString("tell_a_friend_message")));
        // Only the "Filter" key is freed, and only for a version string. It holds for the current
        // one but not for 0.0.1, and "Edit" stays unfreed.
        assertTrue(InAppFree.getFreedForKey("Filter"));
        assertTrue(InAppFree.getFreedForKey("Filter", InAppFree.getVersionString()));
        assertFalse(InAppFree.getFreedForKey("Filter", "0.0.1"));
        assertFalse(InAppFree.getFreedForKey("Edit"));
        assertTrue(GLIOCapturePremiumService.getService().getOwnedFilter(rain));

        // On return, the thanks dialog; the filter stays when the list closes, and the shot is taken with it.
        shadowOf(camera).receiveResult(share, Activity.RESULT_OK, null);
        // The share result goes back to the camera, and the idle gives the thanks dialog time to
        // appear.
        Screens.idle(700);
        Screens.tap(dialog(GlobalResource.getString("thank_you")).getButton(DialogInterface.BUTTON_POSITIVE));
        closeFilters();
        // Unlike after the refusal, the filter now survives the list closing.
        assertEquals("HEAVY RAIN", themes.getCurrentFilterName());
        Screens.tap(GLIOCaptureViewManager.getManager().getOptionLayout().getShutterView());
        Screens.idle(3000);
        // After the shutter and a long idle, the preview's bottom layout must show its edit
        // button, which means the shot completed.
        View edit = Screens.views(camera.getWindow().getDecorView(), GLIOCapturePreviewBottomLayout.class).get(0).getEditButton();
        assertTrue(edit.isShown());
    }
}
