/*
 * Runs an Android camera2 device behind a GL preview texture and takes JPEG stills for the
 * GLIOCameraApiAdapter interface. open() reads the camera characteristics and opens the device on
 * a private handler thread. onOpened then picks the capture and preview sizes, builds the JPEG
 * ImageReader and the preview request, and creates a session. onConfigured builds the feature
 * object and reports apiOpened on the main thread. Every setter edits the one shared
 * previewBuilder and re-sends it as the repeating request, and captureCallback both reports
 * preview focus changes and steps the still-capture State machine that capture() starts.
 */
package com.pelratec.glio.camera;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.core.app.ActivityCompat;

import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.pelratec.glio.capture.model.GLIOCaptureSize;
import com.pelratec.glio.model.GLIOTransformMode;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * Adapter whose callbacks run on its own handler thread, while its public setters are called from
 * other threads. Most setters dereference previewBuilder and cameraFeature, so they must wait
 * until the device has opened and the session is configured.
 */
public class GLIOCameraApiTwoAdapter extends GLIOCameraApiAdapter {
    // TAG.
    private final String TAG = "GLCameraApiTwoAdapter";

    /****************************************************************************************************
     * Defines.
     ****************************************************************************************************/

    final private MeteringRectangle DEFAULT_METERING_RECT[] = {new MeteringRectangle(0, 0, 0, 0, 0)};
    /**
     * Milliseconds, compared with System.currentTimeMillis() while waiting for focus. For example,
     * if capture began at 1000 and a result without focus arrives at 1101, then 1000 + 100 < 1101
     * and the still capture is taken anyway.
     */
    final private long MAX_WAITING_TIME = 100;

    /****************************************************************************************************
     * Camera device components.
     ****************************************************************************************************/

    private CameraCharacteristics cameraCharacter;
    /**
     * Set in onOpened and cleared on disconnect, error or close(). Several methods test it for
     * null before they touch the session.
     */
    private CameraDevice cameraDevice;
    /**
     * Assigned only in onConfigured. A null value makes setRepeatingRequest and cancelAutoFocus
     * return without doing anything.
     */
    private CameraCaptureSession captureSession;

    /**
     * process() acts on this value only while cameraCapturing is true, and only in
     * WAITING_AUTOFOCUS, WAITING_PRECAPTURE and WAITING_NON_PRECAPTURE. Any other value makes it
     * ignore capture results.
     */
    private enum State {
        PREVIEW,                        // 1. Preview when camera start.
        WAITING_LOCK,                   // 2. Waiting lock.
        WAITING_PRECAPTURE,             // 3. Waiting when calling precaptureStart and on Auto Focus
        WAITING_NON_PRECAPTURE,         // 4. Waiting when Precapture done
        CAPTURING,                      // 5. Capture
        CAPTURED,                       // 6. Captured completed
        WAITING_AUTOFOCUS,               // 7. Waiting focus done
    }

    /**
     * Created in onOpened at the capture size with room for one image. Each acquired image must
     * therefore be closed before the next one can arrive. Its surface is a session output, but it
     * is a target only of still-capture requests.
     */
    private ImageReader imageReader;
    /**
     * Stays null until onOpened creates it. cancelFocusAndMetering polls until it exists, and
     * setRepeatingRequest only logs a stack trace while it is null.
     */
    private CaptureRequest.Builder previewBuilder = null;

    // Field.
    private String cameraId;
    /**
     * Wraps the preview SurfaceTexture after its buffer size is set, and is the only target of the
     * preview request.
     */
    private Surface surface;

    // Focus.
    private State state = State.PREVIEW;
    /**
     * Set to true whenever AF reports a scanning or inactive state, and cleared after one
     * focusChanged report, so each settled focus is reported once. For example, PASSIVE_SCAN sets
     * it to true, then PASSIVE_FOCUSED reports (true, true) and clears it, and later
     * PASSIVE_FOCUSED results stay silent until AF scans again.
     */
    private boolean focusPassiveWaiting = true;

    // Capture Time
    private long captureBeginTime;

    // Camera Handler Thread.
    private HandlerThread cameraHandlerThread;
    /**
     * The camera device, session and capture callbacks are all delivered on this handler's looper,
     * so state and forceFlashMode are written both here and on the main thread.
     */
    private Handler cameraHandler;

    /**
     * Recomputed on every preview result while not capturing, and true only when flash mode is
     * AUTO and AE reports FLASH_REQUIRED. The capture path then treats AUTO like ON, and
     * startUnlockFocus resets the flag.
     */
    private boolean forceFlashMode = false;

    /****************************************************************************************************/

    public GLIOCameraApiTwoAdapter(Context context) {
        super(context);

        // The thread starts in the constructor and is quit only in finalize, so one adapter keeps
        // one camera thread for its whole lifetime.
        cameraHandlerThread = new HandlerThread("JBGLCameraApiTwoAdapterHandlerThread");
        cameraHandlerThread.start();
        cameraHandler = new Handler(cameraHandlerThread.getLooper());
    }

    // Start.
    @Override
    public void start(final Runnable completion) {
        // The completion is posted to the main thread instead of being called directly, so it
        // always runs after start() has returned.
        super.start();
        if (completion != null) {
            AppThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    completion.run();
                }
            });
        }
    }

    // Stop.
    @Override
    public void stop(final Runnable completion) {
        // stopRepeating halts preview frames but keeps the session and device open. close() is
        // what releases them.
        super.stop();
        if (captureSession != null) {
            try {
                captureSession.stopRepeating();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        if (completion != null) {
            AppThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    completion.run();
                }
            });

        }
    }

    // Close.
    @Override
    public void close() {
        // Releases the session first, then the device, then the reader whose surface the session
        // used, and finally calls the superclass.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        super.close();
    }

    /**
     * quitSafely lets the messages already queued on the camera thread finish before its looper
     * ends.
     */
    @Override
    protected void finalize() throws Throwable {
        cameraHandlerThread.quitSafely();
        cameraHandlerThread = null;
        cameraHandler = null;
        super.finalize();
    }

    /**
     * This adapter always takes stills through its own capture() path.
     */
    @Override
    public boolean useCapture() {
        return true;
    }


    /****************************************************************************************************
     * CameraManager.
     ****************************************************************************************************/

    private CameraDevice.StateCallback openStateCallback = new CameraDevice.StateCallback() {
        // Runs on cameraHandler once openCamera succeeds. Everything the session needs is built
        // here, in order: sizes, reader, preview surface, preview request, and then the session.
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;

            // Get stream configuration map.
            StreamConfigurationMap streamConfigMap = cameraCharacter.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // The SurfaceTexture output sizes go in as the first list and the JPEG output sizes as
            // the second, and getCaptureAndPreviewSize receives them in that order together with a
            // 4:3 aspect ratio.
            List<AGSize> captureSizeList = GLIOCaptureSize.getSizeList(streamConfigMap.getOutputSizes(SurfaceTexture.class));
            List<AGSize> previewSizeList = GLIOCaptureSize.getSizeList(streamConfigMap.getOutputSizes(ImageFormat.JPEG));

            // Get capture size.
            captureSize = GLIOCaptureSize.getCaptureAndPreviewSize(captureSizeList, previewSizeList, GlobalFeature.getGlMaximumTextureLength(), GlobalFeature.getScreenStandardLength(), 4, 3);

            // Set picture aspectRatio
            GLIOCameraDevice.setRecentCaptureSize(captureSize.captureWidth, captureSize.captureHeight);
            // Publishes the chosen sizes through static setters, so other code can read them
            // before any frame arrives.
            GLIOCameraDevice.setRecentPreviewSize(captureSize.previewWidth, captureSize.previewHeight);

            // Set image reader.
            setImageReader();

            // The texture's buffer size must match the chosen preview size before the Surface is
            // made, or the camera would stream at the texture's default size.
            surfaceTexture.setDefaultBufferSize(captureSize.previewWidth, captureSize.previewHeight);
            surface = new Surface(surfaceTexture.getTexture());

            try {
                // The preview template targets only the preview surface, so repeating frames never
                // fill the single-image reader.
                previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                // Preview output.
                previewBuilder.addTarget(surface);

                // Both surfaces must be declared when the session is created, because a still
                // request can target only surfaces the session already knows. The result arrives
                // in openSessionStateCallback on cameraHandler.
                cameraDevice.createCaptureSession(
                        Arrays.asList(surface, imageReader.getSurface()),
                        openSessionStateCallback,
                        cameraHandler
                );
            } catch (final Exception e) {
                // On failure the exception is only printed, no session is created, and apiOpened
                // is never sent.
                e.printStackTrace();
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Closing and clearing the device makes later calls that check cameraDevice skip their
            // work.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
        }
    };

    private CameraCaptureSession.StateCallback openSessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            // If the device was closed while the session was being configured, the session is not
            // kept and no callback is sent.
            if (cameraDevice == null) {
                return;
            }

            // Set capture session (getFeatureValues).
            captureSession = session;

            // Get camera feature.
            cameraFeature = new GLIOCameraApiTwoFeature((CameraManager) context.getSystemService(Context.CAMERA_SERVICE), cameraCharacter, isFrontFacing());
            // cameraFeature has to exist before any setter runs, because the setters and process()
            // read flashMode and focusMode from it.
            configuredCameraFeature();

            // Callback.
            AppThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    // Posted to the main thread, so listeners never run on the camera thread.
                    apiCallback.apiOpened();
                }
            });
        }

        // No callback is sent here, so apiOpened does not fire when configuration fails.
        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
        }
    };

    /**
     * Shared by the repeating preview request and by the one-shot lock, precapture and unlock
     * captures. Partial and total results are both processed, so a single frame may be evaluated
     * twice.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        private void process(CaptureResult result) {

            // Either key can be missing, above all in partial results. The Util helpers treat a
            // null AF state as both focused and focusing.
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);

            // Capture Result Processed
            if (cameraCapturing) {
                // While capturing, the states advance WAITING_AUTOFOCUS, then optionally
                // WAITING_PRECAPTURE and WAITING_NON_PRECAPTURE, then CAPTURING. Each transition
                // to CAPTURING calls startCaptureStillPicture once, and CAPTURING itself matches
                // no branch, so results after that point are ignored.
                if (state == State.WAITING_AUTOFOCUS) {
                    // Without an AE state, capture right away.
                    if (aeState == null) {
                        state = State.CAPTURING;
                        startCaptureStillPicture();
                    } else {
                        // When focused, capture if AE has converged or auto flash is forced; otherwise run precapture.
                        if (Util.isFocusedState(afState, true)) {
                            // For example, AF FOCUSED_LOCKED with AE CONVERGED captures at once.
                            // AF FOCUSED_LOCKED with AE SEARCHING and flash not forced starts a
                            // precapture metering sequence instead.
                            if ((aeState != null && aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) || (cameraFeature.flashMode == GLIOCameraApiFeature.FlashMode.AUTO && forceFlashMode)) {
                                state = State.CAPTURING;
                                startCaptureStillPicture();
                            } else {
                                startPrecapture();
                            }
                        } else {
                            // Capture anyway once MAX_WAITING_TIME has passed without focus.
                            if (captureBeginTime + MAX_WAITING_TIME < System.currentTimeMillis()) {
                                state = State.CAPTURING;
                                startCaptureStillPicture();
                            }
                        }
                    }
                } else if (state == State.WAITING_PRECAPTURE) {
                    // Moves on at the first result whose AE state is not SEARCHING, and a missing
                    // AE state counts as done.
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_SEARCHING) {
                        state = State.WAITING_NON_PRECAPTURE;
                    }
                } else if (state == State.WAITING_NON_PRECAPTURE) {
                    // Waits until AE leaves PRECAPTURE, and then takes the still.
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        state = State.CAPTURING;
                        startCaptureStillPicture();
                    }
                }
            } else {
                // Outside a capture, results only feed focus reporting, and only while a
                // focusCallback is registered.
                if (focusCallback != null) {

                    // Remember whether auto flash needs to fire.
                    if (cameraFeature.flashMode == GLIOCameraApiFeature.FlashMode.AUTO && aeState != null && aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                        forceFlashMode = true;
                    } else {
                        forceFlashMode = false;
                    }

                    // Because a null AF state counts as focusing, frames without AF data keep
                    // re-arming the report and never produce one.
                    if (Util.isFocusingState(afState)) {
                        focusPassiveWaiting = true;
                    } else if (focusPassiveWaiting && Util.isFocusedState(afState, false)) {
                        // The second focusChanged argument is false for the locked states and true
                        // for the passive ones. The first argument tells whether focus succeeded.
                        if (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) {
                            AppThread.runAsyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    focusCallback.focusChanged(true, false);
                                }
                            });

                            // Cancel the pending precapture trigger once focus is locked with auto flash and auto focus.
                            if (cameraFeature.flashMode == GLIOCameraApiFeature.FlashMode.AUTO && cameraFeature.focusMode == GLIOCameraApiFeature.FocusMode.AUTO && previewBuilder.get(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER) == CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START) {
                                // Clears the precapture START that setFocusArea left in the
                                // builder, so repeating frames stop requesting it once a tap focus
                                // has locked in AUTO flash and AUTO focus.
                                previewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);
                                setRepeatingRequest();
                            }
                        } else if (afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                            AppThread.runAsyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    focusCallback.focusChanged(false, false);
                                }
                            });
                        } else if (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED) {
                            AppThread.runAsyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    focusCallback.focusChanged(true, true);
                                }
                            });
                        } else if (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED) {
                            AppThread.runAsyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    focusCallback.focusChanged(false, true);
                                }
                            });
                        }
                        // Cleared only after one of the settled states, so a settled AF state is
                        // reported once until AF scans again.
                        focusPassiveWaiting = false;
                    }
                }
            }
        }
        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            // Partial results give earlier AF and AE states, so the state machine can react before
            // the full result arrives.
            process(partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            process(result);
        }
    };


    /****************************************************************************************************
     * Camera open, close and preference.
     ****************************************************************************************************/

    @Override
    public void open(Context context, int cameraIndex) {
        super.open(context, cameraIndex);

        // The camera id is the decimal index, so index 1 becomes "1".
        cameraId = String.valueOf(cameraIndex);

        CameraManager cameraManager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);

        // Open camera.
        try {
            cameraCharacter = cameraManager.getCameraCharacteristics(cameraId);

            // Without the CAMERA permission the characteristics are still read but no open
            // happens, so no open callback and no apiOpened follow.
            if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                cameraManager.openCamera(cameraId, openStateCallback, cameraHandler);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /* **************************************************************************************************
     * Maximum capture size over all cameras, cached in the preferences.
     * **************************************************************************************************/

    @Override
    public void checkMaximumCaptureSize(Context context) {
        // The maximum capture size is computed once and cached under two preference keys. It is
        // recomputed only when either key is missing.
        SharedPreferences sharedPreferences = GlobalPreferences.getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int captureWidth;
        int captureHeight;

        if (!sharedPreferences.contains("JBGLCamera_MaximumCaptureWidth") || !sharedPreferences.contains("JBGLCamera_MaximumCaptureHeight")) {
            List<AGSize> sizeList = new ArrayList<>();
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

            // Collect JPEG sizes until no further camera id exists.
            for (int index = 0; index < 999; index++) {
                try {
                    sizeList.addAll(GLIOCaptureSize.getSizeList(cameraManager.getCameraCharacteristics(String.valueOf(index))
                            .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.JPEG)));
                } catch (Exception e) {
                    break;
                }
            }

            // Picks one size from the JPEG sizes of all cameras, bounded by the GL texture limit
            // and the 4:3 ratio.
            GLIOCaptureSize onlyCaptureSize = GLIOCaptureSize.getOnlyCaptureSize(sizeList, GlobalFeature.getGlMaximumTextureLength(), 4, 3);
            captureWidth = onlyCaptureSize.captureWidth;
            captureHeight = onlyCaptureSize.captureHeight;

            editor.putInt("JBGLCamera_MaximumCaptureWidth", captureWidth);
            editor.putInt("JBGLCamera_MaximumCaptureHeight", captureHeight);
            // commit() writes synchronously, so a later call in the same process finds both keys
            // and takes the cached branch.
            editor.commit();
        } else {
            // The 0 defaults are not reached in practice, because this branch runs only when both
            // keys exist.
            captureWidth = sharedPreferences.getInt("JBGLCamera_MaximumCaptureWidth", 0);
            captureHeight = sharedPreferences.getInt("JBGLCamera_MaximumCaptureHeight", 0);
        }

        // Both branches publish the result, whether it was computed or cached.
        GlobalFeature.setMaximumCameraCaptureSize(captureWidth, captureHeight);
    }

    /* **************************************************************************************************
     * Set feature values.
     * **************************************************************************************************/

    @Override
    public void setFeatureValues() {
        // Clears the focus and metering regions and switches to continuous focus before the
        // superclass applies its values. The final call re-sends the builder with everything
        // applied.
        changeToContinuousFocusMode();
        super.setFeatureValues();

        setRepeatingRequest();
    }

    /* **************************************************************************************************
     * setFlashMode
     * **************************************************************************************************/

    @Override
    public void setFlashMode(final GLIOCameraApiFeature.FlashMode flashMode) {
        // A null mode leaves the builder and the stored mode unchanged.
        if (flashMode == null) {
            return;
        }

        // Reset Flash.
        if (flashMode == GLIOCameraApiFeature.FlashMode.TORCH) {
            // TORCH is applied and stored immediately.
            previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, GLIOCameraApiFeature.FlashMode.TORCH.asApiTwoAeInt());
            previewBuilder.set(CaptureRequest.FLASH_MODE, GLIOCameraApiFeature.FlashMode.TORCH.asApiTwoFlashInt());
            setRepeatingRequest();

            cameraFeature.flashMode = flashMode;
        } else {
            // Every other mode first sends OFF. AUTO is then applied by a task that runs after a
            // 0.1 delay, and cameraFeature.flashMode keeps its old value until that task runs.
            previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, GLIOCameraApiFeature.FlashMode.OFF.asApiTwoAeInt());
            previewBuilder.set(CaptureRequest.FLASH_MODE, GLIOCameraApiFeature.FlashMode.OFF.asApiTwoFlashInt());
            setRepeatingRequest();

            if (flashMode == GLIOCameraApiFeature.FlashMode.AUTO) {
                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, GLIOCameraApiFeature.FlashMode.AUTO.asApiTwoAeInt());
                        previewBuilder.set(CaptureRequest.FLASH_MODE, GLIOCameraApiFeature.FlashMode.AUTO.asApiTwoFlashInt());
                        setRepeatingRequest();

                        cameraFeature.flashMode = flashMode;
                    }
                }, AppThread.Type.MAIN, 0.1f);
            } else {
                cameraFeature.flashMode = flashMode;
            }
        }
    }

    /* **************************************************************************************************
     * WhiteBalance
     * **************************************************************************************************/

    @Override
    public void setWhiteBalanceMode(final GLIOCameraApiFeature.WhiteBalanceMode whiteBalanceMode) {
        // Also stored in cameraFeature, because startCaptureStillPicture copies the white balance
        // from there into the still request.
        previewBuilder.set(CaptureRequest.CONTROL_AWB_MODE, whiteBalanceMode.asApiTwoInt());
        setRepeatingRequest();

        cameraFeature.whiteBalanceMode = whiteBalanceMode;
    }

    @Override
    public float getMinimumZoomScale() {
        // Minimum and maximum are both 1, so setZoomScale only stores the value and no crop region
        // is set here.
        return 1.0f;
    }

    /* **************************************************************************************************
     * ZoomScale
     * **************************************************************************************************/
    @Override
    public void setZoomScale(final float zoomScale) {
        this.zoomScale = zoomScale;
    }

    @Override
    public float getMaximumZoomScale() {
        return 1.0f;
    }

    /* **************************************************************************************************
     * Focus mode.
     * **************************************************************************************************/

    @Override
    public void setFocusMode(GLIOCameraApiFeature.FocusMode focusMode) {
        // Also writes the stored focus distance and an IDLE AF trigger, so the repeating request
        // does not re-fire an earlier START.
        previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, focusMode.asApiTwoInt());
        previewBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, cameraFeature.focusDistance);
        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        setRepeatingRequest();

        cameraFeature.focusMode = focusMode;
    }

    private void setImageReader() {
        // One image at a time, in JPEG format at the capture size. The capture listener closes
        // each image after copying it.
        imageReader = ImageReader.newInstance(captureSize.captureWidth, captureSize.captureHeight, ImageFormat.JPEG, 1);
    }

    /**
     * Does nothing before the device and session exist. Edits made to the builder before then are
     * sent with the next call that succeeds.
     */
    private void setRepeatingRequest(CaptureRequest request) throws CameraAccessException {
        if (cameraDevice == null || captureSession == null) {
            return;
        }
        captureSession.setRepeatingRequest(request, captureCallback, cameraHandler);
    }

    private void setRepeatingRequest() {
        if (previewBuilder != null) {
            try {
                setRepeatingRequest(previewBuilder.build());
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else {
            // With no builder yet, this only logs the caller's stack at info level.
            Log.i(TAG, Arrays.toString(Thread.currentThread().getStackTrace()));
        }
    }

    /**
     * Helpers that map an AF state onto "settled" or "still working" for process().
     */
    private static class Util {
        /**
         * Returns true for null and for the four settled AF states: FOCUSED_LOCKED,
         * PASSIVE_FOCUSED, PASSIVE_UNFOCUSED and NOT_FOCUSED_LOCKED.
         */
        public static boolean isFocusedState(Integer afState, boolean isPassive) {
            if (isPassive) {
                return afState == null || afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED || afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED
                        || afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED;
            } else {
                return afState == null || afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED || afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED
                        || afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED;
            }
        }

        /**
         * Returns true for null, INACTIVE, PASSIVE_SCAN and ACTIVE_SCAN. A null state therefore
         * satisfies both helpers, and process() checks this helper first.
         */
        public static boolean isFocusingState(Integer afState) {
            return afState == null || afState == CaptureResult.CONTROL_AF_STATE_INACTIVE || afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN || afState == CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN;
        }
    }

    /**
     * Sets the focus and metering regions and starts auto focus.
     */

    @Override
    public void setMeteringArea(Rect rect, GLIOCameraApiFeature.MeteringMode meteringMode) {

        // Set Focus Area and focus.
        boolean aeLock = (meteringMode == GLIOCameraApiFeature.MeteringMode.LOCK);
        // A tapped area always uses AUTO focus. Only the LOCK metering mode locks exposure.
        GLIOCameraApiFeature.FocusMode focusMode = GLIOCameraApiFeature.FocusMode.AUTO;

        setFocusArea(rect, aeLock, focusMode);
    }

    /**
     * Order matters here. The precapture trigger is set first, a running AF is cancelled, then the
     * mode, trigger, regions and AE lock go out in one repeating request, and finally the trigger
     * is reset in the builder.
     */
    public void setFocusArea(
            Rect rect,
            boolean aeLock,
            GLIOCameraApiFeature.FocusMode focusMode) {

        // Stays in the builder, and so in every repeating request, until process() cancels it on a
        // locked focus or startUnlockFocus cancels it.
        previewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);

        // Cancel any running auto focus before setting the new regions.
        cancelAutoFocus();

        // Stored before the request goes out, so process() sees AUTO focus when the lock result
        // arrives.
        cameraFeature.focusMode = focusMode;

        previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, focusMode.asApiTwoInt());
        // Both writes go to the same key, so only the later value, START, is in the request that
        // is sent.
        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);

        // The regions are expressed in active-array pixel coordinates, so the preview rect is
        // mapped against this size.
        Rect sensorArraySize = cameraCharacter.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        // Devices that report zero AF regions get no AF region. The weight 1000 is the largest
        // weight a metering rectangle allows.
        if (cameraCharacter.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0) {
            MeteringRectangle[] meteringRect = new MeteringRectangle[]{ getMeteringRect(sensorArraySize, rect, 1000) };
            previewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, meteringRect);
        }

        // The same rectangle is used for exposure metering when the device supports AE regions.
        if (cameraCharacter.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) > 0) {
            MeteringRectangle[] meteringRect = new MeteringRectangle[]{ getMeteringRect(sensorArraySize, rect, 1000) };
            previewBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, meteringRect);
        }

        if (aeLock) {
            previewBuilder.set(CaptureRequest.CONTROL_AE_LOCK, true);
        } else {
            previewBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
        }

        // The repeating request sent here carries AF START on every frame until the next
        // setRepeatingRequest replaces it.
        setRepeatingRequest();

        // Resetting the builder to IDLE keeps later requests built from it from restarting AF.
        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
    }

    /**
     * Lock focus before capture.
     ****************************************************************************************************/

    private void startLockFocus() {
        // Sends one request with AF START and enters WAITING_AUTOFOCUS, so the next results drive
        // process(). The builder keeps START until startUnlockFocus replaces it.
        try {
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);

            state = State.WAITING_AUTOFOCUS;
            captureSession.capture(previewBuilder.build(), captureCallback, cameraHandler);

            // The new state arrives later in onCaptureProgressed and onCaptureCompleted.
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * Capture Precapture
     ****************************************************************************************************/

    private void startPrecapture() {
        // Sends one request with the AE precapture trigger. Results then pass through
        // WAITING_PRECAPTURE and WAITING_NON_PRECAPTURE before the still is taken.
        try {
            previewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);

            state = State.WAITING_PRECAPTURE;
            captureSession.capture(previewBuilder.build(), captureCallback, cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /****************************************************************************************************
     * Unlock focus after capture.
     ****************************************************************************************************/

    private void startUnlockFocus() {
        // Runs from the capture completion. It cancels the AF and precapture triggers, returns
        // state to PREVIEW, and turns the flash off in the builder when the capture used it.
        try {
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            previewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);

            state = State.PREVIEW;

            // Turn the flash back off if it was fired for the capture.
            if (cameraFeature.flashMode == GLIOCameraApiFeature.FlashMode.ON || cameraFeature.flashMode == GLIOCameraApiFeature.FlashMode.TORCH || (cameraFeature.flashMode == GLIOCameraApiFeature.FlashMode.AUTO && forceFlashMode)) {
                previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, GLIOCameraApiFeature.FlashMode.OFF.asApiTwoAeInt());
                previewBuilder.set(CaptureRequest.FLASH_MODE, GLIOCameraApiFeature.FlashMode.OFF.asApiTwoFlashInt());
            }

            // Cleared so that the next capture decides again from fresh preview results.
            forceFlashMode = false;

            // One request carries the cancels. The builder is then set back to IDLE so that later
            // requests do not repeat the cancel.
            captureSession.capture(previewBuilder.build(), captureCallback, cameraHandler);
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void changeToContinuousFocusMode() {
        // Regions are reset first, so continuous focus does not keep the last tapped area.
        cancelFocusAndMetering();
        setFocusMode(GLIOCameraApiFeature.FocusMode.CONTINUOUS_PICTURE);
    }

    /**
     * Cancels auto focus and resumes the preview request.
     */
    public void cancelAutoFocus() {
        // A no-op until the session exists. After that it sends one AF CANCEL, resets the builder,
        // returns to PREVIEW and re-sends the repeating request.
        if (cameraDevice == null || captureSession == null) return;

        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);

        try {
            captureSession.capture(previewBuilder.build(), captureCallback, cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);

        state = State.PREVIEW;
        setRepeatingRequest();
    }

    // Resets the focus and metering regions, waiting for the preview builder if it does not exist yet.
    public void cancelFocusAndMetering() {

        // Sets the AF and AE regions to the shared zero-weight rectangle and unlocks AE, then
        // re-sends the repeating request.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Reset regions.
                previewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, DEFAULT_METERING_RECT);
                previewBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, DEFAULT_METERING_RECT);
                previewBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false); // Disable for tapping
                setRepeatingRequest();
            }
        };

        // Before onOpened the builder is missing, so a new thread polls every 0.01 until it
        // appears and then runs the reset synchronously on the main thread.
        if (previewBuilder == null) {
            // Wait for the preview builder on a new thread.
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    while (previewBuilder == null) {
                        AppThread.sleepCurrentThreadUnException(0.01f);
                    }

                    AppThread.runSyncOnMain(runnable);
                }
            }, AppThread.Type.NEW);
        }
        else {
            runnable.run();
        }
    }

    @Override
    public AGOrientation getCameraOrientation() {
        // The sensor orientation in degrees, turned into an AGOrientation.
        return AGOrientation.fromInt(cameraCharacter.get(CameraCharacteristics.SENSOR_ORIENTATION));
    }

    @Override
    public boolean isFrontFacing() {
        // True only when the lens faces the same way as the screen.
        return cameraCharacter.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
    }

    @Override
    public GLIOTransformMode getPreviewBaseTransformMode() {
        int defaultRotation = GlobalFeature.getDisplayDefaultRotation();
        // The fixed right rotation with a horizontal flip, turned further by the display's default
        // rotation.
        return GLIOTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS.rotate(defaultRotation);
    }

    @Override
    public GLIOTransformMode getPreviewCaptureTransformMode() {
        GLIOTransformMode transformMode;

        // Set TransformValues.
        transformMode = getPreviewInputTransformMode();
        // The inverse of the input transform, rotated by a further 90 degrees.
        transformMode = GLIOTransformMode.getInvertTransformMode(transformMode);
        transformMode = transformMode.rotate(90);

        return transformMode;
    }

    /**
     * Re-arms the reader listener on every call. With a null handler, ImageReader delivers the
     * callback on the calling thread's looper.
     */
    @Override
    public void capture(final CaptureDataCallback captureDataCallback) {
        // Add capture listener
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // The reader holds a single image, so the image is closed right after its bytes
                // are copied, which frees the slot for the next capture.
                Image image = reader.acquireNextImage();
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();

                // The remaining bytes of the first plane are the whole JPEG, and the byte array
                // sizes itself to fit them.
                final byte[] data = new byte[buffer.remaining()];

                // Copy the JPEG data and release the image.
                buffer.get(data);
                image.close();

                // The Runnable passed to captureDataUpdated is what ends the capture. It unlocks
                // focus, sets CAPTURED and clears cameraCapturing.
                if (captureDataCallback != null) {
                    AppThread.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            captureDataCallback.captureDataUpdated(data, new Runnable() {
                                @Override
                                public void run() {
                                    Log.e(TAG, "CAPTURED");
                                    startUnlockFocus();
                                    state = State.CAPTURED;
                                    cameraCapturing = false;
                                }
                            });
                        }
                    }, AppThread.Type.NEW);
                }

            }
        }, null);

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The start time feeds the MAX_WAITING_TIME check in process().
                captureBeginTime = System.currentTimeMillis();
                cameraCapturing = true;
                startLockFocus();
            }
        };

        // When flash is needed, the torch request goes out first, and the lock sequence starts
        // after a 0.1 delay.
        if (setStillCaptureFlashMode()) {
            AppThread.runAsync(runnable, 0.1f);
        } else {
            runnable.run();
        }
    }


    // Turns the torch on when the capture needs flash.
    private boolean setStillCaptureFlashMode() {
        // The same three-way condition decides flash in unlock and in the still request: ON,
        // TORCH, or AUTO when flash was found to be required.
        if (cameraFeature.flashMode == GLIOCameraApiFeature.FlashMode.ON || cameraFeature.flashMode == GLIOCameraApiFeature.FlashMode.TORCH || (cameraFeature.flashMode == GLIOCameraApiFeature.FlashMode.AUTO && forceFlashMode)) {
            previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, GLIOCameraApiFeature.FlashMode.TORCH.asApiTwoAeInt());
            previewBuilder.set(CaptureRequest.FLASH_MODE, GLIOCameraApiFeature.FlashMode.TORCH.asApiTwoFlashInt());
            setRepeatingRequest();
            return true;
        }

        return false;
    }

    /****************************************************************************************************
     * Capture still picture.
     ****************************************************************************************************/

    public void startCaptureStillPicture() {
        // The work hops onto a new thread and then onto the main thread, so the still request is
        // always built on the main thread.
        Runnable captureCallback = new Runnable() {
            @Override
            public void run() {
                AppThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e(TAG, "startCaptureStillPicture 0");
                            // The device may close while the hop is pending, and then nothing is
                            // captured.
                            if (cameraDevice == null) return;
                            final CaptureRequest.Builder stillCaptureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);

                            // The still template starts from defaults, so focus, white balance and
                            // flash are copied from the stored feature values.
                            stillCaptureBuilder.set(CaptureRequest.CONTROL_AF_MODE, cameraFeature.focusMode.asApiTwoInt());
                            stillCaptureBuilder.set(CaptureRequest.CONTROL_AWB_MODE, cameraFeature.whiteBalanceMode.asApiTwoInt());

                            // When override flash mode.
                            if (cameraFeature.flashMode == GLIOCameraApiFeature.FlashMode.ON || cameraFeature.flashMode == GLIOCameraApiFeature.FlashMode.TORCH || (cameraFeature.flashMode == GLIOCameraApiFeature.FlashMode.AUTO && forceFlashMode)) {
                                stillCaptureBuilder.set(CaptureRequest.CONTROL_AE_MODE, GLIOCameraApiFeature.FlashMode.TORCH.asApiTwoAeInt());
                                stillCaptureBuilder.set(CaptureRequest.FLASH_MODE, GLIOCameraApiFeature.FlashMode.TORCH.asApiTwoFlashInt());
                            }
                            else {
                                stillCaptureBuilder.set(CaptureRequest.CONTROL_AE_MODE, cameraFeature.flashMode.asApiTwoAeInt());
                                stillCaptureBuilder.set(CaptureRequest.FLASH_MODE, cameraFeature.flashMode.asApiTwoFlashInt());
                            }

                            // Setting JPEG orientation.
                            int rotation = getCameraOrientation().add(90).asInt();
                            // Sensor orientation plus 90 degrees. For example, a sensor at 90
                            // gives 180.
                            stillCaptureBuilder.set(CaptureRequest.JPEG_ORIENTATION, rotation);
                            // Quality Setting.
                            stillCaptureBuilder.set(CaptureRequest.JPEG_QUALITY, (byte) 95);
                            stillCaptureBuilder.set(CaptureRequest.JPEG_THUMBNAIL_SIZE, new Size(0, 0)); // no thumbnail

                            stillCaptureBuilder.addTarget(imageReader.getSurface());
                            // Preview frames stop before the still. The still request has no
                            // capture callback, so process() never sees it and the result arrives
                            // only through the image reader.
                            captureSession.stopRepeating();
                            captureSession.capture(stillCaptureBuilder.build(), null, cameraHandler);

                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        };

        // A new thread is created on every call just to post the task to the main thread.
        new Thread(captureCallback).start();
    }
}
