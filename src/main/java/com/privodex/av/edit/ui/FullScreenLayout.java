/*
 * Full-screen playback overlay with a play/pause button, a seek bar, a time readout and a
 * full-screen toggle, all inside a wrap layout that fades in and out. Child views are bound in
 * onFinishInflate, and refreshLayout then sizes and constrains them from a PlayLayout's scaled
 * rendering rect, rotating them 90 degrees in landscape. presentFullScreen and dismissFullScreen
 * combine the layout pass, the play-state flag and the fade animation. Seek bar callbacks, button
 * clicks and single taps are forwarded to one OnEventListener. dispatchTouchEvent decides on each
 * ACTION_DOWN whether the rest of that touch stream goes to the controls or to a GestureDetector.
 */
package com.privodex.av.edit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ag.geometry.AGRect;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.ui.SeekBar;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.ArrayList;
import java.util.Objects;

public class FullScreenLayout extends RefConstraintLayout implements
        SeekBar.OnEventListener {

    /**
     * Container whose alpha and visibility showHideControlLayout animates; isShown reports its
     * state, so play-state updates and hide animations depend on whether it is visible.
     */
    protected ViewGroup mWrapLayout;

    protected RefConstraintLayout mControlLayout;
    protected PlayTimeLayout mPlayTimeLayout;
    protected SelectedImageView mPlayButton;
    protected SeekBar mSeekBar;
    protected SelectedImageView mFullButton;

    /**
     * The fade currently running, replaced on every showHideControlLayout call; the auto-hide
     * callback compares against it by identity, so a stale delayed hide does nothing.
     */
    protected AnimatorSet mAnimatorSet;
    /**
     * Mirrors the play button's selected state; it only changes while the wrap layout is shown or
     * when an update is forced.
     */
    protected boolean mIsPlaying;

    protected OnEventListener mEventListener;

    protected GestureDetector mGestureDetector;

    /**
     * Set when an ACTION_DOWN lands on a control and cleared on UP or CANCEL; while set, the whole
     * touch stream goes to the children instead of the gesture detector.
     */
    protected boolean mControlTouchable;

    public FullScreenLayout(Context context) {
        super(context);
        init();
    }

    public FullScreenLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullScreenLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {

        // Views created in code start with NO_ID; generating one gives this layout a unique id.
        if(getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        mIsPlaying = false;

        // Fed only with touch streams that did not start on a control; only confirmed single taps
        // are acted on.
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);

    }

    public void destroy() {

        mWrapLayout = null;

        mPlayTimeLayout = null;
        mControlLayout = null;
        mPlayButton = null;
        mFullButton = null;

        mSeekBar = null;

        mAnimatorSet = null;

        mEventListener = null;

        mGestureDetector = null;
    }

    // region ---------------------------- ANIMATION OVERRIDE METHOD ---------------------------- //

    @Override
    public boolean isShown() {
        // Reports the wrap layout rather than this view, so once the controls are faded out
        // (INVISIBLE) a non-forced setPlayPause is ignored and a hide request skips its animation.
        return mWrapLayout.isShown();
    }

    // endregion ----------------------------------------------------------------------------------

    // region -------------------------------- OVERRIDE METHOD ---------------------------------- //

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each lookup is guarded, so fields that are already assigned are kept and their drawables
        // and listeners are set only on first binding.
        if(mWrapLayout == null) { mWrapLayout = findViewById(R.id.av_full_screen_layout_wrap_layout); }
        if(mControlLayout == null) { mControlLayout = findViewById(R.id.av_editor_play_control_layout); }
        if(mPlayTimeLayout == null) { mPlayTimeLayout = findViewById(R.id.av_full_screen_layout_time_layout); }
        // The play button gets both drawables; its selected state, driven by setPlayPause,
        // switches between them.
        if(mPlayButton == null) { mPlayButton = findViewById(R.id.av_full_screen_layout_play_button); mPlayButton.setImageDrawable(getPlayDrawable(), getPauseDrawable()); mPlayButton.setOnClickListener(mButtonClickListener); }
        if(mSeekBar == null) {
            Drawable backgroundDrawable = GlobalResource.getDrawable("bar_on");
            Drawable progressDrawable = GlobalResource.getDrawable("bar2_off");

            // The seek bar reports drags to this layout, which relays them through
            // onProgressChanged and the tracking callbacks.
            mSeekBar = findViewById(R.id.av_full_screen_layout_seek_Bar);
            mSeekBar.setThumb(getSeekBarThumbDrawable());
            mSeekBar.setProgressDrawable(backgroundDrawable, progressDrawable);
            mSeekBar.setDoubleTapEnabled(false);
            mSeekBar.setOnEventListener(this);
        }

        if(mFullButton == null) {
            mFullButton = findViewById(R.id.av_full_screen_layout_full_button);
            mFullButton.setImageDrawable(getFullDrawable());
            mFullButton.setOnClickListener(mButtonClickListener);
        }

    }

    // endregion ----------------------------------------------------------------------------------


    // region ----------------------------------- UI RESOURCE ----------------------------------- //

    protected int getPlayButtonMargin() {
        return GlobalResource.getDimensionInt(R.dimen.av_editor_full_screen_play_button_margin);
    }

    /**
     * Thickness of the control bar: its height in portrait and its width in landscape, where the
     * bar becomes a vertical strip.
     */
    protected int getControlLayoutLength() {
        return GlobalResource.getDimensionInt(R.dimen.av_editor_full_screen_layout_length);
    }

    /**
     * Used for both square buttons and as the seek bar's thickness.
     */
    protected int getControlButtonLength() {
        return GlobalResource.getDimensionInt(R.dimen.av_editor_full_screen_button_length);
    }

    protected int getPlaySeekBarStartMargin() {
        return GlobalResource.getPxInt(10);
    }

    protected int getPlaySeekBarEndMargin() {
        return GlobalResource.getPxInt(20);
    }

    /**
     * Besides sizing the time layout, the landscape branch uses this height to offset the rotated
     * time readout.
     */
    protected int getTimeLayoutHeight() {
        return GlobalResource.getPxInt(17);
    }

    protected int getTimeLayoutTopMargin() {
        return GlobalResource.getPxInt(13);
    }

    protected Drawable getPlayDrawable() {
        return GlobalResource.getDrawable("preview_play");
    }

    protected Drawable getPauseDrawable() {
        return GlobalResource.getDrawable("preview_pause");
    }

    protected Drawable getFullDrawable() {
        return GlobalResource.getDrawable("preview_contract");
    }

    protected Drawable getSeekBarThumbDrawable() {
        return GlobalResource.getDrawable("preview_slider_bt");
    }

    /**
     * Swapped in while the thumb is dragged and replaced by the normal thumb on stop or reset.
     */
    protected Drawable getSeekBarPressedThumbDrawable() {
        return GlobalResource.getDrawable("preview_slider_bt_touch");
    }

    // endregion ----------------------------------------------------------------------------------

    // region -------------------------------------- MAIN ---------------------------------------- //

    public void refreshLayout(PlayLayout playLayout, boolean isLandscape) {

        // All params are rebuilt from scratch on each call, so no constraint from the other
        // orientation survives a rotation.
        ConstraintLayout.LayoutParams controlLayoutParams;
        ConstraintLayout.LayoutParams playButtonParams;
        ConstraintLayout.LayoutParams seekBarParams;
        ConstraintLayout.LayoutParams fullButtonParams;
        ConstraintLayout.LayoutParams timeLayoutParams;

        // Buttons are square with the control button length, and the time layout wraps its width
        // at a fixed height.
        playButtonParams = new Constraints.LayoutParams(getControlButtonLength(), getControlButtonLength());
        fullButtonParams = new Constraints.LayoutParams(getControlButtonLength(), getControlButtonLength());
        timeLayoutParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, getTimeLayoutHeight());

        AGRect textureViewRect = playLayout.getRenderingLayout().getTextureViewRect();

        float scale = playLayout.getFullScreenScaleValue();

        // Scaled texture size, truncated by the cast: a 1000x560 rect at scale 1.5 gives 1500x840.
        int textureViewWidth = (int) (textureViewRect.width() * scale);
        int textureViewHeight = (int) (textureViewRect.height() * scale);

        if(isLandscape) {

            mPlayButton.setRotation(90f);
            mSeekBar.setRotation(90f);
            mFullButton.setRotation(90f);

            // The landscape strip is as long as the scaled texture width. Its left margin is the
            // gap beside the centered video: display width 1080 with texture height 840 gives
            // (1080 - 840) / 2 = 120.
            controlLayoutParams = new Constraints.LayoutParams(getControlLayoutLength(), textureViewWidth);
            controlLayoutParams.leftMargin = (GlobalFeature.getDisplaySize().width - textureViewHeight) / 2;

            controlLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            controlLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            controlLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

            playButtonParams.topMargin = getPlayButtonMargin();
            playButtonParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            playButtonParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            playButtonParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

            // Seek length is the bar length minus start margin, button length, end margin and play
            // button margin; if those getters gave 10, 48, 20 and 16, a 1500 bar leaves 1500 - 78
            // - 16 = 1406.
            seekBarParams = new Constraints.LayoutParams(textureViewWidth - (getPlaySeekBarStartMargin() + getControlButtonLength() + getPlaySeekBarEndMargin()) - getPlayButtonMargin(), getControlButtonLength());
            seekBarParams.topMargin = getPlaySeekBarStartMargin();
            seekBarParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            seekBarParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            // In landscape the seek bar hangs below the play button instead of sitting between the
            // two buttons.
            seekBarParams.topToBottom = mPlayButton.getId();
            seekBarParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

            fullButtonParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            fullButtonParams.bottomToBottom = mControlLayout.getId();

            mPlayTimeLayout.setRotation(90f);
            // A view rotated 90 degrees keeps its center, so its visible right edge is leftMargin
            // + (w + h) / 2. Display 1080 with texture height 840 puts the video's right edge at
            // 960; with w 100, h 17 and top margin 13, leftMargin is 960 - 58 - 13 = 889.
            timeLayoutParams.leftMargin = GlobalFeature.getDisplaySize().width - (GlobalFeature.getDisplaySize().width - textureViewHeight) / 2 - (mPlayTimeLayout.getLayoutMeasuredWidth() + getTimeLayoutHeight()) / 2 - getTimeLayoutTopMargin();

            timeLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            timeLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            timeLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

        } else {

            mPlayButton.setRotation(0f);
            mSeekBar.setRotation(0f);
            mFullButton.setRotation(0f);

            // In portrait the bar spans the scaled texture width at a fixed height, pinned to the
            // bottom and centered.
            controlLayoutParams = new Constraints.LayoutParams(textureViewWidth, getControlLayoutLength());

            controlLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            controlLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            controlLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

            playButtonParams.leftMargin = getPlayButtonMargin();
            playButtonParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            playButtonParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            playButtonParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

            seekBarParams = new Constraints.LayoutParams(textureViewWidth - (getPlaySeekBarStartMargin() + getControlButtonLength() + getPlaySeekBarEndMargin()) - getPlayButtonMargin(), getControlButtonLength());
            seekBarParams.leftMargin = getPlaySeekBarStartMargin();
            // Chained between the two buttons; both need ids for these constraints to resolve.
            seekBarParams.startToEnd = mPlayButton.getId();
            seekBarParams.endToStart = mFullButton.getId();
            seekBarParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            seekBarParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

            // The full button aligns to the control layout's end, and the time readout is centered
            // at the top below its top margin.
            fullButtonParams.endToEnd = mControlLayout.getId();
            fullButtonParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

            mPlayTimeLayout.setRotation(0f);
            timeLayoutParams.topMargin = getTimeLayoutTopMargin();

            timeLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            timeLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            timeLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        }

        // Params are applied only after a branch has built all of them, so each child gets one
        // complete set of constraints.
        mControlLayout.setLayoutParams(controlLayoutParams);
        mPlayButton.setLayoutParams(playButtonParams);
        mSeekBar.setLayoutParams(seekBarParams);
        mFullButton.setLayoutParams(fullButtonParams);
        mPlayTimeLayout.setLayoutParams(timeLayoutParams);
    }

    // endregion ----------------------------------------------------------------------------------

    // region ------------------------------------- ACTION ---------------------------------------- //

    public void presentFullScreen(PlayLayout playLayout, boolean isLandscape) {
        // Always refreshes the time text first.
        presentFullScreen(playLayout, isLandscape, true);
    }

    public void presentFullScreen(PlayLayout playLayout, boolean isLandscape, boolean isRefreshTimeText) {

        // Time text is set before refreshLayout, whose landscape branch reads the time layout's
        // measured width.
        if(isRefreshTimeText) {
            refreshTimeText();
        }

        refreshLayout(playLayout, isLandscape);
        // Forced because the wrap layout may still be hidden, in which case a non-forced update
        // would be ignored.
        setPlayPause(false, true);

        setVisibility(VISIBLE);
        // Fades the controls in without auto-hide.
        showHideControlLayout(true, true, false);

    }

    public void dismissFullScreen() {
        // Forces the playing state, hides the controls at once, then hides the whole overlay.
        setPlayPause(true, true);
        showHideControlLayout(false, false, false);
        setVisibility(INVISIBLE);
    }

    /**
     * Tests against the view's global visible rect, so x and y must already be in that coordinate
     * space.
     */
    public boolean containView(View view, int x, int y) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.contains(x, y);
    }

    // endregion ----------------------------------------------------------------------------------

    // region ----------------------------------- PLAY BUTTON ----------------------------------- //

    public void setPlayPause(boolean isPlaying) {
        setPlayPause(isPlaying, false);
    }

    public void setPlayPause(boolean isPlaying, boolean force) {

        // Outside a forced update, the change is dropped while the wrap layout is not shown,
        // leaving mIsPlaying and the button as they were.
        if(isShown() || force) {

            mIsPlaying = isPlaying;

            if (mPlayButton != null) {
                mPlayButton.setSelected(isPlaying);
            }
        }

    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    // endregion ----------------------------------------------------------------------------------

    // region -------------------------------- SEEKBAR BUTTON ----------------------------------- //

    public void setPlaySeekBarValue(float value) {
        mSeekBar.setValue(value);
    }

    public void refreshTimeText() {
        // Reads the current position and total duration, both in seconds, from the player service.
        refreshTimeText(PlayerService.service().getTimeSeconds(), PlayerService.service().getTotalDurationSeconds());
    }

    public void refreshTimeText(double position, double duration) {

        {
            Objects.nonNull(mPlayTimeLayout);
            if (mPlayTimeLayout != null) {
                mPlayTimeLayout.setTime(position, duration);
            }
        }

        {
            Objects.nonNull(mSeekBar);
            if (mSeekBar != null) {
                // Seek value is position over duration: 30 of 120 seconds gives 0.25. A zero
                // duration makes the double division yield NaN or Infinity.
                mSeekBar.setValue((float) (position / duration));
            }
        }
    }

    /**
     * Relays drag progress unchanged, including the done flag.
     */
    @Override
    public void onProgressChanged(com.privodex.ui.SeekBar seekBar, float progress, int position, boolean done) {
        if(mEventListener != null) {
            mEventListener.onFullScreenMoveTracking(seekBar, progress, position, done);
        }
    }

    @Override
    public void onStartTrackingTouch(com.privodex.ui.SeekBar seekBar) {
        // Shows the pressed thumb and marks the state paused, which only takes effect while the
        // controls are shown.
        seekBar.setThumb(getSeekBarPressedThumbDrawable());
        setPlayPause(false);

        if(mEventListener != null) {
            mEventListener.onFullScreenStartTracking(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(com.privodex.ui.SeekBar seekBar, boolean singleEnded) {
        // Restores the normal thumb only; the play state is left for the listener to decide.
        seekBar.setThumb(getSeekBarThumbDrawable());

        if(mEventListener != null) {
            mEventListener.onFullScreenStopTracking(seekBar);
        }
    }

    @Override
    public void onSeekBarReset(com.privodex.ui.SeekBar seekBar) {
        // A reset restores the thumb without notifying the listener.
        seekBar.setThumb(getSeekBarThumbDrawable());
    }

    // endregion ----------------------------------------------------------------------------------

    // region -------------------------------- CONTROL BUTTON ----------------------------------- //

    protected View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        // Shared by the play and full-screen buttons; the receiver tells them apart by the view
        // passed, and the play state is not toggled here.
        @Override
        public void onClick(View view) {
            if(mEventListener != null) {
                mEventListener.onFullScreenControlButtonClicked(FullScreenLayout.this, view);
            }
        }
    };

    // endregion ----------------------------------------------------------------------------------

    // region ---------------------------- ANIMATION HELPER METHOD ---------------------------- //

    public void showHideControlLayout(boolean isShowing, boolean isAnimation, boolean isAutoHide) {

        // Cancel runs before listeners are removed, so a cancelled hide still gets its end
        // callback; the new set assigned below makes any pending auto-hide check fail.
        if(mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet.removeAllListeners();
            mAnimatorSet = null;
        }

        if(isShowing) {

            if(isAnimation) {

                // Alpha is reset to 0, so a show always fades from fully transparent even if a
                // hide was halfway through.
                mWrapLayout.setAlpha(0f);
                mWrapLayout.setVisibility(View.VISIBLE);

                ArrayList<Animator> animatorList = new ArrayList<>();
                animatorList.add(GlobalAnimator.createAlphaAnimator(mWrapLayout, mWrapLayout.getAlpha(), 1.0f, null));

                mAnimatorSet = new AnimatorSet();
                // Both the show and hide fades last 300 ms.
                mAnimatorSet.setDuration(300);
                mAnimatorSet.playTogether(animatorList);
                mAnimatorSet.addListener(new GlobalAnimator.AnimationListener() {

                    @Override public void onAnimationStart(Animator animator) { }
                    @Override public void onAnimationCompleted(final Animator animation) {

                        if(isAutoHide) {

                            postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // Fades out 1800 ms after the fade-in completes, but only if
                                    // no later show or hide call has replaced this set.
                                    if(animation == mAnimatorSet) {
                                        showHideControlLayout(false, true, false);
                                    }
                                }

                            }, 1800);

                        }

                    }

                });
                mAnimatorSet.start();

            } else {
                mWrapLayout.setAlpha(1.0f);
                mWrapLayout.setVisibility(View.VISIBLE);
            }

        } else {

            // Hiding animates only when the wrap layout is shown; otherwise it jumps straight to
            // alpha 0 and INVISIBLE. The fade starts from the current alpha, so an interrupted
            // show fades out smoothly.
            if(isAnimation && isShown()) {

                ArrayList<Animator> animatorList = new ArrayList<>();
                animatorList.add(GlobalAnimator.createAlphaAnimator(mWrapLayout, mWrapLayout.getAlpha(), 0.0f, null));

                mAnimatorSet = new AnimatorSet();
                mAnimatorSet.setDuration(300);
                mAnimatorSet.playTogether(animatorList);
                mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Runs both when the fade finishes and when it is cancelled; INVISIBLE
                        // keeps the wrap layout's space in the layout.
                        mWrapLayout.setVisibility(View.INVISIBLE);
                    }
                });
                mAnimatorSet.start();

            } else {
                mWrapLayout.setAlpha(0.0f);
                mWrapLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    // endregion ----------------------------------------------------------------------------------

    // region ---------------------------------- EVENT LISTENER ---------------------------------- //

    public void setOnEventListener(OnEventListener eventListener) {
        // Holds one listener; passing null stops all forwarding.
        mEventListener = eventListener;
    }

    // endregion ----------------------------------------------------------------------------------

    // region ---------------------------------- OVERRIDE METHOD ---------------------------------- //

    protected GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Fires only after the double-tap timeout, and only for streams that did not start on a
        // control.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(mEventListener != null) {
                mEventListener.onFullScreenLayoutClicked(FullScreenLayout.this, e);
            }

            return true;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Routing is decided only at ACTION_DOWN; later events follow mControlTouchable.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {

            boolean isTouchedControl = false;

            int touchX = (int) ev.getX();
            int touchY = (int) ev.getY();

            // Local coordinates are shifted by the top window inset so they line up with the
            // global rects containView compares against; x is used unchanged.
            if(GlobalFeature.hasWindowInset()) {
                touchY += GlobalFeature.getWindowInsetTop();
            }

            isTouchedControl |= containView(mSeekBar, touchX, touchY);
            isTouchedControl |= containView(mFullButton, touchX, touchY);
            isTouchedControl |= containView(mPlayButton, touchX, touchY);

            if(isTouchedControl) {
                mControlTouchable = true;
                return super.dispatchTouchEvent(ev);
            }

        }

        // Touches that began on a control go to the children; all others feed the gesture detector.
        if(mControlTouchable) {

            // The flag is cleared on the closing event, which is still dispatched to the children.
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                mControlTouchable = false;
            }

            return super.dispatchTouchEvent(ev);

        } else {
            // Returning true consumes the stream even when no gesture fires, so views beneath this
            // overlay do not receive it.
            mGestureDetector.onTouchEvent(ev);
            return true;
        }
    }

    // endregion ----------------------------------------------------------------------------------

    public interface OnEventListener {

        /**
         * Drag values come straight from the SeekBar. Start tracking arrives after this layout has
         * set the pressed thumb and the paused state.
         */
        void onFullScreenMoveTracking(com.privodex.ui.SeekBar seekBar, float progress, int position, boolean done);
        void onFullScreenStartTracking(com.privodex.ui.SeekBar seekBar);
        void onFullScreenStopTracking(com.privodex.ui.SeekBar seekBar);

        /**
         * Called only for confirmed single taps outside the controls.
         */
        void onFullScreenLayoutClicked(FullScreenLayout fullScreenLayout, MotionEvent motionEvent);
        void onFullScreenControlButtonClicked(FullScreenLayout fullScreenLayout, View view);
    }

}
