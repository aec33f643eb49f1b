/*
 * Shows one album's photos as a scrollable grid of square thumbnails, with a fast-scroll bar on
 * the right and an optional ad banner inside the grid. The outer view owns a ScrollView that wraps
 * a vertical LinearLayout, which holds the ContentLayout grid. Loading an album sets the index on
 * the shared picture list, resizes the grid and binds pooled cell layouts to the visible rows.
 * Scroll events rebind the cells and move the scroll bar thumb, and dragging the thumb scrolls the
 * list back. Thumbnails are decoded by a background LoadThread plus a worker pool, and results
 * reach the UI thread only if the cell is still bound to the same photo.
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
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.pelratec.control.ui.ControlBaseLayout;
import com.privodex.gallery.GalleryActivity;
import com.privodex.gallery.ad.GalleryAd;
import com.privodex.gallery.manager.GalleryStoreManager;
import com.privodex.gallery.manager.GalleryViewManager;
import com.privodex.gallery.model.GalleryPictureInfo;
import com.privodex.gallery.model.GalleryPictureInfoList;
import com.pelratec.GlobalInteraction;
import com.privodex.global.GlobalResource;
import com.privodex.global.GlobalThread;
import com.privodex.ui.ScrollView;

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

    private static final String[] THUMB_PROJECTION = {MediaStore.Images.ImageColumns.DATA};
    /**
     * Tag value of a cell layout that is bound to no photo, and the starting value of both
     * selection indexes.
     */
    private static final int NO_POSITION = -1;

    ScrollView scrollView;
    LinearLayout scrollContentLayout;
    ContentLayout photoContentLayout;
    GalleryFastScrollBar scrollBar;

    /**
     * Used as the scroll view's top padding, subtracted from the scroll bar height and from the
     * visible area in useScrollBar.
     */
    private int scrollTitleConditionHeight;

    private OnPhotoListListener onPhotoListListener;

    /**
     * Scroll position saved by performSavePhotoListOffset and restored by loadPhotoList(index,
     * true) and loadPhotoListAtSavedOffset.
     */
    public int scrollPhotoListOffsetY = 0;

    /**
     * Album index and photo index of the cell marked selected by the click listener; together they
     * let a later click unmark that cell only when the same album is still shown.
     */
    private int selectedAlbumIndex = NO_POSITION;
    private int selectedPhotoItemIndex = NO_POSITION;

    /**
     * Shared singleton whose current index chooses the album; performLoadPhotoList sets it, and
     * position indexes into it come from cell tags.
     */
    private GalleryPictureInfoList pictureInfoList;

    public GalleryPhotoListView(Context context, View parentViewBounds,
                                int spacingLength, int scrollTitleConditionHeight) {
        super(context);

        pictureInfoList = GalleryPictureInfoList.getInstance();

        // 타이틀 사이즈 적용
        this.scrollTitleConditionHeight = scrollTitleConditionHeight;

        // 스크롤 뷰 레이아웃
        scrollView = new ScrollView(context);
        // With clipping off and the top padding, the first row starts below the title area, but
        // rows can still scroll up under the title.
        scrollView.setClipToPadding(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setPadding(0, scrollTitleConditionHeight, 0, 0);
        addView(scrollView);

        // 스크롤 리스너
        scrollView.setOnScrollListener(new ScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt) {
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

        // 스크롤 레이아웃
        scrollContentLayout = new LinearLayout(context);
        scrollContentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollContentLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(scrollContentLayout);

        // 스크롤바
        scrollBar = new GalleryFastScrollBar(context);
        // Dragging the thumb calls onScrollBarThumbChanged, which turns a thumb offset into a
        // scroll position.
        scrollBar.setOnFastScrollChangeListener(new GalleryFastScrollBar.OnFastScrollChangeListener() {
            @Override
            public void onThumbChanged(GalleryFastScrollBar scrollBar, float thumbPositionPx) {
                onScrollBarThumbChanged(thumbPositionPx);
            }
        });
        // The track is as tall as the parent bounds minus the title area, with top, bottom and
        // right margins taken from dimension resources.
        scrollBar.setViewHeightAndMargin(parentViewBounds.getMeasuredHeight() - scrollTitleConditionHeight,
                (int) GlobalResource.getDimension("gallery_photo_fast_scroll_top_and_bottom_margin"),
                (int) GlobalResource.getDimension("gallery_photo_fast_scroll_right_margin"));
        addView(scrollBar);

        // 사진 콘텐츠 레이아웃
        photoContentLayout = new ContentLayout(context,
                parentViewBounds.getMeasuredWidth(),
                parentViewBounds.getMeasuredHeight(),
                scrollTitleConditionHeight,
                spacingLength);
        // Cell clicks are forwarded to the OnPhotoListListener through onPhotoContentClick.
        photoContentLayout.setOnContentListener(new OnContentListener() {
            @Override
            public void onContentClick(View contentView, int index) {
                onPhotoContentClick(contentView, index);
            }
        });
        // Order of the constructor: the scroll view is added before the scroll bar, so the bar is
        // drawn on top of the list.
        scrollContentLayout.addView(photoContentLayout);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The scroll view fills the whole view; only the bar gets a computed position.
        scrollView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

        // The bar is right-aligned and centered in the area below the title, e.g. height 1800,
        // title 150 and bar 1500 give t = 150 + (1800 - 1500 - 150) / 2 = 225.
        int l = getMeasuredWidth() - scrollBar.getMeasuredWidth();
        int t = scrollTitleConditionHeight + (getMeasuredHeight() - scrollBar.getMeasuredHeight() - scrollTitleConditionHeight)/2;

        scrollBar.layout(l, t, l + scrollBar.getMeasuredWidth(),
                t + scrollBar.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The scroll view is forced to exactly this view's measured size, while the scroll bar
        // gets the incoming specs unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 수직 스크롤 뷰
        scrollView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));

        // 스크롤바
        scrollBar.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
    }

    public GalleryFastScrollBar getScrollBar() {
        return scrollBar;
    }

    /**
     * Loads from the top of the list.
     */
    public void loadPhotoList(int index) {
        loadPhotoList(index, false);
    }

    /**
     * true restores scrollPhotoListOffsetY; false scrolls to 0.
     */
    public void loadPhotoList(int index, boolean useScrollTop) {
        if (useScrollTop) {
            this.loadPhotoList(index, scrollPhotoListOffsetY);
        } else {
            this.loadPhotoList(index, 0);
        }
    }

    public void loadPhotoList(final int index, final int scrollY) {
        // Scrolls before the load so that refreshPosition sees the same offset, and blocks all
        // input until the posted completion runs.
        scrollView.scrollTo(scrollView.getScrollX(), scrollY);
        GlobalInteraction.beginIgnoringAllEvents();

        final Runnable interactionRunnable = new Runnable() {
            @Override
            public void run() {
                GlobalInteraction.endIgnoringAllEvents();
            }
        };

        // Before the first measure the grid has no height to place rows in, so the load waits for
        // a layout pass that gives a non-zero height.
        if (getMeasuredHeight() == 0) {
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (getMeasuredHeight() != 0) {
                        performLoadPhotoList(index, scrollY, interactionRunnable);
                        // Removes itself so that later layout changes do not reload the list.
                        removeOnLayoutChangeListener(this);
                    }
                }
            });
        } else {
            performLoadPhotoList(index, scrollY, interactionRunnable);
        }
    }

    /**
     * Unlike loadPhotoList, the scroll is applied after the next global layout, once the grid has
     * its new height. Otherwise scrollTo would be clamped to the old content height.
     */
    public void loadPhotoListAtSavedOffset(final int index) {
        GlobalInteraction.beginIgnoringAllEvents();
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // One-shot: removed on the first callback; input blocking also ends here, so no
                // completion is passed to performLoadPhotoList.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollView.scrollTo(scrollView.getScrollX(), scrollPhotoListOffsetY);
                GlobalInteraction.endIgnoringAllEvents();
            }
        });

        // If the view is not measured yet, a new background thread polls its height with short
        // sleeps. It then hands the load back to the main thread, since view calls must run there.
        if (getMeasuredHeight() == 0) {
            GlobalThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    while (GalleryPhotoListView.this.getMeasuredHeight() == 0) {
                        GlobalThread.sleepCurrentThreadUnException(0.025f);
                    }

                    GlobalThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            performLoadPhotoList(index, scrollPhotoListOffsetY, null);
                        }
                    });
                }
            }, GlobalThread.Type.NEW);
        } else {
            performLoadPhotoList(index, scrollPhotoListOffsetY, null);
        }
    }

    private void performLoadPhotoList(final int index, final Runnable completion) {
        performLoadPhotoList(index, 0, completion);
    }

    /**
     * Order matters: the album index must be set before refreshCells reads the picture count, and
     * refreshCells must resize the grid before refreshPosition computes the visible indexes.
     */
    private void performLoadPhotoList(int index, int scrollY, final Runnable completion) {
        pictureInfoList.setIndex(index);

        photoContentLayout.refreshCells(getPhotoSortModeCount(), pictureInfoList.getPictureInfoSize());
        // Removing and re-adding the grid makes the LinearLayout and the scroll view lay it out
        // again with the height that refreshCells just measured.
        scrollContentLayout.removeView(photoContentLayout);
        scrollContentLayout.addView(photoContentLayout);
        // isInitial makes the first two rows of newly bound cells decode at once on this thread,
        // so the first frame already shows them.
        photoContentLayout.refreshPosition(scrollY, true);

        // Deferred to the next UI message so that the layout requested above runs first. The
        // completion then ends input blocking, the listener is told, the bar's visibility is
        // checked against the new height and the ad banner is loaded.
        post(new Runnable() {
            @Override
            public void run() {
                if (completion != null) {
                    completion.run();
                }

                onPhotoListListener.onLoaded();

                showAndRefreshScrollBar();
                photoContentLayout.refreshSubviewsForLoaded();
            }
        });
    }

    /**
     * Number of grid columns, taken from the current sort mode; ContentLayout handles 3 columns
     * and uses its 4-column tables for any other value.
     */
    protected int getPhotoSortModeCount() {
        return GalleryViewManager.getManager().getSortMode().asInt();
    }

    public void setOnPhotoListListener(OnPhotoListListener onPhotoListListener) {
        this.onPhotoListListener = onPhotoListListener;
    }

    /**
     * Call before hiding or leaving the list if the position should be restored later.
     */
    public void performSavePhotoListOffset() {
        scrollPhotoListOffsetY = scrollView.getScrollY();
    }

    public void performHideCompleted() {
        photoContentLayout.refreshSubviewsForHideCompleted();
    }

    public void performShowCompleted() {
        photoContentLayout.refreshSubviewsForShowCompleted();
    }

    protected void onScrollViewScrollStarted() {

    }

    protected void onScrollViewScrollChanged(int l, int t, int oldl, int oldt) {
        int y = t;
        // false widens the rebinding window both above and below the viewport, so cells are bound
        // before they scroll into view.
        photoContentLayout.refreshPosition(y, false);

        // Ratio of offset to scroll range, where the range is content height minus the viewport
        // below the padding. E.g. content 5000, scroll view 1800 and padding 150 give a range of
        // 3350, so y = 1675 gives 0.5.
        float thumbPositionRatio = (float) y / (scrollContentLayout.getHeight() - (scrollView.getHeight() - scrollView.getPaddingTop()));
        scrollBar.setThumbPositionRatio(thumbPositionRatio);
        // Every scroll step shows the bar again.
        scrollBar.showAndHideAnimated(1);
    }

    protected void onScrollViewScrollEnded() {

    }

    protected void onPhotoContentClick(View contentView, int index) {
        onPhotoListListener.onItemClick(contentView, index);
    }

    protected void onScrollBarThumbChanged(float thumbPositionPx) {
        // Inverse of the ratio in onScrollViewScrollChanged: thumb 400 on a track of 800 is 0.5,
        // so with a 3350 range it scrolls to 1675.
        float scrollY = thumbPositionPx/scrollBar.getTrackLength()
                * (scrollContentLayout.getHeight() - (scrollView.getHeight() - scrollView.getPaddingTop()));
        scrollView.scrollTo(0, (int) scrollY);
    }

    protected boolean useScrollBar() {
        // The bar is only useful when the content is taller than the part of the scroll view below
        // the title.
        return scrollContentLayout.getHeight() > scrollView.getHeight() - scrollTitleConditionHeight;
    }

    public void showAndRefreshScrollBar() {
        // Shows the bar briefly after a load even when it is then made invisible because the
        // content fits.
        scrollBar.showAndHideAnimated(1.5f);
        if (useScrollBar()) {
            scrollBar.setVisibility(VISIBLE);
        } else {
            scrollBar.setVisibility(INVISIBLE);
        }
    }

    public void smoothScrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * ContentLayout
     */
    private interface OnContentListener {
        void onContentClick(View contentView, int index);
    }

    /**
     * Grid of photo cells that keeps a fixed pool of item layouts and binds them only to the rows
     * near the viewport. A cell's tag holds its photo index, or NO_POSITION while it is free.
     * cellUsedLayouts keeps the bound cells for measure and layout, and cellUsedLayoutMap finds
     * the cell for an index.
     */
    private class ContentLayout extends ViewGroup {
        /**
         * Height this grid is measured to: at least defaultContentHeight, or the rows plus ad plus
         * one spacing when those are taller.
         */
        private int viewContentHeight;
        /**
         * Visible height of the parent bounds below the title; shorter content is stretched to it.
         */
        private int defaultContentHeight;

        /**
         * Stays 0 without ads, and every ad branch in measure and layout checks it.
         */
        private int adBannerHeight = 0;
        private View adBannerView;
        private ControlBaseLayout adBannerLayout;

        /**
         * Per-column left and right edges and sizes for the 3-column grid, all precomputed in the
         * constructor from the width and spacing.
         */
        private int[] cell3PositionStart = new int[3];
        private int[] cell3PositionEnd = new int[3];
        private int[] cell3Width = new int[3];
        private int[] cell3Height = new int[3];

        /**
         * The same tables for the grid with any other column count.
         */
        private int[] cell4PositionStart = new int[4];
        private int[] cell4PositionEnd = new int[4];
        private int[] cell4Width = new int[4];
        private int[] cell4Height = new int[4];

        private int cellSpacingLength;
        private int cellContentHeight;
        private int cellContentLineCount;
        /**
         * Side length of a square cell for 3 and 4 columns.
         */
        private int cell3Length;
        private int cell4Length;

        /**
         * Number of photos and number of columns; both are set by refreshCells.
         */
        private int cellContentCount;
        private int cellContentSortCount;

        /**
         * Free cells are pushed and popped here; every cell is a child of this view for its whole
         * life and is only hidden when free.
         */
        private Stack<GalleryPhotoListItemLayout> cellReusableLayouts;
        private LinkedList<GalleryPhotoListItemLayout> cellUsedLayouts;
        private Map<Integer, GalleryPhotoListItemLayout> cellUsedLayoutMap;

        private OnContentListener onContentListener;

        /**
         * Replaced by a new thread when the view is attached again after release.
         */
        private LoadThread loadThread;

        public ContentLayout(Context context, int width, int height,
                             int scrollTitleConditionHeight, int cellSpaceLength) {
            super(context);

            this.cellSpacingLength = cellSpaceLength;

            // Visible height that the content must at least fill.
            defaultContentHeight = height - scrollTitleConditionHeight;

            // [3]
            cell3Length = (int) Math.floor((float)(width - cellSpaceLength*4) / 3);

            // Outer columns are exactly cell3Length wide and pinned to the edges; the middle
            // column takes the rounding remainder. E.g. width 1080 and spacing 4 give length
            // floor(1064 / 3) = 354, columns 4 to 358, 362 to 718 and 722 to 1076, so the middle
            // one is 356 wide.
            cell3PositionStart[0] = cellSpacingLength;
            cell3PositionEnd[0] = cell3PositionStart[0] + cell3Length;
            cell3PositionEnd[2] = width - cellSpacingLength;
            cell3PositionStart[2] = cell3PositionEnd[2] - cell3Length;
            cell3PositionStart[1] = cell3PositionEnd[0] + cellSpacingLength;
            cell3PositionEnd[1] = cell3PositionStart[2] - cellSpacingLength;

            // Heights use cell3Length for every column, so only the middle column can be wider
            // than tall.
            for (int i=0; i<3; i++) {
                cell3Width[i] = cell3PositionEnd[i] - cell3PositionStart[i];
                cell3Height[i] = cell3Length;
            }

            // [4]
            cell4Length = (int) Math.floor((float)(width - cellSpacingLength*5) / 4);

            // Columns 0, 1 and 3 are exactly cell4Length wide and column 2 takes the remainder.
            // E.g. width 1080 and spacing 5 give length 263, and column 2 runs from 541 to 807,
            // 266 wide.
            cell4PositionStart[0] = cellSpacingLength;
            cell4PositionEnd[0] = cell4PositionStart[0] + cell4Length;

            cell4PositionStart[1] = cell4PositionEnd[0] + cellSpacingLength;
            cell4PositionEnd[1] = cell4PositionStart[1] + cell4Length;

            cell4PositionEnd[3] = width - cellSpacingLength;
            cell4PositionStart[3] = cell4PositionEnd[3] - cell4Length;

            cell4PositionStart[2] = cell4PositionEnd[1] + cellSpacingLength;
            cell4PositionEnd[2] = cell4PositionStart[3] - cellSpacingLength;

            for (int i=0; i<4; i++) {
                cell4Width[i] = cell4PositionEnd[i] - cell4PositionStart[i];
                cell4Height[i] = cell4Length;
            }

            // Starts with the current sort mode, so getCellLength works before the first
            // refreshCells.
            cellContentSortCount = getPhotoSortModeCount();

            cellReusableLayouts = new Stack<>();
            cellUsedLayouts = new LinkedList<>();
            cellUsedLayoutMap = new LinkedHashMap<>();

            // On click listener
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection marking is kept only when the latest activity request code is the
                    // home gallery one; the click is forwarded in every case.
                    if(GalleryActivity.getLatestRequestCode() == GalleryActivity.defaultRequestCode("REQ_HOME_GALLERY_INTENT")) {
                        // The old selection is unmarked only if its album is the one shown and its
                        // index is still bound to a cell; cells recycled later are unmarked in
                        // refreshPosition.
                        if(pictureInfoList.getIndex() == selectedAlbumIndex) {
                            for (GalleryPhotoListItemLayout cellUsedLayout: cellUsedLayouts) {
                                if((Integer) cellUsedLayout.getTag() == selectedPhotoItemIndex) {
                                    cellUsedLayout.setSelected(false);
                                    break;
                                }
                            }
                        }

                        // Marks the clicked cell and records its album and index, so the next
                        // click can unmark it.
                        v.setSelected(true);

                        selectedAlbumIndex = pictureInfoList.getIndex();
                        selectedPhotoItemIndex = (Integer) v.getTag();
                    }

                    // The photo index comes from the tag, so it follows recycling.
                    if (onContentListener != null) {
                        onContentListener.onContentClick(v, (Integer) v.getTag());
                    }
                }
            };

            // Fixed pool of 150 cells created once. They are added as hidden children with tag
            // NO_POSITION, and refreshPosition takes from this stack.
            for (int i = 0; i < 150; i++) {
                GalleryPhotoListItemLayout pictureImageLayout = new GalleryPhotoListItemLayout(context);
                pictureImageLayout.setOnClickListener(onClickListener);
                pictureImageLayout.setTag(-1);
                pictureImageLayout.debugTag = i;
                pictureImageLayout.setVisibility(INVISIBLE);
                addView(pictureImageLayout);

                cellReusableLayouts.push(pictureImageLayout);
            }

            // 광고 추가
            if (GalleryAd.useAd()) {
                // The ad height reserves room in the grid height and row offsets; the adapter's
                // view is wrapped in a layout that fills the slot.
                adBannerHeight = GalleryAd.getAdapter().getPhotoListAdViewHeight();

                adBannerView = GalleryAd.getAdapter().getPhotoListAdView(context);
                adBannerLayout = new ControlBaseLayout(context);
                adBannerLayout.addView(adBannerView);
                adBannerLayout.setViewAlignment(ControlBaseLayout.ViewAlignment.FILL);
                addView(adBannerLayout);
            }

            // The loader thread starts with the view and runs until onDetachedFromWindow releases
            // it.
            loadThread = new LoadThread();
            loadThread.start();
        }


        /**
         * Offset to first index of that row: y = 1000 with cell 354 and spacing 4 gives row
         * floor(1000 / 358) = 2, which is index 6 with 3 columns. Negative offsets count as 0.
         */
        public int getFirstVisibleIndex(int y) {
            if (y < 0) y = 0;
            int firstRow = (int) Math.floor((float) y/ (getCellLength() + cellSpacingLength));
            return firstRow * cellContentSortCount;
        }

        public int getLastVisibleIndex(int bottom) {
            int constrainHeight = 0;
            // The grandparent is the scroll view that wraps the LinearLayout holding this grid, so
            // constrainHeight is the viewport height. It is 0 while the grid is detached.
            if (getParent() != null && getParent() instanceof ViewGroup) {
                ViewGroup parent = ((ViewGroup) getParent());
                if (parent.getParent() != null && parent.getParent() instanceof ViewGroup) {
                    constrainHeight = ((ViewGroup) parent.getParent()).getHeight();
                }
            }

            // Rounds up to the row after the viewport's bottom. E.g. bottom 1000 plus viewport
            // 1800 gives ceil(2800 / 358) = 8, which is index 24 with 3 columns; past the last
            // photo it returns count - 1, and -1 with no photos.
            int firstRow = (int) Math.ceil((float) (bottom + constrainHeight)/ (getCellLength() + cellSpacingLength));
            int lastIndex = firstRow * cellContentSortCount;
            if (firstRow * cellContentSortCount < cellContentCount) {
                return lastIndex;
            } else {
                return cellContentCount - 1;
            }
        }

        /**
         * Top offset of the row holding an index: index 7 with 3 columns casts 2.33 to row 2,
         * which gives 2 * (cell + spacing).
         */
        public int getScrollY(int index) {
            float rowSiz = (float) index/cellContentSortCount;
            return (int) rowSiz* (getCellLength() + cellSpacingLength);
        }

        public void clearReusableLayouts() {
            clearReusableLayouts(-1, -1);
        }

        /**
         * Frees every bound cell whose index is outside [startIndex, endIndex]; with (-1, -1) all
         * bound cells are freed, since their tags are at least 0.
         */
        public void clearReusableLayouts(int startIndex, int endIndex) {
            List<GalleryPhotoListItemLayout> clearLayouts = new LinkedList<>();
            for (GalleryPhotoListItemLayout cellUsedLayout : cellUsedLayouts) {
                int index = (int) cellUsedLayout.getTag();
                // Collected first and removed in a second loop, because removing from
                // cellUsedLayouts while iterating it would throw.
                if (index < startIndex || index > endIndex) {
                    clearLayouts.add(cellUsedLayout);
                }
            }

            for (GalleryPhotoListItemLayout clearLayout : clearLayouts) {
                cellUsedLayouts.remove(clearLayout);
                // Must run before setTag(-1), since the map key is the old tag.
                cellUsedLayoutMap.remove(clearLayout.getTag());

                // A freed cell is hidden and its bitmap cleared so that no old picture appears
                // when it is bound again.
                cellReusableLayouts.push(clearLayout);
                clearLayout.setTag(-1);
                clearLayout.setVisibility(INVISIBLE);
                clearLayout.clearBitmap();
            }
        }

        public void setOnContentListener(OnContentListener onContentListener) {
            this.onContentListener = onContentListener;
        }

        public int getCellLength() {
            if (cellContentSortCount == 3) {
                return cell3Length;
            } else {
                return cell4Length;
            }
        }

        public void refreshCells(int sortcount) {
            refreshCells(sortcount, cellContentCount);
        }

        /**
         * Sets the photo count and column count, then derives height. E.g. 10 photos in 3 columns
         * make 4 rows: 4 * 354 + 5 * 4 = 1436, with spacing above each row and below the last.
         */
        public void refreshCells(int sortCount, int startCount) {
            cellContentCount = startCount;
            cellContentSortCount = sortCount;
            cellContentLineCount = (int) Math.ceil((float) cellContentCount/cellContentSortCount);

            cellContentHeight = getCellLength() * cellContentLineCount
                    + (cellContentLineCount + 1)*cellSpacingLength;

            // Short content is stretched to the visible height; taller content gets one more
            // spacing below the ad.
            if (cellContentHeight + adBannerHeight < defaultContentHeight) {
                viewContentHeight = defaultContentHeight;
            } else {
                viewContentHeight = cellContentHeight + adBannerHeight + cellSpacingLength;
            }

            // Measured right away, so that the height is known before the parent's next layout
            // pass.
            measure(getMeasuredWidthAndState(), MeasureSpec.makeMeasureSpec(viewContentHeight, MeasureSpec.EXACTLY));

            // All cells are freed and the loader's generation counter is bumped, so queued or
            // running decodes for the old grid are discarded.
            clearReusableLayouts();
            loadThread.clearBitmapThread();
        }

        public void refreshPosition(int y, boolean isInitial) {
            refreshPosition(y, isInitial, null);
        }

        /**
         * Binds a free cell to each index in a window around y, after freeing cells outside that
         * window. The runnable runs after the posted layout request.
         */
        public void refreshPosition(int y, boolean isInitial, final Runnable runnable) {
            int startIndex;
            int endIndex;

            // 보여지는 Range 레이아웃 재활용
            if (isInitial) {
                // Both cases start 1.5 cells above y. The initial window ends with the viewport
                // below y, while scrolling also adds 1.5 cells below it.
                startIndex = getFirstVisibleIndex((int) (y - getCellLength()*1.5f));
                endIndex = getLastVisibleIndex(y);
            } else {
                startIndex = getFirstVisibleIndex((int) (y - getCellLength()*1.5f));
                endIndex = getLastVisibleIndex((int) (y + getCellLength()*1.5f));
            }

            clearReusableLayouts(startIndex, endIndex);

            int initialLoadCount = 0;

            // 뷰에 필요한 새로운 재활용 레이아웃 가져오기
            for (int i=startIndex; i<=endIndex; i++) {
                // Indexes that are already bound keep their cell and bitmap, so only newly
                // revealed indexes start a load.
                if (!cellUsedLayoutMap.containsKey(i)) {
                    GalleryPhotoListItemLayout pictureImageLayout = cellReusableLayouts.pop();
                    cellUsedLayouts.add(pictureImageLayout);
                    cellUsedLayoutMap.put(i, pictureImageLayout);
                    pictureImageLayout.setTag(i);
                    pictureImageLayout.setVisibility(VISIBLE);
                    pictureImageLayout.clearBitmap();
                    pictureImageLayout.setSelected(false);

                    // During an initial load, only the first cellContentSortCount * 2 newly bound
                    // cells decode on the calling thread; all others are queued for the loader.
                    if(isInitial && initialLoadCount < cellContentSortCount * 2) {
                        loadThread.addLoadBitmapSync(pictureImageLayout);
                        initialLoadCount++;
                    } else {
                        loadThread.addLoadBitmap(pictureImageLayout);
                    }
                }
            }

            // Layout is requested on the next UI message, so that onMeasure and onLayout place the
            // newly bound cells.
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


        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Only bound cells are placed; free cells stay hidden wherever they last were.
            for (GalleryPhotoListItemLayout pictureImageLayout : cellUsedLayouts) {
                int index = (int) pictureImageLayout.getTag();
                // Index to grid position: index 7 with 3 columns is column 1, row 2, so top = 2 *
                // (354 + 4) + 4 = 720 with the sizes above.
                int column = index%cellContentSortCount;
                int row = (int) Math.floor((float) index/cellContentSortCount);

                int l, t, r, b;
                if (cellContentSortCount == 3) {
                    l = cell3PositionStart[column];
                    r = cell3PositionEnd[column];
                    t = row*(cell3Length + cellSpacingLength) + cellSpacingLength;
                    b = t + cell3Length;
                } else {
                    l = cell4PositionStart[column];
                    r = cell4PositionEnd[column];
                    t = row*(cell4Length + cellSpacingLength) + cellSpacingLength;
                    b = t + cell4Length;
                }

                // 네 번째 라인부터 광고 바로 아래에 배치
                if (adBannerHeight > 0 && viewContentHeight > defaultContentHeight) {
                    if (row >= 3) {
                        t += adBannerHeight + cellSpacingLength;
                        b += adBannerHeight + cellSpacingLength;
                    }
                }

                pictureImageLayout.layout(l, t, r, b);
            }

            if (adBannerLayout != null && adBannerHeight > 0) {
                // 광고 배치
                int adBannerTop;
                // 이미지가 3줄 이상일 경우 광고 아래에 배치
                if (viewContentHeight > defaultContentHeight) {
                    // The slot starts one spacing below row 2: 3 * (354 + 4) + 4 = 1078, which is
                    // where row 3 would start without the ad.
                    adBannerTop = 3*(getCellLength() + cellSpacingLength) + cellSpacingLength;
                }
                // 이미지가 적어 3줄로 채워지지 않을 경우 마지막에 배치
                else {
                    // With short content the ad sits at the bottom of the stretched height, and
                    // rows are not shifted.
                    adBannerTop = viewContentHeight - adBannerHeight;
                }

                adBannerLayout.layout(0, adBannerTop,
                        getMeasuredWidth(), adBannerTop + adBannerHeight);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's own height is always viewContentHeight, whatever the parent asks for.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewContentHeight, MeasureSpec.EXACTLY));

            for (GalleryPhotoListItemLayout pictureImageLayout : cellUsedLayouts) {
                int index = (int) pictureImageLayout.getTag();
                int column = index % cellContentSortCount;

                int width, height;

                if (cellContentSortCount == 3) {
                    width = cell3Width[column];
                    height = cell3Height[column];
                } else {
                    width = cell4Width[column];
                    height = cell4Height[column];
                }

                // Cells are measured again only when their size changes, such as after a column
                // change.
                if (pictureImageLayout.getMeasuredWidth() != width || pictureImageLayout.getMeasuredHeight() != height) {
                    pictureImageLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                }
            }

            if (adBannerLayout != null && adBannerHeight > 0) {
                adBannerLayout.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(adBannerHeight, MeasureSpec.EXACTLY));
            }
        }

        public void refreshSubviewsForShowCompleted() {
        }

        /**
         * The ad view is reset when the list is hidden and loaded again in
         * refreshSubviewsForLoaded after each album load.
         */
        public void refreshSubviewsForHideCompleted() {
            if (adBannerView != null) {
                GalleryAd.getAdapter().resetPhotoListAdView(adBannerView);
            }
        }

        public void refreshSubviewsForLoaded() {
            if (adBannerView != null) {
                GalleryAd.getAdapter().loadPhotoListAdView(adBannerView, null, null, true);
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // A released loader cannot restart, so a new one is built, and it takes over the old
            // queue so that cells queued before the detach are still loaded.
            if (loadThread.releaseThread) {
                LoadThread oldThread = loadThread;
                loadThread = new LoadThread();
                loadThread.loadLayoutQueue = oldThread.loadLayoutQueue;
                loadThread.start();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            // This only sets the flag; the loop exits on its next pass and then shuts its pool
            // down.
            loadThread.release();
            super.onDetachedFromWindow();
        }

        /**
         * Cells & View Add & Delete Load Thread
         */
        private class LoadThread extends Thread {

            /**
             * Filled from the UI thread and drained by run, hence a concurrent queue; each entry
             * records the index its cell had when queued.
             */
            private Queue<LoadThreadObject> loadLayoutQueue = new ConcurrentLinkedQueue<>();
            /**
             * Generation counter: every refreshCells bumps it, and a decode started under an older
             * value is dropped.
             */
            private int clearBitmapThreadCount = 0;

            /**
             * Volatile, so the loop sees the flag set from the UI thread.
             */
            private volatile boolean releaseThread = false;
            private ThreadPoolExecutor bitmapThreadPool;

            public LoadThread() {
                super();

                // Three core and six maximum workers over an unbounded queue; with an unbounded
                // queue the pool does not grow past the three core threads.
                bitmapThreadPool = new ThreadPoolExecutor(3, 6,
                        1, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>());
            }

            /**
             * Returns null for a free cell or an unexpected error. Otherwise it returns a bitmap
             * from the cache, a newly decoded one, or the gallery_none placeholder when decoding
             * fails.
             */
            private Bitmap getBitmap(GalleryPhotoListItemLayout pictureImageLayout) {
                try {
                    Bitmap bitmap;

                    BitmapFactory.Options option = new BitmapFactory.Options();

                    BitmapFactory.Options smallBitmapOption = new BitmapFactory.Options();
                    // Fallback full-file decode at a quarter of the width and height.
                    smallBitmapOption.inSampleSize = 2*2;

                    int positionIndex = (int) pictureImageLayout.getTag();
                    if (positionIndex != NO_POSITION) {
                        GalleryPictureInfo pictureInfo = pictureInfoList.getPictureInfo(positionIndex);

                        int degree = pictureInfo.getOrientation();
                        float widthMagni = 1;
                        // Cache key is the photo id with a "P" prefix, so the same photo shares
                        // one cached bitmap across albums.
                        String uniqueKey = "P" + pictureInfo.getId();

                        if( GalleryStoreManager.getManager().existsCacheBitmap(uniqueKey)) {
                            bitmap = GalleryStoreManager.getManager().getCacheBitmap(uniqueKey);
                        } else {
                            try {
                                // On Android Q and later the resolver makes a 256 by 256 thumbnail
                                // and rotation is skipped. Older versions use the MINI_KIND
                                // thumbnail and then rotate by the stored orientation.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    bitmap = ((GalleryPhotoListItemLayout) pictureImageLayout)
                                    .getContext()
                                    .getContentResolver()
                                    .loadThumbnail(pictureInfo.getUri(), new Size(256, 256), new CancellationSignal());
                                    degree = 0;
                                } else {
                                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(ContentLayout.this.getContext().getContentResolver(),
                                    pictureInfo.getId(), MediaStore.Images.Thumbnails.MINI_KIND, option);
                                }

                                if(bitmap == null) {
                                    bitmap = BitmapFactory.decodeFile(pictureInfo.getUriPath(), smallBitmapOption);
                                }

                                // Forces the catch below, so a photo that cannot be decoded gets
                                // the placeholder and is not cached.
                                if (bitmap == null) {
                                    throw new RuntimeException();
                                }

                                int realWidth = bitmap.getWidth();
                                int realHeight = bitmap.getHeight();

                                // Scale from the longer side: above 512 becomes a quarter, above
                                // 256 half, else unchanged. E.g. 1024 x 768 becomes 256 x 192.
                                int bigger = realWidth > realHeight ? realWidth : realHeight;
                                if (bigger > 512) {
                                    widthMagni = (float) 0.25;
                                } else if (bigger > 256) {
                                    widthMagni = (float) 0.5;
                                }

                                // A new bitmap is only made when scaling or rotation is needed.
                                if (degree != 0 || widthMagni != 1) {
                                    int width = (int) ((float) bitmap.getWidth() * widthMagni);
                                    int height = (int) ((float) bitmap.getHeight() * widthMagni);

                                    Matrix matrix = new Matrix();
                                    matrix.setScale(widthMagni, widthMagni);
                                    // Rotation pivots on the center of the scaled size, after the
                                    // scale in the matrix.
                                    matrix.postRotate(degree, (float) width / 2, (float) height / 2);

                                    Bitmap outBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                            realWidth, realHeight, matrix, true);

                                    // The source is recycled only when createBitmap returned a new
                                    // object, since it can return the same bitmap unchanged.
                                    if (bitmap != outBitmap) {
                                        bitmap.recycle();
                                    }
                                    bitmap = outBitmap;
                                }

                                // A cache write failure is only logged, and the decoded bitmap is
                                // still returned.
                                try {
                                    GalleryStoreManager.getManager().saveCacheBitmap(bitmap, uniqueKey);
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                // 실패 시 기본 이미지로 대체
                                e.printStackTrace();
                                bitmap = null;
                            }
                        }

                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeResource(getContext().getResources(),
                                    GlobalResource.getId("drawable", "gallery_none"));
                        }

                        return bitmap;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            /**
             * Gives the cell the photo's pixel size before its bitmap arrives. The size is read
             * once by a bounds-only decode and stored on the picture info; it is swapped for 90
             * and 270 degree photos.
             */
            private void refreshLoadLayoutView(GalleryPhotoListItemLayout pictureImageLayout) {
                int positionIndex = (int) pictureImageLayout.getTag();
                GalleryPictureInfo pictureInfo = pictureInfoList.getPictureInfo(positionIndex);
                int degree = pictureInfo.getOrientation();

                if (!pictureInfo.isSized()) {
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(pictureInfo.getUriPath(), option);
                    pictureInfo.setSize(option.outWidth, option.outHeight);
                }

                if (degree == 0 || degree == 180) {
                    pictureImageLayout.setBitmapSize(pictureInfo.getWidth(), pictureInfo.getHeight());
                } else {
                    pictureImageLayout.setBitmapSize(pictureInfo.getHeight(), pictureInfo.getWidth());
                }

                // The 3-column grid fits the whole image in the cell; all other column counts fill
                // the cell.
                if (cellContentSortCount == 3) {
                    pictureImageLayout.setFill(false);
                } else {
                    pictureImageLayout.setFill(true);
                }

                pictureImageLayout.refreshBaseLayout();
            }

            /**
             * Sizing runs on the calling UI thread; only the decode is left to the loader.
             */
            public void addLoadBitmap(final GalleryPhotoListItemLayout pictureImageLayout) {
                refreshLoadLayoutView(pictureImageLayout);
                addLoadThreadObject(new LoadThreadObject(pictureImageLayout));
            }

            /**
             * Decodes and sets the bitmap on the calling thread; used only for the first rows of
             * an initial load.
             */
            public void addLoadBitmapSync(final GalleryPhotoListItemLayout pictureImageLayout) {
                Bitmap bitmap = getBitmap(pictureImageLayout);
                refreshLoadLayoutView(pictureImageLayout);
                pictureImageLayout.setBitmap(bitmap);
            }

            public void addLoadThreadObject(LoadThreadObject loadThreadObject) {
                loadLayoutQueue.add(loadThreadObject);
            }

            public void clearBitmapThread() {
                clearBitmapThreadCount += 1;
            }

            public LoadThreadObject getLoadThreadObject() {
                return loadLayoutQueue.poll();
            }

            public void release() {
                releaseThread = true;
            }

            /**
             * Polls the queue, skips entries whose cell was rebound since they were queued, and
             * hands the rest to the pool; it sleeps briefly when the queue is empty.
             */
            @Override
            public void run() {
                while (!releaseThread) {
                    if (!loadLayoutQueue.isEmpty()) {
                        LoadThreadObject t = null;
                        try {
                            t = getLoadThreadObject();
                        } catch (Exception e) {
                            // no thing
                        }

                        if (t != null) {
                            final GalleryPhotoListItemLayout loadLayout = t.getItemLayout();
                            final int itemIndex = t.getItemPosition();
                            final int currentIndex = (int) t.getItemLayout().getTag();
                            // Snapshot of the generation when the decode is handed to the pool, to
                            // compare with later values.
                            final int nowBitmapThreadCount = clearBitmapThreadCount;

                            // A cell rebound to another index since it was queued is dropped here,
                            // before any decode starts.
                            if (currentIndex != NO_POSITION && itemIndex == currentIndex) {
                                bitmapThreadPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The check is repeated before the decode, after it, and
                                        // again on the main thread, because the cell can be
                                        // recycled or the grid reset at any of these points.
                                        if (currentIndex == (int) loadLayout.getTag() && nowBitmapThreadCount == clearBitmapThreadCount) {
                                            final Bitmap bitmap = getBitmap(loadLayout);

                                            if (currentIndex == (int) loadLayout.getTag() && nowBitmapThreadCount == clearBitmapThreadCount) {
                                                // The bitmap is set on the main thread, and the
                                                // worker waits there so the last check and the set
                                                // happen together on the UI thread.
                                                GlobalThread.runSyncOnMain(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (currentIndex == (int) loadLayout.getTag() && nowBitmapThreadCount == clearBitmapThreadCount) {
                                                            loadLayout.setBitmap(bitmap);
                                                            loadLayout.showPictureImageView();
                                                        }
                                                    }
                                                });
                                            }
                                        }

                                        // Short pause after each job, so workers do not take the
                                        // queue back-to-back.
                                        GlobalThread.sleepCurrentThreadUnException(0.0025f);
                                    }
                                });
                            }
                        } else {
                            GlobalThread.sleepCurrentThreadUnException(0.05f);
                        }
                    } else {
                        GlobalThread.sleepCurrentThreadUnException(0.05f);
                    }
                }

                // Stops the pool after the loop ends; jobs already queued in it still run.
                bitmapThreadPool.shutdown();
            }

            private class LoadThreadObject {
                private GalleryPhotoListItemLayout itemLayout;
                private Object tag;

                public LoadThreadObject(GalleryPhotoListItemLayout itemLayout) {
                    this.itemLayout = itemLayout;
                    // The tag is copied when the entry is made, so run can tell whether the cell
                    // was rebound while it waited in the queue.
                    this.tag = itemLayout.getTag();
                }

                public GalleryPhotoListItemLayout getItemLayout() {
                    return itemLayout;
                }

                public int getItemPosition() {
                    return (int) this.tag;
                }
            }
        }
    }

    /**
     * PhotoListener
     */
    public interface OnPhotoListListener {
        void onItemClick(View contentView, int index);
        void onLoaded();
        void onAdClick();
    }
}
