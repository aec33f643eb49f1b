package com.privodex.Moldiv.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalPreferences;
import com.privodex.HostGLES20Shadow;
import com.privodex.HostSAXParserFactory;
import com.privodex.Moldiv.StartApp;
import com.privodex.Moldiv.main.home.content.button.HomeContentButton;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.BasicEditor;
import com.privodex.function.layout.Layout;
import com.privodex.support.Screens;
import com.pelratec.glio.capture.GLIOCaptureActivity;
import com.pelratec.glio.GLIOManager;
import com.pelratec.glio.capture.manager.GLIOCaptureLayoutManager;
import com.pelratec.glio.capture.manager.GLIOCaptureStoreManager;
import com.pelratec.glio.capture.manager.GLIOCaptureThemeManager;
import com.pelratec.glio.capture.manager.GLIOCaptureViewManager;
import com.pelratec.glio.capture.model.GLIOCaptureSize;
import com.pelratec.glio.preview.ui.GLIOCapturePreviewBottomLayout;
import com.pelratec.glio.util.GLIOConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** A shot with the camera from home, with the photo screen's themes and layouts, on Robolectric's camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostGLES20Shadow.class)
public class PhotoCaptureTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void endProcess() throws Exception {
        GlobalContext.unregister();
        // The process ends with the test: the next test's home does not wait for this camera screen to be destroyed.
        Field cameraScreens = GLIOCaptureActivity.class.getDeclaredField("initializeCheckCount");
        cameraScreens.setAccessible(true);
        cameraScreens.setInt(null, 0);
    }

    /**
     * Robolectric's back camera (90 degrees) and accelerometer, then the user taps the camera on home; the window
     * system hands the preview its surface and the phone is held upright. Returns the camera screen.
     */
    public static Activity openCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.setProperty("javax.xml.parsers.SAXParserFactory", HostSAXParserFactory.class.getName());
        ShadowChoreographer.setPaused(true); // the focus indicator blinks until the camera reports focus
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        List<Activity> chain = StartApp.launch();
        for (HomeContentButton button : Screens.views(chain.get(chain.size() - 1).getWindow().getDecorView(), HomeContentButton.class)) {
            if (button.getItem().getCommandName().equals("camera")) Screens.tap(button);
        }
        Screens.idle(500);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoCaptureActivity.class.getName(), intent.getComponent().getClassName());
        Activity capture = Robolectric.buildActivity(PhotoCaptureActivity.class, intent).setup().get();
        Screens.idle(1000);

        giveSurface(capture);
        Screens.idle(2000);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0f, 9.8f, 0f}).build());
        Screens.idle(500);
        return capture;
    }

    @Test
    @Config(shadows = {HostGLES20Shadow.class, PhotoCaptureTest.JpegCamera.class})
    public void homeCameraTakesAShotThatThePhotoEditorOpensAsTheTempJpeg() throws Exception {
        Activity capture = openCamera();

        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals("LOVELY", GLIOCaptureThemeManager.getManager().getCurrentFilterName());
        assertEquals(2, GLIOCaptureLayoutManager.getManager().getLayoutCollections().size());
        assertEquals(Arrays.asList("Basic", "Square"), Arrays.asList(GLIOCaptureLayoutManager.getManager().getLayoutCollections().get(0).name,
                GLIOCaptureLayoutManager.getManager().getLayoutCollections().get(1).name));
        assertEquals("basic_1x1", GLIOCaptureLayoutManager.getManager().getSelectedLayout().name);

        // The user taps the shutter and takes the shot to the editor.
        Screens.tap(GLIOCaptureViewManager.getManager().getOptionLayout().getShutterView());
        Screens.idle(3000);
        Screens.tap(Screens.views(capture.getWindow().getDecorView(), GLIOCapturePreviewBottomLayout.class).get(0).getEditButton());
        Screens.idle(3000);

        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(BasicEditor.EntranceType.CAMERA.asString(), edit.getStringExtra("EntranceType"));
        assertEquals(new File(GlobalControl.getTempPath(), "original.jpg").getPath(), edit.getData().getPath());
        // The camera's 640x480 landscape JPEG, turned upright by the 90-degree back camera.
        Bitmap shot = BitmapFactory.decodeFile(edit.getData().getPath());
        assertEquals(Arrays.asList(480, 640), Arrays.asList(shot.getWidth(), shot.getHeight()));
    }

    @Test
    public void aStoredLayoutThatNoLongerExistsLeavesTheCameraOnItsDefaultLayoutWithItsControlsShown() throws Exception {
        // An earlier version stored a layout of the Basic collection that the current layouts no longer hold.
        GlobalPreferences.getSharedPreferences(app).edit()
                .putString(GLIOCaptureStoreManager.Key.LAYOUT_COLLECTION.toString(), "Basic")
                .putString(GLIOCaptureStoreManager.Key.LAYOUT.toString(), "basic_removed").commit();

        Screens.freshProcess();
        openCamera();

        assertEquals("basic_1x1", GLIOCaptureLayoutManager.getManager().getSelectedLayout().name);
        assertNotNull(GLIOCaptureViewManager.getManager().getOptionLayout().getLayoutView().imageView.getDrawable());
        // The camera's setup ran to its end: its controls faded in.
        assertEquals(1.0f, GLIOCaptureViewManager.getManager().getOptionLayout().getShutterView().getAlpha(), 0.0f);
    }

    @Test
    @Config(shadows = {HostGLES20Shadow.class, PhotoCaptureTest.JpegCamera.class})
    public void backFromTheSaveScreenReturnsToTheShotWhichCanBeSavedAgainAndEdited() throws Exception {
        Screens.freshProcess();
        Activity capture = openCamera();
        Screens.tap(GLIOCaptureViewManager.getManager().getOptionLayout().getShutterView());
        Screens.idle(3000);
        GLIOCapturePreviewBottomLayout bottom = Screens.views(capture.getWindow().getDecorView(), GLIOCapturePreviewBottomLayout.class).get(0);

        // The user saves the shot, leaves the save screen with BACK, saves it once more and leaves again.
        for (int i = 0; i < 2; i++) {
            Screens.tap(bottom.getShareButton());
            Screens.idle(3000);
            capture.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            capture.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            Screens.idle(1000);
        }

        // The shot is still there: its Edit takes it to the editor.
        Screens.tap(bottom.getEditButton());
        Screens.idle(3000);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(new File(GlobalControl.getTempPath(), "original.jpg").getPath(), edit.getData().getPath());
    }

    @Test
    public void theCameraTakesTheLargest4by3PictureUnderTheTextureLimitAndThe4by3PreviewNearestTheScreen() {
        GLIOCaptureSize size = GLIOCaptureSize.getCaptureAndPreviewSize(
                Arrays.asList(new AGSize(1920, 1080), new AGSize(640, 480), new AGSize(1440, 1080), new AGSize(2048, 1536)),
                Arrays.asList(new AGSize(4032, 2268), new AGSize(1600, 1200), new AGSize(4000, 3000), new AGSize(4096, 3072)),
                4096, 1280, 4, 3);
        assertEquals(Arrays.asList(4000, 3000, 1440, 1080),
                Arrays.asList(size.captureWidth, size.captureHeight, size.previewWidth, size.previewHeight));
    }

    /**
     * A GL task that fails, here a second start of the GL layer on the manager the application's start already
     * started, leaves the GL thread running the tasks queued after it: a waiting caller is not left hanging.
     */
    @Test
    public void aFailedGLTaskLeavesTheGLThreadRunningTheTasksAfterIt() throws Exception {
        GLIOManager.register(app, GLIOConfig.GLESVersion.OpenGLES20);
        AtomicBoolean ran = new AtomicBoolean();
        CountDownLatch done = new CountDownLatch(1);
        new Thread(() -> {
            GLIOManager.getManager().runSyncOnGLThread(() -> ran.set(true));
            done.countDown();
        }).start();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(ran.get());
    }

    /**
     * The camera turns a join layout's aspect on each turn of the phone: from one landscape side to the other, a 2x1
     * layout stays 1x2, as its landscape ratio and base size are.
     */
    @Test
    public void aJoinLayoutTurnedFromOneLandscapeSideToTheOtherKeepsItsLandscapeJoinCounts() {
        Map<String, String> xml = new HashMap<>();
        xml.put("name", "basic_2x1");
        xml.put("type", "join");
        xml.put("ratio", "{3,4}");
        xml.put("joinWidth", "2");
        xml.put("joinHeight", "1");
        Layout layout = new Layout(xml);
        layout.changeAspect(AGOrientation.DEGREE_90);
        layout.changeAspect(AGOrientation.DEGREE_270);
        assertEquals("1", layout.getOptions().get("joinWidth"));
        assertEquals("2", layout.getOptions().get("joinHeight"));
        assertEquals(4f, layout.ratio.width, 0f);
    }

    /** A device camera's answer to takePicture: JPEG bytes of a 640x480 frame. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /** The window system hands the camera preview its surface. */
    public static void giveSurface(Activity activity) {
        SurfaceView preview = Screens.views(activity.getWindow().getDecorView(), SurfaceView.class).get(0);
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
    }
}
