/*
 * Holds the working images of a photo edit session: a screen-sized preview, a small blurred
 * "glass" copy used for menu backgrounds, and the original pixel size of each slot, where slot 0
 * is the source and slot 1 the processed result. The set-source methods first reset state. They
 * then build or load the images on loadQueue, report the preview through an early callback and the
 * full set through a completion, and finally hand saving and release to StoreManager's storeQueue.
 * Named instances live in a static list, and the most recently created or promoted one is exposed
 * as the shared manager.
 */
package com.privodex.aimg.edit.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.aimg.engine.PictureInfo;
import com.privodex.app.AppThread;
import com.privodex.lang.InformedRunnable;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

public class ImageManager {

    private static final String TAG ="ImageManager";

    private String name;
    /**
     * Every instance created by newManagerWithName; the list itself is created there, so name
     * lookups need at least one prior creation.
     */
    private static ArrayList<ImageManager> sharedManagerObjects;
    /**
     * The instance getManager returns: the latest created, or after a release the last one left in
     * the list.
     */
    private static ImageManager sharedObject;

    public ThreadPoolExecutor imageQueue;
    /**
     * Runs the set-source work; setImageWithPreviewImage replaces it so that earlier pending loads
     * are dropped.
     */
    public ThreadPoolExecutor loadQueue;

    public Image previewImage;
    public Image glassImage;
    /**
     * Size of the current working slot: the processed slot when a processed image exists,
     * otherwise the source slot.
     */
    public AGSize originalSize;

    /**
     * Written at index 0 for the source and index 1 for the processed image by the set-source
     * methods; replaceOriginalBitmapSize may write any index below 999.
     */
    private AGSize[] originalSizes;

    /**
     * When hasProcess is false, the processed arguments are the same objects as the source ones;
     * all of them are released on storeQueue after saving, so a receiver that keeps one must copy
     * it.
     */
    public interface SourceImageRunnable {

        void run(Image sourceOriginalImage,
                 Image sourcePreviewImage,
                 Image processedOriginalImage,
                 Image processedPreviewImage,
                 boolean hasProcess);

    }

    /**
     * The original paths point into the temp cache slots 0 and 1; without processing, the
     * processed preview argument is the source preview.
     */
    public interface SourcePathRunnable {

        void run(String sourceOriginalimgPath,
                 Image sourcePreviewImage,
                 String processedOriginalimgPath,
                 Image processedPreviewImage,
                 boolean hasProcess);

    }

    //==============================================================================================
    //
    //  Constructor
    //
    //==============================================================================================

    public ImageManager(String name) {
        // The constructor starts both queues, so a new instance can take work immediately.
        originalSizes = new AGSize[999];

        this.name = name;
        resetImageQueue();
        loadQueue = AppThread.getSingleThreadPool(30, 100);
    }

    //==============================================================================================
    //
    //  Primary Methods
    //
    //==============================================================================================

    private void resetImageQueue() {
        // shutdown lets tasks already queued on the old pool finish while new work goes to the
        // fresh pool.
        if (imageQueue != null) {
            imageQueue.shutdown();
        }

        imageQueue = AppThread.getSingleThreadPool(30, 100);
    }

    private void resetBitmaps() {
        destroyBitmaps();
        deleteBitmapsAndClearBitmapSize();
    }

    private void deleteBitmapsAndClearBitmapSize() {

        // The existing AGSize is zeroed in place, so any caller still holding that object sees 0 x
        // 0 rather than a stale size.
        if (originalSize != null) {
            originalSize.set(0, 0);
        }

        StoreManager.getManager().deleteAllBitmaps();
        StoreManager.getManager().deleteAllFilterPreviewBitmaps();
        StoreManager.getManager().deleteAllTexturePreviewBitmaps();
    }

    private void destroy() {
        // shutdownNow drops pending tasks and interrupts running ones; the instance cannot run
        // work again until its queues are recreated, as releaseManagerWithName does on promotion.
        imageQueue.shutdownNow();
        loadQueue.shutdownNow();

        destroyBitmaps();
    }

    public void destroyBitmaps() {
        if (previewImage != null) { previewImage.release(); }
        if (glassImage != null) { glassImage.release(); }

        previewImage = null;
        glassImage = null;
    }

    public void refreshSelectedActionInfo(int index) {

        // Loads the cached preview of the given slot; setPreviewImage copies it and the glass is
        // derived from it, so the loaded image is released afterwards.
        Image refreshImage = StoreManager.getManager().
                getImage(
                        StoreManager.getManager().getTempCachePreviewJPGPathWithIndex(index),
                        null);

        setPreviewImage(refreshImage);
        setGlassBitmapWithBitmap(refreshImage);

        refreshImage.release();
    }

    //==============================================================================================
    //
    //  Load Methods
    //
    //==============================================================================================

    private Bitmap newThumbBitmap(Bitmap bitmap) {
        AGSize drawSize = AGSize.getStandardSize(bitmap.getWidth(), bitmap.getHeight(), 320, true);

        return Bitmap.createScaledBitmap(bitmap, drawSize.width, drawSize.height, true);
    }

    public AGSize getOriginalSizeWithSize(AGSize originalSize) {
        // Shrinks both sides by the square root of the pixel ratio so that the aspect ratio is
        // kept and the area lands at or just under the limit. Example with a limit of 4,000,000:
        // 4000 x 3000 = 12,000,000, scale 1/3, root about 0.577, giving 2309 x 1732. The passed
        // object is changed in place and returned.
        int maxPixelSize = GlobalFeature.getStandardPhotoLimitedPixels();

        if (originalSize.width * originalSize.height > maxPixelSize) {
            int width = originalSize.width;
            int height = originalSize.height;
            double scale = (1.0 * maxPixelSize) / (width * height);
            double scaleSqrt = Math.sqrt(scale);
            int newWidth = (int) (scaleSqrt * width);
            int newHeight = (int) (scaleSqrt * height);

            originalSize.set(newWidth, newHeight);
        }

        return originalSize;
    }

    public AGSize getOriginalSizeAtIndex(int index) {

        return originalSizes[index];
    }


    //==============================================================================================
    //
    //  Transform Set Methods
    //
    //==============================================================================================

    public void setGlassBitmapWithBitmap(Image image) {

        // Any earlier glass image is released first, so a null argument leaves no glass image at
        // all.
        if (glassImage != null) {
            glassImage.release();
            glassImage = null;
        }

        if (image != null) {
            float ratio = (float) 0.23;

            AGSize newImageSize = AGSize.getRatioSize(image.getWidth(), image.getHeight(), ratio);

            Image resizeImage = ImageEngine.createResize(image, newImageSize.width, newImageSize.height);

            // The blur radius is a quarter of the shorter side of the shrunken copy; for example,
            // 230 x 184 gives 46.
            Image blurImage =  ImageEngine.createBlur(resizeImage, Math.min(resizeImage.getWidth(), resizeImage.getHeight()) / 4);

            glassImage = blurImage;

            // Only the intermediate resize is released; the blurred result becomes the owned
            // glassImage.
            resizeImage.release();
        }
    }

    public Bitmap getGlassMenuBitmap(AGSize size, int sideLeft) {

        return getGlassMenuBitmap(size, new Rect(0, 0, size.width, size.height), sideLeft, true);
    }

    public Bitmap getGlassMenuBitmap(AGSize size, Rect rect, int sideLeft, boolean animated) {

        // Requires glassImage to exist, for example after a set-source call or
        // setGlassBitmapWithBitmap with a non-null image.
        Bitmap glassBitmap = glassImage.getBitmap(false);

        Bitmap bitmap = BitmapEngine.getGlassMenuBitmap(glassBitmap, size, rect, sideLeft, animated);

        // When the engine returns a new bitmap, the fetched one is handed back to glassImage; when
        // it returned the same bitmap, that bitmap goes to the caller and must not be recycled
        // here.
        if (glassBitmap != bitmap) {
            glassImage.recycleExternalBitmap(glassBitmap);
        }

        return bitmap;
    }

    public Image newPreviewImage(Image image) {

        // The preview is bounded by the device-dependent length from SizeLengthManager; the caller
        // owns the returned image.
        AGSize previewSize = AGSize.getLimitedSize(image.getWidth(), image.getHeight(),
                SizeLengthManager.getPreviewMaxImageLength());

        return ImageEngine.createResize(image, previewSize.width, previewSize.height);
    }

    public void replaceOriginalBitmapSize(AGSize bitmapSize, int index) {

        originalSizes[index] = bitmapSize;
    }

    private Image newOriginalImage(Image image) {

        return image.copy();
    }

    //==============================================================================================
    //
    //  Get & Set Methods
    //
    //==============================================================================================

    public void setPreviewImage(Image previewImage) {

        // The manager keeps its own copy, so the caller still owns and releases the argument; the
        // argument must be non-null when it differs from the current preview.
        if (this.previewImage != previewImage) {

            if (this.previewImage != null) {
                this.previewImage.release();
            }

            this.previewImage = previewImage.copy();
        }

        // Filter and texture previews were drawn from the old preview, so they are cleared on
        // every call, even when the image is unchanged.
        StoreManager.getManager().deleteAllFilterPreviewBitmaps();
        StoreManager.getManager().deleteAllTexturePreviewBitmaps();
    }

    public void setOriginalSize(AGSize originalSize) {
        this.originalSize = originalSize;
    }

    //==============================================================================================
    //
    //  Static Methods
    //
    //==============================================================================================

    public static ImageManager getManager() {

        return sharedObject;
    }

    public static ImageManager getManagerWithName(String name) {
        // Linear search by exact name; returns null when no instance has that name.
        for (ImageManager manager : sharedManagerObjects) {
            if (manager.name.equals(name)) {

                return manager;
            }
        }

        return null;
    }

    public static void newManagerWithName(String name) {

        if (sharedManagerObjects == null) {
            sharedManagerObjects = new ArrayList <>();
        }

        // Check object
        if (getManagerWithName(name) != null) {
            return;
        }

        synchronized (sharedManagerObjects) {

            // Rechecked under the lock because another thread may have added the name after the
            // unlocked check above.
            if (getManagerWithName(name) == null) {
                // Release current object
                if (sharedObject != null) {
                    // The previous shared instance stays in the list but loses its queues and
                    // bitmaps.
                    sharedObject.destroy();
                }

                // Set new object
                sharedObject = new ImageManager(name);
                sharedManagerObjects.add(sharedObject);
            }
        }
    }

    public static void releaseManagerWithName(String name) {
        if (getManagerWithName(name) != null) {
            ImageManager manager = getManagerWithName(name);
            // Removing a non-shared instance only drops it from the list; its queues and bitmaps
            // are left as they are.
            sharedManagerObjects.remove(manager);

            if (sharedObject == manager) {
                sharedObject.destroy();
                sharedObject = null;

                if (sharedManagerObjects.size() > 0) {
                    // The promoted instance was destroyed when it was replaced, so both of its
                    // queues are recreated here before it can run work.
                    sharedObject = sharedManagerObjects.get(sharedManagerObjects.size() - 1);
                    sharedObject.resetImageQueue();
                    sharedObject.loadQueue = AppThread.getSingleThreadPool(30, 100);
                }
            }
        }
    }

    public void runAsyncOnImageQueue(Runnable runnable) {
        if (runnable != null) {
            imageQueue.execute(new InformedRunnable(runnable));
        }
    }

    public void runAsyncOnImageQueue(Runnable runnable, String className, String methodName) {
        imageQueue.execute(new InformedRunnable(runnable, className, methodName));
    }

    private void runSyncOnImageQueue(Runnable runnable) {
        if (runnable != null) {
            imageQueue.execute(new InformedRunnable(runnable));
        }

        // Waits until every task ever submitted to imageQueue has completed, not just this one,
        // sleeping between checks.
        while (imageQueue.getTaskCount() != imageQueue.getCompletedTaskCount()) {
            AppThread.sleepCurrentThreadUnException(0.1f);
        }
    }

    private void waitImageQueueWithCompletion(Runnable completion) {
        if (completion != null) {
            imageQueue.execute(new Runnable() {
                @Override
                public void run() {
                    completion.run();
                }
            });
        }
    }

    //==============================================================================================
    //
    //  Set Source Image Methods
    //
    //==============================================================================================

    public void setImageWithPreviewImage(final Context context,
                                         final Image previewImage,
                                         final String sourcePreviewPath,
                                         final String sourceOriginalPath,
                                         final AGSize sourceOriginalSize,
                                         final String processedPreviewPath,
                                         final AGSize processedOriginalSize,
                                         final String processedOriginalPath,
                                         final Image.Runnable previewCompletion,
                                         final SourcePathRunnable completion) {
        // Old bitmaps and stored files are cleared synchronously before the load is queued, so the
        // stored state is already empty when the call returns.
        resetBitmaps();

        // Replacing the queue cancels a load still pending from an earlier call, so an older image
        // cannot overwrite this one.
        loadQueue.shutdownNow();
        loadQueue = AppThread.getSingleThreadPool(30, 100);
        loadQueue.execute(new Runnable() {
            @Override
            public void run() {

                final boolean hasProcess = (processedPreviewPath != null);

                // The passed preview is stored without a copy, so the manager now owns and later
                // releases it.
                ImageManager.this.previewImage = previewImage;

                if (hasProcess) {
                    originalSize = processedOriginalSize;
                    originalSizes[1] = processedOriginalSize;
                    originalSizes[0] = sourceOriginalSize;
                }
                else {
                    originalSize = sourceOriginalSize;
                    originalSizes[0] = sourceOriginalSize;
                }

                if (previewCompletion != null) {
                    // The preview is reported before the slower path loads and before the glass
                    // image is built.
                    previewCompletion.run(ImageManager.this.previewImage);
                }

                final Image sourcePreviewImage = sourcePreviewPath != null
                        ? StoreManager.getManager().getImage(sourcePreviewPath, context)
                        : null;

                final Image processedPreviewImage = processedPreviewPath != null
                        ? StoreManager.getManager().getImage(processedPreviewPath, context)
                        : null;

                setGlassBitmapWithBitmap(ImageManager.this.previewImage);

                // Saving, copying the originals into temp cache slots 0 and 1, and the completion
                // all run on storeQueue in that order, so the completion receives paths whose
                // files are already copied.
                StoreManager.getManager().storeQueue.execute(
                        new Runnable() {
                            @Override
                            public void run() {

                                if (sourcePreviewImage != null) {
                                    StoreManager.getManager().savePreviewImage(sourcePreviewImage, 0);
                                }

                                if (processedPreviewPath != null) {
                                    StoreManager.getManager().savePreviewImage(processedPreviewImage, 1);
                                }

                                if (sourceOriginalPath != null) {
                                    StoreManager.getManager().copyFileToFile(sourceOriginalPath,
                                            StoreManager.getManager().getTempCacheOriginalJPGPathWithIndex(0));
                                }

                                if (processedOriginalPath != null && hasProcess) {
                                    StoreManager.getManager().copyFileToFile(processedOriginalPath,
                                            StoreManager.getManager().getTempCacheOriginalJPGPathWithIndex(1));
                                }

                                if (completion != null) {
                                    if (hasProcess) {
                                        completion.run(
                                                StoreManager.getManager().getTempCacheOriginalJPGPathWithIndex(0),
                                                sourcePreviewImage,
                                                StoreManager.getManager().getTempCacheOriginalJPGPathWithIndex(1),
                                                processedPreviewImage,
                                                true);
                                    }
                                    else {
                                        completion.run(
                                                StoreManager.getManager().getTempCacheOriginalJPGPathWithIndex(0),
                                                sourcePreviewImage,
                                                StoreManager.getManager().getTempCacheOriginalJPGPathWithIndex(1),
                                                sourcePreviewImage,
                                                false);
                                    }
                                }

                                // The loaded previews are released right after the completion
                                // returns.
                                if (sourcePreviewImage != null) {
                                    sourcePreviewImage.release();
                                }

                                if (processedPreviewImage != null) {
                                    processedPreviewImage.release();
                                }
                            }
                        }
                );
            }
        });
    }

    public void setSourceBitmapWithPictureInfo(final PictureInfo pictureInfo,
                                               final Context context,
                                               final Image.Runnable previewCompletion,
                                               final SourceImageRunnable completion) {
        resetBitmaps();

        loadQueue.execute(new Runnable() {
            @Override
            public void run() {

                // Decoding bounds only reads the dimensions without allocating pixels; they decide
                // whether the full load must be shrunk.
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(pictureInfo.getUriPath(), opt);

                Bitmap loadedBitmap = BitmapLoader.getBitmap(
                        pictureInfo.getUriPath(),
                        pictureInfo.getOrientationDegree(),
                        BitmapLoader.Mode.NATIVE);

                Image originalImage;
                if (GlobalFeature.isOverStandardPhotoLimited(opt.outWidth, opt.outHeight)) {
                    Bitmap resizedBitmap = BitmapEngine.createResizedBitmapLimitedPixels(
                            loadedBitmap,
                            GlobalFeature.getStandardPhotoLimitedPixels(),
                            GlobalFeature.getStandardPhotoLimitedLength(),
                            true, false);

                    originalImage = new Image(resizedBitmap, Image.Mode.AUTO, false);

                    // The intermediate resized bitmap is handed back once the Image wraps it.
                    originalImage.recycleExternalBitmap(resizedBitmap);
                }
                else {
                    originalImage = new Image(loadedBitmap, Image.Mode.AUTO, false);
                }

                // The same image is passed as source and processed, so hasProcess is false and it
                // fills slot 0 only.
                setSourceImagePrivate(originalImage, null, originalImage, previewCompletion, completion);
            }
        });
    }

    public void setSourceBitmapWithImage(final Image image,
                                         final String previewImgPath,
                                         final Image processedImage,
                                         final Image.Runnable previewCompletion,
                                         final SourceImageRunnable completion) {
        // Unlike setImageWithPreviewImage, the existing loadQueue is kept, so this work runs after
        // any load already queued.
        resetBitmaps();

        loadQueue.execute(new Runnable() {
            @Override
            public void run() {
                setSourceImagePrivate(image, previewImgPath, processedImage, previewCompletion, completion);
            }
        });
    }

    private void setSourceImagePrivate(Bitmap bitmap,
                                       final Image.Runnable previewCompletion,
                                       final SourceImageRunnable completion) {
        Image image = new Image(bitmap, true);
        setSourceBitmapWithImage(image, null, image, previewCompletion, completion);
    }

    private void setSourceImagePrivate(final Image sourceOriginalImage,
                                       final String originalImgPath,
                                       final Image processedOriginalImage,
                                       final Image.Runnable previewCompletion,
                                       final SourceImageRunnable completion) {

        Image preprocessedSourceOriginalImage = null;
        Image preprocessedSourcePreviewImage = null;

        Image preprocessedProcessedOriginalImage = null;
        Image preprocessedProcessedPreviewImage = null;

        // Processing counts only when a distinct processed object is given; passing the source
        // twice means no processing.
        boolean hasProcess = (processedOriginalImage != null && sourceOriginalImage != processedOriginalImage);

        if (hasProcess) {

            // The processed input is copied and then released, so the caller gives up ownership of
            // it.
            preprocessedProcessedOriginalImage = newOriginalImage(processedOriginalImage);
            processedOriginalImage.release();

            preprocessedProcessedPreviewImage = newPreviewImage(preprocessedProcessedOriginalImage);

            originalSize = preprocessedProcessedOriginalImage.getSize();
            originalSizes[1] = originalSize;
            // The manager keeps a copy, while the callback and the completion receive the uncopied
            // preview that storeQueue later releases.
            previewImage = preprocessedProcessedPreviewImage.copy();

            if (previewCompletion != null) {
                previewCompletion.run(preprocessedProcessedPreviewImage);
            }
        }

        // With no source image, it is built from the given path.
        if (originalImgPath != null && sourceOriginalImage == null) {

            ArrayList<Image> images = new ArrayList<>();
            images.add(new Image(originalImgPath));

            while (images.isEmpty()) {
                AppThread.sleepCurrentThreadUnException(0.01f);
            }

            preprocessedSourceOriginalImage = images.remove(0);
        }

        else {
            preprocessedSourceOriginalImage = sourceOriginalImage;
        }

        preprocessedSourcePreviewImage = newPreviewImage(preprocessedSourceOriginalImage);
        // The glass is always built from the source preview, even when a processed preview is
        // shown.
        setGlassBitmapWithBitmap(preprocessedSourcePreviewImage);

        originalSizes[0] = preprocessedSourceOriginalImage.getSize();

        if (!hasProcess) {
            previewImage = preprocessedSourcePreviewImage.copy();

            originalSize = originalSizes[0];

            if (previewCompletion != null) {
                previewCompletion.run(previewImage);
            }

            // Without processing, the source images also serve as the processed ones
            preprocessedProcessedOriginalImage = preprocessedSourceOriginalImage;
            preprocessedProcessedPreviewImage = preprocessedSourcePreviewImage;
        }


        if (completion != null) {
            // The completion runs synchronously on the load thread, before any saving begins.
            completion.run(
                preprocessedSourceOriginalImage,
                preprocessedSourcePreviewImage,
                preprocessedProcessedOriginalImage,
                preprocessedProcessedPreviewImage,
                hasProcess);
        }

        final Image finalSourcePreviewImage = preprocessedSourcePreviewImage;
        final Image finalProcessedPreviewImage = preprocessedProcessedPreviewImage;
        final Image finalSourceOriginalImage = preprocessedSourceOriginalImage;
        final Image finalProcessedOriginalImage = preprocessedProcessedOriginalImage;


        final boolean finalHasProcess = hasProcess;
        StoreManager.getManager().storeQueue.execute(
                new Runnable() {
                    @Override
                    public void run() {

                        if (finalSourcePreviewImage != null) {
                            StoreManager.getManager().savePreviewImage(finalSourcePreviewImage, 0);
                        }

                        // Slot 1 is written only for a real processed result, so an unprocessed
                        // load leaves slot 1 untouched.
                        if (finalProcessedPreviewImage != null && finalHasProcess) {
                            StoreManager.getManager().savePreviewImage(finalProcessedPreviewImage, 1);
                        }

                        if (finalSourceOriginalImage != null) {
                            StoreManager.getManager().saveOriginalImage(finalSourceOriginalImage, 0);
                        }

                        if (finalProcessedOriginalImage != null && finalHasProcess) {
                            StoreManager.getManager().saveOriginalImage(finalProcessedOriginalImage, 1);
                        }

                        // The identity checks prevent a second release of objects shared between
                        // the source and processed variables.
                        if (finalProcessedOriginalImage != finalSourceOriginalImage) {
                            finalProcessedOriginalImage.release();
                        }

                        if (finalProcessedPreviewImage != finalSourcePreviewImage) {
                            finalProcessedPreviewImage.release();
                        }

                        finalSourcePreviewImage.release();
                        finalSourceOriginalImage.release();
                    }
                }
        );
    }
}
