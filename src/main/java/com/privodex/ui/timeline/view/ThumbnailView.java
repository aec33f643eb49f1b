/*
 * Shows one square thumbnail for a clip at a time index. loadThumbnailView first asks the
 * ThumbnailLoader for an existing result. If that result matches the item it already holds, it
 * only redraws; otherwise it starts an asynchronous load stamped with a task counter, so that only
 * the newest completion is applied. setManagedBitmap swaps reference-counted bitmaps and schedules
 * a redraw on the right thread. onDraw centre-crops the bitmap to a square and scales it to the
 * view, or draws black if there is none. setLoader must be called before loadThumbnailView, and
 * initSize before measureParams.
 */
package com.privodex.ui.timeline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;
import com.privodex.app.AppThread;
import com.privodex.av.multitrack.Clip;
import com.privodex.lang.Log;
import com.privodex.lang.ManagedBitmap;
import com.privodex.ui.timeline.model.ThumbnailItem;
import com.privodex.ui.timeline.model.ThumbnailLoader;

import java.util.concurrent.atomic.AtomicReference;

public class ThumbnailView extends View {


    private static final String TAG = "ThumbnailView";

    /**
     * Marks a view with no request yet; the first load increments the counter to 0.
     */
    private static final int NO_LOAD = -1;


    private static final boolean TEST_SHOW_THUMBNAIL_INFO = false;

    private static int staticThumbnailViewCount = 0;

    private long clipIdentifier;
    private int thumbnailTimeIndex;

    private String mBitmapDirectoryPath;
    private ManagedBitmap refBitmap;
    private ManagedBitmap mClipDefaultBitmap;

    private ThumbnailLoader mLoader;

    /**
     * Counts load requests; each listener captures the value current when it was created and
     * compares it on completion.
     */
    private int mLoaderTaskIndex;
    /**
     * Holds the item that refBitmap was loaded for, which lets loadThumbnailView skip a reload
     * when the loader's result is the same item.
     */
    private AtomicReference<ThumbnailItem> refLoadedItem;
    private String mClipHashString;


    private double clipLayoutLeftMargin;

    private int mWidth;
    private int mHeight;

    /**
     * These paints are static and shared by every ThumbnailView; init creates a paint only if none
     * exists yet.
     */
    private static Paint mBitmapPaint;
    private static Paint mTextPaint;
    private static Paint mBackTextPaint;

    private float textFontSize;

    public ThumbnailView(Context context) {
        super(context);
        init(null);
    }


    /**
     * Debug overlay drawn only when TEST_SHOW_THUMBNAIL_INFO is true. It draws a translucent red
     * band six text lines tall, at the bottom when isTop is false or at the top otherwise, and
     * then prints six lines of state inside it.
     */
    private void drawThumbnailInfoText(Canvas canvas, boolean isTop) {

        int width = canvas.getWidth();
        int height = canvas.getHeight();


        int rectTop = height - GlobalResource.getPxInt(textFontSize * 6f);
        int rectBottom = height;

        int rectHeight = rectBottom - rectTop;

        if (!isTop) {

            rectBottom = rectTop + rectHeight;

        } else {

            rectTop = 0;
            rectBottom = rectHeight;

        }


        Rect rect = new Rect(0, rectTop, width, rectBottom);

        mTextPaint.setColor(Color.argb(100, 200, 0, 0));
        canvas.drawRect(rect, mTextPaint);
        mTextPaint.setColor(Color.WHITE);

        String clipIdentifierText = "Identifier : " + clipIdentifier;
        canvas.drawText(clipIdentifierText, 5, rectTop + GlobalResource.getPx(textFontSize), mTextPaint);

        String timeText = "TIME : " + thumbnailTimeIndex;
        canvas.drawText(timeText,5, rectTop + GlobalResource.getPx(textFontSize * 2), mTextPaint);

        String loadedBitmapIndex = "bitmap : " + refBitmap.getIndex();
        canvas.drawText(loadedBitmapIndex,5, rectTop + GlobalResource.getPx(textFontSize * 3), mTextPaint);

        String indexText = "absoluteIndex : " + getAbsoluteIndex();

        canvas.drawText(indexText, 5, rectTop + GlobalResource.getPx(textFontSize * 4), mTextPaint);

        String hashKeyString = "hash : " + mClipHashString;
        canvas.drawText(hashKeyString, 5, rectTop + GlobalResource.getPx(textFontSize * 5), mTextPaint);


        String clipBitmapPath = "bit : " + mBitmapDirectoryPath;
        canvas.drawText(clipBitmapPath, 5, rectTop + GlobalResource.getPx(textFontSize * 6), mTextPaint);

    }

    /**
     * 현재 보여지는 영역(클립 레이아웃) 기준에서의 상대적인 절대 index
     */
    private int getAbsoluteIndex() {
        // Converts the pixel offset into a slot count. For left 120, clipLayoutLeftMargin 240 and
        // width 60, the result is 360 / 60 = 6, and the cast drops any fraction.
        return (int) ((this.getLeft() + clipLayoutLeftMargin) / this.getWidth());
    }


    /**
     * 썸네일의 기본적인 정보 설정
     */
    private void setThumbnailDefaultInfo(Clip clip, int timeIndex) {

        clipIdentifier = clip.getIdentifier();
        thumbnailTimeIndex = timeIndex;
        mClipHashString = clip.hashString();

        // The default bitmap is reference counted: the old one is released before it is replaced,
        // and the new one is retained while this view holds it.
        if (mClipDefaultBitmap != null) {
            mClipDefaultBitmap.release();
        }

        mClipDefaultBitmap = mLoader.getClipDefaultBitmap(clip);

        if (mClipDefaultBitmap != null) {
            mClipDefaultBitmap.retain();
        }

    }


    protected void init(AttributeSet attrs) {

        // Resets the request counter so the first loadThumbnailView uses task index 0.
        mLoaderTaskIndex = NO_LOAD;

        if (this.getId() == View.NO_ID) {
            this.setId(View.generateViewId());
        }


        if (mBackTextPaint == null) {
            mBackTextPaint = new Paint();
            mBackTextPaint.setAntiAlias(true);
            mBackTextPaint.setTextSize(GlobalResource.getPx(24f));
            mBackTextPaint.setShadowLayer(3.0f, 0.0f, 0.0f, Color.BLACK);
            mBackTextPaint.setColor(Color.WHITE);
        }

        if (mBitmapPaint == null) {
            mBitmapPaint = new Paint();
            mBitmapPaint.setStyle(Paint.Style.FILL);
            mBitmapPaint.setAntiAlias(true);
        }

        refLoadedItem = new AtomicReference<>(null);

    }

    /**
     * Stores the size that measureParams reuses for every later placement.
     */
    public void initSize(int width, int height) {
        mWidth = width;
        mHeight = height;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidth, mHeight);
        this.setLayoutParams(params);
        this.setMeasuredDimension(mWidth, mHeight);

    }


    public void loadThumbnailView(Clip clip, double leftMargin, int timeIndex) {

        // 절대적인 레프트 사이즈 설정
        clipLayoutLeftMargin = leftMargin;

        // 로딩하려는 아이템 생성(current requestedItem)
        ThumbnailItem loadingTimeItem = ThumbnailItem.getItem(clip, timeIndex);
        // 해당 아이템에 대한 기존 결과 조회
        ThumbnailItem resultItem = mLoader.getResultItem(loadingTimeItem);

        // thumbnailView 기본 정보 설정
        setThumbnailDefaultInfo(clip, timeIndex);

        // 기존 결과 아이템이 현재 요청하려는 아이템과 동일하고, 기존 로딩된 결과 아이템과 동일한 경우
        if (resultItem != null
                && refBitmap != null
                && refLoadedItem.get() != null
                && resultItem.equals(refLoadedItem.get())) {

            // invalidate may only be called on the UI thread, so other threads use postInvalidate
            // instead.
            if (AppThread.isMainThread()) {
                invalidate();
            } else {
                postInvalidate();
            }

            return;

        } else {

            // 새로운 로딩 요청마다 task 값을 증가한다.
            mLoaderTaskIndex++;
            // 로딩 요청
            final int loaderTaskIndex = mLoaderTaskIndex;

            mLoader.loadAsync(clip, timeIndex, new ThumbnailLoader.OnLoadListener() {
                @Override
                public void onLoadImmediately(final ThumbnailItem item, ManagedBitmap bitmap, ThumbnailItem requestedItem) {
                    // An immediate result is applied without the staleness check.
                    setManagedBitmap(bitmap, item);
                }

                @Override
                public void onLoadCompleted(final ThumbnailItem item, ManagedBitmap bitmap,
                                            ThumbnailItem resultItem) {

                    // 가장 마지막의 로딩 요청인 경우만에 반영
                    if (loaderTaskIndex == mLoaderTaskIndex &&
                            loadingTimeItem.equals(resultItem)) {
                        setManagedBitmap(bitmap, item);
                    }
                }

                @Override
                public void onLoadFailed() {

                }
            });

        }
    }


    /**
     * Builds fresh params from the initSize dimensions, then measures and lays out at once at the
     * given left margin.
     */
    public void measureParams(int margin) {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidth, mHeight);
        params.leftMargin = margin;
        this.setLayoutParams(params);

        try {
            measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));

            int left = params.leftMargin;
            int top = 0;
            layout(left, top, left + params.width, top + params.height);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {

        ManagedBitmap loadedBitmap = null;

        if (this.refBitmap != null) {

            mBitmapDirectoryPath = refBitmap.getDirectoryName();

            // A bitmap whose directory name doesn't match the clip's hash (ignoring case) is not
            // drawn; the clip's default bitmap is used instead. The directory name is also kept
            // for the debug overlay.
            if (!mClipHashString.equalsIgnoreCase(mBitmapDirectoryPath)) {
                loadedBitmap = mClipDefaultBitmap;
            } else {
                loadedBitmap = this.refBitmap;
            }

        }

        // 비트맵에서 가져올 영역. 가운데 기준이고, 사이즈가 다를 경우 가운데를 따고 오는 방식으로 적용한다.
        Rect targetRect;

        if (loadedBitmap != null && loadedBitmap.getBitmap() != null) {

            int bitmapWidth = loadedBitmap.getWidth();
            int bitmapHeight = loadedBitmap.getHeight();

            // Takes the largest centred square. A 160x90 bitmap gives offset 35 and source rect
            // (35, 0, 125, 90); a 90x160 bitmap gives (0, 35, 90, 125).
            if (bitmapWidth > bitmapHeight) {

                // 양쪽에서 잘라낼 x 오프셋
                int offset = (bitmapWidth - bitmapHeight) / 2;
                targetRect = new Rect(offset, 0, offset + bitmapHeight, bitmapHeight);

            } else {

                int offset = (bitmapHeight - bitmapWidth) / 2;
                targetRect = new Rect(0, offset, bitmapWidth, offset + bitmapWidth);

            }


            // Checked again just before drawing, so a destroyed bitmap is skipped and the frame is
            // left blank.
            if(loadedBitmap.getBitmap() == null || loadedBitmap.isDestroyed()) {
                return;
            }


            // The square crop is scaled to fill the whole view, whatever the view's aspect ratio.
            canvas.drawBitmap(loadedBitmap.getBitmap(), targetRect, new Rect(0, 0, getWidth(), getHeight()), mBitmapPaint);

            if(TEST_SHOW_THUMBNAIL_INFO) {
                drawThumbnailInfoText(canvas, false);
            }

        } else {

            // If there is no usable bitmap, a message is logged and the view is painted black.
            Log.logInfo("BITMAP LOAD ERROR");
            canvas.drawColor(Color.BLACK);

        }



    }


    @Override
    public boolean removeCallbacks(Runnable action) {
        return super.removeCallbacks(action);
    }


    public void setLoader(ThumbnailLoader loader) {
        mLoader = loader;
    }


    /**
     * Releases the old bitmap, records the item and retains the new one, so each held bitmap keeps
     * exactly one reference from this view. Passing null clears the view, and the next draw paints
     * black.
     */
    public synchronized void setManagedBitmap(ManagedBitmap bitmap, ThumbnailItem item) {


        if (this.refBitmap != null) {
            this.refBitmap.release();
        }
        this.refLoadedItem.set(item);
        this.refBitmap = bitmap;
        if (this.refBitmap != null) {
            this.refBitmap.retain();
        }

        if (AppThread.isMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }


    }

}
