/*
 * Sizes and arranges an inflated label made of a background image, a text line and an emoji. After
 * inflation it finds the three children by ids resolved from names at runtime, styles the text and
 * emoji, then computes the background width from their measured widths plus padding, clamped
 * between a minimum and a maximum. Below the maximum the content is centred at its natural width;
 * at the maximum the text gets a fixed width ending at the emoji and two SingleLineTextView flags
 * are switched on. Tablets use larger sizes and 1.3-times paddings.
 */
package com.privodex.Moldiv.main.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.global.GlobalDevice;
import com.privodex.global.GlobalResource;
import com.privodex.ui.text.SingleLineTextView;

public class HomeMenuVideoLabTapHereLayout extends ConstraintLayout {

    private ImageView mBackgroundImageView;

    private SingleLineTextView mTextView;
    private TextView mEmojiTextView;

    /**
     * Width of the emoji string including its leading and trailing space.
     */
    private float mEmojiTextViewTotalWidth;
    /**
     * Emoji width without the two padding spaces; resizeTapHereViews uses it as the emoji's share
     * of the width.
     */
    private float mEmojiTextViewMeasuringWidth;
    /**
     * Width of one space, used to offset the emoji's right margin.
     */
    private float mEmojiTextViewSpacingWidth;

    public HomeMenuVideoLabTapHereLayout(Context context) {
        super(context);
    }

    public HomeMenuVideoLabTapHereLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeMenuVideoLabTapHereLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The inflated layout must contain all three ids. The init calls must come before
        // resizeTapHereViews, which reads the text, font size and emoji widths they set.
        super.onFinishInflate();

        int backgroundId = GlobalResource.getId("id", "home_menu_videolab_taphere_background");
        mBackgroundImageView = findViewById(backgroundId);
        mBackgroundImageView.setBackgroundResource(GlobalResource.getId("drawable", "home_taphere"));

        int textId = GlobalResource.getId("id", "home_menu_videolab_taphere_text");
        mTextView = findViewById(textId);
        mTextView.setVerticalCenterEnabled(true);

        int emojiId = GlobalResource.getId("id", "home_menu_videolab_taphere_emoji");
        mEmojiTextView  = findViewById(emojiId);

        initTextView();
        initEmojiTextView();

        resizeTapHereViews();
    }

    private Typeface getDefaultTypeface() {
        return Typeface.create("Roboto", Typeface.BOLD);
    }

    private int getDefaultTextColor() {
        return Color.parseColor("#FFE34F9E");
    }

    /**
     * Font size in sp: 10 on tablets, 8 otherwise.
     */
    protected float getTextSize() {
        if (GlobalDevice.getScreenType().isTablet()) {
            return 10;
        } else {
            return 8;
        }
    }

    /**
     * Emoji size in sp, one below the text: 9 on tablets, 7 otherwise.
     */
    protected float getEmojiTextSize() {
        if (GlobalDevice.getScreenType().isTablet()) {
            return 9;
        } else {
            return 7;
        }
    }

    private void initTextView() {

        if (mTextView != null) {

            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSize());

            mTextView.setTypeface(getDefaultTypeface());
            mTextView.setTextColor(getDefaultTextColor());

            String tapString = GlobalResource.getString("home_videolab_release");
            mTextView.setText(tapString);

            // Starts with both flags off; resizeTapHereViews turns them on only when the width is
            // capped at the maximum.
            mTextView.setAllEnabled(false, false);
        }
    }

    private void initEmojiTextView() {

        if (mEmojiTextView != null) {

            // Spaces pad the emoji on both sides; they are measured and subtracted again below.
            String heartString = " " + GlobalResource.getString("home_videolab_heart") + " ";

            mEmojiTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getEmojiTextSize());

            mEmojiTextView.setText(heartString);
            mEmojiTextView.setTextColor(Color.BLACK);

            // Measured with the view's paint after the size is set, so widths match the drawn
            // text. For example, total 30 and space 4 give a measuring width of 30 - 8 = 22.
            mEmojiTextViewTotalWidth = mEmojiTextView.getPaint().measureText(heartString);
            float spaceWidth = mEmojiTextView.getPaint().measureText(" ");
            mEmojiTextViewSpacingWidth = spaceWidth;
            mEmojiTextViewMeasuringWidth = mEmojiTextViewTotalWidth - spaceWidth * 2;
        }
    }

    private void resizeTapHereViews() {

        if (mBackgroundImageView != null) {

            ViewGroup.LayoutParams layoutParams = mBackgroundImageView.getLayoutParams();

            // Float widths are truncated to int; the text width comes from getMeasureText(0) with
            // size and typeface already applied.
            int textWidth = (int) mTextView.getMeasureText(0);
            int emojiWidth = (int) mEmojiTextViewMeasuringWidth;

            int paddingBottom = GlobalResource.getPxInt(4.0f);
            int emojiPaddingBottom = GlobalResource.getPxInt(5.0f);

            // One space plus getPxInt(1.0f); subtracted from the emoji's right margin so its
            // trailing space falls into the padding.
            int emojiSpacing = (int) mEmojiTextViewSpacingWidth + GlobalResource.getPxInt(1.0f);

            int paddingSmallBottom = GlobalResource.getPxInt(4.5f);
            int smallSpacing = GlobalResource.getPxInt(1.0f);
            int paddingSmallHorizontal = GlobalResource.getPxInt(7.0f);
            int paddingIncrementHorizontal = GlobalResource.getPxInt(1.0f);

            int minWidth = GlobalResource.getPxInt(43.0f);
            int maxWidth = GlobalResource.getPxInt(75.0f);

            // Tablets scale paddings and width limits by 1.3 and use 2-unit increments and
            // spacing.
            if (GlobalDevice.getScreenType().isTablet()) {
                paddingIncrementHorizontal = GlobalResource.getPxInt(2.0f);
                smallSpacing = GlobalResource.getPxInt(2.0f);
                paddingSmallHorizontal = (int) (paddingSmallHorizontal * 1.3f);
                paddingBottom = (int) (paddingBottom * 1.3f);
                paddingSmallBottom = (int) (paddingSmallBottom * 1.3f);
                emojiPaddingBottom = (int) (emojiPaddingBottom * 1.3f);
                minWidth = (int) (minWidth * 1.3f);
                maxWidth = (int) (maxWidth * 1.3f);
            }

            int autoWidth = textWidth + emojiWidth + smallSpacing;
            int fullWidthWithoutMaxCheck = autoWidth + paddingSmallHorizontal * 2;

            LayoutParams emojiTextViewLayoutParams = (LayoutParams) mEmojiTextView.getLayoutParams();
            LayoutParams textViewLayoutParams = (LayoutParams) mTextView.getLayoutParams();

            // Clamps to the range from minWidth to maxWidth. With getPxInt giving 3 px per unit on
            // a phone, text 60, emoji 22 and spacing 3 make autoWidth 85 and 85 + 2 * 21 = 127,
            // which is raised to the minimum 129.
            int fullWidth = Math.max(Math.min(fullWidthWithoutMaxCheck, maxWidth), minWidth);
            layoutParams.width = fullWidth;

            if (GlobalDevice.getScreenType().isTablet()) {
                layoutParams.height = GlobalResource.getPxInt(26.0f);
            } else {
                layoutParams.height = GlobalResource.getPxInt(20.0f);
            }

            // Equality means the natural width reached or exceeded maxWidth, so the text must be
            // fitted into a fixed width.
            if (fullWidth == maxWidth) { // width is fixed

                // Adds 1.5 increments to the side padding; with 21 and 3 this is 25.5, truncated
                // to 25 for the margins.
                float leftPadding = paddingSmallHorizontal + paddingIncrementHorizontal * 1.5f;

                emojiTextViewLayoutParams.rightMargin = (int) (leftPadding - emojiSpacing);
                emojiTextViewLayoutParams.bottomMargin = emojiPaddingBottom;

                // The text gets what remains of the capped width after both side paddings and the
                // emoji, and endToStart makes it end where the emoji starts.
                textViewLayoutParams.width = layoutParams.width - paddingSmallHorizontal * 2 - emojiWidth;
                textViewLayoutParams.leftMargin = (int) leftPadding;
                textViewLayoutParams.endToStart = mEmojiTextView.getId();
                textViewLayoutParams.bottomMargin = paddingBottom;

                mTextView.setAllEnabled(true, true);

            } else { // width is dynamic

                // Centres the content: (129 - 85) / 2 = 22 in the example above; an odd remainder
                // is dropped by integer division.
                int leftPadding = (fullWidth - autoWidth) / 2;

                emojiTextViewLayoutParams.rightMargin = leftPadding - emojiSpacing;
                emojiTextViewLayoutParams.bottomMargin = emojiPaddingBottom;

                // Keeps the natural text width and the smaller bottom padding; endToStart stays as
                // inflated.
                textViewLayoutParams.width = textWidth;
                textViewLayoutParams.leftMargin = leftPadding;
                textViewLayoutParams.bottomMargin = paddingSmallBottom;
            }

            // Layout params were changed in place, so a new layout pass is needed to apply them.
            mTextView.requestLayout();
        }
    }
}
