/*
 * Shows one filter thumbnail tile with two alternative thumbnail slots: a primary slot over a
 * category-tinted background for premium filters, and a secondary slot for all other filters.
 * onFinishInflate finds the child views by type and id and starts in the normal design. setItem
 * then copies the filter's name and category, writes the label to both slots, switches the design
 * type and refreshes the badge. mTargetLayout, mTargetImageView and mTargetTextView point at
 * whichever slot is active, so setThumbnailImage and the slot swap touch only that slot.
 * Selection, badge and favourite-icon state are set through separate public methods that read the
 * held item.
 */
package com.privodex.ui.filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.ui.quick.QuickItemLayout;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefImageView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.StringUtil;
import com.privodex.util.UIUtil;

import java.util.Locale;

public class FilterItemQuickItemLayout extends QuickItemLayout<PresetTheme, PresetFilter> {

    /**
     * Both category fields are filled from the item's category in setItem, or set empty when the
     * item is null. The current name decides the design type and the premium background colour.
     * The original name decides the colour and alpha of the selection overlay.
     * setCurrentCategoryName changes only the current one.
     */
    protected String mCurrentCategoryName;
    protected String mOriginalCategoryName;


    /**
     * PREMIUM selects the primary slot and shows the tinted background view. NORMAL selects the
     * secondary slot and hides that background.
     */
    public enum Type {

        NORMAL,
        PREMIUM

    }


    private RefConstraintLayout mThumbPrimaryLayout;
    private RefImageView mThumbPrimaryImageView;
    private SingleLineTextView mThumbPrimaryTextView;
    private RefConstraintLayout mThumbSecondaryLayout;

    private RefImageView mThumbSecondaryImageView;
    private SingleLineTextView mThumbSecondaryTextView;
    /**
     * These point at the active slot's views and are reassigned by refreshDesignType. They stay
     * null until the first refresh at the end of onFinishInflate.
     */
    private RefConstraintLayout mTargetLayout;
    private RefImageView mTargetImageView;
    private SingleLineTextView mTargetTextView;

    private String mItemName;
    private Type mDesignType;
    /**
     * True when the last setItem call received a different object reference from the one held
     * before, including a switch to or from null.
     */
    private boolean mIsChanging;
    /**
     * This flag is stored even before inflation. refreshSelectedColor builds the overlay bitmap
     * only while it is true.
     */
    protected boolean mSelected;

    private RefConstraintLayout mSelectedLayout;
    private RefImageView mSelectedColorView;
    private RefImageView mSelectedInnerIconView;

    private View mBackgroundView;

    private ImageView mFavoriteIconView;
    /**
     * Holds the fade currently running on the favourite icon, so that a new show or hide request
     * can cancel it first.
     */
    private Animator mFavoriteAnimator;

    private RefConstraintLayout mBadgeWrapView;
    private ImageView mUpdateBadgeImageView;
    private ImageView mInstagramBadgeImageView;


    protected static final String PREMIUM_FILTER_BADGE_KEY = "premium_filter_badge_key";

    public FilterItemQuickItemLayout(Context context) {
        super(context);
    }

    public FilterItemQuickItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterItemQuickItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Maps a display name to the casing shown on the label. Names in the first list come back
     * fully upper-cased, and six names get a fixed mixed casing. Anything else is lowered with the
     * English locale and passed to StringUtil.toCapitalize. Matching ignores case, so "b&w"
     * returns "B&W" and "tmax night" returns "TMAX Night". The argument must be non-null.
     */
    private String getCapitalizeFilterName(String localedFilterName){

        String upperFilterName = localedFilterName.toUpperCase();

        if( upperFilterName.equalsIgnoreCase("5:30 AM") ||
                upperFilterName.equalsIgnoreCase("B&W") ||
                upperFilterName.equalsIgnoreCase("X-PRO") ||
                upperFilterName.equalsIgnoreCase("EX1") ||
                upperFilterName.equalsIgnoreCase("TW1") ||
                upperFilterName.equalsIgnoreCase("TW2") ||
                upperFilterName.equalsIgnoreCase("TW3") ||
                upperFilterName.equalsIgnoreCase("EX2") ||
                upperFilterName.equalsIgnoreCase("EX3") ||
                upperFilterName.equalsIgnoreCase("REC") ||
                upperFilterName.equalsIgnoreCase("BW200") ||
                upperFilterName.equalsIgnoreCase("BW800") ||
                upperFilterName.equalsIgnoreCase("PX600") ||
                upperFilterName.equalsIgnoreCase("TMAX") ||
                upperFilterName.equalsIgnoreCase("XP2") ||
                upperFilterName.equalsIgnoreCase("XOXO") ){

            // these names stay in upper case

        } else if( upperFilterName.equalsIgnoreCase("BW200 NIGHT") ){

            upperFilterName = "BW200 Night";

        } else if( upperFilterName.equalsIgnoreCase("BW400 NIGHT") ){

            upperFilterName = "BW400 Night";

        } else if( upperFilterName.equalsIgnoreCase("TMAX NIGHT") ){

            upperFilterName = "TMAX Night";

        } else if( upperFilterName.equalsIgnoreCase("IR FILTER") ){

            upperFilterName = "IR Filter";

        } else if( upperFilterName.equalsIgnoreCase("SWAN-B") ){

            upperFilterName = "Swan-B";

        } else if( upperFilterName.equalsIgnoreCase("PRINCESS-B") ){

            upperFilterName = "Princess-B";

        } else{

            // Lowering with Locale.ENGLISH keeps the input to toCapitalize independent of the
            // device language.
            upperFilterName = StringUtil.toCapitalize(localedFilterName.toLowerCase(Locale.ENGLISH));

        }

        return upperFilterName;
    }

    /**
     * Static lookup of a category tint, usable without an instance. The category is compared,
     * ignoring case, against a localised resource string for the original category and a fixed set
     * of English names. STANDARD and BASIC share one colour, PREMIUM defers to the theme name, and
     * any unmatched category falls back to the original-category colour. For example, ("premium",
     * "night") returns the night tag colour. categoryName must be non-null.
     */
    public static int getCategoryColor(String categoryName, String themeName){

        String upperCategoryName = categoryName.toUpperCase();

        if( upperCategoryName.equalsIgnoreCase(GlobalResource.getString("av_filter_category_original")) ){
            return GlobalResource.getColor("av_filter_category_original");

        } else if( upperCategoryName.equalsIgnoreCase("STANDARD") || upperCategoryName.equalsIgnoreCase("BASIC") ){
            return GlobalResource.getColor("av_filter_category_standard");

        } else if( upperCategoryName.equalsIgnoreCase("MODERN") ){
            return GlobalResource.getColor("av_filter_category_modern");

        } else if( upperCategoryName.equalsIgnoreCase("VINTAGE") ){
            return GlobalResource.getColor("av_filter_category_vintage");

        } else if( upperCategoryName.equalsIgnoreCase("K-POP") ){
            return GlobalResource.getColor("av_filter_category_kpop");

        } else if( upperCategoryName.equalsIgnoreCase("TRAVEL") ){
            return GlobalResource.getColor("av_filter_category_travel");

        } else if( upperCategoryName.equalsIgnoreCase("FOOD") ){
            return GlobalResource.getColor("av_filter_category_food");

        } else if( upperCategoryName.equalsIgnoreCase("CINEMA") ){
            return GlobalResource.getColor("av_filter_category_cinema");

        } else if( upperCategoryName.equalsIgnoreCase("PASTEL") ){
            return GlobalResource.getColor("av_filter_category_pastel");

        } else if( upperCategoryName.equalsIgnoreCase("ART") ){
            return GlobalResource.getColor("av_filter_category_art");

        } else if( upperCategoryName.equalsIgnoreCase("MONOTONE") ){
            return GlobalResource.getColor("av_filter_category_monotone");

        } else if( upperCategoryName.equalsIgnoreCase("NATURAL") ){
            return GlobalResource.getColor("av_filter_category_natural");

        } else if( upperCategoryName.equalsIgnoreCase("ELEGANCE") ){
            return GlobalResource.getColor("av_filter_category_elegance");

        } else if( upperCategoryName.equalsIgnoreCase("PRETTY") ){
            return GlobalResource.getColor("av_filter_category_pretty");

        } else if( upperCategoryName.equalsIgnoreCase("SEXY") ){
            return GlobalResource.getColor("av_filter_category_sexy");

        } else if( upperCategoryName.equalsIgnoreCase("CUTE") ){
            return GlobalResource.getColor("av_filter_category_cute");

        } else if( upperCategoryName.equalsIgnoreCase("PORTRAIT") ){
            return GlobalResource.getColor("av_filter_category_portrait");

        } else if( upperCategoryName.equalsIgnoreCase("PROFESSIONAL") ){
            return GlobalResource.getColor("av_filter_category_professional");

        } else if( upperCategoryName.equalsIgnoreCase("ANALOG") ){
            return GlobalResource.getColor("av_filter_category_analog");

        } else if( upperCategoryName.equalsIgnoreCase("PREMIUM") ){
            // Premium filters are coloured by their theme tag rather than by category.
            return getPremiumCategoryColor(themeName);

        }

        return GlobalResource.getColor("av_filter_category_original");
    }

    private String getOriginalCategoryName(){
        return mOriginalCategoryName;
    }

    /**
     * Resolves a premium theme name to its tag colour, ignoring case. Unmatched names get the
     * daily colour. themeName must be non-null.
     */
    private static int getPremiumCategoryColor(String themeName){

        String upperThemeName = themeName.toUpperCase();

        if( upperThemeName.equalsIgnoreCase("DAILY") ){
            return GlobalResource.getColor("av_filter_tag_daily");

        } else if( upperThemeName.equalsIgnoreCase("TRAVEL") ){
            return GlobalResource.getColor("av_filter_tag_travel");

        } else if( upperThemeName.equalsIgnoreCase("PROFESSIONAL") ){
            return GlobalResource.getColor("av_filter_tag_professional");

        } else if( upperThemeName.equalsIgnoreCase("PORTRAIT") ){
            return GlobalResource.getColor("av_filter_tag_portrait");

        } else if( upperThemeName.equalsIgnoreCase("MODERN") ){
            return GlobalResource.getColor("av_filter_tag_modern");

        } else if( upperThemeName.equalsIgnoreCase("CINEMA") ){
            return GlobalResource.getColor("av_filter_tag_cinema");

        } else if( upperThemeName.equalsIgnoreCase("NIGHT") ){
            return GlobalResource.getColor("av_filter_tag_night");

        } else if( upperThemeName.equalsIgnoreCase("RETRO") ){
            return GlobalResource.getColor("av_filter_tag_retro");

        } else if( upperThemeName.equalsIgnoreCase("NEWTRO") ){
            return GlobalResource.getColor("av_filter_tag_newtro");

        } else if( upperThemeName.equalsIgnoreCase("FOOD") ){
            return GlobalResource.getColor("av_filter_tag_food");

        } else if( upperThemeName.equalsIgnoreCase("BEAUTY") ){
            return GlobalResource.getColor("av_filter_tag_beauty");

        }

        return GlobalResource.getColor("av_filter_tag_daily");
    }

    /**
     * Reads the held item's tag name, so callers need a non-null mItem.
     */
    private String getThemeName(){
        return mItem.tagName;
    }

    /**
     * Swaps the visible thumbnail slot to match designType, then redraws the selection overlay.
     * The previous slot is remembered before the references are reassigned so that it can be
     * hidden. A premium design also shows the background view, tinted by getCategoryColor for the
     * current category and theme.
     */
    private void refreshDesignType(Type designType){

        RefConstraintLayout previousLayout = mTargetLayout;

        RefImageView previousImageView = mTargetImageView;
        SingleLineTextView previousTextView = mTargetTextView;

        // Frame Type
        if(designType == Type.PREMIUM){

            int color = getCategoryColor(mCurrentCategoryName, getThemeName());

            mBackgroundView.setVisibility(View.VISIBLE);
            mBackgroundView.setBackgroundColor(color);

            mTargetLayout = mThumbPrimaryLayout;
            mTargetImageView = mThumbPrimaryImageView;
            mTargetTextView = mThumbPrimaryTextView;

        } else{

            mBackgroundView.setVisibility(View.GONE);

            mTargetLayout = mThumbSecondaryLayout;
            mTargetImageView = mThumbSecondaryImageView;
            mTargetTextView = mThumbSecondaryTextView;

        }

        // Slot views change only when the target really differs, so repeated calls with the same
        // type leave the shown bitmap in place. On the first call from onFinishInflate the
        // previous references are null, so the new slot is only shown.
        if(mTargetLayout != null && mTargetLayout != previousLayout){

            if(previousLayout != null){
                previousLayout.setVisibility(GONE);
                // The slot being hidden loses its bitmap, and setThumbnailImage writes only into
                // the active slot. After a swap, the newly shown slot needs a fresh
                // setThumbnailImage call.
                previousImageView.setImageBitmap(null);
                previousImageView.setVisibility(GONE);
                previousTextView.setVisibility(GONE);
            }

            mTargetLayout.setVisibility(VISIBLE);
            mTargetImageView.setVisibility(VISIBLE);
            mTargetTextView.setVisibility(VISIBLE);
        }

        refreshSelectedColor();
    }

    /**
     * Rebuilds the selection overlay from the original category's colour, and does so only while
     * the tile is selected. Premium items pass the colour view's primary radius, 0 as the second
     * radius, and alpha 0.8. Normal items pass the primary and secondary radii. They use alpha 0.6
     * when the original category equals the localised original-category string, and 0.8 otherwise.
     */
    private void refreshSelectedColor() {

        if(mSelected){

            int color = getCategoryColor(getOriginalCategoryName(), getThemeName());

            int width;
            int height;

            float alpha;

            Bitmap colorBitmap;

            if(mDesignType == Type.PREMIUM){

                width = mSelectedColorView.getStyle().resource.width;
                height = mSelectedColorView.getStyle().resource.height;

                float radius1 = mSelectedColorView.getStyle().primary.radius;
                float radius2 = 0;
                alpha = 0.8f;

                colorBitmap = BitmapEngine.createColorBitmap(width, height, radius1, radius2, color, alpha);

            }else{

                String originalString = GlobalResource.getString("ui_filter_category_original");

                alpha = getOriginalCategoryName().equalsIgnoreCase(originalString) ? 0.6f : 0.8f;

                colorBitmap = BitmapEngine.createColorBitmap(mSelectedColorView.getStyle().resource.width, mSelectedColorView.getStyle().resource.height, mSelectedColorView.getStyle().primary.radius, mSelectedColorView.getStyle().secondary.radius, color, alpha);
            }

            mSelectedColorView.setImageBitmap(colorBitmap);
        }
    }

    /**
     * Builds the label by localising, then recasing, the item name, and writes it to both slots so
     * a later design swap needs no relabel. For an item named "tw1" the label becomes "TW1".
     */
    private void setFilterName(){

        String filterName = getCapitalizeFilterName(getLocaledFilterName(getItemName()));

        mThumbPrimaryTextView.setText(filterName);

        mThumbSecondaryTextView.setText(filterName);
    }

    private void setOriginalCategoryName(String categoryName){
        mOriginalCategoryName = categoryName;
    }

    /**
     * Chooses the badge image only when the wrap view exists. The update-new badge takes
     * precedence over the Instagram badge. When neither flag is set, both images keep their
     * earlier visibility and drawable.
     */
    private void setUpdateBadgeViewImage() {
        if (mBadgeWrapView != null) {
            if (mItem.isUpdateNew()){
                mUpdateBadgeImageView.setVisibility(VISIBLE);
                mUpdateBadgeImageView.setImageDrawable(GlobalResource.getDrawable("filter_thumb_premium_rounded"));

                mInstagramBadgeImageView.setVisibility(GONE);
            } else if (mItem.isFreeAfterInstagram()) {
                mInstagramBadgeImageView.setVisibility(VISIBLE);

                mInstagramBadgeImageView.setImageDrawable(GlobalResource.getDrawable("filter_thumb_insta"));

                mUpdateBadgeImageView.setVisibility(GONE);
            }
        }
    }


    /**
     * Calls the superclass first, then drops every cached child-view reference. Most methods
     * dereference these fields, so the tile must not be used after this call.
     */
    @Override
    public void destroy() {
        super.destroy();

        mThumbPrimaryLayout = null;
        mThumbPrimaryImageView = null;
        mThumbPrimaryTextView = null;

        mThumbSecondaryLayout = null;
        mThumbSecondaryImageView = null;
        mThumbSecondaryTextView = null;

        mTargetLayout = null;
        mTargetImageView = null;
        mTargetTextView = null;

        mSelectedLayout = null;
        mSelectedColorView = null;
        mSelectedInnerIconView = null;

        mBackgroundView = null;
        mFavoriteIconView = null;

        mBadgeWrapView = null;
        mUpdateBadgeImageView = null;
        mInstagramBadgeImageView = null;
    }

    public String getCategoryName(){
        return mCurrentCategoryName;
    }

    protected String getItemName(){
        return mItemName;
    }

    /**
     * Upper-cases the name with the English locale. When the result matches the localised
     * original-category string, it returns the general original label instead. Any other name
     * comes back upper-cased, and getCapitalizeFilterName then recases it.
     */
    protected String getLocaledFilterName(String filterName){

        String upperFilterName = filterName.toUpperCase(Locale.ENGLISH);

        if( upperFilterName.equalsIgnoreCase(GlobalResource.getString("av_filter_category_original")) ){
            return GlobalResource.getString("general_original2");

        } else{
            return upperFilterName;
        }

    }

    protected boolean isChanging(){
        return mIsChanging;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each child is matched on both type and id, and the else-if chain assigns it to at most
        // one field. The three badge views are taken only while their field is still null, so a
        // later child with the same id does not replace the first. They are cast without a type
        // check.
        UIUtil.enumerateChild(this, (child, index) -> {

            if(child instanceof RefConstraintLayout && child.getId() == R.id.ui_filter_thumbnail_primary_layout){
                mThumbPrimaryLayout = (RefConstraintLayout) child;
                // Clipping to the outline makes the slot's contents follow the layout's outline
                // shape.
                mThumbPrimaryLayout.setClipToOutline(true);
            }
            else if(child instanceof RefImageView && child.getId() == R.id.ui_filter_thumbnail_primary_view){
                mThumbPrimaryImageView = (RefImageView) child;
            }
            else if(child instanceof SingleLineTextView && child.getId() == R.id.ui_filter_thumbnail_primary_text_view){
                mThumbPrimaryTextView = (SingleLineTextView) child;
                mThumbPrimaryTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                // Both labels start hidden, and refreshDesignType reveals only the active slot's
                // label.
                mThumbPrimaryTextView.setVisibility(GONE);
            }
            else if(child instanceof RefConstraintLayout && child.getId() == R.id.ui_filter_thumbnail_secondary_layout){
                mThumbSecondaryLayout = (RefConstraintLayout) child;
                mThumbSecondaryLayout.setClipToOutline(true);
            }
            else if(child instanceof RefImageView && child.getId() == R.id.ui_filter_thumbnail_secondary_view){
                mThumbSecondaryImageView = (RefImageView) child;
            }
            else if(child instanceof SingleLineTextView && child.getId() == R.id.ui_filter_thumbnail_secondary_text_view){
                mThumbSecondaryTextView = (SingleLineTextView) child;
                mThumbSecondaryTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                mThumbSecondaryTextView.setVisibility(GONE);
            }
            else if(child instanceof View && child.getId() == R.id.ui_filter_thumbnail_background_view){
                mBackgroundView = child;
                mBackgroundView.setVisibility(GONE);

            } else if(child instanceof RefConstraintLayout && child.getId() == R.id.ui_filter_thumbnail_selected_layout){
                mSelectedLayout = (RefConstraintLayout) child;
            }
            else if(child instanceof RefImageView && child.getId() == R.id.ui_filter_thumbnail_selected_inner_icon_view){
                mSelectedInnerIconView = (RefImageView) child;
            }
            else if(child instanceof RefImageView && child.getId() == R.id.ui_filter_thumbnail_selected_color_view){
                mSelectedColorView = (RefImageView) child;
            }
            else if(child instanceof ImageView && child.getId() == R.id.ui_filter_thumbnail_favorite_icon_view){
                mFavoriteIconView = (ImageView) child;
                mFavoriteIconView.setImageDrawable(GR.drawable("filter_favorite_thumbnail"));
            }
            else if(mBadgeWrapView == null && child.getId() == R.id.ui_filter_thumbnail_badge_wrap_view){
                mBadgeWrapView = (RefConstraintLayout) child;
                // The badge area starts hidden until refreshItemBadge decides otherwise.
                mBadgeWrapView.setVisibility(GONE);
            }else if (mUpdateBadgeImageView == null && child.getId() == R.id.ui_filter_thumbnail_premium_badge_view ) {
                mUpdateBadgeImageView = (ImageView) child;
            }else if (mInstagramBadgeImageView == null && child.getId() == R.id.ui_filter_thumbnail_instagram_badge_view ) {
                mInstagramBadgeImageView = (ImageView) child;
            }
        });

        // Selection is cleared before the first design refresh. This makes refreshSelectedColor
        // skip its work while no item, and so no theme name, is held yet.
        mDesignType = Type.NORMAL;
        setSelected(false);
        refreshDesignType(mDesignType);

    }

    /**
     * Uses the check icon when the item name is "original" in any casing, and the on icon
     * otherwise. It needs setItem to have run, so that mItemName is non-null.
     */
    public void refreshDrawableInnerIconView(){

        if(mItemName.equalsIgnoreCase("original")){
            mSelectedInnerIconView.setImageDrawable(GR.drawable("filter_thumb_check"));
        }else{
            mSelectedInnerIconView.setImageDrawable(GR.drawable("filter_thumb_on"));
        }
    }

    /**
     * Shows the badge area only for items flagged update-new, free-after-Instagram or
     * free-with-review. It hides the area for a null item or one with none of these flags.
     */
    public void refreshItemBadge() {

        if(mItem != null && (mItem.isUpdateNew()|| mItem.isFreeAfterInstagram() || mItem.isFreeWithReview())){
            refreshUpdateBadge();

        } else {
            mBadgeWrapView.setVisibility(GONE);
        }

    }

    /**
     * Hides the badge once an update-new item has been checked or a free-after-Instagram item has
     * been obtained. Otherwise it shows the badge and picks its image. An item that is only
     * free-with-review reaches the else branch, so the wrap view is shown while
     * setUpdateBadgeViewImage changes neither image. Requires a non-null mItem.
     */
    public void refreshUpdateBadge() {

        if (mItem.isUpdateNew() && mItem.isUpdateNewChecked()) {
            mBadgeWrapView.setVisibility(GONE);

        } else if (mItem.isFreeAfterInstagram() && mItem.isObtained()) {
            mBadgeWrapView.setVisibility(GONE);

        } else {
            mBadgeWrapView.setVisibility(VISIBLE);
            setUpdateBadgeViewImage();
        }
    }

    /**
     * Only stores the name. The design type and background reflect it at the next setDesignType
     * call.
     */
    public void setCurrentCategoryName(String categoryName){
        mCurrentCategoryName = categoryName;
    }

    /**
     * Ignores case: "premium" or "PREMIUM" gives the premium design, and anything else, including
     * an empty name, gives the normal one. categoryName must be non-null.
     */
    protected void setDesignType(String categoryName){

        if(categoryName.equalsIgnoreCase("PREMIUM")){
            mDesignType = Type.PREMIUM;

        }else{
            mDesignType = Type.NORMAL;
        }

        refreshDesignType(mDesignType);
    }

    @Override
    public void setItem(PresetFilter item) {

        // mItem is read here while it still holds the previous item, and the code after
        // super.setItem reads it as the new one. The check compares references, so an equal but
        // distinct object still counts as a change.
        mIsChanging = (mItem != item);

        super.setItem(item);

        // 내용 정의
        if(mIsChanging) {

            if(mItem != null){
                setItemName(mItem.name);
                setOriginalCategoryName(mItem.getCategoryName());
                setCurrentCategoryName(mItem.getCategoryName());
            }
            else{
                // Empty strings let setFilterName and setDesignType run for a null item, since
                // both call methods on these strings.
                setItemName("");
                setOriginalCategoryName("");
                setCurrentCategoryName("");
            }


            setFilterName();

            // Measures the tile with unconstrained specs once the new label is in place, before
            // the design type changes which slot is visible.
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            setDesignType(getCategoryName());
        }

        // Runs on every call, so a repeated setItem with the same item still re-evaluates its
        // badge flags.
        refreshItemBadge();
    }

    protected void setItemName(String name){
        mItemName = name;
    }

    /**
     * Records the flag even before the children are found. Once mSelectedLayout exists, selecting
     * shows the overlay and rebuilds its colour, and deselecting only hides it.
     */
    @Override
    public void setSelected(boolean selected) {

        mSelected = selected;

        if(mSelectedLayout != null){
            if(selected){
                mSelectedLayout.setVisibility(VISIBLE);
                refreshSelectedColor();
            }
            else{
                mSelectedLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Ignores a bitmap whose filter name differs, ignoring case, from the held item's name, so an
     * image meant for another filter never lands in this tile. An accepted bitmap goes only into
     * the active slot.
     */
    public void setThumbnailImage(String filterName, Bitmap bitmap){

        if(!mItemName.equalsIgnoreCase(filterName)){
            return;
        }

        // 이미지 제거
        mTargetImageView.setImageBitmap(null);

        mTargetImageView.setImageBitmap(bitmap);
    }

    /**
     * Shows or hides the favourite icon, fading over 300 ms when animation is true and switching
     * at once otherwise.
     */
    public void showHideFavoriteIconView(boolean value, boolean animation){

        // Any running fade is cancelled first. For the framework animators, cancel also delivers
        // onAnimationEnd, so a pending hide applies its GONE here, before this call sets the
        // visibility again.
        if(mFavoriteAnimator != null){
            mFavoriteAnimator.cancel();
        }

        if(animation){

            final boolean show = value;
            float from;
            float to;

            if(show){
                from = 0.0f;
                to = 1.0f;

                mFavoriteIconView.setVisibility(VISIBLE);
                mFavoriteIconView.setAlpha(from);

            } else{
                // A hide always fades from a visible, fully opaque icon, even when the icon was
                // already gone.
                from = 1.0f;
                to = 0.0f;

                mFavoriteIconView.setVisibility(VISIBLE);
                mFavoriteIconView.setAlpha(from);
            }

            PropertyValuesHolder propertyValuesHolder = GlobalAnimator.getAlphaHolder(to);
            Animator animator = GlobalAnimator.getObjectAnimator(mFavoriteIconView, propertyValuesHolder);

            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // show is a final copy, so the listener acts on this call's request rather
                    // than a later one.
                    if(!show){
                        mFavoriteIconView.setVisibility(GONE);
                    }
                }
            });

            mFavoriteAnimator = animator;
            animator.start();

        } else{

            // Without animation, alpha is set to match the visibility, so an icon shown here is
            // fully opaque even after an interrupted fade.
            if(value){
                mFavoriteIconView.setAlpha(1.0f);
                mFavoriteIconView.setVisibility(VISIBLE);

            } else{
                mFavoriteIconView.setAlpha(0.0f);
                mFavoriteIconView.setVisibility(GONE);
            }
        }
    }

}
