/*
 * Builds the subscription screen's header. After inflation it finds the banner image, title image
 * and description text among its children by type and id. The banner gets center-crop scaling and
 * the title its drawable. The banner drawable then loads on a background thread, and the
 * description is filled with a localized string and styled. Views that are not found stay null,
 * and only the description setup checks for that.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.app.AppThread;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class SubscriptionTopBannerLayout extends RefConstraintLayout {

    private ImageView mBannerView;
    private ImageView mTitleView;
    private SingleLineTextView mDescriptionView;

    // MARK: - Init

    public SubscriptionTopBannerLayout(Context context) {
        super(context);
    }

    public SubscriptionTopBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionTopBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // MARK: - Override

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (view, viewId) -> {
            if (view instanceof ImageView && viewId == GlobalResource.getId("id", "subscription_top_banner_image")) {
                mBannerView = (ImageView) view;
                // Center-crop fills the banner bounds while keeping the image's aspect ratio,
                // trimming whatever overflows.
                mBannerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (view instanceof ImageView && viewId == GlobalResource.getId("id", "subscription_top_banner_title_view")) {
                mTitleView = (ImageView) view;
                mTitleView.setBackground(GlobalResource.getDrawable("iap_title"));
            } else if (view instanceof SingleLineTextView && viewId == GlobalResource.getId("id", "subscription_top_banner_description_view")) {
                mDescriptionView = (SingleLineTextView) view;
            }
        });

        // Both init steps read fields assigned in the enumeration above, so they must run after
        // it.
        this.initBannerView();
        this.initDescriptionView();
    }

    // MARK: - Init

    private void initBannerView() {
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // The image loads here; the view is changed on the main thread.
                final Drawable bannerDrawable = GlobalResource.getDrawable("iap_banner", getContext());
                // mBannerView is read when this main-thread task runs, not when the background
                // load started.
                AppThread.runAsyncOnMain(() -> mBannerView.setImageDrawable(bannerDrawable));
            }
        }, AppThread.Type.BACK);
    }

    private void initDescriptionView() {
        if (mDescriptionView == null) {
            return;
        }

        // The text is looked up by resource name at inflation time, so it follows the current
        // locale; it is set once and not refreshed afterwards.
        mDescriptionView.setText(GlobalResource.getString("iap_features_accessallfeatures_2"));
        mDescriptionView.setTextColor(Color.WHITE);
        mDescriptionView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        mDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    }
}
