package com.privodex.Moldiv.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.pelratec.glio.camera.GLIOCameraDefaults;
import com.pelratec.glio.camera.ui.GLIOCameraLayout;
import com.pelratec.glio.capture.ui.option.GLIOCaptureShutterButtonView;
import com.privodex.support.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 13 (older screen): the beauty camera, opened as the legacy home starts it. */
@RunWith(RobolectricTestRunner.class)
public class BeautyCaptureActivityTest {

    @Test
    public void showsTheCameraPreviewAndShutterWithTheBeautyDefaults() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BeautyCaptureActivity activity = Robolectric.buildActivity(BeautyCaptureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BeautyCaptureActivity.class)).setup().get();
        Screens.idle(500);

        View root = activity.getWindow().getDecorView();
        assertEquals(1, Screens.views(root, GLIOCameraLayout.class).size());
        assertEquals(1, Screens.views(root, GLIOCaptureShutterButtonView.class).size());
        assertTrue(GLIOCameraDefaults.getDefaults() instanceof BeautyCaptureDefaults);
        assertFalse(activity.isFinishing());
    }
}
