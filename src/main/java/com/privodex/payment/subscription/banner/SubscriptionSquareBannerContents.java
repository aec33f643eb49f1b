/*
 * Square banner's icon and text block: after inflation it finds the text child and icon by type
 * and id, sets the icon's drawable and keeps the text child to answer width queries.
 */
package com.privodex.payment.subscription.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class SubscriptionSquareBannerContents extends RefConstraintLayout {

    private ImageView mIconImage;

    private SubscriptionSquareBannerTextContents mTextContents;

    public SubscriptionSquareBannerContents(Context context) {
        // Chains to the two-argument constructor with no attributes, whereas the point contents
        // calls super directly.
        this(context, null);
    }

    public SubscriptionSquareBannerContents(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionSquareBannerContents(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, ((childView, viewID, tag) -> {

            if (childView instanceof SubscriptionSquareBannerTextContents &&
                    viewID == R.id.subscription_banner_text_layout)
                mTextContents = ((SubscriptionSquareBannerTextContents) childView);

            if (childView instanceof ImageView &&
                    viewID == R.id.subscription_banner_icon_image) {

                mIconImage = ((ImageView) childView);
                mIconImage.setImageDrawable(GlobalResource.getDrawable("iap_banner_arrow"));
            }
        }));

    }

    /**
     * Delegates to the square text block; if no child matched the text type and id during
     * inflation, the field is null and this call throws.
     */
    public int getTextWidth() {
        return mTextContents.getTextWidth();
    }

}
