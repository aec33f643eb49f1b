/*
 * Fading banner: after inflation it finds its contents and edge arrow by type and id, gives them a
 * background and drawable, then starts transparent and GONE. showAnimation and hideAnimation check
 * the inherited shown flag, so repeat calls do nothing, and they flip that flag at once rather
 * than when the fade ends. Hiding fades to alpha 0, then a delayed check sets GONE only if the
 * banner was not shown again meanwhile.
 */
package com.privodex.payment.subscription.banner;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.util.UIUtil;

import java.util.List;

public class SubscriptionPointBannerLayout extends SubscriptionBannerLayout {

    private ImageView mEdgeImage;

    private SubscriptionPointBannerContents mContents;

    public SubscriptionPointBannerLayout(Context context) {
        super(context);
    }

    public SubscriptionPointBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionPointBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, ((childView, viewID, tag) -> {

            if (childView instanceof SubscriptionPointBannerContents &&
                    viewID == R.id.subscription_point_banner_contents_layout) {

                mContents = ((SubscriptionPointBannerContents) childView);

                mContents.setBackground(GlobalResource.getDrawable("subscribe_banner_gradation"));

                Log.e("height", "value : " + GlobalResource.getPxInt(29f));
                Log.e("height", "now : " + mContents.getHeight());
            }

            if (childView instanceof ImageView &&
                    viewID == R.id.subscription_point_banner_edge_image) {
                mEdgeImage = ((ImageView) childView);
                mEdgeImage.setImageDrawable(GlobalResource.getDrawable("iap_arrow_premium"));
            }
        }));


        // Starting at alpha 0 and GONE matches the cleared shown flag, so the first showAnimation
        // call passes its guard and fades in.
        setAlpha(0);
        setVisibility(View.GONE);
    }

    @Override
    public int getTextWidth() {
        return mContents.getTextWidth();
    }

    @Override
    public void showAnimation() {

        if (!isShown()) {

            // The view is made VISIBLE and reset to alpha 0 before the fade, so it appears from
            // transparent instead of jumping to full opacity.
            setVisibility(View.VISIBLE);
            setAlpha(0);

            GlobalAnimator.animateView(this, 0.23f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolderList) {
                    propertyValuesHolderList.add(GlobalAnimator.getAlphaHolder(1f));
                }
            });

            setShown(true);
        }
    }

    @Override
    public void hideAnimation() {

        if (isShown()) {

            GlobalAnimator.animateView(this, 0.23f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolderList) {
                    propertyValuesHolderList.add(GlobalAnimator.getAlphaHolder(0f));
                }
            });

            // The flag is cleared before the delay, so a showAnimation call during the fade-out is
            // not blocked by its guard.
            setShown(false);

            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            // Re-checking the flag keeps a banner that was shown again from
                            // disappearing: hide at 0 ms, show at 100 ms sets the flag, and at 230
                            // ms this check skips hideBanner.
                            if (!isShown()) {
                                hideBanner();
                            }
                        }
                    },
                    230);
        }
    }

    @Override
    protected void hideBanner() {
        setVisibility(View.GONE);
    }

}
