/*
 * Keeps a registry of named editing image managers, one of which is current. The current manager
 * holds the edit's preview image, a blurred glass copy, and original sizes for slot 0 (source) and
 * slot 1 (processed). Loading runs on a load queue: a picture is decoded or supplied, reduced to a
 * preview capped by SizeLengthManager's preview length, and measured. The results are handed to
 * callbacks and then written on StoreManager's store queue, which releases the images afterwards.
 * Each set-source method first clears the in-memory images and StoreManager's stored bitmaps, so a
 * new load replaces the previous edit.
 */
package com.privodex.edit.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.privodex.engine.BitmapEngine;
import com.privodex.engine.BitmapLoader;
import com.privodex.engine.Image;
import com.privodex.engine.ImageEngine;
import com.privodex.engine.PictureInfo;
import com.privodex.geometry.Size;
import com.privodex.global.GlobalSupport;
import com.privodex.global.GlobalThread;
import com.privodex.lang.InformedRunnable;
import com.privodex.util.SupportUtil;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

public class ImageManager {

    // Tag
    private static final String TAG = "ImageManager";

    /**
     * Every manager created by name; newManagerWithName creates this list on first use, so it must
     * run once before getManagerWithName or releaseManagerWithName.
     */
    private static ArrayList<ImageManager> sharedManagerObjects;
    /**
     * The current manager returned by getManager; creating a new one destroys the previous current
     * one, though that one stays in the list.
     */
    private static ImageManager sharedObject;
    /**
     * Original sizes by slot: this class writes index 0 for the source and index 1 for the
     * processed image, and replaceOriginalBitmapSize can set any index below 999.
     */
    private Size[] originalSizes = new Size[999];
    private String name;

    /**
     * Size of the image being edited: the processed size when one exists, otherwise the source
     * size. It can be the same Size object as originalSizes[0], so zeroing it in
     * deleteBitmapsAndClearBitmapSize zeroes that slot too.
     */
    public Size originalSize;
    public Image previewImage;
    public Image glassImage;

    /**
     * Both queues come from GlobalThread.getSingleThreadPool(30, 100); loadQueue runs source
     * loading and imageQueue runs work posted through the runAsync methods.
     */
    public ThreadPoolExecutor loadQueue;
    public ThreadPoolExecutor imageQueue;

    /**
     * Starts both queues so the manager can take work immediately.
     */
    public ImageManager(String name) {
        this.name = name;
        this.resetImageQueue();
        loadQueue = GlobalThread.getSingleThreadPool(30, 100);
    }

    // [공유] 생성
    public static synchronized void newManagerWithName(String name) {
        if (sharedManagerObjects == null) {
            sharedManagerObjects = new ArrayList<>();
        }
        // A duplicate name leaves both the existing manager and the current one untouched; the
        // method is already synchronized on the class, and the inner lock on the list adds a
        // second guard.
        if (getManagerWithName(name) == null) {
            synchronized (sharedManagerObjects) {
                if (getManagerWithName(name) == null) {
                    // The previous current manager has its queues stopped and its images released,
                    // but it remains in the list and can still be found by name.
                    if (sharedObject != null) {
                        sharedObject.destroy();
                    }
                    sharedObject = new ImageManager(name);
                    sharedManagerObjects.add(sharedObject);
                }
            }
        }
    }

    // [공유] 호출
    public static synchronized ImageManager getManagerWithName(String name) {
        // Linear search by exact name; returns the first match, or null when none matches.
        for (ImageManager object : sharedManagerObjects) {
            if (object.name.equals(name)) {
                return object;
            }
        }
        return null;
    }

    // [공유] 제거
    public static synchronized void releaseManagerWithName(String name) {
        // Unknown names do nothing.
        if (getManagerWithName(name) != null) {
            ImageManager object = getManagerWithName(name);
            sharedManagerObjects.remove(object);
            // Releasing the current manager destroys it and promotes the last remaining entry,
            // restarting its queues.
            // Releasing any other one only drops it from the list without destroying it.
            if (sharedObject == object) {
                sharedObject.destroy();
                sharedObject = null;
                if (sharedManagerObjects.size() > 0) {
                    sharedObject = sharedManagerObjects.get(sharedManagerObjects.size() - 1);
                    // A manager that was current earlier was destroyed when it was replaced, so
                    // its stopped queues must be recreated before it can run work again.
                    sharedObject.resetImageQueue();
                    sharedObject.loadQueue = GlobalThread.getSingleThreadPool(30, 100);
                }
            }
        }
    }

    // [공유] 호출
    public static ImageManager getManager() {
        // Null before any manager is created, or after the last current one is released.
        return sharedObject;
    }

    // 제거
    private void destroy() {
        // shutdownNow interrupts running tasks and drops queued ones, so pending loads and image
        // work do not finish.
        imageQueue.shutdownNow();
        loadQueue.shutdownNow();
        this.destroyBitmaps();
    }

    private Image newOriginalImage(Image sourceImage) {
        // An independent copy, so the caller can release the source afterwards, as
        // setSourceImagePrivate does.
        return sourceImage.copy();
    }

    public Image newPreviewImage(Image sourceImage) {
        // The target comes from Size.getLimitedSize using the device preview length that
        // SizeLengthManager sets when it registers.
        Size previewSize = Size.getLimitedSize(sourceImage.getWidth(),
                sourceImage.getHeight(),
                SizeLengthManager.getPreviewMaxImageLength());
        return ImageEngine.createResize(sourceImage, previewSize.width, previewSize.height);
    }

    private Bitmap newThumbBitmap(Bitmap sourceBitmap) {
        // The thumbnail size comes from Size.getStandardSize with a fixed length of 320; the
        // filter flag makes the scaling use bilinear filtering.
        Size thumbSize = Size.getStandardSize(sourceBitmap.getWidth(), sourceBitmap.getHeight(), 320, true);
        return Bitmap.createScaledBitmap(sourceBitmap, thumbSize.width, thumbSize.height, true);
    }

    public Size getOriginalSizeAtIndex(int index) {
        // Throws ArrayIndexOutOfBoundsException outside 0..998 and returns null for slots never
        // set.
        return originalSizes[index];
    }

    public void replaceOriginalBitmapSize(Size newSize, int index) {
        originalSizes[index] = newSize;
    }

    // 최대 길이 보정
    public Size getOriginalSizeWithSize(Size size) {

        int maxPixels = GlobalSupport.getStandardPhotoLimitedPixels();

        // The given Size is changed in place and returned. Example with a limit of 12,000,000:
        // 6000x4000 is 24,000,000 pixels, ratio = sqrt(0.5) ≈ 0.7071, giving 4242x2828, which is
        // just under the limit after truncation.
        if ((size.width * size.height) > maxPixels) {

            int w = size.width;
            int h = size.height;

            double ratio = Math.sqrt((double) maxPixels / (w * h));

            size.set((int) (w * ratio), (int) (h * ratio));

        }

        return size;

    }

    /*
     *
     * Thread Queue
     *
     */

    // 비동기 이미지 대기열
    public void runAsyncOnImageQueue(final Runnable completion) {

        // A null task is ignored here; the three-argument overload hands its task to
        // InformedRunnable without this check.
        if (completion != null) {
            imageQueue.execute(new InformedRunnable(completion));
        }

    }

    public void runAsyncOnImageQueue(final Runnable completion, String objectClass, String methodName) {

        // The class and method names are passed to InformedRunnable along with the task.
        imageQueue.execute(new InformedRunnable(completion, objectClass, methodName));

    }

    // 동기 이미지 대기열
    private void runSyncOnImageQueue(final Runnable completion) {

        if (completion != null) {
            imageQueue.execute(new InformedRunnable(completion));
        }

        // Blocks the caller, polling with sleepCurrentThreadUnException(0.1f), until every task
        // ever submitted to imageQueue has completed, including work queued by other callers. A
        // task already running on imageQueue cannot call this, since it counts as unfinished while
        // it waits.
        while (imageQueue.getTaskCount() != imageQueue.getCompletedTaskCount()) {
            GlobalThread.sleepCurrentThreadUnException(0.1f);
        }

    }

    // 대기열 수행 후 완료
    private void waitImageQueueWithCompletion(Runnable completion) {

        if (completion != null) {
            // Returns at once; the completion is only queued behind the work already submitted to
            // imageQueue.
            imageQueue.execute(new Runnable() {
                public void run() {
                    completion.run();
                }
            });
        }

    }

    // 대기열 재생성
    private void resetImageQueue() {

        if (imageQueue != null) {
            // shutdown lets tasks already queued on the old pool finish, while new work goes to
            // the fresh pool.
            imageQueue.shutdown();
        }

        imageQueue = GlobalThread.getSingleThreadPool(30, 100);

    }

    /*
     *
     * Image Methods
     *
     */

    // 소스 비트맵 설정
    public void setSourceBitmapWithPictureInfo(final PictureInfo pictureInfo, final Context context, final Image.Runnable previewCompletion, final SourceImageRunnable completion) {

        // Clears the in-memory images and StoreManager's stored bitmaps before queuing, so the
        // previous edit is gone even while the load waits.
        resetBitmaps();

        loadQueue.execute(new Runnable() {
            @Override
            public void run() {

                BitmapFactory.Options options = new BitmapFactory.Options();

                // Decoding works from the file path returned by SupportUtil.copyLegacy rather than
                // from the URI.
                String sourceFilePath = SupportUtil.copyLegacy(context, pictureInfo.getUri(), pictureInfo.isPNG());

                // A bounds-only pass fills outWidth and outHeight without allocating pixels, so
                // the size check below uses the file's dimensions, not those of the loaded bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(sourceFilePath, options);

                BitmapLoader.Mode orientationMode = BitmapLoader.Mode.NATIVE;
                Bitmap sourceBitmap = BitmapLoader.getBitmap(sourceFilePath, pictureInfo.getOrientationDegree(), orientationMode);

                final Image sourceImage;
                // Oversized pictures are reduced to the standard pixel and length limits, and the
                // reduced bitmap is handed back through recycleExternalBitmap once it is wrapped
                // in an Image.
                if (GlobalSupport.isOverStandardPhotoLimited(options.outWidth, options.outHeight)) {

                    // 최대 길이 줄이기
                    Bitmap convertSourceBitmap = BitmapEngine.createResizedBitmapLimitedPixels(sourceBitmap, GlobalSupport.getStandardPhotoLimitedPixels(), GlobalSupport.getStandardPhotoLimitedLength(), true, false);
                    sourceImage = new Image(convertSourceBitmap, Image.Mode.AUTO, false);
                    sourceImage.recycleExternalBitmap(convertSourceBitmap);

                } else {

                    sourceImage = new Image(sourceBitmap, Image.Mode.AUTO, false);

                }

                // The same Image is passed as both source and original, so setSourceImagePrivate
                // treats it as unprocessed.
                setSourceImagePrivate(sourceImage, null, sourceImage, previewCompletion, completion);

            }
        });

    }

    // 소스 비트맵 설정
    public void setSourceBitmapWithImage(final Image sourceImage, final String sourceImagePath, final Image sourceOriginalImage, final Image.Runnable previewCompletion, final SourceImageRunnable completion) {

        // Same clearing as the PictureInfo path; the work itself runs on loadQueue.
        resetBitmaps();

        loadQueue.execute(new Runnable() {
            @Override
            public void run() {

                setSourceImagePrivate(sourceImage, sourceImagePath, sourceOriginalImage, previewCompletion, completion);

            }
        });

    }

    private void setSourceImagePrivate(Bitmap sourceBitmap, Image.Runnable previewCompletion, SourceImageRunnable completion) {
        // Wraps the bitmap and goes through setSourceBitmapWithImage, so this path also resets the
        // bitmaps and runs on loadQueue.
        Image sourceImage = new Image(sourceBitmap, true);
        setSourceBitmapWithImage(sourceImage, null, sourceImage, previewCompletion, completion);
    }

    private void setSourceImagePrivate(Image sourceImage, String sourceImagePath, Image sourceOriginalImage, final Image.Runnable previewCompletion, final SourceImageRunnable completion) {

        Image processedImage = null;
        Image processedPreviewImage = null;
        boolean isProcessedImage = false;

        // A distinct, non-null original marks a processed image: slot 1 gets that image and slot 0
        // the source. When both arguments are the same object, only slot 0 is filled.
        if (sourceOriginalImage != null && sourceImage != sourceOriginalImage) {
            isProcessedImage = true;
        }

        if (isProcessedImage) {

            // The processed original is copied and the caller's image released, so this method
            // owns the images it works with from here on.
            processedImage = newOriginalImage(sourceOriginalImage);
            sourceOriginalImage.release();

            processedPreviewImage = newPreviewImage(processedImage);

            originalSize = processedImage.getSize();

            originalSizes[1] = originalSize;
            // previewImage keeps its own copy, because processedPreviewImage is released later by
            // the store task.
            previewImage = processedPreviewImage.copy();

            if (previewCompletion != null) {
                previewCompletion.run(previewImage);
            }

        }

        // When only a path is given, the source is loaded from that file.
        if (sourceImagePath != null && sourceImage == null) {

            final ArrayList<Image> array = new ArrayList<>();
            array.add(new Image(sourceImagePath));

            while (array.isEmpty()) {
                GlobalThread.sleepCurrentThreadUnException(0.01f);
            }

            sourceImage = array.remove(0);

        }

        // The glass image is built from the source preview, even when a processed image exists.
        Image sourcePreviewImage = newPreviewImage(sourceImage);

        setGlassBitmapWithBitmap(sourcePreviewImage);

        this.originalSizes[0] = sourceImage.getSize();

        if (!(isProcessedImage)) {

            previewImage = sourcePreviewImage.copy();
            originalSize = originalSizes[0];

            if (previewCompletion != null) {
                previewCompletion.run(previewImage);
            }

            // The processed references alias the source ones here; the store task compares
            // references so that these images are released once.
            processedImage = sourceImage;
            processedPreviewImage = sourcePreviewImage;

        }

        // Runs on the load thread before the store task is queued. The images passed in are
        // released later by that task, so references kept after the callback returns can point to
        // released images.
        if (completion != null) {
            completion.run(sourceImage, sourcePreviewImage, processedImage, processedPreviewImage, isProcessedImage);
        }

        // 이미지 저장
        final Image finalSourcePreviewImage = sourcePreviewImage;
        final Image finalProcessedPreviewImage = processedPreviewImage;
        final Image finalSourceImage = sourceImage;
        final Image finalProcessedImage = processedImage;
        final boolean hasProcess = isProcessedImage;

        // Slot 0 gets the source files, and slot 1 gets the processed files only when hasProcess
        // is true; the images are then released on the store queue.
        StoreManager.getManager().storeQueue.execute(new Runnable() {
            @Override
            public void run() {

                if (finalSourcePreviewImage != null) {
                    StoreManager.getManager().savePreviewImage(finalSourcePreviewImage, 0);
                }
                if (finalProcessedPreviewImage != null) {
                    if (hasProcess) {
                        StoreManager.getManager().savePreviewImage(finalProcessedPreviewImage, 1);
                    }
                }
                if (finalSourceImage != null) {
                    StoreManager.getManager().saveOriginalImage(finalSourceImage, 0);
                }
                if (finalProcessedImage != null) {
                    if (hasProcess) {
                        StoreManager.getManager().saveOriginalImage(finalProcessedImage, 1);
                    }
                }
                // The reference checks stop aliased images from being released twice.
                if (finalProcessedImage != finalSourceImage) {
                    finalProcessedImage.release();
                }
                if (finalProcessedPreviewImage != finalSourcePreviewImage) {
                    finalProcessedPreviewImage.release();
                }

                finalSourcePreviewImage.release();
                finalSourceImage.release();

            }
        });

    }

    public void setImageWithPreviewImage(final Context context, final Image previewImage,
                                         final String sourcePreviewPath, final String sourceOriginalPath, final Size sourceOriginalSize,
                                         final String processedPreviewPath, final Size processedOriginalSize, final String processedOriginalPath,
                                         final Image.Runnable previewCompletion, final SourcePathRunnable completion) {

        this.resetBitmaps();

        // Unlike the other loaders, this one cancels any pending load by replacing loadQueue, so
        // an earlier load cannot overwrite the state set here.
        loadQueue.shutdownNow();
        loadQueue = GlobalThread.getSingleThreadPool(30, 100);
        loadQueue.execute(new Runnable() {
            @Override
            public void run() {

                Image sourcePreviewImage = null;
                Image processedPreviewImage = null;
                boolean isProcessedImage = false;

                // A processed preview path on its own decides whether slot 1 is used.
                if (processedPreviewPath != null) {
                    isProcessedImage = true;
                }

                // The given preview is stored directly, not copied, so destroyBitmaps or
                // setPreviewImage will later release the caller's object.
                ImageManager.this.previewImage = previewImage;

                if (isProcessedImage) {
                    ImageManager.this.originalSize = processedOriginalSize;
                    ImageManager.this.originalSizes[1] = processedOriginalSize;
                    ImageManager.this.originalSizes[0] = sourceOriginalSize;
                } else {
                    ImageManager.this.originalSize = sourceOriginalSize;
                    ImageManager.this.originalSizes[0] = sourceOriginalSize;
                }

                if (previewCompletion != null) {
                    previewCompletion.run(ImageManager.this.previewImage);
                }

                if (sourcePreviewPath != null) {
                    sourcePreviewImage = StoreManager.getManager().getImage(sourcePreviewPath, context);
                }

                if (processedPreviewPath != null) {
                    processedPreviewImage = StoreManager.getManager().getImage(processedPreviewPath, context);
                }

                // The glass image is built from the given preview here, whereas
                // setSourceImagePrivate uses the source preview.
                ImageManager.this.setGlassBitmapWithBitmap(ImageManager.this.previewImage);

                final Image finalSourcePreviewImage = sourcePreviewImage;
                final Image finalProcessedPreviewImage = processedPreviewImage;
                final boolean hasProcess = isProcessedImage;

                StoreManager.getManager().storeQueue.execute(new Runnable() {
                    @Override
                    public void run() {

                        if (finalSourcePreviewImage != null) {
                            StoreManager.getManager().savePreviewImage(finalSourcePreviewImage, 0);
                        }
                        if (processedPreviewPath != null) {
                            StoreManager.getManager().savePreviewImage(finalProcessedPreviewImage, 1);
                        }

                        // The originals are copied file to file into temp cache slots 0 and 1
                        // rather than decoded.
                        if (sourceOriginalPath != null) {
                            StoreManager.getManager().copyFileToFile(sourceOriginalPath, StoreManager.getManager().getTempCacheOriginalJPGPathWithIndex(0));
                        }
                        if (processedOriginalPath != null) {
                            if (hasProcess) {
                                StoreManager.getManager().copyFileToFile(processedOriginalPath, StoreManager.getManager().getTempCacheOriginalJPGPathWithIndex(1));
                            }
                        }

                        // Without a processed image, the source preview is passed for both preview
                        // arguments; the slot 1 path is passed either way.
                        if (completion != null) {
                            if (hasProcess) {
                                completion.run(StoreManager.getManager().getTempCacheOriginalJPGPathWithIndex(0),
                                        finalSourcePreviewImage,
                                        StoreManager.getManager().getTempCacheOriginalJPGPathWithIndex(1),
                                        finalProcessedPreviewImage,
                                        true);
                            } else {
                                completion.run(StoreManager.getManager().getTempCacheOriginalJPGPathWithIndex(0),
                                        finalSourcePreviewImage,
                                        StoreManager.getManager().getTempCacheOriginalJPGPathWithIndex(1),
                                        finalSourcePreviewImage,
                                        false);
                            }
                        }

                        // Previews are released after the callback, if any, returns.
                        if (finalSourcePreviewImage != null) {
                            finalSourcePreviewImage.release();
                        }
                        if (finalProcessedPreviewImage != null) {
                            finalProcessedPreviewImage.release();
                        }

                    }
                });

            }
        });

    }

    // 미리보기 설정
    public void setPreviewImage(Image image) {
        // Passing the current object keeps it. Otherwise the old preview is released and a copy is
        // stored, so the caller still owns and must release the image it passed.
        if (previewImage != image) {
            if (previewImage != null) {
                previewImage.release();
            }
            previewImage = image.copy();
        }

        // The filter and texture previews are deleted on every call, even when the image is
        // unchanged.
        StoreManager.getManager().deleteAllFilterPreviewBitmaps();
        StoreManager.getManager().deleteAllTexturePreviewBitmaps();
    }

    public void setOriginalSize(Size size) {
        originalSize = size;
    }

    // 배경 합성 비트맵
    public void setGlassBitmapWithBitmap(Image image) {

        // The old glass image is released first, so a null argument leaves no glass image at all.
        if (glassImage != null) {
            glassImage.release();
            glassImage = null;
        }

        if (image != null) {

            // The blur radius is a quarter of the shorter side of the reduced image, using integer
            // division: for 220x165 it is 165 / 4 = 41.
            Size glassSize = Size.getRatioSize(image.getWidth(), image.getHeight(), 0.23f);
            Image smallImage = ImageEngine.createResize(image, glassSize.width, glassSize.height);
            glassImage = ImageEngine.createBlur(smallImage, Math.min(smallImage.getWidth(), smallImage.getHeight()) / 4);
            // The reduced intermediate is released; only the blurred result is kept.
            smallImage.release();

        }

    }

    public void refreshSelectedActionInfo(int index) {

        StoreManager storeManager = StoreManager.getManager();
        // Reloads the preview saved for the given slot. setPreviewImage stores a copy, so the
        // loaded image can be released at the end.
        Image image = storeManager.getImage(storeManager.getTempCachePreviewJPGPathWithIndex(index), null);
        setPreviewImage(image);
        setGlassBitmapWithBitmap(image);

        image.release();

    }

    public Bitmap getGlassMenuBitmap(Size size, Rect glassFrame, int blackColorAlpha, boolean isVideo) {

        // Needs a glass image to exist. The bitmap from getBitmap(false) is handed back with
        // recycleExternalBitmap, unless the engine returned that same bitmap as its result.
        Bitmap foundation = glassImage.getBitmap(false);
        Bitmap combineBitmap = BitmapEngine.getGlassMenuBitmap(foundation, size, glassFrame, blackColorAlpha, isVideo);

        if (foundation != combineBitmap) {
            glassImage.recycleExternalBitmap(foundation);
        }

        return combineBitmap;

    }

    public Bitmap getGlassMenuBitmap(Size size, int blackColorAlpha) {
        // The glass frame covers the whole target size, with video mode on.
        return getGlassMenuBitmap(size, new Rect(0, 0, size.width, size.height), blackColorAlpha, true);
    }

    /*
     *
     * Memory Management
     *
     */

    // 모든 비트맵 제거
    public void destroyBitmaps() {
        // Sets both fields to null so later calls see no image; sizes and stored files are left as
        // they are.
        if (previewImage != null) {
            previewImage.release();
        }
        if (glassImage != null) {
            glassImage.release();
        }
        previewImage = null;
        glassImage = null;
    }

    // 모든 저장소 비트맵 제거
    private void deleteBitmapsAndClearBitmapSize() {
        if (originalSize != null) {
            originalSize.set(0, 0);
        }
        // Deletes StoreManager's stored bitmaps along with its filter and texture previews.
        StoreManager.getManager().deleteAllBitmaps();
        StoreManager.getManager().deleteAllFilterPreviewBitmaps();
        StoreManager.getManager().deleteAllTexturePreviewBitmaps();
    }

    // 모든 비트맵 초기화
    private void resetBitmaps() {
        // In-memory images are cleared first, then the sizes and StoreManager's stored bitmaps.
        destroyBitmaps();
        deleteBitmapsAndClearBitmapSize();
    }

    public interface SourceImageRunnable {
        /**
         * Called once per source load on the load thread; when hasProcess is false, the processed
         * arguments are the same objects as the source ones.
         */
        void run(Image sourceOriginalImage, Image sourcePreviewImage, Image processedOriginalImage, Image processedPreviewImage, boolean hasProcess);
    }

    public interface SourcePathRunnable {
        /**
         * The paths point to temp cache slots 0 and 1.
         */
        void run(String sourceOriginalPath, Image sourcePreviewImage, String processedOriginalPath, Image processedPreviewImage, boolean hasProcess);
    }

}
