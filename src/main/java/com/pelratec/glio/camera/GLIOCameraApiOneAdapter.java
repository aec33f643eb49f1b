/*
 * Drives one device camera through the legacy android.hardware.Camera API for the
 * GLIOCameraApiAdapter base. open() must run first: it opens the camera, picks capture and preview
 * sizes and the highest preview frame rate, binds the preview to the shared surface texture,
 * builds the feature object and signals apiOpened. After that, focus, metering, flash,
 * white-balance and zoom calls all edit one cached Camera.Parameters object and push it through
 * setCameraParameters. start() begins preview and face detection, stop() turns the flash off and
 * halts preview, and close() releases the camera. capture() takes one JPEG at a time, guarded by
 * the shared cameraCapturing flag.
 */
package com.pelratec.glio.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;
import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.pelratec.glio.GLIOEngine;
import com.pelratec.glio.capture.model.GLIOCaptureSize;
import com.pelratec.glio.model.GLIOFaceInfo;
import com.pelratec.glio.model.GLIOTransformMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GLIOCameraApiOneAdapter extends GLIOCameraApiAdapter {

    
    // CAMERA API ONE
    private Camera camera;
    
    /**
     * Filled by Camera.getCameraInfo in open(); before that it holds the class defaults, whose
     * facing value of 0 is CAMERA_FACING_BACK.
     */
    private Camera.CameraInfo cameraInfo    = new Camera.CameraInfo();
    /**
     * The one parameter set for the open camera, obtained in open() and edited in place; edits
     * reach the camera only when passed to setCameraParameters, and it is null until open() runs.
     */
    private Camera.Parameters cameraParameters;
    

    public GLIOCameraApiOneAdapter(Context context) {
        super(context);
    }

    /**
     * Clears focus and metering areas and the exposure lock in cameraParameters, then lets
     * setFocusMode push them; if neither continuous-picture nor auto focus is supported,
     * setFocusMode pushes nothing and these edits stay local.
     */
    @Override
    public void changeToContinuousFocusMode() {

        // A maximum of zero means the device takes no focus areas, so the reset is skipped for it.
        if (cameraParameters.getMaxNumFocusAreas() != 0) {
            cameraParameters.setFocusAreas(null);
        }

        if (cameraParameters.getMaxNumMeteringAreas() != 0) {
            cameraParameters.setMeteringAreas(null);
        }

        if (cameraParameters.isAutoExposureLockSupported()) {
            cameraParameters.setAutoExposureLock(false);
        }

        // Ends any autofocus cycle started by setAutoFocusCallBack before the mode changes.
        camera.cancelAutoFocus();

        setFocusMode(GLIOCameraApiFeature.FocusMode.CONTINUOUS_PICTURE);
        // Reports success with the second flag true, unlike the AUTO path in setAutoFocusCallBack,
        // which passes false.
        focusCallback.focusChanged(true, true);

    }

    /**
     * After the base class applies its stored feature values, focus is reset to continuous mode.
     */
    @Override
    public void setFeatureValues() {
        super.setFeatureValues();

        changeToContinuousFocusMode();

    }

    /**
     * 카메라 설정
     */
    private void setCameraParameters(Camera.Parameters parameters) {

        // A RuntimeException from setParameters is printed and dropped, so callers carry on with
        // cameraParameters holding values the camera may not have accepted.
        try {

            camera.setParameters(parameters);

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }

    
    /**
     * CAMERA INFO
     */
    
    @Override
    public AGOrientation getCameraOrientation() {

        // A back camera subtracts the display's default rotation from the sensor orientation and a
        // front camera adds it; a sensor at 90 with a default rotation of 90 passes 0 for back and
        // 180 for front to fromInt.
        int defaultRotation = GlobalFeature.getDisplayDefaultRotation();

        if (!isFrontFacing()) {
            return AGOrientation.fromInt(cameraInfo.orientation - defaultRotation);
        } else {
            return AGOrientation.fromInt(cameraInfo.orientation + defaultRotation);
        }

    }

    /**
     * Both facings flip vertically; only the sign of the extra 90-degree rotation depends on
     * facing.
     */
    @Override
    public GLIOTransformMode getPreviewBaseTransformMode() {

        if (!isFrontFacing()) {
            return GLIOTransformMode.getTransformMode(getCameraOrientation(), AGFlip.VERTICAL, -90);
        } else {
            return GLIOTransformMode.getTransformMode(getCameraOrientation(), AGFlip.VERTICAL, 90);
        }

    }

    @Override
    public GLIOTransformMode getPreviewCaptureTransformMode() {
        // The capture transform undoes the preview base transform and then turns a further 90
        // degrees.
        return GLIOTransformMode.getInvertTransformMode(getPreviewBaseTransformMode()).rotate(90);
    }

    
    /**
     * CAMERA DIRECTION
     */
    
    @Override
    public boolean isFrontFacing() {
        // Any facing other than CAMERA_FACING_FRONT is handled as back-facing by the orientation
        // and transform methods.
        return (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
    }


    /**
     * CAMERA ADJUST OPTION
     */
    
    @Override
    public void checkMaximumCaptureSize(Context context) {

        // SharedPreferences 서비스 객체 생성
        final SharedPreferences sharedPreferences = GlobalPreferences.getSharedPreferences(context);
        // 에디터 생성
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        int maximumWidth = 0, maximumHeight = 0;

        // The result is cached under two preference keys; only when both exist are they reused, so
        // once stored the camera is never opened again here.
        if (sharedPreferences.contains(
                "JBGLCamera_MaximumCaptureWidth") &&
                sharedPreferences.contains(
                        "JBGLCamera_MaximumCaptureHeight")) {

            maximumWidth    = sharedPreferences.getInt("JBGLCamera_MaximumCaptureWidth", 0);
            maximumHeight   = sharedPreferences.getInt("JBGLCamera_MaximumCaptureHeight", 0);

        } else {

            List<AGSize> captureSizeList = new ArrayList<>();

            // Camera 0 is used when the device has one camera or when no back camera is found.
            int openCameraId = 0;

            // The loop keeps the last back-facing id; with ids 0 back, 1 front, 2 back it picks 2.
            if (Camera.getNumberOfCameras() > 1) {

                // 마지막 후면 카메라를 사용
                for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {

                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);

                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        openCameraId = i;
                    }

                }

            }

            // This local camera shadows the field, so the adapter's own camera is untouched;
            // Camera.open throws a RuntimeException if the camera cannot be opened, and nothing
            // here catches it.
            Camera camera = Camera.open(openCameraId);
            Camera.Parameters parameters = camera.getParameters();

            captureSizeList.addAll(GLIOCaptureSize.getSizeList(parameters.getSupportedPictureSizes()));
            camera.release();

            // Picks one picture size from the supported list, passing the GL maximum texture
            // length and a 4:3 ratio.
            GLIOCaptureSize captureSize = GLIOCaptureSize.getOnlyCaptureSize(captureSizeList,
                    GlobalFeature.getGlMaximumTextureLength(), 4, 3);

            maximumWidth    = captureSize.captureWidth;
            maximumHeight   = captureSize.captureHeight;

            // 편집본 저장
            editor.putInt("JBGLCamera_MaximumCaptureWidth", maximumWidth);
            editor.putInt("JBGLCamera_MaximumCaptureHeight", maximumHeight);
            // commit writes synchronously; its boolean result is ignored.
            editor.commit();

        }

        // Both the cached and the freshly measured size end up published here.
        GlobalFeature.setMaximumCameraCaptureSize(maximumWidth, maximumHeight);

    }
    
    @Override
    public void setFocusMode(GLIOCameraApiFeature.FocusMode focusMode) {
        setFocusMode(focusMode, true);
    }

    /**
     * valueAlreadyInSet true pushes the parameters at once; false only edits cameraParameters so a
     * caller such as setMeteringArea can batch more edits and push once.
     */
    public void setFocusMode(GLIOCameraApiFeature.FocusMode focusMode, boolean valueAlreadyInSet) {

        // The requested mode is recorded even when it is unsupported and nothing else changes.
        cameraFeature.focusMode = focusMode;

        if (cameraFeature.isSupportedFocusMode(focusMode)) {

            cameraParameters.setFocusMode(focusMode.asApiOneString());

            if (valueAlreadyInSet) {
                setCameraParameters(cameraParameters);
            }

        } else if (focusMode == GLIOCameraApiFeature.FocusMode.CONTINUOUS_PICTURE &&
                    cameraFeature.isSupportedFocusMode(GLIOCameraApiFeature.FocusMode.AUTO)) {

            // Only CONTINUOUS_PICTURE falls back, to AUTO; cameraFeature.focusMode still says
            // CONTINUOUS_PICTURE while the camera runs AUTO, and other unsupported modes leave the
            // parameters as they were.
            cameraParameters.setFocusMode(GLIOCameraApiFeature.FocusMode.AUTO.asApiOneString());

            if (valueAlreadyInSet) {
                setCameraParameters(cameraParameters);
            }

        }

    }

    /**
     * Starts one autofocus cycle; its result is ignored while a capture runs or when no
     * focusCallback is set.
     */
    public void setAutoFocusCallBack() {

        Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {

                if (focusCallback != null && !cameraCapturing) {

                    // Checks the cached parameter string, so it follows the last mode set here,
                    // including the AUTO fallback; in continuous-picture mode cancelAutoFocus
                    // releases the lock that autoFocus takes, and other modes report nothing.
                    if (cameraParameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        camera.cancelAutoFocus();
                    } else if (cameraParameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        focusCallback.focusChanged(success, false);
                    }

                }

            }
        };

        // autoFocus throws when the camera cannot focus, for example without a running preview;
        // the exception is printed and no callback will arrive.
        try {
            camera.autoFocus(autoFocusCallback);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }

    /**
     * Order matters: areas are cleared and the focus mode chosen without pushing, the new areas
     * and lock are set, and everything is pushed once before autofocus starts. Camera.Area expects
     * rect in the driver's -1000..1000 coordinate space, so callers must pass it already
     * converted.
     */
    @Override
    public void setMeteringArea(final Rect rect,
                                 final GLIOCameraApiFeature.MeteringMode meteringMode) {

        cancelFocusAndMetering(false);

        if (meteringMode == GLIOCameraApiFeature.MeteringMode.CONTINUOUS) {
            setFocusMode(GLIOCameraApiFeature.FocusMode.CONTINUOUS_PICTURE, false);
        } else {
            setFocusMode(GLIOCameraApiFeature.FocusMode.AUTO, false);
        }

        List<Camera.Area> listFocusArea = new ArrayList<>();
        // The same single area serves for focus and metering; 1000 is the top of the 1..1000
        // weight range, and with one area its weight has nothing to compete with.
        listFocusArea.add(new Camera.Area(rect, 1000));

        if (cameraParameters.getMaxNumFocusAreas() != 0) {
            cameraParameters.setFocusAreas(listFocusArea);
        }

        if (cameraParameters.getMaxNumMeteringAreas() != 0) {
            cameraParameters.setMeteringAreas(listFocusArea);
        }

        if (cameraParameters.isAutoExposureLockSupported()) {

            // Only LOCK freezes exposure; CONTINUOUS and any other mode leave it unlocked.
            if (meteringMode == GLIOCameraApiFeature.MeteringMode.LOCK) {
                cameraParameters.setAutoExposureLock(true);
            } else {
                cameraParameters.setAutoExposureLock(false);
            }

        }

        setCameraParameters(cameraParameters);
        // Autofocus starts only after the parameters are pushed, so the cycle uses the new areas.
        setAutoFocusCallBack();

    }

    /**
     * Passing false lets a caller stack further edits before one push, as setMeteringArea does.
     */
    public void cancelFocusAndMetering(boolean needSet) {

        if (cameraParameters.getMaxNumFocusAreas() != 0) {
            cameraParameters.setFocusAreas(null);
        }

        if (cameraParameters.getMaxNumMeteringAreas() != 0) {
            cameraParameters.setMeteringAreas(null);
        }

        if (cameraParameters.isAutoExposureLockSupported()) {
            cameraParameters.setAutoExposureLock(false);
        }

        if (needSet) {
            setCameraParameters(cameraParameters);
        }

    }

    @Override
    public void setFlashMode(final GLIOCameraApiFeature.FlashMode flashMode) {

        // Leaving TORCH for any mode but OFF first switches the flash off and applies that, then
        // sets the new mode 0.1 second later on the main thread. cameraFeature.flashMode stays
        // TORCH until then, so another call in that window takes this branch again.
        if (cameraFeature.flashMode == GLIOCameraApiFeature.FlashMode.TORCH &&
                flashMode != GLIOCameraApiFeature.FlashMode.OFF) {

            // OFF
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            setCameraParameters(cameraParameters);

            // ON / AUOT 0.1초 뒤에 적용
            AppThread.runAsync(new Runnable() {
                                   @Override
                                   public void run() {

                                       // Skips the change if close() released the camera during
                                       // the delay.
                                       if (camera != null) {

                                           cameraParameters.setFlashMode(flashMode.asApiOneString());
                                           setCameraParameters(cameraParameters);

                                           cameraFeature.flashMode = flashMode;

                                       }

                                   }
                               },
                    AppThread.Type.MAIN,
                    0.1f);

        } else {

            cameraParameters.setFlashMode(flashMode.asApiOneString());
            setCameraParameters(cameraParameters);

            cameraFeature.flashMode = flashMode;

        }

    }

    @Override
    public void setWhiteBalanceMode(final GLIOCameraApiFeature.WhiteBalanceMode whiteBalanceMode) {

        // The modes go in as raw parameter keys with no support check here; cameraFeature records
        // the mode whether or not the camera accepted it.
        cameraParameters.set("whitebalance", whiteBalanceMode.asApiOneString());
        cameraParameters.set("auto-whitebalance-lock", "false"); // "true" or "false"
        setCameraParameters(cameraParameters);

        cameraFeature.whiteBalanceMode = whiteBalanceMode;

    }

    @Override
    public float getMinimumZoomScale() {
        return 1.0f;
    }

    @Override
    public float getMaximumZoomScale() {

        // Zoom ratios are percentages indexed 0..getMaxZoom(); with no ratios the scale is 1.0.
        List<Integer> rates = cameraParameters.getZoomRatios();
        int index = cameraParameters.getMaxZoom();

        if(rates == null || rates.size() <= 0)
            return 1.0f;

        // Reads the last ratio, so a list ending in 400 gives 4.0.
        return (float)rates.get(index)/100.0f;

    }

    @Override
    public void setZoomScale(float newZoomScale) {

        // The requested scale is stored even when the camera has no zoom ratios.
        zoomScale = newZoomScale;

        List<Integer> rates = cameraParameters.getZoomRatios();

        if (rates == null || rates.size() <= 0) {
            return;
        }

        int nowZoom = cameraParameters.getZoom();
        int minZoom, maxZoom, setZoom;

        float newScale = newZoomScale * 100.0f;
        minZoom = 0;
        maxZoom = cameraParameters.getMaxZoom();

        // minZoom ends at the highest index whose ratio is at or below the target, and maxZoom at
        // the lowest index at or above it. The scan covers indices 0..getMaxZoom().
        for (int i = 0; i <= cameraParameters.getMaxZoom(); i++) {
            if (newScale >= rates.get(i)) {  //작거나 같은 배율 중 가장 큰 배율
                minZoom = i;
            }
        }

        for (int i = cameraParameters.getMaxZoom(); i >= 0; i--) {
            if (newScale <= rates.get(i)) {  //크거나 같은 배율 중 가장 작은 배율
                maxZoom = i;
            }
        }

        // For ratios 100, 150, 200, 300 and a scale of 1.7 (170), minZoom is 1 and maxZoom 2; 150
        // is 20 away and 200 is 30, so index 1 wins, and a tie goes to maxZoom. Targets below or
        // above every ratio resolve to index 0 or the last index.
        if (Math.abs(rates.get(minZoom) - newScale) < Math.abs(rates.get(maxZoom) - newScale)) {
            setZoom = minZoom;
        } else
            setZoom = maxZoom;

        // The parameters are pushed only when the chosen index differs from the current one.
        if (nowZoom != setZoom) {

            cameraParameters.setZoom(setZoom);
            setCameraParameters(cameraParameters);

        }

    }

    @Override
    public void capture(final CaptureDataCallback listener) {

        // cameraCapturing blocks a second takePicture. It is cleared when the listener runs the
        // completion runnable, or at once when there is no listener.
        if (cameraCapturing) {
            return;
        }

        // Stops any focus cycle before the shot; setAutoFocusCallBack also ignores results once
        // cameraCapturing is set.
        camera.cancelAutoFocus();

        cameraCapturing = true;
        // Shutter and raw callbacks are null; only the JPEG callback is used, matching the JPEG
        // format set in open().
        camera.takePicture(
                null,
                null,
                new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(final byte[] captureData, android.hardware.Camera camera) {

                        if (listener != null) {

                            // The bytes go to the listener through AppThread with Type.NEW, not on
                            // the callback's thread; the listener must run the completion
                            // runnable, or every later capture() returns at once.
                            AppThread.runAsync(new Runnable() {
                                                   @Override
                                                   public void run() {

                                                       Log.e("GLCameraApiAdapter", "CAPTURE START");

                                                       listener.captureDataUpdated(
                                                               captureData,
                                                               new Runnable() {
                                                                   @Override
                                                                   public void run() {

                                                                       Log.e("GLCameraApiAdapter", "CAPTURE END!!");

                                                                       if (cameraFeature.flashMode == GLIOCameraApiFeature.FlashMode.TORCH) {

                                                                           cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                                                           setCameraParameters(cameraParameters);

                                                                       }

                                                                       // Cleared after the torch is switched off, so a new
                                                                       // capture cannot start in between.
                                                                       cameraCapturing = false;

                                                                   }
                                                               });

                                                   }
                                               },
                                    AppThread.Type.NEW);

                        } else {
                            // Without a listener nothing else would clear the flag.
                            cameraCapturing = false;
                        }

                    }
                });

    }

    @Override
    public boolean useCapture() {
        return true;
    }

    /**
     * Must precede every other call here, since camera and cameraParameters are null until it
     * runs; the surfaceTexture from the base class must already exist.
     */
    @Override
    public void open(Context context, int cameraId) {
        super.open(context, cameraId);

        // ========================================================================================================== //
        // CAMERA OPEN
        // ========================================================================================================== //

        // CAMERA OPEN
        camera = Camera.open(cameraId);

        // CAMERA INFO SETTING
        Camera.getCameraInfo(cameraId, cameraInfo);

        // CAMERA PARAMETERS
        cameraParameters = camera.getParameters();

        // CAMERA INFO LOG
        Log.i("GLCameraApiAdapter", "CAMERA ORIENTATION : " + getCameraOrientation()); // LOG

        // CAMERA PARAMETERS - SIZE
        captureSize = GLIOCaptureSize.getCaptureAndPreviewSize(
                GLIOCaptureSize.getSizeList(cameraParameters.getSupportedPreviewSizes()),
                GLIOCaptureSize.getSizeList(cameraParameters.getSupportedPictureSizes()),
                GlobalFeature.getGlMaximumTextureLength(), GlobalFeature.getScreenStandardLength(), 4, 3);

        // Sizes come from one selection that weighs preview sizes, picture sizes, the GL texture
        // limit, the screen length and a 4:3 ratio.
        cameraParameters.setPictureSize(captureSize.captureWidth, captureSize.captureHeight);
        cameraParameters.setPreviewSize(captureSize.previewWidth, captureSize.previewHeight);

        // GLIOCameraDevice STATIC VALUE SETTING
        GLIOCameraDevice.setRecentParameterString(cameraParameters.flatten());
        GLIOCameraDevice.setRecentOrientationString(getCameraOrientation().toString());
        GLIOCameraDevice.setRecentCaptureSize(captureSize.captureWidth, captureSize.captureHeight);
        GLIOCameraDevice.setRecentPreviewSize(captureSize.previewWidth, captureSize.previewHeight);
        GLIOCameraDevice.setRecentEngineSupported(GLIOEngine.isSupport());

        // CAMERA PARAMETERS - FPS
        int fpsValue = 0;

        // Supported ranges are in frames per second times 1000; this finds the highest upper bound
        // among them.
        for (int[] range : cameraParameters.getSupportedPreviewFpsRange()) {

            if (fpsValue < range[1]) {
                fpsValue = range[1];
            }

        }

        int[] nowFPSRange = new int[2];
        cameraParameters.getPreviewFpsRange(nowFPSRange);

        // For ranges 15000-30000 and 7500-30000 and a current 15000-24000, the loop keeps the
        // lowest minimum with upper bound 30000 and sets 7500-30000; when the current maximum
        // already equals it, nothing changes.
        if (fpsValue != nowFPSRange[1]) { //기본 프리뷰fps가 최대fps가 아닐 경우

            int bestFPSMin = 999999;
            int resultBestMax = 0;
            int resultBestMin = 0;

            for (int[] range : cameraParameters.getSupportedPreviewFpsRange()) {

                if (fpsValue == range[1] && //이번에 정해놓은 fps최대값과 같은 경우
                        range[0] < bestFPSMin) { //이번에 정해놓은 fps최소값보다 더 작은 경우
                    resultBestMax = range[1]; // 바로 대입
                    bestFPSMin = range[0];
                    resultBestMin = bestFPSMin; // 바로 대입
                }

            }

            // A best range whose minimum is 0 is never applied.
            if (resultBestMax != 0 && resultBestMin != 0) {
                cameraParameters.setPreviewFpsRange(resultBestMin, resultBestMax);
            }

        }

        // CAMERA PARAMETERS - PICTURE
        cameraParameters.setPictureFormat(ImageFormat.JPEG);
        // A 0x0 size tells the camera to put no thumbnail in the JPEG.
        cameraParameters.setJpegThumbnailSize(0, 0);

        // CAMERA SETTING
        camera.setParameters(cameraParameters);

        // SURFACE TEXTURE
        try {
            // An IOException is printed and open() carries on without a preview target.
            camera.setPreviewTexture(surfaceTexture.getTexture());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // CAMERA FEATURE INIT
        cameraFeature = new GLIOCameraApiOneFeature(camera, cameraParameters, isFrontFacing());

        // ALL OPENED
        AppThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                // apiOpened is handed to AppThread.runAsyncOnMain rather than called inline.
                apiCallback.apiOpened();
            }
        });

        // ========================================================================================================== //
        // CAMERA CONFIG
        // ========================================================================================================== //

        configuredCameraFeature();

    }

    /**
     * Nulling camera also makes a pending delayed flash change skip; cameraParameters is kept.
     */
    @Override
    public void close() {

        if (camera != null) {
            // The preview callback is cleared before release so no frame callback reaches a
            // released camera.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }

        super.close();

    }

    /**
     * Preview is started before the base start and the runnable; an exception is printed and face
     * detection setup still runs.
     */
    @Override
    public void start(Runnable runnable) {

        try {

            camera.startPreview();

            super.start();

            if (runnable != null) {
                AppThread.runAsyncOnMain(runnable);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // FACE CALLBACK SETTING
        try {

            // Face detection is wired only when the device reports it can detect at least one
            // face.
            if (cameraParameters.getMaxNumDetectedFaces() > 0) {

                camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                    @Override
                    public void onFaceDetection(Camera.Face[] faces, Camera camera) {

                        // Empty face arrays are not forwarded, so consumers get no notice when
                        // faces disappear.
                        if (faces.length > 0) {

                            ArrayList<GLIOFaceInfo> listFaceInfo = new ArrayList<>();

                            for (int i = 0; i < faces.length; i++) {

                                Camera.Face f = faces[i];

                                // Drops faces more than twice as tall as wide: 100x150 is kept
                                // (200 > 150), 60x130 is dropped (120 < 130).
                                if (f.rect.width() * 2 > f.rect.height()) {

                                    GLIOFaceInfo faceData = new GLIOFaceInfo(
                                            f.id,
                                            f.leftEye, f.rightEye, f.mouth,
                                            f.rect,
                                            f.score,
                                            0.75f,
                                            getOptimizedOrientation().asInt());

                                    listFaceInfo.add(faceData);

                                }

                            }

                            // If every face was filtered out, an empty array is still delivered.
                            GLIOFaceInfo [] faceArray = listFaceInfo.toArray(new GLIOFaceInfo[listFaceInfo.size()]);

                            if (faceCallback != null) {
                                faceCallback.faceDetected(faceArray);
                            }

                        }

                    }

                });

                try {
                    camera.startFaceDetection(); // 얼굴인식 시작 / 카메라 종료는 자동으로 멈춤

                } catch (Exception e) {  // 만일 지원하지 않으면 얼굴인식을 사용할 수 없다.
                    e.printStackTrace();
                }

            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        logCameraParameters();

    }

    @Override
    public void stop(final Runnable completion) {

        // The base stop runs first; the flash-off push, focus cancel and preview stop follow only
        // while a camera is held.
        super.stop();

        if (camera != null) {

            try {

                // Turning the flash off before stopping keeps the torch from staying lit.
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                setCameraParameters(cameraParameters);

                camera.cancelAutoFocus();

                camera.stopPreview();
                camera.setPreviewCallback(null);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The completion runs even when no camera was held or a step threw.
        if (completion != null) {
            AppThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {

                    completion.run();

                }
            });
        }

    }

    /**
     * Logs the whole flattened parameter string, then again its last 2000 characters when it is
     * longer.
     */
    public void logCameraParameters() {

        try {

            String flatten = cameraParameters.flatten();
            Log.i("GLCameraApiAdapter", flatten);

            // A 5000-character string gives the full entry plus a second entry with characters
            // 3000 to 4999.
            if (flatten.length() > 2000) {
                String substring = flatten.substring(flatten.length() - 2000);
                Log.i("GLCameraApiAdapter", substring);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
