/*
 * Standalone banner with the point banner's children and fade behaviour, but built directly on
 * RefConstraintLayout with its own shown flag and its own click listener interface. Inflation
 * finds the contents and edge arrow by type and id, attaches the click handler and leaves the
 * banner transparent and GONE. showAnimation fades in from 0; hideAnimation fades out, then sets
 * GONE after a delay unless the banner was shown again.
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
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.List;

public class SubscriptionSingleBannerLayout extends RefConstraintLayout {

    private ImageView mEdgeImage;

    private SubscriptionPointBannerContents mContents;

    /**
     * Read by showAnimation, hideAnimation and the delayed hide check; it changes when a fade
     * starts, not when it ends.
     */
    private boolean mIsShown = false;

    private OnSubscriptionSingleBannerEventListener mSubscriptionSingleBannerEventListener;

    public interface OnSubscriptionSingleBannerEventListener {
        void onSubscriptionSingleBannerClicked();
    }

    public SubscriptionSingleBannerLayout(Context context) {
        super(context);
    }

    public SubscriptionSingleBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionSingleBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The fields are set only when the inflated children carry the point banner's ids, which
        // this class reuses.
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


        // The handler reads the listener field at click time, so a listener registered later still
        // gets clicks and none registered means the click is ignored.
        setOnClickListener(v -> {
            if (mSubscriptionSingleBannerEventListener != null)
                mSubscriptionSingleBannerEventListener.onSubscriptionSingleBannerClicked();
        });

        setAlpha(0);
        setVisibility(View.GONE);
    }

    public void setSubscriptionSingleBannerEventListener(OnSubscriptionSingleBannerEventListener l) {
        mSubscriptionSingleBannerEventListener = l;
    }

    public int getTextWidth() {
        return mContents.getTextWidth();
    }
    
    public void showAnimation() {

        // While already shown, repeat calls do nothing, so a running fade-in is not restarted from
        // alpha 0.
        if (!mIsShown) {

            setVisibility(View.VISIBLE);
            setAlpha(0);

            GlobalAnimator.animateView(this, 0.23f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolderList) {
                    propertyValuesHolderList.add(GlobalAnimator.getAlphaHolder(1f));
                }
            });

            mIsShown = true;
        }
    }

    public void hideAnimation() {

        if (mIsShown) {

            GlobalAnimator.animateView(this, 0.23f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolderList) {
                    propertyValuesHolderList.add(GlobalAnimator.getAlphaHolder(0f));
                }
            });

            // Clearing the flag now lets a show during the fade pass its guard and makes the
            // delayed check skip the GONE step.
            mIsShown = false;

            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            // Hide then show within 230 ms leaves the flag set, so the banner
                            // stays visible; hide, show, hide posts two checks and both set GONE.
                            if (!mIsShown)
                                hideBanner();
                        }
                    },
                    230);
        }
    }

    protected void hideBanner() {
        setVisibility(View.GONE);
    }

    /**
     * Overrides View.isShown, so callers get this flag instead of actual on-screen visibility.
     */
    public boolean isShown() {
        return mIsShown;
    }

}
