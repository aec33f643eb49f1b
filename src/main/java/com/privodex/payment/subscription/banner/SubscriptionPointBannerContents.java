/*
 * Holds the point banner's icon and text block: after inflation it finds both children by type and
 * id, sets the icon's drawable and keeps the text block so the banner can ask for its text width.
 */
package com.privodex.payment.subscription.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class SubscriptionPointBannerContents extends RefConstraintLayout {

    private ImageView mIconImage;

    private SubscriptionPointBannerTextContents mTextContents;

    public SubscriptionPointBannerContents(Context context) {
        super(context);
    }

    public SubscriptionPointBannerContents(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionPointBannerContents(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A child is kept only when both its class and its id match, so a view with the right id
        // but another type is skipped and its field stays null.
        UIUtil.enumerateChild(this, ((childView, viewID, tag) -> {

            if (childView instanceof SubscriptionPointBannerTextContents &&
                    viewID == R.id.subscription_point_banner_text_layout)
                mTextContents = ((SubscriptionPointBannerTextContents) childView);

            if (childView instanceof ImageView &&
                    viewID == R.id.subscription_point_banner_icon_image) {

                mIconImage = ((ImageView) childView);
                mIconImage.setImageDrawable(GlobalResource.getDrawable("iap_get_premium"));
            }
        }));

    }

    /**
     * Delegates to the text block; if no text child matched during inflation the field is null and
     * this call throws.
     */
    public int getTextWidth() {
        return mTextContents.getTextWidth();
    }

}
