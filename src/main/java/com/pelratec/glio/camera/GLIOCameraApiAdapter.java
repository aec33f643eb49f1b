package com.pelratec.glio.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.params.MeteringRectangle;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.pelratec.GlobalSurfaceTexture;
import com.pelratec.glio.capture.model.GLIOCaptureSize;
import com.pelratec.glio.model.GLIOFaceInfo;
import com.pelratec.glio.model.GLIOTransformMode;
import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;

/**
 * Base of the camera API adapters. It owns the preview surface texture and forwards its frames to
 * the ApiCallback. Without a device (the blank adapter) nothing opens and no frame arrives.
 */
public class GLIOCameraApiAdapter {

    public interface ApiCallback {
        void apiOpened();
        void apiSurfaceTextureUpdated(GlobalSurfaceTexture surfaceTexture, AGSize cameraDeviceSize);
    }

    public interface FocusCallback {
        void focusChanged(boolean success, boolean passiveMode);
    }

    public interface FaceCallback {
        void faceDetected(GLIOFaceInfo[] faceInfos);
    }

    public interface CaptureDataCallback {
        void captureDataUpdated(byte[] data, Runnable completion);
    }

    /** Half the side of a metering area, in the -1000..1000 camera area space. */
    private static final int METERING_AREA_HALF = 100;

    protected Context context;
    protected ApiCallback apiCallback;
    protected FocusCallback focusCallback;
    protected FaceCallback faceCallback;

    protected GLIOCameraApiFeature cameraFeature = new GLIOCameraApiFeature();
    protected GLIOCaptureSize captureSize;
    protected GlobalSurfaceTexture surfaceTexture;
    protected float zoomScale = 1.0f;
    protected boolean cameraCapturing;

    private boolean paused;

    public GLIOCameraApiAdapter(Context context) {
        this.context = context;
    }

    /**
     * Maps a normalized point (0..1) to a square camera area in -1000..1000, clipped to that range.
     */
    public static Rect getMeteringArea(AGPointF point) {
        int x = (int) (point.x * 2000f - 1000f);
        int y = (int) (point.y * 2000f - 1000f);

        return new Rect(Math.max(-1000, x - METERING_AREA_HALF), Math.max(-1000, y - METERING_AREA_HALF),
                Math.min(1000, x + METERING_AREA_HALF), Math.min(1000, y + METERING_AREA_HALF));
    }

    /**
     * Maps an area in -1000..1000 onto the sensor's active array.
     */
    protected MeteringRectangle getMeteringRect(Rect sensorArraySize, Rect rect, int weight) {
        float sx = sensorArraySize.width() / 2000f;
        float sy = sensorArraySize.height() / 2000f;

        return new MeteringRectangle(new Rect(
                (int) ((rect.left + 1000) * sx), (int) ((rect.top + 1000) * sy),
                (int) ((rect.right + 1000) * sx), (int) ((rect.bottom + 1000) * sy)), weight);
    }

    public void setApiCallback(ApiCallback apiCallback) {
        this.apiCallback = apiCallback;
    }

    public void setFocusCallback(FocusCallback focusCallback) {
        this.focusCallback = focusCallback;
    }

    public void setFaceCallback(FaceCallback faceCallback) {
        this.faceCallback = faceCallback;
    }

    /* Surface texture: created and destroyed on the GL thread with the context bound. */

    public void createCameraSurfaceTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        surfaceTexture = new GlobalSurfaceTexture(textures[0]);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture texture) {
                surfaceTexture.updateNewFrameTimestamp();

                // Paused frames and frames before a size is chosen are dropped.
                if (apiCallback != null && !paused && captureSize != null) {
                    apiCallback.apiSurfaceTextureUpdated(surfaceTexture, new AGSize(captureSize.previewWidth, captureSize.previewHeight));
                }
            }
        });
    }

    public void destroyCameraSurfaceTexture() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            GLES20.glDeleteTextures(1, new int[]{surfaceTexture.getTexName()}, 0);
            surfaceTexture = null;
        }
    }

    /* Life cycle. */

    public void open(Context context, int cameraId) {
        this.context = context;
    }

    public void close() {
        cameraCapturing = false;
    }

    public void start() {
        paused = false;
    }

    public void start(Runnable completion) {
        start();
        if (completion != null) {
            AppThread.runAsyncOnMain(completion);
        }
    }

    public void stop() {
        paused = true;
    }

    public void stop(Runnable completion) {
        stop();
        if (completion != null) {
            AppThread.runAsyncOnMain(completion);
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Reopens on another camera; the ApiCallback's apiOpened then lets the owner start it.
     */
    public void switchTo(int cameraId) {
        stop(null);
        close();
        open(context, cameraId);
    }

    /**
     * Called once the device's features are known: zoom back to default, then apply the defaults on
     * the main thread, so that the focus event they raise waits behind the camera's start task.
     */
    protected void configuredCameraFeature() {
        zoomScale = getDefaultZoomScale();
        AppThread.runAsyncOnMain(this::setFeatureValues);
    }

    public void setFeatureValues() {
        GLIOCameraApiFeature.FlashMode flashMode = GLIOCameraApiFeature.getDefaultFlashMode();
        if (cameraFeature.isSupportedFlashMode(flashMode)) {
            setFlashMode(flashMode);
        }

        GLIOCameraApiFeature.WhiteBalanceMode whiteBalanceMode = GLIOCameraApiFeature.getDefaultWhiteBalanceMode();
        if (cameraFeature.isSupportedWhiteBalanceMode(whiteBalanceMode)) {
            setWhiteBalanceMode(whiteBalanceMode);
        }
    }

    public void checkMaximumCaptureSize(Context context) {
    }

    /* Capture. */

    public boolean useCapture() {
        return false;
    }

    public void capture(CaptureDataCallback captureDataCallback) {
    }

    /* Camera info. */

    public GLIOCameraApiFeature getCameraFeature() {
        return cameraFeature;
    }

    public AGOrientation getCameraOrientation() {
        return AGOrientation.DEGREE_0;
    }

    /**
     * Orientation that turns sensor coordinates (faces) into display coordinates.
     */
    public AGOrientation getOptimizedOrientation() {
        return getCameraOrientation();
    }

    public boolean isFrontFacing() {
        return false;
    }

    /**
     * A front camera's preview is mirrored.
     */
    public AGFlip getFlip() {
        return isFrontFacing() ? AGFlip.HORIZONTAL : AGFlip.NONE;
    }

    public GLIOTransformMode getPreviewBaseTransformMode() {
        return GLIOTransformMode.NONE;
    }

    public GLIOTransformMode getPreviewInputTransformMode() {
        return getPreviewBaseTransformMode();
    }

    public GLIOTransformMode getPreviewCaptureTransformMode() {
        return GLIOTransformMode.getInvertTransformMode(getPreviewInputTransformMode()).rotate(90);
    }

    /* Settings. */

    public void changeToContinuousFocusMode() {
    }

    public void setFocusMode(GLIOCameraApiFeature.FocusMode focusMode) {
        cameraFeature.focusMode = focusMode;
    }

    public void setMeteringArea(Rect rect, GLIOCameraApiFeature.MeteringMode meteringMode) {
    }

    public void setFlashMode(GLIOCameraApiFeature.FlashMode flashMode) {
        cameraFeature.flashMode = flashMode;
    }

    public void setWhiteBalanceMode(GLIOCameraApiFeature.WhiteBalanceMode whiteBalanceMode) {
        cameraFeature.whiteBalanceMode = whiteBalanceMode;
    }

    /* Zoom. */

    public float getDefaultZoomScale() {
        return 1.0f;
    }

    public float getMinimumZoomScale() {
        return 1.0f;
    }

    public float getMaximumZoomScale() {
        return 1.0f;
    }

    public float getZoomScale() {
        return zoomScale;
    }

    public void setZoomScale(float zoomScale) {
        this.zoomScale = zoomScale;
    }

    public boolean isZoomScaleSupported() {
        return getMaximumZoomScale() > getMinimumZoomScale();
    }
}
