/*
 * Shows filter presets as a horizontally scrolling row grouped by category, with a favorites group
 * at index 0 and a premium group that has its own thumbnail names. Item positions and total width
 * add an extra gap per group, leaving out the gap of an empty favorites group. When a pooled
 * layout is rebound, refreshValue sets its thumbnail, then its selected state, then its favorite
 * icon. Thumbnails are cached by filter name in a map that is only read or written inside
 * main-thread callbacks. destroy sets a flag, stops the queue, recycles every cached bitmap and
 * nulls the map so late callbacks recycle their own bitmaps.
 */
package com.privodex.ui.filter;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.app.AppThread;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ReusablePool;
import com.privodex.ui.quick.QuickItemLayout;
import com.privodex.ui.quick.QuickItemScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

public class FilterItemQuickItemScrollView extends QuickItemScrollView<PresetTheme, PresetFilter> {

    /*
     * Protocol
     */

    public interface ItemRunnable {
        /**
         * Called by findItemLayout once for each pooled layout whose item and category match.
         */
        void run(FilterItemQuickItemLayout layout);
    }

    /*
     * Property
     */

    private ArrayList<String> mFavoriteFilterNames;
    /**
     * Name of the favorite most recently inserted or removed; refreshFavoriteIconView uses it
     * once, for the first matching layout outside the favorites group, and then clears it.
     */
    private String mRecentChangedFavoriteItemName;

    /**
     * Stored upper-cased by its setter; every comparison against it ignores case.
     */
    private String mSelectedCategoryName;
    private String mSelectedItemName;
    /**
     * Set only when refreshSelectedFilterLayout finds a match, so it keeps the last matching
     * layout until another one matches or destroy clears it.
     */
    private FilterItemQuickItemLayout mSelectedItemLayout;

    /**
     * Thumbnail cache keyed by filter name; it is set to null in destroy, which every posted
     * callback checks before using it.
     */
    protected HashMap<String, Bitmap> mThumbnailMap;
    protected ThreadPoolExecutor mThumbnailQueue;
    /**
     * Placeholder shown while a thumbnail is loading; destroy recycles it, so the view owns it
     * once it is set.
     */
    protected Bitmap mThumbnailBitmap;

    /**
     * Lets onRelayLayoutFront skip layout work once teardown has started.
     */
    protected boolean mDestroyed;

    /*
     * Constructor & Destructor
     */

    public FilterItemQuickItemScrollView(Context context) {
        super(context);
    }

    public FilterItemQuickItemScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterItemQuickItemScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*
     * Initialize
     */

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // Lets child layouts draw outside this view's bounds instead of being cut off at its
        // edges.
        setClipChildren(false);

        mThumbnailMap = new HashMap<>();
        mThumbnailQueue = AppThread.getSingleThreadPool(30, 100);

        mDestroyed = false;
    }

    /*
     * Override
     */

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /*
     * Public - Destroy
     */

    @Override
    public void destroy() {
        // Raised before super.destroy so that any relayout triggered during teardown is already
        // skipped.
        mDestroyed = true;

        super.destroy();

        if (mThumbnailQueue != null) {
            // shutdownNow drops queued thumbnail tasks, so their main-thread completions are never
            // posted.
            mThumbnailQueue.shutdownNow();
            mThumbnailQueue = null;
        }

        if (mThumbnailMap != null) {
            HashMap<String, Bitmap> thumbnailMap = mThumbnailMap;

            // Nulled before recycling so that callbacks already posted to the main thread see null
            // and recycle their own bitmap instead of writing into this map.
            mThumbnailMap = null;

            Set<String> keys = thumbnailMap.keySet();

            for( String key: keys ){
                Bitmap bitmap = thumbnailMap.get(key);

                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            thumbnailMap.clear();
        }

        if (mItemLayoutPool != null) {
            // Wrapped so that a failure here does not stop the rest of the cleanup below.
            try {
                mItemLayoutPool.refreshKeys(null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mSelectedItemLayout = null;

        if (mFavoriteFilterNames != null) {
            mFavoriteFilterNames.clear();
            mFavoriteFilterNames = null;
        }

        if (mThumbnailBitmap != null) {
            mThumbnailBitmap.recycle();
            mThumbnailBitmap = null;
        }
    }

    /*
     * Public - Custom Callback
     */

    public int getCategoryColor(String categoryName, String itemName) {
        return FilterItemQuickItemLayout.getCategoryColor(categoryName, itemName);

    }

    /*
     * Public - Getter / Setter
     */

    @Override
    public int getAdapterTotalWidth() {

        int itemCount = mAdapter.getTotalItemCount();
        int extraPadding = 0;

        if (itemCount > 0) {

            // Group index of the last item; each group after the first adds one extra gap.
            int g = mAdapter.getGroupIndex(itemCount - 1);

            extraPadding = getExtraCategoryPadding();
            // Example: marginStart 10, marginEnd 10, width 60, padding 4, 5 items, last group 2,
            // extra 20, favorites not empty: 10+10+64*5-4+2*20 = 376. The -4 removes the gap after
            // the last item. With favorites empty, only one extra gap is counted, giving 356.
            int altPadding = (isFavoriteCategoryEmpty() && g > getFavoriteCategoryIndex() ? g - 1 : g) * extraPadding;

            return getMarginStart() + refStyle.marginEnd +
                    (mLayoutWidth + refStyle.paddingWidth) * itemCount - refStyle.paddingWidth +
                    altPadding;

        }

        return 0;
    }

    @Override
    protected int getPosition(int index) {
        int g = mAdapter.getGroupIndex(index);

        int extraPadding = getExtraCategoryPadding();
        int altFavoritePadding = (isFavoriteCategoryEmpty() && g > getFavoriteCategoryIndex() ? g - 1 : g);
        int altPadding = (extraPadding) * altFavoritePadding;

        // Example, using the numbers above with favorites not empty: index 3 in group 1 is at 10 +
        // 64*3 + 20 = 222.
        return getMarginStart() + (mLayoutWidth + refStyle.paddingWidth) * index + altPadding;
    }

    @Override
    protected int getFrontIndex(int relayScrollPosition) {
        // Rough first visible index with two items of slack, clamped at 0. Example: scroll 500,
        // marginStart 10, step 64: floor(490/64) = 7, minus 2 gives 5.
        int frontIndex = (int)Math.floor((double) (relayScrollPosition - getMarginStart()) / (mLayoutWidth + refStyle.paddingWidth)) - 2;
        if (frontIndex < 0) frontIndex = 0;

        // Moves back by as many whole item widths as that index's group gaps cover. Example: group
        // 1, extra 20, width 60: floor(20/60) = 0, so the front index stays 5.
        return frontIndex - (int)Math.floor((double) (mAdapter.getGroupIndex(frontIndex) * (getExtraCategoryPadding())) / mLayoutWidth);
    }

    protected Bitmap getCategoryThumbnailBitmap(PresetFilter filter) {
        return ((BitmapDrawable) GlobalResource.getDrawable(filter.getImageName())).getBitmap();
    }

    protected Bitmap getCategoryThumbnailBitmap(String categoryName, PresetFilter filter) {
        // The premium group is matched ignoring case, and its thumbnails come from a separate
        // naming scheme.
        if (categoryName.equalsIgnoreCase(getPremiumCategoryName())) {
            return getPremiumCategoryThumbnailBitmap(filter.name);
        } else {
            return getCategoryThumbnailBitmap(filter);
        }
    }

    protected Bitmap getPremiumCategoryThumbnailBitmap(String filterName) {
        // An English locale keeps the lower-casing the same whatever the device language is.
        String lowerName = filterName.toLowerCase(Locale.ENGLISH);
        String imageName = "filter_premium_" + lowerName;

        // Exceptions
        if (filterName.equalsIgnoreCase("la mer")) {
            imageName = "filter_premium_lamer";
        } else if (filterName.equalsIgnoreCase("5:30 am")) {
            imageName = "filter_premium_530am";
        } else if (filterName.equalsIgnoreCase("LALA LAND")) {
            imageName = "filter_premium_lalaland";
        } else if (filterName.equalsIgnoreCase("MILKY WAY")) {
            imageName = "filter_premium_milkyway";
        } else if (filterName.equalsIgnoreCase("CITY LIGHTS")) {
            imageName = "filter_premium_citylights";
        }

        return ((BitmapDrawable) GlobalResource.getDrawable(imageName)).getBitmap();
    }

    public int getFavoriteCategoryIndex() { return 0; }

    public String getFavoriteCategoryName() {
        return "FAVORITES";
    }

    public ArrayList<String> getFavoriteItemList() {
        return mFavoriteFilterNames;
    }

    public String getPremiumCategoryName() {
        return "PREMIUM";
    }

    public String getSelectedCategoryName() {
        return mSelectedCategoryName;
    }
    private void setSelectedCategoryName(String selectedCategoryName) {
        mSelectedCategoryName = selectedCategoryName.toUpperCase(); }

    private String getSelectedItemName() {
        return mSelectedItemName;
    }

    private void setSelectedItemName(String selectedItemName) {
        mSelectedItemName = selectedItemName.toUpperCase(); };

    public FilterItemQuickItemLayout getSelectedItemLayout() {
        return mSelectedItemLayout;
    }

    private void setSelectedItemLayout(FilterItemQuickItemLayout selectedItemLayout) { mSelectedItemLayout = selectedItemLayout; }

    public void insertFavoriteItemName(int favoriteIndex, String favoriteItemName) {
        // Marks the name so that its layout in its own category is refreshed once with the
        // deactivate flag set. This needs setFavoriteItemNames to have created the list first.
        mFavoriteFilterNames.add(favoriteIndex, favoriteItemName);
        setRecentChangedFavoriteItemName(favoriteItemName);
    }

    public void addFavoriteItemName(String favoriteItemName) {
        // Unlike insert and remove, this does not mark the name as recently changed.
        mFavoriteFilterNames.add(favoriteItemName);
    }

    public void removeFavoriteItemName(String favoriteItemName) {
        // remove(Object) removes only the first entry that matches exactly, with case counting.
        mFavoriteFilterNames.remove(favoriteItemName);
        setRecentChangedFavoriteItemName(favoriteItemName);
    }

    public void setFavoriteItemNames(ArrayList<String> favoriteItemNames) {
        // Names are added to any already in the list; the list is not cleared first.
        if (mFavoriteFilterNames == null) mFavoriteFilterNames = new ArrayList<String>();

        for (String item: favoriteItemNames) {
            addFavoriteItemName(item);
        }
    }

    public void setRecentChangedFavoriteItemName(String itemName) { mRecentChangedFavoriteItemName = itemName; }

    public void setThumbnailBitmap(Bitmap thumbnailBitmap) {
        mThumbnailBitmap = thumbnailBitmap;
    }

    /*
     * Public - Interface
     */

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    public Animator getJumpAnimatorItemLayout(FilterItemQuickItemLayout layout, Runnable runnable) {
        return layout.getJumpAnimateWithCompletion(runnable);
    }

    /*
     * Public
     */

    public void changedSelectedItem(String categoryName, String itemName) {

        // Both setters upper-case their value, and each layout match below ignores case.
        setSelectedItemName(itemName);
        setSelectedCategoryName(categoryName);

        if (mItemLayoutPool != null) {
            // Rechecks every pooled layout, so the old selection is cleared and
            // mSelectedItemLayout moves to the new match.
            mItemLayoutPool.enumerateAllValues(new ReusablePool.Enumerable() {
                @Override
                public void enumerateValue(Object value) {

                    if(value instanceof FilterItemQuickItemLayout) {
                        FilterItemQuickItemLayout layout = (FilterItemQuickItemLayout)value;

                        refreshSelectedFilterLayout(layout);
                    }
                }
            });
        }
    }

    /*
     * Protected - Relayout Override
     */

    @Override
    public void onRelayLayoutFront(int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (!mDestroyed) {
            super.onRelayLayoutFront(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        }
    }

    @Override
    public void refreshValue(String key, String value, QuickItemLayout layout, OptionMap optionMap) {
        // The value is the adapter index as a decimal string.
        super.refreshValue(key, value, layout, optionMap);

        if (layout instanceof FilterItemQuickItemLayout) {
            FilterItemQuickItemLayout itemLayout = (FilterItemQuickItemLayout)layout;

            // This runs only when the layout is being rebound. Layouts in the favorites group take
            // the favorites category name, so copies of a filter shown there are told apart from
            // the same filter in its own group.
            if (itemLayout.isChanging()) {
                if(isFavoriteCategory(value)) {
                    itemLayout.setCurrentCategoryName(getFavoriteCategoryName());
                }

                // Order matters: the favorite icon check reads the category name that was just set
                // above.
                changeFilterLayoutThumbnail(itemLayout, value);
                refreshSelectedFilterLayout(itemLayout);
                refreshFavoriteIconView(itemLayout);
            }
        }
    }

    /*
     * Protected
     */

    public boolean isExistItemOnScreen(int adapterIndex) {
        // The pool is keyed by adapter index as a string, so a hit means a layout for that index
        // is currently in the pool.
        String key = String.valueOf(adapterIndex);
        return (mItemLayoutPool != null && mItemLayoutPool.getValue(key) != null);
    }

    protected boolean isFavoriteCategory(String value) {
        // parseInt throws for a value that is not numeric.
        int adapterIndex = Integer.parseInt(value);
        int g = mAdapter.getGroupIndex(adapterIndex);
        return (g == getFavoriteCategoryIndex());
    }

    protected boolean isFavoriteCategoryEmpty() {
        return (mAdapter.getGroupItemCount(getFavoriteCategoryIndex()) == 0);
    }

    protected void changeFilterLayoutThumbnail(final FilterItemQuickItemLayout layout, String value) {
        int adapterIndex = Integer.parseInt(value);

        final PresetFilter item = mAdapter.getItem(adapterIndex);

        if (mThumbnailMap != null) {
            Bitmap value_ = mThumbnailMap.get(item.name);

            // A recycled bitmap cannot be drawn, so it is dropped and loaded again.
            if (value_ != null && value_.isRecycled()) {
                mThumbnailMap.remove(item.name);
                value_ = null;
            }

            if (value_ == null) {
                // Shows the placeholder right away; the queued completion then swaps in the real
                // thumbnail. If the cache is null after destroy, nothing is set.
                layout.setThumbnailImage(item.name, mThumbnailBitmap);

                waitThumbnailQueueWithCompletion(item, new ThumbnailRunnable() {
                    @Override
                    public void run(String itemName, Bitmap value) {
                        layout.setThumbnailImage(itemName, value);

                    }
                });

            } else {
                layout.setThumbnailImage(item.name, value_);
            }
        }
    }

    protected void refreshSelectedFilterLayout(FilterItemQuickItemLayout layout) {

        // Both the item and its category must match, so a filter counts as selected only in the
        // category passed to changedSelectedItem. Before any selection the stored name is null,
        // and equalsIgnoreCase(null) is false.
        boolean isSelected = (layout.getItemName().equalsIgnoreCase(getSelectedItemName()) &&
                layout.getCategoryName().equalsIgnoreCase(getSelectedCategoryName()));

        if (isSelected) {
            layout.setSelected(true);
            layout.refreshDrawableInnerIconView();
            setSelectedItemLayout(layout);
        } else {
            layout.setSelected(false);
        }
    }

    protected void refreshFavoriteIconView(FilterItemQuickItemLayout layout) {
        boolean isFavorite = false;

        // Case-insensitive linear scan; the list must already exist.
        for (String favorite: mFavoriteFilterNames) {
            if (favorite.equalsIgnoreCase(layout.getItemName())) {
                isFavorite = true;
                break;

            }
        }

        // Any layout in the favorites group always shows as a favorite.
        if (layout.getCategoryName().equalsIgnoreCase(getFavoriteCategoryName())) {
            isFavorite = true;
        }

        boolean isDeactivate = false;

        if (mRecentChangedFavoriteItemName != null) {
            // Only a layout outside the favorites group can use up the pending name; after that it
            // is cleared, so later refreshes do not set the deactivate flag again.
            boolean isDeactivateTarget = (layout.getItemName().equalsIgnoreCase(mRecentChangedFavoriteItemName) &&
                    !layout.getCategoryName().equalsIgnoreCase(getFavoriteCategoryName()));

            if (isDeactivateTarget) {
                isDeactivate = true;
                setRecentChangedFavoriteItemName(null);
            }
        }

        layout.showHideFavoriteIconView(isFavorite, isDeactivate);
    }

    public void putThumbnailBitmap(final PresetFilter item) {
        if (item != null) {

            // The bitmap is obtained on the calling thread. The map check and insertion are
            // deferred to the main thread.
            final Bitmap thumbnailBitmap = getCategoryThumbnailBitmap(item.theme.name, item);

            // The cache is changed only on the main thread; if destroy has already run, the new
            // bitmap is recycled instead. An existing entry for the name is kept.
            AppThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    if (mThumbnailMap == null) {
                        thumbnailBitmap.recycle();
                    } else if (! mThumbnailMap.containsKey(item.name)) {
                        mThumbnailMap.put(item.name, thumbnailBitmap);
                    }
                }
            });
        }
    }

    interface ThumbnailRunnable {
        void run(String itemName, Bitmap value);
    }

    protected void waitThumbnailQueueWithCompletion(final PresetFilter item, final ThumbnailRunnable completion) {
        if (completion != null) {

            // The bitmap is loaded here on the calling thread, before queuing. The single-thread
            // queue only passes the completions to the main thread, one at a time, in the order
            // they were submitted.
            final Bitmap thumbnailBitmap = getCategoryThumbnailBitmap(item.theme.name, item);
            final String itemName = item.name;

            // After destroy the queue is null, so the completion is never called.
            if (mThumbnailQueue != null) {
                mThumbnailQueue.execute(new Runnable() {
                    @Override
                    public void run() {
                        // When the name is already cached, the completion receives the cached
                        // bitmap.
                        AppThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (mThumbnailMap != null) {
                                    Bitmap cached = mThumbnailMap.get(itemName);
                                    if (cached != null) {
                                        completion.run(itemName, cached);
                                    } else {
                                        mThumbnailMap.put(itemName, thumbnailBitmap);
                                        completion.run(itemName, thumbnailBitmap);
                                    }
                                } else {
                                    // After destroy the loaded bitmap is recycled and the
                                    // completion gets null.
                                    thumbnailBitmap.recycle();
                                    completion.run(itemName, null);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Calls the runnable for every pooled layout matching both the item name and the category,
     * ignoring case; there may be no match at all.
     */
    public void findItemLayout(final PresetFilter item, final String categoryName, final ItemRunnable runnable) {
        if (mItemLayoutPool != null) {
            mItemLayoutPool.enumerateAllValues(new ReusablePool.Enumerable() {
                @Override
                public void enumerateValue(Object enumerateValue) {

                    if(enumerateValue instanceof FilterItemQuickItemLayout) {

                        FilterItemQuickItemLayout layout = (FilterItemQuickItemLayout)enumerateValue;

                        if (layout.getItemName().equalsIgnoreCase(item.name) &&
                                layout.getCategoryName().equalsIgnoreCase(categoryName)) {

                            runnable.run(layout);

                        }
                    }
                }
            });
        }
    }
}
