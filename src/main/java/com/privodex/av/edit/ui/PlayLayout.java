/*
 * Hosts video playback: a swappable rendering layout with a watermark overlay above it, plus a
 * seek-bar control bar and a time label stacked on top. Seek-bar events arrive through the
 * SeekBar.OnEventListener methods, refresh the time label from PlayerService and go on to the
 * outer listener. Showing and hiding the controls is done by fades, and a counter plus the current
 * AnimatorSet decide whether a delayed auto-hide may still run. Full screen scales, moves and, for
 * wide video, rotates the rendering and watermark layers together behind a black backdrop.
 * setRenderingLayout must run before any watermark view exists, because the watermark views are
 * built in work it posts.
 */
package com.privodex.av.edit.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.R;
import com.privodex.ag.geometry.AGRatio;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.gl.GLLayout;
import com.privodex.support.store.StoreService;
import com.privodex.ui.SeekBar;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.watermark.WatermarkCloseButton;
import com.privodex.ui.watermark.WatermarkImageView;
import com.privodex.util.PositionUtil;
import com.pelratec.GlobalInteraction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Set as the listener of the control layout's seek bar in initControlLayout, so each seek-bar
 * callback below first adjusts this view (thumb drawable, time text) and then forwards the same
 * arguments to mEventListener when one is set.
 */
public class PlayLayout extends RefConstraintLayout implements SeekBar.OnEventListener {

    /**
     * initView applies this name to every instance, so each PlayLayout carries the same transition
     * name.
     */
    public static String defaultTransitionName() {
        return "play";
    }

    /**
     * Checked only on the animated path of showHidePlayControl; the immediate path shows or hides
     * the time layout whatever this flag holds.
     */
    protected boolean isTimeLayoutEnabled;

    /**
     * Built anew by initFullScreenBackground on each presentFullScreen and removed and set to null
     * at the end of dismissFullScreen, so it is non-null only between those two calls.
     */
    protected View mFullScreenBackground;
    /**
     * Created once by initWatermarkWrapView and sized to the texture rectangle by
     * refreshWatermarkWrapView; it holds the watermark image and close button and gets the same
     * full-screen transforms as the rendering layout, which keeps the watermark lined up with the
     * video.
     */
    protected RefConstraintLayout mWatermarkWrapLayout;

    /**
     * Added as a child first; setRenderingLayout inserts the rendering layout at this view's
     * index, so the rendering layout always sits directly beneath it.
     */
    protected PlayContentLayout mContentLayout;
    protected GLLayout mRenderingLayout;
    protected WatermarkImageView mWatermarkImage;
    protected WatermarkCloseButton mWatermarkButton;

    protected PlayTimeLayout mPlayTimeLayout;

    protected PlayControlLayout mControlLayout;
    /**
     * The fade currently running or last started; each showHidePlayControl call cancels it and
     * puts in a new one or null, and a pending auto-hide compares its own animator with this
     * field.
     */
    protected AnimatorSet mPlayControlAnimatorSet;

    protected boolean isFullScreen;
    protected boolean isFullScreenRotated;
    /**
     * Set by presentFullScreen to the factor that fits the rendering size to the display, and
     * reset to 1 at the start of dismissFullScreen; initWatermarkView divides by it to undo the
     * scale on the watermark image.
     */
    protected float mFullScreenScaleValue;

    /**
     * Raised by every animated showHidePlayControl call; a delayed auto-hide runs only if the
     * value it captured still matches, so any later animated call cancels it.
     */
    protected int mAutoHideCount;

    /**
     * When false, the watermark views are hidden after each rendering-layout refresh and at the
     * end of dismissFullScreen.
     */
    protected boolean isEditor;
    protected OnEventListener mEventListener;

    protected OnWatermarkEventListener mWatermarkEventListener;

    /**
     * Shared setup that each constructor runs after the superclass constructor.
     */
    protected void initView() {

        // Children are not clipped to this layout's bounds, so scaled, moved or rotated children,
        // such as the full-screen rendering layout, can draw outside it.
        setClipChildren(false);

        // Keeps an id that came from XML and generates one only when none was given.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        isEditor = false;
        isTimeLayoutEnabled = false;

        isFullScreen = false;
        mFullScreenScaleValue = 1.0f;
        mAutoHideCount = 0;

        setTransitionName(defaultTransitionName());

        // 컨텐츠 (rendering + watermark) 초기화.
        initContentLayout();

        // 컨트롤러 초기화.
        initControlLayout();

        // isShown is true only when the control layout and all its ancestors are visible; a hidden
        // control bar is INVISIBLE, so taps made while it is hidden are not forwarded.
        setOnClickListener(view -> {
            if (mEventListener != null) {
                if (mControlLayout != null) {
                    if (mControlLayout.isShown()) {
                        mEventListener.onPlayLayoutClicked(PlayLayout.this);
                    }
                }
            }
        });

    }

    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

    }

    /**
     * Runs only when the view is inflated from XML, so instances built in code have no time
     * layout, and showHidePlayControl returns at once for them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Seeds the ratio reported by getRatio from whatever measured size the view has at this
        // point; changeRatio later overwrites both values.
        refStyle.horizontal = getMeasuredWidth();
        refStyle.vertical = getMeasuredHeight();

        initTimeTextView();

    }

    protected void initContentLayout() {

        // Built in code without explicit layout parameters, so addView gives it this layout's
        // defaults; refreshRenderingLayoutParams later sets it to match parent.
        mContentLayout = new PlayContentLayout(getContext());
        addView(mContentLayout);

    }

    /**
     * The null check lets a repeated call leave an existing control layout in place.
     */
    protected void initControlLayout() {

        // 플레이 컨트롤러 초기화.
        if (Objects.isNull(mControlLayout)) {
            // Inflated with no parent, so addView gives it this layout's default parameters.
            mControlLayout = (PlayControlLayout) LayoutInflater.from(getContext()).inflate(R.layout.av_editor_play_control_layout, null);
            mControlLayout.setOnSeekBarEventListener(this);
            addView(mControlLayout);

            mControlLayout.showHideControlLayout(false, false);
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, float normalProgress, int progress, boolean done) {

        refreshTimeText();

        if (mEventListener != null) {
            mEventListener.onProgressChanged(seekBar, normalProgress, progress, done);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // The pressed thumb is shown while the seek bar is being dragged; onStopTrackingTouch and
        // onSeekBarReset put back the normal thumb.
        seekBar.setThumb(mControlLayout.getSeekBarPressedThumbDrawable());

        if (mEventListener != null) {
            mEventListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {

        seekBar.setThumb(mControlLayout.getSeekBarThumbDrawable());

        if (mEventListener != null) {
            mEventListener.onStopTrackingTouch(seekBar, singleEnded);
        }

    }

    @Override
    public void onSeekBarReset(SeekBar seekBar) {
        seekBar.setThumb(mControlLayout.getSeekBarThumbDrawable());
    }

    /**
     * Adds the time layout last at inflation, so it starts above the other children until
     * refreshControlLayout restacks them.
     */
    protected void initTimeTextView() {

        if (Objects.isNull(mPlayTimeLayout)) {
            mPlayTimeLayout = new PlayTimeLayout(getContext());
            mPlayTimeLayout.setId(View.generateViewId());
            // Starting at alpha 0 and INVISIBLE matches the hidden state, so the first animated
            // show fades in from 0 because getShowHideAnimatorList reads the current alpha.
            mPlayTimeLayout.setAlpha(0.0f);
            mPlayTimeLayout.setVisibility(INVISIBLE);
            addView(mPlayTimeLayout);
        }

    }

    /**
     * Does nothing until the wrap layout exists. Builds the image and close button when the button
     * is missing, or when the image is missing and isEnableWatermarkStoredValue returns true;
     * otherwise, if the image exists, it only re-lays them out.
     */
    protected void initWatermarkView() {

        if (mWatermarkWrapLayout != null) {

            // If the button exists, the image is null and the stored value is false, neither
            // branch runs and no watermark is built.
            if (Objects.isNull(mWatermarkButton) || (mWatermarkImage == null && isEnableWatermarkStoredValue())) {

                AGSize watermarkSize = getWatermarkSize();

                mWatermarkImage = (WatermarkImageView) LayoutInflater.from(getContext()).inflate(R.layout.watermark_image_view, null);
                mWatermarkImage.setId(View.generateViewId());

                mWatermarkButton = (WatermarkCloseButton) LayoutInflater.from(getContext()).inflate(R.layout.watermark_close_button, null);
                mWatermarkButton.setId(View.generateViewId());
                mWatermarkButton.setClipChildren(false);
                mWatermarkButton.setOnClickListener(view -> {
                    if (mWatermarkEventListener != null) {
                        mWatermarkEventListener.onWatermarkClicked(false);
                    }
                });

                // The image is pinned to the bottom-end corner of the wrap layout at the size from
                // getWatermarkSize.
                ConstraintLayout.LayoutParams watermarkImageParams = new ConstraintLayout.LayoutParams(watermarkSize.width, watermarkSize.height);
                watermarkImageParams.endToEnd = mWatermarkWrapLayout.getId();
                watermarkImageParams.bottomToBottom = mWatermarkWrapLayout.getId();

                // The horizontal margin is 9% of the size's width and the vertical margin half its
                // height; for a height of 101, verticalMargin is (int)50.5 = 50.
                int horizontalMargin = (int) (watermarkSize.width * 0.09f);
                int verticalMargin = (int) (watermarkSize.height / 2D);

                ConstraintLayout.LayoutParams watermarkButtonParams = new ConstraintLayout.LayoutParams(watermarkSize.width, watermarkSize.height);
                watermarkButtonParams.endToEnd = mWatermarkWrapLayout.getId();
                watermarkButtonParams.bottomToBottom = mWatermarkImage.getId();
                // With its bottom tied to the image's bottom, a margin of height minus
                // verticalMargin (101 - 50 = 51) raises the button by about half its height above
                // the image's bottom edge.
                watermarkButtonParams.bottomMargin = watermarkSize.height - verticalMargin;

                mWatermarkButton.setImageViewHorizontalMargin(horizontalMargin, verticalMargin);

                mWatermarkImage.setLayoutParams(watermarkImageParams);
                mWatermarkButton.setLayoutParams(watermarkButtonParams);

                mWatermarkWrapLayout.addView(mWatermarkImage);
                mWatermarkWrapLayout.addView(mWatermarkButton);

            } else if (mWatermarkImage != null) {

                AGSize watermarkSize = getWatermarkSize();

                // While full screen is rotated, the wrap layout is turned 90 degrees and scaled,
                // so the image's own rotation is reset to 0 and its scale set to the inverse; a
                // full-screen scale of 2.5 gives 0.4.
                if (isFullScreenRotated) {
                    mWatermarkImage.setRotation(0f);

                    float scaleValue = 1 / mFullScreenScaleValue;
                    mWatermarkImage.setScaleY(scaleValue);
                    mWatermarkImage.setScaleX(scaleValue);

                }

                ConstraintLayout.LayoutParams watermarkImageParams = new ConstraintLayout.LayoutParams(watermarkSize.width, watermarkSize.height);
                watermarkImageParams.endToEnd = mWatermarkWrapLayout.getId();
                watermarkImageParams.bottomToBottom = mWatermarkWrapLayout.getId();

                int horizontalMargin = (int) (watermarkSize.width * 0.09f);
                int verticalMargin = (int) (watermarkSize.height / 2D);

                ConstraintLayout.LayoutParams watermarkButtonParams = new ConstraintLayout.LayoutParams(watermarkSize.width, watermarkSize.height);
                // Unlike the creating branch, the button's end edge is tied to the image here, not
                // to the wrap layout.
                watermarkButtonParams.endToEnd = mWatermarkImage.getId();
                watermarkButtonParams.bottomToBottom = mWatermarkImage.getId();
                watermarkButtonParams.bottomMargin = watermarkSize.height - verticalMargin;

                mWatermarkButton.setImageViewHorizontalMargin(horizontalMargin, verticalMargin);

                mWatermarkImage.setLayoutParams(watermarkImageParams);
                mWatermarkButton.setLayoutParams(watermarkButtonParams);

                // Restacks image and button above any sibling added to the wrap layout after them.
                mWatermarkImage.bringToFront();
                mWatermarkButton.bringToFront();

            }

        }

    }

    /**
     * Runs once per instance; the wrap layout is appended last, so it stacks above the rendering
     * and content layouts until other views are brought forward.
     */
    protected void initWatermarkWrapView() {
        if (mWatermarkWrapLayout == null) {
            mWatermarkWrapLayout = new RefConstraintLayout(getContext());
            mWatermarkWrapLayout.setId(generateViewId());
            // The wrap layout does not clip its children, so the close button can draw past its
            // edges.
            mWatermarkWrapLayout.setClipChildren(false);

            addView(mWatermarkWrapLayout);
        }
    }

    /**
     * Builds a black, screen-sized backdrop at index 0, beneath every other child.
     */
    protected void initFullScreenBackground() {

        AGSize screenSize = GlobalFeature.getScreenSize();
        ConstraintLayout.LayoutParams fullScreenBackgroundParams = new Constraints.LayoutParams(screenSize.width, screenSize.height);
        mFullScreenBackground = new View(getContext());
        // Moving it up by this layout's top offset puts its top at the parent's top edge instead
        // of this layout's.
        mFullScreenBackground.setY(-getTop());
        mFullScreenBackground.setLayoutParams(fullScreenBackgroundParams);
        // Starts transparent; presentFullScreen fades it to opaque.
        mFullScreenBackground.setAlpha(0.0f);
        mFullScreenBackground.setBackgroundColor(Color.BLACK);
        // Consumes every touch on the backdrop, so touches there never reach views beneath it.
        mFullScreenBackground.setOnTouchListener((view, motionEvent) -> true);

        addView(mFullScreenBackground, 0);
    }

    public void setOnEventListener(OnEventListener l) {
        mEventListener = l;
    }

    /**
     * Only drops the two listeners; views, animations and posted work stay in place.
     */
    public void destroy() {
        mEventListener = null;
        mWatermarkEventListener = null;
    }

    public void setIsEditor(boolean isEditor) {
        this.isEditor = isEditor;
    }

    public void setOnWatermarkListener(OnWatermarkEventListener l) {
        mWatermarkEventListener = l;
    }

    /**
     * Both setters rely on the control layout that initView always creates.
     */
    public void setPlayControlLayoutEnabled(boolean enabled) {
        mControlLayout.setControlLayoutEnabled(enabled);
    }

    public void setPlaySeekBarRatio(float value) {
        mControlLayout.setPlaySeekBarValue(value);
    }

    /**
     * Changes only the control bar; the time layout is left alone on the animated path, but see
     * showHidePlayControl for the shared visibility flags.
     */
    public void showHideControlLayout(boolean isShow, boolean animated) {
        showHidePlayControl(false, true, isShow, isShow, animated, true);
    }

    public void showHideTimeLayout(boolean isShow, boolean animated) {
        showHidePlayControl(true, false, isShow, isShow, animated, true);
    }

    /**
     * Shows or hides the time layout and the control bar together with the same visibility.
     */
    public void showHidePlayControl(boolean isShow, boolean animated, boolean autoHide) {
        showHidePlayControl(true, true, isShow, isShow, animated, autoHide);
    }

    /**
     * Main show/hide routine. The first two flags pick which views take part, the next two give
     * each view's target visibility, and autoHide arms a delayed hide after an animated show.
     */
    public void showHidePlayControl(boolean isChangeTimeText, boolean isChangeControlView, boolean isShowTimeText, boolean isShowControlView, boolean animated, boolean autoHide) {

        // Both the time layout and the control bar are required, so this returns until
        // onFinishInflate has created the time layout.
        if (mPlayTimeLayout == null || mControlLayout == null) {
            return;
        }

        // Stops the previous fade so two animations never drive the same alpha; clearing the field
        // also means a pending auto-hide from it no longer matches, even on the immediate path,
        // which does not change mAutoHideCount.
        if (mPlayControlAnimatorSet != null) {
            mPlayControlAnimatorSet.cancel();
            mPlayControlAnimatorSet.removeAllListeners();
            mPlayControlAnimatorSet = null;
        }

        if (animated) {

            // The value captured here is what the delayed auto-hide later checks against the
            // counter.
            final int finalAutoHideCount = ++mAutoHideCount;

            ArrayList<Animator> animatorList = new ArrayList<>();

            if (isChangeTimeText && isTimeLayoutEnabled) {

                animatorList.addAll(getShowHideAnimatorList(mPlayTimeLayout, isShowTimeText));
                if (isShowTimeText) {
                    // Views are made VISIBLE before fading in, but made INVISIBLE only in the
                    // completion callback after fading out, so the fade-out can be seen.
                    mPlayTimeLayout.setVisibility(VISIBLE);
                }

            }

            // A disabled control bar is not animated here, though its visibility may still change
            // in the completion callback.
            if (isChangeControlView && mControlLayout.isControlLayoutEnabled()) {

                animatorList.addAll(getShowHideAnimatorList(mControlLayout, isShowControlView));

                if (isShowControlView) {
                    mControlLayout.setVisibility(VISIBLE);
                }

            }

            mPlayControlAnimatorSet = new AnimatorSet();
            // The 300 ms duration applies to every child animator of the set.
            mPlayControlAnimatorSet.setDuration(300);
            mPlayControlAnimatorSet.playTogether(animatorList);
            mPlayControlAnimatorSet.addListener(new GlobalAnimator.AnimationListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationCompleted(Animator animator) {

                    // These checks use only the visibility flags, not the change flags, so
                    // showHideControlLayout(false, true) also sets the time layout INVISIBLE when
                    // the fade ends.
                    if (!isShowTimeText) {
                        if (Objects.nonNull(mPlayTimeLayout)) {
                            mPlayTimeLayout.setVisibility(INVISIBLE);
                        }
                    }

                    if (!isShowControlView) {
                        if (Objects.nonNull(mControlLayout)) {
                            mControlLayout.setVisibility(INVISIBLE);
                        }
                    }

                    // Auto-hide is armed only when at least one changed view was shown. Trace: a
                    // show ends at 300 ms and posts a check for 1800 ms later; if another animated
                    // call comes before then, the counter moves on and the set is replaced, so the
                    // check does nothing; otherwise both views fade out with autoHide false.
                    if (autoHide && ((isChangeTimeText && isShowTimeText) || (isChangeControlView && isShowControlView))) {
                        PlayLayout.this.postDelayed(() -> {
                            if (animator == mPlayControlAnimatorSet && finalAutoHideCount == mAutoHideCount) {
                                showHidePlayControl(false, true, false);
                            }
                        }, 1800);
                    }

                }

            });

            mPlayControlAnimatorSet.start();
        } else {

            // The immediate path ignores isTimeLayoutEnabled and isControlLayoutEnabled, and sets
            // alpha directly so a later fade starts from the correct value.
            if (isChangeTimeText && Objects.nonNull(mPlayTimeLayout)) {
                if (isShowTimeText) {
                    mPlayTimeLayout.setAlpha(1.0f);
                    mPlayTimeLayout.setVisibility(VISIBLE);
                } else {
                    mPlayTimeLayout.setAlpha(0.0f);
                    mPlayTimeLayout.setVisibility(INVISIBLE);
                }
            }

            if (isChangeControlView && Objects.nonNull(mControlLayout)) {
                if (isShowControlView) {
                    mControlLayout.setAlpha(1.0f);
                    mControlLayout.setVisibility(VISIBLE);
                } else {
                    mControlLayout.setAlpha(0.0f);
                    mControlLayout.setVisibility(INVISIBLE);
                }
            }

        }

    }

    public float getFullScreenScaleValue() {
        return mFullScreenScaleValue;
    }

    public boolean isFullScreenRotated() {
        return isFullScreenRotated;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * Enters full screen. Touches are ignored app-wide until the transform animation completes,
     * when doActionAfterAnimation ends the block; completionBlock may be null.
     */
    public void presentFullScreen(Runnable completionBlock) {

        // 단말이 회전되는 상황과 영상이 회전되는 상황을 위해 모두 고려하여 한다.

        GlobalInteraction.beginIgnoringTouchEvents();

        isFullScreen = true;
        // A new backdrop is created on every call; dismissFullScreen later removes it.
        initFullScreenBackground();

        // 디스플레이 사이즈.
        AGSize displaySize = GlobalFeature.getDisplaySize();

        // 적용 렌더링 레이아웃.
        AGSize renderingSize = getRenderingLayoutSize();

        // The backdrop fades in over 0.2 s while the layers move over 0.3 s.
        mFullScreenBackground.setVisibility(VISIBLE);
        GlobalAnimator.animateView(mFullScreenBackground, 0.2f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                holderList.add(GlobalAnimator.getAlphaHolder(1.0f));
            }
        });

        // Playlayout 의 디스플레이에서의 사각형 정보.
        Rect rect = PositionUtil.getRectInWindow(this);

        // 가운데로의 이동 값.
        int transitionY;
        // Moves this layout's center in the window to the display's vertical center. With display
        // height 2000 and a center at 600, the move is 400; with window insets of 80 at the top
        // and 40 at the bottom, it becomes 280.
        if (GlobalFeature.hasWindowInset()) {
            transitionY = (displaySize.height / 2) - rect.centerY() - (GlobalFeature.getWindowInsetBottom() + GlobalFeature.getWindowInsetTop());
        } else {
            transitionY = (displaySize.height / 2) - rect.centerY();
        }

        // Hides the time layout and control bar at once, without animation and without auto-hide.
        showHidePlayControl(false, false, false);

        // After the transforms, the controls are laid out again against the moved rendering layout
        // before touches come back.
        Runnable doActionAfterAnimation = () -> {
            refreshControlLayout(mRenderingLayout);
            GlobalInteraction.endIgnoringTouchEvents();
        };

        // 동영상이 회전된 상태.
        if (renderingSize.width > renderingSize.height) {

            isFullScreenRotated = true;

            // For rendering 1000x560 on a 1080x2200 display, min(1080/560, 2200/1000) = min(1.93,
            // 2.2) = 1.93.
            mFullScreenScaleValue = Math.min((float) displaySize.width / renderingSize.height, (float) displaySize.height / renderingSize.width);

            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> animatorList) {
                    viewValuesHolderList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getRotationHolder(90f)));
                    viewValuesHolderList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getTranslationYHolder(transitionY)));
                    viewValuesHolderList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getScaleXYHolder(mFullScreenScaleValue, mFullScreenScaleValue)));

                    // The wrap layout receives the same rotation, move and scale as the rendering
                    // layout, so the watermark stays lined up with the video.
                    viewValuesHolderList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getRotationHolder(90f)));
                    viewValuesHolderList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getTranslationYHolder(transitionY)));
                    viewValuesHolderList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getScaleXYHolder(mFullScreenScaleValue, mFullScreenScaleValue)));
                }
            }, () -> {
                doActionAfterAnimation.run();
                if (completionBlock != null) {
                    completionBlock.run();
                }
            });

        // 동영상이 회전되지 않은 정상 상태.
        } else {

            isFullScreenRotated = false;

            // For rendering 600x900 on a 1080x2200 display, min(1080/600, 2200/900) = min(1.8,
            // 2.44) = 1.8.
            mFullScreenScaleValue = Math.min((float) displaySize.width / renderingSize.width, (float) displaySize.height / renderingSize.height);

            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> animatorList) {
                    viewValuesHolderList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getScaleXYHolder(mFullScreenScaleValue, mFullScreenScaleValue)));
                    viewValuesHolderList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getTranslationYHolder(transitionY)));

                    viewValuesHolderList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getScaleXYHolder(mFullScreenScaleValue, mFullScreenScaleValue)));
                    viewValuesHolderList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getTranslationYHolder(transitionY)));
                }
            }, () -> {
                doActionAfterAnimation.run();
                if (completionBlock != null) {
                    completionBlock.run();
                }
            });

        }

    }

    public void dismissFullScreen() {
        dismissFullScreen(false);
    }

    /**
     * Leaves full screen and must follow presentFullScreen, because the completion callback reads
     * the backdrop it created. Rotation, move and scale go back to identity over 0.3 s, with
     * touches blocked until the end.
     */
    public void dismissFullScreen(boolean isShowTime) {

        GlobalInteraction.beginIgnoringTouchEvents();

        isFullScreen = false;
        // The scale value resets at once, before the animation, so initWatermarkView called
        // meanwhile sees 1.
        mFullScreenScaleValue = 1.0f;

        GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> animatorList) {

                viewValuesHolderList.add(GlobalAnimator.getVVH(mFullScreenBackground, GlobalAnimator.getAlphaHolder(0.0f)));

                viewValuesHolderList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getRotationHolder(0f)));
                viewValuesHolderList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getTranslationYHolder(0)));
                viewValuesHolderList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getScaleXYHolder(1, 1)));

                viewValuesHolderList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getRotationHolder(0f)));
                viewValuesHolderList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getTranslationYHolder(0)));
                viewValuesHolderList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getScaleXYHolder(1, 1)));
            }
        }, () -> {

            // The backdrop is removed only after its fade-out completes, and set to null only when
            // it still had a parent.
            ViewGroup parent = (ViewGroup) mFullScreenBackground.getParent();
            if (parent != null) {
                parent.removeView(mFullScreenBackground);
                mFullScreenBackground = null;
            }

            if (!isEditor) {
                showHideWatermarkView(false);
            }

            // Immediately shows both the time layout and the control bar, or hides both, following
            // isShowTime, with no auto-hide.
            showHidePlayControl(isShowTime, false, false);

            GlobalInteraction.endIgnoringTouchEvents();

        });

    }

    /**
     * Builds one alpha animator from the view's current alpha, so an interrupted fade continues
     * from where it stopped; a fade-in cancelled at 0.4 next runs from 0.4 to 1.
     */
    protected ArrayList<android.animation.Animator> getShowHideAnimatorList(View view, boolean isShow) {

        ArrayList<android.animation.Animator> animatorList = new ArrayList<>();

        float valueTo = isShow ? 1f : 0f;
        animatorList.add(GlobalAnimator.createAlphaAnimator(view, view.getAlpha(), valueTo, null));

        return animatorList;

    }

    /**
     * Reads the ratio from refStyle, seeded at inflation and updated only by changeRatio.
     */
    public AGRatio getRatio() {
        return new AGRatio(refStyle.horizontal, refStyle.vertical);
    }

    /**
     * The ratio reaches the rendering layout present at call time; setRenderingLayout does not
     * re-apply it to a later layout.
     */
    public void changeRatio(int horizontal, int vertical) {

        refStyle.horizontal = horizontal;
        refStyle.vertical = vertical;

        if (mRenderingLayout != null) {
            mRenderingLayout.changeRatio(refStyle.horizontal, refStyle.vertical);
        }

    }

    public void changeRatio(AGRatio ratio) {
        changeRatio(ratio.horizontal, ratio.vertical);
    }

    public RefFrameLayout getContentLayout() {
        return mContentLayout;
    }

    public GLLayout getRenderingLayout() {
        return mRenderingLayout;
    }

    /**
     * Gives AGSize.zero() when no rendering layout is set, which full-screen and watermark sizing
     * then use.
     */
    public AGSize getRenderingLayoutSize() {
        if (mRenderingLayout != null) {
            return mRenderingLayout.getRenderingSize();
        }
        return AGSize.zero();
    }

    /**
     * A fresh match-parent object is returned on every call, so the rendering and content layouts
     * never share one params instance.
     */
    private ConstraintLayout.LayoutParams getRenderingLayoutParams() {

        ConstraintLayout.LayoutParams renderingParams = null;

        if (Objects.isNull(renderingParams)) {

            renderingParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        }

        return renderingParams;

    }

    /**
     * Both layouts are set to fill this view. The rest is posted to the rendering layout, so it
     * runs later on the main thread, after setRenderingLayout has added the view; it restacks the
     * controls, builds and sizes the watermark, hides it outside the editor, and notifies the
     * listener.
     */
    public void refreshRenderingLayoutParams() {

        if (Objects.nonNull(mRenderingLayout)) {

            mRenderingLayout.setLayoutParams(getRenderingLayoutParams());
            mContentLayout.setLayoutParams(getRenderingLayoutParams());

            mRenderingLayout.post(() -> {
                refreshControlLayout(mRenderingLayout);
                initWatermarkWrapView();
                initWatermarkView();

                refreshWatermarkWrapView();

                if (!isEditor) {
                    showHideWatermarkView(false);
                }

                if (Objects.nonNull(mEventListener)) {
                    mEventListener.onRenderingLayoutParamsUpdated(PlayLayout.this);
                }

            });
        }

    }

    /**
     * The control bar is brought forward first and the time layout second, so the time label ends
     * up topmost; both are then positioned relative to the given layout.
     */
    public void refreshControlLayout(GLLayout TGLayout) {

        // 컨트롤러.
        mControlLayout.bringToFront();
        mControlLayout.refreshLayout(TGLayout);

        // 텍스트.
        if (mPlayTimeLayout != null) {
            mPlayTimeLayout.bringToFront();
            mPlayTimeLayout.refreshLayout(TGLayout);
        }

        refreshTimeText();

    }

    /**
     * Premium owners get the watermark only when the setting getter returns false, and then
     * without its close button because the button is hidden after the view is shown; everyone else
     * gets the watermark and the button.
     */
    public void refreshWatermark() {
        if (GlobalPayment.ownedPremium()) {

            boolean isEnabledWaterItem = GlobalFeature.getSettingWatermarkDisabled();

            showHideWatermarkView(!isEnabledWaterItem);

            if (!isEnabledWaterItem) {
                showHideWatermarkButton(false);
            }

        } else {
            showHideWatermarkView(true);
        }
    }

    /**
     * INVISIBLE keeps the rendering layout's space in the layout; showHideWatermarkView reads this
     * visibility.
     */
    public void showHideRenderingLayout(boolean isShow) {
        if (mRenderingLayout != null) {
            if (isShow) {
                mRenderingLayout.setVisibility(VISIBLE);
            } else {
                mRenderingLayout.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Each watermark part becomes visible only when asked and while the rendering layout is
     * VISIBLE, and GONE otherwise; this reads mRenderingLayout, so one must be set whenever these
     * views exist.
     */
    public void showHideWatermarkView(boolean isShow) {

        if (mWatermarkWrapLayout != null) {
            if (isShow && mRenderingLayout.getVisibility() == VISIBLE) {
                mWatermarkWrapLayout.setVisibility(VISIBLE);
            } else {
                mWatermarkWrapLayout.setVisibility(GONE);
            }
        }

        if (mWatermarkButton != null) {
            if (isShow && mRenderingLayout.getVisibility() == VISIBLE) {
                mWatermarkButton.setVisibility(VISIBLE);
            } else {
                mWatermarkButton.setVisibility(GONE);
            }
        }

        if (mWatermarkImage != null) {
            if (isShow && mRenderingLayout.getVisibility() == VISIBLE) {
                mWatermarkImage.setVisibility(VISIBLE);
            } else {
                mWatermarkImage.setVisibility(GONE);
            }
        }

    }

    private void showHideWatermarkButton(boolean isShow) {
        if (mWatermarkButton == null) {
            return;
        }

        if (isShow) {
            mWatermarkButton.setVisibility(VISIBLE);
        } else {
            mWatermarkButton.setVisibility(GONE);
        }
    }

    /**
     * Re-applies the sizes from getWatermarkSize without rebuilding the views; the button's bottom
     * is tied to the image's id, so the image is expected to exist whenever the button does.
     */
    public void refreshWatermarkSize() {
        if (mWatermarkWrapLayout != null) {

            AGSize watermarkSize = getWatermarkSize();

            if (mWatermarkImage != null) {

                ConstraintLayout.LayoutParams watermarkImageParams = new ConstraintLayout.LayoutParams(watermarkSize.width, watermarkSize.height);
                watermarkImageParams.endToEnd = mWatermarkWrapLayout.getId();
                watermarkImageParams.bottomToBottom = mWatermarkWrapLayout.getId();

                mWatermarkImage.setLayoutParams(watermarkImageParams);

            }

            if (mWatermarkButton != null) {

                int horizontalMargin = (int) (watermarkSize.width * 0.09f);
                int verticalMargin = (int) (watermarkSize.height / 2D);

                ConstraintLayout.LayoutParams watermarkButtonParams = new ConstraintLayout.LayoutParams(watermarkSize.width, watermarkSize.height);
                watermarkButtonParams.endToEnd = mWatermarkWrapLayout.getId();
                watermarkButtonParams.bottomToBottom = mWatermarkImage.getId();
                watermarkButtonParams.bottomMargin = watermarkSize.height - verticalMargin;

                mWatermarkButton.setImageViewHorizontalMargin(horizontalMargin, verticalMargin);
                mWatermarkButton.setLayoutParams(watermarkButtonParams);

            }

        }
    }

    /**
     * Sizes the watermark from the rendering size. It returns AGSize built from a first value at
     * twice the second, at 26% and 13% for portrait or 24% and 12% for landscape.
     */
    protected AGSize getWatermarkSize() {
        AGSize size = getRenderingLayoutSize();

        // Square sizes count as portrait; a zero size gives 0/0 = NaN, the ratio test fails, and
        // both values come out 0.
        if (size.height - size.width >= 0) {
            // 전체화면
            if ((float) size.height / size.width > (21.0f / 9.0f)) {
                // Portrait taller than 21:9 is based on the width a 21:9 frame of that height
                // would have: height 2400 gives (int)(2400*9*0.26/21) = 267 and
                // (int)(2400*9*0.13/21) = 133.
                int height = (int) (size.height * 9 * 0.26 / 21D);
                int width = (int) (size.height * 9 * 0.13 / 21D);
                return new AGSize(height, width);
            } else {
                int height = (int) (size.width * 0.26);
                int width = (int) (size.width * 0.13);
                return new AGSize(height, width);
            }
        } else {
            // Landscape width 1920 gives (int)460.8 = 460 and (int)230.4 = 230.
            int height = (int) (size.width * 0.24);
            int width = (int) (size.width * 0.12);
            return new AGSize(height, width);
        }
    }

    /**
     * Makes the wrap layout the size of the texture rectangle, offset down by its top. Both its
     * start and end are tied to the rendering layout, so ConstraintLayout centers it horizontally
     * and the rectangle's left value is not used.
     */
    public void refreshWatermarkWrapView() {

        if (mWatermarkWrapLayout != null && mRenderingLayout != null) {

            // Rendering 뷰의 전체 사각형 정보.
            AGRect rect = mRenderingLayout.getTextureViewRect();

            int topMargin = (rect.top());

            ConstraintLayout.LayoutParams watermarkWrapParams = new Constraints.LayoutParams(rect.width(), rect.height());
            watermarkWrapParams.topMargin = topMargin;
            watermarkWrapParams.topToTop = mRenderingLayout.getId();
            watermarkWrapParams.startToStart = mRenderingLayout.getId();
            watermarkWrapParams.endToEnd = mRenderingLayout.getId();

            mWatermarkWrapLayout.setLayoutParams(watermarkWrapParams);

        }

    }

    /**
     * Read from StoreService on every call and returns the negation of the stored remove-watermark
     * flag.
     */
    protected boolean isEnableWatermarkStoredValue() {
        return !StoreService.service().getBoolean(StoreService.Key.REMOVE_WATERMARK.toKey());
    }

    /**
     * Replaces the rendering layout; passing null detaches the old one and clears the field but
     * leaves the watermark views.
     */
    public void setRenderingLayout(GLLayout TGLayout) {

        GLLayout oldRenderingLayout = mRenderingLayout;

        // A layout no longer attached here is not detached again.
        if (oldRenderingLayout != null && oldRenderingLayout.getParent() != this) {
            oldRenderingLayout = null;
        }

        // A layout that was moved to another parent is no longer treated as the old one here, so
        // passing it again detaches it from that parent and adds it back.
        if (oldRenderingLayout != TGLayout) {

            if (oldRenderingLayout != null) {
                ViewParent layoutParent = oldRenderingLayout.getParent();
                if (layoutParent != null && layoutParent instanceof ViewGroup) {
                    ((ViewGroup) layoutParent).removeView(oldRenderingLayout);
                }
            }

            // A view can have only one parent, and addView throws if it already has one, so the
            // new layout is first detached from wherever it is.
            if (TGLayout != null) {
                ViewParent layoutParent = TGLayout.getParent();
                if (layoutParent != null && layoutParent instanceof ViewGroup) {
                    ((ViewGroup) layoutParent).removeView(TGLayout);
                }
            }

            mRenderingLayout = TGLayout;

            if (mRenderingLayout != null) {
                // Gets a new id each time because the wrap layout's constraints anchor to the
                // rendering layout's id.
                mRenderingLayout.setId(View.generateViewId());
                // Called before addView; the work it posts runs only after the view has been
                // added.
                refreshRenderingLayoutParams();
                // Insertion at the content layout's index puts the rendering layout directly below
                // it.
                addView(TGLayout, indexOfChild(mContentLayout));
            }
        }

    }

    public void setPlayTimeLayoutEnabled(boolean enabled) {
        isTimeLayoutEnabled = enabled;
    }

    /**
     * Both times come from the PlayerService singleton at call time.
     */
    public void refreshTimeText() {
        refreshTimeText(PlayerService.service().getTimeSeconds(), PlayerService.service().getTotalDurationSeconds());
    }

    public void refreshTimeText(double currentTime, double totalTime) {
        if (Objects.nonNull(mPlayTimeLayout)) {
            mPlayTimeLayout.setTime(currentTime, totalTime);
        }
    }

    /**
     * False when there is no control layout; otherwise reports whether the control bar is enabled.
     */
    public boolean isControlEnabled() {
        if (mControlLayout != null) {
            return mControlLayout.isControlLayoutEnabled();
        }

        return false;
    }

    /**
     * Does nothing unless in full screen. The watermark close button gets touch feedback and a
     * click here; it must exist while in full screen, because the move, up and cancel paths use it
     * without a null check.
     */
    public void onFullScreenTouch(MotionEvent motionEvent) {
        if (!isFullScreen) {
            return;
        }

        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // The event's x and y are compared directly with the button's window rectangle, so
            // hits line up only when the caller passes window-relative coordinates.
            if (getWatermarkRect().contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                mWatermarkButton.setAlpha(0.5f);
                mWatermarkButton.setPressed(true);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (getWatermarkRect().contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                mWatermarkButton.setAlpha(0.5f);
                mWatermarkButton.setPressed(true);
            } else {
                mWatermarkButton.setAlpha(1.0f);
                mWatermarkButton.setPressed(false);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (getWatermarkRect().contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                if (mWatermarkEventListener != null) {
                    mWatermarkEventListener.onWatermarkClicked(true);
                }
            }
            mWatermarkButton.setAlpha(1.0f);
            mWatermarkButton.setPressed(false);
        }
    }

    /**
     * With no button this returns an empty Rect, whose contains() is false for every point.
     */
    public Rect getWatermarkRect() {
        if (mWatermarkButton != null) {
            return PositionUtil.getRectInWindow(mWatermarkButton);
        }

        return new Rect();
    }

    public View getWatermarkLayout() {
        return mWatermarkButton;
    }

    /**
     * Draws this layout's views into a bitmap, then draws the rendering layout's own bitmap
     * stretched over the rendering layout's rectangle within this layout; mRenderingLayout must be
     * set. setBitmap(null) detaches the canvas so only the returned bitmap holds the pixels.
     */
    public Bitmap getScreenBitmap() {

        Bitmap layoutBitmap = BitmapEngine.createViewBitmap(this);
        Canvas layoutCanvas = new Canvas(layoutBitmap);

        Bitmap renderBitmap = mRenderingLayout.getScreenBitmap();
        RectF playLayoutRect = PositionUtil.getRawRectFOnParent(mRenderingLayout, this);
        Rect renderRect = new Rect(0, 0, renderBitmap.getWidth(), renderBitmap.getHeight());
        layoutCanvas.drawBitmap(renderBitmap, renderRect, playLayoutRect, null);

        layoutCanvas.setBitmap(null);
        return layoutBitmap;

    }

    public Bitmap getTextureBitmap() {

        // Null when there is no rendering layout.
        if (mRenderingLayout != null) {

            return mRenderingLayout.getTextureBitmap();

        }

        return null;

    }

    /**
     * The first three methods receive the seek-bar callbacks forwarded unchanged;
     * onPlayLayoutClicked fires only while the control bar is shown, and
     * onRenderingLayoutParamsUpdated fires at the end of the work posted by
     * refreshRenderingLayoutParams.
     */
    public interface OnEventListener {
        void onProgressChanged(SeekBar seekBar, float normalProgress, int progress, boolean done);
        void onStartTrackingTouch(SeekBar seekBar);
        void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded);

        void onPlayLayoutClicked(PlayLayout playLayout);

        void onRenderingLayoutParamsUpdated(PlayLayout playLayout);
    }

    public interface OnWatermarkEventListener {

        /**
         * isDragged is false from the close button's own click listener and true from
         * onFullScreenTouch.
         */
        void onWatermarkClicked(boolean isDragged);

    }

    /**
     * Each constructor runs initView after the superclass constructor; this one passes null
     * attributes.
     */
    public PlayLayout(Context context) {
        super(context, null);
        initView();
    }

    public PlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

}
