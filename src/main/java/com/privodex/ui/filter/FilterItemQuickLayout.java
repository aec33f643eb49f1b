/*
 * Hosts a horizontal quick-pick bar of filter presets grouped by theme, with a favorites theme
 * that users can fill. A filter service is loaded by reflection, and two adapters turn its theme
 * list into categories and a flat item index, so a global item index maps to a group and a
 * position within it. Favorites are kept in sync across three places: the scroll view's name list,
 * the persisted store and the favorites theme. After inflation, a small thread pool builds
 * thumbnails in the background. Clicks, long clicks, scrolls and favorite changes are passed on to
 * an optional listener.
 */
package com.privodex.ui.filter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalLog;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.aimg.edit.service.FilterBaseService;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.av.edit.base.FragmentBase;
import com.privodex.support.store.StoreService;
import com.privodex.ui.quick.QuickCategoryAdapter;
import com.privodex.ui.quick.QuickItemAdapter;
import com.privodex.ui.quick.QuickLayout;
import com.privodex.ui.relay.RelayHorizontalScrollView;
import com.privodex.util.UIUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FilterItemQuickLayout extends QuickLayout {

    /**
     * Callbacks this layout raises; each call site checks the listener for null first, so leaving
     * it unset is allowed.
     */
    public interface OnEventListener {
        // Category
        void onFilterQuickCategoryClicked(FilterItemQuickLayout layout, PresetTheme theme);

        // Item
        void onFilterQuickItemClicked(FilterItemQuickLayout layout, PresetFilter filter);

        void onFilterQuickItemLongClicked(FilterItemQuickLayout layout, PresetFilter filter);

        // Scroll
        void onFilterQuickScroll(FilterItemQuickLayout layout);

        // Favorite
        void addedFavoriteFilterItem(FilterItemQuickLayout layout, boolean jump);

        /**
         * Raised when adding a favorite is refused because the list already holds the maximum
         * number of entries.
         */
        void alertNotAddFavoriteFilterItem(FilterItemQuickLayout layout);
    }

    /**
     * Cleared in destroy, so later callbacks are dropped silently.
     */
    public OnEventListener eventListener;
    /**
     * Volatile because thumbnail tasks on loader threads read it while destroy may null it on the
     * UI thread.
     */
    volatile FilterItemQuickItemScrollView mFilterItemScrollView;
    public FilterBaseService filterService;

    private SharedPreferences mPref;
    /**
     * Set to true once the user confirms the follow-to-unlock dialog; it is only stored here and
     * read through the accessor.
     */
    private boolean mIsConfirmedInstagramFilter;

    /**
     * Set first thing in destroy so queued thumbnail tasks see it and return without touching
     * views.
     */
    protected volatile boolean mDestroyed;

    /**
     * Created at the end of onFinishInflate; createThumbnailItem queues nothing while it is still
     * null.
     */
    protected ThreadPoolExecutor mLoaderQueue;

    /**
     * Found by id among the children after inflation; its alpha starts at zero and is only raised
     * by the favorite-added pulse.
     */
    private ImageView mFavoriteGlowImageView;

    public FilterItemQuickLayout(Context context) {
        this(context, null);
    }

    public FilterItemQuickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterItemQuickLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        // The superclass runs first, then the service and adapters are set up; the adapters read
        // themes() lazily, so filterService must be assigned before any adapter method runs.
        super.initStyle(context, attrs);

        setClipChildren(false);

        mDestroyed = false;

        mPref = GlobalPreferences.getSharedPreferences( getContext() );

        // 기본적인 인스펙션
        Class<?> base;
        try {
            // Loads the named class without initializing it, using the thread's context class
            // loader. asSubclass rejects a class that is not a FilterBaseService, and a subclass
            // can return a different name from className() to swap in another service.
            base = Class.forName(className(), false, Thread.currentThread().getContextClassLoader()).asSubclass( FilterBaseService.class );

            Method getService = base.getDeclaredMethod("getService");
            getService.setAccessible(true);

            // getService is invoked with a null receiver, so it must be a static method declared
            // on that exact class; inherited methods are not found by getDeclaredMethod.
            filterService = (FilterBaseService) getService.invoke(null);
        } catch (ClassNotFoundException e) {
            // Each reflection failure is rethrown unchecked, so the view cannot be built without
            // its service.
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        // Category Adapter
        QuickCategoryAdapter categoryAdapter = new QuickCategoryAdapter() {
            @Override
            public int getCount() {
                return themes().size();
            }

            @Override
            public Object getCategory(int categoryIndex) {
                return themes().get(categoryIndex);
            }

            @Override
            public int indexOf(Object category) {
                return themes().indexOf((PresetTheme) category);
            }
        };
        setCategoryAdapter( categoryAdapter );

        // Item Adapter
        QuickItemAdapter itemAdapter = new QuickItemAdapter() {
            @Override
            public int getTotalItemCount() {
                int count = 0;

                for (PresetTheme theme : themes()) {
                    count += theme.filters.size();
                }

                return count;
            }

            @Override
            public int getGroupIndex(int itemIndex) {
                // Adds group sizes until the running total passes itemIndex. With sizes 3 and 4,
                // index 5 passes at total 7 and gives group 1. An index past the end returns the
                // group count.
                int count = 0;
                int groupIndex = 0;
                for (PresetTheme theme : themes()) {
                    count += theme.filters.size();
                    if (itemIndex < count) {
                        return groupIndex;
                    }
                    groupIndex = groupIndex + 1;
                }

                return groupIndex;
            }

            @Override
            public int getGroupItemCount(int groupIndex) {
                return themes().get(groupIndex).filters.size();
            }

            @Override
            public int getGroupItemIndex(int itemIndex) {
                // Subtracts each group size in turn and keeps the last non-negative remainder.
                // With sizes 3 and 4, index 5 gives 2, then -2, so the result is 2, the position
                // inside group 1. An index inside group 0 never goes non-negative, so it is
                // returned unchanged.
                int count = itemIndex;
                int index = itemIndex;

                for (PresetTheme theme : themes()) {
                    count -= theme.filters.size();

                    if (count >= 0) {
                        index = count;
                    }
                }

                return index;
            }

            @Override
            public Object getItem(int itemIndex) {
                // Shifts the index down by each group size until it falls inside one group; a
                // negative or too-large index falls through to null.
                for (PresetTheme theme : themes()) {
                    if (itemIndex >= 0 && itemIndex < theme.filters.size()) {
                        return theme.filters.get(itemIndex);
                    }

                    itemIndex -= theme.filters.size();
                }
                // invalid index
                return null;
            }

            @Override
            public Object getItem(int groupIndex, int itemIndex) {
                return themes().get(groupIndex).filters.get(itemIndex);
            }

            @Override
            public int groupItemIndexOf(Object item) {
                // Returns the position inside the first theme that contains the item, or -1 if
                // none does; the group it came from is not reported.
                int itemIndex = -1;

                for (PresetTheme theme : themes()) {
                    itemIndex = theme.filters.indexOf((PresetFilter) item);

                    if (itemIndex != -1) {
                        break;
                    }
                }

                return itemIndex;
            }

            @Override
            public int totalItemIndexOf(Object item) {
                // Adds the sizes of the groups before the first one that contains the item. With
                // sizes 3 and 4 and the item at position 1 of group 1, the result is 4. If no
                // group holds it, the result equals the total count, not -1.
                int count = 0;

                for (PresetTheme theme : themes()) {
                    int indexOfItem = theme.filters.indexOf((PresetFilter) item);

                    if (indexOfItem != -1) {
                        count += indexOfItem;

                        return count;
                    }

                    count += theme.filters.size();
                }

                return count;
            }
        };
        setItemAdapter( itemAdapter );
    }

    /**
     * Returns the service's own list, so the favorites changes below alter the shared theme data
     * directly.
     */
    public ArrayList<PresetTheme> themes() {
        return filterService.themes;
    }

    @Override
    public void destroy() {
        // Flag set before teardown so any thumbnail task that is already running bails out at its
        // check.
        mDestroyed = true;

        super.destroy();

        if (mLoaderQueue != null) {
            // shutdownNow drops queued tasks and interrupts running ones, and nulling the field
            // stops createThumbnailItem from queueing more.
            mLoaderQueue.shutdownNow();
            mLoaderQueue = null;
        }

        if (mFilterItemScrollView != null) {
            mFilterItemScrollView.destroy();
            mFilterItemScrollView = null;
        }

        if (eventListener != null) {
            eventListener = null;
        }

        mFavoriteGlowImageView = null;
    }

    public String className() {
        return "com.privodex.aimg.edit.service.FilterBaseService";
    }

    private ThreadPoolExecutor getThreadPoolExecutor() {
        // Core size 1 and maximum 2 on a bounded queue of 1000. A second thread starts only when
        // the queue is full, and with the default policy execute throws once both threads are busy
        // and 1000 tasks are waiting.
        ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(1000);
        return new ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES, workQueue);
    }

    private void initFavoriteFilterData() {
        // On first run with no stored key, two preset names are seeded as favorites and written
        // back, so the next start reads them from the store.
        if (mPref.contains( getFavoriteKey() )) {
            ArrayList<String> favoriteItemNames = arrayListFromSharedPreference(getFavoriteKey());
            mFilterItemScrollView.setFavoriteItemNames(favoriteItemNames);
        } else {
            ArrayList<String> girlFavoriteItemNames = new ArrayList<>();
            girlFavoriteItemNames.add("FOREST");
            girlFavoriteItemNames.add("LOVELY");
            mFilterItemScrollView.setFavoriteItemNames(girlFavoriteItemNames);
            arrayListToSharedPreference( getFavoriteKey(), girlFavoriteItemNames );
        }

    }

    private String getFavoriteKey() {
        return "favoriteItemNames";
    }

    public boolean isEmptyFavoriteCategory() {
        // Reads the scroll view's name list, so it is valid only after onFinishInflate has run
        // initFavoriteItems.
        return mFilterItemScrollView.getFavoriteItemList().size() <= 0;
    }

    public boolean isExistFavoriteCategory(PresetFilter filter) {
        String filterName = filter.name;
        ArrayList<String> favoriteItemNames = mFilterItemScrollView.getFavoriteItemList();

        // Matches by name, ignoring case, against the stored names rather than against the
        // favorites theme's filters.
        for (String favoriteItemName : favoriteItemNames) {
            if (favoriteItemName.equalsIgnoreCase(filterName)) {
                return true;
            }
        }

        return false;
    }

    private void initFavoriteItems() {
        // Requires the superclass's item bar to be a FilterItemQuickItemScrollView; any other type
        // makes this cast throw.
        mFilterItemScrollView = (FilterItemQuickItemScrollView) mItemBar;
        // 초기 필터 데이터셋을 만들어주기
        initFavoriteFilterData();
        // Names must be loaded before presets are built from them, and the offsets and total width
        // are recomputed afterwards because the favorites group may have grown.
        initFavoritePresetItems();

        refreshEndItemOffsetXList();

        mFilterItemScrollView.refreshLayoutTotalWidth();
    }

    private ArrayList<String> arrayListFromSharedPreference(String key) {
        // The stored list is cast without checking its elements, so the store must hold strings
        // under this key.
        return (ArrayList<String>) (ArrayList) StoreService.service().getArrayList(key);
    }

    private void arrayListToSharedPreference(String key, ArrayList<String> values) {
        StoreService.service().setValue( key, values );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The favorite items are set up before the glow view is looked up and before the loader
        // pool exists.
        initFavoriteItems();

        UIUtil.enumerateChild(this, (v, index) -> {
            if (v instanceof ImageView) {
                if (v.getId() == R.id.ui_filter_favorite_glow_view) {
                    mFavoriteGlowImageView = (ImageView) v;
                    mFavoriteGlowImageView.setImageDrawable(GlobalResource.getDrawable("filter_favorite_glow"));
                    mFavoriteGlowImageView.setAlpha(0f);
                }
            }
        });

        mLoaderQueue = getThreadPoolExecutor();
    }

    public int favoriteCategoryIndex() {
        return 0;
    }

    private void initFavoritePresetItems() {
        // Fills the favorites theme from stored names only when it is still empty, so a service
        // whose favorites theme already has filters keeps them and the names are not re-added.
        PresetTheme theme = themes().get( favoriteCategoryIndex() );
        // 즐겨찾기 카테고리 안에 item들이 비어 있을 경우,
        if ( !theme.filters.isEmpty() ) {
            return;
        }

        ArrayList<String> favoriteItemNames = mFilterItemScrollView.getFavoriteItemList();
        // Walks the names backwards because each one is inserted at the front. Names A then B give
        // B inserted first, then A ahead of it, so the group ends up in stored order A, B.
        for (int i = favoriteItemNames.size() - 1; i >= 0; i--) {
            String favoriteName = favoriteItemNames.get( i );
            addFavoriteFilterToPresetGroup(favoriteName);
        }
    }

    private void addFavoriteFilterToPresetGroup(String filterName) {
        PresetTheme favoriteTheme = themes().get(favoriteCategoryIndex());
        // Searches every theme in order, the favorites theme included, and clones the first filter
        // whose name matches, ignoring case. The clone is renamed to the favorites theme, and the
        // original stays in its own theme.
        for (PresetTheme theme : themes()) {
            for (PresetFilter presetFilter : theme.filters) {
                if (presetFilter.name.equalsIgnoreCase(filterName)) {
                    try {
                        PresetFilter cloneFilter = (PresetFilter) presetFilter.clone();
                        favoriteTheme.insertPresetFilter(0, cloneFilter);
                        cloneFilter.themeName = favoriteTheme.name;
                        return;
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Toggles favorite status: a filter already in the list is removed. Otherwise a locked
     * follow-to-unlock filter gets the dialog, and other filters are added only while under the
     * limit.
     */
    public void addOrRemoveFavoriteFilterItem(final PresetFilter filter, final boolean jump) {
        // 카테고리에 이미 등록이 되어 있다면, 제거를 한다.
        if (isExistFavoriteCategory(filter)) {
            removeFavoriteFilterItem(filter);
        } else {
            // 이 필터가 instagram follow 해야만 사용 가능한 필터라면,
            if (filter.isFreeAfterInstagram() && !filter.isObtained()) {
                showDialogFreeInstagram( filter );
            } else {
                if (isAddFavoriteFilterItem()) {
                    addFavoriteFilterToPreference(filter);
                    alphaAnimateFavoriteImageView();
                    jumpAnimateFavoriteItemLayout(filter);

                    if (eventListener != null) {
                        eventListener.addedFavoriteFilterItem(this, jump);
                    }
                } else {
                    if (eventListener != null) {
                        eventListener.alertNotAddFavoriteFilterItem(this);
                    }
                }
            }
        }

        // Runs on every path, including a refused add or the dialog, so the bar's layout and end
        // offsets are always recomputed after a toggle.
        mFilterItemScrollView.performRefresh();
        refreshEndItemOffsetXList();
        mFilterItemScrollView.refreshLayoutTotalWidth();
    }

    private boolean isAddFavoriteFilterItem() {
        int availableCount = limitFavoriteFilterCount();
        // Strict less-than caps the list at the limit: with 9 names an add is allowed and reaches
        // 10, and the next add is refused.
        return mFilterItemScrollView.getFavoriteItemList().size() < availableCount;
    }

    private final int limitFavoriteFilterCount() {
        return 10;
    }

    private void addFavoriteFilterToPreference(PresetFilter filter) {
        // 해당 스크롤 아이템에 추가해주자
        // ItemScrollView
        String filterName = filter.name;
        // The name goes first in the list, matching the front insertion in the favorites theme
        // below, and the whole list is persisted each time.
        mFilterItemScrollView.insertFavoriteItemName(0, filterName);

        // Sharedpreference
        ArrayList<String> favoriteItemNames = mFilterItemScrollView.getFavoriteItemList();
        arrayListToSharedPreference(getFavoriteKey(), favoriteItemNames);

        // PresetGroup
        addFavoriteFilterToPresetGroup(filterName);

        int scrollX = mFilterItemScrollView.getScrollX();
        // Moves the scroll position right by one item width plus padding, offsetting the item that
        // was just inserted at the front.
        int nextX = scrollX + mFilterItemScrollView.getLayoutWidth() + mFilterItemScrollView.getPaddingWidth();

        mFilterItemScrollView.scrollToOffsetX(nextX, 0);
    }

    public void createThumbnailItem() {
        // 필터
        int filterGroupCount = mCategoryAdapter.getCount();
        int filterItemCount = 0;

        // Queues one task per filter, keyed by group and position, and the pool works through them
        // in the background.
        for (int groupIndex=0 ; groupIndex<filterGroupCount ; groupIndex++) {
            filterItemCount = mItemAdapter.getGroupItemCount(groupIndex);

            for (int itemIndex=0 ; itemIndex<filterItemCount ; itemIndex++) {
                int finalI = groupIndex;
                int finalJ = itemIndex;
                if (mLoaderQueue != null) {
                    mLoaderQueue.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Copies the shared fields into locals and checks the destroyed flag
                            // first, because destroy may clear them while the task runs.
                            QuickItemAdapter itemAdapter = mItemAdapter;
                            if (mDestroyed || itemAdapter == null) return;

                            PresetFilter filterPresetFilter = (PresetFilter) itemAdapter.getItem(finalI, finalJ);
                            FilterItemQuickItemScrollView scrollView = mFilterItemScrollView;
                            if (scrollView != null) {
                                scrollView.putThumbnailBitmap( filterPresetFilter );
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onCategory(int categoryIndex, Object category) {
        super.onCategory(categoryIndex, category);

        if (category instanceof PresetTheme) {
            PresetTheme theme = (PresetTheme) category;
            if (eventListener != null) {
                eventListener.onFilterQuickCategoryClicked(this, theme);
            }
        }
    }

    @Override
    public void onItem(Object group, Object item) {
        // Converts the clicked item into its global index and hands it to changePresetItem with
        // the jump animation on.
        int itemIndex = mItemAdapter.totalItemIndexOf(item);
        int categoryIndex = mItemAdapter.getGroupIndex( itemIndex );
        if (item instanceof PresetFilter) {
            changePresetItem((PresetFilter) item, itemIndex, true);
        }
    }

    @Override
    public void onCategoryItemLongClick(Object category, Object item) {
        super.onCategoryItemLongClick(category, item);

        if (item instanceof PresetFilter) {
            PresetFilter cellFilter = (PresetFilter) item;
            if (eventListener != null) {
                eventListener.onFilterQuickItemLongClicked(this, cellFilter);
            }
        }
    }

    @Override
    public void onScrollEvent(View horizontalScrollView, int left, int top, int oldLeft, int oldTop, RelayHorizontalScrollView.EventState eventState) {
        super.onScrollEvent(horizontalScrollView, left, top, oldLeft, oldTop, eventState);

        if (eventListener != null) {
            eventListener.onFilterQuickScroll(this);
        }
    }

    public void changePresetItem(final PresetFilter item, final int itemIndex, final boolean needJumpAnimator) {
        // The selection highlight uses the index looked up from the item, while the category bar
        // uses the index passed in; callers pass a global index for the same item so the two
        // agree.
        final int finalItemIndex = mItemAdapter.totalItemIndexOf(item);
        final int categoryIndex = mItemAdapter.getGroupIndex( itemIndex );

        // Updates the item highlight first, then the category field and bar, then starts the
        // scroll animations, and only then tells the listener.
        changeSelectedItemWithIndex( finalItemIndex );

        mSelectedCategoryIndex = categoryIndex;
        mCategoryBar.setSelectedIndex( categoryIndex );

        animateCategoryItemTogether(item, itemIndex, needJumpAnimator);

        if (eventListener != null) {
            eventListener.onFilterQuickItemClicked(this, item);
        }
    }

    public void setCategoryBarIndex(int itemIndex) {
        // Keeps the stored category index and the category bar on the same group.
        int categoryIndex = mItemAdapter.getGroupIndex(itemIndex);

        mSelectedCategoryIndex = categoryIndex;

        mCategoryBar.setSelectedIndex(categoryIndex);
    }

    public int getItemIndex(PresetFilter presetFilter) {
        // Returns the total item count, not -1, when the filter is in no theme.
        int itemIndex = mItemAdapter.totalItemIndexOf( presetFilter );

        return itemIndex;
    }

    public int getItemIndex(String presetFilterName) {
        PresetFilter item = null;

        boolean isExist = false;
        // Takes the first name match, ignoring case. Because the favorites theme comes first, a
        // favorited name resolves to its copy there. Unknown names give -1.
        for (PresetTheme theme : themes()) {
            for (PresetFilter filter : theme.filters) {
                if (filter.name.equalsIgnoreCase( presetFilterName )) {
                    isExist = true;
                    item = filter;
                    break;
                }
            }
            if (isExist) break;
        }

        if (item != null) {
            int filterItemIndex = mItemAdapter.totalItemIndexOf(item);
            return filterItemIndex;
        }

        return -1;
    }

    public PresetFilter getPresetItem(int itemIndex) {
        return  (PresetFilter) mItemAdapter.getItem( itemIndex );
    }

    public int getTotalItemIndex() {
        return mItemAdapter.getTotalItemCount();
    }

    public void changeSelectedItemWithIndex(int itemIndex) {
        // itemIndex must be within the total count; getItem returns null otherwise and reading its
        // name would throw.
        int groupIndex = mItemAdapter.getGroupIndex( itemIndex );
        PresetTheme theme = (PresetTheme) mCategoryAdapter.getCategory(groupIndex);
        PresetFilter item = (PresetFilter) mItemAdapter.getItem(itemIndex);

        mFilterItemScrollView.changedSelectedItem(theme.name, item.name);
    }

    public void animateCategoryItemTogether(final PresetFilter presetItem, final int itemIndex, final boolean needJumpAnimator) {
        final int categoryIndex = mItemAdapter.getGroupIndex( itemIndex );
        ArrayList<Animator> animators = new ArrayList<>();

        // Posted so the item layout lookup runs after the pending layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                String categoryName = mFilterItemScrollView.getSelectedCategoryName();
                mFilterItemScrollView.findItemLayout(presetItem, categoryName, new FilterItemQuickItemScrollView.ItemRunnable() {
                    @Override
                    public void run(FilterItemQuickItemLayout filterItemLayout) {
                        // The category scroll, the item scroll and the optional jump all go into
                        // one set and start together.
                        Animator scrollToCenterCategoryAnimator = getAnimatorScrollToCenterCategory(categoryIndex, true);
                        Animator scrollToCenterItemAnimator = getAnimatorScrollToCenterItem(itemIndex, true);

                        animators.add(scrollToCenterCategoryAnimator);
                        animators.add(scrollToCenterItemAnimator);

                        if (needJumpAnimator) {
                            Animator jumpAnimatorItemLayout = mFilterItemScrollView.getJumpAnimatorItemLayout(filterItemLayout, null);
                            animators.add(jumpAnimatorItemLayout);
                        }

                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(animators);

                        animatorSet.start();
                    }
                });
            }
        });
    }

    public void syncMoveScrollToCenter(int itemIndex, boolean animation) {
        scrollToCenterWithItemIndex(itemIndex, animation);
    }

    /**
     * The first intent is limited to the app's package, and the second has no package; both go to
     * GlobalControl to start.
     */
    final void openInstagramUri() {
        Uri httpIgUri = Uri.parse("http://instagram.com/_u/sampleapp");
        Uri httpIgUriGeneral = Uri.parse("http://instagram.com/sampleapp");

        Intent httpIntent = new Intent(Intent.ACTION_VIEW, httpIgUri);
        Intent httpIntentGeneral = new Intent(Intent.ACTION_VIEW, httpIgUriGeneral);

        httpIntent.setPackage("com.instagram.android");

        GlobalControl.startActivityCatchIntentExternal(httpIntent, httpIntentGeneral);
    }

    public void showDialogFreeInstagram(final PresetFilter filter) {
        Context context = getContext();

        String title = GlobalResource.getString("ig_follow_unlock_title");
        String message = GlobalResource.getString("ig_follow_unlock_message");

        // The first runnable goes with the ok label and the second with the later label; both log
        // the choice, and only the first changes state.
        FragmentBase.showDialog(context, title, message, GlobalResource.getString("ok"), GlobalResource.getString("later"), new Runnable() {
            @Override
            public void run() {
                // 로그 부분
                GlobalLog.performSafety( () -> GlobalLog.logEvent("AskRating", GlobalLog.getParam("FilterAskRating", "OK")) );

                // The filter is marked obtained before the link opens, so the unlock does not
                // depend on the user actually following.
                filter.setObtained();

                openInstagramUri();

                mFilterItemScrollView.findItemLayout(filter, filter.getCategoryName(), new FilterItemQuickItemScrollView.ItemRunnable() {
                    @Override
                    public void run(FilterItemQuickItemLayout filterItemLayout) {
                        String favoriteCategoryName = mFilterItemScrollView.getFavoriteCategoryName();

                        if ( filterItemLayout != null ) {
                            // The badge is refreshed only in the filter's own category; a copy in
                            // the favorites group is left as it is.
                            if ( !filterItemLayout.getCategoryName().equalsIgnoreCase(favoriteCategoryName) ) {
                                // Free after instagram 아이템 표시
                                filterItemLayout.refreshItemBadge();
                            }
                        }

                    }
                });

                setConfirmedInstagramFilter( true );
            }
        }, new Runnable() {
            @Override
            public void run() {
                // 로그 부분
                GlobalLog.performSafety( () -> GlobalLog.logEvent("AskRating", GlobalLog.getParam("FilterAskRating", "Later")) );
            }
        });
    }

    private void alphaAnimateFavoriteImageView() {
        AnimatorSet animatorSet;

        // Snaps to transparent in 50 ms, fades in over 600 ms, then out over 600 ms, one after
        // another, about 1250 ms in total.
        Animator toZero = GlobalAnimator.getObjectAnimator(mFavoriteGlowImageView, GlobalAnimator.Property.ALPHA, 0f);
        toZero.setDuration(50);

        Animator toOne = GlobalAnimator.getObjectAnimator(mFavoriteGlowImageView, GlobalAnimator.Property.ALPHA, 1f);
        toOne.setDuration(600);

        Animator toZero2 = GlobalAnimator.getObjectAnimator(mFavoriteGlowImageView, GlobalAnimator.Property.ALPHA, 0f);
        toZero2.setDuration(600);

        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(toZero, toOne, toZero2);

        animatorSet.start();
    }

    private void removeFavoriteFilterItem(final PresetFilter filter) {
        String filterName = filter.name;
        // 해당 스크롤 아이템에 제거 해주자
        // ItemScrollView
        mFilterItemScrollView.removeFavoriteItemName(filterName);
        // Sharedpreference
        ArrayList<String> favoriteItemNames = mFilterItemScrollView.getFavoriteItemList();
        arrayListToSharedPreference(getFavoriteKey(), favoriteItemNames);

        // PresetGroup
        removeFavoriteFilterFromPresetGroup(filterName);

        int scrollX = mFilterItemScrollView.getScrollX();
        // The mirror of the add: scrolls left by one item width plus padding because an item left
        // the front group.
        int nextX = scrollX - (mFilterItemScrollView.getLayoutWidth() + mFilterItemScrollView.getPaddingWidth());

        mFilterItemScrollView.scrollToOffsetX(nextX, 0);
    }

    private void removeFavoriteFilterFromPresetGroup(String filterName) {
        PresetTheme favoriteTheme = themes().get(favoriteCategoryIndex());
        // Removal goes by name, so the favorites copy is dropped even though it is a clone of the
        // filter passed in.
        favoriteTheme.removePresetFilter(filterName);
    }

    public void refreshSelectedItemBadge(PresetFilter presetFilter) {
        // A filter that is new and not yet seen is only marked seen here. The unlock dialog is
        // then skipped, so a new locked filter shows it on its next selection.
        if (presetFilter.isUpdateNew() && !presetFilter.isUpdateNewChecked()) {
            presetFilter.setUpdateNewChecked(true);
        } else {
            // 이 필터가 instagram follow 해야만 사용 가능한 필터라면,
            if (presetFilter.isFreeAfterInstagram() && !presetFilter.isObtained()) {
                showDialogFreeInstagram( presetFilter );
            }
        }

        if (mFilterItemScrollView.getSelectedItemLayout() != null) {
            mFilterItemScrollView.getSelectedItemLayout().refreshItemBadge();
        }
    }

    public void jumpAnimateFavoriteItemLayout(PresetFilter filter) {
        mFilterItemScrollView.findItemLayout(filter, filter.getCategoryName(), new FilterItemQuickItemScrollView.ItemRunnable() {
            @Override
            public void run(FilterItemQuickItemLayout filterItemLayout) {
                String favoriteCategoryName = mFilterItemScrollView.getFavoriteCategoryName();

                // Only the item in its own category jumps; the favorites copy does not.
                if ( filterItemLayout != null && !filterItemLayout.getCategoryName().equalsIgnoreCase(favoriteCategoryName) ) {
                    Animator jumpItemAnimator = mFilterItemScrollView.getJumpAnimatorItemLayout(filterItemLayout, null);
                    jumpItemAnimator.start();
                }
            }
        });
    }

    public boolean isConfirmedInstagramFilter() {
        return mIsConfirmedInstagramFilter;
    }

    public void setConfirmedInstagramFilter(boolean isConfirmedInstagramFilter) {
        this.mIsConfirmedInstagramFilter = isConfirmedInstagramFilter;
    }

}
