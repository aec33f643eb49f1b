/*
 * Hosts the filter picker for the selected collage slot: a horizontal list of filter thumbnails,
 * an opacity seek bar that slides up above it, and short fade-in notices naming the chosen filter.
 * A tap on a thumbnail goes through onFilterQuickItemClicked. That records the new filter's name,
 * category and index in the slot's ImageSet, may reset its opacity, and starts a FilterEffectTask
 * that renders a filtered preview in the background and then redraws the slot. Seek bar moves and
 * resets write opacity straight into the same ImageSet. currentFilter is the shared state: it must
 * hold the previously applied filter whenever a new one is applied, and it is updated only at the
 * end of the click handling. The host activity receives toasts, banner checks, seek bar animation
 * and progress changes through EventListener.
 */
package com.privodex.Moldiv.collage.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.aimg.engine.preset.edit.PresetFunction;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.app.AppThread;
import com.privodex.support.store.StoreService;
import com.privodex.ui.SeekBar;
import com.privodex.ui.filter.FilterItemQuickLayout;
import com.privodex.ui.text.TextLabel;
import com.privodex.util.AssetUtil;
import com.privodex.util.PositionUtil;
import com.pelratec.glio.capture.manager.GLIOCaptureThemeManager;
import com.pelratec.glio.capture.model.GLIOCaptureFilter;
import com.pelratec.glio.capture.service.GLIOCapturePremiumService;

import java.util.ArrayList;

public class FilterThemeLayout extends RelativeLayout implements SeekBar.OnEventListener, FilterItemQuickLayout.OnEventListener{

    private static final String TAG = "FilterThemeLayout";

    /**
     * Callbacks to the owning screen; the seek bar animation callback gets the bar's measured
     * height so the host can shift its own views by the same amount.
     */
    public interface EventListener {
        void onFilterSeekBarAnimation(boolean isShow, int seekBarHeight);
        void onCheckFilterForInAppBanner(PresetFilter nowFilter);
        void onFilterProgressChanged(android.widget.SeekBar seekBar, float ratioValue, int percentValue, boolean fromUser, boolean isReset);
        void onMakeToast(String message);
        void onFavoriteTutorialFinished();
    }

    private EventListener eventListener;

    private VibrationEffect vibrationEffect;

    /**
     * Thumbnail list; its events come back to this class because initThemeLayout registers this
     * object as its listener.
     */
    public CollageFilterItemQuickLayout filterItemQuickLayout;
    private RelativeLayout contentLayout;
    /**
     * Opacity slider; it sits at the top of this layout and is moved down by its own height while
     * hidden.
     */
    public FilterSeekBarView seekBarLayout;

    public boolean shown = false;
    /**
     * Filter last applied to the selected slot, set by prepareThemeList and
     * onFilterQuickItemClicked; it stays null until one of them runs.
     */
    private PresetFilter currentFilter;

    private AGSize listLayoutSize;
    private AGSize seekBarLayoutSize;
    private AGSize inAppBannerSize;
    /**
     * Total height of this view (list plus seek bar), enforced by setLayoutParams.
     */
    private AGSize themeLayoutSize;

    private TextLabel noticeLabel;
    /**
     * Notice views are added to the root view, not to this layout; these fields track the one
     * notice currently on screen so a newer notice or hideNotice can remove it.
     */
    private RelativeLayout noticeLayout;

    /**
     * Constructor
     *
     * @param context Context
     */
    public FilterThemeLayout(Context context, EventListener eventListener) {

        super(context);

        // Sizes must be computed first because initThemeLayout builds its layout params from them.
        initViewSize();
        initThemeLayout(context);

        // The seek bar is added before the content layout, so the list is drawn over it while the
        // bar slides down behind it.
        addView(seekBarLayout);
        addView(contentLayout);

        contentLayout.addView(filterItemQuickLayout);

        seekBarLayout.setVisibility(INVISIBLE);
        // Starts hidden and pushed down by its full height, matching the state the hide animation
        // leaves behind.
        seekBarLayout.setTranslationY(seekBarLayoutSize.height);

        // Lets the translated seek bar and list children draw outside their own bounds.
        setClipChildren(false);
        
        this.eventListener = eventListener;

        if (vibrationEffect == null) {
            // A single 50 ms pulse at default amplitude, reused by every occurImpact call.
            vibrationEffect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
        }
    }

    private void changeAppliedFilter(FilterButton beforeFilterButton, FilterButton nowFilterButton) {
        changeAppliedFilter(beforeFilterButton.getFilter(), nowFilterButton.getFilter());
    }

    /**
     * Applies nowFilter to the current slot's image; beforeFilter is only used for comparison.
     */
    private void changeAppliedFilter(PresetFilter beforeFilter, PresetFilter nowFilter) {

        float firstDefaultOpacityValue;
        float nowDefaultOpacityValue;

        // Both defaults are read before the identity check, so both filters are dereferenced even
        // when they are the same object.
        firstDefaultOpacityValue = getDefaultOpacityValue(beforeFilter);
        nowDefaultOpacityValue = getDefaultOpacityValue(nowFilter);

        if (beforeFilter == nowFilter) {
            return;
        }

        // The index into photoAndNormalPresetFilters is stored on the ImageSet and is also handed
        // to FilterEffectTask, which looks the filter up again by this index on its background
        // thread.
        int position = filterNumber(nowFilter);

        SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
        int imageKey = slotView.getImageKey();
        ImageSet imageSet = ImageManager.sharedInstance().getImage(imageKey);

        imageSet.setFilterCategoryName(nowFilter.themeName);
        imageSet.setFilterName(nowFilter.name);
        imageSet.setFilterNumber(position);

        // 不同主题的滤镜切换
        if (beforeFilter.getTheme() != nowFilter.getTheme() || firstDefaultOpacityValue != nowDefaultOpacityValue) {
            // Opacity is reset only when the theme changes or the two filters' defaults differ; a
            // switch inside one theme with equal defaults keeps the user's current opacity. For
            // example, a default of 0.8 followed by one of 0.6 resets opacity to 0.6 and moves the
            // slider to match.
            imageSet.setFilterOpacity(nowDefaultOpacityValue);
            imageSet.setFilterOpacityDefaultValue(nowDefaultOpacityValue);
            seekBarLayout.setSeekBarValue(nowDefaultOpacityValue, 0);
        }

        (new FilterEffectTask(slotView, imageSet, position)).execute();
    }

    /**
     * Returns the value of the theme's opacity function, or -1 if the theme has none. If several
     * functions match, the last one wins. A filter-specific value replaces the theme default only
     * when the filter uses function values in general and also for that function code.
     */
    private float getDefaultOpacityValue(PresetFilter filter) {
        float defaultOpacityValue = -1;
        for (PresetFunction function : filter.getTheme().functions) {
            if (function.isSimilar(PresetFunction.FunctionType.OPACITY.asString())) {
                defaultOpacityValue = filter.useFunctionValues() ?
                        (filter.useFunctionValues(function.functionCode)) ?
                                filter.getFunctionValueAtFunctionCode(function.functionCode) :
                                function.defaultValue : function.defaultValue;
            }
        }
        return defaultOpacityValue;
    }

    /**
     * Filters that are free after an Instagram action but not yet obtained open the Instagram
     * dialog instead of toggling the favorite. Either way the slider's favorite icon is refreshed
     * for currentFilter, which may differ from filter when called from a long press.
     */
    protected void favoriteAction(PresetFilter filter) {
        if (filter.isFreeAfterInstagram() && !filter.isObtained()) {
            filterItemQuickLayout.showDialogFreeInstagram(filter);
        } else {
            filterItemQuickLayout.addOrRemoveFavoriteFilterItem(filter, true);
        }

        if (currentFilter != null) {
            seekBarLayout.refreshFavoriteIconView(filterItemQuickLayout.isExistFavoriteCategory(currentFilter));
        }

        occurImpact();
    }

    /**
     * Linear, case-insensitive name search. If no name matches, the loop runs to the end and
     * returns the list size; for example, a three-item list with no match returns 3.
     */
    protected int filterNumber(PresetFilter nowFilter) {
        int position = 0;

        for (PresetFilter filter : FilterService.getService().photoAndNormalPresetFilters) {
            if (filter.name.equalsIgnoreCase(nowFilter.name)) {
                break;
            }
            ++position;
        }

        return position;
    }

    public AGSize getListLayoutSize() {
        return listLayoutSize;
    }

    public AGSize getThemeLayoutSize() {
        return themeLayoutSize;
    }

    /**
     * Builds the frosted background for the list. The asset is decoded at half resolution
     * (inSampleSize 2) and scaled to the list's size. The glass effect then uses the list's window
     * rectangle and a dark tint with alpha 217 of 255, about 85% opacity. Each intermediate bitmap
     * is recycled as soon as the next one exists.
     */
    private Drawable getGlassBackgroundDrawable(RectF thumbnailLayoutRect) {

        BitmapFactory.Options options;
        Bitmap bitmap;
        Bitmap scaledBitmap;

        options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        bitmap = AssetUtil.getBitmap("bg/collage_fake_bg.jpg", null, options);
        scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) thumbnailLayoutRect.width(), (int) thumbnailLayoutRect.height(), false);
        bitmap.recycle();

        bitmap = ImageLegacyEngine.getGlassMenuBitmap(
                scaledBitmap,
                new AGSize(scaledBitmap.getWidth(), scaledBitmap.getHeight()),
                new Rect((int) thumbnailLayoutRect.left, (int) thumbnailLayoutRect.top, (int) thumbnailLayoutRect.right, (int) thumbnailLayoutRect.bottom),
                Color.argb(217, 16, 17, 18),
                true
        );
        scaledBitmap.recycle();

        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * initialize theme layout
     * - List
     * - SeekBar
     *
     * @param context Context
     */
    private void initThemeLayout (Context context) {

        // Content View
        contentLayout = new RelativeLayout(context);
        contentLayout.setClipChildren(false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                listLayoutSize.width,
                listLayoutSize.height
        );
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentLayout.setLayoutParams(layoutParams);

        // The window position is only known after layout, so the background is built on the first
        // global layout. The listener removes itself first so the costly bitmap work runs once.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                RectF layoutRect = PositionUtil.getRectFInWindow(contentLayout);
                contentLayout.setBackground(getGlassBackgroundDrawable(layoutRect));
            }
        });

        // Content Quick List
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The inflated root must be a CollageFilterItemQuickLayout; the cast fails otherwise.
        filterItemQuickLayout = (CollageFilterItemQuickLayout) LayoutInflater.from(context).inflate(
                R.layout.collage_filter_item_quick, null
        );
        filterItemQuickLayout.setClipChildren(false);
        filterItemQuickLayout.setLayoutParams(layoutParams);

        filterItemQuickLayout.createThumbnailItem();

        filterItemQuickLayout.eventListener = this;

        // SeekBar
        layoutParams = new RelativeLayout.LayoutParams(
                seekBarLayoutSize.width,
                seekBarLayoutSize.height
        );
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        seekBarLayout = new FilterSeekBarView(context);
        seekBarLayout.setLayoutParams(layoutParams);
        seekBarLayout.setId(GlobalControl.generateViewId());
        seekBarLayout.setClipChildren(false);
        seekBarLayout.setOnSeekBarEventListener(this);
        // The favorite button acts on currentFilter as it is at click time, not at setup time.
        seekBarLayout.setOnFavoriteClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                favoriteAction(currentFilter);
            }
        });

    }

    /**
     * Width comes from the global content size for every part. themeLayoutSize stacks the seek bar
     * height on top of the list height. inAppBannerSize is kept only to place notices when a
     * premium banner is showing.
     */
    private void initViewSize() {
        listLayoutSize = new AGSize(
                GlobalFeature.getContentSize().width,
                CollageFilterItemQuickLayout.getFilterItemQuickLayoutHeight()
        );
        seekBarLayoutSize = new AGSize(listLayoutSize.width, GlobalResource.getPxInt(38));
        inAppBannerSize = new AGSize(
                listLayoutSize.width,
                InAppBanner.getBannerHeight(InAppBanner.Type.FILTER)
        );
        themeLayoutSize = new AGSize(listLayoutSize.width, listLayoutSize.height + seekBarLayoutSize.height);
    }

    /**
     * A true flag selects the hiding path and false the showing path;
     * showHideSeekBarAndInAppBannerWithAnimated passes the negation of seekBarLayout.shown here.
     * The returned animator has no duration set, since the caller's AnimatorSet sets it.
     */
    private Animator seekBarViewAnimatorWithThemeView(View seekBar, boolean isShow) {
        Animator animator;
        final int height = seekBar.getMeasuredHeight();
        if (isShow) {

            // Hide Animation
            if (isShow != seekBar.isShown()) {
                // The bar is not on screen, so an alpha 1-to-1 animator changes nothing visible.
                // It only resets the bar to invisible and pushed down by its height when it ends,
                // and the host is not notified.
                animator = GlobalAnimator.getObjectAnimator(seekBar, GlobalAnimator.Property.ALPHA, 1.0f, 1.0f);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        seekBar.setVisibility(INVISIBLE);
                        seekBar.setTranslationY(height);
                    }
                });

                return animator;
            } else {
                // Slides the bar down by its height and hides it at the end. The host is told at
                // once (before the animation runs) so it can move its own views in parallel.
                animator = GlobalAnimator.getObjectAnimator(seekBar, GlobalAnimator.Property.TRANSLATION_Y, height);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        seekBar.setVisibility(INVISIBLE);
                    }
                });

                if (eventListener != null) {
                    eventListener.onFilterSeekBarAnimation(false, height);
                }

                return animator;
            }

        } else {

            // Show Animation
            animator = GlobalAnimator.getObjectAnimator(seekBar, GlobalAnimator.Property.TRANSLATION_Y, 0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    seekBar.setVisibility(VISIBLE);
                }
            });

            if (eventListener != null) {
                eventListener.onFilterSeekBarAnimation(true, height);
            }

            return animator;
        }
    }

    private void showInAppBannerWithAnimation(PresetFilter nowFilter) {
        if (eventListener != null) {
            eventListener.onCheckFilterForInAppBanner(nowFilter);
        }
    }

    /**
     * Both methods assume currentFilter has already been set by prepareThemeList or a thumbnail
     * click.
     */
    public boolean isFreeAfterInstagram() {
        return (currentFilter.isFreeAfterInstagram() && !currentFilter.isObtained());
    }

    public boolean isCurrentFilterPremium() {
        return currentFilter.isPremium();
    }

    /**
     * Removing the views and nulling the fields also stops any pending fade-out from running its
     * completion, because those end listeners compare against these fields.
     */
    public void hideNotice() {
        if (noticeLabel != null) {
            if (noticeLabel.getParent() != null && noticeLabel.getParent() instanceof ViewGroup) {
                ((ViewGroup) noticeLabel.getParent()).removeView(noticeLabel);
            }
            noticeLabel = null;
        }

        if (noticeLayout != null) {
            if (noticeLayout.getParent() != null && noticeLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) noticeLayout.getParent()).removeView(noticeLayout);
            }
            noticeLayout = null;
        }
    }

    public void hideSeekBarViewWithAnimated(boolean isAnimated, Runnable completion) {
        showHideSeekBarViewWithAnimated(isAnimated, false, completion);
    }

    public boolean nowFilterInAppBannerShown() {
        return nowFilterInAppBannerShownWithFilter(GLIOCaptureThemeManager.getManager().getCurrentFilter());
    }

    /**
     * True only for a premium capture filter when the filter in-app purchase is not owned.
     */
    public boolean nowFilterInAppBannerShownWithFilter(GLIOCaptureFilter captureFilter) {
        if ((captureFilter.premium) &&
                (!GLIOCapturePremiumService.getService().getOwnedInApp(GLIOCapturePremiumService.InAppType.FILTER))) {
            return true;
        }

        return false;
    }

    protected void occurImpact() {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(vibrationEffect);
        }
    }

    /**
     * Syncs the list and slider to the filter stored on the selected slot's image; an unset filter
     * number (-1) is treated as index 0.
     */
    public void prepareThemeList() {

        int id = SlotManager.sharedInstance().getCurrentSelectedSlot().getImageKey();
        ImageSet imageSet = ImageManager.sharedInstance().getImage(id);
        int filterNumber = imageSet.getFilterNumber();
        int position;
        int category;
        position = (filterNumber == -1) ? 0 : filterNumber;
        category = 0;

        String categoryName = imageSet.getFilterCategoryName();
        if (categoryName != null && categoryName.equalsIgnoreCase("Favorites")) {
            category = 1;
        }
        currentFilter = FilterService.getService().photoAndNormalPresetFilters.get(position);

        // Maps the filter's index to a row in the quick list, where favorite rows come before the
        // full list. For a Favorites selection, the row is the name's index in the favorites plus
        // one; for example, index 2 gives row 3. Otherwise the favorites count is added; filter 5
        // with 3 favorites gives row 8. Index 0 is left unchanged.
        if (position > 0) {
            ArrayList<Object> list = StoreService.service().getArrayList("favoriteItemNames");
            if (category == 1) {
                // Favorites row comes first in the list
                int rowPosition = list.indexOf(currentFilter.name) + 1;
                position = rowPosition;
            } else {
                position = position + list.size();
            }
        }

        int row = FilterService.getService().photoAndNormalPresetThemes.indexOf(currentFilter.getTheme());
        int themeIndex = (row == -1) ? 0 : row;
        FilterService.getService().photoAndNormalPresetThemes.get(themeIndex).filters.indexOf(currentFilter);

        // The slider is shown only for a filter that is not a normal filter, and only if it was
        // already marked shown.
        if ((!currentFilter.isNormalFilter()) && seekBarLayout.shown) {
            seekBarLayout.setVisibility(VISIBLE);
        } else {
            seekBarLayout.setVisibility(INVISIBLE);
        }

        float defaultOpacityValue = getDefaultOpacityValue(currentFilter);

        seekBarLayout.setSeekBarValue(defaultOpacityValue, 0);

        filterItemQuickLayout.scrollToCenterWithItemIndex(position);
        filterItemQuickLayout.changeSelectedItemWithIndex(position);
    }

    /**
     * Clears transient UI immediately; the seek bar hide runs with zero duration.
     */
    public void release() {
        hideNotice();
        hideSeekBarViewWithAnimated(false, null);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Whatever height the parent asks for is replaced by list plus seek bar height.
        params.height = themeLayoutSize.height;
        super.setLayoutParams(params);
    }

    public void showDialogFreeInstagram() {
        filterItemQuickLayout.showDialogFreeInstagram(currentFilter);
    }

    /**
     * Toggles the bar: it passes the negation of the shown flag, so the flag must already reflect
     * the desired state, as showHideSeekBarViewWithAnimated ensures.
     */
    public void showHideSeekBarAndInAppBannerWithAnimated(boolean isAnimated, Runnable completion) {
        showHideSeekBarAndInAppBannerWithAnimated(isAnimated, !seekBarLayout.shown, completion);
    }

    public void showHideSeekBarAndInAppBannerWithAnimated(boolean isAnimated, boolean willShow, Runnable completion) {

        AnimatorSet animatorSet;
        animatorSet = new AnimatorSet();
        animatorSet.play(seekBarViewAnimatorWithThemeView(seekBarLayout, willShow));

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The completion runs here only for animated runs; otherwise it has already run
                // before start, so it runs once in both cases.
                if (isAnimated && completion != null) {
                    completion.run();
                }
            }
        });

        if (isAnimated) {
            // Animated transitions take 300 ms; a zero duration makes the non-animated case apply
            // its end state right after start.
            animatorSet.setDuration(300);
        } else {
            animatorSet.setDuration(0);

            if (completion != null) {
                completion.run();
            }
        }

        animatorSet.start();
    }

    public void showHideSeekBarViewWithAnimated(boolean isAnimated, boolean willShow, Runnable completion) {

        // The flag is stored first because the toggling overload reads it to pick the animation
        // direction.
        seekBarLayout.shown = willShow;
        showHideSeekBarAndInAppBannerWithAnimated(isAnimated, completion);
    }

    /**
     * Shows the filter name above its theme name as a two-line notice over the whole window,
     * replacing any notice already shown.
     */
    public void showNoticeWithPresetFilter(PresetFilter nowFilter, Runnable completion) {
        hideNotice();

        final RelativeLayout nowNoticeLayout;
        RelativeLayout.LayoutParams layoutParams;

        // Height is the name line, the description line and the gap between them.
        layoutParams = new RelativeLayout.LayoutParams(
                listLayoutSize.width,
                (int) (GlobalResource.getDimension("capture_label_notice_view_length") +
                    GlobalResource.getDimension("capture_label_desc_view_length") +
                    GlobalResource.getDimension("capture_label_notice_desc_gap_length"))
        );

        AGSize size = new AGSize(layoutParams.width, layoutParams.height);
        nowNoticeLayout = new RelativeLayout(getContext());
        nowNoticeLayout.setLayoutParams(layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(
                listLayoutSize.width,
                (int) GlobalResource.getDimension("capture_label_notice_view_length") * 1
        );
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        TextLabel noticeLabel;

        noticeLabel = new TextLabel(getContext());
        noticeLabel.setLayoutParams(layoutParams);
        noticeLabel.setText(nowFilter.name);
        noticeLabel.setTextColor(Color.WHITE);
        noticeLabel.setTextSize(GlobalResource.getDimension("capture_label_notice_text_size"));
        noticeLabel.setShadowDp(1.5f, Color.BLACK);

        nowNoticeLayout.addView(noticeLabel);

        layoutParams = new RelativeLayout.LayoutParams(
                listLayoutSize.width,
                (int) GlobalResource.getDimension("capture_label_desc_view_length") * 1
        );
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        TextLabel descLabel;

        descLabel = new TextLabel(getContext());
        descLabel.setLayoutParams(layoutParams);
        descLabel.setText(nowFilter.getTheme().name);
        descLabel.setTextColor(Color.WHITE);
        descLabel.setTextSize(GlobalResource.getDimension("capture_label_desc_text_size"));
        descLabel.setShadowDp(1.5f, Color.BLACK);

        nowNoticeLayout.addView(descLabel);

        ((ViewGroup) getRootView()).addView(nowNoticeLayout);

        noticeLayout = nowNoticeLayout;

        Rect rect = new Rect();
        filterItemQuickLayout.getGlobalVisibleRect(rect);

        // The notice is centered horizontally on the content width and vertically in the space
        // above the list.
        nowNoticeLayout.setX(GlobalFeature.getContentSize().width / 2 - size.width / 2);
        if(nowFilter.isPremium() &&
                !GlobalPayment.ownedFunctionKey("moldiv.iap002.effect") && !GlobalPayment.ownedPremium()) {
            // When a premium filter is not owned, the banner height is added before halving, which
            // moves the notice down. For example, with a list top of 1000, a notice height of 120
            // and a banner height of 100, Y is 490 instead of 1000/2 - 60 = 440.
            nowNoticeLayout.setY((rect.top - size.height + inAppBannerSize.height) / 2);
        } else {
            nowNoticeLayout.setY(rect.top / 2 - size.height / 2);
        }

        // It fades in over 200 ms, stays for 700 ms after the fade-in ends, then fades out over
        // 200 ms, about 1.1 s in all.
        Animator animator1 = GlobalAnimator.getObjectAnimator(nowNoticeLayout,
                GlobalAnimator.Property.ALPHA, 0, 1);
        animator1.setDuration(200);
        Animator animator2 = GlobalAnimator.getObjectAnimator(nowNoticeLayout,
                GlobalAnimator.Property.ALPHA, 1, 0);
        animator2.setDuration(200);
        animator2.setStartDelay(700);

        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Only the notice that is still current runs the completion and removes itself; a
                // notice replaced or removed by hideNotice does neither.
                if (noticeLayout == nowNoticeLayout) {
                    if (completion != null) {
                        completion.run();
                    }

                    if (nowNoticeLayout.getParent() instanceof ViewGroup) {
                        ((ViewGroup) nowNoticeLayout.getParent()).removeView(nowNoticeLayout);
                    }
                    noticeLayout = null;
                }
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator1).before(animator2);
        animatorSet.start();

    }

    /**
     * A one-line version of the notice for arbitrary text, with the same placement above the list
     * (without the banner offset), the same timing and the same replacement rule.
     */
    public void showNoticeWithString(String noticeText, Runnable completion) {
        hideNotice();

        // Setting notice block
        final TextLabel nowNoticeLabel;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                listLayoutSize.width,
                (int) GlobalResource.getDimension("capture_label_notice_view_length")
        );
        AGSize size = new AGSize(layoutParams.width, layoutParams.height);

        nowNoticeLabel = new TextLabel(getContext());
        nowNoticeLabel.setLayoutParams(layoutParams);
        nowNoticeLabel.setText(noticeText);
        nowNoticeLabel.setTextColor(Color.WHITE);
        nowNoticeLabel.setShadowDp(1.5f, Color.BLACK);

        ((ViewGroup) getRootView()).addView(nowNoticeLabel);

        noticeLabel = nowNoticeLabel;
        nowNoticeLabel.setTextSize(GlobalResource.getDimension("capture_label_notice_text_size"));
        nowNoticeLabel.setTextColor(Color.WHITE);

        Rect rect = new Rect();
        filterItemQuickLayout.getGlobalVisibleRect(rect);

        noticeLabel.setX(GlobalFeature.getContentSize().width / 2 - size.width / 2);
        noticeLabel.setY(rect.top / 2 - size.height / 2);
        // Alpha starts at 0 so the label does not flash at full opacity before the fade-in begins.
        noticeLabel.setAlpha(0);

        // Setting animation
        Animator animator1 = GlobalAnimator.getObjectAnimator(noticeLabel, GlobalAnimator.Property.ALPHA, 0, 1);
        animator1.setDuration(200);
        Animator animator2 = GlobalAnimator.getObjectAnimator(noticeLabel, GlobalAnimator.Property.ALPHA, 1, 0);
        animator2.setDuration(200);
        animator2.setStartDelay(700);

        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // As with the filter notice, a superseded label neither runs its completion nor
                // clears the newer field.
                if (noticeLabel == nowNoticeLabel) {
                    if (completion != null) {
                        completion.run();
                    }

                    if (nowNoticeLabel.getParent() instanceof ViewGroup) {
                        ((ViewGroup) nowNoticeLabel.getParent()).removeView(nowNoticeLabel);
                    }
                    noticeLabel = null;
                }
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator1).before(animator2);
        animatorSet.start();
    }

    public void showSeekBarViewWithAnimated(boolean isAnimated, Runnable completion) {
        showHideSeekBarViewWithAnimated(isAnimated, true, completion);
    }

    /**
     * These callbacks use eventListener without a null check, unlike the animation and progress
     * paths.
     */
    @Override
    public void addedFavoriteFilterItem(FilterItemQuickLayout filterItemQuickLayout, boolean undo) {
        eventListener.onMakeToast(GlobalResource.getString("filters_add_favorites"));
    }

    @Override
    public void alertNotAddFavoriteFilterItem(FilterItemQuickLayout filterItemQuickLayout) {
        eventListener.onMakeToast(GlobalResource.getString("filters_max_favorites"));
    }

    @Override
    public void onFilterQuickCategoryClicked(FilterItemQuickLayout filterItemQuickLayout, PresetTheme nowTheme) {
    }

    /**
     * Tapping the filter that is already applied toggles the slider, except "Original", which
     * always hides it. Tapping a different filter applies it and asks the host about the in-app
     * banner. In both cases the slider is then configured for the tapped filter.
     */
    @Override
    public void onFilterQuickItemClicked(FilterItemQuickLayout filterItemQuickLayout, PresetFilter nowFilter) {

        // Filter item progress
        if (currentFilter != null && currentFilter.name.equalsIgnoreCase(nowFilter.name)) {
            if (nowFilter.name.equalsIgnoreCase("Original")) {
                hideSeekBarViewWithAnimated(true, null);
            } else {
                if (seekBarLayout.isShown()) {
                    hideSeekBarViewWithAnimated(true, null);
                } else {
                    showSeekBarViewWithAnimated(true , null);
                }
            }
        } else {
            if (nowFilter.name.equalsIgnoreCase("Original")) {
                hideSeekBarViewWithAnimated(true, null);
            }
            // Must run while currentFilter still holds the old filter, since it compares the old
            // and new defaults and themes.
            changeAppliedFilter(currentFilter, nowFilter);

            showInAppBannerWithAnimation(nowFilter);
        }


        changeSeekBarView(nowFilter);


        // The name notice appears only on an actual change of filter, not on a repeat tap.
        if (currentFilter == null || !currentFilter.name.equalsIgnoreCase(nowFilter.name)) {
            showNoticeWithPresetFilter(nowFilter, null);
        }

        // Updated last so every step above can still see the previous filter.
        currentFilter = nowFilter;

        this.filterItemQuickLayout.refreshSelectedItemBadge(nowFilter);

        eventListener.onFavoriteTutorialFinished();
    }

    /**
     * The slider always shows exactly one bar, typed by the first slider type of the new filter's
     * theme.
     */
    private void changeSeekBarView(PresetFilter nowFilter) {

        seekBarLayout.setSeekBarCount(1);
        seekBarLayout.setSeekBarTypeWithSliderName(nowFilter.getTheme().sliderTypes.get(0), 0);
        seekBarLayout.refreshFavoriteIconView(filterItemQuickLayout.isExistFavoriteCategory(nowFilter));
    }

    @Override
    public void onFilterQuickItemLongClicked(FilterItemQuickLayout filterItemQuickLayout, PresetFilter nowFilter) {
        favoriteAction(nowFilter);
        eventListener.onFavoriteTutorialFinished();
    }

    @Override
    public void onFilterQuickScroll(FilterItemQuickLayout filterItemQuickLayout) {
        eventListener.onFavoriteTutorialFinished();
    }

    /**
     * Each slider move writes the opacity into the slot's image and redraws the slot, so no new
     * filtered preview is rendered. The done flag is passed to the host in the fromUser position,
     * and isReset is false.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, float ratioValue, int percentValue, boolean done) {

        seekBarLayout.setSeekBarValue(ratioValue, 0);

        SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
        int imageKey = slotView.getImageKey();
        ImageSet imageSet = ImageManager.sharedInstance().getImage(imageKey);

        imageSet.setFilterOpacity(ratioValue);
        slotView.invalidate();

        if (eventListener != null) {
            eventListener.onFilterProgressChanged(seekBar, ratioValue, percentValue, done, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {
    }

    /**
     * Restores the current filter's default opacity. The percentage is rounded from the ratio, so
     * 0.75 is reported as 75, with both flags true.
     */
    @Override
    public void onSeekBarReset(SeekBar seekBar) {

        float defaultOpacityValue = getDefaultOpacityValue(currentFilter);

        seekBarLayout.setSeekBarValue(defaultOpacityValue, 0);

        SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
        int imageKey = slotView.getImageKey();
        ImageSet imageSet = ImageManager.sharedInstance().getImage(imageKey);

        imageSet.setFilterOpacity(defaultOpacityValue);
        slotView.invalidate();

        if (eventListener != null) {
            eventListener.onFilterProgressChanged(seekBar, defaultOpacityValue, Math.round(defaultOpacityValue * 100), true, true);
        }
    }

    /**
     * Renders the filtered preview for one slot off the main thread. It holds the slot and image
     * set given at creation, so a result lands on that slot even if the selection has changed
     * since.
     */
    private class FilterEffectTask extends AsyncTask<Object, Integer, Bitmap> {

        private SlotView slot;
        private ImageSet imageSet;
        private int position;

        public FilterEffectTask(SlotView slot, ImageSet imageSet, int position) {
            this.slot = slot;
            this.imageSet = imageSet;
            this.position = position;
        }

        @Override
        protected Bitmap doInBackground(Object... objects) {

            Bitmap bitmap = imageSet.getPreview();

            // A normal filter needs no processing, so an immutable copy of the preview is returned
            // as the result.
            if (FilterService.getService().photoAndNormalPresetFilters.get(position).isNormalFilter()) {
                return bitmap.copy(bitmap.getConfig(), false);
            }

            // The preview is wrapped in an engine Image, filtered, and both engine images are
            // released once the bitmap is extracted.
            Image image = new Image(bitmap);

            Image filteredImage = FilterService.getService().photoAndNormalPresetFilters.get(position).
                    createFiltered(image);

            image.release();

            Bitmap filteredBitmap = filteredImage.getBitmap(true);

            filteredImage.release();

            return filteredBitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {

            // The preview update and slot redraw are posted through AppThread to the main thread.
            // A null bitmap leaves the stored preview untouched but still redraws the slot.
            AppThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {

                    if (bitmap != null) {
                        imageSet.setFilteredPreview(bitmap);
                    }

                    slot.invalidate();
                }
            });

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }
}
