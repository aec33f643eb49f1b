/*
 * Provides the sticker animation editing panel: a speed slider, IN and OUT tabs, a horizontal list
 * of animation items and a dial picker that sets the animation length in seconds. setAddon loads a
 * StickerAddon's speed, animation types and durations into the per-tab fields. mInOutType holds
 * the selected tab and decides which type and duration pair the dial picker, item clicks and
 * setDuration read and write. User edits are not written back into the addon; they leave through
 * OnAnimationEventListener. onFinishInflate must have run before setAddon or setInOutType, because
 * those methods use the inflated children and the dial picker that onFinishInflate creates.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3DAnimation;
import com.privodex.preset.sticker.item.StickerAnimationItem;
import com.privodex.ui.DialPicker;
import com.privodex.ui.SeekBar;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;

import java.util.ArrayList;

/**
 * Implements the scroll view's item click callback so that a chosen item is applied to whichever
 * tab mInOutType currently selects.
 */
public class StickerEditAnimationLayout extends RefConstraintLayout
        implements StickerEditAnimationScrollView.OnAnimationItemClickListener
{

    // Protected data field.
    protected static float DEFAULT_ANIMATION_SECONDS = 0.5f;
    protected static float MAXIMUM_ANIMATION_SECONDS = 5.0f;
    protected static float MINIMUM_ANIMATION_SECONDS = 0.2f;
    /**
     * Slider values run from -1 to 1, and 0 means speed 1.0. Positive values scale by 4 and
     * negative values by 0.8, so the slider covers speeds from 0.2 to 5.0.
     */
    protected static double SPEED_SLIDER_DEFAULT_VALUE    = 1.0;
    protected static double SPEED_SLIDER_MAX_MULTIPLIER   = 4.0;
    protected static double SPEED_SLIDER_MINIMUM_MULTIPLIER = 0.8;


    protected static Time DEFAULT_ANIMATION_DURATION = new Time(DEFAULT_ANIMATION_SECONDS);
    protected static Time MINIMUM_ANIMATION_DURATION = new Time(MINIMUM_ANIMATION_SECONDS);
    protected static Time MAXIMUM_ANIMATION_DURATION = new Time(MAXIMUM_ANIMATION_SECONDS);

    protected SeekBar mSpeedSeekBar;
    protected SingleLineTextView mSpeedTextView;
    protected StickerEditAnimationScrollView mAnimationScrollView;
    protected StickerEditAnimationTypeButton mAnimationInButton;
    protected StickerEditAnimationTypeButton mAnimationOutButton;

    protected FrameLayout mDimmedLayout;
    protected DialPicker mDialPicker;
    protected FrameLayout mDialPickerWrapLayout;

    protected OnAnimationEventListener mEventListener;

    /**
     * Selected tab; it decides whether duration and type edits go to the IN fields or the OUT
     * fields.
     */
    protected Transform3DAnimation.InOutType mInOutType;

    /**
     * Requested dial picker state, written on the animated path. The delayed hide reads it, so a
     * later show can cancel an INVISIBLE that is still pending.
     */
    protected boolean mDialPickerShown;

    /**
     * Upper selectable limit for the dial picker. It is taken from the addon's natural duration
     * and capped at 5 seconds.
     */
    protected float mMaxAnimationValue = MAXIMUM_ANIMATION_SECONDS;

    protected Transform3DAnimation.AnimationType mInAnimationType = Transform3DAnimation.AnimationType.NONE;
    protected Transform3DAnimation.AnimationType mOutAnimationType = Transform3DAnimation.AnimationType.NONE;

    /**
     * Durations in seconds, kept separately per tab so that switching tabs restores each one into
     * the dial picker.
     */
    protected float mInAnimationDuration = DEFAULT_ANIMATION_SECONDS;
    protected float mOutAnimationDuration = DEFAULT_ANIMATION_SECONDS;

    public StickerEditAnimationLayout(Context context) {
        super(context);
        // init runs after the field initializers and sets the IN tab. Child views are looked up
        // later, in onFinishInflate.
        init(context, null);
    }

    public StickerEditAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StickerEditAnimationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Lets the anonymous listeners below pass the layout itself; inside them a bare this would
     * mean the listener object.
     */
    private StickerEditAnimationLayout getAnimationLayout() {
        return this;
    }

    /**
     * 다이얼 피커 표시 여부를 애니메이션과 함께 설정한다.
     *
     * @param show 다이얼 피커 표시 여부
     */
    public void animateDialPickerShown(boolean show) {
        animateDialPickerShown(show, true);
    }

    /**
     * 다이얼 피커 표시 여부를 설정한다.
     *
     * @param show 다이얼 피커 표시 여부
     * @param animate 애니메이션 적용 여부
     */
    public void animateDialPickerShown(boolean show, boolean animate) {

        if (animate) {

            ArrayList<Animator> animatorSetList = new ArrayList<>();
            // The flag is set before the fade starts so that the delayed hide callback below sees
            // any later show request.
            mDialPickerShown = show;

            if (show) {

                // The picker is made visible before the fade-in starts so that the alpha change
                // can be seen.
                mDialPicker.setVisibility(View.VISIBLE);

                Animator dialPickerAlphaAnimator = GlobalAnimator.getObjectAnimator(mDialPicker, GlobalAnimator.Property.ALPHA, 1f);
                dialPickerAlphaAnimator.setDuration(180);
                animatorSetList.add(dialPickerAlphaAnimator);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorSetList);
                animatorSet.start();

            }
            else {

                Animator dialPickerAlphaAnimator = GlobalAnimator.getObjectAnimator(mDialPicker, GlobalAnimator.Property.ALPHA, 0f);
                dialPickerAlphaAnimator.setDuration(180);
                animatorSetList.add(dialPickerAlphaAnimator);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorSetList);
                animatorSet.start();

                // Waits for the 180 ms fade plus 55 ms, then makes the picker INVISIBLE, but only
                // if no show was requested meanwhile. For example, a hide at 0 ms followed by a
                // show at 100 ms leaves the picker visible.
                postDelayed(() -> {
                    if (!mDialPickerShown)
                        mDialPicker.setVisibility(View.INVISIBLE);
                }, 180 + 55);

            }

        }
        else {

            // The non-animated path sets visibility and alpha at once, without a fade.
            if (show) {

                mDialPicker.setVisibility(View.VISIBLE);
                mDialPicker.setAlpha(1f);

            }
            else {

                mDialPicker.setVisibility(View.INVISIBLE);
                mDialPicker.setAlpha(0f);

            }

        }

    }

    protected Drawable getSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("bar_off");
    }

    protected Drawable getSeekBarProgressDrawable() {
        return GlobalResource.getDrawable("bar_on");
    }

    protected Drawable getSpeedSeekBarThumb() {
        return GlobalResource.getDrawable("bar_but_speed");
    }

    /**
     * Called by each constructor. It resets the tab to IN and marks the dial picker hidden, which
     * matches the picker's INVISIBLE, zero-alpha start in onFinishInflate.
     */
    public void init(Context context, AttributeSet attrs) {

        this.mInOutType = Transform3DAnimation.InOutType.IN;

        this.mDialPickerShown = false;

    }

    @Override
    public void onAnimationItemClicked(SelectedImageView button, StickerAnimationItem animationItem) {

        // Without a listener nothing is reported or stored. With one, the dial picker's current
        // value becomes the duration sent along with the new type.
        if (mEventListener != null) {

            Time setTime = new Time(mDialPicker.getValue());
            Transform3DAnimation.AnimationType animationType = Transform3DAnimation.AnimationType.fromInt(animationItem.getIdentifier());

            // The listener is told first; setAnimationType then records the type for the current
            // tab and may show the dial picker.
            mEventListener.onAnimationItemClicked(this, animationType, mInOutType, setTime);

            setAnimationType(animationType);

        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 애니메이션 속도 조절 바 설정
        mSpeedSeekBar = (SeekBar) findViewById(R.id.av_sticker_edit_animation_seekbar);
        if (mSpeedSeekBar != null) {

            // Slider range is -1 to 1 and it starts at 0, which sliderValueToSpeed maps to speed
            // 1.0.
            mSpeedSeekBar.updateSeekBarValue(-1.0f, 1.0f, 0.0f);
            mSpeedSeekBar.setThumb(getSpeedSeekBarThumb());
            mSpeedSeekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
            mSpeedSeekBar.setOnEventListener(seekBarEventListener);

        }

        // 애니메이션 속도 텍스트 설정
        mSpeedTextView = findViewById(R.id.av_sticker_edit_animation_speed_text_layout);
        if (mSpeedTextView != null) {

            mSpeedTextView.setText(GlobalResource.getString("general_speed2"));
            mSpeedTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            mSpeedTextView.setTextColor(Color.WHITE);
            mSpeedTextView.setGravity(Gravity.CENTER);
            mSpeedTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            mSpeedTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));

        }

        // 애니메이션 길이 선택 피커 설정
        mDialPickerWrapLayout = findViewById(R.id.av_sticker_edit_animation_dialpicker_wrap);
        if (mDialPickerWrapLayout != null) {

            // The dial picker is built in code and added to the wrapper. It starts hidden and
            // appears only once a type other than NONE is selected.
            mDialPicker = new DialPicker(getContext());
            mDialPicker.setVisibility(View.INVISIBLE);
            mDialPicker.setAlpha(0f);

            mDialPicker.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));

            mDialPicker.setTextPositionType(DialPicker.TextPositionType.TOP);
            mDialPicker.setLineMaxHeight(GlobalResource.getPx(8.0f));
            mDialPicker.setLineMinHeight(GlobalResource.getPx(5.0f));
            mDialPicker.setLineMarginTop(GlobalResource.getPx(20.0f));
            mDialPicker.setLineSpaceLength(GlobalResource.getPx(6.5f));
            mDialPicker.setCenterLineStrokeColor(Color.WHITE);
            mDialPicker.setCenterLineHeight(GlobalResource.getPx(15.0f));
            mDialPicker.setCenterLineStrokeWidth(GlobalResource.getPx(1.0f));
            mDialPicker.setLimitAreaColor(Color.GRAY);
            mDialPicker.setTextFormat("%.1f");

            // Scale runs from 0 to 5 seconds in 0.1 steps and starts at 1.0. The limits keep the
            // selection between 0.2 seconds and mMaxAnimationValue.
            mDialPicker.setValue(1.0f, 0.0f, MAXIMUM_ANIMATION_SECONDS, 0.1f);
            mDialPicker.setLimitMaxValue(mMaxAnimationValue);
            mDialPicker.setLimitMinValue(MINIMUM_ANIMATION_SECONDS);
            mDialPicker.setOnValueChangeListener(mPickerChangeListener);

            mDialPickerWrapLayout.addView(mDialPicker);

        }

        // 애니메이션 항목 리스트 설정
        mAnimationScrollView = findViewById(R.id.av_sticker_edit_animation_scrollView);
        if (mAnimationScrollView != null) {

            mAnimationScrollView.setHorizontalScrollBarEnabled(false);
            mAnimationScrollView.setAnimationClickListener(this);
            // The first item starts selected before any addon is loaded.
            mAnimationScrollView.setAnimationButtonSelected(0);

        }

        // 애니메이션 입장 설정 버튼 설정
        mAnimationInButton = findViewById(R.id.av_sticker_edit_animation_type_in_layout);
        if (mAnimationInButton != null) {

            mAnimationInButton.setButtonText(GlobalResource.getString("stickers_animation_in"));
            // IN starts selected, which matches the mInOutType value set in init.
            mAnimationInButton.setSelected(true);

            mAnimationInButton.setOnClickListener(v -> {
                setInOutType(Transform3DAnimation.InOutType.IN);
            });

        }

        // 애니메이션 퇴장 설정 버튼 설정
        mAnimationOutButton = findViewById(R.id.av_sticker_edit_animation_type_out_layout);
        if (mAnimationOutButton != null) {

            mAnimationOutButton.setButtonText(GlobalResource.getString("stickers_animation_out"));

            mAnimationOutButton.setOnClickListener(v -> {
                setInOutType(Transform3DAnimation.InOutType.OUT);
            });

        }

        // 애니메이션 비활성화 레이아웃 설정
        mDimmedLayout = findViewById(R.id.av_sticker_edit_animation_dimmed_layout);
        if (mDimmedLayout != null) {

            // While the dim overlay is visible it consumes every touch, blocking the controls
            // beneath it. When it is not visible, touches pass through.
            mDimmedLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {

                    return (v.getVisibility() == View.VISIBLE);

                }
            });

        }

    }

    /**
     * Re-applies the stored types. It updates both tab dots, then reapplies the current tab's
     * type, which also shows or hides the dial picker.
     */
    public void refreshAnimationType() {

        Transform3DAnimation.AnimationType animationType = (mInOutType == Transform3DAnimation.InOutType.IN) ? mInAnimationType : mOutAnimationType;

        refreshInOutTypeButton(mAnimationInButton, mInAnimationType);
        refreshInOutTypeButton(mAnimationOutButton, mOutAnimationType);

        setAnimationType(animationType);

    }

    /**
     * The dot is visible only for types other than NONE. The button is dereferenced without a null
     * check, so it must have been found in onFinishInflate.
     */
    public void refreshInOutTypeButton(StickerEditAnimationTypeButton button, Transform3DAnimation.AnimationType animationType) {

        if (animationType == Transform3DAnimation.AnimationType.NONE) {

            button.setDotImageViewVisibility(View.INVISIBLE);

        }
        else {

            button.setDotImageViewVisibility(View.VISIBLE);

        }

    }

    /**
     * 애니메이션 애드온 정보를 설정한다.
     *
     * @param addon 애니메이션 설정할 애드온 정보
     */
    public void setAddon(StickerAddon addon) {
        setAddon(addon, false);
    }

    /**
     * 애니메이션 애드온 정보를 설정한다.
     *
     * @param addon 애니메이션 설정할 애드온 정보
     * @param resetDuration 애니메이션 길이 초기화 여부
     */
    public void setAddon(StickerAddon addon, boolean resetDuration) {

        // Converts the addon's speed to a slider position. For example, speed 3.0 gives (3 - 1) /
        // 4 = 0.5, and speed 0.6 gives (0.6 - 1) / 0.8 = -0.5.
        float value = (float) speedToSliderValue(addon.getSpeed());
        mSpeedSeekBar.setValue(value);

        float setDuration = DEFAULT_ANIMATION_SECONDS;

        Transform3DAnimation animationIn = addon.getAnimationIn();
        Transform3DAnimation animationOut = addon.getAnimationOut();

        // The IN duration comes from the IN animation's time range. Without an IN animation it
        // stays 0.5 seconds unless the sticker itself is shorter; for example, a 0.3-second
        // sticker gives 0.3.
        if (animationIn != null) {

            mInAnimationType = animationIn.getAnimationType();
            setDuration = (float) animationIn.getTimeRange().getDuration().getSeconds();

        }
        else {

            TimeRange naturalTimeRange = addon.getNaturalTimeRange();

            if (naturalTimeRange.getDuration().getSeconds() < DEFAULT_ANIMATION_SECONDS) {
                setDuration = (float) naturalTimeRange.getDuration().getSeconds();
            }

            mInAnimationType = Transform3DAnimation.AnimationType.NONE;

        }

        this.mInAnimationDuration = setDuration;

        // Without an OUT animation only the type is reset to NONE; mOutAnimationDuration keeps
        // whatever value it held before.
        if (animationOut != null) {

            mOutAnimationType = animationOut.getAnimationType();
            this.mOutAnimationDuration = (float) animationOut.getTimeRange().getDuration().getSeconds();

        }
        else {

            mOutAnimationType = Transform3DAnimation.AnimationType.NONE;

        }

        // When resetDuration is true, both durations just read are replaced with 0.5 seconds.
        if (resetDuration)
            setDefaultInOutAnimationDuration();

        // Switches to the IN tab without scroll animation. This call loads the dial picker with
        // the previous maximum limit, and the block below applies the limit again once it has been
        // recomputed.
        setInOutType(Transform3DAnimation.InOutType.IN, false);

        // The dial limit follows the sticker's natural length, capped at 5 seconds. An 8-second
        // sticker gives 5; a 3-second sticker gives 3.
        mMaxAnimationValue = (float) addon.getNaturalTimeRange().getDuration().getSeconds();

        if (mMaxAnimationValue > MAXIMUM_ANIMATION_SECONDS) {
            mMaxAnimationValue = MAXIMUM_ANIMATION_SECONDS;
        }

        // Reloads the IN duration together with the new maximum, because the IN tab is the one
        // selected above.
        mDialPicker.setValue(mInAnimationDuration, 0.0f, MAXIMUM_ANIMATION_SECONDS, 0.1f);
        mDialPicker.setLimitMaxValue(mMaxAnimationValue);
        mDialPicker.setLimitMinValue(MINIMUM_ANIMATION_SECONDS);
        mDialPicker.invalidate();

        refreshAnimationType();

        // The dim overlay is shown when the addon has animation disabled, and its touch listener
        // then blocks all input to the panel.
        if (!addon.getAnimateEnabled()) {

            mDimmedLayout.setVisibility(View.VISIBLE);

        }
        else {

            mDimmedLayout.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * 애니메이션 설정 이벤트 리스너를 설정한다.
     *
     * @param listener 애니메이션 설정 이벤트 리스너
     */
    public void setAnimationEventListener(OnAnimationEventListener listener) {
        this.mEventListener = listener;
    }

    /**
     * 애니메이션 종류를 설정한다.
     *
     * @param animationType IN/OUT 애니메이션 설정하려는 애니메이션 종류
     */
    public void setAnimationType(Transform3DAnimation.AnimationType animationType) {
        setAnimationType(mInOutType, animationType);
    }

    /**
     * IN/OUT 애니메이션 종류를 설정한다.
     *
     * @param inOutType IN/OUT 애니메이션 설정 선택한 타입
     * @param animationType IN/OUT 애니메이션 설정하려는 애니메이션 종류
     */
    public void setAnimationType(Transform3DAnimation.InOutType inOutType, Transform3DAnimation.AnimationType animationType) {

        StickerEditAnimationTypeButton button;

        // The type is stored into the slot of the given tab, not necessarily the current one. The
        // matching button may be null if it was not found during inflation.
        if (inOutType == Transform3DAnimation.InOutType.IN) {

            mInAnimationType = animationType;
            button = mAnimationInButton;

        }
        else {

            mOutAnimationType = animationType;
            button = mAnimationOutButton;

        }

        if (button != null) {

            if (animationType == Transform3DAnimation.AnimationType.NONE) {

                button.setDotImageViewVisibility(View.INVISIBLE);

            }
            else {

                button.setDotImageViewVisibility(View.VISIBLE);

            }

        }

        // The dial picker is shown for any type other than NONE and hidden for NONE. Checking the
        // flag first avoids restarting a fade that is already in its target state.
        if (animationType == Transform3DAnimation.AnimationType.NONE) {

            if (mDialPickerShown) {

                animateDialPickerShown(false);

            }

        }
        else {

            if (!mDialPickerShown) {

                animateDialPickerShown(true);

            }

        }

    }

    /**
     * 기본 IN/OUT 애니메이션 길이 값을 설정한다.
     */
    public void setDefaultInOutAnimationDuration() {
        // Both tabs are set to 0.5 seconds.
        mOutAnimationDuration = mInAnimationDuration = DEFAULT_ANIMATION_SECONDS;
    }

    /**
     * IN/OUT 애니메이션 시간 값을 설정한다.
     *
     * @param duration IN/OUT 애니메이션 시간
     */
    public void setDuration(float duration) {

        // Writes to the slot of the current tab. The dial picker listener calls this on every
        // change and again on release.
        if (mInOutType == Transform3DAnimation.InOutType.IN) {

            mInAnimationDuration = duration;

        }
        else {

            mOutAnimationDuration = duration;

        }

    }

    /**
     * IN/OUT 애니메이션 선택 타입을 설정한다.
     *
     * @param inOutType IN/OUT 애니메이션 설정 선택한 타입
     */
    public void setInOutType(Transform3DAnimation.InOutType inOutType) {
        setInOutType(inOutType, true);
    }

    /**
     * IN/OUT 애니메이션 선택 타입을 설정한다.
     *
     * @param inOutType IN/OUT 애니메이션 설정 선택한 타입
     * @param animate 애니메이션 표시 여부
     */
    public void setInOutType(Transform3DAnimation.InOutType inOutType, boolean animate) {

        // Both tab buttons and mDialPicker are used here without null checks, so onFinishInflate
        // must have found or created them.
        mInOutType = inOutType;
        Transform3DAnimation.AnimationType animationType;
        float duration = 0f;

        if (inOutType == Transform3DAnimation.InOutType.IN) {

            mAnimationInButton.setSelected(true);
            mAnimationOutButton.setSelected(false);

            animationType = mInAnimationType;
            duration = mInAnimationDuration;

        }
        else {

            mAnimationOutButton.setSelected(true);
            mAnimationInButton.setSelected(false);

            animationType = mOutAnimationType;
            duration = mOutAnimationDuration;

        }

        // The dial picker is shown or hidden the same way setAnimationType does it, but based on
        // the newly selected tab's stored type.
        if (animationType == Transform3DAnimation.AnimationType.NONE) {

            if (mDialPickerShown) {

                animateDialPickerShown(false);

            }

        }
        else {

            if (!mDialPickerShown) {

                animateDialPickerShown(true);

            }

        }

        // Passes the type's integer form to the scroll view along with the animate flag, so that
        // setAddon can switch tabs without scroll animation.
        if (mAnimationScrollView != null)
            mAnimationScrollView.setAnimationButtonSelected(animationType.toInt(), true, animate);

        // Restores the tab's stored duration into the dial picker, using the same scale and limits
        // as onFinishInflate.
        mDialPicker.setValue(duration, 0.0f, MAXIMUM_ANIMATION_SECONDS, 0.1f);
        mDialPicker.setLimitMaxValue(mMaxAnimationValue);
        mDialPicker.setLimitMinValue(MINIMUM_ANIMATION_SECONDS);
        mDialPicker.invalidate();

    }


    // ---------------------------------------------------
    // Protected listeners of layout.
    // ---------------------------------------------------

    protected DialPicker.OnDialPickerChangeListener mPickerChangeListener = new DialPicker.OnDialPickerChangeListener() {

        // The begin callback only reports; the duration is stored in the change and stop
        // callbacks.
        @Override
        public void onStartTrackingTouch(DialPicker dialPicker, boolean fromReset) {

            if (mEventListener != null)
                mEventListener.onAnimationDurationChangeBegin(getAnimationLayout(), fromReset);

        }

        @Override
        public void onStopTrackingTouch(DialPicker dialPicker, float value, boolean fromReset) {

            Time setTime = new Time(value);
            // The value is stored into the current tab's slot before the listener hears the final
            // duration.
            setDuration(value);

            if (mEventListener != null)
                mEventListener.onAnimationDurationChangeEnded(getAnimationLayout(), mInOutType, setTime, fromReset);

        }

        @Override
        public void onValueChanged(DialPicker dialPicker, float value, boolean fromReset) {

            Time setTime = new Time(value);
            // Each intermediate value is also stored, so switching tabs mid-drag keeps the last
            // value reached.
            setDuration(value);

            if (mEventListener != null)
                mEventListener.onAnimationDurationChanging(getAnimationLayout(), mInOutType, setTime, fromReset);

        }

    };

    /**
     * Converts slider positions to speeds before reporting them; the layout itself keeps no speed
     * field.
     */
    protected SeekBar.OnEventListener seekBarEventListener = new SeekBar.OnEventListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, float value, int intValue, boolean done) {
            if (mEventListener != null) {
                // For example, slider 0.25 gives 1 + 4 × 0.25 = 2.0, and slider -0.5 gives 1 + 0.8
                // × (-0.5) = 0.6.
                float speed = (float) sliderValueToSpeed(value);
                mEventListener.onAnimationSpeedChanging(getAnimationLayout(), speed, done);
            }
        }

        @Override
        public void onSeekBarReset(SeekBar seekBar) {

            // Reset moves the slider back to 0, so the speed reported afterwards is 1.0.
            seekBar.setValue( 0.0f );

            if (mEventListener != null) {
                float speed = (float) sliderValueToSpeed(seekBar.getValue());
                mEventListener.onAnimationSpeedReset(getAnimationLayout(), speed);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mEventListener != null)
                mEventListener.onAnimationSpeedChangeBegin(getAnimationLayout());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {

            if (mEventListener != null) {
                // Reads the slider's final position rather than a callback argument and reports it
                // as a speed.
                float speed = (float) sliderValueToSpeed(seekBar.getValue());
                mEventListener.onAnimationSpeedChangeEnded(getAnimationLayout(), speed);
            }

        }
    };

    /**
     * Piecewise linear mapping. The positive side scales by 4 and the negative side by 0.8, so the
     * ends -1 and 1 give 0.2 and 5.0, and 0 returns 1.0 directly.
     */
    protected double sliderValueToSpeed(double value) {

        double multiple = 1.0;

        if (value == 0) {

            return SPEED_SLIDER_DEFAULT_VALUE;

        }
        else if (value > 0) {

            multiple = SPEED_SLIDER_MAX_MULTIPLIER;

        }
        else {

            multiple = SPEED_SLIDER_MINIMUM_MULTIPLIER;

        }

        return SPEED_SLIDER_DEFAULT_VALUE + (multiple * value);
    }

    /**
     * Inverse of sliderValueToSpeed; the divisor is chosen by which side of 1.0 the speed falls
     * on. Speed 5.0 gives 1, speed 0.2 gives -1, and exactly 1.0 gives 0.
     */
    protected double speedToSliderValue(double speed) {

        if (speed > 1.0) {

            return ((speed - SPEED_SLIDER_DEFAULT_VALUE)/SPEED_SLIDER_MAX_MULTIPLIER);

        }
        else if (speed < 1.0) {

            return ((speed - SPEED_SLIDER_DEFAULT_VALUE)/SPEED_SLIDER_MINIMUM_MULTIPLIER);

        }

        return speed - SPEED_SLIDER_DEFAULT_VALUE;
    }


    // ---------------------------------------------------
    // Inner class of interface for event listener.
    // ---------------------------------------------------

    public interface OnAnimationEventListener {
        /**
         * Receives the chosen type, the tab it applies to and the dial picker's duration at the
         * moment of the click.
         */
        public void onAnimationItemClicked(StickerEditAnimationLayout layout, Transform3DAnimation.AnimationType animationType, Transform3DAnimation.InOutType inOutType, Time time);
        public void onAnimationSpeedChangeBegin(StickerEditAnimationLayout layout);
        /**
         * value is the converted speed, not the slider position; done is passed through from the
         * slider's progress callback.
         */
        public void onAnimationSpeedChanging(StickerEditAnimationLayout layout, float value, boolean done);
        public void onAnimationSpeedChangeEnded(StickerEditAnimationLayout layout, float value);
        public void onAnimationSpeedReset(StickerEditAnimationLayout layout, float speed);
        /**
         * Duration callbacks carry the tab in effect and the value in seconds as a Time. fromReset
         * is passed through from the dial picker.
         */
        public void onAnimationDurationChanging(StickerEditAnimationLayout layout, Transform3DAnimation.InOutType inOutType, Time time, boolean fromReset);
        public void onAnimationDurationChangeBegin(StickerEditAnimationLayout layout, boolean fromReset);
        public void onAnimationDurationChangeEnded(StickerEditAnimationLayout layout, Transform3DAnimation.InOutType inOutType, Time time, boolean fromReset);

    }

}
