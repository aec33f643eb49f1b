/*
 * Drives a vertical zoom control: a seek bar over a rotated background image, with a numeric label
 * above it, placed near the right edge of this view. Dragging maps the bar's 0 to 1 progress
 * linearly onto the camera's zoom range, reports the scale to the listener and updates the label.
 * refreshViews does the reverse, placing the bar from the camera's current zoom. Lifting the
 * finger calls onZoomUp and schedules a delayed fade. show, hide and their animated forms share
 * animationCount, so a delayed fade is dropped if any other show or hide comes after it.
 */
package com.pelratec.glio.capture.ui.camera;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.app.AppThread;
import com.privodex.ui.SeekBar;
import com.privodex.ui.SeekVerticalBar;
import com.privodex.ui.text.TextLabel;
import com.pelratec.control.ui.ControlBaseLayout;
import com.pelratec.glio.camera.GLIOCamera;

import java.util.ArrayList;
import java.util.List;

public class GLIOCaptureZoomView extends ViewGroup {

    private final static String TAG = "CaptureZoomView";

    // Zoom animation count
    private int animationCount = 0;

    // Padding
    private int zoomPadding = GlobalResource.getPxInt(10.0f);

    // Length
    private int zoomThumbLength = GlobalResource.getPxInt(18.0f);
    private int zoomSeekBarLength = GlobalResource.getPxInt(180.0f);
    private int zoomSeekBarMarginLeft = GlobalResource.getPxInt(2.0f);

    /**
     * When null, seekBarOnProgress does nothing at all, so neither the zoom nor the label changes
     * while dragging.
     */
    private GLIOCaptureZoomView.OnZoomListener zoomListener;

    /**
     * onZoom receives the absolute zoom scale between the camera's minimum and maximum, not the
     * raw bar progress; onZoomUp follows when tracking stops.
     */
    public interface OnZoomListener {
        void onZoom(float zoom);
        void onZoomUp();
    }

    private TextLabel zoomTextLabel;
    private ControlBaseLayout zoomSeekLayout;
    private ImageView zoomSeekBackgroundView;
    private SeekVerticalBar zoomSeekBar;

    public GLIOCaptureZoomView(Context context) {
        super(context);

        zoomTextLabel = new TextLabel(context);
        zoomTextLabel.setTextSize(GlobalResource.getDimension("capture_label_filter_text_size"));
        zoomTextLabel.setShadowDp(1.5f, Color.BLACK);
        zoomTextLabel.setText("1.0");
        zoomTextLabel.setGravity(Gravity.CENTER);
        addView(zoomTextLabel);

        zoomSeekLayout = new ControlBaseLayout(context);
        zoomSeekLayout.setViewAlignment(ControlBaseLayout.ViewAlignment.CENTER);

        zoomSeekBackgroundView = new ImageView(context);
        zoomSeekBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        zoomSeekBackgroundView.setImageDrawable(GlobalResource.getDrawable("camera_zoom"));
        // Rotation does not change layout bounds, so the params are given as length by thumb;
        // after turning 90 degrees the image appears thumb-wide and bar-long, matching the seek
        // bar's footprint.
        zoomSeekBackgroundView.setRotation(90);
        zoomSeekBackgroundView.setLayoutParams(new ViewGroup.LayoutParams(zoomSeekBarLength, zoomThumbLength));

        zoomSeekBar = new SeekVerticalBar(context);
        zoomSeekBar.setOnEventListener(new SeekBar.OnEventListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, float progress, int intValue, boolean done) {
                seekBarOnProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarStartTrackingTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {
                seekBarStopTrackingTouch();
            }

            @Override
            public void onSeekBarReset(SeekBar seekbar) {

            }
        });

        Drawable thumb = GlobalResource.getDrawable("camera_zoom_but");
        thumb.setBounds(0, 0, zoomThumbLength, zoomThumbLength);
        zoomSeekBar.setThumb(thumb);
        // With no progress drawable only the thumb is drawn; the visible track is the rotated
        // background image behind it.
        zoomSeekBar.setProgressDrawable(null);
        zoomSeekBar.setPadding(0, (zoomThumbLength / 2), 0, (zoomThumbLength / 2));
        zoomSeekBar.setLayoutParams(new ViewGroup.LayoutParams(zoomThumbLength, zoomSeekBarLength));

        zoomSeekLayout.addView(zoomSeekBackgroundView);
        zoomSeekLayout.addView(zoomSeekBar);

        addView(zoomSeekLayout);
    }

    /**
     * Only the label is rotated to match the device orientation, taking the short way round; the
     * bar keeps its vertical layout. The caller runs the returned holders.
     */
    public ArrayList<GlobalAnimator.ViewValuesHolder> getOrientationViewValueHolder(AGOrientation orientation) {

        ArrayList<GlobalAnimator.ViewValuesHolder> valueHolders = new ArrayList<>();
        valueHolders.add(GlobalAnimator.ViewValuesHolder.get(zoomTextLabel,
                GlobalAnimator.getRotationHolderShortWay(zoomTextLabel.getRotation(), orientation.asInt())));

        return valueHolders;
    }

    /**
     * Immediate hide: makes this whole view transparent and leaves the bar layout at 0.3, the same
     * dimmed level hideAnimated fades it to.
     */
    public void hide() {

        animationCount ++;

        setAlpha(0.0f);
        zoomSeekLayout.setAlpha(0.3f);
        zoomTextLabel.setAlpha(0.0f);
    }

    /**
     * Unlike hide, this does not touch this view's own alpha, so the bar stays visible at 0.3
     * while the label fades out completely.
     */
    public void hideAnimated(float delayTime) {

        final int nowAnimationCount = ++ animationCount;

        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {

                // Example: a touch ends and this captures 6; the user touches again before the
                // delay, showAnimated makes the counter 7, so when this runs 6 != 7 and the fade
                // is skipped.
                if (nowAnimationCount == animationCount) {

                    float duration = 0.4f;

                    GlobalAnimator.animateViews(duration, new GlobalAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValues, List<Animator> animators) {
                            viewValues.add(GlobalAnimator.ViewValuesHolder.get(zoomSeekLayout, GlobalAnimator.getAlphaHolder(0.3f)));
                            viewValues.add(GlobalAnimator.ViewValuesHolder.get(zoomTextLabel, GlobalAnimator.getAlphaHolder(0.0f)));
                        }
                    });
                }
            }
        }, delayTime);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Progress layout
        int progressLeft = (getMeasuredWidth() - zoomThumbLength - (zoomPadding * 2)) + zoomSeekBarMarginLeft - zoomPadding;
        int progressTop = (getMeasuredHeight() - zoomSeekLayout.getMeasuredHeight()) / 2;
        zoomSeekLayout.layout(progressLeft, progressTop,
                progressLeft + zoomSeekLayout.getMeasuredWidth(),
                progressTop + zoomSeekLayout.getMeasuredHeight());

        // Label layout
        int labelLeft = (getMeasuredWidth() - zoomThumbLength - (zoomPadding * 2)) + zoomSeekBarMarginLeft;
        // Label bottom ends 1.5 paddings below the bar layout's top; that layout has 2 paddings of
        // slack above the centred bar, so at density 1 the label ends 5 px above the bar.
        int labelTop = progressTop - zoomTextLabel.getMeasuredHeight() + ((zoomPadding * 3) / 2);
        zoomTextLabel.layout(labelLeft, labelTop,
                labelLeft + zoomTextLabel.getMeasuredWidth(),
                labelTop + zoomTextLabel.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes this view from the parent's specs alone; the children below get fixed exact sizes
        // that do not depend on the parent.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A square of thumb plus two paddings (38 px at density 1); placed at labelLeft it centres
        // on the same x as the bar, 983 in the width 1000 example.
        zoomTextLabel.measure(MeasureSpec.makeMeasureSpec(zoomThumbLength + (zoomPadding * 2), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(zoomThumbLength + (zoomPadding * 2), MeasureSpec.EXACTLY));
        // Two paddings of slack on every side of the bar (58 by 220 px at density 1), inside which
        // the layout centres its two children.
        zoomSeekLayout.measure(MeasureSpec.makeMeasureSpec(zoomThumbLength + (zoomPadding * 4), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(zoomSeekBarLength + (zoomPadding * 4), MeasureSpec.EXACTLY));
    }

    public void refreshViews() {

        float minimumZoom = GLIOCamera.getCamera().getMinimumZoomScale();
        float maximumZoom = GLIOCamera.getCamera().getMaximumZoomScale();
        float nowZoomScale = GLIOCamera.getCamera().getZoomScale();

        float zoomRange = maximumZoom - minimumZoom;
        // Inverse of seekBarOnProgress: min 1, max 4, current 2.5 gives 1.5 / 3 = 0.5. A zero or
        // negative range yields 0 instead of dividing by zero.
        zoomSeekBar.setValue(zoomRange > 0.0f ? (nowZoomScale - minimumZoom) / zoomRange : 0.0f);
        zoomTextLabel.setText(String.format("%.1f", nowZoomScale));
    }

    public void seekBarOnProgress(float progress) {

        if (zoomListener != null) {
            float minimumZoom = GLIOCamera.getCamera().getMinimumZoomScale();
            float maximumZoom = GLIOCamera.getCamera().getMaximumZoomScale();
            // Linear map from progress to scale: progress 0.5 with min 1 and max 4 gives 3 * 0.5 +
            // 1 = 2.5, shown as "2.5".
            float zoomScale = (maximumZoom - minimumZoom) * progress + minimumZoom;

            zoomListener.onZoom(zoomScale);
            zoomTextLabel.setText(String.format("%.1f", zoomScale));
        }
    }

    public void seekBarStartTrackingTouch() {

        // Raising the counter here also cancels any fade still pending from the previous release.
        showAnimated(null);
    }

    public void seekBarStopTrackingTouch() {

        if (zoomListener != null) {
            zoomListener.onZoomUp();
        }

        // The listener hears onZoomUp before the fade is scheduled; the fade waits out a delay of
        // 1.0 first.
        hideAnimated(1.0f);
    }

    public void setOnZoomListener(OnZoomListener listener) {

        zoomListener = listener;
    }

    public void show() {

        // Immediate show; bumping the counter drops any pending delayed fade.
        animationCount ++;

        this.setAlpha(1.0f);
        zoomSeekLayout.setAlpha(1.0f);
        zoomTextLabel.setAlpha(1.0f);
    }

    /**
     * Fades this view and both children back to full opacity over 0.2; completion runs from
     * animatorCompleted whether or not the animation was cancelled, since isCancel is not checked.
     */
    public void showAnimated(final Runnable completion) {

        animationCount ++;

        float duration = 0.2f;

        GlobalAnimator.animateViews(duration, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValues, List<Animator> animators) {
                viewValues.add(GlobalAnimator.ViewValuesHolder.get(GLIOCaptureZoomView.this, GlobalAnimator.getAlphaHolder(1.0f)));
                viewValues.add(GlobalAnimator.ViewValuesHolder.get(zoomSeekLayout, GlobalAnimator.getAlphaHolder(1.0f)));
                viewValues.add(GlobalAnimator.ViewValuesHolder.get(zoomTextLabel, GlobalAnimator.getAlphaHolder(1.0f)));
            }

            @Override
            public void animatorCompleted(boolean isCancel) {

                if (completion != null) {
                    completion.run();
                }
            }
        });
    }
}
