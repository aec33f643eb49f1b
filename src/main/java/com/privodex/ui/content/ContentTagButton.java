/*
 * A rounded tag chip that shows the localized title of a PresetTagItem and, when the item names
 * both a normal and a selected drawable, an icon that switches with selection. Selection is kept
 * in mSelected; setSelected stores it and refresh rebuilds the background, the title's font weight
 * and the icon's state from it. getMeasureSize reports the size a container should give the chip:
 * a fixed size for icon chips and text width plus side padding otherwise. Pressing dims the whole
 * chip.
 */
package com.privodex.ui.content;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privodex.GlobalFont;
import com.privodex.GlobalFont.Style;
import com.privodex.GlobalResource;
import com.privodex.preset.PresetTagItem;
import com.privodex.ui.SelectedImageView;

public class ContentTagButton extends FrameLayout {

    protected PresetTagItem mTagItem;
    protected TextView mTitleTextView;
    protected ImageView mImageView;

    /**
     * Kept separately from View's own selected state, since setSelected below does not call super.
     */
    protected boolean mSelected;

    protected int defaultFontSize() {
        return 12;
    }

    protected int defaultTitleColor() {
        return Color.WHITE;
    }


    protected int getBackgroundColor(boolean selected) {
        if (selected) {
            // Selected chips get an opaque fill; unselected ones use white at alpha 13 of 255,
            // about 5% opacity.
            return Color.argb(255, 255, 181, 35);
        } else {
            return Color.argb(13, 255, 255, 255);
        }
    }

    protected GradientDrawable getBackgroundDrawable(boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getBackgroundColor(selected));
        drawable.setCornerRadius(GlobalResource.getPxInt(6f));

        return drawable;
    }


    protected Style getStyle(boolean selected) {
        if (selected) {
            return Style.REGULAR_700;
        } else {
            return Style.REGULAR_300;
        }
    }


    public ContentTagButton(@NonNull Context context, PresetTagItem tagItem) {
        super(context);
        // No attributes are passed because the chip is only built in code.
        init(null, tagItem);
    }

    protected void init(AttributeSet attrs, PresetTagItem tagItem) {
        // An id assigned beforehand is kept; one is generated only when none exists.
        if (this.getId() == View.NO_ID) {
            this.setId(View.generateViewId());
        }

        mTagItem = tagItem;

        // context
        Context context = getContext();

        // Init tag text view (center)
        initTitleTextView(context, tagItem);

        // Init Image Icon View (image)
        initImageView(context);

        // Every chip starts with the unselected background until setSelected is called.
        this.setBackground(getBackgroundDrawable(false));
    }

    protected void initTitleTextView(Context context, PresetTagItem tagItem) {
        mTitleTextView = new TextView(context);
        mTitleTextView.setId(View.generateViewId());

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mTitleTextView.setLayoutParams(layoutParams);
        mTitleTextView.setTextColor(defaultTitleColor());
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultFontSize());
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        // The shown text comes from a string resource looked up by the tag item's language key.
        mTitleTextView.setText(GlobalResource.getString(tagItem.getLanguageKey()));
        mTitleTextView.setTypeface(GlobalFont.getTypeface(Style.REGULAR_300));
        // Measuring with UNSPECIFIED specs records the text's natural size, which getTitleTextSize
        // reads for getMeasureSize.
        mTitleTextView.measure(0, 0);

        this.addView(mTitleTextView);
    }

    protected void initImageView(Context context) {
        // The icon is built only when both drawable names are non-null; otherwise mImageView stays
        // null and the chip is text-only.
        if (mTagItem.getNormalResourceName() != null && mTagItem.getSelectedResourceName() != null) {
            SelectedImageView imageView = new SelectedImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(GlobalResource.getId("drawable", mTagItem.getNormalResourceName()), GlobalResource.getId("drawable", mTagItem.getSelectedResourceName()));

            // Added after the title view, so the icon is drawn on top of it.
            this.addView(imageView);
            mImageView = imageView;
        }
    }


    @Override
    public void setSelected(boolean selected) {
        // Does not call super.setSelected, so View's own selected flag is unchanged; refresh
        // applies the new look.
        mSelected = selected;

        refresh();
    }

    @Override
    public void setPressed(boolean pressed) {
        // The chip's alpha follows pressed: 0.5 while pressed and 1.0 otherwise.
        super.setPressed(pressed);

        if (pressed) {
            this.setAlpha(0.5f);
        } else {
            this.setAlpha(1.0f);
        }
    }

    public void setTitle(String title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    public PresetTagItem getTagItem() {
        return mTagItem;
    }

    /**
     * Rebuilds a fresh drawable on every call rather than reusing one, and switches the title to
     * weight 700 when selected and 300 when not.
     */
    public void refresh() {
        // Set background
        this.setBackground(getBackgroundDrawable(mSelected));

        // Set Text View
        mTitleTextView.setTypeface(GlobalFont.getTypeface(getStyle(mSelected)));

        // Set Image Icon View
        if (mImageView != null) {
            mImageView.setSelected(mSelected);
        }
    }

    public Size getMeasureSize() {

        if (mImageView != null) {
            // Icon chips have a fixed 31 x 27dp size whatever the title length.
            return new Size(GlobalResource.getPxInt(31f), GlobalResource.getPxInt(27f));

        } else {
            // Text chips add 8dp on each side to the text's measured width; at density 2 a 40px
            // text gives 16 + 40 + 16 = 72px wide and 54px tall.
            return new Size(getMarginLeft() + getTitleTextSize().getWidth() + getMarginRight(), GlobalResource.getPxInt(27f));
        }
    }

    protected Size getTitleTextSize() {
        // Reads the most recent measurement, initially the one from initTitleTextView; setTitle
        // does not re-measure.
        return new Size(mTitleTextView.getMeasuredWidth(), mTitleTextView.getMeasuredHeight());
    }

    protected int getMarginLeft() {
        return GlobalResource.getPxInt(8f);
    }

    protected int getMarginRight() {
        return GlobalResource.getPxInt(8f);
    }
}
