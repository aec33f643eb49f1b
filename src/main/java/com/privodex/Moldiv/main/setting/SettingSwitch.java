/*
 * Draws an on/off switch from three stacked images: the off background, the on background above
 * it, and a round knob on top. The starting state is applied without animation, by setting the on
 * background's visibility and the knob's translationX. changeEnableStateWithAnimate, also reached
 * through setSelected, fades the on background and slides the knob across the width left over by
 * the knob. It takes 150 ms, or no time at all when not animated. The public on field holds the
 * last requested state.
 */
package com.privodex.Moldiv.main.setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;

public class SettingSwitch extends RelativeLayout {

    /*
    Preferences
     */
    public boolean on = false;

    /*
    Common
     */
    private ImageView buttonBgOffView;
    /**
     * Shown only in the on state; its alpha is animated between 0 and 1.
     */
    private ImageView buttonBgOnView;
    /**
     * Always laid out at the left edge; the on position comes only from translationX.
     */
    private ImageView buttonCircleView;

    /*
    Property sizes
     */
    private AGSize buttonLayoutSize;
    /**
     * Square knob; its side comes from SettingDefaults.getButtonCircleLength().
     */
    private AGSize buttonCircleSize;

    public SettingSwitch(Context context) {
        super(context);

        init(context, false);
    }

    public SettingSwitch(Context context, boolean on) {
        super(context);

        init(context, on);
    }

    private void init(Context context, boolean on) {
        // Stored first, because initButtonLayout reads it to set visibility and knob position.
        this.on = on;

        // Sizes must exist before initLayout and initButtonLayout use them; the addView order then
        // fixes the stacking order.
        initViewSize();
        initLayout();
        initButtonLayout(context);
        addView(buttonBgOffView);
        addView(buttonBgOnView);
        addView(buttonCircleView);
    }

    /*
    Init
     */
    private void initButtonLayout(Context context) {

        // One params object is shared by both backgrounds, so they overlap exactly.
        RelativeLayout.LayoutParams buttonBgParams = new RelativeLayout.LayoutParams(buttonLayoutSize.width, buttonLayoutSize.height);

        buttonBgOffView = new ImageView(context);
        buttonBgOffView.setImageDrawable(GlobalResource.getDrawable("setting_switch_bg_off"));
        buttonBgOffView.setLayoutParams(buttonBgParams);

        buttonBgOnView = new ImageView(context);
        buttonBgOnView.setImageDrawable(GlobalResource.getDrawable("setting_switch_bg_on"));
        buttonBgOnView.setLayoutParams(buttonBgParams);
        if ( !on )
            buttonBgOnView.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams buttonCircleParams = new RelativeLayout.LayoutParams(buttonCircleSize.width, buttonCircleSize.height);
        if (on) {
            buttonCircleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            buttonCircleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        buttonCircleView = new ImageView(context);
        buttonCircleView.setImageDrawable(GlobalResource.getDrawable("setting_switch_but"));
        buttonCircleView.setLayoutParams(buttonCircleParams);
        // Moves the knob to the right end; for example, a width of 100 and a knob of 60 give a
        // translationX of 40, which puts the knob's right edge on the switch's right edge.
        if (on)
            buttonCircleView.setTranslationX(buttonLayoutSize.width - buttonCircleSize.width);
    }

    private void initLayout() {

        LayoutParams layoutParams = new LayoutParams(buttonLayoutSize.width, buttonLayoutSize.height);
        setLayoutParams(layoutParams);

    }

    private void initViewSize() {

        // The casts drop fractions from the defaults.
        buttonLayoutSize = new AGSize((int) SettingDefaults.getButtonLayoutWidth(), (int) SettingDefaults.getButtonLayoutHeight());
        buttonCircleSize = new AGSize((int) SettingDefaults.getButtonCircleLength(), (int) SettingDefaults.getButtonCircleLength());

    }

    /*
    Action
     */
    public void changeEnableStateWithAnimate( boolean animated, boolean on ) {

        // Updated at once, before any animation finishes.
        this.on = on;

        // The defaults describe turning off: the on background fades from 1 to 0 and the knob
        // slides from the right end back to 0.
        float bgAlphaFrom = 1.0f;
        float bgAlphaTo = 0.0f;

        float circleTranslateFrom = 0.0f;
        float circleTranslateTo = 0.0f;

        if ( on ) {

            circleTranslateFrom = 0.0f;
            // Same end offset that initButtonLayout uses for the starting on state.
            circleTranslateTo = buttonLayoutSize.width - buttonCircleSize.width;

            bgAlphaFrom = 0.0f;
            bgAlphaTo = 1.0f;

        } else {

            circleTranslateFrom = buttonLayoutSize.width - buttonCircleSize.width;
            circleTranslateTo = 0.0f;

        }

        long duration = 150;
        // A zero duration still runs the listeners, so visibility ends the same way as with
        // animation.
        if ( !animated )
            duration = 0;

        // Start values are fixed rather than read from the views, so each change begins from the
        // other state's resting position.
        Animator bgAnimator = GlobalAnimator.getObjectAnimator(buttonBgOnView, GlobalAnimator.Property.ALPHA, bgAlphaFrom, bgAlphaTo );
        bgAnimator.setDuration(duration);

        Animator circleAnimator = GlobalAnimator.getObjectAnimator(buttonCircleView, GlobalAnimator.Property.TRANSLATION_X, circleTranslateFrom, circleTranslateTo );
        circleAnimator.setDuration(duration);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(bgAnimator, circleAnimator );
        // The on used here is the captured method parameter, not the field. The on background is
        // made visible before fading in and hidden after fading out.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if ( !on )
                    buttonBgOnView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                if ( on )
                    buttonBgOnView.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.start();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selection always animates and sets the on state to the selected value.
        changeEnableStateWithAnimate(true, selected);
    }
}
