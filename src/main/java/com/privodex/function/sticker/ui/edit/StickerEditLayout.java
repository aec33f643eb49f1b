/*
 * Container for the sticker edit panel. It holds a category bar and two content panels, one for
 * adjusting and one for animation. Selecting a category shows one panel and sets the other to
 * INVISIBLE. The category bar starts on FIRST after inflation, and category clicks are forwarded
 * to an external listener. animateShown fades the whole panel in or out, and a delayed runnable
 * sets INVISIBLE after a fade-out. setAddon and the listener setters pass through to the child
 * panels, and destroy detaches every listener.
 */
package com.privodex.function.sticker.ui.edit;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.GlobalAnimator;
import com.privodex.R;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.function.sticker.ui.StickerCategoryLayout;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.ui.content.ContentCategoryButton;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.ArrayList;

public class StickerEditLayout extends RefConstraintLayout {

    public interface OnStickerEditEventListener {

        public void onStickerEditCategorySelected(View view, StickerCategoryLayout.CategoryType categoryType);
    }

    protected StickerEditCategoryLayout mCategoryLayout;
    protected StickerEditAdjustLayout mAdjustContentLayout;
    protected StickerEditAnimationLayout mAnimationContentLayout;

    protected ContentCategoryButton mSelectedCategoryButton;

    protected OnStickerEditEventListener mEventListener;

    /**
     * Last value passed to animateShown; it is set before the fade completes.
     */
    boolean mShown = false;

    // Posted by a hide and removed by the next animateShown call.
    protected final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };

    public StickerEditLayout(Context context) {
        super(context);

        init(context, null);
    }

    public StickerEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public StickerEditLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    /**
     * The parameter means shown, not whether to animate: true fades in to alpha 1 and false fades
     * out to 0; both run for 280 ms.
     */
    public void animateShown(boolean animated) {

        mShown = animated;

        // Cancelling a pending hide keeps a quick hide-then-show from turning the view invisible
        // after it has faded back in.
        removeCallbacks(mHideRunnable);

        float to = animated ? 1 : 0;

        if (animated) {
            // The view is made visible before the fade-in starts, so the alpha change can be seen;
            // on a fade-out it stays visible until the delayed hide runs.
            setVisibility(VISIBLE);
        }

        ArrayList<Animator> animators = new ArrayList<>();
        animators.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, to));

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.setDuration(280L);
        animatorSet.playTogether(animators);

        animatorSet.start();

        // Hide once the fade-out has finished
        if (!animated) {
            // The 285 ms delay is just past the 280 ms fade, so the visibility change never cuts
            // the animation short.
            postDelayed(mHideRunnable, 285L);
        }
    }

    /**
     * Clears this layout's listener and the child panels' listeners so the panels no longer call
     * back into their former owners.
     */
    public void destroy() {

        mEventListener = null;

        setAdjustSeekBarListener(null);
        setColorPickerListener(null);
        setAnimationEventListener(null);
    }

    public StickerEditAdjustLayout getAdjustContentLayout() {
        return mAdjustContentLayout;
    }

    /**
     * Falls back to FIRST before any button is selected, which matches the default chosen in
     * onFinishInflate.
     */
    public StickerCategoryLayout.CategoryType getSelectedCategory() {

        if (mSelectedCategoryButton != null) {
            return (StickerCategoryLayout.CategoryType) mSelectedCategoryButton.getTag();
        }

        return StickerCategoryLayout.CategoryType.FIRST;
    }

    public boolean getShown() {
        return mShown;
    }

    public void init(Context context, AttributeSet attrs) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both content panels must be present in the layout: setAddon and the category switch use
        // them without null checks.
        mAdjustContentLayout = findViewById(R.id.av_sticker_edit_adjust_content);
        mAnimationContentLayout = findViewById(R.id.av_sticker_edit_animation_content);

        mCategoryLayout = findViewById(R.id.av_sticker_edit_category);

        if (mCategoryLayout != null) {

            mCategoryLayout.setOnCategoryClickListener(onCategoryClickListener);
            setSelectedCategoryButton(StickerCategoryLayout.CategoryType.FIRST);
        }
    }

    /**
     * Consumes every touch that reaches this layout so that it does not pass through to views
     * underneath the panel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return true;
    }

    public void setAddon(StickerAddon addon) {
        setAddon(addon, true);
    }

    public void setAddon(StickerAddon addon, boolean scrollAnimated) {
        setAddon(addon, scrollAnimated, false);
    }

    /**
     * Both panels receive the addon. When scrollAnimated is true, the category resets to FIRST,
     * showing the adjust panel; selectContentIfEmpty is only forwarded to the animation panel.
     */
    public void setAddon(StickerAddon addon, boolean scrollAnimated, boolean selectContentIfEmpty) {

        mAdjustContentLayout.setAddon(addon);
        mAnimationContentLayout.setAddon(addon, selectContentIfEmpty);

        if (scrollAnimated) {
            setSelectedCategoryButton(StickerCategoryLayout.CategoryType.FIRST);
        }
    }

    public void setAdjustSeekBarListener(StickerEditAdjustLayout.OnAdjustSeekBarListener listener){

        if (mAdjustContentLayout != null){
            mAdjustContentLayout.setSeekBarListener(listener);
        }
    }

    public void setAdjutColorType(StickerPresetItem.ColorType colorType) {

        if (mAdjustContentLayout != null) {
            mAdjustContentLayout.setColorType(colorType);
        }
    }

    public void setAnimationEventListener(StickerEditAnimationLayout.OnAnimationEventListener listener) {

        if (mAnimationContentLayout != null) {
            mAnimationContentLayout.setAnimationEventListener(listener);
        }
    }

    public void setColorPickerListener(StickerEditAdjustLayout.OnAdjustColorPickerListener listener) {

        if (mAdjustContentLayout != null) {
            mAdjustContentLayout.setColorPickerListener(listener);
        }
    }

    public void setEventListener(OnStickerEditEventListener listener) {
        mEventListener = listener;
    }

    /**
     * Requires mCategoryLayout, which is looked up during inflation; an unknown type leaves the
     * selection unchanged.
     */
    public void setSelectedCategoryButton(StickerCategoryLayout.CategoryType type) {

        ContentCategoryButton button = mCategoryLayout.getCategoryButton(type);

        if (button != null) {
            setSelectedCategoryButton(button);
        }
    }

    /**
     * Selecting the current button does nothing. Otherwise the button must not be null, because
     * its tag decides the panel: FIRST shows the adjust panel, and any other type shows the
     * animation panel.
     */
    public void setSelectedCategoryButton(ContentCategoryButton button) {

        ContentCategoryButton prevButton = mSelectedCategoryButton;

        if (prevButton != button) {

            mSelectedCategoryButton = button;

            if (mSelectedCategoryButton != null) {
                mSelectedCategoryButton.setSelected(true);
            }

            if (prevButton != null) {
                prevButton.setSelected(false);
            }

            StickerCategoryLayout.CategoryType categoryType = (StickerCategoryLayout.CategoryType) button.getTag();

            if (categoryType == StickerCategoryLayout.CategoryType.FIRST) {
                mAdjustContentLayout.setVisibility(VISIBLE);
                mAnimationContentLayout.setVisibility(INVISIBLE);
            } else {
                mAdjustContentLayout.setVisibility(INVISIBLE);
                mAnimationContentLayout.setVisibility(VISIBLE);
            }
        }
    }

    protected StickerCategoryLayout.OnCategoryClickListener onCategoryClickListener = new StickerCategoryLayout.OnCategoryClickListener() {

        @Override
        public void onCategoryClick(View view, StickerCategoryLayout.CategoryType categoryType) {

            if (view instanceof ContentCategoryButton) {

                ContentCategoryButton categoryButton = (ContentCategoryButton) view;

                setSelectedCategoryButton(categoryButton);

                // The listener is notified even when the clicked tab was already selected,
                // although setSelectedCategoryButton changes nothing in that case.
                if (mEventListener != null) mEventListener.onStickerEditCategorySelected(view, categoryType);
            }
        }
    };
}
