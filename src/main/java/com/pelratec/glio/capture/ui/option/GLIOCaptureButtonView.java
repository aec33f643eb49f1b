/*
 * A capture button made of a base image and an overlay image, stacked and centered in one
 * RelativeLayout at the given layout size. Alpha and orientation settings are stored on the view.
 * Alpha takes effect at once, while rotation is applied only when applyButtonTransform is called.
 * One animator is tracked at a time. release cancels that animator, detaches both child views and
 * clears both bitmaps.
 */
package com.pelratec.glio.capture.ui.option;

import android.animation.Animator;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.StateImageView;

public class GLIOCaptureButtonView extends RelativeLayout {

    public StateImageView imageView;
    public StateImageView overlayImageView;

    protected AGSize layoutSize;

    protected boolean useButtonTransform;
    protected boolean useButtonHighlightAlpha;
    protected AGOrientation buttonOrientation;

    public boolean shown = false;

    protected Animator overlayImageViewAnimator;

    public GLIOCaptureButtonView(Context context, AGSize layoutSize) {
        super(context);

        this.buttonOrientation = AGOrientation.DEGREE_0;

        this.layoutSize = layoutSize;

        // initView must run before the addView calls because it creates both image views. The
        // overlay is added second so it draws above the base image.
        initView(context);

        addView(this.imageView);
        addView(this.overlayImageView);

        this.shown = true;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setUseButtonTransform(boolean useButtonTransform) {
        this.useButtonTransform = useButtonTransform;
    }

    public void setUseButtonHighlightAlpha(boolean useButtonHighlightAlpha) {
        this.useButtonHighlightAlpha = useButtonHighlightAlpha;

        if (this.useButtonHighlightAlpha) {
            // Highlight alpha dims the whole layout, both images included, to 40 percent opacity.
            // Turning it off restores full opacity.
            setAlpha(0.4f);
        } else {
            setAlpha(1.0f);
        }

    }

    public void setButtonOrientation(AGOrientation buttonOrientation) {
        this.buttonOrientation = buttonOrientation;
    }

    public void addAnimation(Animator animator) {
        // Any earlier animator is cancelled and loses its listeners first, so only the newest one
        // keeps running.
        removeAllAnimations();

        this.overlayImageViewAnimator = animator;
        this.overlayImageViewAnimator.start();
    }

    public void applyButtonTransform() {
        setRotation(this.buttonOrientation.asInt());
    }

    protected void initView(Context context) {
        // Both image views share this one params object, so each is centered at the layoutSize
        // width and height.
        LayoutParams layoutParams = new LayoutParams(this.layoutSize.width, this.layoutSize.height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.imageView = new StateImageView(context);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.imageView.setLayoutParams(layoutParams);

        this.overlayImageView = new StateImageView(context);
        this.overlayImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.overlayImageView.setLayoutParams(layoutParams);
    }

    public void removeAllAnimations() {
        if (this.overlayImageViewAnimator != null) {
            this.overlayImageViewAnimator.cancel();
            this.overlayImageViewAnimator.removeAllListeners();
        }
    }

    public void release() {
        removeAllAnimations();

        removeAllViews();

        this.imageView.setImageBitmap(null);
        this.overlayImageView.setImageBitmap(null);
    }

}
