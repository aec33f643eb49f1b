/*
 * Styles and sizes the banner's title and description text after inflation. Each text is measured
 * and then shrunk in 0.5 steps until its measured width fits the maximum width. The wider of the
 * two measured rectangles is kept and exposed as the text width.
 */
package com.privodex.payment.subscription.banner;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class SubscriptionSquareBannerTextContents extends RefConstraintLayout {

    // MARK: Mutable

    private boolean isBigger = false;

    private TextView mTitleText, mDescriptionText;
    /**
     * Created while handling the title, and later replaced by the description's rectangle if that
     * one is wider. The description step reads it, so the title must be enumerated first.
     */
    private Rect mTextSizeRect;

    // MARK: Construct/Destruct

    public SubscriptionSquareBannerTextContents(Context context) {
        super(context, null);
    }

    public SubscriptionSquareBannerTextContents(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionSquareBannerTextContents(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        UIUtil.enumerateChild(this, (view, childId, iteration) -> {

            if (view instanceof TextView
                    && childId == R.id.subscription_banner_title_text) {

                mTitleText = (TextView) view;
                mTitleText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
                mTitleText.setMaxLines(1);
                mTitleText.setGravity(Gravity.LEFT);
                mTitleText.setText(GlobalResource.getString("get_premium"));

                mTextSizeRect = new Rect();
                mTitleText.getPaint().getTextBounds(
                        mTitleText.getText().toString(), 0,
                        mTitleText.getText().length(), mTextSizeRect);

                float textSize = getTitleTextSize();

                // Marks either text as wide when it measures over getPxInt(127).
                if (mTextSizeRect.width() > GlobalResource.getPxInt(127)) {
                    isBigger = true;
                }

                // The maximum width is 90% of the content width minus a fixed inset: a content
                // width of 400 gives 360 minus getPx(73).
                mTitleText.setMaxWidth((int)(GlobalFeature.getContentSize().width * 0.9f
                        - GlobalResource.getPx(73)));

                // Shrink the text until it fits the maximum width
                while (mTextSizeRect.width() > mTitleText.getMaxWidth()) {
                    // The size starts at getTitleTextSize and drops before each re-measure: 15
                    // becomes 14.5, then 14.0, until the bounds fit.
                    textSize -= 0.5f;
                    mTitleText.setTextSize(textSize);
                    mTitleText.getPaint().getTextBounds(mTitleText.getText().toString(), 0,
                            mTitleText.getText().length(), mTextSizeRect);
                }

            } else if (view instanceof TextView
                    && childId == R.id.subscription_banner_description_text) {

                mDescriptionText = (TextView) view;
                mDescriptionText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
                mDescriptionText.setMaxLines(1);
                mDescriptionText.setGravity(Gravity.LEFT);
                mDescriptionText.setText(GlobalResource.getString("iap_features_accessallfeatures_1"));

                Rect textRect = new Rect();
                mDescriptionText.getPaint().getTextBounds(
                        mDescriptionText.getText().toString(), 0,
                        mDescriptionText.getText().length(), textRect);

                // The description shrinks from 10 with the same loop as the title.
                float textSize = 10.0f;

                if (textRect.width() > GlobalResource.getPxInt(127)) {
                    isBigger = true;
                }

                mDescriptionText.setMaxWidth((int)(GlobalFeature.getContentSize().width * 0.9f
                        - GlobalResource.getPx(73)));

                while (textRect.width() > mDescriptionText.getMaxWidth()) {
                    textSize -= 0.5f;
                    mDescriptionText.setTextSize(textSize);
                    mDescriptionText.getPaint().getTextBounds(mDescriptionText.getText().toString(), 0,
                            mDescriptionText.getText().length(), textRect);
                }

                // Keeps the wider rectangle, so getTextWidth reports whichever line is longer
                // after shrinking.
                if (textRect.width() > mTextSizeRect.width()) {
                    mTextSizeRect = textRect;
                }

            }

        });

    }


    // MARK: Get/Set

    public int getTextWidth() {
        return mTextSizeRect.width();
    }

    /**
     * Starting size for the title's shrink loop.
     */
    public float getTitleTextSize() {
        return 15.0f;
    }

}
