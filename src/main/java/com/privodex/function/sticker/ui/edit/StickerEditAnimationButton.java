/*
 * Toggle-style button that shows an icon and an on/off label, built entirely in code from every
 * constructor through init. onValue sets the label text and dims the icon and text to 0.4 alpha
 * when off; setOnValue applies a change at once through refresh. Sizes, margins, text and
 * drawables come from protected getters, so a subclass can override them. animateShown fades the
 * whole view in or out, and a delayed runnable makes it INVISIBLE once a fade-out ends. Every
 * animateShown call cancels a pending hide first, so a show that follows quickly is not undone.
 */
package com.privodex.function.sticker.ui.edit;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.SelectedImageView;

import java.util.ArrayList;

public class StickerEditAnimationButton extends FrameLayout {

    // On : true / Off : false
    protected boolean onValue;
    public void setOnValue(boolean valueOn) {
        this.onValue = valueOn;
        refresh();
    }
    public boolean getOnValue() {
        return onValue;
    }

    protected SelectedImageView mIconImageView;
    protected TextView mTextView;

    // Posted by an animated hide and removed by the next animateShown call.
    protected final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };

    public StickerEditAnimationButton(Context context) {
        super(context);

        init(context, null);
    }

    public StickerEditAnimationButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public StickerEditAnimationButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attributeSet) {
        // onValue must be set before the children are built, because initTextView reads
        // getTextString and getTextAlpha, which depend on it.
        onValue = true;
        initImageView(context);
        initTextView(context);

        setBackground(getBackgroundDrawable());
    }

    protected void initImageView(Context context) {
        mIconImageView = new SelectedImageView(context);
        mIconImageView.setId(View.generateViewId());
        mIconImageView.setImageDrawable(getIconNormalDrawable());
        // The icon has a fixed width, fills the button's height and sits after a left margin.
        LayoutParams layoutParams = new LayoutParams(getIconWidth(), LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = getIconLeftMargin();
        mIconImageView.setLayoutParams(layoutParams);
        addView(mIconImageView);
    }

    protected void initTextView(Context context) {
        mTextView = new TextView(context);
        mTextView.setId(View.generateViewId());
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        // The text starts right after the icon: by default 12 + 20 + 5 = 37 dp from the left edge.
        layoutParams.leftMargin = getIconLeftMargin() + getIconWidth() + getTextLeftMargin();
        layoutParams.rightMargin = getTextRightMargin();
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mTextView.setLayoutParams(layoutParams);
        // The size is given in dp, so system font scaling does not enlarge the label.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
        mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        mTextView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setAlpha(getTextAlpha());
        mTextView.setText(getTextString());
        addView(mTextView);
    }

    public void refresh() {
        // The null checks let refresh run even if a subclass's init skips building a child.
        if (mTextView != null) {
            mTextView.setText(getTextString());
            mTextView.setAlpha(getTextAlpha());
        }
        if (mIconImageView != null) {
            // The icon's alpha follows the same rule as getTextAlpha: 1.0 when on and 0.4 when
            // off.
            if (onValue) {
                mIconImageView.setAlpha(1.0f);
            } else {
                mIconImageView.setAlpha(0.4f);
            }
        }
    }

    public void animateShown(boolean isShown) {
        animateShown(isShown, true);
    }

    public void animateShown(boolean isShown, boolean isAnimated) {

        final float shownValue = isShown ? 1.0f : 0.0f;

        // Without this, a hide posted up to 235 ms earlier would still fire and turn a newly shown
        // button INVISIBLE.
        removeCallbacks(mHideRunnable);

        if (isAnimated) {

            if (isShown) {
                // The view is made visible before fading in, so the fade from its current alpha
                // can be seen.
                setVisibility(VISIBLE);
            }

            ArrayList<Animator> alphaAnimatorList = new ArrayList<>();
            alphaAnimatorList.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, shownValue));

            AnimatorSet animatorSet = new AnimatorSet();
            // The fade takes 230 ms and the hide is posted at 235 ms, so the view becomes
            // INVISIBLE only after reaching alpha 0.
            animatorSet.setDuration(230);
            animatorSet.playTogether(alphaAnimatorList);
            animatorSet.start();

            if (!isShown) {

                postDelayed(mHideRunnable, 235);

            }

        } else {
            // Without animation, visibility and alpha change together, so a later animated show
            // fades in from 0.
            setVisibility(isShown ? VISIBLE : INVISIBLE);
            setAlpha(shownValue);
        }

    }

    protected Drawable getIconNormalDrawable() {
        return GlobalResource.getDrawable("sticker_animation_icon");
    }

    protected float getTextAlpha() {
        return onValue ? 1.0f : 0.4f;
    }

    protected String getTextString() {
        return onValue ? GlobalResource.getString("on") : GlobalResource.getString("off");
    }

    protected int getTextSize() {
        return 13;
    }

    protected int getIconWidth() {
        return GlobalResource.getPxInt(20.0f);
    }

    protected int getIconLeftMargin() {
        return GlobalResource.getPxInt(12.0f);
    }

    protected int getTextLeftMargin() {
        return GlobalResource.getPxInt(5.0f);
    }

    protected int getTextRightMargin() {
        return GlobalResource.getPxInt(12.0f);
    }

    protected Drawable getBackgroundDrawable() {
        return GlobalResource.getDrawable("av_sticker_edit_animation_button_drawable");
    }

}
