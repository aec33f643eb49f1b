/*
 * Shows an album's photos as a vertically scrolling grid of square cells, three or four per row
 * depending on the gallery sort mode, with an optional ad banner and a fast-scroll bar. The outer
 * view hosts a scroll view whose content is a private ContentLayout. Scroll changes flow to
 * ContentLayout.refreshPosition, which moves cells from a fixed pool onto the rows near the
 * viewport and hands them to a background LoadThread that decodes and caches thumbnails. Loads go
 * through performLoadPhotoList, which sets the shared picture list's album index, resizes the grid
 * and then notifies the OnPhotoListListener, so that listener must be set before any load. User
 * input is blocked during loads and sort-mode changes and is released by posted callbacks.
 */
package com.privodex.support.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.CancellationSignal;
import android.provider.MediaStore;
import android.util.Size;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.privodex.GlobalResource;
import com.privodex.app.AppThread;
import com.privodex.support.gallery.GalleryActivity;
import com.privodex.support.gallery.ad.GalleryAd;
import com.privodex.support.gallery.manager.GalleryStoreManager;
import com.privodex.support.gallery.manager.GalleryViewManager;
import com.privodex.support.gallery.model.GalleryPictureInfo;
import com.privodex.support.gallery.model.GalleryPictureInfoList;
import com.privodex.ui.ScrollView;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.ui.ControlBaseLayout;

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

public class GalleryPhotoListView extends ViewGroup {

    private final static String TAG = "PhotoListView";

    private static final String[] THUMB_PROJECTION = { MediaStore.Images.Media.DATA };

    /**
     * Tag of a pooled cell that is not bound to any photo index, and the "nothing selected" value
     * of the selection fields.
     */
    private static final int NO_POSITION = -1;

    /**
     * Scroll offset captured by performSavePhotoListOffset and reapplied by loadPhotoList(index,
     * true) and loadPhotoListAtSavedOffset.
     */
    public int scrollPhotoListOffsetY = 0;
    /**
     * Album and photo index of the highlighted cell. These are set only by clicks in the
     * home-gallery request mode, so the highlight can be cleared when another photo in the same
     * album is clicked.
     */
    private int selectedAlbumIndex = NO_POSITION;
    private int selectedPhotoItemIndex = NO_POSITION;

    private OnPhotoListListener onPhotoListListener;
    private GalleryPictureInfoList pictureInfoList;

    ScrollView scrollView;
    LinearLayout scrollContentLayout;
    ContentLayout photoContentLayout;
    GalleryFastScrollBar scrollBar;

    /**
     * Height of the top padding reserved for the title. The grid starts below it, and the scroll
     * bar is centred in the height that remains.
     */
    private int scrollTitleConditionHeight;

    /**
     * rootView must already be measured: its width sets the cell sizes, and its height sets the
     * fast-scroll track and the grid's minimum height.
     */
    public GalleryPhotoListView(Context context, View rootView, int itemSpaceLength, int scrollTitleConditionHeight) {
        super(context);

        pictureInfoList = GalleryPictureInfoList.getInstance();

        this.scrollTitleConditionHeight = scrollTitleConditionHeight;

        scrollView = new ScrollView(context);
        scrollView.setClipToPadding(false);
        scrollView.setVerticalScrollBarEnabled(false);
        // With clipToPadding off, the top padding keeps the first row below the title at scroll 0,
        // while scrolled rows still draw under the title.
        scrollView.setPadding(
                0,
                scrollTitleConditionHeight,
                0,
                0);
        scrollView.setOnScrollListener(new ScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY) {
                onScrollViewScrollChanged(x, y, oldX, oldY);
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
        addView(scrollView);

        scrollContentLayout = new LinearLayout(context);
        scrollContentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollContentLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        scrollView.addView(scrollContentLayout);

        scrollBar = new GalleryFastScrollBar(context);
        scrollBar.setOnFastScrollChangeListener(new GalleryFastScrollBar.OnFastScrollChangeListener() {
            @Override
            public void onThumbChanged(GalleryFastScrollBar scrollBar, float thumbPosition) {
                onScrollBarThumbChanged(thumbPosition);
            }
        });
        scrollBar.setViewHeightAndMargin(
                rootView.getMeasuredHeight() - scrollTitleConditionHeight,
                (int)GlobalResource.getDimension("gallery_photo_fast_scroll_top_and_bottom_margin"),
                (int)GlobalResource.getDimension("gallery_photo_fast_scroll_right_margin"));
        addView(scrollBar);

        // The title height is passed as the bottom padding length, so the grid's minimum height is
        // the root height minus the title.
        photoContentLayout = new ContentLayout(
                context,
                rootView.getMeasuredWidth(),
                rootView.getMeasuredHeight(),
                scrollTitleConditionHeight,
                itemSpaceLength);
        photoContentLayout.setOnContentListener(new OnContentListener() {
            @Override
            public void onContentClick(View view, int index) {
                onPhotoContentClick(view, index);
            }
        });
        scrollContentLayout.addView(photoContentLayout);
    }

    /**
     * Selects the album in the shared list, resizes the grid for its picture count and binds cells
     * around scrollY, decoding the first rows synchronously. The callbacks are posted so they run
     * on a later main-loop pass, after the layout requests made here.
     */
    private void performLoadPhotoList(int index, int scrollY, Runnable runnable) {

        pictureInfoList.setIndex(index);

        photoContentLayout.refreshCells(getPhotoSortModeCount(), pictureInfoList.getPictureInfoSize());
        // Removing and re-adding the grid makes the column lay it out again. If this view is
        // attached, the removal also detaches ContentLayout, which releases its LoadThread, and
        // re-adding starts a new one that takes over the pending queue.
        scrollContentLayout.removeView(photoContentLayout);
        scrollContentLayout.addView(photoContentLayout);
        photoContentLayout.refreshPosition(scrollY, true);

        post(new Runnable() {
            @Override
            public void run() {
                if (runnable != null) {
                    runnable.run();
                }

                // Throws if no listener was set, so setOnPhotoListListener must run before any
                // load.
                onPhotoListListener.onLoaded();

                showAndRefreshScrollBar();
                photoContentLayout.refreshSubviewsForLoaded();
            }
        });
    }

    private void performLoadPhotoList(int index, Runnable runnable) {
        performLoadPhotoList(index, 0, runnable);
    }

    /**
     * Column count for the current sort mode. ContentLayout treats 3 as three columns and any
     * other value as four.
     */
    protected int getPhotoSortModeCount() {
        return GalleryViewManager.getManager().getSortMode().asInt();
    }

    public GalleryFastScrollBar getScrollBar() {
        return scrollBar;
    }

    /**
     * Loads from the top and ignores any saved offset.
     */
    public void loadPhotoList(int index) {
        loadPhotoList(index, false);
    }

    /**
     * Blocks all input until the posted load callback runs the unblocking runnable. If this view
     * has no height yet, the load waits for the first layout pass that gives it one, and the
     * listener removes itself so it fires only once.
     */
    public void loadPhotoList(int index, int scrollY) {

        scrollView.scrollTo(scrollView.getScrollX(), scrollY);
        GlobalInteraction.beginIgnoringAllEvents();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                GlobalInteraction.endIgnoringAllEvents();
            }
        };

        if (getMeasuredHeight() == 0) {
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (getMeasuredHeight() != 0) {
                        performLoadPhotoList(index, runnable);
                        removeOnLayoutChangeListener(this);
                    }
                }
            });
        }
        else {
            performLoadPhotoList(index, runnable);
        }
    }

    /**
     * true reuses the offset saved by performSavePhotoListOffset; false starts at 0.
     */
    public void loadPhotoList(int index, boolean useSavedScrollOffset) {
        if (useSavedScrollOffset) {
            loadPhotoList(index, scrollPhotoListOffsetY);
        }
        else {
            loadPhotoList(index, 0);
        }
    }

    /**
     * Unlike loadPhotoList, input here is released by a one-shot global layout listener, which
     * also reapplies the saved offset once the scroll view lays out. The grid therefore already
     * has its new height when the offset is applied.
     */
    public void loadPhotoListAtSavedOffset(final int index) {
        GlobalInteraction.beginIgnoringAllEvents();

        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollView.scrollTo(scrollView.getScrollX(), scrollPhotoListOffsetY);
                GlobalInteraction.endIgnoringAllEvents();
            }
        });

        if (getMeasuredHeight() == 0) {
            // While this view has no height, a new background thread sleeps in short steps until a
            // height appears, then switches to the main thread to load.
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {

                    while (getMeasuredHeight() == 0) {
                        AppThread.sleepCurrentThreadUnException(0.025f);
                    }

                    AppThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            performLoadPhotoList(index, scrollPhotoListOffsetY, null);
                        }
                    });
                }
            }, AppThread.Type.NEW);
        }
        else {
            performLoadPhotoList(index, scrollPhotoListOffsetY, null);
        }
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        scrollView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

        // The scroll bar hugs the right edge and is centred vertically in the height below the
        // title. Example: height 2000, bar 1600 and title 200 give a top of 200 + (2000 - 1600 -
        // 200) / 2 = 300.
        int scrollLeft = getMeasuredWidth() - scrollBar.getMeasuredWidth();
        int scrollTop = scrollTitleConditionHeight + (getMeasuredHeight() - scrollBar.getMeasuredHeight() - scrollTitleConditionHeight)/2;
        scrollBar.layout(scrollLeft, scrollTop, scrollLeft + scrollBar.getMeasuredWidth(), scrollTop + scrollBar.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The scroll view is measured to exactly this view's size so its viewport matches it. The
        // bar gets the parent specs unchanged and sizes itself.
        scrollView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        scrollBar.measure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onPhotoContentClick(View view, int position) {
        onPhotoListListener.onItemClick(view, position);
    }

    protected void onScrollBarThumbChanged(float thumbPosition) {
        // Maps the thumb's position along its track onto the scrollable range, which is the
        // content height minus the viewport below the top padding. Example: thumb 50 on a 200
        // track, content 5000 and viewport 1800 scroll to 0.25 * 3200 = 800.
        float scrollY = (thumbPosition / scrollBar.getTrackLength()) * (scrollContentLayout.getHeight() - (scrollView.getHeight() - scrollView.getPaddingTop()));
        scrollView.scrollTo(0, (int) scrollY);
    }

    protected void onScrollViewScrollChanged(int x, int y, int oldX, int oldY) {
        // Rebinding here is asynchronous: cells for the rows near y are taken from the pool and
        // queued for background decoding. The thumb ratio uses the same range as
        // onScrollBarThumbChanged, so the two mappings are inverses.
        photoContentLayout.refreshPosition(y, false);

        scrollBar.setThumbPositionRatio(y / (float)(scrollContentLayout.getHeight() - (scrollView.getHeight() - scrollView.getPaddingTop())));
        scrollBar.showAndHideAnimated(1f);
    }

    /**
     * Empty hooks for subclasses, called when the scroll view reports that scrolling starts or
     * ends.
     */
    protected void onScrollViewScrollStarted() {

    }
    protected void onScrollViewScrollEnded() {

    }

    public void performHideCompleted() {
        photoContentLayout.refreshSubviewsForHideCompleted();
    }

    /**
     * Call this before hiding or reloading so that loadPhotoList(index, true) or
     * loadPhotoListAtSavedOffset can return to this position.
     */
    public void performSavePhotoListOffset() {
        scrollPhotoListOffsetY = scrollView.getScrollY();
    }

    public void performShowCompleted() {
        photoContentLayout.refreshSubviewsForShowCompleted();
    }

    /**
     * Lays the grid out again for the current sort mode, keeping the row of the first visible
     * photo at the top. Returns false and does nothing while the scroll view is moving. Example:
     * first visible index 6 in three columns becomes row 1 in four columns, so the scroll becomes
     * one four-column cell length plus one spacing.
     */
    public boolean refreshPhotoSortMode() {

        if (!scrollView.isScrolling()) {
            GlobalInteraction.beginIgnoringAllEvents();

            int selectedItemIndex = photoContentLayout.getFirstVisibleIndex(scrollView.getScrollY());
            // refreshCells releases every bound cell and bumps the load generation, so queued
            // decodes for the old layout are dropped.
            photoContentLayout.refreshCells(getPhotoSortModeCount());

            final int scrollY = photoContentLayout.getScrollY(selectedItemIndex);
            // Scrolling, the scroll bar refresh and the input release run after the posted layout
            // request, so the grid already has its new height.
            photoContentLayout.refreshPosition(scrollY, true, new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(scrollView.getScrollX(), scrollY);
                    showAndRefreshScrollBar();
                    GlobalInteraction.endIgnoringAllEvents();
                }
            });

            return true;
        }

        return false;
    }

    public void setOnPhotoListListener(OnPhotoListListener listener) {
        this.onPhotoListListener = listener;
    }

    /**
     * showAndHideAnimated always runs first; the bar is then hidden if the content fits.
     */
    public void showAndRefreshScrollBar() {
        scrollBar.showAndHideAnimated(1.5f);

        if (useScrollBar()) {
            scrollBar.setVisibility(View.VISIBLE);
        }
        else {
            scrollBar.setVisibility(View.INVISIBLE);
        }
    }

    public void smoothScrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * True when the content is taller than the viewport below the title.
     */
    protected boolean useScrollBar() {
        return scrollContentLayout.getHeight() > (scrollView.getHeight() - scrollTitleConditionHeight);
    }

    /**
     * Grid that positions only bound cells, placing each by its photo index. Cell views come from
     * a fixed pool of 150 and move between the reusable stack and the used list and map as the
     * visible range changes.
     */
    private class ContentLayout extends ViewGroup {

        private OnContentListener onContentListener;

        private LoadThread loadThread;

        private int cellSpacingLength;
        /**
         * Number of photos in the album; indices at or above this value are never bound.
         */
        private int cellContentCount;
        /**
         * Columns per row. 3 selects the three-column tables; any other value selects the
         * four-column tables.
         */
        private int cellContentSortCount;
        private int cellContentLineCount;
        /**
         * Height of all rows with their spacing, not counting the ad banner.
         */
        private int cellContentHeight;

        /**
         * Three-column geometry: the x start and end of each column, the cell sizes, and the
         * square side length.
         */
        private int[] cell3PositionStart = new int[3];
        private int[] cell3PositionEnd = new int[3];
        private int[] cell3Width = new int[3];
        private int[] cell3Height = new int[3];
        private int cell3Length;

        private int[] cell4PositionStart = new int[4];
        private int[] cell4PositionEnd = new int[4];
        private int[] cell4Width = new int[4];
        private int[] cell4Height = new int[4];
        private int cell4Length;

        /**
         * Minimum grid height (root height minus title). viewContentHeight is the grid's measured
         * height and is never below it.
         */
        private int defaultContentHeight;
        private int viewContentHeight;

        /**
         * Stays zero when ads are off, which disables every ad placement branch.
         */
        private int adBannerHeight = 0;
        private View adBannerView;
        private ControlBaseLayout adBannerLayout;

        /**
         * Pool of unbound cells. cellUsedLayouts keeps the bound cells for measuring and layout,
         * and cellUsedLayoutMap finds them by photo index. Each cell sits either in the stack or
         * in the used list, never in both.
         */
        private Stack<GalleryPhotoListItemLayout> cellReusableLayouts;
        private LinkedList<GalleryPhotoListItemLayout> cellUsedLayouts;
        private Map<Integer, GalleryPhotoListItemLayout> cellUsedLayoutMap;

        public ContentLayout(Context context, int contentWidth, int contentHeight, int bottomPaddingLength, int spaceLength) {
            super(context);

            cellSpacingLength = spaceLength;
            defaultContentHeight = contentHeight - bottomPaddingLength;

            // 3
            cell3Length = (int) Math.floor((contentWidth - cellSpacingLength * 4) / 3f);

            cell3PositionStart[0] = cellSpacingLength;
            cell3PositionEnd[0] = cellSpacingLength + cell3Length;
            // The outer columns are fixed to the edges and the middle column takes the rounding
            // remainder. With width 1080 and spacing 4, the columns span 4-358, 362-718 and
            // 722-1076, so the middle one is 356 wide.
            cell3PositionStart[2] = contentWidth - cellSpacingLength - cell3Length;
            cell3PositionEnd[2] = contentWidth - cellSpacingLength;
            cell3PositionStart[1] = cell3PositionEnd[0] + cellSpacingLength;
            cell3PositionEnd[1] = cell3PositionStart[2] - cellSpacingLength;

            for (int i = 0; i < 3; i++) {
                cell3Width[i] = cell3PositionEnd[i] - cell3PositionStart[i];
                cell3Height[i] = cell3Length;
            }

            // 4
            cell4Length = (int) Math.floor((contentWidth - cellSpacingLength * 5) / 4f);

            // The first two columns are built from the left edge and the last from the right, so
            // the third column absorbs any remainder.
            cell4PositionStart[0] = cellSpacingLength;
            cell4PositionEnd[0] = cellSpacingLength + cell4Length;
            cell4PositionStart[1] = cell4PositionEnd[0] + cellSpacingLength;
            cell4PositionEnd[1] = cell4PositionStart[1] + cell4Length;
            cell4PositionStart[3] = contentWidth - cellSpacingLength - cell4Length;
            cell4PositionEnd[3] = contentWidth - cellSpacingLength;
            cell4PositionStart[2] = cell4PositionEnd[1] + cellSpacingLength;
            cell4PositionEnd[2] = cell4PositionStart[3] - cellSpacingLength;

            for (int i = 0; i < 4; i++) {
                cell4Width[i] = cell4PositionEnd[i] - cell4PositionStart[i];
                cell4Height[i] = cell4Length;
            }

            cellContentSortCount = getPhotoSortModeCount();
            cellReusableLayouts = new Stack<GalleryPhotoListItemLayout>();
            cellUsedLayouts = new LinkedList<GalleryPhotoListItemLayout>();
            cellUsedLayoutMap = new LinkedHashMap<>();

            // Ignores views that are not grid cells and cells whose bitmap is not loaded yet. In
            // the home-gallery request mode it keeps a single highlighted cell. The previous
            // highlight is cleared only if it belongs to the current album and is still bound;
            // then the clicked cell's index and album are stored.
            OnClickListener onClickListener = new OnClickListener() {
                public void onClick(View view) {
                    if (! (view instanceof GalleryPhotoListItemLayout)
                          || !((GalleryPhotoListItemLayout)view).isBitmapLoaded()) {
                        return;
                    }

                    if (GalleryActivity.getLatestRequestCode() == GalleryActivity.defaultRequestCode("REQ_HOME_GALLERY_INTENT")) {
                        if (pictureInfoList.getIndex() == selectedAlbumIndex) {
                            for (GalleryPhotoListItemLayout selectedLayout : cellUsedLayouts) {
                                if ((int) selectedLayout.getTag() == selectedPhotoItemIndex) {
                                    selectedLayout.setSelected(false);
                                    break;
                                }
                            }
                        }

                        view.setSelected(true);

                        selectedAlbumIndex = pictureInfoList.getIndex();
                        selectedPhotoItemIndex = (int) view.getTag();
                    }

                    if (onContentListener != null)
                        onContentListener.onContentClick(view, (int) view.getTag());
                }
            };

            // Fixed pool size. Each index that refreshPosition binds pops one cell from the stack,
            // so a bound range must fit within this count.
            int maxCellCount = 150;
            for (int i = 0; i < maxCellCount; i++) {
                GalleryPhotoListItemLayout galleryPhotoListItemLayout = new GalleryPhotoListItemLayout(context);

                galleryPhotoListItemLayout.setOnClickListener(onClickListener);
                galleryPhotoListItemLayout.setTag(NO_POSITION);
                galleryPhotoListItemLayout.debugTag = i;
                // Pooled cells start hidden and tagged NO_POSITION until refreshPosition binds
                // them.
                galleryPhotoListItemLayout.setVisibility(View.INVISIBLE);
                addView(galleryPhotoListItemLayout);
                cellReusableLayouts.push(galleryPhotoListItemLayout);
            }

            // Ad
            if (GalleryAd.useAd()) {
                adBannerHeight = GalleryAd.getAdapter().getPhotoListAdViewHeight();
                adBannerView = GalleryAd.getAdapter().getPhotoListAdView(context);
                adBannerLayout = new ControlBaseLayout(context);
                adBannerLayout.addView(adBannerView);
                adBannerLayout.setViewAlignment(ControlBaseLayout.ViewAlignment.FILL);
                addView(adBannerLayout);
            }

            // Load...
            loadThread = new LoadThread();
            loadThread.start();
        }

        public void clearReusableLayouts() {
            clearReusableLayouts(-1, -1);
        }

        /**
         * Unbinds every used cell whose index lies outside position1..position2 and returns it to
         * the pool hidden and without a bitmap. With -1, -1 every bound cell is released, because
         * bound indices are never negative.
         */
        public void clearReusableLayouts(int position1, int position2) {

            // Cells to remove are collected first because cellUsedLayouts cannot be changed while
            // it is being iterated.
            List<GalleryPhotoListItemLayout> removeLayoutList = new LinkedList<GalleryPhotoListItemLayout>();

            for (GalleryPhotoListItemLayout cellLayout : cellUsedLayouts) {
                int index = (int) cellLayout.getTag();

                if (index < position1 || index > position2) {
                    removeLayoutList.add(cellLayout);
                }
            }

            for (GalleryPhotoListItemLayout removeCellLayout : removeLayoutList) {
                cellUsedLayouts.remove(removeCellLayout);
                // The map entry is removed before the tag is reset, because the map is keyed by
                // the cell's index.
                cellUsedLayoutMap.remove(removeCellLayout.getTag());
                cellReusableLayouts.push(removeCellLayout);

                removeCellLayout.setTag(NO_POSITION);
                removeCellLayout.setVisibility(View.INVISIBLE);
                removeCellLayout.clearBitmap();
            }
        }

        public int getCellLength() {
            if (cellContentSortCount == 3) {
                return cell3Length;
            } else {
                return cell4Length;
            }
        }

        /**
         * Index of the first photo in the row at scrollY; negative offsets count as 0. Example:
         * scrollY 1000 and a row pitch of 358 give floor(2.79) = 2 rows, which is index 6 in three
         * columns.
         */
        public int getFirstVisibleIndex(int scrollY) {
            return (int) Math.floor(((scrollY >= 0 ? scrollY : 0) / (float) (getCellLength() + cellSpacingLength))) * cellContentSortCount;
        }

        /**
         * Uses the height of the scroll view, the grid's grandparent, as the viewport height, or 0
         * if the parents are missing. Example: scrollY 1000, viewport 2000 and pitch 358 give
         * ceil(8.38) = 9 rows, index 27, capped at count - 1. With zero photos the result is -1
         * and no cell binds.
         */
        public int getLastVisibleIndex(int scrollY) {
            int galleryContentsHeight = 0;
            if (getParent() != null && getParent() instanceof ViewGroup) {
                ViewGroup baseLayout = (ViewGroup) getParent();
                if (baseLayout.getParent() != null && baseLayout.getParent() instanceof ViewGroup) {
                    ViewGroup galleryLayout = (ViewGroup) baseLayout.getParent();
                    galleryContentsHeight = galleryLayout.getHeight();
                }
            }

            int index = (int) Math.ceil(((scrollY + galleryContentsHeight) / (float) (getCellLength() + cellSpacingLength))) * cellContentSortCount;
            return index < cellContentCount ? index : cellContentCount - 1;
        }

        /**
         * Offset of the top of viewIndex's row, not counting the leading spacing or the ad shift.
         * Example: index 7 in four columns is row 1, which gives 265 + 4 = 269.
         */
        public int getScrollY(int viewIndex) {
            return (viewIndex / cellContentSortCount) * (getCellLength() + cellSpacingLength);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (GalleryPhotoListItemLayout cellLayout : cellUsedLayouts) {
                int index = (int) cellLayout.getTag();

                // Column and row come from the index. Rows are stacked at a pitch of side plus
                // spacing after one leading spacing.
                int x = index % cellContentSortCount;
                int y = (int) Math.floor(index / (float) cellContentSortCount);

                int left, right, top, bottom;

                if (cellContentSortCount == 3) {
                    left = cell3PositionStart[x];
                    right = cell3PositionEnd[x];
                    top = cellSpacingLength + (cell3Length + cellSpacingLength) * y;
                    bottom = top + cell3Length;

                } else {
                    left = cell4PositionStart[x];
                    right = cell4PositionEnd[x];
                    top = cellSpacingLength + (cell4Length + cellSpacingLength) * y;
                    bottom = top + cell4Length;
                }

                // Rows from the fourth on are pushed below the ad banner.
                if (adBannerHeight > 0 && viewContentHeight > defaultContentHeight && y >= 3) {
                    top += adBannerHeight + cellSpacingLength;
                    bottom += adBannerHeight + cellSpacingLength;
                }

                cellLayout.layout(left, top, right, bottom);
            }

            if (adBannerLayout != null && adBannerHeight > 0) {

                // A tall grid places the banner right below row 3, into the gap opened by shifting
                // the later rows. A grid no taller than its minimum puts the banner at its bottom
                // edge instead. Example: side 354 and spacing 4 give a top of 4 + 358 * 3 = 1078.
                int adTop;
                if (viewContentHeight > defaultContentHeight) {
                    adTop = cellSpacingLength + (getCellLength() + cellSpacingLength)*3;
                }
                else {
                    adTop = viewContentHeight - adBannerHeight;
                }

                adBannerLayout.layout(
                    0,
                    adTop,
                    getMeasuredWidth(),
                    adTop + adBannerHeight);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's height comes from refreshCells, not from the parent spec, so the scroll
            // view sees the full content height.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewContentHeight, MeasureSpec.EXACTLY));

            for (GalleryPhotoListItemLayout cellLayout : cellUsedLayouts) {
                int index = (int) cellLayout.getTag();
                int widthLength, heightLength;

                int x = index % cellContentSortCount;

                if (cellContentSortCount == 3) {
                    widthLength = cell3Width[x];
                    heightLength = cell3Height[x];

                } else {
                    widthLength = cell4Width[x];
                    heightLength = cell4Height[x];
                }

                // Cells are measured only when their size changes, which saves work on each layout
                // triggered by scrolling. Width varies by column because of the rounding
                // remainder.
                if (cellLayout.getMeasuredWidth() != widthLength || cellLayout.getMeasuredHeight() != heightLength) {
                    cellLayout.measure(MeasureSpec.makeMeasureSpec(widthLength, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightLength, MeasureSpec.EXACTLY));
                }
            }

            if (adBannerLayout != null && adBannerHeight > 0) {
                adBannerLayout.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(adBannerHeight, MeasureSpec.EXACTLY));
            }
        }

        /**
         * Keeps the photo count and changes only the column count.
         */
        public void refreshCells(int contentSortCount) {
            refreshCells(contentSortCount, cellContentCount);
        }

        /**
         * Recomputes rows and height, then releases all bound cells and invalidates queued loads.
         * Example: 10 photos in three columns with side 354 and spacing 4 give 4 rows and 4 + 1416
         * + 16 = 1436. If that height plus the banner is below the minimum, the minimum is used;
         * otherwise one extra spacing is added.
         */
        public void refreshCells(int contentSortCount, int contentCount) {
            cellContentCount = contentCount;
            cellContentSortCount = contentSortCount;
            cellContentLineCount = (int) Math.ceil(cellContentCount / (float) cellContentSortCount);
            cellContentHeight = cellSpacingLength + getCellLength()*cellContentLineCount + cellSpacingLength*cellContentLineCount;

            int heightProvisional = cellContentHeight + adBannerHeight;

            viewContentHeight = heightProvisional < defaultContentHeight ? defaultContentHeight : heightProvisional + cellSpacingLength;
            // Measuring here with the previous width puts the new height in place before the next
            // layout pass.
            measure(getMeasuredWidthAndState(), MeasureSpec.makeMeasureSpec(viewContentHeight, MeasureSpec.EXACTLY));

            clearReusableLayouts();
            loadThread.clearBitmapThread();
        }

        public void refreshPosition(final int scrollY, boolean sync) {
            refreshPosition(scrollY, sync, null);
        }

        /**
         * Binds pool cells to every index from 1.5 cells above scrollY down to the last visible
         * one; the asynchronous path also looks 1.5 cells below the viewport. Indices that are
         * already bound are kept, and cells outside the range are unbound first. In sync mode the
         * first two rows' worth of new cells decode on the calling thread; the rest are queued for
         * the loader.
         */
        public void refreshPosition(final int scrollY, boolean sync, final Runnable runnable) {
            int index1;
            int index2;

            if (sync) {
                index1 = getFirstVisibleIndex((int) (scrollY - (getCellLength() * 1.5f)));
                index2 = getLastVisibleIndex(scrollY);
            }
            else {
                index1 = getFirstVisibleIndex((int) (scrollY - (getCellLength() * 1.5f)));
                index2 = getLastVisibleIndex((int) (scrollY + (getCellLength() * 1.5f)));
            }

            clearReusableLayouts(index1, index2);

            int countSync = 0;
            for (int i = index1; i <= index2; i++) {
                if (cellUsedLayoutMap.containsKey(i))
                    continue;

                GalleryPhotoListItemLayout galleryPhotoListItemLayout = cellReusableLayouts.pop();
                cellUsedLayouts.add(galleryPhotoListItemLayout);
                cellUsedLayoutMap.put(i, galleryPhotoListItemLayout);

                galleryPhotoListItemLayout.setTag(i);
                galleryPhotoListItemLayout.setVisibility(View.VISIBLE);
                // A reused cell may still carry an old bitmap or highlight, so both are cleared
                // before its new image arrives.
                galleryPhotoListItemLayout.clearBitmap();
                galleryPhotoListItemLayout.setSelected(false);

                if (sync && countSync < cellContentSortCount*2) {
                    loadThread.addLoadBitmapSync(galleryPhotoListItemLayout);
                    countSync += 1;
                }
                else {
                    loadThread.addLoadBitmap(galleryPhotoListItemLayout);
                }
            }

            // requestLayout is posted so the new cell positions apply on a later main-loop pass,
            // and runnable runs right after that request.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
        }

        /**
         * Resets the banner once the list has finished hiding.
         */
        public void refreshSubviewsForHideCompleted() {
            if (adBannerView != null) {
                GalleryAd.getAdapter().resetPhotoListAdView(adBannerView);
            }
        }

        /**
         * Starts loading the banner after each photo list load.
         */
        public void refreshSubviewsForLoaded() {
            if (adBannerView != null) {
                GalleryAd.getAdapter().loadPhotoListAdView(adBannerView, null, null, true);
            }
        }

        public void refreshSubviewsForShowCompleted() {
        }

        public void setOnContentListener(OnContentListener onContentListener) {
            this.onContentListener = onContentListener;
        }

        /**
         * If a detach released the loader, a new thread is started and takes over the old queue so
         * pending cells still load. The old thread shuts its pool down when its loop exits.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (loadThread.releaseThread) {
                LoadThread oldThread = loadThread;
                loadThread = new LoadThread();
                loadThread.loadLayoutQueue = oldThread.loadLayoutQueue;
                loadThread.start();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            loadThread.release();
            super.onDetachedFromWindow();
        }

        /**
         * Dispatcher loop: it polls queued cells and submits each one that is still current to a
         * pool that decodes its thumbnail. clearBitmapThreadCount acts as a generation number. A
         * task whose snapshot no longer matches it, or whose cell tag has changed, belongs to a
         * rebound cell and drops its result.
         */
        private class LoadThread extends Thread {

            private volatile boolean releaseThread;
            private Queue<LoadThreadObject> loadLayoutQueue;
            private volatile int clearBitmapThreadCount;
            private ThreadPoolExecutor bitmapThreadPool;

            public LoadThread() {
                loadLayoutQueue = new ConcurrentLinkedQueue<>();
                clearBitmapThreadCount = 0;

                int corePoolSize = 3;
                int maximumPoolSize = 6;
                int keepAliveTime = 1;

                // The work queue is unbounded, so the executor keeps to its three core threads and
                // further tasks wait in the queue.
                bitmapThreadPool = new ThreadPoolExecutor(
                      corePoolSize, // Initial pool size
                      maximumPoolSize, // Max pool size
                      keepAliveTime,
                      TimeUnit.SECONDS,
                      new LinkedBlockingQueue<Runnable>());
            }

            /**
             * Returns the cell's thumbnail, either from the store cache under "P" plus the picture
             * id, or freshly decoded and then cached. Decoding asks the content resolver for a
             * 256x256 thumbnail and falls back to decoding the file at a sample size of 4. Returns
             * the placeholder drawable with loaded false when no bitmap could be made, and null
             * when the cell is unbound or an exception reaches the outer catch.
             */
            private BitmapResult getBitmapResult(final GalleryPhotoListItemLayout loadLayout) {

                Bitmap resultBitmap = null;

                try {
                    // Check
                    Bitmap checkBitmap;

                    BitmapFactory.Options checkOption = new BitmapFactory.Options();
                    BitmapFactory.Options option = new BitmapFactory.Options();

                    option.inSampleSize = 4;

                    final int position = (int) loadLayout.getTag();

                    if (position != NO_POSITION) {
                        final GalleryPictureInfo pictureInfo = pictureInfoList.getPictureInfo(position);
                        pictureInfo.getOrientation();

                        String key = "P" + String.valueOf(pictureInfo.getId());

                        if (GalleryStoreManager.getManager().existsCacheBitmap(key)) {
                            checkBitmap = GalleryStoreManager.getManager().getCacheBitmap(key);
                        }
                        else {
                            checkBitmap = null;

                            try {
                                Bitmap bitmap = null;
                                Size size = new Size(256, 256);

                                bitmap = loadLayout.getContext().getContentResolver().loadThumbnail(
                                    pictureInfo.getUri(),
                                    size,
                                    new CancellationSignal());

                                if (bitmap == null) {
                                    bitmap = BitmapFactory.decodeFile(pictureInfo.getUriPath(), option);
                                }

                                if (bitmap != null) {

                                    float scale = 1.0f;

                                    int originWidth = bitmap.getWidth();
                                    int originHeight = bitmap.getHeight();
                                    int originLength = originHeight;
                                    if (originWidth > originHeight) {
                                        originLength = originWidth;
                                    }

                                     // A longest side over 512 scales to a quarter and one over
                                     // 256 to half. Example: 1024x768 becomes 256x192, 300x200
                                     // becomes 150x100, and 256 or less is kept as is.
                                     if (originLength > 512) {
                                        scale = 0.25f;
                                    }
                                    else if (originLength > 256) {
                                        scale = 0.5f;
                                    }

                                    if (scale == 1.0f) {
                                        checkBitmap = bitmap;
                                    }
                                    else {
                                        int scaleWidth = (int) (bitmap.getWidth()*scale);
                                        int scaleHeight = (int) (bitmap.getHeight()*scale);

                                        Matrix matrix = new Matrix();
                                        matrix.setScale(scale, scale);
                                        matrix.postRotate(0, scaleWidth / 2f, scaleHeight / 2f);
                                        checkBitmap = Bitmap.createBitmap(bitmap, 0, 0, originWidth, originHeight, matrix, true);
                                    }

                                    // The source is recycled only when a scaled copy replaced it;
                                    // an unscaled bitmap is the one that is cached and returned.
                                    if (bitmap != checkBitmap) {
                                        bitmap.recycle();
                                    }

                                    GalleryStoreManager.getManager().saveCacheBitmap(checkBitmap, key);
                                }
                                else {
                                    // Throwing here lands in the catch below and leaves
                                    // checkBitmap null, so the placeholder is used.
                                    throw new RuntimeException();
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        boolean loaded;
                        if (checkBitmap != null) {
                            resultBitmap = checkBitmap;
                            loaded = true;
                        }
                        else {
                            resultBitmap = BitmapFactory.decodeResource(getContext().getResources(), GlobalResource.getId("drawable", "gallery_none"));
                            loaded = false;
                        }

                        return new BitmapResult(resultBitmap, loaded);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                return null;
            }

            /**
             * Prepares the cell before its bitmap arrives. It reads the image bounds once with
             * inJustDecodeBounds and stores them on the picture info, swaps width and height for
             * orientations other than 0 and 180, and turns fill mode on only for four columns.
             */
            private void refreshLoadLayoutView(GalleryPhotoListItemLayout loadLayout) {
                final int position = (int) loadLayout.getTag();
                final GalleryPictureInfo pictureInfo = pictureInfoList.getPictureInfo(position);
                int orientation = pictureInfo.getOrientation();

                if (!pictureInfo.isSized()) {
                    BitmapFactory.Options checkOption = new BitmapFactory.Options();
                    checkOption.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(pictureInfo.getUriPath(), checkOption);

                    pictureInfo.setSize(checkOption.outWidth, checkOption.outHeight);
                }

                if (orientation == 0 || orientation == 180) {
                    loadLayout.setBitmapSize(pictureInfo.getWidth(), pictureInfo.getHeight());
                }
                else {
                    loadLayout.setBitmapSize(pictureInfo.getHeight(), pictureInfo.getWidth());
                }

                if (cellContentSortCount == 3) {
                    loadLayout.setFill(false);
                }
                else {
                    loadLayout.setFill(true);
                }

                loadLayout.refreshBaseLayout();
            }

            /**
             * Prepares the cell on the calling thread and queues it. LoadThreadObject captures the
             * cell's current index so the loop can skip the cell if it is rebound in the meantime.
             */
            public void addLoadBitmap(GalleryPhotoListItemLayout loadLayout) {
                refreshLoadLayoutView(loadLayout);
                LoadThreadObject loadThreadObject = new LoadThreadObject(loadLayout);
                addLoadThreadObject(loadThreadObject);
            }

            /**
             * Runs entirely on the calling thread: it decodes first, then prepares the cell and
             * sets the bitmap directly. refreshPosition uses this for the first rows of a sync
             * load.
             */
            public void addLoadBitmapSync(GalleryPhotoListItemLayout loadLayout) {
                BitmapResult bitmapResult = getBitmapResult(loadLayout);
                refreshLoadLayoutView(loadLayout);
                loadLayout.setBitmap(bitmapResult.bitmap, bitmapResult.loaded);
            }

            public void addLoadThreadObject(LoadThreadObject loadThreadObject) {
                loadLayoutQueue.add(loadThreadObject);
            }

            /**
             * Called by refreshCells; tasks captured under an older value drop their results.
             */
            public void clearBitmapThread() {
                clearBitmapThreadCount += 1;
            }

            public LoadThreadObject getLoadThreadObject() {
                return loadLayoutQueue.poll();
            }

            /**
             * Only sets the flag. The loop exits at its next check and then shuts the pool down.
             */
            public void release() {
                releaseThread = true;
            }

            @Override
            public void run() {

                while (!releaseThread) {

                    if (!loadLayoutQueue.isEmpty()) {
                        LoadThreadObject loadThreadObject = null;
                        try {
                            loadThreadObject = getLoadThreadObject();
                        }
                        catch (Exception e) {

                        }

                        if (loadThreadObject != null) {
                            final GalleryPhotoListItemLayout loadLayout = loadThreadObject.getItemLayout();
                            final int position = (int) loadLayout.getTag();
                            final int nowBitmapThreadCount = clearBitmapThreadCount;

                            int itemPosition = loadThreadObject.getItemPosition();
                            // A cell recycled to another index since it was queued is skipped
                            // here.
                            if (itemPosition == NO_POSITION || itemPosition != position) {
                                continue;
                            }

                            bitmapThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Position and generation are checked before decoding, after
                                    // decoding, and again on the main thread just before the
                                    // bitmap is set, because the cell can be rebound between any
                                    // of these points.
                                    if (position == (int) loadLayout.getTag() && nowBitmapThreadCount == clearBitmapThreadCount) {

                                        final BitmapResult bitmapResult = getBitmapResult(loadLayout);

                                        if (position == (int) loadLayout.getTag() && nowBitmapThreadCount == clearBitmapThreadCount) {
                                            AppThread.runSyncOnMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (position == (int) loadLayout.getTag() && nowBitmapThreadCount == clearBitmapThreadCount) {
                                                        loadLayout.setBitmap(bitmapResult.bitmap, bitmapResult.loaded);
                                                        loadLayout.showPictureImageView();
                                                    }
                                                }
                                            });

                                        }
                                    }

                                    AppThread.sleepCurrentThreadUnException(0.0025f);
                                }
                            });
                        }
                        else {
                            // Sleeps when nothing could be polled, so the loop does not spin.
                            AppThread.sleepCurrentThreadUnException(0.05f);
                        }
                    }
                    else {
                        AppThread.sleepCurrentThreadUnException(0.05f);
                    }
                }

                bitmapThreadPool.shutdown();
            }


            /**
             * Pairs the bitmap with whether it is a real thumbnail (true) or the placeholder
             * (false).
             */
            class BitmapResult {
                Bitmap bitmap;
                Boolean loaded;

                BitmapResult(Bitmap bitmap, Boolean loaded) {
                    this.bitmap = bitmap;
                    this.loaded = loaded;
                }
            }

            /**
             * Captures the cell's tag when the cell is queued; comparing it with the tag at
             * dispatch shows whether the cell was recycled.
             */
            private class LoadThreadObject {
                private GalleryPhotoListItemLayout itemLayout;
                private Object tag;

                public LoadThreadObject(GalleryPhotoListItemLayout itemLayout) {
                    this.itemLayout = itemLayout;
                    this.tag = itemLayout.getTag();
                }

                public GalleryPhotoListItemLayout getItemLayout() {
                    return itemLayout;
                }

                public int getItemPosition() {
                    return (int) tag;
                }
            }
        }
    }

    /**
     * Callbacks to the hosting screen. onLoaded fires after each load and onItemClick after each
     * accepted cell click.
     */
    public interface OnPhotoListListener {

        void onItemClick(View view, int index);

        void onAdClick();

        void onLoaded();
    }

    private interface OnContentListener {

        void onContentClick(View view, int index);
    }
}
