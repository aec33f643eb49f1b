/*
 * Builds a bottom-anchored capture panel that stacks, from the bottom up, a filter list area
 * holding a quick filter-item strip, a seek bar and an optional premium filter banner, and slides
 * the seek bar and banner in and out. The constructor sizes every part from the given list size
 * and the premium service, then parks the seek bar and banner invisible and pushed down. Callers
 * change seekBarLayout.shown and filterInAppBannerShown through the show, hide and refresh
 * methods, and the four-argument animation method turns both flags into one AnimatorSet, replacing
 * any set still running. Favorite taps from the seek bar come back through onClick into
 * favoriteAction.
 */
package com.pelratec.glio.capture.ui.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.ui.filter.FilterItemQuickLayout;
import com.pelratec.glio.capture.manager.GLIOCaptureThemeManager;
import com.pelratec.glio.capture.model.GLIOCaptureFilter;
import com.pelratec.glio.capture.service.GLIOCapturePremiumService;

/**
 * Registered as the seek bar's favorite click listener, so every favorite tap there ends in
 * onClick.
 */
public class GLIOCaptureThemeLayout extends RelativeLayout implements View.OnClickListener{

    private final String TAG = "JBGLCaptureThemeLayout";

    /**
     * Full panel size: list height plus seek bar height plus banner height; setLayoutParams forces
     * this height on any parameters given.
     */
    private AGSize themeLayoutSize;

    private AGSize seekBarLayoutSize;
    /**
     * Zero height when the premium service is absent, so the banner container takes no vertical
     * space.
     */
    private AGSize filterInAppBannerLayoutSize;
    private AGSize listLayoutSize;

    private VibrationEffect vibrationEffect;

    public RelativeLayout filterInAppBannerLayout;
    public RelativeLayout contentLayout;
    public View filterInAppBanner;
    public GLIOCaptureFilterItemQuickLayout filterItemQuickLayout;
    public GLIOCaptureSeekBarView seekBarLayout;
    /**
     * True when the banner should be visible; the two-argument animation method reads its inverse
     * as hideBanner.
     */
    public boolean filterInAppBannerShown = false;

    /**
     * refreshViewsForPurchased re-applies the seek bar and banner state only while this is true.
     */
    public boolean shown = false;
    /**
     * Set that is still running, or null once it has ended; each new animation request cancels it
     * first.
     */
    private AnimatorSet animatorSet = null;

    private final int LAYOUT_BG_COLOR = GlobalResource.getColor("capture_theme_layout");

    private GLIOCaptureThemeListLayout.ThemeListLayoutCallback listLayoutCallback;

    public GLIOCaptureThemeLayout(Context context, AGSize listLayoutSize) {
        super(context);

        initThemeLayout(context, listLayoutSize);

        // The ABOVE rules from initThemeLayout stack these as content at the bottom, the seek bar
        // above it and the banner container above the seek bar.
        addView(filterInAppBannerLayout);
        addView(seekBarLayout);
        addView(contentLayout);
        contentLayout.addView(filterItemQuickLayout);

        // Starts hidden and pushed down by its own height, the same offset the hide animation
        // uses, so the first show slides it up to 0.
        seekBarLayout.setVisibility(INVISIBLE);
        seekBarLayout.setTranslationY(seekBarLayoutSize.height);

        filterInAppBannerLayout.setVisibility(INVISIBLE);
        // The banner starts pushed below both the seek bar and itself; a 120 px seek bar and a 150
        // px banner give a 270 px offset.
        filterInAppBannerLayout.setTranslationY(seekBarLayoutSize.height + filterInAppBannerLayoutSize.height);

        if (vibrationEffect == null) {
            // 50 ms one-shot pulse at the default amplitude, played by occurImpact after each
            // favorite action.
            vibrationEffect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
        }

        // Consuming every touch keeps taps on empty parts of the panel from reaching the views
        // behind it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void initThemeLayout(Context context, AGSize listLayoutSize) {
        this.listLayoutSize = listLayoutSize;

        seekBarLayoutSize = new AGSize(this.listLayoutSize.width, (int) GlobalResource.getDimension("capture_filter_seekbar_height"));

        // The banner size comes from the premium service when one exists; otherwise the banner
        // gets the list width and zero height.
        if (GLIOCapturePremiumService.getService() != null) {
            filterInAppBannerLayoutSize = new AGSize(GLIOCapturePremiumService.getService().getInAppBannerWidth(GLIOCapturePremiumService.InAppType.FILTER), GLIOCapturePremiumService.getService().getInAppBannerHeight(GLIOCapturePremiumService.InAppType.FILTER));
        }
        else {
            filterInAppBannerLayoutSize = new AGSize(this.listLayoutSize.width, 0);
        }

        // For a 300 px list, a 120 px seek bar and a 150 px banner this gives a 570 px panel
        // height.
        themeLayoutSize = new AGSize(this.listLayoutSize.width, this.listLayoutSize.height + seekBarLayoutSize.height + filterInAppBannerLayoutSize.height);

        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(this.listLayoutSize.width, this.listLayoutSize.height);
        contentLayoutParams.addRule(CENTER_HORIZONTAL);
        contentLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        contentLayout = new RelativeLayout(context);
        contentLayout.setId(GlobalControl.generateViewId());
        contentLayout.setLayoutParams(contentLayoutParams);
        contentLayout.setBackgroundColor(LAYOUT_BG_COLOR);

        // Fixed height of 99 units converted through getPxInt, centered in the content area.
        RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(this.listLayoutSize.width, GlobalResource.getPxInt(99));
        itemLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        itemLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        filterItemQuickLayout = (GLIOCaptureFilterItemQuickLayout) LayoutInflater.from(context).inflate(R.layout.ui_camera_filter_item_quick, null);
        filterItemQuickLayout.setLayoutParams(itemLayoutParams);
        filterItemQuickLayout.createThumbnailItem();

        RelativeLayout.LayoutParams seekBarLayoutParams = new RelativeLayout.LayoutParams(seekBarLayoutSize.width, seekBarLayoutSize.height);
        seekBarLayoutParams.addRule(CENTER_HORIZONTAL);
        // ABOVE needs contentLayout's id, which is why the id is generated before this rule is
        // added.
        seekBarLayoutParams.addRule(ABOVE, contentLayout.getId());
        seekBarLayout = new GLIOCaptureSeekBarView(context);
        seekBarLayout.setLayoutParams(seekBarLayoutParams);
        seekBarLayout.setId(GlobalControl.generateViewId());
        seekBarLayout.setOnFavoriteClickListener(this);

        RelativeLayout.LayoutParams filterInAppBannerLayoutParams = new RelativeLayout.LayoutParams(filterInAppBannerLayoutSize.width, filterInAppBannerLayoutSize.height);
        filterInAppBannerLayoutParams.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        filterInAppBannerLayoutParams.addRule(ABOVE, seekBarLayout.getId());
        filterInAppBannerLayoutParams.bottomMargin = GlobalResource.getPxInt(10);

        filterInAppBannerLayout = new RelativeLayout(context);
        filterInAppBannerLayout.setLayoutParams(filterInAppBannerLayoutParams);

        // The banner view is built only when the service exists and the filter in-app is not
        // owned; otherwise the container stays empty but keeps its size.
        if (GLIOCapturePremiumService.getService() != null && !GLIOCapturePremiumService.getService().getOwnedInApp(GLIOCapturePremiumService.InAppType.FILTER)) {

            RelativeLayout.LayoutParams filterInAppBannerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            filterInAppBannerParams.addRule(ALIGN_PARENT_TOP);
            filterInAppBannerParams.addRule(CENTER_HORIZONTAL);

            filterInAppBanner = GLIOCapturePremiumService.getService().getInAppBanner(context, GLIOCapturePremiumService.InAppType.FILTER);
            filterInAppBanner.setLayoutParams(filterInAppBannerParams);
            filterInAppBanner.setVisibility(VISIBLE);
            filterInAppBanner.setAlpha(1);

            filterInAppBannerLayout.addView(filterInAppBanner);
        }

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Whatever height the caller passes is replaced, so the panel always measures to the
        // combined list, seek bar and banner height.
        params.height = themeLayoutSize.height;
        super.setLayoutParams(params);
    }

    public void setOnEventListener(final FilterItemQuickLayout.OnEventListener eventListener) {
        filterItemQuickLayout.eventListener = eventListener;
    }

    /**
     * Only notifies listLayoutCallback when one is set; otherwise closing does nothing.
     */
    public void closeTheme() {
        if (this.listLayoutCallback != null) {
            this.listLayoutCallback.themeLayoutClosed(this);
        }
    }

    protected void occurImpact() {

        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(vibrationEffect);
        }

    }

    /**
     * Filters that are free after an Instagram step and not yet obtained get a dialog instead of a
     * favorite toggle; every other filter is added or removed from favorites.
     */
    public void favoriteAction(PresetFilter filter) {

        if (filter.isFreeAfterInstagram() && !filter.isObtained()) {
            filterItemQuickLayout.showDialogFreeInstagram(filter);
        }
        else {
            filterItemQuickLayout.addOrRemoveFavoriteFilterItem(filter, true);
        }

        // The icon is refreshed from the manager's current filter, not from the argument; onClick
        // passes the current filter, so on that path both are the same.
        GLIOCaptureFilter glioCaptureFilter = GLIOCaptureThemeManager.getManager().getCurrentFilter();

        boolean existFavoriteItem = filterItemQuickLayout.isExistFavoriteCategory(glioCaptureFilter);
        seekBarLayout.refreshFavoriteIconView(existFavoriteItem);

        occurImpact();
    }

    public void setFilterItemListJumpAnimation(PresetFilter filter) {
        filterItemQuickLayout.jumpAnimateFavoriteItemLayout(filter);
    }

    public boolean nowFilterInAppBannerShown() {
        return nowFilterInAppBannerShownWithFilter(GLIOCaptureThemeManager.getManager().getCurrentFilter());
    }

    /**
     * The banner applies to premium filters only while the filter in-app has not been bought.
     */
    public boolean nowFilterInAppBannerShownWithFilter(GLIOCaptureFilter filter) {
        return filter.premium && !GLIOCapturePremiumService.getService().getOwnedInApp(GLIOCapturePremiumService.InAppType.FILTER);
    }

    public void showSeekBarViewWithAnimated(boolean animated, Runnable runnable) {
        showHideSeekBarViewWithAnimated(animated, true, runnable);
    }

    public void hideSeekBarViewWithAnimated(boolean animated, Runnable runnable) {
        showHideSeekBarViewWithAnimated(animated, false, runnable);
    }

    /**
     * Only the seek bar flag changes; the banner keeps whatever filterInAppBannerShown says.
     */
    public void showHideSeekBarViewWithAnimated(boolean animated, boolean shown, Runnable runnable) {

        seekBarLayout.shown = shown;

        showHideSeekBarAndInAppBannerWithAnimated(animated, runnable);
    }

    public void showHideSeekBarAndInAppBannerWithAnimated(boolean animated, Runnable runnable) {


        // Both stored flags are inverted into hide arguments, so true in either flag means that
        // view slides in.
        showHideSeekBarAndInAppBannerWithAnimated(animated, !filterInAppBannerShown, !seekBarLayout.shown, runnable);
    }

    public void showHideSeekBarAndInAppBannerWithAnimated(boolean animated, boolean hideBanner, boolean hideSeekBar, Runnable runnable) {

        // Listeners are removed before cancelling so the old set's end callback cannot run its
        // runnable or clear the new set reference.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }

        animatorSet = new AnimatorSet();

        Animator animatorForSeekBarLayout = seekBarViewAnimatorWithThemeView(seekBarLayout, hideSeekBar);
        // The banner animator is told whether the seek bar hides so it can pick its resting
        // offset.
        Animator animatorForFilterInAppBannerLayout = filterInAppBannerAnimatorWithThemeView(filterInAppBannerLayout, hideBanner, hideSeekBar);

        animatorSet.play(animatorForSeekBarLayout).with(animatorForFilterInAppBannerLayout);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The animated check keeps the runnable from running twice, because the
                // non-animated path already ran it before start.
                if (animated && runnable != null) {
                    runnable.run();
                }

                animatorSet = null;
            }
        });

        if (animated) {
            animatorSet.setDuration(300);
        }
        else {
            // A zero duration still runs the child animators, so their start and end listeners
            // apply visibility and translation without visible motion.
            animatorSet.setDuration(0);

            if (runnable != null) {
                runnable.run();
            }
        }

        animatorSet.start();
    }

    @Override
    public void onClick(View v) {
        favoriteAction(GLIOCaptureThemeManager.getManager().getCurrentFilter());
    }

    public void refreshViewsForPurchased() {

        // Recomputes the banner flag from the current filter and ownership, so a completed
        // purchase hides the banner.
        filterInAppBannerShown = nowFilterInAppBannerShown();

        // Applied without animation and without a follow-up runnable.
        if (shown) {
            showHideSeekBarAndInAppBannerWithAnimated(false, null);
        }
    }

    public void release() {
        // Detaches the child views only; the running animator set and listeners are left as they
        // are.
        removeAllViews();
    }

    private Animator seekBarViewAnimatorWithThemeView(final View view, boolean hide) {

        Animator animator = null;

        if (hide) {

            // Measured height is 0 before the first measure pass, so a hide at that point leaves
            // the offset at 0.
            final int distance = seekBarLayout.getMeasuredHeight();

            // Not on screen yet: jump straight to the hidden position
            if (hide != view.isShown()) {
                // isShown is false while the view or an ancestor is not visible or not attached;
                // the 1 to 1 alpha tween changes nothing on screen and only serves to apply the
                // hidden state when it ends.
                animator = GlobalAnimator.getObjectAnimator(view, GlobalAnimator.Property.ALPHA, 1, 1);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(INVISIBLE);
                        view.setTranslationY(distance);
                    }
                });
            }
            else {
                // A visible seek bar slides down by its own height and turns invisible only after
                // the slide finishes.
                animator = GlobalAnimator.getObjectAnimator(view, GlobalAnimator.Property.TRANSLATION_Y, distance);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(INVISIBLE);
                    }
                });
            }
        }
        else {
            // Becomes visible as the slide back to 0 begins, so the movement is seen.
            animator = GlobalAnimator.getObjectAnimator(view, GlobalAnimator.Property.TRANSLATION_Y, 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(VISIBLE);
                }
            });
        }

        return animator;
    }

    private Animator filterInAppBannerAnimatorWithThemeView(final View view, boolean hide, boolean seekBarHidden) {

        Animator animator = null;

        if (hide) {
            // The banner hides below the quick strip and the seek bar together; a 297 px strip and
            // a 120 px seek bar give 417 px.
            int distance = filterItemQuickLayout.getMeasuredHeight() + seekBarLayout.getMeasuredHeight();

            // Not on screen yet: jump straight to the hidden position
            if (hide != view.isShown()) {
                animator = GlobalAnimator.getObjectAnimator(view, GlobalAnimator.Property.ALPHA, 1, 1);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(INVISIBLE);
                        view.setTranslationY(distance);
                    }
                });
            }
            else {
                animator = GlobalAnimator.getObjectAnimator(view, GlobalAnimator.Property.TRANSLATION_Y, distance);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(INVISIBLE);
                    }
                });
            }
        }
        else {

            // Drop the banner into the seek bar's place when the seek bar is hidden
            if (seekBarHidden) {
                // With the seek bar hidden, the banner drops by the seek bar's height to fill the
                // gap above the list.
                animator = GlobalAnimator.getObjectAnimator(view, GlobalAnimator.Property.TRANSLATION_Y, seekBarLayout.getMeasuredHeight());
            }
            else {
                animator = GlobalAnimator.getObjectAnimator(view, GlobalAnimator.Property.TRANSLATION_Y, 0);
            }

            // Shown as the move starts, whichever resting offset was chosen.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(VISIBLE);
                }
            });
        }

        return animator;
    }

}
