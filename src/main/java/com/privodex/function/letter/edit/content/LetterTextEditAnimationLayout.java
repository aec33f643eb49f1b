/*
 * Runs the animation tab of the letter-text editor: a quick-pick strip of animation presets, a
 * speed seek bar, and a live preview loop. Speeds are mapped both ways between the 0.5–2.0 speed
 * range and a seek bar value in [-1, 1], with 0 meaning normal speed. Once editing starts, a
 * self-reposting frame callback plays the preview from the time elapsed since mStandardTime.
 * Choosing a preset, releasing or resetting the seek bar, and init each reset mStandardTime so the
 * preview restarts from zero. Stop, cancel and confirm clear mFrameCallbackEnabled, which ends the
 * loop.
 */
package com.privodex.function.letter.edit.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.app.AppThread;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextAnimator;
import com.privodex.function.letter.LetterTextValueAnimation;
import com.privodex.function.letter.edit.LetterTextEditContentLayout;
import com.privodex.function.letter.edit.content.animation.quick.LetterTextEditAnimationQuickItemScrollView;
import com.privodex.function.letter.edit.content.animation.quick.LetterTextEditAnimationQuickLayout;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.preset.letter.LetterTextAnimationPresetGroup;
import com.privodex.preset.letter.LetterTextAnimationPresetItem;
import com.privodex.ui.SeekBar;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class LetterTextEditAnimationLayout extends LetterTextEditContentLayout implements LetterTextEditAnimationQuickLayout.OnEventListener, AppThread.FrameCallback {

    private LetterTextEditAnimationQuickLayout mQuickLayout;

    private SeekBar mSeekBarAnimation;
    private SingleLineTextView mSpeedTextView;

    private final float SPEED_MIN = 0.5f;
    private final float SPEED_MIDDLE = 1.0f;
    private final float SPEED_MAX = 2.0f;

    /**
     * Local pause flag, set while the seek bar is being dragged and after editing ends;
     * doFrameTime also checks the editing text's own pause flag.
     */
    private boolean mAnimationPause;
    /**
     * Read on the frame thread to decide whether doFrameTime posts itself again; clearing it ends
     * the loop after the current frame.
     */
    private AtomicBoolean mFrameCallbackEnabled;
    /**
     * Guards mStandardTime and mDuration, which both the frame callback and the UI handlers
     * update. It is created in onFinishInflate, so inflation must finish before init or the frame
     * loop runs.
     */
    private Object mFrameSyncObject;
    /**
     * Preview start time; each frame plays the animation at now minus this value.
     */
    private Time mStandardTime;
    private Time mDuration;

    public LetterTextEditAnimationLayout(Context context) {
        // Passes a null attribute set to the two-argument superclass constructor.
        super(context, null);
        init();
    }

    public LetterTextEditAnimationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LetterTextEditAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void init() {
        super.init();
    }

    /**
     * Converts a stored speed to a seek bar value, scaled separately on each side of 1.0. For
     * example, 1.5 gives (1.5-1)/1 = 0.5 and 2.0 gives 1.0, while 0.75 gives (0.75-1)/0.5 = -0.5
     * and 0.5 gives -1.0.
     */
    private float getSeekBarValue(float speed) {
        if (speed == SPEED_MIDDLE) {
            return 0.0f;
        }
        else if (speed > SPEED_MIDDLE && speed <= SPEED_MAX) {
            return ((speed - SPEED_MIDDLE) / SPEED_MIDDLE);
        }
        else if (speed >= SPEED_MIN && speed < SPEED_MIDDLE) {
            return ((speed - SPEED_MIDDLE) / (SPEED_MIDDLE - SPEED_MIN));
        }

        else {
            float seekBarValue = 0.0f;
            try {
                seekBarValue = mSeekBarAnimation.getDefaultValue();
                throw new Throwable("seekBarValue is not valid.");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            return seekBarValue;
        }
    }

    /**
     * Inverse of getSeekBarValue. A positive value v gives 1 + v (0.5 → 1.5); a negative value
     * gives 1 + v·0.5 (-0.5 → 0.75); zero gives exactly 1.
     */
    private float getSpeedValueFromSeekBarValue() {
        float speedValue;

        if (mSeekBarAnimation.getValue() == 0) {
            speedValue = 1;
        } else {
            speedValue = SPEED_MIDDLE + (mSeekBarAnimation.getValue() > 0 ? mSeekBarAnimation.getValue() * SPEED_MIDDLE : mSeekBarAnimation.getValue() * (SPEED_MIDDLE - SPEED_MIN));
        }

        return speedValue;
    }

    /**
     * Dims the seek bar and its label to half alpha and disables the seek bar when the animation
     * cannot be adjusted.
     */
    private void toggleSeekBarAnimation(boolean enable) {
        if (enable) {
            mSeekBarAnimation.setAlpha(1.0f);
            mSeekBarAnimation.setEnabled(true);
            mSpeedTextView.setAlpha(1.0f);
        } else {
            mSeekBarAnimation.setAlpha(0.5f);
            mSeekBarAnimation.setEnabled(false);
            mSpeedTextView.setAlpha(0.5f);
        }
    }

    @Override
    public void onCategoryEditInit(final LetterText text, Time startTime) {
        super.onCategoryEditInit(text, startTime);
        // Runs before the null check, so the quick strip is deselected even when the text has no
        // value.
        refreshTextAnimation(true);
        if (text.getValue() == null) {
            return;
        }
        else {
            String animationCategoryName = text.getValue().getAnimationItem().getGroup().getName();
            String animationItemName = text.getValue().getAnimationItem().getName();
            LetterTextEditAnimationQuickItemScrollView scrollView = 
                    (LetterTextEditAnimationQuickItemScrollView) mQuickLayout.getItemBar();
            scrollView.changedSelectedItem(animationCategoryName, animationItemName);

            LetterTextAnimationPresetItem animationItem = 
                    text.getValue().getAnimationItem();
            final int index = scrollView.getAdapter().totalItemIndexOf(animationItem);
            // Posted so the centering scroll runs after the strip has been laid out.
            post(new Runnable() {
                
                @Override
                public void run() {
                    mQuickLayout.scrollToCenterWithItemIndex(index, false);
                }
            });

            // The preset named "None" (case-insensitive) has no animation to speed up, so the
            // speed control is disabled.
            if (text.getValue().getAnimationItem().getName().equalsIgnoreCase("None")) {
                toggleSeekBarAnimation(false);
            }
            else {
                toggleSeekBarAnimation(true);
            }

            float seekBarValue = getSeekBarValue(text.getValue().getAnimationSpeed());
            mSeekBarAnimation.setValue(seekBarValue);


            // Restarts the preview at time zero with a duration taken from the editing text's
            // value for the given text.
            synchronized(mFrameSyncObject) {
                mStandardTime = Time.now();

                mDuration = mManager.getEditingText().getValue().getAnimationDuration(text, LetterTextValueAnimation.DurationType.LETTERTEXT_DEPENDENT);
                mManager.playOptionMap(Time.zero(), "duration", mDuration);
            }
        }

    }

    @Override
    public void onCategoryEditStart() {
        // Clears the local pause before the loop starts, so the first frame already plays.
        mAnimationPause = false;

        super.onCategoryEditStart();

        // frame time 기준으로 duration 조절하기 위한 변수
        mStandardTime = Time.now();

        mManager.setEditingTextAnimationEnable(true);
        mManager.getEditingText().getValue().setAnimationEditing(true);
        mManager.getEditingText().getValue().setAnimationPause(false, true);

        // Sets the flag before posting; otherwise doFrameTime would not post itself again.
        mFrameCallbackEnabled.set(true);
        AppThread.postFrameCallback(this);
    }

    @Override
    public void doFrameTime(Time time) {
        synchronized(mFrameSyncObject) {
            if (mStandardTime != null && !mAnimationPause && !mManager.getEditingText().getValue().getAnimationPause()) {
                Time currentTime = Time.now();

                // 기준 시간부터 지난 시간만큼 재생
                Time durationTime = currentTime.subtract(mStandardTime);

                // The duration is fetched again on every frame, so a speed or preset change is
                // picked up without restarting the loop.
                mDuration = mManager.getEditingText().getDuration(LetterTextValueAnimation.DurationType.LETTERTEXT_DEPENDENT);
                mManager.playOptionMap(durationTime, "duration", mDuration);
            }
        }

        // Outside the lock; the callback keeps posting itself every frame until the flag is
        // cleared, even while paused.
        if (mFrameCallbackEnabled.get()) {
            AppThread.postFrameCallback(this);
        }
    }

    @Override
    public void onCategoryEditStop() {
        mAnimationPause = true;

        super.onCategoryEditStop();

        mFrameCallbackEnabled.set(false);
        // Stop is the only exit path that checks for a missing editing text; cancel and confirm
        // assume one is present.
        if (mManager.getEditingText() != null) {
            mManager.getEditingText().getValue().setAnimationEditing(false);
        }
    }

    @Override
    public void onCategoryEditCancel() {
        mAnimationPause = true;

        super.onCategoryEditCancel();

        mFrameCallbackEnabled.set(false);
        mManager.getEditingText().getValue().setAnimationEditing(false);
    }

    @Override
    public void onCategoryEditConfirm() {
        mAnimationPause = true;

        super.onCategoryEditConfirm();

        mFrameCallbackEnabled.set(false);
        mManager.getEditingText().getValue().setAnimationEditing(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // View enumeration.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int progress) {
                if (view instanceof LetterTextEditAnimationQuickLayout) {
                    mQuickLayout = (LetterTextEditAnimationQuickLayout)view;
                    mQuickLayout.setEventListener(LetterTextEditAnimationLayout.this);
                }
            }
        });

        // Speed SeekBar.
        mSeekBarAnimation = (SeekBar)findViewById(GlobalResource.getId("id", "av_letter_text_edit_animation_speed_seek_bar"));
        if (mSeekBarAnimation != null) {
            mSeekBarAnimation.setThumb(getSpeedSeekBarThumb());
            mSeekBarAnimation.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());

            // The bar limits come from the animator's default minimum, maximum and base, while the
            // conversions in this class use the fixed 0.5/1.0/2.0 constants.
            mSeekBarAnimation.changeLimits(LetterTextAnimator.defaultAnimatorSpeedMinimum(),
                    LetterTextAnimator.defaultAnimatorSpeedMaximum(),
                    LetterTextAnimator.defaultAnimatorSpeedBase());

            mSeekBarAnimation.setOnEventListener(seekBarEventListener);
        }

        mSpeedTextView = (SingleLineTextView) findViewById(GlobalResource.getId("id", "av_letter_text_edit_animation_speed_text_view"));
        if (mSpeedTextView != null) {
            mSpeedTextView.setText(GlobalResource.getString("general_speed2"));
        }

        // Created here rather than in init, so it exists only after inflation.
        mFrameSyncObject = new Object();
        mFrameCallbackEnabled = new AtomicBoolean(false);
    }

    @Override
    public void refreshTextAnimation(boolean updateItem) {
        mQuickLayout.deselectItem();
        mManager.setEditingTextAnimationEnable(true);
    }

    protected SeekBar.OnEventListener seekBarEventListener = new SeekBar.OnEventListener() {

        @Override
        public void onSeekBarReset(SeekBar seekBar) {
            // Resetting resumes the preview, whether or not a drag paused it.
            mAnimationPause = false;

            seekBar.resetSeekBarValue();
            // After a reset the bar should map back to speed 1; any other result is only logged.
            if (getSpeedValueFromSeekBarValue() != 1) {
                try {
                    throw new Throwable("resetValue not valid");
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            // Stores the new speed in the text, tagged with RESET as the event type.
            mManager.editOptionMap("animation-speed",
                                   getSpeedValueFromSeekBarValue(),
                                   "animation_speed_seek_bar_event_type",
                                   SeekBar.TouchEventType.RESET);

            // Restarts the preview from zero so the new speed plays from the start.
            synchronized (mFrameSyncObject) {
                mStandardTime = Time.now();

                mDuration = mManager.getEditingText().getDuration(LetterTextValueAnimation.DurationType.LETTERTEXT_DEPENDENT);
                mManager.playOptionMap(Time.zero(), "duration", mDuration);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {
            // Commits the speed only when the finger lifts; dragging alone just sends notices.
            mManager.editOptionMap("animation-speed",
                                   getSpeedValueFromSeekBarValue(),
                                   "animation_speed_seek_bar_event_type",
                                   seekBar.getTouchEventType());

            synchronized (mFrameSyncObject) {
                mStandardTime = Time.now();

                mDuration = mManager.getEditingText().getDuration(LetterTextValueAnimation.DurationType.LETTERTEXT_DEPENDENT);
                mManager.playOptionMap(Time.zero(), "duration", mDuration);
            }

            // Unpauses only after the restart, so the next frame measures from the new standard
            // time.
            mAnimationPause = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mAnimationPause = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, float scale, int progress, boolean done) {

            // Freezes the frame-driven preview while the value changes, and reports the tentative
            // speed through a notice without editing the text.
            mAnimationPause = true;

            mManager.performNoticeCallback(OptionMap.getMap("animation-speed",
                                           getSpeedValueFromSeekBarValue(),
                                           "animation_speed_seek_bar_event_type",
                                                    seekBar.getTouchEventType()));
        }
    };

    @Override
    public void onAnimationQuickItemClicked(LetterTextEditAnimationQuickLayout animationLayout, LetterTextAnimationPresetItem categoryItem) {

        // Applies the chosen preset to the editing text before its duration is read below, so the
        // restarted preview uses the new preset's length.
        mManager.editOptionMap("animation-preset", categoryItem);
        if (categoryItem.getName().equalsIgnoreCase("none")) {
            toggleSeekBarAnimation(false);
        }
        else {
            toggleSeekBarAnimation(true);
        }

        synchronized(mFrameSyncObject) {
            mStandardTime = Time.now();

            mDuration = mManager.getEditingText().getDuration(LetterTextValueAnimation.DurationType.LETTERTEXT_DEPENDENT);
            mManager.playOptionMap(Time.zero(), "duration", mDuration);
        }
    }

    @Override
    public void onAnimationQuickItemLongClicked(LetterTextEditAnimationQuickLayout animationLayout, LetterTextAnimationPresetItem categoryItem) {

    }
    @Override
    public void onAnimationQuickCategoryClicked(LetterTextEditAnimationQuickLayout animationLayout, LetterTextAnimationPresetGroup category) {

    }

    protected Drawable getSpeedSeekBarThumb() {
        return GlobalResource.getDrawable("bar_but_speed");
    }

    protected Drawable getSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("bar_off");
    }

    protected Drawable getSeekBarProgressDrawable() {
        return GlobalResource.getDrawable("bar_on");
    }
}
