/*
 * Builds a horizontally scrolling strip of film-filter thumbnails, one FilmFilterView per
 * PresetFilter, placed by absolute x inside a RelativeLayout that sits in a HorizontalScrollView.
 * init creates the views, the four shadow bitmaps they all share and the content width, then waits
 * for the scroll view's first non-empty layout to place the content. Sizes are fetched by method
 * name on the runtime class through GlobalClass, from the static getters here. Clicks go out
 * through EventListener. changeSelectedFilterView widens the selected cell, shifts the other cells
 * and scrolls, either at once or as one 0.2 animation, and release frees the views and the shared
 * bitmaps.
 */
package com.privodex.film;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.engine.BitmapJavaEngine;
import com.privodex.engine.preset.PresetFilter;
import com.privodex.geometry.Rect;
import com.privodex.geometry.Size;
import com.privodex.GlobalAnimator;
import com.pelratec.GlobalClass;
import com.privodex.global.GlobalResource;
import com.privodex.ui.HorizontalScrollView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class FilmFilterBar extends ConstraintLayout {

    private static final String TAG = FilmFilterBar.class.getSimpleName();

    /**
     * Callback for taps on a thumbnail; it receives the bar, the tapped view and that view's
     * preset.
     */
    public interface EventListener {
        void onFilmFilterClicked(FilmFilterBar filterBar, FilmFilterView filterView, PresetFilter filter);
    }

    // Event listener
    private EventListener eventListener;

    // Scroll view
    private HorizontalScrollView scrollView;
    /**
     * Holds every filter view; each one is placed by setX and setY rather than by layout rules.
     */
    private RelativeLayout contentLayout;
    /**
     * Same order as the preset list; this order drives cell positions and the previous-before-new
     * check in changeSelectedFilterView.
     */
    public ArrayList<FilmFilterView> filterViewList;

    // Selected filter view
    public FilmFilterView selectedFilterView;

    // Size
    private Size filterViewSize = null;
    /**
     * Filled in init; the selected size is also the frame every view is created with.
     */
    private Size filterViewSelectedSize = null;
    private int filterViewRollViewSelectedWidth = 0;
    private int filterViewPaddingWidth = 0;
    private int filterViewMarginWidth = 0;

    /**
     * Total content width in pixels; it grows by the roll width once, on the first selection.
     */
    private int contentLayoutWidth;

    // Shadow bitmap
    private Bitmap shadowCaseBitmap;
    private Bitmap shadowCaseSolidBitmap;
    private Bitmap shadowRollBitmap;
    private Bitmap shadowRollSolidBitmap;

    // Extra size
    private int contentExtraTopPadding;

    public FilmFilterBar(Context context, ArrayList<PresetFilter> presetFilterList, Bitmap rollImage) {
        super(context);

        init(context, presetFilterList, rollImage);
    }

    /**
     * Class instantiated for each thumbnail in init; it must have a public constructor taking a
     * Context.
     */
    public static Class getFilmFilterViewClass() {
        return FilmFilterView.class;
    }

    /**
     * Selected cells are getPxInt(61) wide and unselected cells getPxInt(47), both getPxInt(63)
     * high. The 61 - 47 = 14 gap equals the argument used by getFilterViewRollViewSelectedWidth.
     */
    public static Size getFilterViewSize(boolean selected) {
        if ( selected ) {
            int width = GlobalResource.getPxInt(61);
            int height = GlobalResource.getPxInt(63);
            return new Size(width, height);
        } else {
            int width = GlobalResource.getPxInt(47);
            int height = GlobalResource.getPxInt(63);
            return new Size(width, height);
        }
    }

    public static int getFilterViewRollViewSelectedWidth() {
        return GlobalResource.getPxInt(14);
    }

    public static int getFilterViewPaddingWidth() {
        return GlobalResource.getPxInt(9);
    }

    public static int getFilterViewMarginWidth() {
        return GlobalResource.getPxInt(9);
    }

    /**
     * Negative value; init stores it in contentExtraTopPadding.
     */
    public static int getDefaultContentExtraTopPadding() {
        return -GlobalResource.getPxInt(2);
    }

    // Shadow style
    private int getShadowLength() {
        return GlobalResource.getPxInt(7);
    }

    private int getShadowStrength() {
        return GlobalResource.getPxInt(4);
    }

    private int getShadowStrengthSolid() {
        return GlobalResource.getPxInt(1);
    }

    private int getShadowColor() {
        // Translucent white, alpha 191 of 255.
        return Color.argb(191, 255, 255, 255);
    }

    /**
     * The solid variant passes the smaller getShadowStrengthSolid value and 255 as the last
     * argument; the soft variant passes getShadowStrength and 200.
     */
    public Bitmap createShadowBitmap(Bitmap bitmap, boolean solid) {
        if ( solid ) {
            return BitmapJavaEngine.createShadowBitmap(bitmap, getShadowLength(),
                    getShadowColor(), getShadowStrengthSolid(), 255);
        } else {
            return BitmapJavaEngine.createShadowBitmap(bitmap, getShadowLength(),
                    getShadowColor(), getShadowStrength(), 200);
        }
    }

    public void init(Context context, ArrayList<PresetFilter> presetFilterList, Bitmap rollImage) {
        // Clipping is turned off on the bar, the scroll view and the content, so children may draw
        // outside their own bounds.
        this.setClipChildren(false);
        this.setClipToPadding(false);

        contentExtraTopPadding = getDefaultContentExtraTopPadding();

        Constraints.LayoutParams scrollViewParams = new Constraints.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);

        // Initialize scroller
        scrollView = new HorizontalScrollView(context);
        scrollView.setClipChildren(false);
        scrollView.setClipToPadding(false);

        scrollView.setLayoutParams(scrollViewParams);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        addView(scrollView);

        contentLayout = new RelativeLayout(context);
        contentLayout.setClipChildren(false);
        contentLayout.setClipToPadding(false);

        // Create filter views and add them to the content layout
        filterViewList = new ArrayList<FilmFilterView>();

        // Cells start one margin in from the left edge.
        int posX = getFilterViewMarginWidth();
        try {
            // Looked up by name on this.getClass(). A failure only prints the trace and leaves
            // these sizes at null or 0.
            filterViewSize = (Size) GlobalClass.invoke(FilmFilterBar.this,
                    GlobalClass.getMethod(this.getClass(), "getFilterViewSize", boolean.class), false);
            filterViewSelectedSize = (Size) GlobalClass.invoke(FilmFilterBar.this,
                    GlobalClass.getMethod(this.getClass(), "getFilterViewSize", boolean.class), true);
            filterViewRollViewSelectedWidth = (int) GlobalClass.invoke(FilmFilterBar.this,
                    GlobalClass.getMethod(this.getClass(), "getFilterViewRollViewSelectedWidth"));
            filterViewPaddingWidth = (int) GlobalClass.invoke(FilmFilterBar.this,
                    GlobalClass.getMethod(this.getClass(), "getFilterViewPaddingWidth"));
            filterViewMarginWidth = (int) GlobalClass.invoke(FilmFilterBar.this,
                    GlobalClass.getMethod(this.getClass(), "getFilterViewMarginWidth"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shadow bitmaps from the first preset image and the roll image
        String originalImageName = presetFilterList.get(0).imageName;
        // Requires a non-empty preset list and an image name containing a dot; the extension is
        // cut off before the drawable is loaded. The loaded bitmap is recycled as soon as the two
        // case shadows exist.
        Bitmap originalImageBitmap = GlobalResource.getBitmapFromDrawable(originalImageName.substring(0, originalImageName.lastIndexOf(".")));
        shadowCaseBitmap = createShadowBitmap(originalImageBitmap, false);
        shadowCaseSolidBitmap = createShadowBitmap(originalImageBitmap, true);
        // All four shadow bitmaps are created once here and handed to every view.
        shadowRollBitmap = createShadowBitmap(rollImage, false);
        shadowRollSolidBitmap = createShadowBitmap(rollImage, true);
        originalImageBitmap.recycle();

        for ( int i=0; i < presetFilterList.size(); i++ ) {
            PresetFilter preset = presetFilterList.get(i);

            Rect rect = new Rect(posX, 0, filterViewSelectedSize.width, filterViewSelectedSize.height);

            RelativeLayout.LayoutParams filterLayout = new RelativeLayout.LayoutParams(rect.width(), rect.height());

            FilmFilterView view = null;
            try {
                // Instantiate the filter view class reflectively
                Class[] parameterTypes = {Context.class};
                Class clazz = getFilmFilterViewClass();
                Constructor constructor = clazz.getConstructor(parameterTypes);
                view = (FilmFilterView) constructor.newInstance(context);
                // Every view starts at the selected frame size; changeSelectedFilterView later
                // resizes the views according to their preset names.
                view.init(context, filterViewSelectedSize, preset, rollImage, filterViewRollViewSelectedWidth);
                view.setShadowBitmap(shadowCaseBitmap, shadowCaseSolidBitmap, shadowRollBitmap, shadowRollSolidBitmap);
                view.setX(rect.left());
                view.setY(rect.top());
                view.setLayoutParams(filterLayout);
                view.setOnClickListener(filterClickListener);

            } catch (Exception e) {
                e.printStackTrace();
            }

            filterViewList.add(view);
            contentLayout.addView(view);

            // Cells advance by the unselected width plus padding, so a view created at the
            // selected width overlaps the next one. A 61-wide view on a 56 step overlaps by 5.
            posX += filterViewSize.width + filterViewPaddingWidth;
        }

        scrollView.addView(contentLayout);

        // Content width: filter views plus the trailing margin
        contentLayoutWidth = posX;
        // posX ends one padding past the last cell, so that padding is removed and a closing
        // margin is added. Taking getPxInt as returning its argument, three presets give 9 + 3·56
        // = 177, then 168, then 177, leaving a margin on each side.
        contentLayoutWidth -= filterViewPaddingWidth;
        contentLayoutWidth += filterViewMarginWidth;

        scrollView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The scroll view has no size before its first layout, so centring waits until
                // both dimensions are non-zero. The listener then removes itself, so this runs
                // once.
                if (v.getWidth() != 0 && v.getHeight() != 0) {

                    refreshContentLayout();

                    scrollView.removeOnLayoutChangeListener(this);
                }
            }
        });
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void refreshSubviews() {
        refreshContentLayout();
    }

    public ArrayList<GlobalAnimator.ViewValuesHolder> refreshContentLayout() {
        return refreshContentLayout(false);
    }

    /**
     * Centres the content horizontally when it is narrower than the scroll view and otherwise pins
     * it to x 0; in both cases the content is centred vertically. With animate set, the positions
     * come back as holders for the caller to run; otherwise they are applied at once and the list
     * is empty.
     */
    public ArrayList<GlobalAnimator.ViewValuesHolder> refreshContentLayout(boolean animate) {

        ArrayList<GlobalAnimator.ViewValuesHolder> holderList = new ArrayList<GlobalAnimator.ViewValuesHolder>();

        Size size = null;
        try {
            size = (Size) GlobalClass.invoke(FilmFilterBar.this,
                    GlobalClass.getMethod(FilmFilterBar.this.getClass(), "getFilterViewSize", boolean.class), false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cast expects the scroll view to give its child FrameLayout.LayoutParams.
        FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        if ( contentLayoutWidth < this.scrollView.getWidth() ) {
            contentLayoutParams.width = contentLayoutWidth;
            contentLayoutParams.height = size.height;

            // Integer division happens before the float assignment: a 400-wide scroll view with
            // 177 of content gives (400 - 177) / 2 = 111.
            float contentLayoutStartXPos = (this.scrollView.getWidth()-contentLayoutWidth) / 2;
            float contentLayoutStartYPos = (this.scrollView.getHeight()-size.height) / 2;

            if ( animate ) {
                // Animate with content view
                holderList.add(GlobalAnimator.getVVH(contentLayout,
                        GlobalAnimator.getTranslationXYHolder(contentLayoutStartXPos, contentLayoutStartYPos)));

            } else {
                contentLayout.setX(contentLayoutStartXPos);
                contentLayout.setY(contentLayoutStartYPos);
            }

        } else {
            contentLayoutParams.width = contentLayoutWidth;
            contentLayoutParams.height = size.height;

            float contentLayoutStartYPos = (this.scrollView.getHeight()-size.height) / 2;

            if ( animate ) {
                // Animate with content view
                holderList.add(GlobalAnimator.getVVH(contentLayout,
                        GlobalAnimator.getTranslationXYHolder(0, contentLayoutStartYPos)));

            } else {
                contentLayout.setX(0);
                contentLayout.setY(contentLayoutStartYPos);
            }
        }

        contentLayout.setLayoutParams(contentLayoutParams);

        return holderList;
    }

    /**
     * Matches by reference, not by equals; returns null when no view holds that preset.
     */
    public FilmFilterView getFilterView(PresetFilter filter) {
        for ( FilmFilterView view : filterViewList ) {
            if ( view.filter == filter ) {
                return view;
            }
        }
        return null;
    }

    public void changeSelectedFilterView(FilmFilterView selectedFilterView) {
        changeSelectedFilterView(selectedFilterView, false, null);
    }

    /**
     * Steps 1 to 5 are the same in both branches. The animated branch sets frame sizes at once but
     * collects positions and the scroll offset for a single animateViews call over 0.2, the same
     * duration as its setSelected calls. There, completion is invoked from the Runnable given to
     * animateViews.
     */
    public void changeSelectedFilterView(final FilmFilterView selectedFilterView, boolean animated, final Runnable completion) {
        int startPosX = 0;
        try {
            startPosX = (int) GlobalClass.invoke(FilmFilterBar.this,
                    GlobalClass.getMethod(FilmFilterBar.this.getClass(), "getFilterViewMarginWidth"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Raised to the top of the draw order so it draws over its neighbours where frames
        // overlap.
        contentLayout.bringChildToFront(selectedFilterView);

        // Only the first selection widens the content, by the roll width; later selections leave
        // the width unchanged.
        if ( this.selectedFilterView == null ) {
            contentLayoutWidth += filterViewRollViewSelectedWidth;
        }

        if ( ! animated ) {
            int previousIndex = -1;
            if (this.selectedFilterView != null) {
                // 1. change previous filter cell to unselected state
                this.selectedFilterView.setSelected(false);
                previousIndex = filterViewList.indexOf(this.selectedFilterView);
            }

            // 2. modify content layout width
            refreshContentLayout();

            // 3. update new selected view value
            this.selectedFilterView = selectedFilterView;
            this.selectedFilterView.setSelected(true);

            // 4. update each filter cell frame
            int posX = startPosX;
            for (FilmFilterView filterView : filterViewList) {
                Size filterSize = null;
                // Frame size depends on the preset name, not on selection: names containing NORMAL
                // get the small frame, and every other cell gets the large one.
                if (filterView.filter.name.contains("NORMAL")) {
                    filterSize = filterViewSize;
                } else {
                    filterSize = filterViewSelectedSize;
                }

                // 4.1. Change filter cell frame
                RelativeLayout.LayoutParams childLayoutParams = (RelativeLayout.LayoutParams) filterView.getLayoutParams();
                childLayoutParams.width = filterSize.width;
                childLayoutParams.height = filterSize.height;
                filterView.setLayoutParams(childLayoutParams);

                filterView.setX(posX);
                filterView.setY(0);
                // Only the selected cell advances posX by its own frame width; the others step by
                // the unselected width. Example with margin 9, padding 9 and sizes 47 and 61:
                // selecting cell 1 of three non-NORMAL cells puts them at 9, 65 and 135 instead of
                // 9, 65 and 121.
                posX += (filterView == selectedFilterView) ? filterSize.width + filterViewPaddingWidth : filterViewSize.width + filterViewPaddingWidth;
            }

            // 5. execute scroll view move
            int scrollViewMoveToX = 0;
            int selectedCellIndex = filterViewList.indexOf(selectedFilterView);
            scrollViewMoveToX = (int) selectedFilterView.getX();
            // The target starts at the cell's x and moves left by the roll width when the previous
            // selection came before the new one in the list.
            if (previousIndex != -1 && previousIndex < selectedCellIndex) {
                scrollViewMoveToX -= filterViewRollViewSelectedWidth;
            }

            // Scroll to center
            scrollViewMoveToX = scrollView.getScrollOffsetXToDisplayCenter(scrollViewMoveToX, filterViewSize.width);

            scrollView.setScrollX(scrollViewMoveToX);

            // Run completion
            if (completion != null) {
                completion.run();
            }

        } else {
            final Size lastFilterViewSize = filterViewSize;
            final Size lastFilterViewSelectedSize = filterViewSelectedSize;
            final int lastFilterViewPaddingWidth = filterViewPaddingWidth;
            final int lastFilterViewRollViewSelectedWidth = filterViewRollViewSelectedWidth;

            final ArrayList<GlobalAnimator.ViewValuesHolder> animatorHolderList = new ArrayList<GlobalAnimator.ViewValuesHolder>();

            int previousIndex = -1;
            if (this.selectedFilterView != null) {
                // 1. change previous filter cell to unselected state
                this.selectedFilterView.setSelected(false, 0.2f);
                previousIndex = filterViewList.indexOf(this.selectedFilterView);
            }

            // 2. modify content layout width
            animatorHolderList.addAll(refreshContentLayout(true));

            // 3. update new selected view value
            this.selectedFilterView = selectedFilterView;
            this.selectedFilterView.setSelected(true, 0.2f);

            // 4. update each filter cell frame
            int posX = startPosX;
            for (FilmFilterView filterView : filterViewList) {
                Size filterSize = null;
                if (filterView.filter.name.contains("NORMAL")) {
                    filterSize = lastFilterViewSize;
                } else {
                    filterSize = lastFilterViewSelectedSize;
                }

                // 4.1. Change filter cell frame
                RelativeLayout.LayoutParams childLayoutParams = (RelativeLayout.LayoutParams) filterView.getLayoutParams();
                childLayoutParams.width = filterSize.width;
                childLayoutParams.height = filterSize.height;
                filterView.setLayoutParams(childLayoutParams);

                // 4.2. Add animation holder
                animatorHolderList.add(GlobalAnimator.getVVH(filterView,
                        GlobalAnimator.getTranslationXYHolder(posX, 0)));

                // Same stepping rule as the immediate branch, using the copied sizes.
                posX += (filterView == selectedFilterView) ? filterSize.width + lastFilterViewPaddingWidth : lastFilterViewSize.width + lastFilterViewPaddingWidth;
            }

            // 5. execute scroll view move
            int scrollViewMoveToX = 0;
            int selectedCellIndex = filterViewList.indexOf(selectedFilterView);
            // getX still reports the position from before this change, because translations are
            // only collected here and run later by animateViews.
            scrollViewMoveToX = (int) selectedFilterView.getX();
            if (previousIndex != -1 && previousIndex < selectedCellIndex) {
                scrollViewMoveToX -= lastFilterViewRollViewSelectedWidth;
            }

            // Scroll to center
            scrollViewMoveToX = scrollView.getScrollOffsetXToDisplayCenter(scrollViewMoveToX, lastFilterViewSize.width);

            // Add scroll view animation
            animatorHolderList.add(GlobalAnimator.getVVH(scrollView,
                    GlobalAnimator.getScrollXHolder(scrollViewMoveToX)));

            // Run all animations together
            GlobalAnimator.animateViews(0.2f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> animatorList) {
                    // Content, every cell and the scroll offset are handed to animateViews in this
                    // single list.
                    viewValuesHolderList.addAll(animatorHolderList);
                }

            }, new Runnable() {
                @Override
                public void run() {

                    // Run completion
                    if (completion != null) {
                        completion.run();
                    }
                }
            });
        }
    }

    private OnClickListener filterClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {

            // Taps are ignored while no listener is set; the cast holds because init attaches this
            // listener only to filter views.
            if ( eventListener != null ) {
                FilmFilterView filterView = (FilmFilterView) view;
                eventListener.onFilmFilterClicked(FilmFilterBar.this, filterView, filterView.filter);
            }
        }
    };

    public void release() {

        // Views are released before the shared shadow bitmaps are recycled; the null checks and
        // resets make a second call do nothing.
        if( filterViewList != null ){
            for (int i = 0; i < filterViewList.size(); i++) {
                filterViewList.get(i).release();
            }
            filterViewList.clear();
            filterViewList = null;
        }

        if (shadowCaseBitmap != null) {
            shadowCaseBitmap.recycle();
        }
        shadowCaseBitmap = null;

        if (shadowCaseSolidBitmap != null) {
            shadowCaseSolidBitmap.recycle();
        }
        shadowCaseSolidBitmap = null;

        if (shadowRollBitmap != null) {
            shadowRollBitmap.recycle();
        }
        shadowRollBitmap = null;

        if (shadowRollSolidBitmap != null) {
            shadowRollSolidBitmap.recycle();
        }
        shadowRollSolidBitmap = null;
    }

}
