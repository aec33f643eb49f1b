/*
 * Runs a camera preview through an OpenGL filter chain and captures still images from either the
 * camera's JPEG output or the rendered preview frame. The constructor reads defaults and a session
 * map, then picks a real or blank camera adapter depending on the camera permission.
 * surfaceCreated builds the GL window surface, filters and output on the GL thread. The adapter
 * then calls apiSurfaceTextureUpdated for each frame, which converts the external texture into
 * frame buffers, applies smoothing, blur and the current process, and tunes the buffer scale from
 * measured render time. Single and multi capture wrap captureOriginal or capturePreview and report
 * through OnCaptureListener, with multi shots saved as numbered JPEGs in a temp directory. Many
 * methods reach the instance through getCamera(), so the object must be created with newCamera.
 */
package com.privodex.lib.gl.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.gl.camera.ui.JBGLCameraLayout;
import com.privodex.lib.gl.model.JBFaceInfo;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.process.JBGLFilterCircleMaskResizeFastBlur;
import com.privodex.lib.gl.process.JBGLFilterConvertOES;
import com.privodex.lib.gl.process.JBGLFilterSmoothing;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.gl.process.JBGLProcessSmoothing;
import com.privodex.lib.gl.result.JBGLSurfaceResult;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBSurfaceTexture;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.others.geometry.JBSize;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import org.apache.sanselan.Sanselan;

/**
 * Acts as the adapter's frame, focus and face callback and as the preview SurfaceView's holder
 * callback, so every camera and surface event arrives through the overridden methods below.
 */
public class JBGLCamera implements JBGLCameraApiAdapter.ApiCallback, SurfaceHolder.Callback, JBGLCameraApiAdapter.FocusCallback, JBGLCameraApiAdapter.FaceCallback {

    /**
     * Weight given to the newest frame time in the moving average at the end of a rendered frame.
     * For example, an average of 14500 µs and a raw 24500 µs give 14500*0.9 + 24500*0.1 = 15500
     * µs.
     */
    private static final float CAMERA_DURATION_FILTER = 0.1f;
    /**
     * setSmoothingStrength scales strength by 0.8 before it becomes filter opacity, so this
     * default of 0.55 yields an opacity of 0.44.
     */
    public static final float DEFAULT_SMOOTHING_STRENGTH = 1.0f * 0.55f;

    public static final long CAMERA_RENDER_DURATION = 33;
    private static String TAG = JBGLCamera.class.getSimpleName();

    /**
     * Set by newCamera and cleared by releaseCamera. Methods such as setBlurCircleCenter,
     * capturePreview and faceDetected call getCamera() instead of using this, so they act on
     * whichever instance is shared.
     */
    private static JBGLCamera sharedInstance;

    /**
     * Set true only in the adapter's start completion and cleared by stop and switchCamera. It
     * gates unlocking the black cover view, blur-area notifications and immediate focus reports.
     */
    public boolean startedCamera;

    /**
     * Initialised from the session's "devicePosition" value. switchCamera flips it between 0 and
     * 1.
     */
    private int cameraId = 0;

    private Context context;

    private OnCaptureListener cameraCaptureListener;
    private CameraBitmapCallback cameraBitmapCallback;
    private AdjustingFocusCallback adjustingFocusCallback;
    private CameraOperationCallback cameraOperationCallback;

    private BlurAreaChangeCallback blurAreaChangeCallback;

    private JBGLManager jbglManager;
    private JBGLCameraApiAdapter apiAdapter;

    public JBGLCameraLayout previewLayout;

    private JBSize<Integer> viewSize;

    private JBOrientation screenOrientation = JBOrientation.DEGREE_0;

    /**
     * getCapturingName and getCameraProcessList dereference this, so it must be assigned before
     * the first frame reaches the GL thread. Its skip flag removes it from both the live chain and
     * the capture list.
     */
    public JBGLProcess currentProcess;
    public JBGLFilterSmoothing smoothingProcess;
    public JBGLFilterCircleMaskResizeFastBlur blurProcess;

    /**
     * Read from the session's "useBlur". When true, the circle-mask blur runs after smoothing,
     * both in the preview and in the list handed to captured bitmaps, and "-BR" is added to the
     * render-setup key.
     */
    public boolean blur;
    private boolean availableFaceDetecting;

    /**
     * Nesting counter. focusChanged reports nothing while it is above zero, and
     * endIgnoringCameraEvent clamps it at zero so extra end calls cannot go negative.
     */
    private int ignoringCameraEventCount = 0;

    /**
     * Working pair reused across frames. Each buffer is rebuilt only when the computed 4:3 size
     * changes.
     */
    private JBGLImageFrameBuffer inputBuffer;
    private JBGLImageFrameBuffer outputBuffer;
    /**
     * Couples the two buffers for the filters. swapBuffers between stages turns the previous
     * output into the next input.
     */
    private JBGLImageFrameBufferInputOutput inputOutput;

    public JBGLFilterConvertOES convertProcess;
    private JBGLSurfaceResult surfaceResult;

    /**
     * At most one pending timer. Each accepted face batch replaces it, and if no newer batch
     * arrives within 450 ms it clears the selected face.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Time of the last accepted face batch in milliseconds, used to accept at most one batch every
     * 150 ms. Zero means nothing has been seen yet.
     */
    private long faceDetectedTime;

    /**
     * Holds a fixed-size list view over the latest accepted face array.
     */
    public List<JBFaceInfo> faces = new ArrayList<>();
    /**
     * The face with the largest bounds in the last accepted batch. It stays unchanged when a batch
     * has no face, and it is cleared by the face timeout and in control mode.
     */
    public JBFaceInfo selectedFace;
    /**
     * Copy of the previous selection, taken before each reselection so its bounds can be tested
     * for overlap with the new face.
     */
    public JBFaceInfo oldSelectedFace;

    private FaceDetectCallback faceDetectCallback;

    /**
     * Minimum spacing between accepted face batches in milliseconds. Three times this value, 450
     * ms, is the timeout before the selection is cleared.
     */
    private static final long FACE_DETECT_INTERVAL = 150;
    private static final float FACE_DISTANCE = 0.3f;

    public boolean mirrorMode = false;

    /**
     * Passed unchanged to each captured JBGLCameraBitmap together with cropRatio.
     */
    public boolean crop;
    public float cropRatio;

    /**
     * Exponential moving average of GL render time for a normal frame, in microseconds. It is
     * reseeded to 14500, which lies between the 4000 and 20000 thresholds, so a fresh setup starts
     * without forcing a scale change.
     */
    private long capturingDuration;
    /**
     * Render time of the most recent normal frame in microseconds. When it is above 30000, a
     * downscale takes a larger step.
     */
    private long capturingDurationRaw;
    /**
     * Key of the render setup the adaptive scale was tuned for. A different key from
     * getCapturingName resets all adaptive values.
     */
    private String capturingName;
    /**
     * Fraction of the preview size used for the GL buffers. It starts at 1 and changes in steps of
     * 0.125 or 0.25, never going below capturingRatioMinimum or above 1.
     */
    private float capturingRatio;
    /**
     * Lower bound for capturingRatio: 0.5 on screens with density of 2 or more, otherwise 0.75.
     */
    private float capturingRatioMinimum;
    /**
     * Frames since the last scale change. The scale is re-evaluated only when this exceeds 10.
     */
    private int capturingRatioChangedCount;

    /**
     * Running sum and number of chosen scales. After the fourth change their average becomes the
     * scale.
     */
    private float capturingRatioTotal;
    private int capturingRatioCount;
    /**
     * Once true, the scale stays fixed until the render-setup key changes or a preview capture
     * resets it.
     */
    private boolean capturingRatioLocked;

    /**
     * Unprocessed frame grabbed for capturePreview. While it is non-null, incoming frames are
     * dropped. The capture listener clears it once the image has been processed.
     */
    private Bitmap capturingPreviewBitmap;

    /**
     * Once-only guards for teardown. surfaceCreated clears destroyedBuffers and openCamera clears
     * destroyedCamera.
     */
    private boolean destroyedBuffers;
    private boolean destroyedCamera;

    /**
     * Number of shots started in the current multi-capture series. When it is zero, the next multi
     * shot empties the temp directory and reports the series start.
     */
    private int capturingTotalCount;
    private int capturingSaveCount;
    /**
     * The realtime index is the step number handed out when a multi shot starts, and also its file
     * name. The save index counts steps whose save has finished.
     */
    private int capturingStepRealtimeIndex, capturingStepSaveIndex;

    /**
     * Parallel lists appended as each multi shot's save finishes, then read by position when
     * building the per-step path list.
     */
    private List<JBSize<Float>>capturingImageSizes = new ArrayList<>();
    private List<Boolean>capturingImageIsPreviews = new ArrayList<>();

    /**
     * capturingPass makes the next frame clear the output once instead of drawing.
     * capturingPreview asks the next frame to be converted without filters into
     * capturingPreviewBitmap.
     */
    private boolean capturingPass, capturingPreview;
    /**
     * Incremented for every reported focus event, so a deferred report can tell whether a newer
     * event has arrived since it was queued.
     */
    private int focusChangedEventCount = 0;

    /**
     * The pause view is hidden only after this many extra rendered frames. The count starts at the
     * limit, so the first pause after construction hides on the first frame, and later ones hide
     * on the fourth frame after the count resets to 0.
     */
    private int pauseViewPassFrameNumber = 3;
    private int pauseViewPassCount = pauseViewPassFrameNumber;
    /**
     * True while a hide runnable is posted, so only one is queued at a time.
     */
    private boolean pauseViewGone;

    /**
     SmoothingMode
     **/

    public enum SmoothingMode {

        NONE,
        DEFAULT,
        PROCESS;

        /**
         * Matches exact lowercase strings only. Anything else gives NONE, and a null argument
         * throws NullPointerException from equals.
         */
        public static SmoothingMode fromString(String string) {

            if (string.equals("default")) {
                return DEFAULT;
            } else if (string.equals("process")) {
                return PROCESS;
            }
            return NONE;
        }

        /**
         * Inverse of fromString: each constant maps back to the string that fromString accepts.
         */
        public String asString() {

            if (this == DEFAULT) {
                return "default";
            } else if (this == PROCESS) {
                return "process";
            }
            return "none";
        }
    }

    /**
     JBGLCameraMode
     **/

    public enum JBGLCameraMode {

        JBGLCameraModeAuto,
        JBGLCameraModeFace,
        JBGLCameraModeControl;

        /**
         * Auto maps to 0, Face to 1, and Control (the fall-through) to 2.
         */
        public int asInt() {

            if (this == JBGLCameraModeAuto) {
                return 0;
            } else if (this == JBGLCameraModeFace) {
                return 1;
            }
            return 2;
        }
    }

    /**
     * Auto at construction. executeFaceFocusExposureBounds sets Face and setCameraMode sets any
     * value. In Control mode faceDetected clears the selection instead of choosing a face.
     */
    private JBGLCameraMode cameraMode;

    /**
     Callback
     **/

    public interface OnCaptureListener {

        /**
         * Fired from the cameraBitmapPrepared step of singleCaptureOriginal and
         * singleCapturePreview, before the image is decoded or processed.
         */
        void onCaptureSingleBegan(JBGLCamera camera);

        void onCaptureSingleEnded(JBGLCamera camera, JBGLCameraBitmap bitmap, JBMetadata metadata, boolean isAutoSave);

        void onCaptureMultiBegan(JBGLCamera camera);

        /**
         * stepIndex is the index the step's JPEG is saved under in the temp directory. isPreview
         * is true for preview-based steps.
         */
        void onCaptureMultiProcessBegan(JBGLCamera camera, int stepIndex, boolean isPreview);

        void onCaptureMultiProcessEnded(JBGLCamera camera, int stepIndex, boolean isPreview);

        /**
         * Each map holds "path", "size" and "isPreview" for every step counted so far in the
         * series, in index order.
         */
        void onCaptureMultiEnded(JBGLCamera camera, List<HashMap<String, Object>> bitmapInfos, JBMetadata metadata, boolean isAutoSave);

        void onCaptureOriginalBegan(JBGLCamera camera);

        void onCaptureOriginalEnded(JBGLCamera camera);

        void onCapturePreviewBegan(JBGLCamera camera);

        void onCapturePreviewEnded(JBGLCamera camera);
    }

    public interface FaceDetectCallback {

        /**
         * A null list means the 450 ms timeout fired with no new batch and the selection was
         * cleared.
         */
        void faceDetected(List<JBFaceInfo> faces, boolean selected);
    }

    public interface AdjustingFocusCallback {

        /**
         * Only adjustingFocus is called from this class, from focusChanged, and always on the main
         * thread.
         */
        void adjustingFocusPrepared(JBGLCamera camera, boolean isSuccess, boolean isPassive);
        void adjustingFocus(JBGLCamera camera, boolean isSuccess, boolean isPassive);
    }

    public interface CameraBitmapCallback {

        /**
         * Prepared is called before the captured data is decoded. Captured is called once the
         * processed preview bitmap is ready.
         */
        void cameraBitmapPrepared();
        void cameraBitmapCaptured(JBGLCameraBitmap camera, JBMetadata metadata);
    }

    public interface CameraOperationCallback {

        /**
         * cameraSurfaceCreated is posted to the main thread from GL setup. cameraSurfaceDestroyed
         * is called directly on the thread that destroys the surface. cameraOpened is posted from
         * apiOpened.
         */
        void cameraSurfaceCreated();
        void cameraSurfaceDestroyed();
        void cameraOpened();
    }

    public interface BlurAreaChangeCallback {

        /**
         * Called after the blur center, radius or gradient sizes change, as long as blur is on.
         * The conditions and threading differ between setters.
         */
        void cameraBlurAreaChanged(JBGLCamera camera);
    }

    /**
     * The session map must hold "devicePosition" as an Integer, "flashMode" and "whiteBalanceMode"
     * as adapter feature enums, and "useBlur" as a Boolean. A missing integer or boolean fails on
     * unboxing. The GL filters are not created here but in surfaceCreated.
     */
    public JBGLCamera(Context context, Map sessionData) {

        this.context = context;

        jbglManager = JBGLManager.getManager();

        previewLayout = new JBGLCameraLayout(context);
        previewLayout.getSurfaceView().getHolder().addCallback(this);
        // The opaque black cover hides the preview until the first frame rendered after start,
        // which sets its alpha to 0.
        previewLayout.getBlackView().setAlpha(1);

        inputOutput = new JBGLImageFrameBufferInputOutput();

        /**
         Defaults
         **/

        smoothingMode = JBGLCameraDefaults.getDefaults().getSmoothingMode();

        // When "availableSmoothing" is set, the mode is forced to DEFAULT and smoothing is
        // switched on, whatever mode the defaults stored.
        if (JBGLCameraDefaults.getBoolean("availableSmoothing")) {

            smoothingMode = SmoothingMode.DEFAULT;
            setSmoothing(true);
        }

        // The smoothing filter exists only when the mode is not NONE. The per-frame code touches
        // it only under the same condition.
        if (smoothingMode != SmoothingMode.NONE) {
            smoothingProcess = new JBGLFilterSmoothing();
            smoothingProcess.setResizeStandardLength(699f);
            // Sets strength 0.55, which gives filter opacity 0.44.
            setSmoothingStrength(DEFAULT_SMOOTHING_STRENGTH);
            smoothing = true;
        }

        if (JBGLCameraDefaults.getBoolean("availableFaceDetecting")) {
            availableFaceDetecting = JBGLCameraDefaults.getBoolean("availableFaceDetecting");
        }

        // A single permit serialises frame rendering. It is taken on the adapter's thread before
        // posting to the GL thread and released at the end of that GL task, so a new frame waits
        // until the previous one has finished.
        jbglSemaphore = new Semaphore(1, false);

        cameraId = (int) sessionData.get("devicePosition");

        JBGLCameraApiFeature.setDefaultFlashMode((JBGLCameraApiFeature.FlashMode) sessionData.get("flashMode"));
        JBGLCameraApiFeature.setDefaultWhiteBalanceMode((JBGLCameraApiFeature.WhiteBalanceMode) sessionData.get("whiteBalanceMode"));

        blur = (boolean) sessionData.get("useBlur");
        ignoringCameraEventCount = 0;
        cameraMode = JBGLCameraMode.JBGLCameraModeAuto;

        // Clears files left over from earlier captures so multi-shot indices start from an empty
        // directory.
        resetTempDirectory();

        // Without the permission, apiAdapter stays null until the request result arrives. A grant
        // creates the real adapter and a refusal creates the blank one. surfaceCreated polls until
        // one of them exists.
        if (!JBFeature.isGrantedPermission(Manifest.permission.CAMERA)) {

            JBFeature.cacheRequestPermission(Manifest.permission.CAMERA, new JBFeature.OnRequestPermissionResult() {
                @Override
                public void onRequestPermissionResult(String[] permissions, int[] grantResults) {

                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(Manifest.permission.CAMERA)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                // 닐릴 허용한경우
                                initCamera(context, FORCE_API_ONE);
                            } else {
                                // 권한 닐릴 거부한경우
                                initCamera(context, FORCE_API_TWO);
                            }
                        }
                    }
                }
            });
        } else {
            initCamera(context, FORCE_API_ONE);
        }
    }

    /**
     * true selects JBGLCameraApiOneAdapter in initCamera, and false selects
     * JBGLCameraApiBlankAdapter.
     */
    public static final boolean FORCE_API_ONE = true;
    public static final boolean FORCE_API_TWO = false;

    /**
     * Registers this object as the adapter's frame, focus and face callback, so later adapter
     * events come back to apiSurfaceTextureUpdated, focusChanged and faceDetected.
     */
    public void initCamera(Context context, boolean canSupportForce) {

        if(canSupportForce) apiAdapter = new JBGLCameraApiOneAdapter(context);
        else apiAdapter = new JBGLCameraApiBlankAdapter(context);

        apiAdapter.setApiCallback(this);
        apiAdapter.setFocusCallback(this);
        apiAdapter.setFaceCallback(this);
    }

    /**
     * Returns null before newCamera and after releaseCamera. Callers that chain calls on the
     * result need an instance to exist.
     */
    public static JBGLCamera getCamera() {

        return sharedInstance;
    }

    /**
     * All temp capture files live in this one directory under JBFeature's temp path.
     */
    public static String getTempDirectoryPath() {

        return JBFeature.getTempPath() + "/tmp_camera";
    }

    /**
     * For example, index 2 and "jpg" give <temp>/tmp_camera/2.jpg. Multi capture uses the step
     * index as the name.
     */
    public static String getTempImagePath(int index, String extension) {

        return JBFeature.getTempPath() + "/tmp_camera/" + index + "." + extension;
    }

    public static String getTempImagePath(String name, String extension) {

        return JBFeature.getTempPath() + "/tmp_camera/" + name + "." + extension;
    }

    /**
     * Replaces the shared instance without releasing the previous one. releaseCamera is what frees
     * filters and buffers.
     */
    public static void newCamera(Context context, Map sessionData) {

        sharedInstance = new JBGLCamera(context, sessionData);
    }

    /**
     * Releases GL resources through release() and then drops the reference, so getCamera() returns
     * null afterwards.
     */
    public static void releaseCamera() {

        if (sharedInstance != null) {
            sharedInstance.release();
        }

        sharedInstance = null;
    }

    /**
     * Deletes only the directory's direct children and ignores whether each delete succeeds. When
     * the directory is missing, it is created along with any missing parents.
     */
    public static void resetTempDirectory() {

        File directory = new File(getTempDirectoryPath());

        if (directory.exists()) {

            String[] children = directory.list();
            for (String aChildren : children) {
                new File(directory, aChildren).delete();
            }
        } else {
            directory.mkdirs();
        }
    }

    /**
     * Updates the existing size object in place. surfaceResult.resultOutputSize is assigned this
     * same reference every frame, so surface size changes reach the output.
     */
    private void setViewSize(int width, int height) {

        if (viewSize == null) {
            viewSize = new JBSize<>(width, height);
        } else {
            viewSize.set(width, height);
        }
    }

    /**
     Camera Adapter Callbacks
     **/

    @Override
    public void apiOpened() {

        // Adapter events may arrive off the main thread, so the notification is posted to the main
        // thread.
        JBThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {

                if (cameraOperationCallback != null) {
                    cameraOperationCallback.cameraOpened();
                }
            }
        });
    }

    /**
     * Created in the constructor with one permit and no fairness.
     */
    private Semaphore jbglSemaphore;

    /**
     * Called by the adapter for each camera frame. Frames are dropped without rendering while no
     * manager exists, while a grabbed preview bitmap is waiting, before the surface has a size, or
     * while a capture is processing.
     */
    @Override
    public void apiSurfaceTextureUpdated(final JBSurfaceTexture texture, final JBSize<Integer> previewSize) {

        if (jbglManager == null) {
            return;
        }

        if (capturingPreviewBitmap != null) {
            return;
        }

        if (viewSize == null) {
            return;
        }

        if (processing) {
            return;
        }

        // Blocks the adapter's calling thread, ignoring interrupts, until the previous frame's GL
        // task releases the permit.
        jbglSemaphore.acquireUninterruptibly();
        jbglManager.runAsyncOnGLThread(new Runnable() {
            @Override
            public void run() {

                jbglManager.bindContext();

                // Computed before any state changes: true only for a frame drawn while the cover
                // is still opaque, the camera has started and no pass or grab is pending. Such a
                // frame reveals the preview once it is drawn.
                final boolean isUnlockingLayer = previewLayout.getBlackView().getAlpha() == 1 && startedCamera && !capturingPass && !capturingPreview;

                // A new render setup (different process or blur toggle) or a pending preview grab
                // resets the adaptive scale to full size. So a preview capture is always taken at
                // ratio 1.
                String tempName = getCapturingName();
                JBSize<Integer> tempSize;

                if (!tempName.equals(capturingName) || capturingPreview) {

                    // After the changed-count of 9 is incremented this frame and the next, the
                    // first re-evaluation happens on the third frame after a reset.
                    capturingDuration = 14500;
                    capturingDurationRaw = 14500;
                    capturingRatioChangedCount = 9;
                    capturingRatioCount = 0;
                    capturingRatioTotal = 0;
                    capturingName = tempName;
                    capturingRatio = 1f;
                    capturingRatioLocked = false;

                    // Screen density decides how far the buffers may shrink: 0.5 at density 2 or
                    // more, otherwise 0.75.
                    if (JBDevice.getScreenDensity() >= 2) {
                        capturingRatioMinimum = 0.5f;
                    } else {
                        capturingRatioMinimum = 0.75f;
                    }
                }

                // Re-evaluates at most once every 11 frames, and never once the scale is locked.
                if (!capturingRatioLocked && capturingRatioChangedCount > 10) {

                    boolean isChangedCapturingRatio = false;

                    // Durations are in microseconds. A smoothed time above 20 ms shrinks the
                    // buffers. For example, at ratio 1 with a raw time of 32 ms the ratio drops by
                    // 0.25 to 0.75. With a raw time of 25 ms it drops by 0.125 to 0.875.
                    if (capturingDuration > 20000 && capturingRatio > capturingRatioMinimum) {

                        if (capturingDurationRaw > 30000) {
                            capturingRatio = capturingRatio - 0.25f;
                        } else {
                            capturingRatio = capturingRatio - 0.125f;
                        }

                        if (capturingRatio < capturingRatioMinimum) {
                            capturingRatio = capturingRatioMinimum;
                        }

                        isChangedCapturingRatio = true;

                    } else if (capturingDuration < 4000 && capturingRatio < 1f) {

                        // Render time under 4 ms grows the buffers back by 0.125, capped at 1.
                        capturingRatio = capturingRatio + 0.125f;

                        if (capturingRatio > 1f) {
                            capturingRatio = 1f;
                        }

                        isChangedCapturingRatio = true;
                    }

                    // Each change adds the new ratio to the running total. For example, changes to
                    // 0.875, 0.75, 0.875 and 0.75 total 3.25, averaging 0.8125.
                    // floor(0.8125*8000)/8000 keeps 0.8125, and the scale then stays locked.
                    if (isChangedCapturingRatio) {

                        capturingRatioChangedCount = 0;
                        capturingRatioTotal += capturingRatio;
                        capturingRatioCount++;

                        if (capturingRatioCount == 4) {
                            capturingRatio = capturingRatioTotal / capturingRatioCount;
                            capturingRatio = (float) Math.floor(capturingRatio * 8000f);
                            capturingRatio = capturingRatio / 8000f;
                            capturingRatioLocked = true;
                        }

                        Log.i(TAG, "!!! RESIZE BUFFER FOR PERFORMANCE !!!");
                        Log.i(TAG, "[" + capturingRatioLocked + "]" + capturingName + ":" + capturingDuration + ":" + capturingDurationRaw + ":" + capturingRatio);
                        // Reseeding the average at 14500 µs lets the new scale be measured from a
                        // neutral value instead of the slow frames that caused the change.
                        capturingDuration = 14500;
                    }
                }

                // Counted on every frame, including pass and grab frames, so the 11-frame spacing
                // counts all frames that reached the GL thread.
                capturingRatioChangedCount++;

                // A reduced scale is lowered by another 0.01. For example, 0.75 becomes 0.74, and
                // a 1440x1080 preview becomes 1065x799 after truncation. The adapter's previewSize
                // object is overwritten with this scaled size.
                float factor = capturingRatio;

                if (factor != 1) {
                    factor = factor - 0.01f;
                }

                previewSize.set((int) (previewSize.width * factor), (int) (previewSize.height * factor));

                // Buffers are kept at a 4:3 aspect ratio
                tempSize = new JBSize<>(previewSize);
                double result = (float)(previewSize.width / previewSize.height);

                if (!(result < 1.3833333730697632f && result > 1.2833333730697631f)) {

                    // The width is derived from the height at 4:3. For example, a height of 799
                    // gives (int)(799/3*4) = 1065.
                    tempSize.width = (int) (previewSize.height / 3f * 4f);
                    tempSize.height = previewSize.height;
                }

                // The old buffer is destroyed before a new one of the new size replaces it. When
                // the size has not changed, the same buffer is kept across frames.
                if (inputBuffer == null || !inputBuffer.size.equals(tempSize)) {

                    if (inputBuffer != null) {

                        inputBuffer.destroy();
                    }

                    inputBuffer = new JBGLImageFrameBuffer(tempSize, false);
                    inputBuffer.setManaged(true);
                    inputBuffer.setTag("generateCameraBuffer");
                }

                if (outputBuffer == null || !outputBuffer.size.equals(tempSize)) {

                    if (outputBuffer != null) {

                        outputBuffer.destroy();
                    }

                    outputBuffer = new JBGLImageFrameBuffer(tempSize, false);
                    outputBuffer.setManaged(true);
                    outputBuffer.setTag("generateCameraBuffer");
                }

                inputOutput.inputBuffer = inputBuffer;
                inputOutput.outputBuffer = outputBuffer;

                // Timing starts before the texture update and, in the normal render branch only,
                // ends after the result is handed to the surface.
                long startTime = System.nanoTime() / 1000;

                texture.updateTexImage();

                // There are three cases: a normal filtered render, a one-frame clear after a
                // capture or camera switch, or an unfiltered grab for capturePreview.
                if (!capturingPreview && !capturingPass) {

                    // The camera's transform matrix and the adapter's transform mode orient the
                    // external texture while it is copied into the first buffer.
                    texture.getTransformMatrix(convertProcess.projectionMatrix);

                    convertProcess.externalTextureId = texture.getTexName();
                    convertProcess.externalTextureSize.set(previewSize);
                    convertProcess.textureTransformMode = apiAdapter.getPreviewInputTransformMode();
                    convertProcess.processWithInputOutputBuffer(inputOutput, false);

                    if (smoothingMode != SmoothingMode.NONE) {

                        // In PROCESS mode, smoothing is switched off on every frame and switched
                        // back on only when the current process group contains a
                        // JBGLProcessSmoothing. The opacity of the last one found becomes the
                        // strength.
                        if (smoothingMode == SmoothingMode.PROCESS) {

                            setSmoothing(false);
                            setSmoothingStrength(smoothingProcess.getOpacity());

                            if (currentProcess instanceof JBGLProcessGroup) {

                                for (JBGLProcess process : ((JBGLProcessGroup) currentProcess).getProcesses()) {

                                    if (process instanceof JBGLProcessSmoothing) {

                                        JBGLProcessSmoothing processSmoothing = (JBGLProcessSmoothing) process;
                                        setSmoothing(true);
                                        setSmoothingStrength(processSmoothing.getOpacity());
                                    }
                                }
                            }
                        }

                        // Zero strength skips the smoothing pass entirely, instead of running it
                        // at no effect.
                        if (smoothing && smoothingStrength > 0) {

                            // Swapping before each stage makes the previous stage's output the
                            // next input, so the chain runs convert, then smoothing, then blur,
                            // then the current process.
                            inputOutput.swapBuffers();
                            smoothingProcess.processWithInputOutputBuffer(inputOutput, false);
                        }
                    }

                    if (blur) {

                        inputOutput.swapBuffers();
                        // The blur mask follows the adapter's current flip, so the circle stays in
                        // place when the camera mirrors.
                        blurProcess.setFlip(getFlip());
                        blurProcess.processWithInputOutputBuffer(inputOutput, false);
                    }

                    if (currentProcess != null && !currentProcess.skip) {

                        inputOutput.swapBuffers();
                        currentProcess.processWithInputOutputBuffer(inputOutput, false);
                    }

                    // Whatever buffer the last stage wrote is drawn to the surface at the current
                    // view size.
                    surfaceResult.resultOutputSize = viewSize;
                    surfaceResult.receivedResultBuffer(inputOutput.outputBuffer);

                    capturingDurationRaw = (System.nanoTime() / 1000) - startTime;
                    // The render time is folded into the moving average with weight 0.1. Only
                    // normal renders update it, so pass and grab frames do not affect the scale.
                    capturingDuration = (long) ((capturingDuration * (1.0f - CAMERA_DURATION_FILTER)) + (capturingDurationRaw * CAMERA_DURATION_FILTER));

                    // While the pause view is visible, frames are counted and a single hide is
                    // posted once the count reaches pauseViewPassFrameNumber. The posted runnable
                    // resets the count for the next pause.
                    if (previewLayout.getPauseView().getVisibility() != View.GONE) {

                        if (pauseViewPassCount < pauseViewPassFrameNumber) {
                            pauseViewPassCount++;
                        } else {

                            if (!pauseViewGone) {

                                pauseViewGone = true;
                                previewLayout.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        previewLayout.getPauseView().setVisibility(View.GONE);
                                        pauseViewPassCount = 0;
                                        pauseViewGone = false;
                                    }
                                });
                            }
                        }
                    }

                    /**
                     switchCamera
                     **/

                } else if (capturingPass) {
                    // Clears the output once instead of drawing the frame that arrived right after
                    // a capture or camera switch.
                    surfaceResult.clear();
                    capturingPass = false;

                    /**
                     capture
                     **/

                } else {

                    // The grab uses the default projection and no transform mode and runs no
                    // filters. JBGLCameraBitmap applies the filters later through
                    // getCameraProcessList.
                    convertProcess.projectionMatrix = convertProcess.defaultProjectionMatrix.clone();
                    convertProcess.externalTextureId = texture.getTexName();
                    convertProcess.externalTextureSize = previewSize;
                    convertProcess.textureTransformMode = JBGLTransformMode.NONE;
                    convertProcess.processWithInputOutputBuffer(inputOutput, false);

                    // Once this is set, later frames are dropped at the top of this method until
                    // the preview capture's listener clears it.
                    capturingPreviewBitmap = inputOutput.outputBuffer.getBitmapFromFrameBuffer();
                    capturingPreview = false;
                }

                // View changes must happen on the UI thread, so the cover is faded out through a
                // post on the layout.
                if (isUnlockingLayer) {

                    previewLayout.post(new Runnable() {
                        @Override
                        public void run() {

                            previewLayout.getBlackView().setAlpha(0);
                        }
                    });
                }

                inputOutput.destroyBuffers();
                inputOutput.releaseBuffers();

                jbglManager.unbindContext();
                // Released only after the context is unbound, so the next frame's task cannot bind
                // the context while this one still holds it.
                jbglSemaphore.release();
            }
        });
    }

    /**
     SurfaceHolder
     **/

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // Stores the surface size. Frames render only while a size is present.
        setViewSize(width, height);
    }

    /**
     * All setup runs asynchronously on the GL thread. Frames arriving before it finishes are
     * dropped because viewSize is still null.
     */
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {

        jbglManager.runAsyncOnGLThread(new Runnable() {
            @Override
            public void run() {

                // The window surface is created while viewSize is still null, so no frame renders
                // against it until the size is set at the end of this task.
                holder.setFormat(PixelFormat.OPAQUE);

                destroyedBuffers = false;

                jbglManager.createWindowSurface(holder);
                jbglManager.setSurfaceModeWindow();

                jbglManager.bindContext();

                // Blocks the GL thread in 50 ms steps until the permission result has created an
                // adapter.
                while (apiAdapter == null) {

                    JBThread.sleepCurrentThreadUnException(0.05f);
                }

                apiAdapter.createCameraSurfaceTexture();

                JBThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {

                        if (cameraOperationCallback != null) {
                            cameraOperationCallback.cameraSurfaceCreated();
                        }
                    }
                });

                // The filters are created here and not in the constructor. The setBlurCircle
                // setters write into blurProcess, so they need this task to have run first.
                convertProcess = new JBGLFilterConvertOES();

                blurProcess = new JBGLFilterCircleMaskResizeFastBlur();
                blurProcess.setBlurTimes(1);
                blurProcess.setResizeStandardLength(599);
                // A center of 0.5 maps to 0.5 at any zoom, because setBlurCircleCenter only scales
                // the distance from the middle.
                setBlurCircleCenter(new JBPoint<>(0.5f, 0.5f));
                setBlurCircleRadius(0.6f);
                setBlurCircleOuterGradientSize(0.15f);

                surfaceResult = new JBGLSurfaceResult();
                // The final pass to the window rotates right and flips on the horizontal axis.
                surfaceResult.textureTransformMode = JBGLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS;

                jbglManager.createCacheBuffer();

                jbglManager.unbindContext();

                // An empty capturingName never matches getCapturingName, so the first frame
                // reseeds all adaptive scale values.
                surfaceContained = true;
                capturingDuration = 0;
                capturingName = "";
                capturingRatio = 1;

                // Taken from the holder directly so frames can render even if surfaceChanged has
                // not run yet.
                setViewSize(holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height());
            }
        });
    }

    private boolean surfaceContained;

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {

        // Clearing viewSize makes incoming frames return early before any GL work.
        surfaceContained = false;
        viewSize = null;

        jbglManager.destroyWindowSurface();

        // Called synchronously on the destroying thread, before the camera texture is torn down.
        if(cameraOperationCallback != null) cameraOperationCallback.cameraSurfaceDestroyed();

        // Runs synchronously, so this method returns only after the camera surface texture has
        // been destroyed with the context bound.
        jbglManager.runSyncOnGLThread(new Runnable() {
            @Override
            public void run() {

                jbglManager.bindContext();
                apiAdapter.destroyCameraSurfaceTexture();
                jbglManager.unbindContext();
            }
        });
    }

    /**
     Camera Control
     **/

    public boolean availableExposureControl() {

        // Both control checks are constant false, so setFocusPoint never succeeds.
        return false;
    }

    public boolean availableFocusControl() {
        return false;
    }

    /**
     * Each call must be paired with endIgnoringCameraEvent. Focus events are dropped while any
     * call is unpaired.
     */
    public void beginIgnoringCameraEvent() {

        ignoringCameraEventCount++;
    }

    public void captureOriginal(final CameraBitmapCallback callback, final Location location, final boolean saveOriginal) {

        Log.i(TAG, "CAPTURE ORIGINAL");

        // Without capture support, this returns before any flag or callback changes, so no began
        // or ended event is reported.
        if (!apiAdapter.useCapture()) {return;}

        // processing makes frames drop while the shot is handled. Orientation and flip are
        // captured now, so a rotation during processing does not change the result.
        processing = true;
        processingOrientation = getScreenOrientation();
        processingFlip = getFlip();

        // Runs synchronously, so the began event reaches the listener before the adapter is asked
        // to capture.
        JBThread.runSyncOnMain(new Runnable() {
            @Override
            public void run() {
                if (cameraCaptureListener != null) {
                    cameraCaptureListener.onCaptureOriginalBegan(JBGLCamera.this);
                }
            }
        });

        // The adapter delivers encoded image bytes plus a completion that must run once the shot
        // is handled. It runs after the listeners in the processed callback.
        apiAdapter.capture(new JBGLCameraApiAdapter.CaptureDataCallback() {
            @Override
            public void captureDataUpdated(final byte[] data, final Runnable captureCompletion) {

                JBThread.runSyncOnMain(new Runnable() {
                    @Override
                    public void run() {

                        if (callback != null) {
                            callback.cameraBitmapPrepared();
                        }
                    }
                });

                long currentTimeStamp = System.currentTimeMillis();
                JBMetadata metadata;

                // EXIF is read from the bytes with Sanselan. If that throws, the metadata is built
                // from the timestamp and location alone, so a capture still succeeds without EXIF.
                try {
                    metadata = new JBMetadata(Sanselan.getMetadata(data), currentTimeStamp, 0, location);
                } catch (Exception e) {
                    metadata = new JBMetadata(currentTimeStamp, 0, location);
                    e.printStackTrace();
                }

                metadata.saveOriginal = saveOriginal;
                metadata.capturePreview = false;

                // The full decoded bitmap is kept as the original, and a reduced copy from
                // processOptimizedBitmap is used for processing.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                Bitmap scaledBitmap = JBGLCameraBitmap.processOptimizedBitmap(bitmap);
                final JBGLCameraBitmap aCameraBitmap = new JBGLCameraBitmap();
                // The filter list is taken at this moment, so later filter changes do not affect
                // this shot.
                aCameraBitmap.initBitmap(scaledBitmap, bitmap, processingFlip, processingOrientation, getCameraOrientation(), getCameraProcessList(false), crop, cropRatio);
                aCameraBitmap.process();
                final JBMetadata finalMetadata = metadata;

                aCameraBitmap.setOnProcessedPreviewListener(new JBGLCameraBitmap.OnProcessedPreviewListener() {
                    @Override
                    public void onProcessedPreviewBitmap(JBGLCameraBitmap cameraBitmap, Bitmap previewBitmap) {

                        if (callback != null) {
                            callback.cameraBitmapCaptured(cameraBitmap, finalMetadata);
                        }

                        if (cameraCaptureListener != null) {
                            cameraCaptureListener.onCaptureOriginalEnded(JBGLCamera.this);
                        }

                        if(captureCompletion != null) captureCompletion.run();

                        // Clearing the bitmap and setting capturingPass make the next frame clear
                        // the output. processing is cleared last, so frames resume only after
                        // every callback has run.
                        capturingPreviewBitmap = null;
                        capturingPass = true;

                        processing = false;
                    }
                });
            }
        });
    }

    public void capturePreview(final CameraBitmapCallback callback, final Location location, final boolean saveOriginal) {

        Log.i(TAG, "CAPTURE PREVIEW");

        if (!apiAdapter.useCapture()) {return;}

        // The worker waits for the frame grab, so the calling thread is not blocked.
        Thread capture = new Thread(new Runnable() {
            @Override
            public void run() {

                // capturingPreview is set true before the thread starts, so this loop always waits
                // until a frame has been grabbed and the flag cleared, polling every 10 ms.
                while (capturingPreview || capturingSaveCount != 0) {

                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                    }
                }

                // processing is set only after the grab, because it blocks every frame and the
                // grab itself needs one frame to reach the GL thread.
                processing = true;
                processingOrientation = getScreenOrientation();
                processingFlip = getFlip();

                // Pausing shows the pause view. resume() is called at the end of the processed
                // callback.
                JBGLCamera.getCamera().pause();

                JBThread.runSyncOnMain(new Runnable() {
                    @Override
                    public void run() {

                        if (cameraCaptureListener != null) {
                            cameraCaptureListener.onCapturePreviewBegan(JBGLCamera.this);
                        }

                        if (callback != null) {
                            callback.cameraBitmapPrepared();
                        }
                    }
                });

                // Processing runs on a new thread, leaving this worker free once the main-thread
                // notifications have been delivered.
                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {

                        long currentTimeStamp = System.currentTimeMillis();
                        JBMetadata metadata = new JBMetadata(currentTimeStamp, 0, location);

                        metadata.saveOriginal = saveOriginal;
                        metadata.capturePreview = false;

                        // The grabbed frame is the only image. null is passed for the original
                        // because no full-size image exists in the preview path.
                        Bitmap bitmap = capturingPreviewBitmap;

                        final JBGLCameraBitmap aCameraBitmap = new JBGLCameraBitmap();
                        aCameraBitmap.initBitmap(bitmap, null, processingFlip, processingOrientation, getCameraOrientation(), getCameraProcessList(false), crop, cropRatio);
                        aCameraBitmap.process();
                        final JBMetadata finalMetadata = metadata;

                        aCameraBitmap.setOnProcessedPreviewListener(new JBGLCameraBitmap.OnProcessedPreviewListener() {
                            @Override
                            public void onProcessedPreviewBitmap(JBGLCameraBitmap cameraBitmap, Bitmap previewBitmap) {

                                if (callback != null) {
                                    callback.cameraBitmapCaptured(cameraBitmap, finalMetadata);
                                }

                                if (cameraCaptureListener != null) {
                                    cameraCaptureListener.onCapturePreviewEnded(JBGLCamera.this);
                                }

                                capturingPreviewBitmap = null;
                                capturingPass = true;

                                processing = false;

                                JBGLCamera.getCamera().resume();
                            }
                        });
                    }
                }, JBThread.Type.NEW);
            }
        });

        // Set before start() so the worker's wait loop cannot see a false flag before the grab has
        // happened.
        capturingPreview = true;
        capture.start();
    }

    public void changeToContinuousFocusMode() {

        apiAdapter.changeToContinuousFocusMode();
    }

    /**
     * Must run before a new series so capturingTotalCount is zero. Then the first multi shot
     * empties the temp directory and fires onCaptureMultiBegan.
     */
    public void clearCapturingValuesAndCaches() {

        capturingStepRealtimeIndex = 0;
        capturingStepSaveIndex = 0;
        capturingTotalCount = 0;

        capturingImageSizes.clear();
        capturingImageIsPreviews.clear();
    }

    public void destroyBuffers() {

        // Runs once until surfaceCreated clears the flag. The GL work is done synchronously on the
        // GL thread.
        if (!destroyedBuffers) {

            destroyedBuffers = true;
            jbglManager.runSyncOnGLThread(new Runnable() {
                @Override
                public void run() {

                    Log.i(TAG, "DESTROY GL jbglManager.runSyncOnGLThread");

                    jbglManager.bindContext();

                    if (inputOutput != null) {

                        inputOutput.releaseBuffers();
                    }

                    if (outputBuffer != null) {

                        outputBuffer.destroy();
                    }

                    if (inputBuffer != null) {

                        inputBuffer.destroy();
                    }

                    inputBuffer = null;
                    outputBuffer = null;

                    jbglManager.unbindContext();
                }
            });

            Log.i(TAG, "DESTROY GL");
        }
    }

    public void destroyCamera() {

        // Stops the adapter first and closes it in the stop completion. openCamera clears the
        // guard.
        if (!destroyedCamera) {

            destroyedCamera = true;
            apiAdapter.stop(new Runnable() {
                @Override
                public void run() {

                    apiAdapter.close();
                }
            });

            Log.i(TAG, "DESTROY CAMERA");
        }
    }

    public void endIgnoringCameraEvent() {

        // Clamped so unbalanced end calls cannot leave the counter negative.
        ignoringCameraEventCount--;

        if (ignoringCameraEventCount < 0) {
            ignoringCameraEventCount = 0;
        }
    }

    public void executeFaceFocusExposureBounds(Rect aRect) {

        new Point(aRect.centerX(), aRect.centerY());

        // Both checks return false and their results are ignored, so the only lasting effect is
        // switching the mode to Face.
        availableFocusControl();
        availableExposureControl();

        cameraMode = JBGLCameraMode.JBGLCameraModeFace;
    }

    public void executeMeteringPoint(JBPoint<Float> point, JBGLCameraApiFeature.MeteringMode meteringMode) {

        try {

            // Turns a normalized point into a metering rectangle through the adapter, then applies
            // it through the shared instance. A NullPointerException along the way is printed and
            // ignored.
            Rect meteringArea = JBGLCameraApiAdapter.getMeteringArea(point);
            JBGLCamera.getCamera().setMeteringArea(meteringArea, meteringMode);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first batch only records the time, since the gap is zero, and is dropped. After that, a
     * batch is accepted only when more than 150 ms have passed since the last accepted one.
     */
    @Override
    public void faceDetected(JBFaceInfo[] faces) {

        long currentTime = System.currentTimeMillis();

        if (faceDetectedTime == 0) {
            faceDetectedTime = currentTime;
        }

        if (Math.abs(faceDetectedTime - currentTime) > FACE_DETECT_INTERVAL) {

            faceDetectedTime = currentTime;

            final Timer taskTimer = new Timer();
            // The timer swap is synchronized with the timer task's self-removal, so a finishing
            // task clears the field only when it is still the current timer.
            synchronized (this) {
                if (timer != null) {

                    timer.cancel();
                    timer = null;
                }

                timer = taskTimer;
            }
            timerTask = new TimerTask() {
                @Override
                public void run() {

                    resetSelectedFace();

                    if (faceDetectCallback != null) {
                        faceDetectCallback.faceDetected(null, selectedFace == null ? true : false);
                    }

                    synchronized (JBGLCamera.this) {
                        taskTimer.cancel();
                        // A newer batch may already have installed another timer. Only a matching
                        // reference is cleared.
                        if (timer == taskTimer) {
                            timer = null;
                        }
                    }
                }
            };


            // Fires after 450 ms unless a later accepted batch cancels this timer first.
            taskTimer.schedule(timerTask, FACE_DETECT_INTERVAL * 3);

            if (selectedFace != null) {
                oldSelectedFace = new JBFaceInfo(selectedFace);
            } else {
                oldSelectedFace = new JBFaceInfo();
            }

            JBSize<Float> maxFaceSize = new JBSize<>(0f, 0f);
            JBGLCameraMode mode = JBGLCamera.getCamera().getCameraMode();
            boolean anyFaceSelected = false;

            // In Control mode no face is chosen and the selection is cleared.
            if (mode != JBGLCameraMode.JBGLCameraModeControl) {

                if (selectedFace != null) {
                    oldSelectedFace = new JBFaceInfo(selectedFace);
                } else {
                    oldSelectedFace = new JBFaceInfo();
                }

                for (JBFaceInfo aFace : faces) {

                    // A face replaces the current best only if it is larger in both width and
                    // height. For example, after 100x80, a 120x70 face is not chosen. An empty
                    // batch keeps the previous selection.
                    if (aFace.bounds.width() > maxFaceSize.width && aFace.bounds.height() > maxFaceSize.height) {

                        maxFaceSize.set(new JBSize<>((float) aFace.bounds.width(), (float) aFace.bounds.height()));
                        selectedFace = aFace;
                    }
                }

                try {

                    // Rect.intersect shrinks the old bounds to the overlap when the rectangles
                    // meet, and then the copy is refreshed from the new face.
                    if (oldSelectedFace.bounds.intersect(selectedFace.bounds)) {
                        oldSelectedFace = new JBFaceInfo(selectedFace);
                    }

                } catch (Exception e) {
                    // Any exception, such as selectedFace still null after an empty batch with no
                    // prior selection, clears the selection.
                    e.printStackTrace();
                    resetSelectedFace();
                }
            } else {

                resetSelectedFace();
            }

            // Arrays.asList wraps the array without copying, so this list is fixed-size and shares
            // the adapter's array.
            this.faces = Arrays.asList(faces);

            if (faceDetectCallback != null) {
                faceDetectCallback.faceDetected(Arrays.asList(faces), selectedFace == null ? true : anyFaceSelected);
            }
        }
    }

    @Override
    public void focusChanged(final boolean isSuccess, final boolean isPassive) {

        // Every reported event increments the counter, which invalidates any deferred report still
        // waiting.
        if (ignoringCameraEventCount <= 0) {

            focusChangedEventCount++;

            // Without a callback or before start, the report is deferred on a new thread instead
            // of being sent immediately.
            if (adjustingFocusCallback == null || !startedCamera) {

                // Wait until the callback is set and the camera has started, then report only the latest event
                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {

                        // Taken when the thread starts. For example, three events while stopped
                        // leave threads holding 1, 2 and 3, and only the one holding 3 reports.
                        int nowFocusChangedEventCount = focusChangedEventCount;

                        while (adjustingFocusCallback == null || !startedCamera) {
                            JBThread.sleepCurrentThreadUnException(0.01f);
                        }

                        // An extra 150 ms after the wait gives newer events time to arrive and
                        // supersede this one.
                        JBThread.sleepCurrentThreadUnException(0.15f);
                        JBThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {

                                if (nowFocusChangedEventCount == focusChangedEventCount) {
                                    adjustingFocusCallback.adjustingFocus(JBGLCamera.this, isSuccess, isPassive);
                                }
                            }
                        });
                    }
                }, JBThread.Type.NEW);
            } else {
                JBThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        adjustingFocusCallback.adjustingFocus(JBGLCamera.this, isSuccess, isPassive);
                    }
                });
            }
        }
    }

    public JBPoint<Float> getBlurCircleCenter() {

        // Reverses the zoom mapping in setBlurCircleCenter. At zoom 2, a stored 0.7 reads back as
        // (0.7-0.5)/2+0.5 = 0.6.
        JBPoint<Float> fixedCenter = new JBPoint<>(blurProcess.circleCenter);
        fixedCenter.x = (fixedCenter.x - 0.5f) / JBGLCamera.getCamera().getZoomScale() + 0.5f;
        fixedCenter.y = (fixedCenter.y - 0.5f) / JBGLCamera.getCamera().getZoomScale() + 0.5f;

        return fixedCenter;
    }

    public float getBlurCircleInnerGradientSize() {

        return blurProcess.circleInnerGradientSize;
    }

    public float getBlurCircleOuterGradientSize() {

        return blurProcess.circleOuterGradientSize;
    }

    public float getBlurCircleRadius() {

        return blurProcess.circleRadius;
    }

    public JBGLCameraApiFeature getCameraFeature() {

        return apiAdapter.getCameraFeature();
    }

    public int getCameraId() {
        return cameraId;
    }

    public JBGLCameraMode getCameraMode() {
        return cameraMode;
    }

    public JBOrientation getCameraOrientation() {

        return apiAdapter.getCameraOrientation();
    }

    public List<JBGLProcess> getCameraProcessList(boolean forPreview) {

        List<JBGLProcess> processList = new ArrayList<>();

        // Uses the same order and conditions as the live frame chain, so captured images get the
        // same smoothing, blur and process as the preview.
        if(smoothing && smoothingStrength > 0) {

            processList.add(smoothingProcess);
        }

        if (blur) {

            processList.add(blurProcess);
        }

        if (!currentProcess.skip) {

            processList.add(currentProcess);
        }

        return processList;
    }

    public String getCapturingName() {

        // The key combines currentProcess's hash code with "-BR" when blur is on, for example
        // "PID12345-BR". A new key resets the adaptive buffer scale.
        StringBuffer sb = new StringBuffer("PID" + currentProcess.hashCode());

        if (blur) {
            sb.append("-BR");
        }

        return sb.toString();
    }

    public Context getContext() {
        return context;
    }

    public float getDefaultZoomScale() {

        return apiAdapter.getDefaultZoomScale();
    }

    public JBFlip getFlip() {

        return apiAdapter.getFlip();
    }

    public float getMaximumZoomScale() {

        return apiAdapter.getMaximumZoomScale();
    }

    public float getMinimumZoomScale() {

        return apiAdapter.getMinimumZoomScale();
    }

    public JBOrientation getScreenOrientation() {
        return screenOrientation;
    }

    public SmoothingMode getSmoothingMode() {
        return smoothingMode;
    }

    public float getSmoothingStrength() {
        return smoothingStrength;
    }

    public float getZoomScale() {
        return apiAdapter.getZoomScale();
    }

    public boolean isSurfaceContained() {
        return surfaceContained;
    }

    /**
     * The file index is taken from the running step index at call time, so step N saves to N.jpg. The
     * first shot of a series (total count 0) empties the temp directory and reports the series
     * start. completion runs before the step-ended and series-ended callbacks.
     */
    public void multipleCaptureOriginal(final Location location, final boolean completed, final boolean isAutoSave, final Runnable completion) {

        // The index is taken before the counters advance, so overlapping calls get distinct step
        // numbers and file names.
        final int capturingStepNowIndex = capturingStepRealtimeIndex;

        if (cameraCaptureListener != null) {

            // Beginning a series also empties the temp directory, which happens only when a
            // listener is set.
            if (capturingTotalCount == 0) {
                resetTempDirectory();
                cameraCaptureListener.onCaptureMultiBegan(JBGLCamera.this);
            }

            cameraCaptureListener.onCaptureMultiProcessBegan(JBGLCamera.this, capturingStepNowIndex, false);
        }

        // The counters advance right away, before the capture finishes, so the next call gets the
        // next index even while this one is still processing.
        capturingTotalCount++;
        capturingStepRealtimeIndex++;

        captureOriginal(new CameraBitmapCallback() {

            @Override
            public void cameraBitmapPrepared() {

            }

            @Override
            public void cameraBitmapCaptured(JBGLCameraBitmap cameraBitmap, JBMetadata metadata) {

                cameraBitmap.setOnProcessedOriginalListener(new JBGLCameraBitmap.OnProcessedOriginalListener() {

                    @Override
                    public void onProcessedOriginalBitmap(JBGLCameraBitmap cameraBitmap, Bitmap originalBitmap) {

                        // Appended as each save finishes. Position i in the path list pairs with
                        // the i-th appended size, which matches step i when steps finish in call
                        // order.
                        capturingImageSizes.add(new JBSize<>((float)originalBitmap.getWidth(), (float)originalBitmap.getHeight()));
                        capturingImageIsPreviews.add(false);

                        try {
                            // A failed save is printed, and the step is still counted and
                            // reported.
                            metadata.saveBitmapApplyRotation(originalBitmap, JBGLCamera.getTempImagePath(capturingStepNowIndex, "jpg"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Counts completed saves separately from started steps.
                        capturingStepSaveIndex++;

                        if(completion != null) completion.run();

                        if (cameraCaptureListener != null) {

                            cameraCaptureListener.onCaptureMultiProcessEnded(JBGLCamera.this, capturingStepNowIndex, false);

                            List<HashMap<String, Object>> imagePathList = new ArrayList<>();

                            // The list covers every step started so far, not only this one, so the
                            // series-ended event receives the whole set.
                            for (int i = 0; i < capturingTotalCount; i++) {

                                HashMap<String, Object> pathMap = new HashMap<>();

                                pathMap.put("path", getTempImagePath(i, "jpg"));
                                pathMap.put("size", capturingImageSizes.get(i));
                                pathMap.put("isPreview", capturingImageIsPreviews.get(i));

                                imagePathList.add(pathMap);
                            }

                            // 전체 캡쳐 종료
                            if(completed) {
                                // Only the call made with completed=true reports the end of the
                                // series. Metadata for the series uses the current time and the
                                // last given location.
                                cameraCaptureListener.onCaptureMultiEnded(JBGLCamera.this, imagePathList, new JBMetadata(System.currentTimeMillis(), 0, location), isAutoSave);
                            }
                        }
                    }
                });
            }
        }, location, false);
    }

    public void multipleCapturePreview(final Location location, final boolean completed, final boolean isAutoSave, final Runnable completion) {

        // Mirrors multipleCaptureOriginal but uses the grabbed preview frame. Its steps are
        // recorded with isPreview true and the preview bitmap's size.
        final int capturingStepNowIndex = capturingStepRealtimeIndex;

        if (cameraCaptureListener != null) {

            if (capturingTotalCount == 0) {
                resetTempDirectory();
                cameraCaptureListener.onCaptureMultiBegan(JBGLCamera.this);
            }

            cameraCaptureListener.onCaptureMultiProcessBegan(JBGLCamera.this, capturingStepNowIndex, true);
        }

        // Advanced before capturePreview starts, so back-to-back calls get distinct indices even
        // though the preview grabs themselves queue one after another.
        capturingTotalCount++;
        capturingStepRealtimeIndex++;

        Log.i(TAG, "MULTI CAPTURE PREVIEW" + " saveAuto : " + isAutoSave);

        capturePreview(new CameraBitmapCallback() {

            @Override
            public void cameraBitmapPrepared() {

            }

            @Override
            public void cameraBitmapCaptured(JBGLCameraBitmap cameraBitmap, JBMetadata metadata) {

                cameraBitmap.setOnProcessedPreviewListener(new JBGLCameraBitmap.OnProcessedPreviewListener() {

                    @Override
                    public void onProcessedPreviewBitmap(JBGLCameraBitmap cameraBitmap, Bitmap previewBitmap) {

                        // The preview bitmap's size is recorded, not the sensor resolution,
                        // because the preview path has no original image.
                        capturingImageSizes.add(new JBSize<>((float)previewBitmap.getWidth(), (float)previewBitmap.getHeight()));
                        capturingImageIsPreviews.add(true);

                        try {
                            metadata.saveBitmapApplyRotation(previewBitmap, getTempImagePath(capturingStepNowIndex, "jpg"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        capturingStepSaveIndex++;

                        if(completion != null) completion.run();

                        if (cameraCaptureListener != null) {

                            cameraCaptureListener.onCaptureMultiProcessEnded(JBGLCamera.this, capturingStepNowIndex, true);

                            List<HashMap<String, Object>> imagePathList = new ArrayList<>();

                            for (int i = 0; i < capturingTotalCount; i++) {

                                HashMap<String, Object> pathMap = new HashMap<>();

                                pathMap.put("path", getTempImagePath(i, "jpg"));
                                pathMap.put("size", capturingImageSizes.get(i));
                                pathMap.put("isPreview", capturingImageIsPreviews.get(i));

                                imagePathList.add(pathMap);
                            }

                            // 전체 캡쳐 종료
                            if(completed) {
                                cameraCaptureListener.onCaptureMultiEnded(JBGLCamera.this, imagePathList, new JBMetadata(System.currentTimeMillis(), 0, location), isAutoSave);
                            }
                        }
                    }
                });
            }
        }, location, false);
    }

    public void openCamera() {

        // Clears destroyedCamera so a later destroyCamera closes this session.
        apiAdapter.open(context, cameraId);
        destroyedCamera = false;
    }

    public void pause() {

        // Nothing here hides the pause view. The frame loop hides it after enough rendered frames.
        apiAdapter.pause();

        JBThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {

                previewLayout.getPauseView().setVisibility(View.VISIBLE);
            }
        });
    }

    public void release() {

        // Each filter is destroyed, released and nulled, and the null checks make repeat calls do
        // nothing. Buffers are freed synchronously on the GL thread by destroyBuffers.
        if (convertProcess != null) {
            convertProcess.destroy();
            convertProcess.release();
            convertProcess = null;
        }

        if (smoothingProcess != null) {
            smoothingProcess.destroy();
            smoothingProcess.release();
            smoothingProcess = null;
        }

        if (blurProcess != null) {

            blurProcess.destroy();
            blurProcess.release();
            blurProcess = null;
        }

        if (currentProcess != null) {

            currentProcess.destroy();
            currentProcess.release();
            currentProcess = null;
        }

        destroyBuffers();
    }

    public void resetSelectedFace() {

        oldSelectedFace = null;
        selectedFace = null;
    }

    public void setFaceDetectingCallback(FaceDetectCallback faceDetectingCallback) {

        this.faceDetectCallback = faceDetectingCallback;
    }

    public void resume() {

        apiAdapter.resume();
    }

    public void setCameraBitmapCallback(CameraBitmapCallback cameraBitmapCallback) {

        this.cameraBitmapCallback = cameraBitmapCallback;
    }

    public void setAdjustingFocusCallback(AdjustingFocusCallback callback) {

        this.adjustingFocusCallback = callback;
    }

    public void setBlurAreaChangeCallback(BlurAreaChangeCallback callback) {

        this.blurAreaChangeCallback = callback;
    }

    public void setBlurCircleCenter(JBPoint<Float> center) {

        setBlurCircleCenter(center, false);
    }

    public void setBlurCircleCenter(JBPoint<Float> center, boolean preventEvent) {

        // The caller's point object is rewritten in place and kept by the filter. The distance
        // from the middle is scaled by zoom, so at zoom 2 a center of 0.6 is stored as 0.7.
        center.x = (center.x - 0.5f) * JBGLCamera.getCamera().getZoomScale() + 0.5f;
        center.y = (center.y - 0.5f) * JBGLCamera.getCamera().getZoomScale() + 0.5f;

        blurProcess.circleCenter = center;

        // Notifies asynchronously on the main thread, and only when blur is on, the camera has
        // started and preventEvent is false.
        if(blurAreaChangeCallback != null && blur && !preventEvent && startedCamera) {

            JBThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {

                    blurAreaChangeCallback.cameraBlurAreaChanged(JBGLCamera.this);
                }
            });
        }
    }

    public void setBlurCircleInnerGradientSize(float size) {

        blurProcess.circleInnerGradientSize = size;

        // Unlike the other setters, this one notifies synchronously on the caller's thread and
        // does not check startedCamera.
        if(blurAreaChangeCallback != null && blur) {

            blurAreaChangeCallback.cameraBlurAreaChanged(this);
        }
    }

    public void setBlurCircleOuterGradientSize(float size) {

        blurProcess.circleOuterGradientSize = size;

        // Notifies synchronously on the caller's thread, and only after start.
        if(blurAreaChangeCallback != null && blur && startedCamera) {

            blurAreaChangeCallback.cameraBlurAreaChanged(this);
        }
    }

    public void setBlurCircleRadius(float size) {

        blurProcess.circleRadius = size;

        // Notifies on the main thread, and only after start.
        if(blurAreaChangeCallback != null && blur && startedCamera) {

            JBThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {

                    blurAreaChangeCallback.cameraBlurAreaChanged(JBGLCamera.this);
                }
            });
        }
    }

    public void setCameraMode(JBGLCameraMode mode) {

        cameraMode = mode;
    }

    public void setCameraOperationCallback(CameraOperationCallback callback) {

        this.cameraOperationCallback = callback;
    }

    public void setFlashMode(JBGLCameraApiFeature.FlashMode mode) {

        apiAdapter.setFlashMode(mode);
    }

    public void setFocusCallback(JBGLCameraApiAdapter.FocusCallback callback) {

        apiAdapter.setFocusCallback(callback);
    }

    public void setFocusMode(JBGLCameraApiFeature.FocusMode mode) {

        apiAdapter.setFocusMode(mode);
    }

    public boolean setFocusPoint(Point point) {

        // Since availableFocusControl always returns false, this returns false and leaves the mode
        // unchanged.
        if (availableFocusControl()) {

            cameraMode = JBGLCameraMode.JBGLCameraModeControl;
            return true;
        }

        return false;
    }

    public void setMeteringArea(Rect area, JBGLCameraApiFeature.MeteringMode mode) {

        apiAdapter.setMeteringArea(area, mode);
    }

    public void setOnCameraCaptureListener(OnCaptureListener onCaptureListener) {

        this.cameraCaptureListener = onCaptureListener;
    }

    public void setScreenOrientation(JBOrientation orientation) {

        this.screenOrientation = orientation;
    }

    private boolean smoothing;

    public boolean isSmoothing() {
        return smoothing;
    }

    public void setSmoothing(boolean smoothing) {
        this.smoothing = smoothing;
    }

    private SmoothingMode smoothingMode;

    public void setSmoothingMode(SmoothingMode mode) {
        this.smoothingMode = mode;
    }

    private float smoothingStrength;

    public void setSmoothingStrength(float aValue) {

        smoothingStrength = aValue;

        if (smoothingProcess != null) {
            // Opacity is strength times 0.8, so 0.55 gives 0.44. Before surfaceCreated or without
            // smoothing, only the stored strength changes.
            smoothingProcess.setOpacity(smoothingStrength * 0.80f);
        }
    }

    public void setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode mode) {

        apiAdapter.setWhiteBalanceMode(mode);
    }

    public void setZoomScale(float value) {

        apiAdapter.setZoomScale(value);
    }

    public void singleCaptureOriginal(final Location location, final boolean saveOriginal, final boolean isAutoSave, final Runnable completion) {

        captureOriginal(new CameraBitmapCallback() {
            @Override
            public void cameraBitmapPrepared() {

                // The single-shot began event fires on the main thread before the image is
                // decoded.
                if (cameraCaptureListener != null) {
                    cameraCaptureListener.onCaptureSingleBegan(JBGLCamera.this);
                }
            }

            @Override
            public void cameraBitmapCaptured(JBGLCameraBitmap cameraBitmap, JBMetadata metadata) {

                if (cameraCaptureListener != null) {
                    cameraCaptureListener.onCaptureSingleEnded(JBGLCamera.this, cameraBitmap, metadata, isAutoSave);
                }

                // The completion runs after the listener has received the processed bitmap.
                if (completion != null) {
                    completion.run();
                }
            }
        }, location, saveOriginal);
    }

    public void singleCapturePreview(final Location location, final boolean saveOriginal, final boolean isAutoSave, final Runnable completion) {

        capturePreview(new CameraBitmapCallback() {
            @Override
            public void cameraBitmapPrepared() {

                // Fired from the preview worker's main-thread step after the frame has been
                // grabbed and the camera paused.
                if (cameraCaptureListener != null) {
                    cameraCaptureListener.onCaptureSingleBegan(JBGLCamera.this);
                }
            }

            @Override
            public void cameraBitmapCaptured(JBGLCameraBitmap cameraBitmap, JBMetadata metadata) {

                if (cameraCaptureListener != null) {
                    cameraCaptureListener.onCaptureSingleEnded(JBGLCamera.this, cameraBitmap, metadata, isAutoSave);
                }

                if (completion != null) {
                    completion.run();
                }
            }
        }, location, saveOriginal);
    }

    public boolean useCapture() {

        return apiAdapter.useCapture();
    }

    private boolean processing;
    private JBFlip processingFlip;
    private JBOrientation processingOrientation;

    public void start() {

        start(0, JBThread.Type.MAIN, null);
    }

    public void start(float second, JBThread.Type threadType, final Runnable completion) {

        // Does nothing once started. The cover and pause view are shown right away, and the
        // adapter starts on the requested thread after the given delay in seconds.
        if (!startedCamera) {

            JBThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {

                    previewLayout.getBlackView().setAlpha(1);
                    previewLayout.getPauseView().setVisibility(View.VISIBLE);
                }
            });

            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {

                    apiAdapter.start(new Runnable() {
                        @Override
                        public void run() {

                            Log.i(TAG, "start STARTED");
                            // Set only when the adapter reports it has started, so frames before
                            // this cannot reveal the preview.
                            startedCamera = true;

                            if (completion != null) {
                                completion.run();
                            }
                        }
                    });
                }
            }, threadType, second);
        }
    }

    public void stop() {

        stop(0, JBThread.Type.NEW, null);
    }

    public void stop(float second, JBThread.Type threadType, final Runnable completion) {

        if (startedCamera) {

            // Cleared at once, so focus events after this are deferred and the next frame cannot
            // reveal the preview.
            startedCamera = false;

            JBThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {

                    previewLayout.getBlackView().setAlpha(1);
                    previewLayout.getPauseView().setVisibility(View.VISIBLE);
                }
            });

            // The adapter stops on the requested thread after the delay, and the completion is
            // passed to the adapter.
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {

                    apiAdapter.stop(completion);
                }
            }, threadType, second);
        }
    }

    public void switchCamera() {

        // Alternates between 0 and 1: 0 becomes 1 and 1 becomes 0.
        cameraId++;

        if (cameraId > 1) {
            cameraId = 0;
        }

        // Clearing the flag keeps the cover opaque until a frame arrives while startedCamera is
        // true again.
        startedCamera = false;

        JBThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {

                previewLayout.getBlackView().setAlpha(1);
            }
        });

        apiAdapter.switchTo(cameraId);
        // Set after the switch request, so the next frame reaching the GL thread clears the output
        // instead of drawing it.
        capturingPass = true;
    }

    public boolean isFrontFacing() {

        return apiAdapter.isFrontFacing();
    }

    public boolean isZoomScaleSupported() {

        return apiAdapter.isZoomScaleSupported();
    }
}
