/*
 * Shows a capture button as two image views stacked at one centred, fixed size, with an overlay
 * drawn above the base image. The constructor stores the size before initView creates both
 * children, then adds them and marks the button shown. Only one overlay animator is held at a
 * time, and a stored orientation takes effect only when applyButtonTransform rotates the layout.
 */
package com.privodex.lib.gl.capture.ui.option;

import android.animation.Animator;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBStateImageView;

public class JBGLCaptureButtonView extends RelativeLayout {

    public JBStateImageView imageView;
    public JBStateImageView overlayImageView;

    protected Animator overlayImageViewAnimator;

    public boolean shown = false;

    protected boolean useButtonTransform;
    protected boolean useButtonHighlightAlpha;
    protected JBOrientation buttonOrientation = JBOrientation.DEGREE_0;

    protected JBSize<Integer> layoutSize;

    public JBGLCaptureButtonView(Context context, JBSize<Integer> layoutSize) {
        super(context);
        this.layoutSize = layoutSize;
        // initView reads layoutSize, so it must be set first; the base image is added before the
        // overlay so the overlay draws on top.
        initView(context);
        addView(imageView);
        addView(overlayImageView);
        shown = true;
    }

    public void addAnimation(Animator animator) {
        // Stops the previous animator first so two never run together.
        removeAllAnimations();
        overlayImageViewAnimator = animator;
        overlayImageViewAnimator.start();
    }

    public void removeAllAnimations() {
        if (overlayImageViewAnimator != null) {
            overlayImageViewAnimator.cancel();
            overlayImageViewAnimator.removeAllListeners();
        }
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setUseButtonTransform(boolean useTransform) {
        this.useButtonTransform = useTransform;
    }

    public void setUseButtonHighlightAlpha(boolean useAlpha) {
        this.useButtonHighlightAlpha = useAlpha;

        if (this.useButtonHighlightAlpha) {
            // Dims the whole button, children included, to 40% opacity.
            setAlpha(0.4f);
        } else {
            setAlpha(1f);
        }
    }

    public void setButtonOrientation(JBOrientation degree) {
        this.buttonOrientation = degree;
    }

    protected void initView(Context context) {
        // Both children share this one params object, so they get the same size and centring.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageView = new JBStateImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(params);

        overlayImageView = new JBStateImageView(context);
        overlayImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        overlayImageView.setLayoutParams(params);
    }

    public void applyButtonTransform() {
        setRotation(buttonOrientation.asInt());
    }

    public void release() {
        removeAllAnimations();

        // The field references survive removal, so the bitmaps can still be cleared afterwards.
        removeAllViews();

        imageView.setImageBitmap(null);
        overlayImageView.setImageBitmap(null);
    }
}
