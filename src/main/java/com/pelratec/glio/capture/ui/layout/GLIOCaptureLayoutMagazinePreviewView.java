/*
 * Shows a layout preview image over a full-size, 80% opaque background and fades it in and out.
 * onMeasure sizes the background to the whole view and the image to a fixed square.
 * layoutImageView centers the image horizontally and, depending on screen type, centers it
 * vertically or places it near the bottom above imageViewMarginBottom. showWithAnimated and
 * hideWithAnimated share showHideCount, so only the latest call's animation end changes visibility
 * or runs its completion.
 */
package com.pelratec.glio.capture.ui.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;

public class GLIOCaptureLayoutMagazinePreviewView extends ViewGroup {

    private static final String TAG = "MagazinePreviewView";

    /**
     * Incremented by each show or hide, and an animation-end callback acts only if its captured
     * value is still current. Example: hide takes 1, then show takes 2 before the fade ends, so
     * the hide's end sees 1 ≠ 2 and leaves the view visible.
     */
    private int showHideCount = 0;

    public boolean shown = false;

    private View backgroundView;
    private ImageView imageView;

    private AGSize imageSize;
    private int imageViewMarginBottom = 0;

    private AnimatorSet animatorSet;

    public GLIOCaptureLayoutMagazinePreviewView(Context context) {
        super(context);

        initViewSize();
        initPreviewView(context);
    }

    private void initPreviewView(Context context) {

        backgroundView = new View(context);
        backgroundView.setAlpha((float) 0.8);

        // On phones the background gets a color; on other screen types no color is set here.
        if(GlobalFeature.getScreenType().isPhone()) {
            backgroundView.setBackgroundColor(GlobalResource.getColor("capture_collage_list_layout"));
        }

        imageView = new ImageView(context);

        addView(backgroundView);
        addView(imageView);

    }

    private void initViewSize() {

        imageSize = new AGSize((int) GlobalResource.getDimension("capture_layout_preview_length"),
                (int) GlobalResource.getDimension("capture_layout_preview_length"));

    }

    private void layoutImageView() {

        int l = (getMeasuredWidth() - imageSize.width)/2;
        int t;

        // Phone example: height 1200, margin 200 and image 400 give t = (1200 - 200 - 400) / 2 =
        // 300. On other screens the image bottom sits GlobalResource.getPxInt(34) above the
        // margin.
        if(GlobalFeature.getScreenType().isPhone()) {
            t = (getMeasuredHeight() - imageViewMarginBottom - imageSize.height)/2;
        } else {
            t = getMeasuredHeight() - imageViewMarginBottom - imageSize.height - GlobalResource.getPxInt(34);
        }

        // Uses the image view's measured size, which onMeasure forces to imageSize, so this only
        // gives the intended box after a measure pass.
        int r = l + imageView.getMeasuredWidth();
        int b = t + imageView.getMeasuredHeight();

        imageView.layout(l, t, r, b);

    }

    public void hideWithAnimated(boolean shouldAnimated, final Runnable completion) {

        final int nowShowHideCount = ++showHideCount;

        if(shouldAnimated) {

            Animator animatorAlpha = GlobalAnimator.getObjectAnimator(this,
                    GlobalAnimator.Property.ALPHA, 0.0f);
            animatorAlpha.setDuration(200);
            animatorAlpha.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if(nowShowHideCount == showHideCount) {

                        setVisibility(View.INVISIBLE);

                        if (completion != null) {
                            completion.run();
                        }
                    }
                }
            });

            animatorSet = new AnimatorSet();
            animatorSet.play(animatorAlpha);
            animatorSet.start();
        } else {

            // Without animation, the state change and the completion happen synchronously before
            // the method returns.
            setAlpha(0.0f);
            setVisibility(View.INVISIBLE);

            if (completion != null) {
                completion.run();
            }
        }
    }

    public void showWithAnimated(boolean shouldAnimated, final Runnable completion) {

        final int nowShowHideCount = ++showHideCount;

        if(shouldAnimated) {

            // The view is made visible first, so the fade from the current alpha up to 1 can be
            // seen.
            setVisibility(View.VISIBLE);

            Animator animatorAlpha = GlobalAnimator.getObjectAnimator(this,
                    GlobalAnimator.Property.ALPHA, 1.0f);
            animatorAlpha.setDuration(200);
            animatorAlpha.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if(nowShowHideCount == showHideCount) {
                        if (completion != null) {
                            completion.run();
                        }
                    }
                }
            });

            animatorSet = new AnimatorSet();
            animatorSet.play(animatorAlpha);
            animatorSet.start();
        } else {
            // Cancelling ends the running fade, and its end callback then finds showHideCount
            // already advanced and does nothing.
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            setVisibility(View.VISIBLE);
            setAlpha(1.0f);

            if (completion != null) {
                completion.run();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // The background fills the view in local coordinates, r - l wide and b - t tall.
        backgroundView.layout(0, 0, r - l, b - t);
        layoutImageView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        backgroundView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));

        imageView.measure(MeasureSpec.makeMeasureSpec(imageSize.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageSize.height, MeasureSpec.EXACTLY));
    }

    public void setImageMarginBottom(int bottom) {
        imageViewMarginBottom = bottom;

        // Re-places the image at once using the current measured sizes, without requesting a new
        // measure.
        layoutImageView();
    }

    public void setImageBitmap(Bitmap bitmap) {

        if(imageView != null) imageView.setImageBitmap(bitmap);
    }
}
