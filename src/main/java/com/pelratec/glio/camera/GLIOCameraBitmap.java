/*
 * Holds one shared captured photo and turns raw camera bitmaps into final preview and original
 * bitmaps. The eight-argument initBitmap builds a worker thread, and process() starts it. For each
 * bitmap, the worker uploads it to a GL frame buffer on the GL thread. It then runs
 * processFlipAndRotate and processFilterAndEtc, swapping the buffer pair between stages, and reads
 * the result back. getFinalizedBitmap then crops and mirrors it. Results go into
 * finalPreviewBitmap and finalOriginalBitmap, and the registered listeners are told on the main
 * thread. The processing flag lets getOriginalBitmap and runAsyncWaitProcess wait for the worker.
 */
package com.pelratec.glio.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.app.AppThread;
import com.pelratec.glio.GLIOImageFrameBuffer;
import com.pelratec.glio.GLIOImageFrameBufferInputOutput;
import com.pelratec.glio.GLIOManager;
import com.pelratec.glio.model.GLIOTransformMode;
import com.pelratec.glio.process.GLIOFilterFlipRotateResize;
import com.pelratec.glio.process.GLIOFilterImage;
import com.pelratec.glio.process.GLIOProcess;
import com.pelratec.glio.process.GLIOProcessGroup;

import java.util.ArrayList;
import java.util.List;

public class GLIOCameraBitmap {

    private static final String TAG = "GLCameraBitmap";

    public interface OnProcessedOriginalListener {
        void onProcessedOriginalBitmap(GLIOCameraBitmap glCameraImage, Bitmap finalBitmap);
    }

    public interface OnProcessedPreviewListener {
        void onProcessedPreviewBitmap(GLIOCameraBitmap glCameraImage, Bitmap previewBitmap);
    }

    private static final String TEMP_ORIGIAL_FILE_NAME = "tempOriginal.jpg";

    /**
     * Process-wide instance, created by newCameraImage and cleared by releaseCameraImage; clearing
     * it does not recycle its bitmaps.
     */
    private static GLIOCameraBitmap sharedCameraImage;

    public static GLIOCameraBitmap getCameraImage() {
        return sharedCameraImage;
    }

    /**
     * Mirrors the bitmap horizontally when the camera is front facing with mirrorMode off. When
     * isSquare is set, it also centre-crops to height/width == aspectratio. If a new bitmap is
     * made and needRecycle is true, the input is recycled. With no crop and no mirror, the same
     * object is returned and is never recycled.
     */
    public static Bitmap getFinalizedBitmap(Bitmap bitmap, boolean isSquare, float aspectratio, boolean needRecycle) {

        boolean reverseHorizontal = GLIOCamera.getCamera().isFrontFacing() && !GLIOCamera.getCamera().mirrorMode;

        Matrix matrix = new Matrix();

        if (reverseHorizontal) {
            // Scaling x by -1 puts pixels at negative x, so the translate by the width moves them
            // back into 0..width.
            matrix.setScale(-1, 1);
            matrix.postTranslate(bitmap.getWidth(), 0);
        }

        Bitmap newBitmap;
        if (isSquare) {

            int x, y;
            int width, height;

            // Crops height when the bitmap is taller than the wanted ratio, otherwise crops width.
            // For example, 1000x1500 with aspect 1.0 gives 1.0 < 1.5, so the crop is 1000x1000 at
            // y = 250. For 1500x1000 with aspect 1.0, 1.0 < 0.667 is false, so the crop is
            // 1000x1000 at x = 250.
            if (aspectratio < ((float) bitmap.getHeight() / bitmap.getWidth())) {
                width = bitmap.getWidth();
                height = (int) Math.floor(width * aspectratio);

                x = 0;
                y = (bitmap.getHeight() - height) / 2;
            } else {
                height = bitmap.getHeight();
                width = (int) Math.floor(height / aspectratio);

                x = (bitmap.getWidth() - width) / 2;
                y = 0;
            }
            newBitmap = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
            if (needRecycle) {
                bitmap.recycle();
            }
        } else {
            if (reverseHorizontal) {
                newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (needRecycle) {
                    bitmap.recycle();
                }
            } else {
                newBitmap = bitmap;
            }
        }

        return newBitmap;
    }

    public static boolean newCameraImage() {
        if (sharedCameraImage == null) {
            sharedCameraImage = new GLIOCameraBitmap();
            return true;
        }

        return false;
    }

    /**
     * Runs each process in processList over the shared buffer pair and returns true if at least
     * one ran, false for a null or empty list. cameraOrientation is accepted but not read here.
     */
    public static boolean processFilterAndEtc(GLIOImageFrameBufferInputOutput inputOutputFrameBuffer,
                                              List<GLIOProcess> processList,
                                              boolean autoFlip,
                                              AGFlip outputFlip,
                                              AGOrientation outputOrientation,
                                              AGOrientation cameraOrientation) {

        // With autoFlip off, no flip is applied and the orientation then always goes through
        // exchangeRotation(90, 270).
        AGFlip processFlip = outputFlip;
        if (!autoFlip) {
            processFlip = AGFlip.NONE;
        }

        AGOrientation processOrientation = outputOrientation.add(90);

        if (!processFlip.isFlip()) {
            processOrientation = processOrientation.exchangeRotation(90, 270);
        }

        boolean didProcess = false;

        if (processList != null && !processList.isEmpty()) {

            int count = 0;
            for (GLIOProcess process : processList) {

                // Swaps before every process but the first, so each one after the first works on
                // the previous one's result.
                if (count != 0) {
                    inputOutputFrameBuffer.swapBuffers();
                }

                if (process instanceof GLIOProcessGroup) {

                    GLIOProcessGroup processGroup = (GLIOProcessGroup) process;

                    // Texture transforms are disabled while the group runs and restored afterwards
                    List<GLIOTransformMode> transformModelist = new ArrayList<>();
                    // Modes are saved in iteration order and restored in that same order by the
                    // loop below. This relies on each filter's useTextureTransformMode flag not
                    // changing while the group runs.
                    for (GLIOProcess subprocess : processGroup.getProcesses()) {
                        if (subprocess instanceof GLIOFilterImage) {
                            GLIOFilterImage glImageFilter = (GLIOFilterImage) subprocess;

                            if (glImageFilter.useTextureTransformMode) {

                                transformModelist.add(glImageFilter.textureTransformMode);
                                glImageFilter.textureTransformMode = GLIOTransformMode.NONE;
                            }
                        }
                    }

                    process.processWithInputOutputBuffer(inputOutputFrameBuffer, false);

                    int resetCount = 0;
                    for (GLIOProcess subprocess : processGroup.getProcesses()) {
                        if (subprocess instanceof GLIOFilterImage) {
                            GLIOFilterImage glImageFilter = (GLIOFilterImage) subprocess;

                            if (glImageFilter.useTextureTransformMode) {

                                glImageFilter.textureTransformMode = transformModelist.get(resetCount);
                                resetCount++;
                            }
                        }
                    }

                } else {

                    // A plain process gets the computed flip and orientation only for this call;
                    // its own settings are put back afterwards, so the list can be reused.
                    AGFlip beforeFlip = process.getFlip();
                    AGOrientation beforeOrientation = process.getOrientation();

                    process.setFlip(processFlip);
                    process.setOrientation(processOrientation);

                    process.processWithInputOutputBuffer(inputOutputFrameBuffer, false);

                    process.setFlip(beforeFlip);
                    process.setOrientation(beforeOrientation);
                }

                count++;

                didProcess = true;
            }
        }

        return didProcess;
    }

    /**
     * Applies flip and rotation in a single GLIOFilterFlipRotateResize pass. It skips the pass and
     * returns false when there is nothing to flip and the rotation is 0. On true, the caller must
     * swap buffers so later stages see the result.
     */
    public static boolean processFlipAndRotate(GLIOImageFrameBufferInputOutput inputOutputFrameBuffer,
                                                 boolean autoFlip,
                                                 AGFlip outputFlip,
                                                 AGOrientation outputOrientation,
                                                 AGOrientation cameraOrientation) {

        AGFlip processFlip = outputFlip;
        if (!autoFlip) {
            processFlip = AGFlip.NONE;
        }

        // The rotation is the output orientation plus the camera sensor orientation, mapped
        // through exchangeRotation(90, 270).
        AGOrientation processOrientation = outputOrientation.add(cameraOrientation.asInt()).exchangeRotation(90, 270);

        if (processFlip.isFlip() || processOrientation.asInt() != 0) {

            GLIOFilterFlipRotateResize glFilter = new GLIOFilterFlipRotateResize();

            AGFlip autoOutputFlip = processFlip;

            // When the result is portrait, the flip axis is exchanged so the flip lands on the
            // intended axis after rotating.
            if (autoOutputFlip.isFlip() && processOrientation.isPortrait()) {
                autoOutputFlip = processFlip.exchangeAxis();
            }
            glFilter.setOutputFlip(autoOutputFlip);

            glFilter.setOutputOrientation(processOrientation);
            glFilter.processWithInputOutputBuffer(inputOutputFrameBuffer, false);

            // The filter is built for this one call and released right away.
            glFilter.release();

            return true;

        } else {
            return false;
        }
    }

    /**
     * Scales the bitmap so its longer side equals GlobalFeature.getScreenStandardLength(), keeping
     * the aspect ratio. For example, with a limit of 1080, 4000x3000 becomes 1080x810, since
     * 1080*3000/4000 = 810 is truncated to int. Bitmaps already within the limit go through
     * Bitmap.createBitmap at their own size.
     */
    public static Bitmap processOptimizedBitmap(Bitmap originalBitmap) {

        float limitSize = GlobalFeature.getScreenStandardLength();
        int standardSize = (originalBitmap.getWidth() > originalBitmap.getHeight()) ? originalBitmap.getWidth() : originalBitmap.getHeight();

        if (standardSize > limitSize) {

            int width;
            int height;

            if (originalBitmap.getWidth() > originalBitmap.getHeight()) {
                width = (int) limitSize;
                height = (int) (limitSize * originalBitmap.getHeight() / originalBitmap.getWidth());
            } else {
                width = (int) (limitSize * originalBitmap.getWidth() / originalBitmap.getHeight());
                height = (int) limitSize;
            }

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);
            return scaledBitmap;

        } else {
            Bitmap newBitmap = Bitmap.createBitmap(originalBitmap);
            return newBitmap;
        }
    }

    public static boolean releaseCameraImage() {
        if (sharedCameraImage != null) {

            sharedCameraImage = null;
            return true;
        }

        return false;
    }

    /**
     * Holds the read-back result of the current GL pass between the GL-thread runnable and
     * getFinalizedBitmap; it is nulled after each pass.
     */
    private Bitmap processingBitmap;
    /**
     * volatile because getOriginalBitmap polls it from another thread while the worker writes it.
     */
    private volatile Bitmap finalOriginalBitmap;
    private Bitmap finalPreviewBitmap;
    private boolean hasOriginal;
    /**
     * Set at the start and cleared at the end of the worker run, then polled by isProcessing and
     * runAsyncWaitProcess.
     */
    private volatile boolean processing;
    private boolean cancelling;
    private Thread processThread;
    private OnProcessedOriginalListener originalListener;
    private OnProcessedPreviewListener previewListener;

    /**
     * Drops both listeners so pending results are not delivered. The worker copies each listener
     * into a local before checking it, so a cancel mid-run cannot null it between the check and
     * the call.
     */
    public void cancel() {
        cancelling = true;

        previewListener = null;
        originalListener = null;
    }

    /**
     * Prefers a new bitmap made from the processed preview. Without a preview, it scales down the
     * original. It returns null when neither exists yet.
     */
    public Bitmap getOptimizedBitmap() {

        if (finalPreviewBitmap == null) {

            if (finalOriginalBitmap != null) {
                return processOptimizedBitmap(finalOriginalBitmap);
            } else {
                return null;
            }
        } else {

            Bitmap outputBitmap = null;

            outputBitmap = Bitmap.createBitmap(finalPreviewBitmap);

            return outputBitmap;
        }
    }

    /**
     * Blocks the calling thread until the worker has set finalOriginalBitmap, polling with
     * sleepCurrentThreadUnException(0.1f). There is no timeout.
     */
    public Bitmap getOriginalBitmap() {

        if (finalOriginalBitmap != null) {
            return finalOriginalBitmap;
        } else {

            while (true) {
                if (finalOriginalBitmap != null) {
                    return finalOriginalBitmap;
                } else {
                    AppThread.sleepCurrentThreadUnException(0.1f);
                }
            }
        }
    }

    public Bitmap getPreviewBitmap() {
        return finalPreviewBitmap;
    }

    /**
     * Stores bitmaps as they are, with no GL processing. When no original is given, the preview
     * also serves as the original.
     */
    public void initBitmap(final Bitmap processingPreviewBitmap,
                           final Bitmap processingOriginalBitmap) {

        hasOriginal = processingOriginalBitmap != null;

        finalPreviewBitmap = processingPreviewBitmap;

        if (!hasOriginal) {
            finalOriginalBitmap = finalPreviewBitmap;
        } else {
            finalOriginalBitmap = processingOriginalBitmap;
        }
    }

    /**
     * Only prepares the worker thread; nothing runs until process() is called. The preview is
     * processed first and the original second, with the same flip, orientation and process list.
     * When processingOriginalBitmap is null, the processed preview also becomes the original.
     */
    public void initBitmap(final Bitmap processingPreviewBitmap,
                           final Bitmap processingOriginalBitmap,
                           final AGFlip processingFlip,
                           final AGOrientation processingOrientation,
                           final AGOrientation cameraOrientation,
                           final List<GLIOProcess> processList,
                           final boolean earlyCrop, final float aspect) {

        hasOriginal = processingOriginalBitmap != null;

        processThread = new Thread(new Runnable() {

            @Override
            public void run() {

                processing = true;

                // GL work must run on the GL thread with the context bound. runSyncOnGLThread
                // makes the worker wait here, so processingBitmap is set before it is read below.
                GLIOManager.getManager().runSyncOnGLThread(new Runnable() {

                    @Override
                    public void run() {

                        GLIOManager.getManager().bindContext();

                        GLIOImageFrameBuffer imageFrameBuffer = new GLIOImageFrameBuffer(processingPreviewBitmap, false);
                        imageFrameBuffer.setTag("initBitmap");

                        GLIOImageFrameBufferInputOutput inputOutputFrameBuffer = new GLIOImageFrameBufferInputOutput();
                        inputOutputFrameBuffer.inputBuffer = imageFrameBuffer;

                        // Once uploaded to the frame buffer, the preview bitmap is recycled. It is
                        // kept when it is the same object as the original, because the original is
                        // uploaded and recycled in the second pass.
                        if (processingPreviewBitmap != processingOriginalBitmap) {
                            processingPreviewBitmap.recycle();
                        }


                        if (processFlipAndRotate(inputOutputFrameBuffer,
                                true, processingFlip, processingOrientation, cameraOrientation)) {

                            inputOutputFrameBuffer.swapBuffers();
                        }

                        if (processFilterAndEtc(inputOutputFrameBuffer,
                                processList,
                                true, processingFlip, processingOrientation, cameraOrientation)) {

                            // When filters ran, the newest result is in the output buffer;
                            // otherwise it is in the input buffer.
                            processingBitmap = inputOutputFrameBuffer.outputBuffer.getBitmapFromFrameBuffer();
                        } else {
                            processingBitmap = inputOutputFrameBuffer.inputBuffer.getBitmapFromFrameBuffer();
                        }


                        for (GLIOProcess process : processList) {
                            process.destroy();
                        }
                        // glFinish waits until all queued GL commands complete before the buffers
                        // are destroyed and the context is unbound.
                        GLES20.glFinish();

                        inputOutputFrameBuffer.destroyBuffers();
                        inputOutputFrameBuffer.releaseBuffers();

                        GLIOManager.getManager().unbindContext();

                        System.gc();
                    }
                });

                // needRecycle is true so the intermediate read-back bitmap is freed whenever a
                // cropped or mirrored copy is made.
                finalPreviewBitmap = getFinalizedBitmap(processingBitmap, earlyCrop, aspect, true);
                processingBitmap = null;

                // Read into a local so that a cancel() on another thread cannot null it after the
                // check.
                final OnProcessedPreviewListener currentPreviewListener = previewListener;
                if (currentPreviewListener != null) {
                    AppThread.runAsyncOnMain(new Runnable() {

                        @Override
                        public void run() {

                            // Reads the field when the main thread runs the callback, not when it
                            // was posted.
                            currentPreviewListener.onProcessedPreviewBitmap(GLIOCameraBitmap.this, finalPreviewBitmap);
                        }
                    });
                }

                if (!hasOriginal) {
                    finalOriginalBitmap = finalPreviewBitmap;

                } else {
                    GLIOManager.getManager().runSyncOnGLThread(new Runnable() {

                        @Override
                        public void run() {
                            GLIOManager.getManager().bindContext();

                            GLIOImageFrameBuffer imageFrameBuffer = new GLIOImageFrameBuffer(processingOriginalBitmap, false);
                            imageFrameBuffer.setTag("initBitmap");

                            GLIOImageFrameBufferInputOutput inputOutputFrameBuffer = new GLIOImageFrameBufferInputOutput();
                            inputOutputFrameBuffer.inputBuffer = imageFrameBuffer;

                            // The second pass always recycles the original after upload, since its
                            // pixels now live in the frame buffer.
                            processingOriginalBitmap.recycle();

                            if (processFlipAndRotate(inputOutputFrameBuffer,
                                    true, processingFlip, processingOrientation, cameraOrientation)) {

                                inputOutputFrameBuffer.swapBuffers();
                            }

                            if (processFilterAndEtc(inputOutputFrameBuffer,
                                    processList,
                                    true, processingFlip, processingOrientation, cameraOrientation)) {

                                processingBitmap = inputOutputFrameBuffer.outputBuffer.getBitmapFromFrameBuffer();
                            } else {
                                processingBitmap = inputOutputFrameBuffer.inputBuffer.getBitmapFromFrameBuffer();
                            }


                            for (GLIOProcess process : processList) {
                                process.destroy();
                            }
                            GLES20.glFinish();

                            inputOutputFrameBuffer.destroyBuffers();
                            inputOutputFrameBuffer.releaseBuffers();

                            GLIOManager.getManager().unbindContext();

                            System.gc();
                        }
                    });

                    finalOriginalBitmap = getFinalizedBitmap(processingBitmap, earlyCrop, aspect, true);
                    processingBitmap = null;

                    final OnProcessedOriginalListener currentOriginalListener = originalListener;
                    if (currentOriginalListener != null) {
                        AppThread.runAsyncOnMain(new Runnable() {

                            @Override
                            public void run() {
                                currentOriginalListener.onProcessedOriginalBitmap(GLIOCameraBitmap.this, finalOriginalBitmap);
                            }
                        });
                    }
                }

                // Cleared only after both bitmaps are final, so waiters see the finished original.
                processing = false;
            }
        });
    }

    public boolean isProcessing() {
        return processing;
    }

    public void process() {
        // Thread.start may only be called once, so process() cannot be repeated on the same
        // instance, and it needs the eight-argument initBitmap first.
        processThread.start();
    }

    /**
     * When the original aliases the preview, both fields point to one bitmap and it is recycled
     * through the first field.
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
     * Waits on a new background thread until processing is false, then posts the runnable to the
     * main thread.
     */
    public void runAsyncWaitProcess(final Runnable runnable) {
        AppThread.runAsync(new Runnable() {

            @Override
            public void run() {

                while (isProcessing()) {
                    AppThread.sleepCurrentThreadUnException(0.1f);
                }

                AppThread.runAsyncOnMain(runnable);
            }
        }, AppThread.Type.NEW);
    }

    /**
     * If the original is already finished, the new listener is called at once on the main thread,
     * so registering late still delivers the result.
     */
    public void setOnProcessedOriginalListener(
            OnProcessedOriginalListener originalListener) {

        this.originalListener = originalListener;

        if (finalOriginalBitmap != null) {
            AppThread.runAsyncOnMain(new Runnable() {

                @Override
                public void run() {
                    GLIOCameraBitmap.this.originalListener.onProcessedOriginalBitmap(GLIOCameraBitmap.this,
                            finalOriginalBitmap);
                }
            });
        }
    }

    /**
     * Same late-registration delivery as for the original listener, using finalPreviewBitmap.
     */
    public void setOnProcessedPreviewListener(
            OnProcessedPreviewListener previewListener) {

        this.previewListener = previewListener;

        if (finalPreviewBitmap != null) {
            AppThread.runAsyncOnMain(new Runnable() {

                @Override
                public void run() {
                    GLIOCameraBitmap.this.previewListener.onProcessedPreviewBitmap(GLIOCameraBitmap.this,
                            finalPreviewBitmap);
                }
            });
        }
    }
}
