package com.pelratec.glio.camera;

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

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalMetadata;
import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.app.AppThread;
import com.pelratec.GlobalSurfaceTexture;
import com.pelratec.glio.GLIOImageFrameBuffer;
import com.pelratec.glio.GLIOImageFrameBufferInputOutput;
import com.pelratec.glio.GLIOManager;
import com.pelratec.glio.camera.ui.GLIOCameraLayout;
import com.pelratec.glio.model.GLIOFaceInfo;
import com.pelratec.glio.model.GLIOTransformMode;
import com.pelratec.glio.process.GLIOFilterCircleMaskResizeFastBlur;
import com.pelratec.glio.process.GLIOFilterConvertOES;
import com.pelratec.glio.process.GLIOFilterSmoothing;
import com.pelratec.glio.process.GLIOProcess;
import com.pelratec.glio.process.GLIOProcessGroup;
import com.pelratec.glio.process.GLIOProcessSmoothing;
import com.pelratec.glio.result.GLIOSurfaceResult;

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
 * Implements the adapter's frame, focus and face callbacks plus the SurfaceHolder callbacks, so
 * one object receives both camera events and surface lifecycle events for the same preview layout.
 */
@SuppressWarnings("deprecation")
public class GLIOCamera implements GLIOCameraApiAdapter.ApiCallback,
								   SurfaceHolder.Callback,
								   GLIOCameraApiAdapter.FocusCallback,
								   GLIOCameraApiAdapter.FaceCallback {
    private static String TAG = "GLCamera";
	
	public static final boolean FORCE_API_ONE = true;
	public static final boolean FORCE_API_TWO = false;
	
    /**
     * Smoothing strength applied at construction when smoothing is enabled; setSmoothingStrength
     * scales it by 0.8, so the filter opacity starts at 0.44.
     */
    public static final float DEFAULT_SMOOTHING_STRENGTH = 0.55f;
    public static final long CAMERA_RENDER_DURATION = 33;
    /**
     * Weight of the newest frame time in the moving average kept in capturingDuration: each frame
     * keeps 90 % of the old value and adds 10 % of the new sample.
     */
    private static final float CAMERA_DURATION_FILTER = 0.1f;
 
    /**
     * Minimum gap in milliseconds between two face reports that faceDetected acts on; reports that
     * arrive closer together are dropped.
     */
    private static final long FACE_DETECT_INTERVAL = 150;
    private static final float FACE_DISTANCE = 0.3f;

    // Blur Properties
	public boolean blur;
    /**
     * The blur getters and setters dereference this, and it exists only after surfaceCreated has
     * run on the GL thread; release sets it back to null.
     */
    public GLIOFilterCircleMaskResizeFastBlur blurProcess;
    private BlurAreaChangeCallback blurAreaChangeCallback;
    
    // Zoom Properties
    public float cropRatio;
    /**
     * crop and cropRatio are passed unchanged into every GLIOCameraBitmap that the capture methods
     * build.
     */
    public boolean crop;

	// Management Properties
    private static GLIOCamera sharedInstance;
    /**
     * Guard so destroyBuffers runs its GL teardown once per surface; surfaceCreated clears it.
     */
    private boolean destroyedBuffers;
    /**
     * Guard so destroyCamera stops and closes the adapter once; openCamera clears it.
     */
    private boolean destroyedCamera;
    /**
     * AUTO at construction; FACE and CONTROL are set by the face and focus-point methods, and
     * faceDetected keeps selecting faces in every mode except CONTROL.
     */
    private GLCameraMode cameraMode;
	private OnCaptureListener cameraCaptureListener;
	private AdjustingFocusCallback adjustingFocusCallback;
	private CameraOperationCallback cameraOperationCallback;
	private CameraBitmapCallback cameraBitmapCallback;
	private FaceDetectCallback faceDetectCallback;
	/**
	 * Overwritten from the map's devicePosition in the constructor and toggled between 0 and 1 by
	 * switchCamera.
	 */
	private int cameraId = 0;
	/**
	 * Set to true only in the adapter's start completion and cleared by stop, destroyCamera and
	 * switchCamera; focus delivery, blur callbacks and uncovering the black view all check it.
	 */
	public boolean startedCamera;
	private Context context;
    public GLIOCameraLayout previewLayout;
    /**
     * Null until initCamera runs, which may wait for the camera permission answer; surfaceCreated
     * spins until it is set.
     */
    private GLIOCameraApiAdapter apiAdapter;
    private GLIOManager glioManager;
    /**
     * Holds the input/output buffer pair for one frame; swapBuffers before each extra stage makes
     * the previous stage's output the next stage's input.
     */
    private GLIOImageFrameBufferInputOutput inputOutput;
    private GLIOImageFrameBuffer inputBuffer;
    private GLIOImageFrameBuffer outputBuffer;
    private GLIOSurfaceResult surfaceResult;
    /**
     * Preview surface size in pixels; null before the first surface and after surfaceDestroyed,
     * which makes apiSurfaceTextureUpdated drop frames.
     */
    private AGSize viewSize;
	/**
	 * Orientation and flip captured when a capture starts, so later rotation or camera changes
	 * don't affect the image being processed.
	 */
	private AGOrientation processingOrientation;
	private AGFlip processingFlip;
	private AGOrientation screenOrientation = AGOrientation.DEGREE_0;
    /**
     * Nesting depth from beginIgnoringCameraEvent and endIgnoringCameraEvent; focusChanged ignores
     * events while it is above zero.
     */
    private int ignoringCameraEventCount = 0;
    private GLIOCamera.SmoothingMode smoothingMode;
    private boolean smoothing;
    private float smoothingStrength;
    private boolean availableFaceDetecting;
    public boolean mirrorMode = false;
	/**
	 * One permit: the camera callback thread takes it before queueing a frame on the GL thread and
	 * the GL job gives it back, so at most one frame job is pending and the callback thread blocks
	 * until the previous one finishes.
	 */
	private Semaphore glioSemaphore;
    /**
     * Parallel lists indexed by multi-capture step, holding pixel size and whether the step came
     * from a preview frame; appended when a step's image is saved and emptied by
     * clearCapturingValuesAndCaches.
     */
    private List<AGSizeF> capturingImageSizes = new ArrayList<AGSizeF>();
    private List<Boolean> capturingImageIsPreviews = new ArrayList<Boolean>();
    /**
     * Incremented for every focus event that isn't ignored; the deferred delivery in focusChanged
     * compares a snapshot with it so only the latest event is reported.
     */
    private int focusChangedEventCount = 0;

    // Pause Properties
    private int pauseViewPassFrameNumber = 3;
    /**
     * Counts processed frames while the pause view is visible; starting at 3 lets the first such
     * frame after construction hide it, and after each hide it restarts at 0, so next time the
     * view stays for three frames and is hidden on the fourth.
     */
    private int pauseViewPassCount = 3;
    /**
     * True between posting the hide and the UI thread running it, so one hide is posted per
     * showing.
     */
    private boolean pauseViewGone;

    // Capture Properties
	private boolean processing;
    /**
     * Set by capturePreview to ask for the next frame to be copied into capturingPreviewBitmap;
     * the GL job clears it after the copy.
     */
    private boolean capturingPreview;
    /**
     * Makes the next frame clear the surface result and skip all filtering; set after each capture
     * finishes and by switchCamera.
     */
    private boolean capturingPass;
    /**
     * Key of the filter setup that the resolution ratio was tuned for; when getCapturingName
     * returns something else, the tuning state is reset.
     */
    private String capturingName;
    /**
     * Non-null from the moment a preview frame is grabbed until the capture completes, which
     * blocks every preview frame in between.
     */
    private Bitmap capturingPreviewBitmap;
    /**
     * Filtered per-frame processing time in microseconds; capturingDurationRaw holds the last
     * unfiltered sample.
     */
    private long capturingDuration;
    private long capturingDurationRaw;
    private int capturingTotalCount;
    private int capturingStepRealtimeIndex;
    private int capturingStepSaveIndex;
    private int capturingSaveCount;
    /**
     * Scale applied to the camera frame size before the buffers are built, kept between
     * capturingRatioMinimum and 1.0; changed in steps and locked after four changes.
     */
    private float capturingRatio;
    private float capturingRatioTotal;
    private int capturingRatioCount;
    private int capturingRatioChangedCount;
    private boolean capturingRatioLocked;
    /**
     * Floor for capturingRatio: 0.50 on screens with density of at least 2, otherwise 0.75.
     */
    private float capturingRatioMinimum;

    /**
     * Set when surfaceCreated's GL job finishes and cleared by surfaceDestroyed.
     */
    private boolean surfaceContained;
	/**
	 * Pending 450 ms timer from faceDetected that clears the selection unless a newer handled face
	 * report replaces it.
	 */
	private Timer timer;
	private TimerTask timerTask;
    /**
     * Time in milliseconds of the last face report that was acted on; 0 means none yet.
     */
    private long faceDetectedTime;

    /**
     * Last face array acted on, as a fixed-size list view of that array; the expiry timer doesn't
     * clear it.
     */
    public List<GLIOFaceInfo> faces = new ArrayList<GLIOFaceInfo>();

    /**
     * The face with the largest bounds in the last handled report, null when none is chosen;
     * oldSelectedFace is a copy made before each new choice.
     */
    public GLIOFaceInfo selectedFace;
    public GLIOFaceInfo oldSelectedFace;

    // Process Properties
    public GLIOFilterConvertOES convertProcess;
    /**
     * Last stage of the live chain and of captured bitmaps; getCapturingName and
     * getCameraProcessList read it without a null check, so it must be set before frames arrive or
     * a capture starts.
     */
    public GLIOProcess currentProcess;
    /**
     * Exists only when the smoothing mode was not NONE at construction.
     */
    public GLIOFilterSmoothing smoothingProcess;

	/**
	 * Reads smoothing and face detection defaults, the camera position, flash and white balance
	 * modes and the blur flag from map, empties the temp directory, then creates the API adapter
	 * at once or after the permission answer. devicePosition and useBlur are unboxed, so a missing
	 * key throws NullPointerException.
	 */
	public GLIOCamera(final Context context, Map map) {

        this.context = context;
		
		glioManager = GLIOManager.getManager();
		
		// The layout's surface holder reports to this object, so surfaceCreated starts GL setup
		// when the view is attached; the black cover starts fully opaque.
		previewLayout = new GLIOCameraLayout(context);
		previewLayout.getSurfaceView().getHolder().addCallback(this);
        previewLayout.getBlackView().setAlpha(1.0f);
        inputOutput = new GLIOImageFrameBufferInputOutput();
		
		GLIOCameraDefaults.getDefaults();
		
        smoothingMode = GLIOCameraDefaults.getSmoothingMode();
        // availableSmoothing forces DEFAULT mode and turns smoothing on regardless of the stored
        // mode.
        if (GLIOCameraDefaults.getBoolean("availableSmoothing")) {
        	smoothingMode = SmoothingMode.DEFAULT;
			this.setSmoothing(true);
        }
        // Any mode other than NONE builds the smoothing filter and enables it at the default
        // strength; NONE leaves smoothingProcess null.
        if (smoothingMode != SmoothingMode.NONE) {
            smoothingProcess = new GLIOFilterSmoothing();
            smoothingProcess.setResizeStandardLength(699);
            this.setSmoothingStrength(DEFAULT_SMOOTHING_STRENGTH);
            smoothing = true;
        }

        if (GLIOCameraDefaults.getBoolean("availableFaceDetecting")) {
        	availableFaceDetecting = GLIOCameraDefaults.getBoolean("availableFaceDetecting");
        }

		glioSemaphore = new Semaphore(1 , false);

        this.cameraId = (Integer) map.get("devicePosition");

        GLIOCameraApiFeature.setDefaultFlashMode((GLIOCameraApiFeature.FlashMode) map.get("flashMode"));
        GLIOCameraApiFeature.setDefaultWhiteBalanceMode((GLIOCameraApiFeature.WhiteBalanceMode) map.get("whiteBalanceMode"));
        
        blur = (Boolean) map.get("useBlur");
        ignoringCameraEventCount = 0;
        this.cameraMode = GLCameraMode.AUTO;

        GLIOCamera.resetTempDirectory();
        
        // Without camera permission the adapter is created only when the permission result
        // arrives; until then apiAdapter stays null.
        if (!GlobalControl.isGrantedPermission(Manifest.permission.CAMERA)) {

            // Standard Permission Model
            GlobalControl.cacheRequestPermission(Manifest.permission.CAMERA, new GlobalControl.OnRequestPermissionResult() {
                @Override
                public void onRequestPermissionResult(String[] permissions, int[] grantResults) {

                    for (int i = 0; i < permissions.length; i++) {

                        if (permissions[i].equals(Manifest.permission.CAMERA)) {

                            // A grant gets GLIOCameraApiOneAdapter and a denial gets
                            // GLIOCameraApiBlankAdapter, so apiAdapter is set either way once the
                            // answer comes.
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            	
                            	initCamera(context, true);
                            	
                            } else {
                            
                            	initCamera(context, false);
                            	
                            }
                        }
                    }
                }
            });

        } else {

        	initCamera(context, true);
        }
	}
	
    /**
     * Frees the shared instance's GL filters and buffers, if there is one, and drops the
     * reference; the camera device is handled separately by destroyCamera.
     */
    public static void releaseCamera() {

        if (sharedInstance != null) {

            sharedInstance.release();
        }

        sharedInstance = null;
    }
	
	/**
	 * Picks the adapter by availableApiOne and registers this object for its frame, focus and face
	 * events.
	 */
	public void initCamera(Context context, boolean availableApiOne) {
	
		// Create ApiAdapter
		if (availableApiOne) {
		
			apiAdapter = new GLIOCameraApiOneAdapter(context);
			
		} else {
		
			apiAdapter = new GLIOCameraApiBlankAdapter(context);
			
		}

		apiAdapter.setApiCallback(this);
    	apiAdapter.setFocusCallback(this);
    	apiAdapter.setFaceCallback(this);
  	}

    /**
     * Calls nest: each begin needs a matching end before focus events are delivered again, and end
     * clamps at zero so an extra end doesn't push the count negative.
     */
    public void beginIgnoringCameraEvent() {

        ignoringCameraEventCount++;
    }

    public void endIgnoringCameraEvent() {

        ignoringCameraEventCount--;

        if (ignoringCameraEventCount < 0) {

            ignoringCameraEventCount = 0;
        }
    }

	/**
	 * Switches cameraMode to FACE; faceDetected keeps selecting faces in this mode because it
	 * stops only for CONTROL.
	 */
	public void executeFaceFocusExposureBounds(Rect bounds) {

		Point point = new Point(bounds.centerX(), bounds.centerY());
		
		availableFocusControl();
		
    	availableExposureControl();
		
		cameraMode = GLCameraMode.FACE;
	}

	/**
	 * Turns a normalized point into a metering rectangle through the adapter and applies it via
	 * the shared instance; a NullPointerException, for example when no shared instance exists, is
	 * printed and otherwise ignored.
	 */
	public void executeMeteringPoint(AGPointF point, GLIOCameraApiFeature.MeteringMode meteringMode) {
		
		try {
			Rect rect = GLIOCameraApiAdapter.getMeteringArea(point);
			GLIOCamera.getCamera().setMeteringArea(rect, meteringMode);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

    /**
     * Directory for multi-capture temp files, under GlobalControl's temp path.
     */
    public static String getTempDirectoryPath() {

        return GlobalControl.getTempPath() + "/" + "tmp_camera";
    }

    /**
     * For example getTempImagePath(2, "jpg") yields the temp path followed by /tmp_camera/2.jpg.
     */
    public static String getTempImagePath(int index, String format) {

        return getTempDirectoryPath() + "/" + index + "." + format;
    }

    public static String getTempImagePath(String filename, String format) {

        return getTempDirectoryPath() + "/" + filename + "." + format;
    }

    /**
     * Replaces the shared instance without releasing the previous one; call releaseCamera first to
     * free its GL resources.
     */
    public static void newCamera(Context context, Map map) {

        sharedInstance = new GLIOCamera(context, map);
    }

    public static GLIOCamera getCamera() {

        return sharedInstance;
    }

    /**
     * Deletes the files directly inside the directory, or creates it with its parents if it
     * doesn't exist; runs at construction and at the first step of each multi-capture series.
     */
    public static void resetTempDirectory() {

        File dir = new File(getTempDirectoryPath());

        if (dir.exists()) {

            for (String filename: dir.list()) {

                new File(dir, filename).delete();
            }
        }
        else {
            dir.mkdirs();
        }
    }

    /**
     * Reuses the existing AGSize so holders of it, such as surfaceResult.resultOutputSize, see the
     * new size; after surfaceDestroyed sets it to null a fresh one is made.
     */
    private void setViewSize(int width, int height) {

        if (viewSize == null) {

            viewSize = new AGSize(width, height);

        } else {

            viewSize.set(width, height);
        }
	}
    
	/**
	 * Forwards the adapter's open event to the operation callback on the main thread.
	 */
	@Override
	public void apiOpened() {

		AppThread.runAsyncOnMain(new Runnable() {

			@Override
			public void run() {
				
		        if (cameraOperationCallback != null) {

		            cameraOperationCallback.cameraOpened();
					
		        }
		    }
		});
	}

	/**
	 * Runs once per camera frame: the frame is dropped unless GL is available, no grabbed preview
	 * is pending, the view size is known and no capture is processing. An accepted frame blocks
	 * here on the semaphore and then runs on the GL thread; a dropped frame never calls
	 * updateTexImage.
	 */
	@Override
	public void apiSurfaceTextureUpdated(GlobalSurfaceTexture surfaceTexture, AGSize cameraDeviceSize) {

        if (glioManager != null && capturingPreviewBitmap == null && viewSize != null && !processing) {

        	glioSemaphore.acquireUninterruptibly();

        	glioManager.runAsyncOnGLThread(new Runnable() {

                @Override
                public void run() {
                	
                	// Binds the shared GL context for this job; it is unbound at the end.
                	glioManager.bindContext();

                    // The black cover comes off after the first frame once the camera has started,
                    // but not for frames used to clear or grab.
                    boolean needSkip = previewLayout.getBlackView().getAlpha() == 1.0f && startedCamera;

                    if (capturingPass || capturingPreview) {

                        needSkip = false;
                    }

        			// A new filter setup (other current process or blur toggle) or a preview grab
        			// resets the resolution tuning: the duration goes to 14500 µs, between the
        			// shrink (20000) and grow (4000) thresholds, and the change counter to 9, so
        			// the earliest change can happen on the third frame.
        			final String capturingCurrentName = getCapturingName();

        			if (!capturingCurrentName.equals(capturingName) || capturingPreview) {
        				
        				capturingDuration = 14500;
                        capturingDurationRaw = 14500;
        				capturingRatioChangedCount = 9;
        				capturingRatioCount = 0;
        				capturingRatioTotal = 0;
        				capturingName = capturingCurrentName;
        				capturingRatio = 1.0f;
        				capturingRatioLocked = false;
        				
                        if (GlobalFeature.getScreenDensity() >= 2.0f) {
                        	
                        	capturingRatioMinimum = 0.50f;
                        	
                        } else {
                        	
                        	capturingRatioMinimum = 0.75f;
                        }
        			}
        			
                	// Changes happen only while unlocked and after more than ten frames since the
                	// last change. Above 20000 µs the ratio drops by 0.125, or 0.25 if the last
                	// raw frame took over 30000 µs, clamped at the minimum; below 4000 µs it rises
                	// by 0.125 up to 1.0.
                	if (capturingRatioLocked == false && capturingRatioChangedCount > 10) {
                		
                		if (capturingDuration > 20000 && capturingRatio > capturingRatioMinimum) {

                            if (capturingDurationRaw > 30000) {

                                capturingRatio -= 0.25f;
                            } else {
                                capturingRatio -= 0.125f;
                            }
                            
                            if (capturingRatio < capturingRatioMinimum) {
                            	
                            	capturingRatio = capturingRatioMinimum;
                            }

	                		capturingRatioChangedCount = 0;
	                		capturingRatioTotal += capturingRatio;
	                		capturingRatioCount++;
	                		
	                		// The fourth change locks the ratio at the mean of the four chosen
	                		// values, truncated to a multiple of 1/8000; for example 0.875, 0.75,
	                		// 0.625 and 0.5 average 0.6875, and floor(0.6875 × 8000) / 8000 keeps
	                		// 0.6875.
	                		if (capturingRatioCount == 4) {

	                			capturingRatio = capturingRatioTotal / (float) capturingRatioCount;
	                			capturingRatio = (float) Math.floor(capturingRatio*8000f);
	                			capturingRatio = capturingRatio/8000f;
	                			
	                			capturingRatioLocked = true;
	                		}
	
	                        Log.i(TAG, "!!! RESIZE BUFFER FOR PERFORMANCE !!!");
	                        Log.i(TAG, "["+capturingRatioLocked+"]" + capturingName + ":" + capturingDuration + ":" + capturingDurationRaw + ":" + capturingRatio);
	
	                        // Restarting the average at 14500 makes the next change wait until new
	                        // frame times pull it past a threshold again.
	                        capturingDuration = 14500;
                			
                		} else if (capturingDuration < 4000) {
                			
                			// Only below 1.0; at 1.0 nothing changes and the counter keeps
                			// growing, so the check runs again on every frame.
                			if (capturingRatio < 1.0f) {
                				capturingRatio += 0.125f;
                				
                				if (capturingRatio > 1.0f) {
                					
                					capturingRatio = 1.0f;
                				}
		                		capturingRatioChangedCount = 0;
		                		capturingRatioTotal += capturingRatio;
		                		capturingRatioCount++;
		                		if (capturingRatioCount == 4) {
		
		                			capturingRatio = capturingRatioTotal / (float) capturingRatioCount;
		                			capturingRatio = (float) Math.floor(capturingRatio*8000f);
		                			capturingRatio = capturingRatio/8000f;
		                			capturingRatioLocked = true;
		                		}

                                Log.i(TAG, "!!! RESIZE BUFFER FOR PERFORMANCE !!!");
		                        Log.i(TAG, "["+capturingRatioLocked+"]" + capturingName + ":" + capturingDuration + ":" + capturingDurationRaw + ":" + capturingRatio);
		                        
		                        capturingDuration = 14500;
                			}
                		}
                	}
                	// Counts frames since the last ratio change; see the check above.
                	capturingRatioChangedCount++;
                	
                	// A reduced ratio is shaved by a further 0.01; for example 0.75 turns a
                	// 1280×720 frame into (int)(1280×0.74)=947 by (int)(720×0.74)=532. The passed
                	// cameraDeviceSize object is changed in place.
                	float scale = capturingRatio;
                	if (scale != 1.0f) {
                		scale -= 0.01f;
                	}
                	cameraDeviceSize.set((int)(cameraDeviceSize.width*scale), (int)(cameraDeviceSize.height*scale));
                	
                	final AGSize ratioCameraDeviceSize = new AGSize(cameraDeviceSize);
                	
                	// Buffers are kept near 4:3: a width/height ratio outside 1.2833 to 1.3833
                	// gets its width recomputed as height/3×4, so a 1920×1080 frame yields
                	// 1440×1080 buffers while the texture size stays 1920×1080.
                	double ratio = (float)cameraDeviceSize.width / (float)cameraDeviceSize.height;
                	
                	if (!(ratio < 1.3833333730697632 && ratio > 1.2833333730697631)) {
                		ratioCameraDeviceSize.width = (int)((cameraDeviceSize.height/3.0f)*4.0f);
                		ratioCameraDeviceSize.height = cameraDeviceSize.height;
                	}

        			// Buffers are rebuilt only when the target size changes, so steady frames
        			// reuse them; the old one is destroyed first.
        			if (inputBuffer == null || !inputBuffer.size.equals(ratioCameraDeviceSize)) {

                        if (inputBuffer != null) {

                            inputBuffer.destroy();
                        }

        				inputBuffer = new GLIOImageFrameBuffer(ratioCameraDeviceSize, false);
        				inputBuffer.setManaged(true);
                        inputBuffer.setTag("generateCameraBuffer");
        			}

        			if (outputBuffer == null || !outputBuffer.size.equals(ratioCameraDeviceSize)) {

                        if (outputBuffer != null) {

                            outputBuffer.destroy();
                        }

        				outputBuffer = new GLIOImageFrameBuffer(ratioCameraDeviceSize, false);
        				outputBuffer.setManaged(true);
                        outputBuffer.setTag("generateCameraBuffer");
        			}
	                inputOutput.inputBuffer = inputBuffer;
	                inputOutput.outputBuffer = outputBuffer;

                    // Timing starts here, in microseconds, and covers the texture update and every
                    // filter stage.
                    long startTime = System.nanoTime() / 1000;

        			// Latches the newest camera image before any stage reads the texture.
        			surfaceTexture.updateTexImage();

                    if (capturingPreview || capturingPass) {

                        // A pass frame only clears the on-screen result and resets the flag;
                        // nothing is drawn.
                        if (capturingPass) {

                            surfaceResult.clear();
                            capturingPass = false;

                        } else {

                            // A grab converts with a fresh copy of the default matrix and no
                            // transform mode, because the normal path writes the texture's
                            // transform into projectionMatrix in place; no filters run here since
                            // the capture methods apply them later through getCameraProcessList.
                            convertProcess.projectionMatrix = convertProcess.defaultProjectionMatrix.clone();
                            convertProcess.externalTextureId = surfaceTexture.getTexName();
                            convertProcess.externalTextureSize = cameraDeviceSize;
                            convertProcess.textureTransformMode = GLIOTransformMode.NONE;

                            convertProcess.processWithInputOutputBuffer(inputOutput, false);
                            
                            // The grabbed bitmap also closes the gate at the top until a capture
                            // completion clears it.
                            capturingPreviewBitmap = inputOutput.outputBuffer.getBitmapFromFrameBuffer();

                            capturingPreview = false;
                        }

                    } else {

                        // Normal path: convert with the texture's own transform and the adapter's
                        // preview transform mode, then smoothing, blur and the current process
                        // each swap buffers and draw into the other one.
                        surfaceTexture.getTransformMatrix(convertProcess.projectionMatrix);
                        convertProcess.externalTextureId = surfaceTexture.getTexName();
                        convertProcess.externalTextureSize.set(cameraDeviceSize);
                        convertProcess.textureTransformMode = apiAdapter.getPreviewInputTransformMode();

                        convertProcess.processWithInputOutputBuffer(inputOutput, false);

                        // Smoothing
                        if (smoothingMode != SmoothingMode.NONE) {

                            // In PROCESS mode smoothing is off unless the current process group
                            // holds a GLIOProcessSmoothing, whose opacity then becomes the
                            // strength; if there are several, the last one found wins.
                            if (smoothingMode == SmoothingMode.PROCESS) {

                                setSmoothing(false);
                                setSmoothingStrength(smoothingProcess.getOpacity());

                                if (currentProcess instanceof GLIOProcessGroup) {

                                    GLIOProcessGroup processGroup = (GLIOProcessGroup)currentProcess;

                                    for (GLIOProcess glioProcess : processGroup.getProcesses()) {

                                        if (glioProcess instanceof GLIOProcessSmoothing) {

                                            GLIOProcessSmoothing processSmoothing = (GLIOProcessSmoothing)glioProcess;

                                            setSmoothing(true);
                                            setSmoothingStrength(processSmoothing.getOpacity());
                                        }
                                    }
                                }
                            }

                            // Skipped at zero strength, leaving the previous stage's output in
                            // place.
                            if (smoothing && smoothingStrength > 0.0f) {

                                inputOutput.swapBuffers();
                                smoothingProcess.processWithInputOutputBuffer(inputOutput, false);
                            }
                        }

                        // Blur Process
                        if (blur) {

                            inputOutput.swapBuffers();
                            // The blur mask is flipped to match the camera's current flip before
                            // drawing.
                            blurProcess.setFlip(GLIOCamera.this.getFlip());
                            blurProcess.processWithInputOutputBuffer(inputOutput, false);
                        }

                        // A current process marked skip is left out, so the frame shows the
                        // previous stage's output.
                        if (currentProcess != null && !currentProcess.skip) {

                            inputOutput.swapBuffers();
                            currentProcess.processWithInputOutputBuffer(inputOutput, false);
                        }

                        // The final buffer is handed over with the current view size as the output
                        // size.
                        surfaceResult.resultOutputSize = viewSize;
                        surfaceResult.receivedResultBuffer(inputOutput.outputBuffer);

                        // Only drawn frames update the timing; the new average keeps 90 % of the
                        // old one, so 14500 followed by a 30000 µs frame gives 16050.
                        capturingDurationRaw = (System.nanoTime() / 1000) - startTime;

                        capturingDuration = (long)(capturingDuration * (1 - CAMERA_DURATION_FILTER) + capturingDurationRaw * CAMERA_DURATION_FILTER);

                        // The pause view is hidden once enough frames have been drawn; the hide
                        // runs on the UI thread through post.
                        if (previewLayout.getPauseView().getVisibility() != View.GONE) {

                            if (pauseViewPassCount < pauseViewPassFrameNumber) {

                                pauseViewPassCount++;

                            } else if (!pauseViewGone) {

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
            		
        			// Posted to the UI thread because Android views may only be changed on that
        			// thread, not on the GL thread.
        			if (needSkip) {

                        previewLayout.post(new Runnable() {
                            @Override
                            public void run() {

                                previewLayout.getBlackView().setAlpha(0f);
                            }
                        });
        			}

	                // Per-frame cleanup of the buffer pair before unbinding; the semaphore release
	                // then lets the next frame be queued.
	                inputOutput.destroyBuffers();
	                inputOutput.releaseBuffers();
                
	                glioManager.unbindContext();
	                
	                glioSemaphore.release();
                } 
			});
        }
	}
	
	/**
	 * Reports no manual focus control, so setFocusPoint returns false and doesn't enter CONTROL
	 * mode.
	 */
	public boolean availableFocusControl() {
		return false;
	}

	/**
	 * Reports no manual exposure control.
	 */
	public boolean availableExposureControl() {
		return false;
	}
    
	/*
	 * Capture Methods
	 */

    public void captureOriginal(final CameraBitmapCallback callback,
                                final Location location,
                                final boolean saveOriginal) {

        // Full-resolution capture, run only when the adapter allows capture; otherwise the call
        // does nothing and no callback fires.
        Log.i(TAG, "CAPTURE ORIGINAL");

        if (apiAdapter.useCapture()) {

        	// Frames are dropped while processing is true, and orientation and flip are
        	// snapshotted before the shutter so the result matches the screen at the press.
        	processing = true;
        	
        	processingOrientation = getScreenOrientation();
        	processingFlip = getFlip();
        	
            // The began event is delivered synchronously on the main thread before the capture
            // request is sent.
            AppThread.runSyncOnMain(new Runnable() {
                @Override
                public void run() {

                    if (cameraCaptureListener != null) {

                        cameraCaptureListener.onCaptureOriginalBegan(GLIOCamera.this);
                    }
                }});

            apiAdapter.capture(new GLIOCameraApiAdapter.CaptureDataCallback() {
            	
                @Override
                public void captureDataUpdated(final byte[] data, final Runnable completion) {

                    // cameraBitmapPrepared runs on the main thread and is waited for before
                    // decoding starts.
                    AppThread.runSyncOnMain(new Runnable() {

                        @Override
                        public void run() {

                            if (callback != null) {

                                callback.cameraBitmapPrepared();
                            }
                        }
                    });

                    long timestamp = System.currentTimeMillis();
                    GlobalMetadata metadata = null;
                    
                    // EXIF is read from the JPEG bytes with Sanselan; if that throws, metadata is
                    // built from the timestamp and location alone.
                    try {
                    	
                    	metadata = new GlobalMetadata(Sanselan.getMetadata(data), timestamp, 0, location);
                    	
                    } catch (Exception e) {
                    	
                    	metadata = new GlobalMetadata(timestamp, 0, location);
                    	e.printStackTrace();
                    }

                    final GlobalMetadata finalMetadata = metadata;
                    finalMetadata.saveOriginal = saveOriginal;
                    finalMetadata.capturePreview = false;

                    // The full decode is kept as the original and processOptimizedBitmap makes a
                    // reduced copy; both go to GLIOCameraBitmap with the same filter chain as the
                    // live preview.
                    Bitmap originalBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    Bitmap optimizedBitmap = GLIOCameraBitmap.processOptimizedBitmap(originalBitmap);

                    GLIOCameraBitmap cameraBitmap = new GLIOCameraBitmap();
                    cameraBitmap.initBitmap(optimizedBitmap, originalBitmap, processingFlip, processingOrientation, getCameraOrientation(), getCameraProcessList(false), crop, cropRatio);
                    cameraBitmap.process();

                    // On completion the order is: caller callback, ended event, the adapter's
                    // completion, then the flags that resume the preview; capturingPass makes the
                    // first resumed frame clear the screen.
                    cameraBitmap.setOnProcessedPreviewListener(new GLIOCameraBitmap.OnProcessedPreviewListener() {

                        @Override
                        public void onProcessedPreviewBitmap(GLIOCameraBitmap cameraBitmap, Bitmap bitmap) {

                            if (callback != null) {

                                callback.cameraBitmapCaptured(cameraBitmap, finalMetadata);
                            }

                            if (cameraCaptureListener != null) {

                                cameraCaptureListener.onCaptureOriginalEnded(GLIOCamera.this);

                            }

                            if (completion != null) {

                                completion.run();
                            }

                            capturingPreviewBitmap = null;
                        	capturingPass = true;
                            processing = false;
                        }
                    });
                }
            });
        }
    }

    /**
     * Preview capture: capturingPreview is set before the worker starts, so the next frame is
     * grabbed into capturingPreviewBitmap; the worker waits for that grab, pauses the camera,
     * reports the start on the main thread and processes the grabbed bitmap on a new thread.
     */
    public void capturePreview(final CameraBitmapCallback callback, final Location location, final boolean saveOriginal) {

        Log.i(TAG, "CAPTURE PREVIEW");

        if (apiAdapter.useCapture())
        {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {

                    // Polls every 10 ms until the GL job has grabbed a frame and cleared
                    // capturingPreview; capturingSaveCount must also be zero.
                    while (capturingPreview || capturingSaveCount != 0) {

                        // Wait
                        try {
                            Thread.sleep(10);
                        }catch (Exception e) {}
                    }

                    processing = true;

                    processingOrientation = getScreenOrientation();
                    processingFlip = getFlip();

                    // Pauses the camera through the shared instance; the completion below resumes
                    // it.
                    GLIOCamera.getCamera().pause();

                    AppThread.runSyncOnMain(new Runnable() {
                        @Override
                        public void run() {

                            if (cameraCaptureListener != null) {

                                cameraCaptureListener.onCapturePreviewBegan(GLIOCamera.this);
                            }

                            if (callback != null) {

                                callback.cameraBitmapPrepared();
                            }
                        }
                    });

                    AppThread.runAsync(new Runnable() {

                        @Override
                        public void run() {

                            long timestamp = System.currentTimeMillis();
                            final GlobalMetadata finalMetadata = new GlobalMetadata(timestamp, 0, location);
                            finalMetadata.saveOriginal = saveOriginal;
                            finalMetadata.capturePreview = false;

                            // The grabbed frame is converted but not filtered, so the full process
                            // list is applied here, with no separate original.
                            Bitmap bitmap = capturingPreviewBitmap;

                            GLIOCameraBitmap cameraBitmap = new GLIOCameraBitmap();
                            cameraBitmap.initBitmap(bitmap, null, processingFlip, processingOrientation, getCameraOrientation(), getCameraProcessList(false), crop, cropRatio);
                            cameraBitmap.process();

                            cameraBitmap.setOnProcessedPreviewListener(new GLIOCameraBitmap.OnProcessedPreviewListener() {

                                @Override
                                public void onProcessedPreviewBitmap(GLIOCameraBitmap cameraBitmap, Bitmap bitmap) {

                                    if (callback != null) {

                                        callback.cameraBitmapCaptured(cameraBitmap, finalMetadata);
                                    }

                                    if (cameraCaptureListener != null) {

                                        cameraCaptureListener.onCapturePreviewEnded(GLIOCamera.this);
                                    }

                                    // Clearing the grabbed bitmap reopens the frame gate, and
                                    // capturingPass makes the first frame after resume clear the
                                    // screen.
                                    capturingPreviewBitmap = null;
                                	capturingPass = true;
                                    processing = false;
                                    
                                    GLIOCamera.getCamera().resume();
                                }
                            });
                        }
                    }, AppThread.Type.NEW);
                }
            });

            capturingPreview = true;
            thread.start();
        }
    }

    /**
     * Wraps captureOriginal so the capture listener gets the single-shot began and ended events;
     * saveAuto is just passed through to onCaptureSingleEnded.
     */
    public void singleCaptureOriginal(final Location location,
    								  final boolean saveOriginal,
    								  final boolean saveAuto,
                                      final Runnable completion) {

        captureOriginal(new CameraBitmapCallback() {

            @Override
            public void cameraBitmapCaptured(GLIOCameraBitmap cameraBitmap, GlobalMetadata metadata) {

                if (cameraCaptureListener != null) {

                    cameraCaptureListener.onCaptureSingleEnded(GLIOCamera.this, cameraBitmap, metadata, saveAuto);
                }

                if (completion != null) {

                    completion.run();
                }
            }

            @Override
            public void cameraBitmapPrepared() {

                if (cameraCaptureListener != null) {

                    cameraCaptureListener.onCaptureSingleBegan(GLIOCamera.this);
                }
            }
        }, location, saveOriginal);
    }

    /**
     * Same as singleCaptureOriginal but from a grabbed preview frame.
     */
    public void singleCapturePreview(Location location, boolean saveOriginal, final boolean saveAuto, final Runnable completion) {

        capturePreview(new CameraBitmapCallback() {

            @Override
            public void cameraBitmapCaptured(GLIOCameraBitmap cameraBitmap, GlobalMetadata metadata) {

                if (cameraCaptureListener != null) {

                    cameraCaptureListener.onCaptureSingleEnded(GLIOCamera.this, cameraBitmap, metadata, saveAuto);
                }

                if (completion != null) {

                    completion.run();
                }
            }

            @Override
            public void cameraBitmapPrepared() {

                if (cameraCaptureListener != null) {

                    cameraCaptureListener.onCaptureSingleBegan(GLIOCamera.this);
                }
            }
        }, location, saveOriginal);
    }




    /**
     * One step of a multi-shot series: the step number is the count of steps saved so far, and the
     * image is saved as that number plus .jpg in the temp directory once the original is
     * processed. Run steps one at a time, each waiting for the previous completion, because the
     * step index advances only after saving and every counted step's size is read when the list is
     * built.
     */
    public void multipleCaptureOriginal(final Location location,
    									final boolean isCompleted,
                                        final boolean saveAuto,
    									final Runnable completion) {

        // 스텝 인덱스 생성
        final int capturingStepNowIndex = capturingStepSaveIndex;

        // 최초 호출시 shutter on 콜백
        if (cameraCaptureListener != null) {

            // A total of zero marks the first step: the temp directory is emptied and the series
            // start is reported; clearCapturingValuesAndCaches brings the total back to zero.
            if (capturingTotalCount == 0) {

                resetTempDirectory();
                cameraCaptureListener.onCaptureMultiBegan(GLIOCamera.this);
            }

            cameraCaptureListener.onCaptureMultiProcessBegan(GLIOCamera.this, capturingStepNowIndex, false);
        }
        
        // The total counts the step at request time, before its image exists.
        capturingTotalCount++;
        capturingStepRealtimeIndex++;

        captureOriginal(new CameraBitmapCallback() {

            @Override
            public void cameraBitmapCaptured(final GLIOCameraBitmap cameraBitmap, final GlobalMetadata metadata) {

                // The step is saved from the processed original bitmap, not from the preview
                // result that triggers cameraBitmapCaptured.
                cameraBitmap.setOnProcessedOriginalListener(new GLIOCameraBitmap.OnProcessedOriginalListener() {

                    @Override
                    public void onProcessedOriginalBitmap(GLIOCameraBitmap cameraBitmap, Bitmap bitmap) {

                        capturingImageSizes.add(new AGSizeF(bitmap.getWidth(), bitmap.getHeight()));
                        capturingImageIsPreviews.add(false);

                        // Save Temp
                        try {

                            // saveBitmapApplyRotation writes the file; a failure is printed and
                            // the step still counts, so the list below can name a path where
                            // nothing was written.
                            metadata.saveBitmapApplyRotation(bitmap, getTempImagePath(capturingStepNowIndex, "jpg")); // Capture Temp

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                        
                        capturingStepSaveIndex++;
                        
                        if (completion != null) {

                            completion.run();
                        }

                        if (cameraCaptureListener != null) {

                            cameraCaptureListener.onCaptureMultiProcessEnded(GLIOCamera.this, capturingStepNowIndex, false);

                            // Describes every step so far as a map with path, size and isPreview;
                            // for three steps the paths end in 0.jpg, 1.jpg and 2.jpg. It reaches
                            // onCaptureMultiEnded only when isCompleted is true.
                            List<HashMap<String, Object>> capturingImageDatas = new ArrayList<HashMap<String, Object>>();

                            for (int i = 0; i < capturingTotalCount; i++) {

                            	HashMap<String, Object> capturingImageData = new HashMap<String, Object>();
                            	capturingImageData.put("path", getTempImagePath(i, "jpg"));
                            	capturingImageData.put("size", capturingImageSizes.get(i));
                            	capturingImageData.put("isPreview", capturingImageIsPreviews.get(i));
                            	capturingImageDatas.add(capturingImageData);
                            }

			            	if (isCompleted) {

			                    cameraCaptureListener.onCaptureMultiEnded(GLIOCamera.this,
                                        capturingImageDatas,
                                        new GlobalMetadata(System.currentTimeMillis(), 0, location),
                                        saveAuto);
			            	}
                        }
                    }
                });
            }

			@Override
			public void cameraBitmapPrepared() {
			}
        }, location, false);
    }

    /**
     * Same step flow as multipleCaptureOriginal, but the saved image is the processed preview
     * frame and its isPreview entry is true.
     */
    public void multipleCapturePreview(final Location location,
    								   final boolean isCompleted,
                                       final boolean saveAuto,
    								   final Runnable completion) {

    	// 스텝 인덱스 생성
        final int capturingStepNowIndex = capturingStepSaveIndex;

        // 최초 호출시 shutter on 콜백
        if (cameraCaptureListener != null) {

            if (capturingTotalCount == 0) {

                resetTempDirectory();
                cameraCaptureListener.onCaptureMultiBegan(GLIOCamera.this);
            }

            cameraCaptureListener.onCaptureMultiProcessBegan(GLIOCamera.this, capturingStepNowIndex, true);
        }
        
        capturingTotalCount++;
        capturingStepRealtimeIndex++;

        Log.i(TAG, "MULTI CAPTURE PREVIEW saveAuto : " + saveAuto);

        capturePreview(new CameraBitmapCallback() {

            @Override
            public void cameraBitmapCaptured(final GLIOCameraBitmap cameraBitmap, final GlobalMetadata metadata) {
                
                // Saved from the processed preview bitmap given to this listener.
                cameraBitmap.setOnProcessedPreviewListener(new GLIOCameraBitmap.OnProcessedPreviewListener() {

                    @Override
                    public void onProcessedPreviewBitmap(GLIOCameraBitmap cameraBitmap, Bitmap bitmap) {

                        capturingImageSizes.add(new AGSizeF(bitmap.getWidth(), bitmap.getHeight()));
                        capturingImageIsPreviews.add(true);

                        // Save Temp
                        try {

                            metadata.saveBitmapApplyRotation(bitmap, getTempImagePath(capturingStepNowIndex, "jpg")); // Capture Temp

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                        
                        capturingStepSaveIndex++;
                        
                        if (completion != null) {

                            completion.run();
                        }

                        if (cameraCaptureListener != null) {

                            cameraCaptureListener.onCaptureMultiProcessEnded(GLIOCamera.this, capturingStepNowIndex, true);

                            List<HashMap<String, Object>> capturingImageDatas = new ArrayList<HashMap<String, Object>>();

                            for (int i = 0; i < capturingTotalCount; i++) {

            					HashMap<String, Object> capturingImageData = new HashMap<String, Object>();
            					capturingImageData.put("path", getTempImagePath(i, "jpg"));
            					capturingImageData.put("size", capturingImageSizes.get(i));
            					capturingImageData.put("isPreview", capturingImageIsPreviews.get(i));
            					capturingImageDatas.add(capturingImageData);
                            }

			                if (isCompleted) {

                                cameraCaptureListener.onCaptureMultiEnded(GLIOCamera.this,
                                        capturingImageDatas,
                                        new GlobalMetadata(System.currentTimeMillis(), 0, location),
                                        saveAuto);
			                }
                        }
                    }
                });
            }

            @Override
            public void cameraBitmapPrepared() {
            }
        }, location, false);
    }

    /*
	 * Control Method
     */
	
	public void changeToContinuousFocusMode() {
		
		apiAdapter.changeToContinuousFocusMode();
	}
	
    /**
     * Starts a new multi-shot series: the next multiple capture sees a total of zero, empties the
     * temp files and reports the series start again.
     */
    public void clearCapturingValuesAndCaches() {

        capturingStepRealtimeIndex = 0;
        capturingStepSaveIndex = 0;
        capturingTotalCount = 0;

        capturingImageSizes.clear();
        capturingImageIsPreviews.clear();
    }
	
    /**
     * Frees the frame buffers synchronously on the GL thread, once per surface.
     */
    public void destroyBuffers() {

        if (!destroyedBuffers) {

            destroyedBuffers = true;

            glioManager.runSyncOnGLThread(new Runnable() {

                @Override
                public void run() {

                    Log.i(TAG, "DESTROY GL glioManager.runSyncOnGLThread");

                    glioManager.bindContext();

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

                    glioManager.unbindContext();
                }
            });

            Log.i(TAG, "DESTROY GL");
        }
    }
    
    /**
     * Stops the adapter and closes it only after the stop completes; the guard keeps repeat calls
     * from stopping it again until openCamera runs.
     */
    public void destroyCamera() {
    
    	if (!destroyedCamera) {
    		
    		destroyedCamera = true;
    		startedCamera = false;
    	
			apiAdapter.stop(new Runnable() {
			
				@Override
				public void run() {
	
					apiAdapter.close();
				}
			});
		
			Log.i(TAG, "DESTROY CAMERA");
		}
    }

	/**
	 * Throttled face handling: the first report only records its time, and later ones are acted on
	 * when more than 150 ms have passed since the last handled one. Each handled report restarts a
	 * 450 ms timer that clears the selection and reports an empty result, so the selection lasts
	 * only while faces keep arriving.
	 */
	@Override
	public void faceDetected(final GLIOFaceInfo[] faceInfos) {

        long currentTime = System.currentTimeMillis();

        if (faceDetectedTime == 0) {

            faceDetectedTime = currentTime;
        }

        if (Math.abs(faceDetectedTime - currentTime) > FACE_DETECT_INTERVAL) {

            faceDetectedTime = currentTime;

            if (timer != null){

                timer.cancel();
                timer = null;
            }

            timer = new Timer();

            timerTask = new TimerTask() {

                @Override
                public void run() {

                    resetSelectedFace();

                    if (faceDetectCallback != null) {

                        faceDetectCallback.faceDetected(null, selectedFace == null);
                    }

                    if (timer != null){

                        timer.cancel();
                        timer = null;
                    }
                }
            };

            timer.schedule(timerTask, 450);

            if (selectedFace != null) {
                oldSelectedFace = new GLIOFaceInfo(selectedFace);
            } else {
                oldSelectedFace = new GLIOFaceInfo();
            }
			
			// Outside CONTROL mode, a face larger than every earlier one in both width and height
			// becomes selectedFace; for 100×120 then 140×110 the second is skipped because its
			// height is smaller. With no face larger than 0×0, the previous selection stays.
			AGSizeF lastSize = new AGSizeF(0.0f, 0.0f);
			
			if (GLIOCamera.getCamera() != null && GLIOCamera.getCamera().getCameraMode() != GLCameraMode.CONTROL) {

                if (selectedFace != null) {
                    oldSelectedFace = new GLIOFaceInfo(selectedFace);
                } else {
                    oldSelectedFace = new GLIOFaceInfo();
                }

				for (GLIOFaceInfo faceInfo: faceInfos) {

					if (faceInfo.bounds.width() > lastSize.width && faceInfo.bounds.height() > lastSize.height) {

						lastSize.set(new AGSizeF(faceInfo.bounds.width(), faceInfo.bounds.height()));
						selectedFace = faceInfo;
					}
				}

                // Rect.intersect shrinks oldSelectedFace's bounds to the overlap, and on overlap
                // the copy is refreshed from the new face. A null selection throws here, and the
                // catch clears both faces.
                try {
                    if (oldSelectedFace.bounds.intersect(selectedFace.bounds)) {

                        oldSelectedFace = new GLIOFaceInfo(selectedFace);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resetSelectedFace();
                }
			
			} else {

				resetSelectedFace();
			}

			// faces holds the whole report, not just the chosen face.
			faces = Arrays.asList(faceInfos);
			
			if (faceDetectCallback != null) {
				
				faceDetectCallback.faceDetected(Arrays.asList(faceInfos), selectedFace == null);
			}
		}
	}

	/**
	 * Delivers a focus result unless events are being ignored. With a callback and a started
	 * camera it goes straight to the main thread; otherwise a new thread waits for both, pauses a
	 * further 0.15, and delivers only if no newer focus event arrived meanwhile.
	 */
	@Override
	public void focusChanged(final boolean success, final boolean passiveMode) {

        if (ignoringCameraEventCount <= 0) {

            focusChangedEventCount++;

            if (adjustingFocusCallback != null && startedCamera) {

                AppThread.runAsyncOnMain(new Runnable() {

                    @Override
                    public void run() {

                        adjustingFocusCallback.adjustingFocus(GLIOCamera.this, success, passiveMode);
                    }
                });

            } else {

                AppThread.runAsync(new Runnable() {

                    @Override
                    public void run() {

                        final int nowFocusChangedEventCount = focusChangedEventCount;

                        while (adjustingFocusCallback == null || !startedCamera) {

                            AppThread.sleepCurrentThreadUnException(0.01f);
                        }

                        AppThread.sleepCurrentThreadUnException(0.15f);

                        AppThread.runAsyncOnMain(new Runnable() {

                            @Override
                            public void run() {

                                if (nowFocusChangedEventCount == focusChangedEventCount) {

                                    adjustingFocusCallback.adjustingFocus(GLIOCamera.this, success, passiveMode);
                                }
                            }
                        });
                    }
                }, AppThread.Type.NEW);
            }
        }
	}
	
	/**
	 * Converts the stored center back to view coordinates by dividing its offset from 0.5 by the
	 * zoom; a stored 1.0 at zoom 2 reads back as 0.75.
	 */
	public AGPointF getBlurCircleCenter() {

		AGPointF pointF = new AGPointF(blurProcess.circleCenter);
		pointF.x = (pointF.x - 0.5f) / GLIOCamera.getCamera().getZoomScale() + 0.5f;
		pointF.y = (pointF.y - 0.5f) / GLIOCamera.getCamera().getZoomScale() + 0.5f;

		return pointF;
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
	
	public GLIOCameraApiFeature getCameraFeature() {
		
		return apiAdapter.getCameraFeature();
	}
	
	public int getCameraId() {
		
		return this.cameraId;
	}
	
	public GLCameraMode getCameraMode() {
		
		return cameraMode;
	}

	
	public AGOrientation getCameraOrientation() {
		
		return apiAdapter.getCameraOrientation();
	}
	
	/**
	 * Same stage order as the live preview: smoothing when on with positive strength, blur when
	 * on, then the current process unless marked skip.
	 */
	public List<GLIOProcess> getCameraProcessList(boolean resized) {

        List<GLIOProcess> processList = new ArrayList<GLIOProcess>();

        if (smoothing && smoothingStrength > 0) {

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

	/**
	 * Key for the resolution tuning: the current process's hash code after PID, plus -BR when blur
	 * is on; a change resets capturingRatio in the frame job.
	 */
	public String getCapturingName() {
		
		StringBuffer sb = new StringBuffer();
        sb.append("PID" + currentProcess.hashCode());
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
	
	public AGFlip getFlip() {
		
		return apiAdapter.getFlip();
	}
	
	public float getMaximumZoomScale() {
		
		return apiAdapter.getMaximumZoomScale();
	}
	
	public float getMinimumZoomScale() {
		
		return apiAdapter.getMinimumZoomScale();
	}
	
	public AGOrientation getScreenOrientation() {
		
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

	public boolean isFrontFacing() {

		return apiAdapter.isFrontFacing();
	}

    public boolean isSmoothing() {

        return smoothing;
    }

	public boolean isSurfaceContained() {
		
		return surfaceContained;
	}
	
	public boolean isZoomScaleSupported() {
		
		return apiAdapter.isZoomScaleSupported();
	}
	
	/**
	 * Opens the device chosen by cameraId and lets destroyCamera run again.
	 */
	public void openCamera() {
		
		apiAdapter.open(context, cameraId);
		
		destroyedCamera = false;
	}
	
	/**
	 * Pauses the adapter and shows the pause view; the frame job hides it again a few frames after
	 * frames resume.
	 */
	public void pause() {
		
		apiAdapter.pause();
		
		AppThread.runAsyncOnMain(new Runnable() {
			
			@Override
			public void run() {
				
				previewLayout.getPauseView().setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Destroys and releases each GL filter that exists, then frees the buffers on the GL thread;
	 * surfaceCreated rebuilds only convert and blur.
	 */
	public void release() {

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

        selectedFace = null;
        oldSelectedFace = null;
    }
	
	public void resume() {
		
		apiAdapter.resume();
	}
	
	public void setAdjustingFocusCallback(AdjustingFocusCallback callback) {
		
		adjustingFocusCallback = callback;
	}

	public void setBlurAreaChangeCallback(BlurAreaChangeCallback callback) {

		blurAreaChangeCallback = callback;
	}

    public void setBlurCircleCenter(AGPointF point) {

        setBlurCircleCenter(point, false);
    }

	/**
	 * Maps a view point into the blur filter's space by scaling its offset from 0.5 by the zoom:
	 * 0.75 at zoom 2 becomes 1.0. The passed point itself is changed and kept by the filter. The
	 * callback is posted to the main thread unless wihoutCallback is true, blur is off or the
	 * camera hasn't started.
	 */
	public void setBlurCircleCenter(AGPointF point, boolean wihoutCallback) {

		point.x = (point.x - 0.5f) * GLIOCamera.getCamera().getZoomScale() + 0.5f;
		point.y = (point.y - 0.5f) * GLIOCamera.getCamera().getZoomScale() + 0.5f;

		blurProcess.circleCenter = point;

        if (blurAreaChangeCallback != null && blur && !wihoutCallback && startedCamera) {

            AppThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {

                    blurAreaChangeCallback.cameraBlurAreaChanged(GLIOCamera.this);
                }
            });
        }
	}
	
	/**
	 * Unlike the other blur setters, this one calls back on the caller's thread and without
	 * checking startedCamera.
	 */
	public void setBlurCircleInnerGradientSize(float circleInnerGradientSize) {

        blurProcess.circleInnerGradientSize = circleInnerGradientSize;

        if (blurAreaChangeCallback != null && blur) {

            blurAreaChangeCallback.cameraBlurAreaChanged(GLIOCamera.this);
        }
	}
	
	/**
	 * Calls back on the caller's thread, and only after the camera has started.
	 */
	public void setBlurCircleOuterGradientSize(float circleOuterGradientSize) {

        blurProcess.circleOuterGradientSize = circleOuterGradientSize;

        if (blurAreaChangeCallback != null && blur && startedCamera) {

            blurAreaChangeCallback.cameraBlurAreaChanged(GLIOCamera.this);
        }
	}
	
	/**
	 * Posts the callback to the main thread, only while blur is on and the camera has started.
	 */
	public void setBlurCircleRadius(float circleRadius) {

        blurProcess.circleRadius = circleRadius;

        if (blurAreaChangeCallback != null && blur && startedCamera) {

            AppThread.runAsyncOnMain(new Runnable() {

                @Override
                public void run() {

                    blurAreaChangeCallback.cameraBlurAreaChanged(GLIOCamera.this);
                }
            });
        }
	}
	
	public void setCameraBitmapCallback(CameraBitmapCallback callback) {
		
		cameraBitmapCallback = callback;
	}	
	
	public void setCameraMode(GLCameraMode mode) {
		
		cameraMode = mode;
	}
	
	public void setCameraOperationCallback(CameraOperationCallback callback) {
		
		this.cameraOperationCallback = callback;
	}
	
	public void setFaceDetectingCallback(FaceDetectCallback callback) {
		
		faceDetectCallback = callback;
	}

	public void setFlashMode(GLIOCameraApiFeature.FlashMode mode) {

		apiAdapter.setFlashMode(mode);
	}

	public void setFocusCallback(GLIOCameraApiAdapter.FocusCallback callback) {
		
		apiAdapter.setFocusCallback(callback);
	}

	public void setFocusMode(GLIOCameraApiFeature.FocusMode mode) {

		apiAdapter.setFocusMode(mode);
	}

	public boolean setFocusPoint(Point bounds) {
		
		if (availableFocusControl()) {
			
			cameraMode = GLCameraMode.CONTROL;
			
			return true;
		}
		
		return false;
	}

	public void setMeteringArea(Rect rect, GLIOCameraApiFeature.MeteringMode meteringMode) {
		
		apiAdapter.setMeteringArea(rect, meteringMode);
	}

	public void setOnCameraCaptureListener(OnCaptureListener listener) {
		
		cameraCaptureListener = listener;
	}
	
	public void setScreenOrientation(AGOrientation orientation) {

        screenOrientation = orientation;
	}
    
    public void setSmoothing(boolean smoothing) {
    
        this.smoothing = smoothing;
    }
    
    public void setSmoothingMode(SmoothingMode smoothingMode) {
    
        this.smoothingMode = smoothingMode;
    }
    
    /**
     * Filter opacity is 0.8 times the strength: 0.55 becomes 0.44 and 1.0 becomes 0.8.
     */
    public void setSmoothingStrength(float smoothingStrength) {
    
        this.smoothingStrength = smoothingStrength;

        if (smoothingProcess != null) {

            smoothingProcess.setOpacity(0.8f * smoothingStrength);
        }
    }
	
	public void setWhiteBalance(GLIOCameraApiFeature.WhiteBalanceMode mode) {
		
		apiAdapter.setWhiteBalanceMode(mode);
	}
	
	public void setZoomScale(float zoomScale) {
		
		apiAdapter.setZoomScale(zoomScale);
	}

	/**
	 * Starts with no delay, on AppThread's MAIN type, with no completion.
	 */
	public void start() {

        this.start(0.0f, AppThread.Type.MAIN, null);
	}

	/**
	 * Does nothing if already started. Covers the preview with the black and pause views, then
	 * starts the adapter through AppThread.runAsync with the given type and delay; startedCamera
	 * turns true only in the adapter's completion, and the first frame after that uncovers the
	 * view.
	 */
	public void start(final float delay, final AppThread.Type type, final Runnable completion) {
		
		if (!startedCamera) {

			AppThread.runAsyncOnMain(new Runnable() {

				@Override
				public void run() {

					previewLayout.getBlackView().setAlpha(1.0f);
					previewLayout.getPauseView().setVisibility(View.VISIBLE);
				}
			});

			AppThread.runAsync(new Runnable() {

				@Override
				public void run() {

					apiAdapter.start(new Runnable() {

						@Override
						public void run() {

                            Log.i(TAG, "start STARTED");

							startedCamera = true;

                            if (completion != null) {

                                completion.run();
                            }
						}
					});
				}
			}, type, delay);
		}
	}

	public void stop() {

        this.stop(0.0f, AppThread.Type.NEW, null);
	}
	
	/**
	 * Clears startedCamera at once so focus and blur callbacks stop before the adapter has
	 * stopped, covers the preview, then stops the adapter through AppThread.runAsync with the
	 * given type and delay, passing completion on.
	 */
	public void stop(final float delay, final AppThread.Type type, final Runnable completion) {
		
	        if (startedCamera) {

                startedCamera = false;

                AppThread.runAsyncOnMain(new Runnable() {

                    @Override
                    public void run() {

                        previewLayout.getBlackView().setAlpha(1.0f);
                        previewLayout.getPauseView().setVisibility(View.VISIBLE);
                    }
                });

                AppThread.runAsync(new Runnable() {

                    @Override
                    public void run() {

                        apiAdapter.stop(completion);
                    }
                }, type, delay);
	        }
	}
	
	/**
	 * Keeps viewSize in step with the surface so the next frame draws at the new size.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        setViewSize(width, height);
	}

	/**
	 * GL setup for a new surface, run on the GL thread: creates the window surface, waits in 0.05
	 * steps for the adapter, creates the camera texture, rebuilds the convert and blur filters
	 * with default blur geometry, and resets the tuning so the first frame starts over.
	 * surfaceContained and viewSize are set last.
	 */
	@Override
	public void surfaceCreated(final SurfaceHolder holder) {

    	glioManager.runAsyncOnGLThread(new Runnable() {

            @Override
            public void run() {

                holder.setFormat(PixelFormat.OPAQUE);

                destroyedBuffers = false;

                glioManager.createWindowSurface(holder);
                glioManager.setSurfaceModeWindow();
                glioManager.bindContext();

                while (apiAdapter == null) {

                    AppThread.sleepCurrentThreadUnException(0.05f);
                }

                apiAdapter.createCameraSurfaceTexture();

                AppThread.runAsyncOnMain(new Runnable() {

                    @Override
                    public void run() {

                        if (cameraOperationCallback != null) {

                            cameraOperationCallback.cameraSurfaceCreated();
                        }
                    }
                });

                if (convertProcess != null) {

                    convertProcess.destroy();
                    convertProcess.release();
                }

                if (blurProcess != null) {

                    blurProcess.destroy();
                    blurProcess.release();
                }

                convertProcess = new GLIOFilterConvertOES();

                blurProcess = new GLIOFilterCircleMaskResizeFastBlur();
                blurProcess.setBlurTimes(1);
                blurProcess.setResizeStandardLength(599);

                // Center 0.5 maps to 0.5 at any zoom; the blur callbacks here fire only if the
                // camera has already started.
                GLIOCamera.this.setBlurCircleCenter(new AGPointF(0.5f, 0.5f));
                GLIOCamera.this.setBlurCircleRadius(0.60f);
                GLIOCamera.this.setBlurCircleOuterGradientSize(0.15f);

                surfaceResult = new GLIOSurfaceResult();
                surfaceResult.textureTransformMode = GLIOTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS;

                glioManager.createCacheBuffer();
                glioManager.unbindContext();

                surfaceContained = true;

                // An empty name doesn't match getCapturingName, so the first frame resets the
                // resolution tuning.
                capturingDuration = 0;
                capturingName = "";
                capturingRatio = 1.0f;

                setViewSize(holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height());
            }
        });
	}

	/**
	 * Clearing viewSize first makes new frames be dropped; the camera texture is then destroyed
	 * synchronously on the GL thread, while the callback runs on this thread.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

        surfaceContained = false;
        viewSize = null;

        glioManager.destroyWindowSurface();

        if (cameraOperationCallback != null) {

            cameraOperationCallback.cameraSurfaceDestroyed();
        }

        glioManager.runSyncOnGLThread(new Runnable() {

            @Override
            public void run() {

                glioManager.bindContext();
                apiAdapter.destroyCameraSurfaceTexture();
                glioManager.unbindContext();
            }
        });

	}
	
	/**
	 * Alternates cameraId between 0 and 1 (any value above 1 after the increment wraps to 0),
	 * covers the preview with black until a frame from the new camera arrives, and sets
	 * capturingPass so that frame clears the screen instead of drawing.
	 */
	public void switchCamera() {

        cameraId++;
        if (cameraId > 1) {

            cameraId = 0;
        }

        startedCamera = false;

        AppThread.runAsyncOnMain(new Runnable() {

            @Override
            public void run() {

                previewLayout.getBlackView().setAlpha(1.0f);
            }
        });

        apiAdapter.switchTo(cameraId);

        capturingPass = true;
	}

	public boolean useCapture() {
		
		return apiAdapter.useCapture();
	}



    /*
     * Nested classes
     */

    public static enum SmoothingMode {

        NONE,
        DEFAULT,
        PROCESS;

        /**
         * Unknown strings give NONE; a null string throws NullPointerException.
         */
        public static SmoothingMode fromString(String string) {

            if (string.equals("default")) {

                return SmoothingMode.DEFAULT;

            } else if (string.equals("process")) {

                return SmoothingMode.PROCESS;
            }

            return SmoothingMode.NONE;
        }

        /**
         * Inverse of fromString.
         */
        public String asString() {

            if (this == SmoothingMode.DEFAULT) {

                return "default";

            } else if (this == SmoothingMode.PROCESS) {

                return "process";
            }

            return "none";
        }
    }

	public static enum GLCameraMode {

        AUTO,
        FACE,
        CONTROL;

        /**
         * AUTO gives 0, FACE 1 and CONTROL 2.
         */
        public int asInt() {

            if (this == AUTO) {

                return 0;
            } else if (this == FACE) {

                return 1;
            }

            return 2;
        }
    }

    /**
     * Capture lifecycle events: original and preview began/ended bracket the camera work, single
     * and multi events wrap them for one-shot and series captures, and multi process began/ended
     * carry the step index and whether the step came from a preview frame.
     */
    public static interface OnCaptureListener {

        public void onCaptureSingleBegan(GLIOCamera camera);
        public void onCaptureSingleEnded(GLIOCamera camera, GLIOCameraBitmap cameraBitmap, GlobalMetadata metadata, boolean saveAuto);

        public void onCaptureOriginalBegan(GLIOCamera camera);
        public void onCaptureOriginalEnded(GLIOCamera camera);

		public void onCapturePreviewBegan(GLIOCamera camera);
		public void onCapturePreviewEnded(GLIOCamera camera);
		
        public void onCaptureMultiBegan(GLIOCamera camera);
        public void onCaptureMultiEnded(GLIOCamera camera, List<HashMap<String, Object>> capturingImageDatas, GlobalMetadata metadata, boolean saveAuto);
        public void onCaptureMultiProcessBegan(GLIOCamera camera, int index, boolean isPreview);
        public void onCaptureMultiProcessEnded(GLIOCamera camera, int index, boolean isPreview);
    }

    /**
     * cameraBitmapPrepared comes before decoding, and cameraBitmapCaptured once GLIOCameraBitmap
     * reports its processed preview.
     */
    public static interface CameraBitmapCallback {

        public void cameraBitmapPrepared();

        public void cameraBitmapCaptured(GLIOCameraBitmap cameraBitmap, GlobalMetadata metadata);
    }

    /**
     * focusChanged delivers adjustingFocus on the main thread with the adapter's success and
     * passive flags.
     */
    public static interface AdjustingFocusCallback {

		public void adjustingFocusPrepared(GLIOCamera camera, boolean success, boolean passiveMode);
        public void adjustingFocus(GLIOCamera camera, boolean success, boolean passiveMode);
    }

	/**
	 * faceInfos is the full report, or null when the selection timer expires; isEmpty is true when
	 * no face is selected.
	 */
	public static interface FaceDetectCallback {

		public void faceDetected(List<GLIOFaceInfo> faceInfos, boolean isEmpty);
	}

	/**
	 * cameraOpened and cameraSurfaceCreated arrive on the main thread; cameraSurfaceDestroyed
	 * arrives on the thread that called surfaceDestroyed.
	 */
	public static interface CameraOperationCallback {

	    public void cameraOpened();
	    public void cameraSurfaceCreated();
		public void cameraSurfaceDestroyed();
	}

	/**
	 * Sent when the blur circle changes while blur is on; the thread depends on which setter made
	 * the change.
	 */
	public static interface BlurAreaChangeCallback {

		public void cameraBlurAreaChanged(GLIOCamera camera);
	}

}
