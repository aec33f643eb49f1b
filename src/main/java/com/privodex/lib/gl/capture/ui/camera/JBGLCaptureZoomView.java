/*
 * Shows a vertical zoom slider over the camera screen, with a label for the zoom factor above a
 * seek bar that sits on a rotated background image, both placed against the right edge of this
 * view group. Dragging the bar maps its 0–1 progress linearly into the camera's minimum–maximum
 * zoom range and hands the result to the listener. refreshViews does the reverse, turning the
 * camera's current zoom into bar progress. Touch start fades everything in, and touch end notifies
 * the listener and schedules a delayed fade-out. The shared animationCount lets any later show or
 * hide call cancel a fade-out that is still waiting.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.ui.JBSeekBar;
import com.privodex.lib.ui.JBSeekVerticalBar;
import com.privodex.lib.ui.text.JBTextLabel;

import java.util.ArrayList;
import java.util.List;

public class JBGLCaptureZoomView extends ViewGroup {
    private static final String TAG = "CaptureZoomView";

    // 마지막 애니메이션 카운트
    private int animationCount = 0;

    // 줌 뷰 크기
    private int zoomPadding = JBResource.getPxInt(10);
    private int zoomThumbLength = JBResource.getPxInt(18);
    private int zoomSeekBarLength = JBResource.getPxInt(180);
    private int zoomSeekBarMarginLeft = JBResource.getPxInt(2);


    private JBTextLabel zoomTextLabel;
    private JBCBaseLayout zoomSeekLayout;
    private ImageView zoomSeekBackgroundView;
    private JBSeekVerticalBar zoomSeekBar;

    private OnZoomListener zoomListener;


    public JBGLCaptureZoomView(Context context) {
        super(context);

        // zoom
        zoomTextLabel = new JBTextLabel(context);
        zoomTextLabel.setTextSize(JBResource.getDimension("capture_label_filter_text_size"));
        zoomTextLabel.setShadowDp(1.5f, Color.BLACK);
        zoomTextLabel.setText("1.0");
        zoomTextLabel.setGravity(Gravity.CENTER);

        addView(zoomTextLabel);


        zoomSeekLayout = new JBCBaseLayout(context);
        zoomSeekLayout.setViewAlignment(JBCBaseLayout.ViewAlignment.CENTER);

        zoomSeekBackgroundView = new ImageView(context);
        zoomSeekBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        zoomSeekBackgroundView.setImageDrawable(JBResource.getDrawable("camera_zoom"));
        zoomSeekBackgroundView.setRotation(90);
        // Width is the bar length plus 90% of the thumb, and height is the thumb length; the 90°
        // rotation makes it stand vertically behind the bar. Example: with 180 and 18 this gives
        // (int) 196.2 = 196 by 18.
        zoomSeekBackgroundView.setLayoutParams(new ViewGroup.LayoutParams((int) (zoomSeekBarLength + (zoomThumbLength * 0.9f)), zoomThumbLength));

        zoomSeekBar = new JBSeekVerticalBar(context);
        zoomSeekBar.setOnEventListener(new JBSeekBar.OnEventListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, float floatDegree, int degree, boolean fromUser) {
                seekBarOnProgress(floatDegree);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarStartTrackingTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar, boolean touchLeave) {
                seekBarStopTrackingTouch();
            }

            @Override
            public void onSeekBarReset(SeekBar seekBar) {
            }
        });

        zoomSeekBar.setThumb(JBResource.getDrawable("camera_zoom_but"));
        // With no progress drawable, only the thumb is drawn over the background image.
        zoomSeekBar.setProgressDrawable(null);

        zoomSeekBar.setPadding(zoomPadding * 2, zoomPadding * 2, zoomPadding * 2, zoomPadding * 2);
        // Both sides add 4 × zoomPadding to cover the 2 × zoomPadding padding on each edge; this
        // matches the exact size onMeasure gives zoomSeekLayout.
        zoomSeekBar.setLayoutParams(new ViewGroup.LayoutParams(zoomThumbLength + zoomPadding * 4, zoomSeekBarLength + zoomPadding * 4));


        // 뷰 등록
        zoomSeekLayout.addView(zoomSeekBackgroundView);
        zoomSeekLayout.addView(zoomSeekBar);

        addView(zoomSeekLayout);
    }


    /**
     * Only the text label is rotated toward the new orientation, taking the shorter way round; the
     * caller runs the returned holders.
     */
    public ArrayList<JBAnimator.ViewValuesHolder> getOrientationViewValueHolder(JBOrientation orientation) {

        ArrayList<JBAnimator.ViewValuesHolder> valuesHolderArrayList = new ArrayList<>();

        valuesHolderArrayList.add(JBAnimator.ViewValuesHolder.get(zoomTextLabel, JBAnimator.getRotationHolderShortWay(zoomTextLabel.getRotation(), orientation.asInt())));

        return valuesHolderArrayList;
    }


    /**
     * Applies at once and bumps the counter so a pending hideAnimated does nothing. The whole view
     * goes to alpha 0, so show() or showAnimated is needed to make it visible again.
     */
    public void hide() {
        animationCount ++;

        setAlpha(0);
        zoomSeekLayout.setAlpha(0.3f);
        zoomTextLabel.setAlpha(0);
    }

    public void hideAnimated(float delay) {
        animationCount ++;
        // If a touch starts during the delay, showAnimated bumps the counter and this fade is
        // skipped, so the bar stays visible.
        final int nowAnimationCount = animationCount;

        JBThread.runAsync(new Runnable() {
                              public void run() {
                                  if (nowAnimationCount == animationCount) {
                                      // The fade leaves this view's own alpha alone and only dims
                                      // the seek layout to 0.3 and the label to 0.
                                      JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() {
                                          @Override
                                          public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> valuesHolders, List<Animator> animators) {
                                              valuesHolders.add(JBAnimator.ViewValuesHolder.get(zoomSeekLayout, JBAnimator.getAlphaHolder(0.3f)));
                                              valuesHolders.add(JBAnimator.ViewValuesHolder.get(zoomTextLabel, JBAnimator.getAlphaHolder(0.0f)));
                                          }
                                      });
                                  }
                              }
                          }
                , delay
        );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Width of the right-hand column that both children are aligned against.
        int viewWidth = zoomThumbLength + zoomPadding * 2;

        // zoomSeekBar
        int seekBarLeft = getMeasuredWidth() - viewWidth + zoomSeekBarMarginLeft - zoomPadding;
        int seekBarTop = (getMeasuredHeight() - zoomSeekLayout.getMeasuredHeight()) / 2;
        zoomSeekLayout.layout(seekBarLeft, seekBarTop, seekBarLeft + zoomSeekLayout.getMeasuredWidth(), seekBarTop + zoomSeekLayout.getMeasuredHeight());

        // zoomTextLabel
        int textLeft = getMeasuredWidth() - viewWidth + zoomSeekBarMarginLeft;
        // The label's bottom overlaps the top of the seek layout by 1.5 × zoomPadding in integer
        // math, e.g. 10 * 3 / 2 = 15.
        int textTop = seekBarTop - zoomTextLabel.getMeasuredHeight() + zoomPadding * 3 / 2;
        zoomTextLabel.layout(textLeft, textTop, textLeft + zoomTextLabel.getMeasuredWidth(), textTop +  zoomTextLabel.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent takes its own size from the specs, and the children then get fixed exact
        // sizes whatever the parent size is.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // zoomTextLabel
        zoomTextLabel.measure(MeasureSpec.makeMeasureSpec(zoomThumbLength + zoomPadding * 2, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(zoomThumbLength + zoomPadding * 2, MeasureSpec.EXACTLY));

        // zoomSeekLayout
        zoomSeekLayout.measure(MeasureSpec.makeMeasureSpec(zoomThumbLength + zoomPadding * 4, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(zoomSeekBarLength + zoomPadding * 4, MeasureSpec.EXACTLY));
    }



    //----------------------------------------------------------------------------------------------
    // Seek Bar
    //----------------------------------------------------------------------------------------------

    public void refreshViews() {
        // Reverse of seekBarOnProgress. Example: min 1, max 4, current 2.5 gives progress 0.5. If
        // min equals max, the float division yields NaN or infinity instead of throwing.
        float minimumZoomScale = JBGLCamera.getCamera().getMinimumZoomScale();
        float maximumZoomScale = JBGLCamera.getCamera().getMaximumZoomScale();
        float currentZoomScale = JBGLCamera.getCamera().getZoomScale();

        // 값 세팅
        float floatProgress = (currentZoomScale - minimumZoomScale) / (maximumZoomScale - minimumZoomScale);
        zoomSeekBar.setValue(floatProgress);

        // One decimal place, formatted with the default locale.
        zoomTextLabel.setText(String.format("%.1f", currentZoomScale));
    }

    /**
     * Example: progress 0.5 with range 1–4 gives zoom 2.5 and label "2.5". With no listener set,
     * the label is not updated either.
     */
    public void seekBarOnProgress(float floatProgress) {

        if (zoomListener != null) {
            float minimumZoomScale = JBGLCamera.getCamera().getMinimumZoomScale();
            float zoomRange = JBGLCamera.getCamera().getMaximumZoomScale() - minimumZoomScale;
            float currentZoom = minimumZoomScale + floatProgress * zoomRange;

            zoomListener.onZoom(currentZoom);
            zoomTextLabel.setText(String.format("%.1f", currentZoom));
        }
    }

    public void seekBarStartTrackingTouch() {
        // Fades in all three views, including this one, so it becomes visible even after hide().
        showAnimated(null);
    }

    public void seekBarStopTrackingTouch() {
        if (zoomListener != null) {
            zoomListener.onZoomUp();
        }

        // The listener is told about the release before the fade-out is scheduled, and the 1 is
        // passed as the delay to JBThread.runAsync.
        hideAnimated(1);
    }

    public void setOnZoomListener(OnZoomListener listener) {
        zoomListener = listener;
    }


    //----------------------------------------------------------------------------------------------
    // Listener
    //----------------------------------------------------------------------------------------------

    public interface OnZoomListener {
        /**
         * Receives the absolute zoom scale within the camera's range on every progress change.
         */
        public void onZoom(float zoom);

        /**
         * Called once when the touch on the bar is released.
         */
        public void onZoomUp();
    }



    public void show() {
        // Also cancels any pending delayed fade-out.
        animationCount ++;

        setAlpha(1);
        zoomSeekLayout.setAlpha(1);
        zoomTextLabel.setAlpha(1);
    }

    /**
     * Unlike hideAnimated, this restores the view's own alpha, and it does so with no delay and no
     * counter check; completion runs from animatorsCompleted.
     */
    public void showAnimated(final Runnable completion) {
        animationCount ++;

        JBAnimator.animateViews(0.2f, new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> holderList, List<Animator> animators) {
                holderList.add(JBAnimator.ViewValuesHolder.get(JBGLCaptureZoomView.this, JBAnimator.getAlphaHolder(1.0f)));
                holderList.add(JBAnimator.ViewValuesHolder.get(zoomSeekLayout, JBAnimator.getAlphaHolder(1.0f)));
                holderList.add(JBAnimator.ViewValuesHolder.get(zoomTextLabel, JBAnimator.getAlphaHolder(1.0f)));
            }

            public void animatorsCompleted(boolean endAnimation) {
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }


}
