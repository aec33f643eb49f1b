/*
 * Base list adapter for gallery thumbnails. It loads MediaStore mini thumbnails, rotates them by
 * their stored orientation, caches them by picture id in a byte-sized LRU cache and fades them
 * into ImageViews. PictureLoadThread loads off the calling thread and applies the result through
 * AppThread.runSyncOnMain. Each finished load raises cacheCount until cacheLength is reached,
 * which fires the completion callback once. TaskQueueProcess moves queued Runnables to an
 * executor. Caching does nothing until setCacheMemorySize has run, and the completion callback
 * must be set before the count reaches cacheLength.
 */
package com.privodex.support.gallery.adapter;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Message;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.app.AppThread;
import com.privodex.support.gallery.manager.GalleryViewManager;
import com.privodex.support.gallery.model.GalleryPictureInfo;
import com.privodex.support.gallery.model.GalleryPictureInfoList;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

public class GalleryAdapter extends BaseAdapter {

    private static final String TAG = "GalleryAdapter";
    /**
     * Result codes carried in Message.what; FAILED means nothing is applied to the view.
     */
    private static final int FAILED = 0;
    private static final int ALBUM_LOAD_COMPLETED = 1;
    private static final int PHOTO_LOAD_COMPLETED = 2;

    protected Context context;
    protected GalleryPictureInfoList pictureInfoList = GalleryPictureInfoList.getInstance();

    // List Option
    protected BitmapFactory.Options option;
    /**
     * Background bitmaps keyed as "width x height : position", built by the two background methods
     * below.
     */
    protected HashMap<String, Bitmap> backgroundList;

    // Cache
    protected LruCache<String, Bitmap> memoryCache;
    /**
     * Number of finished loads after which the list counts as cached.
     */
    protected int cacheLength;

    /**
     * Stops loadListComplete from firing again once the count has reached cacheLength.
     */
    protected boolean cacheCompleted = false;
    protected int cacheCount = 0;

    protected PhotoListCacheCallback photoListCacheCallback;

    public GalleryAdapter(Context context) {
        this.context = context;
        this.option = new BitmapFactory.Options();
        // Decodes at half width and half height, a quarter of the pixels.
        this.option.inSampleSize = 2;
        this.backgroundList = new HashMap<String, Bitmap>();
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public boolean isExchangePosition() {
        return false;
    }

    public int getMatchPosition(int position) {
        int excOffset = GalleryViewManager.getManager().getSortMode().asInt();
        // With exchange on and a sort-mode value of 1, positions 0 to 2 map to themselves and
        // position 3 maps to 2. A value of 2 moves the threshold to 6, and 6 maps to 4. The base
        // class never exchanges, so here this returns the position unchanged.
        if (isExchangePosition() && position >= excOffset * 3) return position - excOffset;
        return position;
    }

    public Bitmap getPhotoThumbnailImage(int position) {

        int rotateDegree = getPictureInfo(position).getOrientation();

        Bitmap bm = null;
        try {
            // Any exception leaves bm null, which callers treat as a failed load.
            bm = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                    getPictureInfo(position).getId(), MediaStore.Images.Thumbnails.MINI_KIND, option);

            if (bm != null) {
                bm = getRotatedPicture(bm, rotateDegree);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    public GalleryPictureInfo getPictureInfo(int position) {
        int matchPosition = getMatchPosition(position);
        return pictureInfoList.getPictureInfo(matchPosition);
    }

    public void loadListComplete() {
        photoListCacheCallback.photoListCacheComplete();
        cacheCompleted = true;
    }

    private Bitmap getRotatedPicture(Bitmap bm, int degree) {
        // A zero angle or a null bitmap returns the input untouched.
        if (degree == 0 || bm == null) return bm;
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(degree, bm.getWidth() / 2f, bm.getHeight() / 2f);

        try {
            // When a new bitmap comes back, the source is recycled, so callers must only use the
            // returned bitmap. On OutOfMemoryError the unrotated source is kept.
            Bitmap rotateBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), rotateMatrix, true);
            if (bm != rotateBm) {
                bm.recycle();
                return rotateBm;
            }
        } catch (OutOfMemoryError e) {
            return bm;
        }
        return bm;
    }

    protected int getPictureCacheCount() {
        // Bitmaps put minus bitmaps evicted; entries removed in other ways are not subtracted.
        return memoryCache.putCount() - memoryCache.evictionCount();
    }

    protected void setCacheMemorySize(int maxSize) {
        // maxSize is in megabytes while sizeOf counts bytes, so 16 gives 16,777,216 bytes. Values
        // below 2048 keep the product inside int range.
        memoryCache = new LruCacheCustom(maxSize * 1024 * 1024);
    }

    protected void addPictureCacheMemory(String key, Bitmap bitmap) {
        // Only inserts absent keys, and the lookup also marks an existing entry as recently used.
        if (memoryCache != null && getPictureMemCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    protected Bitmap getPictureMemCache(String key) {

        if (memoryCache != null) {
            return memoryCache.get(key);
        }

        return null;
    }

    protected Message loadPictureMemory(final int position) {

        Message resultMsg = Message.obtain();

        Bitmap img = getPhotoThumbnailImage(position);

        if (img != null) {
            // The key is the picture id as a string, the same key applyPictureImageView reads
            // back.
            addPictureCacheMemory(String.valueOf(getPictureInfo(position).getId()), img);
            resultMsg.what = PHOTO_LOAD_COMPLETED;
        } else {
            resultMsg.what = FAILED;
        }

        return resultMsg;
    }

    protected void applyPictureImageView(Message msg, ImageView imageView, int position) {

        // The tag must be the Integer position. A recycled view that now shows another row is left
        // alone.
        if (imageView.getTag().equals(position)) {

            // Starts from transparent so the 0.3f animation always fades up to full alpha.
            if (imageView.getAlpha() != 0f) {
                imageView.setAlpha(0f);
            }

            if (msg.what == PHOTO_LOAD_COMPLETED) {
                // The bitmap is read back from the cache by id rather than handed over from the
                // load.
                imageView.setImageBitmap(getPictureMemCache(String.valueOf(getPictureInfo(position).getId())));
            }

            GlobalAnimator.animateView(imageView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> propertys) {
                    propertys.add(GlobalAnimator.getAlphaHolder(1f));
                }
            }).start();
        }
    }

    protected class PictureLoadThread implements Runnable {

        /**
         * A soft reference, so a queued task does not keep the view strongly reachable.
         */
        private SoftReference<ImageView> imageViewRef;
        private int position;

        public PictureLoadThread(ImageView _imageView, int _position) {
            imageViewRef = new SoftReference<ImageView>(_imageView);
            position = _position;
        }

        @Override
        public void run() {

            ImageView imageView = imageViewRef.get();
            // Skips the load if the view was recycled to another position while the task waited.
            if (imageView != null && imageView.getTag().equals(position)) {
                final Message msg = loadPictureMemory(position);

                final ImageView loadedView = imageViewRef.get();
                // Checked again because the view may have been rebound during the load.
                if (loadedView != null && loadedView.getTag().equals(position)) {
                    AppThread.runSyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // Failed loads still count toward completion. Loads dropped by the tag
                            // checks never reach this count.
                            if (msg.what != FAILED) {
                                applyPictureImageView(msg, loadedView, position);
                            }
                            cacheCount++;
                            if (!cacheCompleted) {
                                // With cacheLength 20, the twentieth finished load calls
                                // loadListComplete; with 0, the first one does.
                                if (cacheLength <= cacheCount) {
                                    loadListComplete();
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    protected class LruCacheCustom extends LruCache<String, Bitmap> {
        public LruCacheCustom(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Bytes, to match the byte budget set in setCacheMemorySize.
            return bitmap.getByteCount();
        }
    }

    public void setPhotoListCacheCompleteCallback(PhotoListCacheCallback photoListCacheCallback) {
        this.photoListCacheCallback = photoListCacheCallback;
    }

    public interface PhotoListCacheCallback {
        void photoListCacheComplete();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // BackGround
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected Bitmap getBackgroundBitmap(int w, int h, final int position) {
        if (backgroundList != null) {
            // For example, w 200, h 300 and position 5 give the key "200x300:5".
            return backgroundList.get(String.valueOf(w) + "x" + String.valueOf(h) + ":" + String.valueOf(position));
        } else {
            return null;
        }
    }

    protected void putBackgroundBitmap(int w, int h, final int position, Bitmap bm) {
        if (backgroundList != null) {
            backgroundList.put(String.valueOf(w) + "x" + String.valueOf(h) + ":" + String.valueOf(position), bm);
        }
    }

    protected class TaskQueueProcess extends Thread {

        /**
         * volatile so that a flag set from another thread is seen here. The loop only rechecks it
         * after take returns or is interrupted.
         */
        public volatile boolean destroyed = false;
        private ArrayBlockingQueue queue;
        private ThreadPoolExecutor executor;

        public TaskQueueProcess(ArrayBlockingQueue _queue, ThreadPoolExecutor _executor) {
            queue = _queue;
            executor = _executor;
        }

        @Override
        public void run() {
            while (!destroyed) {
                try {
                    Runnable r = (Runnable) queue.take();
                    if (r != null) executor.execute(r);
                    // Paces dispatch to at most about 25 tasks per second.
                    sleep(40);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
