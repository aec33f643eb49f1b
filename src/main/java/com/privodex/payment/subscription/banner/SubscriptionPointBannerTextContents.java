/*
 * Text block of the point banner: after inflation it finds the title view by type and id, applies
 * its typeface, size and text, then sets the view's width to the measured text width.
 */
package com.privodex.payment.subscription.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class SubscriptionPointBannerTextContents extends RefConstraintLayout {

    private SingleLineTextView mTitleText;

    public SubscriptionPointBannerTextContents(Context context) {
        super(context);
    }

    public SubscriptionPointBannerTextContents(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionPointBannerTextContents(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        UIUtil.enumerateChild(this, ((childView, viewID, tag) -> {

            if (childView instanceof SingleLineTextView &&
                    viewID == R.id.subscription_point_banner_title_text)
                mTitleText = ((SingleLineTextView) childView);
        }));

        initTitleText();
    }

    private void initTitleText() {

        // Returns without styling anything when no child matched both the title type and id.
        if (mTitleText == null) return;

        mTitleText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mTitleText.setText(GlobalResource.getString("get_premium"));

        // Width is set last, after typeface, size and text are applied, so the measurement
        // reflects the final string and font rather than the inflated defaults.
        ViewGroup.LayoutParams params = mTitleText.getLayoutParams();
            params.width = (int) mTitleText.getMeasureText();
        mTitleText.setLayoutParams(params);
    }

    /**
     * Measures the text on each call and truncates the float result to int, so a measured 87.6
     * becomes 87.
     */
    public int getTextWidth() {
        return (int) mTitleText.getMeasureText();
    }
}
