package com.privodex.Moldiv.edit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.privodex.GlobalContext;
import com.privodex.HostGLES20Shadow;
import com.privodex.HostSAXParserFactory;
import com.privodex.Moldiv.StartApp;
import com.privodex.Moldiv.main.home.HomeView;
import com.privodex.support.Screens;
import com.pelratec.glio.capture.manager.GLIOCaptureLayoutManager;
import com.pelratec.glio.capture.manager.GLIOCaptureThemeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;
import java.util.List;

/** Job 5: the camera from home, with the photo screen's themes and layouts, on Robolectric's camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostGLES20Shadow.class)
public class PhotoCaptureTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void deviceSaxParser() {
        System.setProperty("javax.xml.parsers.SAXParserFactory", HostSAXParserFactory.class.getName());
    }

    @After
    public void endProcess() {
        GlobalContext.unregister();
    }

    @Test
    public void homeCameraOpensTheBackCameraWithThePhotoFilterAndLayoutDefaults() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);

        List<Activity> chain = StartApp.launch();
        HomeView home = Screens.views(chain.get(chain.size() - 1).getWindow().getDecorView(), HomeView.class).get(0);
        home.homeEvented(home, "camera", null);
        Screens.idle(500);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity capture = Robolectric.buildActivity(PhotoCaptureActivity.class, intent).setup().get();
        Screens.idle(1000);

        // The window system hands the preview its surface.
        SurfaceView preview = Screens.views(capture.getWindow().getDecorView(), SurfaceView.class).get(0);
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, preview.getWidth(), preview.getHeight());
            }
        };
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
        }
        Screens.idle(2000);

        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals("LOVELY", GLIOCaptureThemeManager.getManager().getCurrentFilterName());
        assertEquals(2, GLIOCaptureLayoutManager.getManager().getLayoutCollections().size());
        assertEquals(Arrays.asList("Basic", "Square"), Arrays.asList(GLIOCaptureLayoutManager.getManager().getLayoutCollections().get(0).name,
                GLIOCaptureLayoutManager.getManager().getLayoutCollections().get(1).name));
        assertEquals("basic_1x1", GLIOCaptureLayoutManager.getManager().getSelectedLayout().name);
    }
}
