/*
 * Builds the sticker picker screen on top of ContentListLayout: a navigation bar and background,
 * an optional category bar that switches between the sticker grid and an injected Giphy panel, two
 * rows of tag buttons and a four-column sticker grid. init creates the views in a fixed order,
 * because each step adds its view to a container made by an earlier step. Both tag rows report
 * clicks to onTagClick, which tracks one selected button in mSelectedTagButton and swaps the
 * adapter's items. The full sticker list comes from a static field filled by registerAllPresets
 * and shared by every instance.
 */
package com.privodex.function.sticker.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.preset.PresetTagItem;
import com.privodex.preset.sticker.StickerManager;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.preset.sticker.item.StickerTagItem;
import com.privodex.ui.content.ContentCategoryButton;
import com.privodex.ui.content.ContentListLayout;
import com.privodex.ui.content.ContentTagButton;
import com.privodex.ui.content.ContentTagListLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerContentListLayout extends ContentListLayout implements ContentTagListLayout.OnTagClickListener {

    /**
     * Static, so every instance reads the same list. It is read when the grid is built and again
     * on each ALL click, so a list registered after a layout is built misses that layout's first
     * adapter but reaches later ALL clicks.
     */
    protected static List<StickerPresetItem> mAllStickerPresets;

    protected ImageView mTopBackgroundImageView;
    /**
     * Covers the content area below the navigation bar, separate from the navigation bar's own
     * background view.
     */
    protected ImageView mBackgroundImageView;

    /**
     * Holds both tag rows and sits inside mStickerContentLayout, so the tags hide together with
     * the grid when the Giphy category is shown.
     */
    protected FrameLayout mTagWrapLayout;

    protected ContentTagListLayout<StickerTagItem> mThemeTagListLayout;
    protected ContentTagListLayout<StickerTagItem> mStyleTagListLayout;

    /**
     * The single selected tag button across both the theme and style rows; onTagClick compares
     * against its tag id to ignore repeat clicks.
     */
    protected ContentTagButton mSelectedTagButton;

    protected FrameLayout mStickerContentLayout;
    protected StickerListRecyclerView mStickerRecyclerView;

    protected StickerCategoryLayout mCategoryLayout;
    /**
     * Created only when defaultGiphyEnabled returns true; mGiphyListLayout below is supplied from
     * outside through addGiphyListLayout.
     */
    protected FrameLayout mGiphyContentLayout;

    protected StickerGiphyBaseLayout mGiphyListLayout;


    protected StickerListAdapter mStickerListAdapter;

    /**
     * Kept as a field so onTagClick can scroll the grid back to position 0 after swapping items.
     */
    protected RecyclerView.LayoutManager mListLayoutManager;


    public StickerContentListLayout(Context context) {
        super(context);
    }

    // region about pre-load
    public static void registerAllPresets(List<StickerPresetItem> allStickerPresets) {
        // The caller's list is stored as is, not copied, so later changes to it are visible on the
        // next ALL selection.
        mAllStickerPresets = allStickerPresets;
    }
    // endregion

    // region log
    private void selectedStickerTagLog(String tagName){
        tagName.equalsIgnoreCase("ALL");

        // Each tag selection is logged as a "Sticker" event with the tag name under "StickerTag";
        // the Giphy category reuses this path with the name "GIPHY".
        GlobalLog.logEvent("Sticker", GlobalLog.getParams("StickerTag", tagName));
    }
    private void selectedStickerTitleLog(StickerCategoryLayout.CategoryType type) {
        // Only the SECOND category is logged; choosing FIRST sends no event.
        if(type == StickerCategoryLayout.CategoryType.SECOND){
            selectedStickerTagLog("GIPHY");
        }
    }
    //endregion
    @Override
    protected void initBackgroundImageView(Context context) {

        // Runs from the navigation bar's bottom to the base layout's bottom, so it relies on
        // mNavigationBarLayout already existing with a generated id. CENTER_CROP fills that area
        // and crops the overflow.
        mBackgroundImageView = new ImageView(context);
        mBackgroundImageView.setId(View.generateViewId());

        mBackgroundImageView.setImageDrawable(GlobalResource.getDrawable("sticker_bg_02"));
        mBackgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mBackgroundImageView.setAdjustViewBounds(false);

        mBaseLayout.addView(mBackgroundImageView);

        // constrain set.
        mBaseConstrainSet.connect(mBackgroundImageView.getId(), ConstraintSet.TOP, mNavigationBarLayout.getId(), ConstraintSet.BOTTOM);
        mBaseConstrainSet.connect(mBackgroundImageView.getId(), ConstraintSet.START, mBaseLayout.getId(), ConstraintSet.START);
        mBaseConstrainSet.connect(mBackgroundImageView.getId(), ConstraintSet.END, mBaseLayout.getId(), ConstraintSet.END);
        mBaseConstrainSet.connect(mBackgroundImageView.getId(), ConstraintSet.BOTTOM, mBaseLayout.getId(), ConstraintSet.BOTTOM);

    }

    @Override
    protected boolean defaultCategoryEnabled() {
        // The category bar exists only to switch between stickers and Giphy, so it is built only
        // when Giphy is enabled; with the default false there is no category bar.
        return defaultGiphyEnabled() ;
    }

    /**
     * Default Category type.
     * @return the default Category
     */
    protected StickerCategoryLayout.CategoryType defaultCategoryType() { return StickerCategoryLayout.CategoryType.FIRST; }

    /**
     * Only called from init when defaultCategoryEnabled is true; until then mCategoryLayout stays
     * null, and scrollToTop and init check for that.
     */
    protected void initCategoryLayout(Context context){
        mCategoryLayout = new StickerCategoryLayout(context);
        mCategoryLayout.setOnCategoryClickListener(new StickerCategoryLayout.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(View view, StickerCategoryLayout.CategoryType type) {
                mCategoryLayout.setSelectedCategoryButton((ContentCategoryButton) view);
                selectedStickerTitleLog(mCategoryLayout.getSelectedCategoryType());
                // FIRST shows the sticker container and grid and hides the Giphy panel; any other
                // type does the reverse. mGiphyListLayout is used in both branches, so
                // addGiphyListLayout has to be called before the first category click.
                if(type == StickerCategoryLayout.CategoryType.FIRST){
                    mStickerContentLayout.setVisibility(VISIBLE);
                    mStickerRecyclerView.setVisibility(VISIBLE);
                    mGiphyContentLayout.setVisibility(GONE);
                    mGiphyListLayout.showHideLayout(false);
                } else {
                    mStickerContentLayout.setVisibility(GONE);
                    mStickerRecyclerView.setVisibility(GONE);
                    mGiphyContentLayout.setVisibility(VISIBLE);
                    mGiphyListLayout.showHideLayout(true);
                }
            }
        });

        // Full width, fixed height of getPxInt(42), top margin getPxInt(7), placed in
        // mCategoryWrapLayout from the base class.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getCategoryHeight());
        layoutParams.setMargins(0, getCategoryTopMargin(),0,0);
        mCategoryLayout.setLayoutParams(layoutParams);
        mCategoryWrapLayout.addView(mCategoryLayout);
    }

    protected int getCategoryHeight(){
        return GlobalResource.getPxInt(42.0f);
    }


    protected int getCategoryTopMargin(){
        return GlobalResource.getPxInt(7.0f);
    }

    protected boolean defaultGiphyEnabled(){
        return false;
    }



    protected void initGiphyContentLayout(Context context){
        mGiphyContentLayout= new FrameLayout(context);
        // Starts INVISIBLE; the category click handler later switches it only between VISIBLE and
        // GONE.
        mGiphyContentLayout.setVisibility(INVISIBLE);

        ViewGroup.LayoutParams layoutContentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mGiphyContentLayout.setLayoutParams(layoutContentParams);

        mContentWrapLayout.addView(mGiphyContentLayout);
    }

    public void addGiphyListLayout(StickerGiphyBaseLayout giphyListLayout){
        // Without Giphy there is no container, so the panel is stored but not attached;
        // scrollToTop and the click handler still use the stored reference.
        if(mGiphyContentLayout != null){
            mGiphyContentLayout.addView(giphyListLayout);
        }
        mGiphyListLayout = giphyListLayout;
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // Order matters: the sticker container must exist before the tag wrap layout is added to
        // it, the wrap layout before both tag rows, and the category bar before a default category
        // is chosen.
        if(defaultCategoryEnabled()){
            initCategoryLayout(context);
        }

        initStickerContentLayout(context);
        if(defaultGiphyEnabled()){
            initGiphyContentLayout(context);
        }

        initTagListWrapLayout(context);
        initThemeTagListLayout(context);
        initStyleTagListLayout(context);
        initStickerRecyclerView(context);

        if(mCategoryLayout != null){
            mCategoryLayout.setSelectedCategory(defaultCategoryType());
        }

        // first selected.
        mThemeTagListLayout.setSelectedTagButton(defaultTagButton());
        // The default tag (index 0) is highlighted in the theme row and stored directly, bypassing
        // setSelectedTagButton, so no log event or adapter change occurs; the grid keeps the
        // all-tag items it was built with, and clicking that tag again is ignored.
        mSelectedTagButton = mThemeTagListLayout.getTagButton(defaultTagButton());

        initToTopButton(context);
    }

    @Override
    protected String getTitleText() {
        return GlobalResource.getString("stickers");
    }

    @Override
    protected Drawable getBaseLayoutBackgroundDrawable() {
        // No drawable is supplied for the base layout; the look comes from the two background
        // image views.
        return null;
    }

    protected int defaultTagButton() {
        return 0;
    }

    @Override
    protected void initNavigationBarLayout(Context context) {

        // Replaces the base bar with the sticker variant, pinned to the top, left and right at
        // defaultNavigationBarHeight; the id is generated first because the constraints and the
        // background view refer to it.
        mNavigationBarLayout = new StickerContentNavigationBarLayout(context);
        mNavigationBarLayout.setTitle(getTitleText());

        mNavigationBarLayout.setId(View.generateViewId());
        mNavigationBarLayout.setOnButtonClickListener(this);

        mBaseLayout.addView(mNavigationBarLayout);
        // constraint Layout
        mBaseConstrainSet.connect(mNavigationBarLayout.getId(), ConstraintSet.LEFT, mBaseLayout.getId(), ConstraintSet.LEFT);
        mBaseConstrainSet.connect(mNavigationBarLayout.getId(), ConstraintSet.RIGHT, mBaseLayout.getId(), ConstraintSet.RIGHT);
        mBaseConstrainSet.connect(mNavigationBarLayout.getId(), ConstraintSet.TOP, mBaseLayout.getId(), ConstraintSet.TOP);
        mBaseConstrainSet.constrainHeight(mNavigationBarLayout.getId(),
                defaultNavigationBarHeight());
    }

    protected void initTagListWrapLayout(Context context) {

        // tag wrap layout.
        mTagWrapLayout = new FrameLayout(context);
        mTagWrapLayout.setId(View.generateViewId());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The getPxInt(15) top margin puts space between the category bar area and the first tag
        // row.
        layoutParams.setMargins(0, getTagTopMargin(), 0, 0);
        mTagWrapLayout.setLayoutParams(layoutParams);

        mStickerContentLayout.addView(mTagWrapLayout);
    }

    protected int getTagTopMargin() {
        return GlobalResource.getPxInt(15.0f);
    }

    protected void initStickerContentLayout(Context context) {
        mStickerContentLayout = new FrameLayout(context);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mStickerContentLayout.setLayoutParams(layoutParams);
        mContentWrapLayout.addView(mStickerContentLayout);
    }

    protected void initThemeTagListLayout(Context context) {

        ArrayList<StickerTagItem> themeTagItems;

        themeTagItems = StickerManager.manager().getThemeTags();
        // Theme tags fill the first row, and this layout receives its clicks.
        mThemeTagListLayout = new ContentTagListLayout<StickerTagItem>(context, themeTagItems);

        mThemeTagListLayout.setTagClickListener(this);
        mThemeTagListLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTagListHeight()));

        mTagWrapLayout.addView(mThemeTagListLayout);
    }

    protected int getTagListHeight() {
        return GlobalResource.getPxInt(27.0f);
    }


    protected void initStyleTagListLayout(Context context) {

        ArrayList<StickerTagItem> stickerTagItems = StickerManager.manager().getStyleTags();

        mStyleTagListLayout = new ContentTagListLayout<StickerTagItem>(context, stickerTagItems);

        mStyleTagListLayout.setTagClickListener(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTagListHeight());
        // Placed below the theme row in the same FrameLayout: margin = getTagListHeight() +
        // getPxInt(14), e.g. getPxInt(27) + getPxInt(14), leaving a getPxInt(14) gap between rows.
        layoutParams.setMargins(0, getStyleTagTopMargin(),0,0);
        mStyleTagListLayout.setLayoutParams(layoutParams);

        mTagWrapLayout.addView(mStyleTagListLayout);
    }

    protected int getStyleTagTopMargin() {
        return getTagListHeight() + GlobalResource.getPxInt(14.0f);
    }

    protected int getRecyclerTopMargin() {

        // With the default sizes, the tag rows end at 15 + 27 + 14 + 27 = 83 before conversion, so
        // 87 puts the grid just below them; changing the tag sizes needs this value checked too.
        return GlobalResource.getPxInt(87.0f);
    }

    protected void initStickerRecyclerView(Context context) {

        mStickerRecyclerView = new StickerListRecyclerView(context);

        // The side margin is 3% of the content width, truncated; e.g. width 1080 gives 32. The
        // same value is added to the top, so the grid starts at getPxInt(87) + 32.
        int horizontalMargin = (int) (GlobalFeature.getContentSize().width * 0.03f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = horizontalMargin;
        layoutParams.rightMargin = horizontalMargin;
        layoutParams.topMargin = getRecyclerTopMargin() + horizontalMargin;
        mStickerRecyclerView.setLayoutParams(layoutParams);

        // layout manager.
        mListLayoutManager = new GridLayoutManager(context, 4);

        // The adapter starts with the all tag and the registered full list, matching the ALL
        // branch in onTagClick.
        StickerTagItem item = StickerManager.manager().getAllTag();

        mStickerListAdapter = new StickerListAdapter(context, item, mAllStickerPresets);

        // set recycler view.
        mStickerRecyclerView.setLayoutManager(mListLayoutManager);
        mStickerRecyclerView.setAdapter(mStickerListAdapter);

        // add item decoration.
        mStickerRecyclerView.addItemDecoration(new StickerItemDecoration());

        mStickerContentLayout.addView(mStickerRecyclerView);
    }

    public void setOnStickerListAdapterListener(StickerListAdapter.OnStickerListAdapterListener listener) {
        // Needs init to have created the adapter; the listener is passed on, not kept here.
        mStickerListAdapter.setOnStickerListAdapterListener(listener);
    }

    public void setSelectedTagButton(ContentTagButton tagButton) {

        // Clears the old highlight before storing the new button; passing null leaves nothing
        // selected.
        if (mSelectedTagButton != null) {
            mSelectedTagButton.setSelected(false);
        }

        mSelectedTagButton = tagButton;

        if (mSelectedTagButton != null) {
            mSelectedTagButton.setSelected(true);
        }
    }

    @Override
    public void onTagClick(ContentTagButton tagButton, PresetTagItem tagItem) {

        // skip if the clicked tag is already selected.
        if(tagButton.getTagItem().getId() != (mSelectedTagButton != null ? mSelectedTagButton.getTagItem().getId() : -1)){

            setSelectedTagButton(tagButton);

            // set target sticker items.
            StickerTagItem stickerTagItem = (StickerTagItem) tagItem;
            selectedStickerTagLog(stickerTagItem.getName());
            List<StickerPresetItem> items = stickerTagItem.getPresets();
            // ALL ignores the tag's presets and shows the registered full list. HISTORY shows a
            // reversed copy, e.g. [a, b, c] becomes [c, b, a], and the tag's own list keeps its
            // order. Other tags show their presets as given.
            if(stickerTagItem.getName().equals("ALL")){
                items = mAllStickerPresets;
            }
            else if(stickerTagItem.getName().equals("HISTORY")){
                items = new ArrayList<StickerPresetItem>(items);
                Collections.reverse(items);
            }

            // set adapter items.
            mStickerListAdapter.setItem(stickerTagItem, items);
            // Refreshes the whole list, then returns to position 0 so the new items start at the
            // top.
            mStickerListAdapter.notifyDataSetChanged();

            // scroll to top.
            mListLayoutManager.scrollToPosition(0);

        }
    }

    @Override
    protected void destroy() {

        super.destroy();
    }

    @Override
    protected void scrollToTop() {
        // With a category bar, scrolls whichever panel is selected; without one, only the grid
        // exists.
        if(mCategoryLayout != null){
            if (mCategoryLayout.getSelectedCategoryType() == StickerCategoryLayout.CategoryType.FIRST) {
                mStickerRecyclerView.scrollToPosition(0);
            } else {
                mGiphyListLayout.scrollToTop();
            }
        }
        else{
            mStickerRecyclerView.scrollToPosition(0);
        }

    }


}
