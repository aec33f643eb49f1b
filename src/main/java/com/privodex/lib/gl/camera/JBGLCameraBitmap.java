/*
 * Turns a captured camera image into a processed preview bitmap and, when one is supplied, a
 * processed full-size original. The eight-argument initBitmap builds a worker thread, and
 * process() starts it. For each bitmap the thread does a GL pass on the GL thread: upload to a
 * frame buffer, device flip and rotate, the filter list, then read back. It then crops or mirrors
 * the result with getFinalizedBitmap, stores it in a volatile field and notifies the listener on
 * the main thread. The preview is always finished before the original, and without an original the
 * preview also serves as the original.
 */
package com.privodex.lib.gl.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.process.JBGLFilterFlipRotateResize;
import com.privodex.lib.gl.process.JBGLFilterImage;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBThread;

import java.util.ArrayList;
import java.util.List;

public class JBGLCameraBitmap {

    private static final String TAG = "JBGLCameraBitmap";
    private static final String TEMP_ORIGIAL_FILE_NAME = "tempOriginal.jpg";

    /**
     * The one shared instance, created only by newCameraImage and dropped only by
     * releaseCameraImage.
     */
    private static JBGLCameraBitmap sharedCameraImage;

    /**
     * Volatile because the worker thread writes these fields while the main thread and the polling
     * loops in getOriginalBitmap and runAsyncWaitProcess read them.
     */
    private volatile Bitmap finalPreviewBitmap;
    private volatile Bitmap finalOriginalBitmap;
    /**
     * Holds the read-back bitmap between the GL pass and getFinalizedBitmap, and is set back to
     * null once the result is moved into a final field.
     */
    private Bitmap processingBitmap;

    /**
     * True when a separate original bitmap was given; it decides whether a second GL pass runs and
     * when the processes are destroyed.
     */
    private boolean hasOriginal;

    private boolean cancelling;
    /**
     * Polled from another thread by runAsyncWaitProcess, hence volatile.
     */
    private volatile boolean processing;

    private OnProcessedPreviewListener previewListener;
    private OnProcessedOriginalListener originalListener;

    /**
     * Created by the eight-argument initBitmap and started by process(); calling process() before
     * that initBitmap dereferences null.
     */
    private Thread processThread;

    public static JBGLCameraBitmap getCameraImage() {
        return sharedCameraImage;
    }

    /**
     * Mirrors horizontally for a front camera with mirrorMode off, and crops to cropCameraRatio
     * (height over width) centred on the longer side when cropRatio is set. For a 1080x1920 bitmap
     * with ratio 1.0 the crop is 1080x1080 starting at y 420; with ratio 2.0 it is 960x1920
     * starting at x 60. The mirror matrix is applied in the same createBitmap call, and the input
     * is recycled only when applyBitmapRecycle is true and a new bitmap was made.
     */
    public static Bitmap getFinalizedBitmap(Bitmap bitmap, boolean cropRatio, float cropCameraRatio, boolean applyBitmapRecycle) {

        Matrix matrix = new Matrix();

        // Needs the shared JBGLCamera to exist, since it is read without a null check.
        boolean applyMirror = JBGLCamera.getCamera().isFrontFacing() && !JBGLCamera.getCamera().mirrorMode;

        // mirror horizontally for the front camera when mirror mode is off
        if (applyMirror) {
            matrix.setScale(-1, 1);
            matrix.postTranslate(bitmap.getWidth(), 0);
        }

        if (cropRatio) {

            int startX;
            int startY;
            int width;
            int height;

            // True when the target is shorter than the source relative to width, so the full width
            // is kept and the height is trimmed; otherwise the full height is kept and the width
            // is trimmed.
            boolean isVerticalRatio = cropCameraRatio < ((float) bitmap.getHeight() / (float) bitmap.getWidth());

            if (isVerticalRatio) {
                width = bitmap.getWidth();
                height = (int) Math.floor((float) width * cropCameraRatio);
                startX = 0;
                startY = ((bitmap.getHeight() - height) / 2);
            } else {
                height = bitmap.getHeight();
                width = (int) Math.floor((float) height / cropCameraRatio);
                startX = ((bitmap.getWidth() - width) / 2);
                startY = 0;
            }

            Bitmap finalBitmap = Bitmap.createBitmap(bitmap, startX, startY, width, height, matrix, true);

            if (applyBitmapRecycle) {
                bitmap.recycle();
            }
            bitmap = finalBitmap;

        }

        else if (applyMirror) {
            Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (applyBitmapRecycle) {
                bitmap.recycle();
            }
            bitmap = finalBitmap;
        }

        return bitmap;
    }

    /**
     * Returns true only when it created the instance; an existing instance is kept and false is
     * returned.
     */
    public static boolean newCameraImage() {
        if (sharedCameraImage == null) {
            sharedCameraImage = new JBGLCameraBitmap();
            return true;
        }
        return false;
    }

    /**
     * Runs each process in order through IO and returns true when at least one ran, leaving the
     * result in the output buffer. It returns false for a null or empty list, leaving the input
     * untouched. The orientation is deviceOrientation plus 90, passed through exchangeRotation(90,
     * 270) only when no flip applies.
     */
    public static boolean processFilterAndEtc(JBGLImageFrameBufferInputOutput IO, List<JBGLProcess> processList, boolean useGlityplayDevice, JBFlip deviceFlip, JBOrientation deviceOrientation, JBOrientation deviceFixOrientation) {

        // With useGlityplayDevice false no flip is applied, whatever deviceFlip holds.
        JBFlip currentFlip = (useGlityplayDevice) ? deviceFlip : JBFlip.NONE;

        JBOrientation currentOrientation = deviceOrientation.add(90);
        if (!currentFlip.isFlip()) {
            currentOrientation = currentOrientation.exchangeRotation(90, 270);
        }

        if (processList != null && processList.isEmpty() == false) {

            int processNumber = 0;
            for (JBGLProcess process : processList) {

                // apply swap to prevent first process
                if (processNumber != 0) {
                    IO.swapBuffers();
                }

                // apply native process with group
                if (process instanceof JBGLProcessGroup) {

                    JBGLProcessGroup processGroup = (JBGLProcessGroup) process;

                    // memorize texture transform mode and active disable
                    List<JBGLTransformMode> originalFilterModeList = new ArrayList<>();
                    for (JBGLProcess childProcess : processGroup.getProcesses()) {
                        if (childProcess instanceof JBGLFilterImage) {
                            JBGLFilterImage filter = (JBGLFilterImage) childProcess;
                            if (filter.useTextureTransformMode) {
                                originalFilterModeList.add(filter.textureTransformMode);
                                filter.textureTransformMode = JBGLTransformMode.NONE;
                            }
                        }
                    }

                    process.processWithInputOutputBuffer(IO, false);

                    // recovery texture transform mode
                    int modeNumber = 0;
                    for (JBGLProcess childProcess : processGroup.getProcesses()) {
                        if (childProcess instanceof JBGLFilterImage) {
                            JBGLFilterImage filter = (JBGLFilterImage) childProcess;
                            if (filter.useTextureTransformMode) {
                                JBGLTransformMode mode = originalFilterModeList.get(modeNumber);
                                filter.textureTransformMode = mode;
                                modeNumber++;
                            }
                        }
                    }

                }

                // apply native process
                else {

                    // A single process gets the device-derived flip and orientation only for this
                    // call; its own values are put back afterwards, so the process can be reused
                    // elsewhere.
                    JBFlip defalutFlip = process.getFlip();
                    JBOrientation defaultOrientation = process.getOrientation();

                    process.setFlip(currentFlip);
                    process.setOrientation(currentOrientation);

                    process.processWithInputOutputBuffer(IO, false);

                    process.setFlip(defalutFlip);
                    process.setOrientation(defaultOrientation);

                }
                processNumber++;
                
            }
            
            return true;
            
        } else {
            
            return false;
            
        }

    }

    /**
     * Applies deviceFlip (when applyFlip is true) and deviceOrientation plus deviceFixOrientation,
     * passed through exchangeRotation(90, 270), using a temporary flip-rotate filter. It returns
     * false and skips all GL work when there is no flip and the orientation is 0, so the caller
     * knows not to swap buffers.
     */
    public static boolean processFlipAndRotate(JBGLImageFrameBufferInputOutput IO, boolean applyFlip, JBFlip deviceFlip, JBOrientation deviceOrientation, JBOrientation deviceFixOrientation) {

        JBFlip currentFlip = (applyFlip) ? deviceFlip : JBFlip.NONE;
        JBOrientation currentOrientation = deviceOrientation.add(deviceFixOrientation.asInt()).exchangeRotation(90, 270);

        if (currentFlip.isFlip() || currentOrientation.asInt() != 0) {

            JBGLFilterFlipRotateResize rotateResize = new JBGLFilterFlipRotateResize();

            JBFlip outputFlip = currentFlip;
            // For a portrait orientation the flip handed to the filter has its axis exchanged with
            // exchangeAxis; otherwise deviceFlip is passed as is.
            if (currentFlip.isFlip() && currentOrientation.isPortrait()) {
                outputFlip = currentFlip.exchangeAxis();
            }

            rotateResize.setOutputFlip(outputFlip);
            rotateResize.setOutputOrientation(currentOrientation);
            rotateResize.processWithInputOutputBuffer(IO, false);

            // The filter is created for this one call, so it is released right after its single
            // use.
            rotateResize.release();

            return true;

        } else {
            return false;
        }

    }

    /**
     * Scales the bitmap down so its longer side equals the screen standard length while keeping
     * the aspect ratio. For example, 4000x3000 with a standard length of 1920 gives 1920x1440. A
     * bitmap already within that length keeps its size and goes through Bitmap.createBitmap. The
     * input is never recycled here.
     */
    public static Bitmap processOptimizedBitmap(Bitmap originalBitmap) {

        float standardLength = JBDevice.getScreenStandardLength();
        float maxLength = (originalBitmap.getWidth() > originalBitmap.getHeight()) ? originalBitmap.getWidth() : originalBitmap.getHeight();

        if (maxLength > standardLength) {

            int w = 0;
            int h = 0;

            if (originalBitmap.getWidth() > originalBitmap.getHeight()) {
                w = (int) standardLength;
                h = (int) (standardLength * originalBitmap.getHeight() / originalBitmap.getWidth());
            } else {
                w = (int) (originalBitmap.getWidth() * standardLength / originalBitmap.getHeight());
                h = (int) standardLength;
            }

            return Bitmap.createScaledBitmap(originalBitmap, w, h, true);

        } else {
            return Bitmap.createBitmap(originalBitmap);
        }

    }

    /**
     * Only drops the shared reference; the bitmaps are not recycled unless release() was called
     * first.
     */
    public static boolean releaseCameraImage() {
        if (sharedCameraImage != null) {
            sharedCameraImage = null;
            return true;
        }
        return false;
    }

    /**
     * Clearing the listeners silences pending callbacks, because each posted callback reads the
     * field again on the main thread. The worker thread itself keeps running.
     */
    public void cancel() {
        cancelling = true;
        // TODO : 진행 중인 process 캔슬 코드 작성
        previewListener = null;
        originalListener = null;
    }

    /**
     * Prefers a bitmap made from the preview; otherwise it downscales the original; returns null
     * when neither exists.
     */
    public Bitmap getOptimizedBitmap() {
        if (finalPreviewBitmap == null) {
            if (finalOriginalBitmap != null) {
                return processOptimizedBitmap(finalOriginalBitmap);
            } else {
                return null;
            }
        } else {
            return Bitmap.createBitmap(finalPreviewBitmap);
        }
    }

    /**
     * Blocks the caller, polling with 0.1 sleeps, until an original is stored. It never returns
     * null and waits indefinitely if no processing ever sets the field, for example after
     * release().
     */
    public Bitmap getOriginalBitmap() {

        if (finalOriginalBitmap != null) {
            return finalOriginalBitmap;
        }

        while (finalOriginalBitmap == null) {
            JBThread.sleepCurrentThreadUnException(0.1f);
        }

        return finalOriginalBitmap;

    }

    public Bitmap getPreviewBitmap() {
        return finalPreviewBitmap;
    }

    /**
     * Stores already processed bitmaps directly, with no thread and no GL work, so process() must
     * not follow this overload.
     */
    public void initBitmap(Bitmap processingPreviewBitmap, Bitmap processingOriginalBitmap) {
        hasOriginal = (processingOriginalBitmap != null);
        finalPreviewBitmap = processingPreviewBitmap;
        if (!hasOriginal) {
            finalOriginalBitmap = finalPreviewBitmap;
        } else {
            finalOriginalBitmap = processingOriginalBitmap;
        }
    }

    /**
     * Only prepares processThread; nothing runs until process() is called. Both input bitmaps are
     * recycled during processing, so the caller must not use them afterwards.
     */
    public void initBitmap(final Bitmap processingPreviewBitmap, final Bitmap processingOriginalBitmap, final JBFlip processingFlip, final JBOrientation processingOrientation, final JBOrientation processingEtcOrientation, final List<JBGLProcess> processList, final boolean cropRatio, final float cropFeatureRatio) {

        hasOriginal = (processingOriginalBitmap != null);

        processThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Also set by process(); it is repeated here on the worker thread before any work
                // begins.
                processing = true;

                // runSyncOnGLThread makes this thread wait for the GL pass, so processingBitmap is
                // filled in before getFinalizedBitmap reads it.
                JBGLManager.getManager().runSyncOnGLThread(new Runnable() {
                    @Override
                    public void run() {

                        JBGLManager.getManager().bindContext();

                        JBGLImageFrameBuffer originalFrameBuffer = new JBGLImageFrameBuffer(processingPreviewBitmap, false);
                        originalFrameBuffer.setTag("initBitmap");

                        JBGLImageFrameBufferInputOutput IO = new JBGLImageFrameBufferInputOutput();
                        IO.inputBuffer = originalFrameBuffer;

                        // The preview is recycled right after upload, unless it is the same object
                        // as the original, which the second pass still has to upload.
                        if (processingPreviewBitmap != processingOriginalBitmap) {
                            processingPreviewBitmap.recycle();
                        }

                        boolean swap = false;

                        // processImage flip and rotate by device
                        swap |= JBGLCameraBitmap.processFlipAndRotate(IO, true, processingFlip, processingOrientation, processingEtcOrientation);

                        // When the flip-rotate step ran, its output becomes the input of the
                        // filter step; otherwise the uploaded input is used unchanged.
                        if (swap) {
                            IO.swapBuffers();
                        }

                        swap = false;

                        // processImage real time filter and effect
                        swap |= JBGLCameraBitmap.processFilterAndEtc(IO, processList, true, processingFlip, processingOrientation, processingEtcOrientation);

                        // The filtered result is in outputBuffer; if no filter ran, the input
                        // buffer already holds the final image.
                        Bitmap finalBitmap = (swap) ? IO.outputBuffer.getBitmapFromFrameBuffer() : IO.inputBuffer.getBitmapFromFrameBuffer();
                        processingBitmap = finalBitmap;

                        // 프로세스 제거
                        if (!hasOriginal) {
                            for (JBGLProcess process : processList) {
                                process.destroy();
                            }
                        }

                        // release buffer
                        GLES20.glFinish();

                        IO.destroyBuffers();
                        IO.releaseBuffers();

                        JBGLManager.getManager().unbindContext();

                        System.gc();

                    }
                });

                // Cropping and mirroring run off the GL thread, and the read-back bitmap is
                // recycled when a new one replaces it.
                processingBitmap = JBGLCameraBitmap.getFinalizedBitmap(processingBitmap, cropRatio, cropFeatureRatio, true);
                finalPreviewBitmap = processingBitmap;

                processingBitmap = null;

                // The posted callback reads previewListener again on the main thread, so a
                // cancel() in between suppresses it.
                if (previewListener != null) {
                    JBThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            OnProcessedPreviewListener listener = previewListener;
                            if (listener != null) {
                                listener.onProcessedPreviewBitmap(JBGLCameraBitmap.this, finalPreviewBitmap);
                            }
                        }
                    });
                }

                if (!hasOriginal) {
                    // Storing the preview as the original releases any thread blocked in
                    // getOriginalBitmap.
                    finalOriginalBitmap = finalPreviewBitmap;
                }
                else {

                    JBGLManager.getManager().runSyncOnGLThread(new Runnable() {
                        @Override
                        public void run() {

                            JBGLManager.getManager().bindContext();

                            JBGLImageFrameBuffer originalFrameBuffer = new JBGLImageFrameBuffer(processingOriginalBitmap, false);

                            originalFrameBuffer.setTag("initBitmap");
                            JBGLImageFrameBufferInputOutput IO = new JBGLImageFrameBufferInputOutput();
                            IO.inputBuffer = originalFrameBuffer;

                            // The caller's original is recycled as soon as its pixels are in the
                            // frame buffer.
                            processingOriginalBitmap.recycle();

                            boolean swap = false;

                            // processImage flip and rotate by device
                            swap |= JBGLCameraBitmap.processFlipAndRotate(IO, true, processingFlip, processingOrientation, processingEtcOrientation);

                            if (swap) {
                                IO.swapBuffers();
                            }

                            swap = false;

                            // processImage real time filter and effect
                            swap |= JBGLCameraBitmap.processFilterAndEtc(IO, processList, true, processingFlip, processingOrientation, processingEtcOrientation);

                            Bitmap finalBitmap = (swap) ? IO.outputBuffer.getBitmapFromFrameBuffer() : IO.inputBuffer.getBitmapFromFrameBuffer();
                            processingBitmap = finalBitmap;

                            // 프로세스 제거
                            for (JBGLProcess process : processList) {
                                process.destroy();
                            }

                            // release buffer
                            GLES20.glFinish();

                            IO.destroyBuffers();
                            IO.releaseBuffers();

                            JBGLManager.getManager().unbindContext();

                            System.gc();

                        }
                    });

                    processingBitmap = JBGLCameraBitmap.getFinalizedBitmap(processingBitmap, cropRatio, cropFeatureRatio, true);
                    finalOriginalBitmap = processingBitmap;

                    processingBitmap = null;

                    if (originalListener != null) {
                        JBThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                OnProcessedOriginalListener listener = originalListener;
                                if (listener != null) {
                                    listener.onProcessedOriginalBitmap(JBGLCameraBitmap.this, finalOriginalBitmap);
                                }
                            }
                        });
                    }

                }

                // Cleared only after both passes, so runAsyncWaitProcess also waits for the
                // original.
                processing = false;

            }
        });

    }

    public boolean isProcessing() {
        return processing;
    }

    public void process() {
        // Setting the flag before start() makes isProcessing true as soon as process() returns, so
        // a waiter cannot slip through before the thread runs.
        processing = true;
        processThread.start();
    }

    /**
     * Recycles both final bitmaps and clears the fields, after which getOriginalBitmap would block
     * and the getters return null.
     */
    public void release() {

        if (finalPreviewBitmap != null) {
            finalPreviewBitmap.recycle();
            finalPreviewBitmap = null;
        }

        if (finalOriginalBitmap != null) {
            finalOriginalBitmap.recycle();
            finalOriginalBitmap = null;
        }

    }

    /**
     * Waits on a new background thread until processing ends, then posts the runnable to the main
     * thread. If processing is not running, the runnable is posted at once.
     */
    public void runAsyncWaitProcess(final Runnable runnable) {

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                while (isProcessing()) {
                    JBThread.sleepCurrentThreadUnException(0.1f);
                }
                JBThread.runAsyncOnMain(runnable);
            }
        }, JBThread.Type.NEW);

    }

    /**
     * If the original is already done, the new listener is called on the main thread right away,
     * so registering after completion still delivers the result.
     */
    public void setOnProcessedOriginalListener(OnProcessedOriginalListener originalListener) {

        this.originalListener = originalListener;
        if (finalOriginalBitmap != null) {
            JBThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    OnProcessedOriginalListener listener = JBGLCameraBitmap.this.originalListener;
                    if (listener != null) {
                        listener.onProcessedOriginalBitmap(JBGLCameraBitmap.this, finalOriginalBitmap);
                    }
                }
            });
        }

    }

    /**
     * Same as the original listener: an already finished preview is delivered immediately on the
     * main thread.
     */
    public void setOnProcessedPreviewListener(OnProcessedPreviewListener previewListener) {

        this.previewListener = previewListener;
        if (finalPreviewBitmap != null) {
            JBThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    OnProcessedPreviewListener listener = JBGLCameraBitmap.this.previewListener;
                    if (listener != null) {
                        listener.onProcessedPreviewBitmap(JBGLCameraBitmap.this, finalPreviewBitmap);
                    }
                }
            });
        }

    }

    /**
     * Called on the main thread once the preview is finalized, or at registration if it already
     * is.
     */
    public interface OnProcessedPreviewListener {
        void onProcessedPreviewBitmap(JBGLCameraBitmap cameraImage, Bitmap previewBitmap);
    }

    /**
     * Called on the main thread once the original is finalized, or at registration if it already
     * is.
     */
    public interface OnProcessedOriginalListener {
        void onProcessedOriginalBitmap(JBGLCameraBitmap cameraImage, Bitmap originalBitmap);
    }

}
