/*
 * Filter button for the collage screen: a thumbnail with a name label beneath it in a vertical
 * column, covered by a translucent icon view that shows only while the button is selected. The
 * constructor measures the button to the given theme size and computes the thumbnail and label
 * sizes before init builds the view tree, so init depends on those sizes already being set.
 * setFilter stores the preset and picks the overlay icon, while setFilterName writes the label as
 * a separate step. getAnimateWithCompletion builds a hop animation that the caller must start.
 */
package com.privodex.Moldiv.collage.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.ui.text.TextAutoResizeLayout;
import com.pelratec.control.ui.ControlBaseLayout;
import com.pelratec.glio.capture.ui.GLIOBorderedImageView;

public class FilterButton extends ControlBaseLayout {
    private static final String TAG = "FilterButton";
    private boolean release = false;

    public TextAutoResizeLayout nameLabel;
    public GLIOBorderedImageView controlIconView;
    public RelativeLayout contentLayout;

    public ImageView thumbnailView;

    public PresetFilter filter;

    private AGSize filterThumbnailSize;
    private AGSize themeSize;
    private AGSize textSize;

    public static float filterButtonScale;
    public static float getFilterButtonScale() {
        return 1.0f;
    }

    /**
     * The thumbnail sits on top of the label, so the heights add up: if getPx(52) returns 156.0
     * and getPxInt(12) returns 36, the button is 156 by 192.
     */
    public static AGSize getFilterButtonSize() {
        AGSize thumbSize = getThumbnailSize();
        AGSize textSize = getTextLabelSize();
        return new AGSize(thumbSize.width, thumbSize.height + textSize.height);
    }

    private float getNameLabelFontSize() {
        return GlobalResource.getPx(9.5f);
    }

    private int getPointColor() {
        return 0xff3fb1dc;
    }

    private void init(Context context) {
        setViewAlignment(ControlBaseLayout.ViewAlignment.FILL);
        setClipChildren(false);

        contentLayout = new RelativeLayout(context);
        contentLayout.setClipChildren(false);
        addView(contentLayout);

        // The column matches the thumbnail width but takes the full theme height, so any height
        // beyond thumbnail plus label stays empty below the label.
        final ViewGroup.LayoutParams commonLayoutParams = new ViewGroup.LayoutParams(filterThumbnailSize.width, themeSize.height);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(commonLayoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setClipChildren(false);

        LinearLayout.LayoutParams commonLinearLayoutParams =
                new LinearLayout.LayoutParams(filterThumbnailSize.width, filterThumbnailSize.height);

        // Thumbnail view
        thumbnailView = new ImageView(context);
        thumbnailView.setLayoutParams(commonLinearLayoutParams);

        // The label width uses the same 52 base as the thumbnail, so the label lines up under the
        // picture.
        LinearLayout.LayoutParams textLabelParam = new LinearLayout.LayoutParams(textSize.width, textSize.height);

        nameLabel = new TextAutoResizeLayout(context);
        nameLabel.setId(GlobalControl.generateViewId());
        nameLabel.textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        nameLabel.textView.setTextSize(getNameLabelFontSize());
        nameLabel.textView.setTextColor(Color.WHITE);
        nameLabel.textView.setSingleLine(true);
        nameLabel.textView.setIncludeFontPadding(false);
        nameLabel.setVerticalAlignment(TextAutoResizeLayout.VerticalAlignment.BOTTOM);
        nameLabel.setLayoutParams(textLabelParam);
        nameLabel.setClipChildren(false);

        linearLayout.addView(thumbnailView);
        linearLayout.addView(nameLabel);
        contentLayout.addView(linearLayout);

        RelativeLayout.LayoutParams paramThumb =
                new RelativeLayout.LayoutParams(filterThumbnailSize.width, filterThumbnailSize.height);

        // The overlay is added to contentLayout after the column, so it draws above it at the same
        // origin and size as the thumbnail, covering the picture but not the label.
        controlIconView = new GLIOBorderedImageView(context);
        controlIconView.setLayoutParams(paramThumb);
        controlIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        controlIconView.setBorderBounds(0, 0, filterThumbnailSize.width, filterThumbnailSize.height);
        // Semi-transparent black with alpha 0x99 darkens the thumbnail behind the icon while
        // selected.
        controlIconView.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        controlIconView.setUseAlphaValue(false);
        contentLayout.addView(controlIconView);
    }

    public FilterButton(Context context, AGSize inThemeSize) {
        super(context);

        // Measures itself to the theme size at once, so measured dimensions exist before init adds
        // children.
        measure(
                View.MeasureSpec.makeMeasureSpec(inThemeSize.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(inThemeSize.height, View.MeasureSpec.EXACTLY)
        );

        // All three sizes must be assigned before init, which reads each of them while building
        // layout params.
        themeSize = inThemeSize;
        filterThumbnailSize = getThumbnailSize();
        textSize = getTextLabelSize();

        setClipChildren(false);

        init(context);
    }

    public void refreshViews() {
    }

    public PresetFilter getFilter() {
        return filter;
    }

    /**
     * Only the NORMAL preset gets the check icon; any other preset and a null filter get the plain
     * icon. The label text is not touched here, so call setFilterName afterwards.
     */
    public void setFilter(PresetFilter inFilter) {
        if (filter != null) {
            filter = null;
        }

        if (inFilter != null) {
            filter = inFilter;
        }
        else {
            filter = null;
        }

        if (inFilter != null && inFilter.name.equals("NORMAL")) {
            controlIconView.setImageDrawable(GlobalResource.getDrawable("camera_fx_thumb_check_on"));
        }
        else {
            controlIconView.setImageDrawable(GlobalResource.getDrawable("camera_fx_thumb_on"));
        }

        refreshViews();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // The thumbnail stays visible in both states; selection only toggles the overlay.
        thumbnailView.setVisibility(VISIBLE);
        if (isSelected()) {
            controlIconView.setVisibility(VISIBLE);
        }
        else {
            controlIconView.setVisibility(INVISIBLE);
        }
    }

    public static AGSize getThumbnailSize() {
        // Floor rounds the scaled pixel size down, e.g. 156.75 becomes 156, and that value is used
        // for both sides of the square.
        int size = (int) Math.floor((GlobalResource.getPx(52.0f) * getFilterButtonScale()));
        return new AGSize(size, size);
    }

    public static AGSize getTextLabelSize() {
        return new AGSize(GlobalResource.getPxInt(52.0f), GlobalResource.getPxInt(12.0f));
    }

    public int getNameLabelOffsetY() {
        return GlobalResource.getPxInt(1.0f);
    }

    /**
     * No animation is played: the completion runs synchronously, and nothing happens when it is
     * null.
     */
    public void animate(final Runnable completion) {
        if (completion != null) {
            completion.run();
        }
    }

    /**
     * Returns an unstarted set in which the view rises 12 units over 150 ms and then returns to
     * translation 0 over 210 ms. The completion runs from onAnimationEnd, which Android also calls
     * after a cancel.
     */
    public Animator getAnimateWithCompletion(View targetView, final Runnable completion) {
        // UP DOWN
        Animator 	upAnimator = GlobalAnimator.getObjectAnimator(
                targetView,
                GlobalAnimator.getTranslationYHolder(0.0f, -GlobalResource.getPx(12.0f)));
        upAnimator.setDuration(150);

        Animator 	downAnimator = GlobalAnimator.getObjectAnimator(
                targetView,
                GlobalAnimator.getTranslationYHolder(0.0f));
        downAnimator.setDuration(210);

        AnimatorSet upDownAnimator = new AnimatorSet();
        upDownAnimator.playSequentially(upAnimator, downAnimator);
        upDownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) {
                    completion.run();
                }
            }
        });

        return upDownAnimator;
    }

    /**
     * Drops the filter reference; the views keep their current images and text.
     */
    public void release() {
        if (release == false) {
            filter = null;
        }
    }

    public void setFilterName() {
        // The name is shown upper-cased, and a null filter clears the label to an empty string.
        if (filter != null) {
            nameLabel.textView.setText(filter.name.toUpperCase());
        }
        else {
            nameLabel.textView.setText("");
        }
    }
}
