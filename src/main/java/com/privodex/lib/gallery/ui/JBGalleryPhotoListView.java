/*
 * Shows a scrollable photo grid with a fast scroll bar. A fixed pool of 150 cell views is recycled
 * by grid position, and the cells are laid out in three or four columns depending on the gallery
 * sort mode. Thumbnails load on a polling thread that hands work to a small thread pool, and a
 * generation counter plus per-cell position tags make sure stale results are dropped. An optional
 * ad banner sits after the third row. The listener must be set before loadPhotoList or any click,
 * because its callbacks are made without a null check.
 */
package com.privodex.lib.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.gallery.ad.JBGalleryAd;
import com.privodex.lib.gallery.manager.JBGalleryStoreManager;
import com.privodex.lib.gallery.manager.JBGalleryViewManager;
import com.privodex.lib.gallery.model.JBGalleryPictureInfo;
import com.privodex.lib.gallery.model.JBGalleryPictureInfoList;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.ui.JBScrollView;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 사진, 비디오 등 이미지가 표시되는 ListView 레이아웃 입니다.
 * 하위에 <code>ContentLayout</code> 가 포함 된 ScrollView 에 PhotoListItemLayout 들로 이루어져 있습니다.
 * <p/>
 * JBGalleryPhotoListView.OnPhotoListListener onPhotoListListener
 * - 사진이 갤러리에 보여졌을 때, 사진 아이템 선택 시 등 이벤트가 발생될 때 콜백 인터페이스 입니다.
 *
 */
public class JBGalleryPhotoListView extends ViewGroup {

    private static final String TAG = "PhotoListView";

    /**
     * Shared picture list singleton. Cell positions index into it, both when building the grid and
     * when decoding thumbnails on worker threads.
     */
    private JBGalleryPictureInfoList pictureInfoList;

    JBScrollView scrollView;
    LinearLayout scrollContentLayout;
    ContentLayout photoContentLayout;
    JBGalleryFastScrollBar scrollBar;

    /**
     * Height of the title area. It becomes the scroll view's top padding, and it is subtracted
     * from the visible height in the scroll bar and content height calculations.
     */
    private int scrollTitleConditionHeight;

    /**
     * Called without a null check from performLoadPhotoList and onPhotoContentClick, so it must be
     * assigned before either can run.
     */
    private OnPhotoListListener onPhotoListListener;
    /**
     * Carries cell clicks from the inner ContentLayout out to this view, which then forwards them
     * to OnPhotoListListener.
     */
    private interface OnContentListener {
        void onContentClick(View view, int position);
    }

    public interface OnPhotoListListener {
        void onLoaded();
        void onItemClick(View view, int position);
        void onAdClick();
    }

    /**
     * contentFrame is expected to be measured already, because its measured width and height are
     * read once here to fix the cell geometry and the scroll bar height for the life of this view.
     */
    public JBGalleryPhotoListView(Context context, View contentFrame, int cellSpacingLength, int scrollTitleConditionHeight) {
        super(context);

        pictureInfoList = JBGalleryPictureInfoList.getInstance();
        this.scrollTitleConditionHeight = scrollTitleConditionHeight;

        scrollView = new JBScrollView(context);
        // Without clipping to padding, content can scroll up under the title area instead of being
        // cut off at the padding edge.
        scrollView.setClipToPadding(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setPadding(0, this.scrollTitleConditionHeight, 0, 0);
        scrollView.setOnScrollListener(new JBScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(JBScrollView scrollView, int l, int t, int oldl, int oldt) {
                onScrollViewScrollChanged(l, t, oldl, oldt);
            }

            @Override
            public void onScrollStarted() {
                onScrollViewScrollStarted();
            }

            @Override
            public void onScrollEnded() {
                onScrollViewScrollEnded();
            }
        });
        scrollContentLayout = new LinearLayout(context);
        scrollContentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollContentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(scrollContentLayout);
        addView(scrollView);

        scrollBar = new JBGalleryFastScrollBar(context);
        scrollBar.setOnFastScrollChangeListener(new JBGalleryFastScrollBar.OnFastScrollChangeListener() {
            @Override
            public void onThumbChanged(JBGalleryFastScrollBar scrollBar, float value) {
                onScrollBarThumbChanged(value);
            }
        });
        // The track height is the frame height minus the title area, so the bar spans only the
        // part of the list below the title.
        scrollBar.setViewHeightAndMargin(contentFrame.getMeasuredHeight() - this.scrollTitleConditionHeight,
                (int) JBResource.getDimension("gallery_photo_fast_scroll_top_and_bottom_margin"),
                (int) JBResource.getDimension("gallery_photo_fast_scroll_right_margin"));
        addView(scrollBar);

        // The inner grid gets the frame size, title height and spacing, and it computes its column
        // positions from these in its constructor.
        photoContentLayout = new ContentLayout(context, contentFrame.getMeasuredWidth(), contentFrame.getMeasuredHeight(), this.scrollTitleConditionHeight, cellSpacingLength);
        photoContentLayout.setOnContentListener(new OnContentListener() {
            @Override
            public void onContentClick(View view, int position) {
                onPhotoContentClick(view, position);
            }
        });
        scrollContentLayout.addView(photoContentLayout);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The scroll view fills the whole view. The title area is handled by its top padding, not
        // by its position.
        scrollView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

        int scrollBarLeft = getMeasuredWidth() - scrollBar.getMeasuredWidth();
        // Centres the bar vertically in the area below the title. Example: height 1800, bar 1600,
        // title 100 gives top = 100 + (1800 - 1600 - 100) / 2 = 150.
        int scrollBarTop = scrollTitleConditionHeight + ((getMeasuredHeight() - scrollBar.getMeasuredHeight() - scrollTitleConditionHeight) / 2);
        scrollBar.layout(scrollBarLeft, scrollBarTop, scrollBarLeft + scrollBar.getMeasuredWidth(), scrollBarTop + scrollBar.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The scroll view is forced to exactly this view's size, so its own height is the viewport
        // that useScrollBar and the scroll ratio depend on.
        scrollView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        scrollBar.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
    }

    /*****************************
     * View refresh & relate     *
     * `````````````````````````*/
    private void performLoadPhotoList(int scrollPosition, final Runnable completion) {
        // Hands the requested position to the shared list. The grid itself is always rebuilt from
        // scroll offset 0 below.
        pictureInfoList.setIndex(scrollPosition);

        // Recomputes the content height for the current column count and picture total, recycles
        // every cell, and bumps the load generation so in-flight decodes are discarded.
        photoContentLayout.refreshCells(getPhotoSortModeCount(), pictureInfoList.getPictureInfoSize());
        // While attached, removing and re-adding the grid fires its detach and attach callbacks.
        // This releases the current LoadThread and starts a new one that takes over the pending
        // queue.
        scrollContentLayout.removeView(photoContentLayout);
        scrollContentLayout.addView(photoContentLayout);
        // loadAll mode: the cells for the first two rows are decoded synchronously here, so the
        // first screen is not blank when onLoaded fires.
        photoContentLayout.refreshPosition(0, true);

        // Deferred to after the layout request, so that heights used by the scroll bar check are
        // current. The completion re-enables input before the listener is told the list loaded.
        post(new Runnable() {
            @Override
            public void run() {
                if ( completion != null ) {
                    completion.run();
                }

                onPhotoListListener.onLoaded();

                showAndRefreshScrollBar();
                photoContentLayout.refreshSubviewsForLoaded();
            }
        });

    }

    /**
     * Always resets the scroll to the top and blocks all input until loading completes. The
     * completion runnable is what ends the block, so each call must reach performLoadPhotoList.
     */
    public void loadPhotoList(final int scrollPosition) {
        scrollView.scrollTo(scrollView.getScrollX(), 0);

        JBCInteraction.beginIgnoringAllEvents();
        final Runnable interactionRunnable = new Runnable() {
            @Override
            public void run() {
                JBCInteraction.endIgnoringAllEvents();
            }
        };

        // Before the first measure pass the grid cannot compute visible rows. A new thread polls
        // with short sleeps until a height exists, then returns to the main thread to load.
        if ( getMeasuredHeight() == 0 ) {
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    while ( getMeasuredHeight() == 0 ) {
                        JBThread.sleepCurrentThreadUnException(0.025f);
                    }

                    JBThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            performLoadPhotoList(scrollPosition, interactionRunnable);
                        }
                    });
                }
            }, JBThread.Type.NEW);
        } else {
            performLoadPhotoList(scrollPosition, interactionRunnable);
        }

    }

    public void showAndRefreshScrollBar() {
        // The bar is flashed on every refresh, but it is left visible only when the content is
        // taller than the area below the title.
        scrollBar.showAndHideAnimated(1.5f);
        if ( useScrollBar() ) {
            scrollBar.setVisibility(View.VISIBLE);
        } else {
            scrollBar.setVisibility(View.INVISIBLE);
        }
    }

    /*****************************
     * Control method            *
     * `````````````````````````*/
    public void smoothScrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    public void setOnPhotoListListener(OnPhotoListListener onPhotoListListener) {
        this.onPhotoListListener = onPhotoListListener;
    }

    public JBGalleryFastScrollBar getScrollBar() {
        return scrollBar;
    }

    /**
     * Switches the column count while keeping the first visible row's first item at the top. It
     * returns false and does nothing while the list is scrolling.
     */
    public boolean refreshPhotoSortMode() {
        if ( !scrollView.isScrolling() ) {
            JBCInteraction.beginIgnoringAllEvents();

            // Must be read before refreshCells, because the index uses the old column count.
            // Example: four columns, length 265, spacing 4, scrollY 1000 gives floor(1000 / 269) =
            // 3, times 4 = 12.
            final int firstIndex = photoContentLayout.getFirstVisibleIndex(scrollView.getScrollY());
            photoContentLayout.refreshCells(getPhotoSortModeCount());

            // Uses the new column count. Continuing the example with three columns, length 354:
            // (12 / 3) * 358 = 1432.
            final int scrollY = photoContentLayout.getScrollY(firstIndex);
            // The scroll offset is applied in the posted completion, after requestLayout, so the
            // scroll view works against the grid's new height. Input stays blocked until then.
            photoContentLayout.refreshPosition(scrollY, true, new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(scrollView.getScrollX(), scrollY);
                    showAndRefreshScrollBar();
                    JBCInteraction.endIgnoringAllEvents();
                }
            });
            return true;
        } else {
            return false;
        }
    }

    public void performShowCompleted() {
        photoContentLayout.refreshSubviewsForShowCompleted();
    }

    public void performHideCompleted() {
        photoContentLayout.refreshSubviewsForHideCompleted();
    }

    /*****************************
     * Other method              *
     * `````````````````````````*/
    protected int getPhotoSortModeCount() {
        // The sort mode's integer is used directly as the column count. 3 selects the three-column
        // geometry, and every other value uses the four-column arrays.
        return JBGalleryViewManager.getManager().getSortMode().asInt();
    }

    protected boolean useScrollBar() {
        // True when the content is taller than the area under the title, that is, when there is
        // anything to scroll.
        return scrollContentLayout.getHeight() > (scrollView.getHeight() - scrollTitleConditionHeight);
    }

    /**
     * Empty hook that subclasses can override. It is invoked from the scroll listener set in the
     * constructor.
     */
    protected void onScrollViewScrollStarted() {

    }

    protected void onScrollViewScrollEnded() {

    }

    protected void onScrollViewScrollChanged(int l, int t, int oldl, int oldt) {
        // Non-loadAll mode keeps a margin of 1.5 cells above and below the viewport and queues
        // every new cell for background loading.
        photoContentLayout.refreshPosition(t, false);

        // The thumb ratio is the offset divided by the maximum scroll, which is the content height
        // minus the unpadded viewport. Example: content 5000, height 1800, padding 100 gives max
        // 3300, so t = 1650 puts the thumb at 0.5.
        scrollBar.setThumbPositionRatio((float)t / (scrollContentLayout.getHeight() - (scrollView.getHeight() - scrollView.getPaddingTop())));
        scrollBar.showAndHideAnimated(1f);
    }

    protected void onScrollBarThumbChanged(float value) {
        // Inverse of the mapping in onScrollViewScrollChanged. Example: value 400 on an 800 track
        // with max scroll 3300 scrolls to 1650.
        float range = (float)value / scrollBar.getTrackLength() * (scrollContentLayout.getHeight() - (scrollView.getHeight() - scrollView.getPaddingTop()));
        scrollView.scrollTo(0, (int) range);
    }

    /**
     * The tag passed through is the cell's grid position, as set by refreshPosition.
     */
    protected void onPhotoContentClick(View view, int tag) {
        onPhotoListListener.onItemClick(view, tag);
    }

    /*****************************
     * Class -   ContentLayout   *
     * `````````````````````````*/
    private class ContentLayout extends ViewGroup {

        /**
         * Size of the cell pool. refreshPosition pops from the stack without checking, so the
         * range it fills must never need more than 150 cells at once, or pop throws
         * EmptyStackException.
         */
        private static final int MAX_CELL_COUNT = 150;

        private int cellSpacingLength;
        ;
        /**
         * Minimum content height, equal to the frame height minus the title area. A short grid
         * still fills the visible area.
         */
        private int defaultContentHeight;
        ;

        /**
         * Per-column start, end, width and height for three-column mode. They are computed once in
         * the constructor from the frame width.
         */
        private int cell3Length;
        private int[] cell3PositionStart;
        private int[] cell3PositionEnd;
        private int[] cell3Width;
        private int[] cell3Height;

        private int cell4Length;
        private int[] cell4PositionStart;
        private int[] cell4PositionEnd;
        private int[] cell4Width;
        private int[] cell4Height;

        /**
         * Derived by refreshCells: the number of rows, the height of the cells alone, the total
         * item count, the current column count, and the final measured height including the
         * banner.
         */
        private int cellContentLineCount;
        private int cellContentHeight;
        private int cellContentCount;
        private int cellContentSortCount;
        private int adBannerHeight = 0;
        private int viewContentHeight;

        /**
         * Reusable cells wait in the stack. The used list is what measure and layout iterate over,
         * and the map finds a used cell by grid position. All three are updated together.
         */
        private Stack<JBGalleryPhotoListItemLayout> cellReusableLayouts;
        private LinkedList<JBGalleryPhotoListItemLayout> cellUsedLayouts;
        private Map<Integer, JBGalleryPhotoListItemLayout> cellUsedLayoutMap;

        private LoadThread loadThread;

        private OnContentListener onContentListener;

        public ContentLayout(Context context, int width, int height, int scrollTitleConditionHeight, int cellSpacingLength) {
            super(context);

            cell3PositionStart = new int[3];
            cell3PositionEnd = new int[3];
            cell3Width = new int[3];
            cell3Height = new int[3];

            cell4PositionStart = new int[4];
            cell4PositionEnd = new int[4];
            cell4Width = new int[4];
            cell4Height = new int[4];

            this.cellSpacingLength = cellSpacingLength;
            defaultContentHeight = height - scrollTitleConditionHeight;

            // Example: width 1080, spacing 4 gives length floor(1064 / 3) = 354. Column 0 spans
            // 4..358, column 2 spans 722..1076, and column 1 spans 362..718, so the middle column
            // absorbs the rounding remainder.
            cell3Length = (int)Math.floor(((width - this.cellSpacingLength * 4) / 3f));
            cell3PositionStart[0] = this.cellSpacingLength;
            cell3PositionEnd[0] = cell3PositionStart[0] + cell3Length;
            cell3PositionEnd[2] = width - this.cellSpacingLength;
            cell3PositionStart[2] = cell3PositionEnd[2] - cell3Length;
            cell3PositionStart[1] = cell3PositionEnd[0] + this.cellSpacingLength;
            cell3PositionEnd[1] = cell3PositionStart[2] - this.cellSpacingLength;
            for ( int index = 0; index < 3; index++ ) {
                cell3Width[index] = cell3PositionEnd[index] - cell3PositionStart[index];
                cell3Height[index] = cell3Length;
            }

            // Example: width 1080, spacing 4 gives length floor(1060 / 4) = 265. Columns span
            // 4..269, 273..538, 542..807 and 811..1076. The third column takes whatever remains
            // between columns 1 and 3.
            cell4Length = (int)Math.floor(((width - this.cellSpacingLength * 5) / 4f));
            cell4PositionStart[0] = this.cellSpacingLength;
            cell4PositionEnd[0] = cell4PositionStart[0] + cell4Length;

            cell4PositionStart[1] = cell4PositionEnd[0] + this.cellSpacingLength;
            cell4PositionEnd[1] = cell4PositionStart[1] + cell4Length;
            cell4PositionEnd[3] = width - this.cellSpacingLength;
            cell4PositionStart[3] = cell4PositionEnd[3] - cell4Length;

            cell4PositionStart[2] = cell4PositionEnd[1] + this.cellSpacingLength;
            cell4PositionEnd[2] = cell4PositionStart[3] - this.cellSpacingLength;

            for ( int index = 0; index < 4; index++ ) {
                cell4Width[index] = cell4PositionEnd[index] - cell4PositionStart[index];
                cell4Height[index] = cell4Length;
            }

            cellContentSortCount = getPhotoSortModeCount();

            cellReusableLayouts = new Stack<>();
            cellUsedLayouts = new LinkedList<>();
            cellUsedLayoutMap = new LinkedHashMap<>();

            // A single shared listener that reads the position from the tag. Recycled cells carry
            // -1 but are invisible, so they are not expected to be clicked.
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( onContentListener != null ) {
                        onContentListener.onContentClick(view, (Integer)view.getTag());
                    }
                }
            };
            // Every cell is created and added as a child up front, invisible and with tag -1.
            // Afterwards cells are only moved between the stack and the used collections, never
            // added or removed.
            for ( int index = 0; index < MAX_CELL_COUNT; index++ ) {
                JBGalleryPhotoListItemLayout item = new JBGalleryPhotoListItemLayout(context);
                item.setOnClickListener(onClickListener);
                item.setTag(-1);
                item.debugTag = index;
                item.setVisibility(View.INVISIBLE);

                addView(item);
                cellReusableLayouts.push(item);
            }

            // Init AD banner
            if ( JBGalleryAd.useAd() ) {
                adBannerHeight = JBGalleryAd.getAdapter().getPhotoListAdViewHeight();
                adBannerView = JBGalleryAd.getAdapter().getPhotoListAdView(context);
                adBannerLayout = new JBCBaseLayout(context);
                adBannerLayout.addView(adBannerView);
                adBannerLayout.setViewAlignment(JBCBaseLayout.ViewAlignment.FILL);
                addView(adBannerLayout);
            }

            loadThread = new LoadThread();
            loadThread.start();
        }

        public void setOnContentListener(OnContentListener onContentListener) {
            this.onContentListener = onContentListener;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // A released thread cannot be restarted, so reattaching creates a fresh one. The fresh
            // thread inherits the old queue, so requests made while detached are not lost.
            if ( loadThread.releaseThread ) {
                LoadThread oldThread = loadThread;
                loadThread = new LoadThread();
                loadThread.loadLayoutQueue = oldThread.loadLayoutQueue;
                loadThread.start();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            // This only sets the stop flag. The loop exits on its next pass and then shuts down
            // its executor.
            loadThread.release();
            super.onDetachedFromWindow();
        }

        public int getCellLength() {
            if ( cellContentSortCount == 3 ) {
                return cell3Length;
            } else {
                return cell4Length;
            }
        }

        /**
         * Passing -1..-1 recycles every used cell, since each used cell has a tag of 0 or more.
         */
        public void clearReusableLayouts() {
            clearReusableLayouts(-1, -1);
        }

        /**
         * Keeps the cells whose position lies in startPosition..endPosition inclusive and recycles
         * the rest. They are collected first so the used list is not modified while it is being
         * iterated.
         */
        public void clearReusableLayouts(int startPosition, int endPosition) {

            List<JBGalleryPhotoListItemLayout> reusableList = new LinkedList<>();
            for ( JBGalleryPhotoListItemLayout layout : cellUsedLayouts ) {
                int tag = (Integer)layout.getTag();
                if ( ( tag < startPosition || tag > endPosition ) ) {
                    reusableList.add(layout);
                }
            }

            for ( JBGalleryPhotoListItemLayout layout : reusableList ) {
                cellUsedLayouts.remove(layout);
                // The map entry must be removed using the old tag before setTag(-1) below
                // overwrites it.
                cellUsedLayoutMap.remove(layout.getTag());
                cellReusableLayouts.push(layout);

                layout.setTag(-1);
                layout.setVisibility(View.INVISIBLE);
                layout.clearBitmap();
            }
        }

        public void refreshCells(int cellCount) {
            refreshCells(cellCount, cellContentCount);
        }

        /**
         * Example: 10 pictures, three columns, length 354, spacing 4 gives ceil(10 / 3) = 4 rows
         * and a height of 4 * 5 + 4 * 354 = 1436.
         */
        public void refreshCells(int cellCount, int cellContentCount) {
            this.cellContentCount = cellContentCount;
            this.cellContentSortCount = cellCount;

            this.cellContentLineCount = (int)Math.ceil((float)this.cellContentCount / (float)this.cellContentSortCount);
            this.cellContentHeight = this.cellSpacingLength * (this.cellContentLineCount + 1) + ( this.cellContentLineCount * getCellLength() );

            int calculatedContentHeight = this.cellContentHeight + adBannerHeight;
            // A short grid is padded to the visible height. A taller one gets one extra spacing at
            // the bottom.
            if ( calculatedContentHeight < this.defaultContentHeight ) {
                this.viewContentHeight = this.defaultContentHeight;
            } else {
                this.viewContentHeight = calculatedContentHeight + cellSpacingLength;
            }

            // Remeasured immediately so the new height applies before the next layout pass and the
            // scroll view sees it.
            measure(getMeasuredWidthAndState(), MeasureSpec.makeMeasureSpec(viewContentHeight, MeasureSpec.EXACTLY));

            // Recycling every cell and bumping the generation together make any bitmap still being
            // decoded for the old layout be thrown away.
            clearReusableLayouts();
            loadThread.clearBitmapThread();
        }

        public void refreshPosition(int t, boolean loadAll) {
            refreshPosition(t, loadAll, null);
        }

        /**
         * Recycles cells outside the target range and binds free cells to the positions in it that
         * have none. Positions already shown keep their cell and bitmap untouched.
         */
        public void refreshPosition(int t, boolean loadAll, Runnable completion) {
            int start;
            int end;

            if ( loadAll ) {
                // In loadAll mode the range runs from 1.5 cells above t down to the bottom of the
                // viewport, with no margin below.
                start = getFirstVisibleIndex((int) (t - (getCellLength() * 1.5f)));
                end = getLastVisibleIndex(t);
            } else {
                start = getFirstVisibleIndex((int) (t - (getCellLength() * 1.5f)));
                end = getLastVisibleIndex((int) (t + (getCellLength() * 1.5f)));
            }

            clearReusableLayouts(start, end);

            int syncLoadCount = 0;
            for ( int index = start; index <= end; index++ ) {
                if ( !cellUsedLayoutMap.containsKey(index) ) {

                    JBGalleryPhotoListItemLayout item = cellReusableLayouts.pop();

                    cellUsedLayouts.add(item);
                    cellUsedLayoutMap.put(index, item);

                    item.setTag(index);
                    item.setVisibility(View.VISIBLE);
                    item.clearBitmap();

                    // At most two rows' worth of new cells are decoded synchronously on this
                    // thread. Example: three columns gives six synchronous cells, and the rest are
                    // queued.
                    if ( loadAll && syncLoadCount < (cellContentSortCount * 2) ) {
                        loadThread.addLoadBitmapSync(item);
                        syncLoadCount++;
                    } else {
                        loadThread.addLoadBitmap(item);
                    }
                }
            }

            // Layout is requested from a posted runnable, so the new cell positions apply on a
            // later pass. The completion runs only after that request.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                    if ( completion != null ) {
                        completion.run();
                    }
                }
            });
        }

        /**
         * Negative offsets clamp to 0. Example: t = 1000, length 354, spacing 4 gives row
         * floor(1000 / 358) = 2, which is index 6 with three columns.
         */
        public int getFirstVisibleIndex(int t) {
            return (int)Math.floor((float) ((t < 0) ? 0 : t) / (getCellLength() + cellSpacingLength)) * cellContentSortCount;
        }

        /**
         * The viewport height is taken from the grandparent, which is the scroll view. If that is
         * not reachable it is 0, and only the row at t counts.
         */
        public int getLastVisibleIndex(int t) {
            ViewGroup group = null;
            int maxHeight = 0;
            if ( getParent() != null && getParent() instanceof ViewGroup ) {
                group = (ViewGroup)getParent();

                if ( group.getParent() != null && group.getParent() instanceof ViewGroup) {
                    maxHeight = ((ViewGroup) group.getParent()).getHeight();
                }
            }

            // Example: t = 1000, viewport 1800, pitch 358, three columns gives ceil(2800 / 358) =
            // 8 rows, so index 24. With 20 pictures the result clamps to 19, and with none it is
            // -1, which leaves refreshPosition's loop empty.
            int lastIndex = (int)Math.ceil((float)(t + maxHeight)  / (getCellLength() + cellSpacingLength)) * cellContentSortCount;
            return ( lastIndex < cellContentCount ) ? lastIndex : (cellContentCount - 1);
        }

        /**
         * Integer division drops the column, so any index in a row maps to that row's top offset.
         */
        public int getScrollY(int firstIndex) {
            return (firstIndex / cellContentSortCount) * (getCellLength() + cellSpacingLength);
        }

        private JBCBaseLayout adBannerLayout;
        private View adBannerView;

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Only used cells are positioned. Recycled cells stay invisible wherever they were
            // last laid out.
            for ( JBGalleryPhotoListItemLayout layout : cellUsedLayouts ) {

                int position = (Integer)layout.getTag();

                // Example: position 7 with three columns gives column 1, row 2, and top 4 + 358 *
                // 2 = 720.
                int column = position % cellContentSortCount;
                int row = (int)Math.floor((float) position / cellContentSortCount);

                int start;
                int end;
                int top;
                int bottom;
                if ( cellContentSortCount == 3 ) {
                    start = cell3PositionStart[column];
                    end = cell3PositionEnd[column];
                    top = cellSpacingLength + (cell3Length + cellSpacingLength) * row;
                    bottom = top + cell3Length;
                } else {
                    start = cell4PositionStart[column];
                    end = cell4PositionEnd[column];
                    top = cellSpacingLength + (cell4Length + cellSpacingLength) * row;
                    bottom = top + cell4Length;
                }

                // The banner is inserted after the third row only when the content is taller than
                // the default height. Rows from the fourth onward then move down by the banner
                // height plus one spacing.
                if ( (adBannerHeight > 0) && (viewContentHeight > defaultContentHeight) && (row >= 3) ) {
                    top += adBannerHeight + cellSpacingLength;
                    bottom += adBannerHeight + cellSpacingLength;
                }

                layout.layout(start, top, end, bottom);
            }

            if ( ( adBannerLayout != null ) && ( adBannerHeight > 0 ) ) {
                int topMargin;
                // With a tall grid the banner sits right after three rows, for example 358 * 3 + 4
                // = 1078. Otherwise it sits at the bottom of the default height.
                if ( viewContentHeight > defaultContentHeight ) {
                    topMargin = (getCellLength() + cellSpacingLength) * 3 + cellSpacingLength;
                } else {
                    topMargin = viewContentHeight - adBannerHeight;
                }

                adBannerLayout.layout(0, topMargin, getMeasuredWidth(), topMargin + adBannerHeight);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The parent's height spec is ignored. The grid always measures to the height that
            // refreshCells computed.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewContentHeight, MeasureSpec.EXACTLY));

            for ( JBGalleryPhotoListItemLayout layout : cellUsedLayouts ) {
                int position = (Integer)layout.getTag();
                int column = position % cellContentSortCount;

                int width;
                int height;
                if ( cellContentSortCount == 3 ) {
                    width = cell3Width[column];
                    height = cell3Height[column];
                } else {
                    width = cell4Width[column];
                    height = cell4Height[column];
                }

                // Cells are remeasured only when their column size differs, for example after
                // switching between three and four columns.
                if ( ( layout.getMeasuredWidth() != width ) || ( layout.getMeasuredHeight() != height ) ) {
                    layout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                }
            }

            if ( ( adBannerLayout != null ) && ( adBannerHeight > 0 ) ) {
                adBannerLayout.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(adBannerHeight, MeasureSpec.EXACTLY));
            }
        }

        /*****************************
         * View refresh & relate     *
         * `````````````````````````*/
        public void refreshSubviewsForLoaded() {
            // Starts loading the ad once the list has loaded. Nothing happens when ads are off.
            if ( adBannerView != null ) {
                JBGalleryAd.getAdapter().loadPhotoListAdView(adBannerView, null, null, true);
            }
        }

        public void refreshSubviewsForShowCompleted() {
        }

        /**
         * Resets the ad view once the list has finished hiding.
         */
        public void refreshSubviewsForHideCompleted() {
            if ( adBannerView != null ) {
                JBGalleryAd.getAdapter().resetPhotoListAdView(adBannerView);
            }
        }

        /*****************************
         * Class -   LoadThread      *
         * `````````````````````````*/
        private class LoadThread extends Thread {

            /**
             * Snapshots the cell's position when the request is made, so the worker can tell
             * whether the cell was reused before the request ran.
             */
            private class LoadThreadObject {
                private Object tag;
                private JBGalleryPhotoListItemLayout itemLayout;

                public LoadThreadObject(JBGalleryPhotoListItemLayout itemLayout) {
                    this.itemLayout = itemLayout;
                    tag = itemLayout.getTag();
                }

                public JBGalleryPhotoListItemLayout getItemLayout() {
                    return itemLayout;
                }

                public int getItemPosition() {
                    return (Integer) tag;
                }
            }

            /**
             * Concurrent because the main thread adds to it while the loop thread polls. On
             * restart it is handed to the next LoadThread.
             */
            private Queue<LoadThreadObject> loadLayoutQueue = new ConcurrentLinkedQueue<>();

            private volatile boolean releaseThread;
            /**
             * Generation counter, incremented by refreshCells through clearBitmapThread. A task
             * whose snapshot no longer matches drops its bitmap.
             */
            private volatile int clearBitmapThreadCount = 0;

            /**
             * Because the work queue is unbounded, the executor never grows past its three core
             * threads. Extra tasks wait in the queue.
             */
            private ThreadPoolExecutor bitmapThreadPool = new ThreadPoolExecutor(3, 6, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

            /**
             * Returns null for a recycled cell (tag -1) or on any exception. Otherwise it returns
             * the cached bitmap, a newly built thumbnail, or the placeholder drawable when
             * decoding failed.
             */
            private Bitmap getBitmap(JBGalleryPhotoListItemLayout itemLayout) {

                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
                    sampleOptions.inSampleSize = 4;

                    Bitmap bitmap = null;

                    int tag = (Integer) itemLayout.getTag();
                    if (tag != -1) {
                        JBGalleryPictureInfo pictureInfo = pictureInfoList.getPictureInfo(tag);
                        int orientation = pictureInfo.getOrientation();

                        // The cache is keyed by media id, so the same photo shares one cached
                        // thumbnail across cells and reloads.
                        String key = "P" + pictureInfo.getId();

                        if (JBGalleryStoreManager.getManager().existsCacheBitmap(key)) {
                            bitmap = JBGalleryStoreManager.getManager().getCacheBitmap(key);
                        } else {
                            File file = new File(pictureInfo.getPath());

                            if (file.exists() && file.length() != 0) {
                                // The system mini thumbnail is tried first. Decoding the file at
                                // one quarter size is the fallback when no thumbnail is returned.
                                bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(), pictureInfo.getId(), MediaStore.Images.Thumbnails.MINI_KIND, options);

                                if ( bitmap == null ) {
                                    bitmap = BitmapFactory.decodeFile(pictureInfo.getPath(), sampleOptions);
                                }

                                if ( bitmap != null ) {
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();

                                float size = (width > height) ? width : height;
                                float scale;
                                // Scales by the longest side. Example: 1024x768 gets 0.25 and
                                // becomes 256x192, 400x300 gets 0.5, and 200x150 is left as is.
                                if (size > 512) {
                                    scale = 0.25f;
                                } else if ( size > 256) {
                                    scale = 0.5f;
                                } else {
                                    scale = 1f;
                                }

                                // A new bitmap is built only when rotation or scaling is needed.
                                // The rotation comes from the picture's stored orientation.
                                if (orientation != 0 || scale != 1f) {
                                    Bitmap originBitmap = bitmap;

                                    int matrixWidth = (int) (bitmap.getWidth() * scale);
                                    int matrixHeight = (int) (bitmap.getHeight() * scale);

                                    Matrix matrix = new Matrix();
                                    matrix.setScale(scale, scale);
                                    matrix.postRotate(orientation, matrixWidth / 2f, matrixHeight / 2f);

                                    bitmap = Bitmap.createBitmap(originBitmap, 0, 0, width, height, matrix, true);

                                    // createBitmap can hand back the same instance, so the source
                                    // is recycled only when a distinct bitmap was produced.
                                    if ( originBitmap != bitmap ) {
                                        originBitmap.recycle();
                                    }
                                }

                                // The scaled and rotated result is cached, so later cache hits
                                // skip both steps.
                                JBGalleryStoreManager.getManager().saveCacheBitmap(bitmap, key);
                                }

                            } else {
                                Log.i(TAG, "file == null : " + pictureInfo.getPath());
                            }
                        }

                        // The placeholder covers a missing file, an empty file, or a failed
                        // decode. It is never cached, so a later call tries the real image again.
                        if ( bitmap == null ) {
                            bitmap = BitmapFactory.decodeResource(getContext().getResources(), JBResource.getId("drawable", "gallery_none"));
                        }
                    }
                    return bitmap;
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Runs on the calling thread for both load paths, so each cell gets its final aspect
             * ratio before its bitmap arrives.
             */
            private void refreshLoadLayoutView(JBGalleryPhotoListItemLayout itemLayout) {
                int tag = (Integer) itemLayout.getTag();
                JBGalleryPictureInfo pictureInfo = pictureInfoList.getPictureInfo(tag);
                int orientation = pictureInfo.getOrientation();

                // Only the image header is read here to obtain its dimensions. The size is stored
                // on the picture info, so this happens once per picture.
                if (!pictureInfo.isSized()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(pictureInfo.getPath(), options);
                    pictureInfo.setSize(options.outWidth, options.outHeight);
                }

                // For 90 and 270 degree orientations the stored width and height are swapped to
                // match the rotated thumbnail.
                if (orientation == 0 || orientation == 180) {
                    itemLayout.setBitmapSize(pictureInfo.getWidth(), pictureInfo.getHeight());
                } else {
                    itemLayout.setBitmapSize(pictureInfo.getHeight(), pictureInfo.getWidth());
                }

                // Three-column mode leaves fill off and four-column mode turns it on. This is
                // reapplied on every bind.
                if ( cellContentSortCount == 3 ) {
                    itemLayout.setFill(false);
                } else {
                    itemLayout.setFill(true);
                }

                itemLayout.refreshBaseLayout();
            }

            /**
             * Sizes the cell now and defers the decode. The request captures the cell's current
             * position.
             */
            public void addLoadBitmap(JBGalleryPhotoListItemLayout itemLayout) {
                refreshLoadLayoutView(itemLayout);
                addLoadThreadObject(new LoadThreadObject(itemLayout));
            }

            /**
             * Decodes on the calling thread, which is the main thread when called from
             * refreshPosition. No generation check is needed because the bitmap is set right away.
             */
            public void addLoadBitmapSync(final JBGalleryPhotoListItemLayout itemLayout) {
                Bitmap bitmap = getBitmap(itemLayout);
                refreshLoadLayoutView(itemLayout);
                itemLayout.setBitmap(bitmap);
            }

            public void addLoadThreadObject(LoadThreadObject threadObject) {
                loadLayoutQueue.add(threadObject);
            }

            public void clearBitmapThread() {
                clearBitmapThreadCount++;
            }

            public LoadThreadObject getLoadThreadObject() {
                return loadLayoutQueue.poll();
            }


            public void release() {
                this.releaseThread = true;
            }

            @Override
            public void run() {

                // Busy loop that sleeps briefly whenever the queue is empty. It ends only when
                // release sets the flag.
                while ( !releaseThread ) {

                    if ( !loadLayoutQueue.isEmpty() ) {

                        LoadThreadObject threadObject = null;
                        try {
                            threadObject = getLoadThreadObject();
                        } catch (Exception e) {

                        }

                        if (threadObject != null) {
                            final JBGalleryPhotoListItemLayout loadLayout = threadObject.getItemLayout();
                            // The cell's current position. A request is skipped if the cell was
                            // recycled (-1) or rebound to another position after it was queued.
                            final int itemPosition = (Integer) threadObject.getItemLayout().getTag();
                            // Generation at dispatch time, compared against the live counter at
                            // each stage of the task.
                            final int nowBitmapThreadCount = clearBitmapThreadCount;

                            if (itemPosition != -1 && threadObject.getItemPosition() == itemPosition) {
                                bitmapThreadPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (itemPosition == (Integer) loadLayout.getTag()) {
                                            if (nowBitmapThreadCount == clearBitmapThreadCount) {
                                                final Bitmap bitmap = getBitmap(loadLayout);
                                                if (itemPosition == (Integer) loadLayout.getTag()) {
                                                    if (nowBitmapThreadCount == clearBitmapThreadCount) {

                                                        // The bitmap is set on the main thread, and both
                                                        // checks are repeated there, because the cell may
                                                        // have been rebound while decoding.
                                                        JBThread.runSyncOnMain(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (itemPosition == (Integer) loadLayout.getTag()) {
                                                                    if (nowBitmapThreadCount == clearBitmapThreadCount) {
                                                                        loadLayout.setBitmap(bitmap);
                                                                        loadLayout.showPictureImageView();
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }

                                        // Short pause after each task before the pool thread takes
                                        // the next one.
                                        JBThread.sleepCurrentThreadUnException(0.0025f);
                                    }
                                });
                            }
                        } else {
                            JBThread.sleepCurrentThreadUnException(0.05f);
                        }
                    } else {
                        JBThread.sleepCurrentThreadUnException(0.05f);
                    }
                }

                // Queued tasks still run after shutdown. Their results are dropped only if a check
                // fails.
                bitmapThreadPool.shutdown();
            }
        }
    }
}
