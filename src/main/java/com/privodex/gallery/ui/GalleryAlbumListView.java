/*
 * Shows the album list as a custom ViewGroup. A top-padded ScrollView holds a vertical
 * LinearLayout that gets one GalleryAlbumListItemLayout for each bucket in the shared
 * GalleryPictureInfoList, and an optional ad view is added alongside. load must run after the list
 * is filled. It builds the rows, decodes the first ten covers on the calling thread, and queues
 * the rest for LoadThread, which decodes them in the background and posts each bitmap to its
 * ImageView. Row taps reach OnAlbumListListener with the bucket index.
 */
package com.privodex.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.CancellationSignal;
import android.provider.MediaStore;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privodex.gallery.ad.GalleryAd;
import com.privodex.gallery.model.GalleryPictureInfo;
import com.privodex.gallery.model.GalleryPictureInfoList;
import com.privodex.global.GlobalThread;
import com.privodex.ui.ScrollView;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

public class GalleryAlbumListView extends ViewGroup {

    private static final String TAG = "AlbumListView";

    /**
     * This is the shared singleton, so bucket indexes here match the order in which
     * GalleryPictureInfoList added the buckets.
     */
    private GalleryPictureInfoList pictureInfoList = GalleryPictureInfoList.getInstance();
    private ScrollView scrollView;
    private LinearLayout scrollContentLayout;
    private OnAlbumListListener onAlbumListListener;
    private View adScrollView;

    private int albumListTitleImageSize;
    private int albumListTitleImageHorizontalMargin;
    private int albumListTitleImageVerticalMargin;
    /**
     * This value is used only as the scroll view's top padding. Because clipToPadding is false,
     * rows scroll visibly through that padded area.
     */
    private int albumListTitleImageConditionHeight;

    /**
     * A Thread can be started only once, so load can run at most once per view instance.
     */
    private LoadThread loadThread;

    public GalleryAlbumListView(Context context, int albumListTitleImageSize, int albumListTitleImageHorizontalMargin, int albumListTitleImageVerticalMargin, int albumListTitleImageConditionHeight) {
        super(context);

        scrollView = new ScrollView(context);
        scrollView.setClipToPadding(false);
        scrollView.setPadding(0, albumListTitleImageConditionHeight, 0, 0);

        scrollContentLayout = new LinearLayout(context);
        scrollContentLayout.setOrientation(LinearLayout.VERTICAL);

        LayoutParams scrollContentLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollContentLayout.setLayoutParams(scrollContentLayoutParams);

        this.albumListTitleImageSize = albumListTitleImageSize;
        this.albumListTitleImageHorizontalMargin = albumListTitleImageHorizontalMargin;
        this.albumListTitleImageVerticalMargin = albumListTitleImageVerticalMargin;
        this.albumListTitleImageConditionHeight = albumListTitleImageConditionHeight;

        addView(scrollView);
        scrollView.addView(scrollContentLayout);

        setClipChildren(false);

        loadThread = new LoadThread();
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    /**
     * Measures the ad at full width and at most the view's height, then compares the content
     * height with top, which is the view height minus the ad height. For example, with a 1000 px
     * view and a 150 px ad, top is 850. Content of 900 moves the ad into the scroll content after
     * the last row, while content of 600 pins it at y 850 to 1000. The method returns early before
     * the content is measured or when the ad fills the whole height.
     */
    public void layoutAdScrollView() {

        if (adScrollView != null) {

            adScrollView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.AT_MOST));

            int contentHeight = scrollContentLayout.getMeasuredHeight();
            int top = getMeasuredHeight() - adScrollView.getMeasuredHeight();

            if (contentHeight == 0 || top == 0) {
                return;
            }

            if (contentHeight > top) {

                // A view must be removed from its current parent before being added to another,
                // otherwise addView throws IllegalStateException.
                if (adScrollView.getParent() != scrollContentLayout) {

                    if (adScrollView.getParent() != null && adScrollView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) adScrollView.getParent()).removeView(adScrollView);
                    }

                    scrollContentLayout.addView(adScrollView);
                }

            } else {

                if (adScrollView.getParent() != this) {

                    if (adScrollView.getParent() != null && adScrollView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) adScrollView.getParent()).removeView(adScrollView);
                    }

                    addView(adScrollView);
                }

                // Lays the ad out here by hand because onLayout positions only scrollView.
                adScrollView.layout(0, top, adScrollView.getMeasuredWidth(), adScrollView.getMeasuredHeight() + top);
            }
        }
    }

    public void load(final Context context) {

        // The total equals the bucket count, so LoadThread stops once every cover, whether decoded
        // directly or queued, has been counted.
        loadThread.setTotalBitmapCount(pictureInfoList.getBucketSize());

        if (GalleryAd.useAd()) {

            // adScrollView is set only when the ad finishes loading. Until then,
            // layoutAdScrollView does nothing.
            final View adView = GalleryAd.getAdapter().getAlbumListAdView(context);

            GalleryAd.getAdapter().loadAlbumListAdView(adView, new Runnable() {

                @Override
                public void run() {

                    adScrollView = adView;

                    layoutAdScrollView();
                }
            }, null, true);
        }

        for (int i = 0; i < pictureInfoList.getBucketSize(); i++) {

            GalleryAlbumListItemLayout albumListItemLayout = new GalleryAlbumListItemLayout(context, albumListTitleImageSize, albumListTitleImageHorizontalMargin, albumListTitleImageVerticalMargin);
            // Tag i is the bucket index. onItemClick reads it back from the row, and getBitmap
            // reads it from the cover image view to find the bucket's first picture.
            albumListItemLayout.setTag(i);
            albumListItemLayout.albumName.setText(pictureInfoList.getBucketKey(i).toUpperCase());
            albumListItemLayout.albumCount.setText(pictureInfoList.getBucketImageSize(i));
            albumListItemLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    onItemClick(view);
                }
            });
            albumListItemLayout.albumTitleImageView.setTag(i);
            this.scrollContentLayout.addView(albumListItemLayout);

            // 앞의 10개는 바로 불러오고 나머지는 스레드에서 불러온다.
            if (i < 10) {
                loadThread.addLoadBitmapSync(albumListItemLayout.albumTitleImageView);
            }
            else {
                loadThread.addLoadBitmap(albumListItemLayout.albumTitleImageView);
            }
        }

        // The queue is a plain LinkedList, so it is filled completely before the thread starts.
        // After that, only the worker thread touches it.
        loadThread.start();
    }

    protected void onItemClick(View view) {
        if (this.onAlbumListListener != null) {
            this.onAlbumListListener.onItemClick(view, (int) view.getTag());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // The ad placement is re-evaluated on every layout pass, so it can switch between
        // scrolling and pinned as the content height changes.
        scrollView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        layoutAdScrollView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets this view's own measured size from the specs, and the scroll view is measured
        // with the same specs so the two sizes match.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        scrollView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnAlbumListListener(OnAlbumListListener onAlbumListListener) {
        this.onAlbumListListener = onAlbumListListener;
    }

    public static interface OnAlbumListListener {

        void onAdClick();

        void onItemClick(View view, int position);
    }

    private class LoadThread extends Thread {

        private Queue<ImageView> imageViewQueue = new LinkedList<>();
        private int totalBitmapCount = 0;
        private int loadedBitmapCount = 0;

        /**
         * Loads the cover, which is the first picture of the bucket named by the view's tag. On
         * Android 10 and later it asks the ContentResolver for a 256x256 thumbnail. Earlier
         * versions use the MINI_KIND thumbnail with inSampleSize 2. If no thumbnail comes back, it
         * decodes the file at getUriPath with inSampleSize 4, so 4000x3000 becomes 1000x750. The
         * result is rotated by the picture's orientation, and null is returned when nothing
         * decodes.
         */
        private Bitmap getBitmap(ImageView imageView) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = 4;
            Bitmap thumbnail = null;
            Bitmap bitmap = null;
            int temp = (Integer) imageView.getTag();
            GalleryPictureInfo pictureInfo = pictureInfoList.getAlbumPictureInfo(temp);
            Bitmap storedThumbnail = null;
            temp = pictureInfo.getOrientation();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    storedThumbnail = imageView.getContext().getContentResolver().loadThumbnail(pictureInfo.getUri(), new Size(256, 256), new CancellationSignal());
                    // Rotation is reset to 0 when loadThumbnail succeeds, so no extra rotation is
                    // applied below.
                    temp = 0;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                storedThumbnail = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(),
                        pictureInfo.getId(), MediaStore.Images.Thumbnails.MINI_KIND, options);
            }
            if (storedThumbnail == null) {
                thumbnail = BitmapFactory.decodeFile(pictureInfo.getUriPath(), options2);
            } else {
                thumbnail = storedThumbnail;
            }
            if (thumbnail != null) {
                if (temp != 0) {
                    Matrix matrix = new Matrix();
                    // Rotates about the bitmap's centre. For example, 90 degrees turns a 320x240
                    // thumbnail into a 240x320 bitmap. The source is recycled only when
                    // createBitmap returned a new object.
                    matrix.setRotate((float) temp, ((float) thumbnail.getWidth()) / 2.0F, ((float) thumbnail.getHeight()) / 2.0F);
                    bitmap = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, false);
                    if (thumbnail != bitmap) {
                        thumbnail.recycle();
                    }
                } else {
                    bitmap = thumbnail;
                }
            }
            return bitmap;
        }

        public void addLoadBitmap(ImageView imageView) {
            imageViewQueue.add(imageView);
        }

        public void addLoadBitmapSync(ImageView imageView) {
            imageView.setImageBitmap(getBitmap(imageView));

            loadedBitmapCount++;
        }

        @Override
        public void run() {

            // The loop exits when loadedBitmapCount equals totalBitmapCount exactly. For example,
            // with 25 buckets, 10 are counted by direct loads and the thread stops after its 15th
            // queued decode.
            while (loadedBitmapCount != totalBitmapCount) {

                while (imageViewQueue.size() != 0) {

                    ImageView imageView = imageViewQueue.poll();
                    Bitmap bitmap = getBitmap(imageView);

                    // setImageBitmap must run on the UI thread, so the decoded bitmap is posted
                    // through the view.
                    imageView.post(new Runnable() {

                        @Override
                        public void run() {

                            imageView.setImageBitmap(bitmap);
                        }
                    });

                    loadedBitmapCount++;

                    GlobalThread.sleepCurrentThreadUnException(0.0025f);
                }

            }

        }

        public void setTotalBitmapCount(int totalBitmapCount) {
            this.totalBitmapCount = totalBitmapCount;
        }
    }

}
