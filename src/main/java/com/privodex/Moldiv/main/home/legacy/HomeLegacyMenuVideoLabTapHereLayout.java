/*
 * Lays out a small tap-here bubble for the video lab menu item: a background image sized to hold a
 * label and a padded emoji side by side. After inflation, onFinishInflate finds the three views by
 * resource name and styles the label. It then sets the emoji and records its glyph width, and only
 * then calls resizeTapHereViews, which needs both the label text and that width. The bubble width
 * is label plus emoji plus edge spacing, clamped between a minimum and a maximum. Margins then
 * center the pair, or shrink the label when the maximum is reached.
 */
package com.privodex.Moldiv.main.home.legacy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ui.text.SingleLineTextView;

public class HomeLegacyMenuVideoLabTapHereLayout extends ConstraintLayout {

    private ImageView mBackgroundImageView;
    private SingleLineTextView mTextView;
    private TextView mEmojiTextView;

    private float mEmojiTextViewTotalWidth;
    private float mEmojiTextViewSpacingWidth;
    private float mEmojiTextViewMeasuringWidth;

    public HomeLegacyMenuVideoLabTapHereLayout(@NonNull Context context) {
        super(context);
    }

    public HomeLegacyMenuVideoLabTapHereLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeLegacyMenuVideoLabTapHereLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int getDefaultTextColor() {
        return Color.parseColor("#FFE34F9E");
    }

    private Typeface getDefaultTypeface() {
        return Typeface.create("Roboto", Typeface.BOLD);
    }

    private void resizeTapHereViews() {

        if (mBackgroundImageView != null) {

            // Expecting Size
            ViewGroup.LayoutParams layoutParams = mBackgroundImageView.getLayoutParams();

            // Workable Size
            int sMeasuringTextWidth = (int) mTextView.getMeasureText(0);
            int sMeasuringEmojiWidth = (int) mEmojiTextViewMeasuringWidth;
            int innerBottomSpacing = GlobalResource.getPxInt(4.0f);
            int emojiTopSpacing = GlobalResource.getPxInt(5.0f);
            int emojiSpacing = (int) mEmojiTextViewSpacingWidth + GlobalResource.getPxInt(1.0f);
            int textTopSpacingForBottomSpacing = GlobalResource.getPxInt(4.5f);
            int dynamicIntervalWidth = GlobalResource.getPxInt(1.0f);
            int dynamicEdgeSpacingWidth = GlobalResource.getPxInt(7.0f);
            int emojiOverrideSpacingWidth = GlobalResource.getPxInt(1.0f);
            int defaultMinimumWidth = GlobalResource.getPxInt(43.0f);
            int defaultMaximumWidth = GlobalResource.getPxInt(75.0f);

            // On tablets the spacings and limits grow by 1.3. The compound assignment truncates
            // back to int, so an edge spacing of 14 becomes 18.
            if (GlobalFeature.getScreenType().isTablet()) {
                dynamicIntervalWidth = GlobalResource.getPxInt(2.0f);
                emojiOverrideSpacingWidth = GlobalResource.getPxInt(2.0f);
                dynamicEdgeSpacingWidth *= 1.3f;
                innerBottomSpacing *= 1.3f;
                textTopSpacingForBottomSpacing *= 1.3f;
                emojiTopSpacing *= 1.3f;
                defaultMinimumWidth *= 1.3f;
                defaultMaximumWidth *= 1.3f;
            }

            // Worked example in pixels: a label of 80, an emoji glyph of 20 and an interval of 2
            // give 102. Adding an edge of 14 on each side gives 130. If the limits come to 86 and
            // 150, the clamp below keeps 130.
            int defaultCalculatedWidth = sMeasuringTextWidth + sMeasuringEmojiWidth + dynamicIntervalWidth;
            int defaultTapHereWidth = defaultCalculatedWidth + (dynamicEdgeSpacingWidth * 2);

            // Despite the names, textViewLayoutParams belongs to the emoji view and
            // emojiTextViewLayoutParams to the label. Every margin below follows the views, not
            // the names.
            LayoutParams textViewLayoutParams = (LayoutParams) mEmojiTextView.getLayoutParams();
            LayoutParams emojiTextViewLayoutParams = (LayoutParams) mTextView.getLayoutParams();

            // When the minimum exceeds the desired width, the bubble keeps the minimum and the
            // else branch centers the pair in the extra space.
            layoutParams.width = Math.max(Math.min(defaultTapHereWidth, defaultMaximumWidth), defaultMinimumWidth);

            if (GlobalFeature.getScreenType().isTablet()) {
                layoutParams.height = GlobalResource.getPxInt(26);
            } else {
                layoutParams.height = GlobalResource.getPxInt(20);
            }

            // Equality here means the desired width reached or passed the maximum. The label then
            // gets the width left after both edges and the emoji glyph, and ends at the emoji's
            // start. Both views are inset by 1.5 override spacings.
            if (layoutParams.width == defaultMaximumWidth) {

                textViewLayoutParams.rightMargin = (int) ((dynamicEdgeSpacingWidth + (emojiOverrideSpacingWidth * 1.5f)) - emojiSpacing);
                textViewLayoutParams.bottomMargin = emojiTopSpacing;

                emojiTextViewLayoutParams.width = layoutParams.width - (dynamicEdgeSpacingWidth * 2) - sMeasuringEmojiWidth;
                emojiTextViewLayoutParams.leftMargin = (int) (dynamicEdgeSpacingWidth + (emojiOverrideSpacingWidth * 1.5f));
                emojiTextViewLayoutParams.endToStart = mEmojiTextView.getId();
                emojiTextViewLayoutParams.bottomMargin = innerBottomSpacing;

                mTextView.setAllEnabled(true, true);

            } else {

                // Splits the free space evenly: a width of 130 with content of 102 gives 14 per
                // side. emojiSpacing, one space width plus one unit, is taken off the emoji's
                // right margin because its text carries a trailing space beyond the measured
                // glyph.
                int horizontalSpacingWidth = (layoutParams.width - defaultCalculatedWidth) / 2;

                textViewLayoutParams.rightMargin = horizontalSpacingWidth - emojiSpacing;
                textViewLayoutParams.bottomMargin = emojiTopSpacing;

                emojiTextViewLayoutParams.width = sMeasuringTextWidth;
                emojiTextViewLayoutParams.leftMargin = horizontalSpacingWidth;
                emojiTextViewLayoutParams.bottomMargin = textTopSpacingForBottomSpacing;
            }

            mTextView.requestLayout();
        }
    }

    /**
     * Sizes are applied in dip units. Both getters are protected, so a subclass can override them.
     */
    protected float getTextSize() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return 10.0f;
        } else {
            return 8.0f;
        }
    }

    protected float getEmojiTextSize() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return 9.0f;
        } else {
            return 7.0f;
        }
    }

    private void initTextView() {
        if (mTextView != null) {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
            mTextView.setTypeface(getDefaultTypeface());
            mTextView.setTextColor(getDefaultTextColor());
            mTextView.setText(GlobalResource.getString("home_videolab_release"));
            mTextView.setAllEnabled(false, false);
        }
    }

    private void initEmojiTextView() {
        if (mEmojiTextView != null) {
            // The emoji is padded with a space on each side. Measuring happens after setTextSize
            // so the paint reflects the new size. A total of 30 with a space of 5 leaves a glyph
            // width of 20.
            String emojiText = " " + GlobalResource.getString("home_videolab_heart") + " ";
            mEmojiTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getEmojiTextSize());
            mEmojiTextView.setText(emojiText);
            mEmojiTextView.setTextColor(Color.BLACK);

            mEmojiTextViewTotalWidth = mEmojiTextView.getPaint().measureText(emojiText);
            mEmojiTextViewSpacingWidth = mEmojiTextView.getPaint().measureText(" ");
            mEmojiTextViewMeasuringWidth = mEmojiTextViewTotalWidth - (mEmojiTextViewSpacingWidth * 2.0f);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // All three ids must exist in the inflated layout with matching view types. A missing view
        // makes the next call on it throw NullPointerException.
        mBackgroundImageView = (ImageView) findViewById(GlobalResource.getId("id", "home_menu_videolab_taphere_background"));
        mBackgroundImageView.setBackgroundResource(GlobalResource.getId("drawable", "home_taphere"));

        mTextView = (SingleLineTextView) findViewById(GlobalResource.getId("id", "home_menu_videolab_taphere_text"));
        mTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        mEmojiTextView = (TextView) findViewById(GlobalResource.getId("id", "home_menu_videolab_taphere_emoji"));

        initTextView();
        initEmojiTextView();

        // This runs last because it reads the label text and the emoji widths set just above.
        resizeTapHereViews();
    }
}
