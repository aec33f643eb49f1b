/*
 * Builds a capture-filter thumbnail button. It lays a dark, partly transparent icon overlay, sized
 * to the image, over the content layout and shows it only while the button is selected. It also
 * resizes the name label. setFilter stores the filter, writes its upper-cased name to the label,
 * picks the overlay icon and then calls refreshViews. Static helpers derive scale, padding, label
 * font size, label height, bottom margin and thumbnail size from the button scale and, on phones,
 * from the shorter side of the content size. animateWithCompletion builds a bounce animation and
 * returns it without starting it.
 */
package com.privodex.Moldiv.capture.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.pelratec.glio.capture.model.GLIOCaptureFilter;
import com.pelratec.glio.capture.ui.GLIOBorderedImageView;
import com.pelratec.glio.capture.ui.theme.GLIOCaptureFilterButton;

public class CaptureFilterButton extends GLIOCaptureFilterButton {

    /**
     * Overlay created in init and added to contentLayout. setSelected switches it between VISIBLE
     * and INVISIBLE, and setFilter swaps its drawable.
     */
    public GLIOBorderedImageView controlIconView;

    /**
     * Both sizes are kept from the constructor so init can size the overlay from imageSize.
     */
    private AGSize layoutSize;
    private AGSize imageSize;

    @SuppressWarnings("unused")
    public CaptureFilterButton(Context context, AGSize layoutSize, AGSize imageSize) {
        super(context, layoutSize, imageSize);

        this.layoutSize = layoutSize;
        this.imageSize = imageSize;

        // Runs after the fields are assigned, because init reads imageSize for the overlay's
        // layout params and border bounds.
        init(context);
    }

    //region [ Override Methods ]
    @Override
    public void setFilter(GLIOCaptureFilter captureFilter) {
        // The net effect of this block and the next is that filter ends up equal to captureFilter,
        // including when that is null.
        if (this.filter != null) {
            this.filter = null;
        }

        if (captureFilter != null) {
            this.filter = captureFilter;
        } else {
            this.filter = null;
        }

        if (captureFilter != null) {
            // A null filter clears the label to an empty string instead of showing a name.
            nameLabel.textView.setText(captureFilter.name.toUpperCase());
        } else {
            nameLabel.textView.setText("");
        }

        // The match is exact and case-sensitive, so only a filter named "NORMAL" gets the check
        // icon. Every other filter, and null, gets the plain icon.
        if (captureFilter != null && captureFilter.name.equals("NORMAL")) {
            controlIconView.setImageDrawable(GlobalResource.getDrawable("camera_fx_thumb_check_on"));
        } else {
            controlIconView.setImageDrawable(GlobalResource.getDrawable("camera_fx_thumb_on"));
        }

        // Called last, so the refresh sees the new filter, label and icon together.
        refreshViews();
    }

    @Override
    public void setSelected(boolean selected) {
        // The superclass call comes first so that isSelected() below reports the new state. The
        // thumbnail is made visible in both states.
        super.setSelected(selected);
        thumbnailView.setVisibility(View.VISIBLE);

        if (this.isSelected()) {
            controlIconView.setVisibility(View.VISIBLE);
        } else {
            controlIconView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Boxes the int into an Integer before storing it as the view tag, so getTag() returns an
     * Integer.
     */
    public void setTag(int tag) {
        super.setTag(Integer.valueOf(tag));
    }
    //endregion

    //region [ Getter, Setter ]
    private int getPointColor() {
        return 0xFF3FB1DC;
    }
    //endregion

    //region [ Initialize Methods ]
    private void init(Context context) {
        // content view
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageSize.width, imageSize.height);

        controlIconView = new GLIOBorderedImageView(context);
        controlIconView.setLayoutParams(layoutParams);
        controlIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        controlIconView.setBorderBounds(0, 0, imageSize.width, imageSize.height);
        // Alpha 153 of 255 is about 60% opaque black behind the icon. The border bounds above
        // cover the full image area.
        controlIconView.setBackgroundColor(Color.argb(153, 0, 0, 0));
        controlIconView.setUseAlphaValue(false);
        contentLayout.addView(controlIconView);

        // namelabel
        LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams) nameLabel.getLayoutParams();
        // The cast requires nameLabel to sit in a LinearLayout; other params would throw
        // ClassCastException. Size is 61 by 13 getPxInt units with a 2-unit top margin.
        labelParams.width = GlobalResource.getPxInt(61);
        labelParams.height = GlobalResource.getPxInt(13);
        labelParams.setMargins(0, GlobalResource.getPxInt(2), 0, 0);

        nameLabel.setLayoutParams(labelParams);
    }

    public static float filterButtonContentScale() {
        // Equals the button scale plus 0.5. For example, a scale of 1.0 gives 1.5 and a scale of
        // 1.2 gives 1.7.
        return getFilterButtonScale() - 0.5f + 1;
    }

    public static float filterButtonPadding() {
        // Rounded down. For example, if getPxInt(8) is 24 and the scale is 1.25, the padding is
        // 30.
        return (float) Math.floor(GlobalResource.getPxInt(8) * getFilterButtonScale());
    }

    public static float nameLabelFontSize() {
        if (GlobalFeature.getScreenType().isPhone()) {

            // Uses the shorter content side, so portrait and landscape give the same size. Below
            // getPxInt(350) gives 11, below getPxInt(400) gives 12, and anything else gives 13. A
            // side equal to getPxInt(375) falls in the middle band.
            float width = GlobalFeature.getContentSize().width < GlobalFeature.getContentSize().height ? GlobalFeature.getContentSize().width : GlobalFeature.getContentSize().height;

            if (width < GlobalResource.getPxInt(350)) {
                return GlobalResource.getPx(11);
            } else if (width < GlobalResource.getPxInt(400)) {
                return GlobalResource.getPx(12);
            } else {
                return GlobalResource.getPx(13);
            }
        } else {
            // Every non-phone screen type uses the smallest size.
            return GlobalResource.getPx(11);
        }
    }

    public static float nameLabelHeight() {
        if (GlobalFeature.getScreenType().isPhone()) {

            // Same shorter-side bands as the font size, giving heights of 13, 14 or 15. Non-phones
            // get 13.
            float width = GlobalFeature.getContentSize().width < GlobalFeature.getContentSize().height ? GlobalFeature.getContentSize().width : GlobalFeature.getContentSize().height;

            if (width < GlobalResource.getPxInt(350)) {
                return GlobalResource.getPx(13);
            } else if (width < GlobalResource.getPxInt(400)) {
                return GlobalResource.getPx(14);
            } else {
                return GlobalResource.getPx(15);
            }
        } else {
            return GlobalResource.getPx(13);
        }
    }

    public static float nameLabelMarginBottom() {
        if (GlobalFeature.getScreenType().isPhone()) {

            // Same bands again, giving margins of 11, 11.5 or 12. Non-phones get 11.
            float width = GlobalFeature.getContentSize().width < GlobalFeature.getContentSize().height ? GlobalFeature.getContentSize().width : GlobalFeature.getContentSize().height;

            if (width < GlobalResource.getPxInt(350)) {
                return GlobalResource.getPx(11);
            } else if (width < GlobalResource.getPxInt(400)) {
                return GlobalResource.getPx(11.5f);
            } else {
                return GlobalResource.getPx(12);
            }
        } else {
            return GlobalResource.getPx(11);
        }
    }

    public static AGSize thumbnailSize() {
        // The thumbnail is square, with its side rounded down from getPx(55) times the button
        // scale.
        int size = (int) Math.floor(GlobalResource.getPx(55) * getFilterButtonScale());

        return new AGSize(size, size);
    }
    //endregion

    //region [ Animate Methods ]
    public Animator animateWithCompletion(final Runnable completion) {
        // First step moves the button up by getPx(12) over 150 ms. The second step returns it to
        // translation 0 over 210 ms, so the whole bounce takes 360 ms.
        Animator descAnimatorSet = GlobalAnimator.getObjectAnimator(this, new PropertyValuesHolder[]{GlobalAnimator.getTranslationYHolder(0, -GlobalResource.getPx(12))});
        descAnimatorSet.setDuration(150);

        Animator normalAnimatorSet = GlobalAnimator.getObjectAnimator(this, new PropertyValuesHolder[]{GlobalAnimator.getTranslationYHolder(0)});
        normalAnimatorSet.setDuration(210);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(descAnimatorSet, normalAnimatorSet);

        // Android also sends onAnimationEnd after a cancel, so the completion runs on cancel too.
        // A null completion is skipped.
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) {
                    completion.run();
                }
            }
        });

        // The set is returned unstarted, so the caller must call start().
        return animatorSet;
    }
    //endregion
}
