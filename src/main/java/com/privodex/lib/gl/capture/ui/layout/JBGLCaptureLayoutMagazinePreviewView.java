/*
 * A full-size overlay that draws a translucent background with a fixed-size square image on top,
 * and fades itself in and out. onMeasure sizes the background to the whole view and the image to
 * capture_layout_preview_length. onLayout centers the image horizontally; on phones it is also
 * centered vertically, otherwise it sits near the bottom. showWithAnimated and hideWithAnimated
 * share a counter so that, when calls overlap, only the latest call's completion runs.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

public class JBGLCaptureLayoutMagazinePreviewView extends ViewGroup {
    
    private final static String TAG = "MagazinePreviewView";
    
    private JBSize<Integer> imageSize;

    private View backgroundView;
    private ImageView imageView;

    private AnimatorSet animatorSet;
    public boolean shown;

    private int imageViewMarginBottom = 0;
    /**
     * Incremented on every show or hide call; an animation's end handler acts only if no later
     * call has changed it.
     */
    private int showHideCount = 0;
    
    public JBGLCaptureLayoutMagazinePreviewView(Context context) {

        super(context);

        shown = false;
        
        // Initializes view size.
        initViewSize();
        
        // Initializes preview view.
        initPreviewView(context);
    }
    
    private void initViewSize() {

        // Initializes each view sizes.
        imageSize = new JBSize<Integer>((int) JBResource.getDimension("capture_layout_preview_length"), (int) JBResource.getDimension("capture_layout_preview_length"));
    }
    
    private void initPreviewView(Context context) {

        // Background view initialization.
        backgroundView = new View(context);

        // The alpha applies only to the background view, so the image stays fully opaque over an
        // 80 percent opaque backdrop. On non-phone screens no color is set, so the background
        // draws nothing.
        backgroundView.setAlpha(0.8f);

        // Background color setting on phone device.
        if (JBDevice.getScreenType().isPhone()) {

            backgroundView.setBackgroundColor(JBResource.getColor("capture_collage_list_layout"));
        }
        
        // Image view initialization.
        imageView = new ImageView(context);

        this.addView(backgroundView);
        this.addView(imageView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The base measure sets this view's own size from the specs. The children are then
        // measured exactly: the background at that size, and the image at imageSize regardless of
        // the specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = this.getMeasuredWidth();
        int measuredHeight = this.getMeasuredHeight();

        // Background view measure.
        backgroundView.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));

        // Image view measure.
        imageView.measure(MeasureSpec.makeMeasureSpec(imageSize.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageSize.height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int viewWidthInt = r - l;
        int viewHeightInt = b - t;

        // Background view layout
        backgroundView.layout(0, 0, viewWidthInt, viewHeightInt);

        // Image view layout.
        layoutImageView();
    }

    private void layoutImageView() {

        // Image view layout.
        int left = (this.getMeasuredWidth() - imageSize.width) / 2;
        int top;

        if (JBDevice.getScreenType().isPhone()) {

            // On phones the image is centered in the height above the bottom margin. A 1200-pixel
            // height, 100-pixel margin and 300-pixel image give top = (1200 - 100 - 300) / 2 =
            // 400.
            top = (this.getMeasuredHeight() - imageViewMarginBottom - imageSize.height) / 2;
        } else {

            // Otherwise the image's bottom edge sits the margin plus JBResource.getPxInt(34.0f)
            // above the view's bottom.
            top = this.getMeasuredHeight() - imageViewMarginBottom - imageSize.height - JBResource.getPxInt(34.0f);
        }

        imageView.layout(left, top, left + imageView.getMeasuredWidth(), top + imageView.getMeasuredHeight());
    }

    public void showWithAnimated(boolean animated, final Runnable completion) {

        showHideCount++;

        if (animated) {

            // Capturing the counter at call time lets the end handler tell whether a newer show or
            // hide has started since; if so, the stale completion is skipped.
            final int nowShowHideCount = showHideCount;

            // The view is made visible before the fade starts, so the alpha animation can be seen
            // from the view's current alpha.
            this.setVisibility(View.VISIBLE);

            // Alpha ObjectAnimator create.
            Animator alpha = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 1.0f);
            alpha.setDuration(200);
            alpha.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {

                    super.onAnimationEnd(animation);

                    if (nowShowHideCount == showHideCount) {

                        if (completion != null) {

                            completion.run();
                        }
                    }
                }
            });

            // Alpha animator set run.
            animatorSet = new AnimatorSet();
            animatorSet.play(alpha);
            animatorSet.start();
        } else {

            // Cancelling stops a running fade-out from later lowering the alpha. Cancel still
            // fires the end callback, but the counter has already moved on, so that callback
            // neither hides the view nor runs its completion.
            if (animatorSet != null) {

                animatorSet.cancel();
            }

            this.setVisibility(View.VISIBLE);
            this.setAlpha(1.0f);

            if (completion != null) {

                completion.run();
            }
        }
    }

    public void hideWithAnimated(boolean animated, final Runnable completion) {

        showHideCount++;

        if (animated) {

            final int nowShowHideCount = showHideCount;

            // Alpha ObjectAnimator create.
            Animator alpha = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 0.0f);
            alpha.setDuration(200);
            alpha.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {

                    super.onAnimationEnd(animation);

                    // The view is hidden only if this is still the latest call, so a show that
                    // began during the fade-out is not undone.
                    if (nowShowHideCount == showHideCount) {

                        setVisibility(View.INVISIBLE);

                        if (completion != null) {

                            completion.run();
                        }
                    }
                }

            });

            // Alpha animator set run.
            animatorSet = new AnimatorSet();
            animatorSet.play(alpha);
            animatorSet.start();
        } else {

            // Setting alpha to 0 as well as INVISIBLE means a later animated show fades in from
            // fully transparent.
            this.setAlpha(0.0f);
            this.setVisibility(View.INVISIBLE);

            if (completion != null) {

                completion.run();
            }
        }
    }

    public void setImageBitmap(Bitmap bitmap) {

        if (imageView != null) {

            imageView.setImageBitmap(bitmap);
        }
    }

    public void setImageMarginBottom(int marginBottom) {

        // Repositions the image right away using the current measured size, without waiting for a
        // new layout pass.
        this.imageViewMarginBottom = marginBottom;
        layoutImageView();
    }

}
