/*
 * Runs the beauty camera activity under Robolectric with camera permission granted, a back camera
 * registered as id 0 and a front camera as id 1. The preview is handed its surface and the clock
 * moved on. The test then checks that camera 1 was the last one opened, that the cancel and
 * shutter controls are fully opaque, and that tapping cancel starts the main activity with "start"
 * set to "camera" and leaves the capture activity finishing.
 */
package com.privodex.Moldiv.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import com.pelratec.glio.capture.manager.GLIOCaptureViewManager;
import com.privodex.Moldiv.main.MainActivity;
import com.privodex.support.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;

/** The beauty camera, opened as the legacy home starts it, on Robolectric's cameras. */
@RunWith(RobolectricTestRunner.class)
public class BeautyCaptureActivityTest {

    /**
     * Registers one camera with Robolectric's camera shadow under the given id; only facing and
     * orientation are set, every other field keeps its default.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void theFrontCameraOpensThenTheCancelShowsAndGoesBackToTheHomeCamera() throws Exception {
        ShadowChoreographer.setPaused(true); // the focus indicator blinks until the camera reports focus
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        BeautyCaptureActivity activity = Robolectric.buildActivity(BeautyCaptureActivity.class,
                new Intent(app, BeautyCaptureActivity.class)).setup().get();
        View cancel = GLIOCaptureViewManager.getManager().getOptionLayout().getCancelView();
        // Before the preview has a surface, cancel is fully transparent; the check after idling
        // expects alpha 1.
        assertEquals(0f, cancel.getAlpha(), 0f);

        // The window system hands the preview its surface.
        PhotoCaptureTest.giveSurface(activity);
        Screens.idle(2000);

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1f, cancel.getAlpha(), 0f);
        assertEquals(1f, GLIOCaptureViewManager.getManager().getOptionLayout().getShutterView().getAlpha(), 0f);
        Screens.tap(cancel);
        Screens.idle(500);

        // The intent that cancel started is read from the application shadow's queue of started
        // activities.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("camera", home.getStringExtra("start"));
        assertTrue(activity.isFinishing());
    }
}
