/*
 * Hosts the player's seek bar as a control strip along the bottom edge of the video texture and
 * fades that strip in or out. The seek bar is found and styled in onFinishInflate, so
 * refreshLayout, setPlaySeekBarValue and setOnSeekBarEventListener need inflation to have finished
 * first. refreshLayout sizes both the strip and the bar from the GLLayout texture rect, and the
 * enabled flag gates every show request.
 */
package com.privodex.av.edit.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ag.geometry.AGRect;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.gl.GLLayout;
import com.privodex.ui.SeekBar;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.ArrayList;

public class PlayControlLayout extends RefConstraintLayout {

    /**
     * Starts false in init, so showHideControlLayout() hides the strip until
     * setControlLayoutEnabled(true) is called.
     */
    protected boolean mControlLayoutEnabled;

    protected SeekBar mSeekBar;

    // ANIMATION
    protected AnimatorSet mControlAnimatorSet;

    public PlayControlLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public PlayControlLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayControlLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        mControlLayoutEnabled = false;
    }

    /**
     * Returns one alpha animator that goes from the view's current alpha to 1 when showing or 0
     * when hiding, so an interrupted fade carries on from where it stopped.
     */
    protected ArrayList<Animator> getShowHideAnimatorList(View targetView, boolean isShow) {

        ArrayList<Animator> animators = new ArrayList<>();

        float alpha = isShow ? 1f : 0f;

        animators.add(GlobalAnimator.createAlphaAnimator(targetView, targetView.getAlpha(), alpha, null));

        return animators;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The null check means styling happens only the first time; the seek bar must exist in the
        // inflated layout under this id or the calls below fail.
        if (mSeekBar == null) {

            Drawable primaryDrawable = GlobalResource.getDrawable("bar_on");
            Drawable secondaryDrawable = GlobalResource.getDrawable("bar2_off");

            mSeekBar = findViewById(R.id.av_editor_play_control_seek_Bar);
            mSeekBar.setThumb(getSeekBarThumbDrawable());
            mSeekBar.setProgressDrawable(primaryDrawable, secondaryDrawable);

        }

    }

    protected int getControlLayoutHeight() {
        return GlobalResource.getPxInt(44);
    }

    protected Drawable getSeekBarThumbDrawable() {
        return GlobalResource.getDrawable("preview_slider_bt");
    }

    protected Drawable getSeekBarPressedThumbDrawable() {
        return GlobalResource.getDrawable("preview_slider_bt_touch");
    }

    public void refreshLayout(GLLayout glLayout) {

        AGRect textureViewRect = glLayout.getTextureViewRect();

        int topMargin = textureViewRect.top() + (textureViewRect.height() - textureViewRect.height()) / 2;

        // The strip is as wide as the texture and its bottom sits on the texture's bottom edge;
        // for example, a texture top of 100, a height of 600 and a 44 px strip give a top margin
        // of 100 + 600 - 44 = 656.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();

        layoutParams.width = textureViewRect.width();
        layoutParams.height = getControlLayoutHeight();
        layoutParams.topMargin = topMargin + textureViewRect.height() - getControlLayoutHeight();

        layoutParams.startToStart = glLayout.getId();
        layoutParams.endToEnd = glLayout.getId();
        layoutParams.topToTop = glLayout.getId();

        setLayoutParams(layoutParams);

        // MARK: - SEEK BAR

        layoutParams = (ConstraintLayout.LayoutParams) mSeekBar.getLayoutParams();

        // The bar is inset by the horizontal margin on each side of the texture width.
        layoutParams.width = textureViewRect.width() - (getPlaySeekBarHorizontalMargin() * 2);
        layoutParams.height = getControlLayoutHeight();

        mSeekBar.setLayoutParams(layoutParams);

        // Seeds the bar with the player's current time ratio on the range 0 to 1, so the thumb
        // matches playback after each relayout.
        mSeekBar.updateSeekBarValue(0f, 1f, (float) PlayerService.service().getTimeRatio());

    }

    protected int getPlaySeekBarHorizontalMargin() {
        return GlobalResource.getPxInt(10);
    }

    public void setPlaySeekBarValue(float value) {
        mSeekBar.setValue(value);
    }

    public boolean isControlLayoutEnabled() {
        return mControlLayoutEnabled;
    }

    public void setControlLayoutEnabled(boolean enabled) {
        mControlLayoutEnabled = enabled;
    }

    public void showHideControlLayout() {
        showHideControlLayout(mControlLayoutEnabled, false);
    }

    /**
     * Any fade still running is cancelled and dropped first, so two fades never fight over alpha.
     * The strip shows only when isShow and the enabled flag are both true; any other call hides
     * it.
     */
    public void showHideControlLayout(boolean isShow, boolean isAnimate) {

        if (mControlAnimatorSet != null) {
            mControlAnimatorSet.cancel();
            mControlAnimatorSet.removeAllListeners();
            mControlAnimatorSet = null;
        }

        if (isShow && mControlLayoutEnabled) {

            if (isAnimate) {

                setVisibility(VISIBLE);

                // Fades in over 300 ms from the current alpha, so a show that interrupts a hide
                // does not jump.
                Animator alphaAnimator = GlobalAnimator.createAlphaAnimator(this, getAlpha(), 1f, null);

                mControlAnimatorSet = new AnimatorSet();
                mControlAnimatorSet.setDuration(300);
                mControlAnimatorSet.play(alphaAnimator);
                mControlAnimatorSet.start();

            } else {

                setAlpha(1f);
                setVisibility(VISIBLE);

            }

        } else {

            // The hide is animated only when the view is actually on screen; otherwise alpha is
            // set to 0 and the view goes GONE at once.
            if (isAnimate && isShown()) {

                Animator alphaAnimator = GlobalAnimator.createAlphaAnimator(this, getAlpha(), 0f, null);

                mControlAnimatorSet = new AnimatorSet();
                mControlAnimatorSet.setDuration(300);
                mControlAnimatorSet.play(alphaAnimator);
                mControlAnimatorSet.addListener(new GlobalAnimator.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationCompleted(Animator animation) {
                        setVisibility(GONE);
                    }
                });
                mControlAnimatorSet.start();

            } else {

                setAlpha(0f);
                setVisibility(GONE);

            }

        }

    }

    public void setOnSeekBarEventListener(SeekBar.OnEventListener listener) {
        mSeekBar.setOnEventListener(listener);
    }

}
