/*
 * Shows the albums held in the shared GalleryPictureInfoList singleton as a scrolling column of
 * GalleryAlbumListItemLayout rows, one per bucket, each using the bucket's first picture as its
 * cover. load() builds every row, decodes the first ten covers at once on the calling thread and
 * queues the rest for a LoadThread, which posts each bitmap back to its view. An optional ad view
 * is either appended to the end of the scroll content or pinned to the bottom of this view,
 * depending on whether the content is taller than the space left above the ad. A row click reports
 * the bucket index stored in that row's tag.
 */
package com.privodex.support.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.CancellationSignal;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privodex.app.AppThread;
import com.privodex.support.gallery.ad.GalleryAd;
import com.privodex.support.gallery.model.GalleryPictureInfo;
import com.privodex.support.gallery.model.GalleryPictureInfoList;
import com.privodex.ui.ScrollView;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 앨범 리스트 Thread 로 cursor / bitmap 으로 bitmapobejct 생성
 */
public class GalleryAlbumListView extends ViewGroup {

    private static final String TAG = "AlbumListView";

    private ScrollView scrollView;

    private View adScrollView;

    private LinearLayout scrollContentLayout;

    /**
     * Read when this view is created; its buckets must already be filled when load() runs, since
     * load() reads the bucket count and names from it.
     */
    private GalleryPictureInfoList pictureInfoList = GalleryPictureInfoList.getInstance();

    /**
     * A Java thread can be started only once, and load() starts this one, so load() can run once
     * per instance.
     */
    private LoadThread loadThread;

    /** 앨범 리스트 타일 이미지사이즈 */
    private int albumListTitleImageSize;

    /** 앨범 리스트 타일 이미지 가로 마진 */
    private int albumListTitleImageHorizontalMargin;

    /** 앨범 리스트 타일 이미지 세로 마진 */
    private int albumListTitleImageVerticalMargin;

    /** 앨범 리스트 상단 여백 높이 */
    private int albumListTitleImageConditionHeight;

    /**
     * May stay null; onItemClick checks for that before calling it.
     */
    private OnAlbumListListener onAlbumListListener;

    /**
     * 앨범 리스트 아이템 인터페이스
     */
    public interface OnAlbumListListener {
        /**
         * @param index
         */
        void onItemClick(View view, int index);

        /**
         * 광고 클릭시 호출
         */
        void onAdClick();
    }

    // constructor ---------------------------------------------------------------------------- //

    public GalleryAlbumListView(Context context, int albumListTitleImageSize, int albumListTitleImageHorizontalMargin, int albumListTitleImageVerticalMargin, int albumListTitleImageConditionHeight) {
        super(context);

        this.scrollView = new ScrollView(context);
        this.scrollView.setClipToPadding(false);
        // The top padding leaves a gap above the first row, and with clipToPadding off the rows
        // are still drawn in that gap as they scroll up.
        this.scrollView.setPadding(0, albumListTitleImageConditionHeight, 0, 0);
        this.scrollContentLayout = new LinearLayout(context);
        this.scrollContentLayout.setOrientation(LinearLayout.VERTICAL);
        this.scrollContentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        this.albumListTitleImageSize = albumListTitleImageSize;
        this.albumListTitleImageHorizontalMargin = albumListTitleImageHorizontalMargin;
        this.albumListTitleImageVerticalMargin = albumListTitleImageVerticalMargin;
        this.albumListTitleImageConditionHeight = albumListTitleImageConditionHeight;

        this.addView(this.scrollView);
        this.scrollView.addView(this.scrollContentLayout);

        this.setClipChildren(false);

        this.loadThread = new LoadThread();
    }

    // public methods ------------------------------------------------------------------------- //

    public ScrollView getScrollView() {
        return this.scrollView;
    }


    /**
     * Places the ad according to content height, e.g. with this view 1000 px tall and an ad 150 px
     * tall, adHeight is 850; content 1200 px tall gets the ad appended at its end, while content
     * 600 px tall gets the ad pinned at y 850 to 1000.
     */
    public void layoutAdScrollView() {

        if (this.adScrollView != null) {
            // The ad gets this view's exact width and at most its height.
            this.adScrollView.measure(MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.AT_MOST));

            int scrollViewHeight = this.scrollContentLayout.getMeasuredHeight();
            // The top edge the ad would have when pinned to the bottom of this view, which is also
            // the height left above it.
            int adHeight = this.getMeasuredHeight() - this.adScrollView.getMeasuredHeight();

            // Zero content height means nothing has been measured yet, and zero adHeight means the
            // ad fills the view; both skip placement until onLayout calls this again.
            if (scrollViewHeight == 0 || adHeight == 0) {
                return;
            }

            if (scrollViewHeight > adHeight) {

                // Already inside the scroll content; adding it again would throw, since a view
                // that has a parent can't be added elsewhere.
                if (this.adScrollView.getParent() == this.scrollContentLayout) {
                    return;
                }

                // The ad must leave its current parent before addView will accept it.
                if (this.adScrollView.getParent() != null && this.adScrollView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) this.adScrollView.getParent()).removeView(this.adScrollView);
                }

                this.scrollContentLayout.addView(this.adScrollView);
                return;

            } else {

                if (this.adScrollView.getParent() != this) {

                    if (this.adScrollView.getParent() != null && this.adScrollView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) this.adScrollView.getParent()).removeView(this.adScrollView);
                    }

                    this.addView(this.adScrollView);
                }

                // onLayout only positions the scroll view, so the pinned ad has to be laid out
                // explicitly here.
                this.adScrollView.layout(0, adHeight, this.adScrollView.getMeasuredWidth(), adHeight + this.adScrollView.getMeasuredHeight());
            }
        }
    }

    /**
     * Thread 로 bitmap Object 생성
     *
     * @param context
     */
    public void load(Context context) {

        // 비트맵 작업 쓰레드
        this.loadThread.setTotalBitmapCount(this.pictureInfoList.getBucketSize());

        if (GalleryAd.useAd()) {

            final View adView = GalleryAd.getAdapter().getAlbumListAdView(context);
            GalleryAd.getAdapter().loadAlbumListAdView(adView, new Runnable() {

                @Override
                public void run() {
                    // The ad is stored only once its load callback runs, so layout passes before
                    // then skip it.
                    adScrollView = adView;
                    layoutAdScrollView();
                }
            }, null, true);
        }

        // 처음 10개는 바로 로드하고, 나머지는 쓰레드에서 로드
        for (int i = 0; i < this.pictureInfoList.getBucketSize(); i++) {

            GalleryAlbumListItemLayout item = new GalleryAlbumListItemLayout(context, this.albumListTitleImageSize, this.albumListTitleImageHorizontalMargin, this.albumListTitleImageVerticalMargin);
            // The row's tag is the index onItemClick reports; the same index on the title image
            // view is what getBitmap uses to find the bucket.
            item.setTag(i);
            // getBucketKey returns an empty string for a missing index or null name, so
            // toUpperCase always has a string to work on.
            item.albumName.setText(pictureInfoList.getBucketKey(i).toUpperCase());
            item.albumCount.setText(pictureInfoList.getBucketImageSize(i));

            item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemClick(v);
                }
            });

            item.albumTitleImageView.setTag(i);
            this.scrollContentLayout.addView(item);

            // The first ten covers are decoded before load() returns; the rest wait in the
            // thread's queue.
            if (i < 10) {
                this.loadThread.addLoadBitmapSync(item.albumTitleImageView);
            } else {
                this.loadThread.addLoadBitmap(item.albumTitleImageView);
            }

        }

        // The thread runs until loaded equals total, e.g. 14 buckets give total 14, ten
        // synchronous loads raise loaded to 10, and the thread stops after decoding the 4 queued
        // covers; with no buckets both counts are 0 and it ends at once.
        this.loadThread.start();
    }

    // protected methods ---------------------------------------------------------------------- //

    /**
     * 앨범 리스트 클릭에 대한 Listener
     *
     * @param v
     */
    protected void onItemClick(View v) {

        if (this.onAlbumListListener != null) {
            // The tag is the Integer index set on the row in load().
            this.onAlbumListListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // The scroll view fills this view; a pinned ad is added after it and so is drawn on top of
        // it.
        this.scrollView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        this.layoutAdScrollView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measuring the scroll view also measures scrollContentLayout, whose height
        // layoutAdScrollView reads during layout.
        this.scrollView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    // getter, setter ------------------------------------------------------------------------- //

    /**
     * @param onAlbumListListener
     */
    public void setOnAlbumListListener(OnAlbumListListener onAlbumListListener) {
        this.onAlbumListListener = onAlbumListListener;
    }

    // private, inner classes ----------------------------------------------------------------- //

    private class LoadThread extends Thread {

        /**
         * Filled by load() before the thread starts, then drained by run().
         */
        private Queue<ImageView> imageViewQueue = new LinkedList<ImageView>();

        private int totalBitmapCount = 0;

        /**
         * Raised both by synchronous loads on the calling thread and by run(); run() stops when it
         * reaches totalBitmapCount.
         */
        private int loadedBitmapCount = 0;

        // private methods -------------------------------------------------------------------- //
        private Bitmap getBitmap(ImageView image) {

            Bitmap bitmap = null;
            Bitmap backupBitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            BitmapFactory.Options backupOptions = new BitmapFactory.Options();
            // A sample size of 4 decodes a quarter of the width and height, e.g. a 4000x3000 file
            // becomes 1000x750.
            backupOptions.inSampleSize = 4;

            // The tag is the bucket index, and the cover is the first picture stored in that
            // bucket.
            int position = (Integer) image.getTag();
            GalleryPictureInfo item = pictureInfoList.getAlbumPictureInfo(position);
            int degree = item.getOrientation();

            // 썸네일은 이미 회전이 적용되어 있음
            try {
                // Asks the content resolver for a thumbnail no larger than 256x256; degree is
                // reset to 0 only when this call returns without an exception.
                bitmap = image.getContext().getContentResolver().loadThumbnail(item.getUri(), new Size(256, 256), new CancellationSignal());
                degree = 0;
            } catch (IOException e) {
                e.printStackTrace();
            }

            // 썸네일을 못 얻으면 파일에서 직접 디코딩
            if (bitmap == null) {
                // decodeFile returns null if the file can't be decoded, and the null is returned
                // to the caller as it is.
                bitmap = BitmapFactory.decodeFile(item.getUriPath(), backupOptions);
            }

            if (bitmap != null) {

                if (degree != 0) {

                    Matrix m = new Matrix();
                    // Rotating about the center and letting createBitmap compute the new bounds
                    // turns, e.g., a 200x100 bitmap rotated by 90 into 100x200.
                    m.setRotate(degree, (float) bitmap.getWidth() / 2,
                            (float) bitmap.getHeight() / 2);
                    backupBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), m, false);

                    // createBitmap can return the same instance when nothing changes, so the
                    // source is recycled only when a new bitmap was made.
                    if (bitmap != backupBitmap) {
                        bitmap.recycle();
                    }
                    bitmap = backupBitmap;
                }
            }

            return bitmap;
        }

        // public methods --------------------------------------------------------------------- //

        public void addLoadBitmap(ImageView imageView) {
            this.imageViewQueue.add(imageView);
        }

        public void addLoadBitmapSync(ImageView imageView) {

            // Runs on the caller's thread, so the bitmap is set without posting.
            imageView.setImageBitmap(this.getBitmap(imageView));
            this.loadedBitmapCount++;
        }

        // thread run ------------------------------------------------------------------------- //
        @Override
        public void run() {

            // The outer loop keeps checking the queue until the count reaches the total; the inner
            // loop drains whatever is queued.
            while (this.loadedBitmapCount != this.totalBitmapCount) {

                while (this.imageViewQueue.size() != 0) {

                    final ImageView imageView = this.imageViewQueue.poll();
                    final Bitmap bitmap = this.getBitmap(imageView);

                    // The decode runs on this background thread, while setImageBitmap is posted to
                    // run on the view's UI thread.
                    imageView.post(new Runnable() {

                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });

                    this.loadedBitmapCount++;
                    // Pauses the loader between decodes through the AppThread helper.
                    AppThread.sleepCurrentThreadUnException(0.0025f);
                }
            }
        }

        // getter, setter --------------------------------------------------------------------- //

        public void setTotalBitmapCount(int totalBitmapCount) {
            this.totalBitmapCount = totalBitmapCount;
        }
    }
}
