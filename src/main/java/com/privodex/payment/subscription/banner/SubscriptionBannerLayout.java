/*
 * Base banner view that sends a click on itself to a registered listener and keeps a shown flag
 * that subclasses check before showing or hiding. The click handler is attached in
 * onFinishInflate, so clicks reach the listener only after inflation; destroy drops the listener.
 * Here showAnimation and hideAnimation switch alpha and visibility at once, while
 * SubscriptionPointBannerLayout overrides them to fade.
 */
package com.privodex.payment.subscription.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.ui.ref.RefConstraintLayout;

public class SubscriptionBannerLayout extends RefConstraintLayout {

    private boolean mIsShown = false;
    private boolean mIsAnimating = false;

    protected OnSubscriptionBannerEventListener mSubscriptionBannerEventListener;

    public interface OnSubscriptionBannerEventListener {
        void onSubscriptionBannerClicked();
    }

    public SubscriptionBannerLayout(Context context) {
        this(context, null);
    }

    public SubscriptionBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOnClickListener(v -> {
            if (mSubscriptionBannerEventListener != null)
                mSubscriptionBannerEventListener.onSubscriptionBannerClicked();
        });
    }

    public void setSubscriptionBannerEventListener(OnSubscriptionBannerEventListener l) {
        mSubscriptionBannerEventListener = l;
    }

    public void destroy() {
        mSubscriptionBannerEventListener = null;
    }

    public void setShown(boolean isShown) {
        mIsShown = isShown;
    }

    /**
     * Overrides View.isShown, so it returns the flag set by setShown rather than whether the view
     * and its ancestors are visible on screen.
     */
    public boolean isShown() {
        return mIsShown;
    }

    /**
     * Returns 0 here; subclasses that hold text contents override it to report the measured title
     * width.
     */
    public int getTextWidth() {
        return 0;
    }

    public void animateTranslationY(boolean isForward, int yDis, long duration) {

    }

    public void animatePopWithCompletion(Runnable completion) {


    }

    public void showAnimation() {
        setAlpha(1);
        setVisibility(View.VISIBLE);

        setShown(true);
    }

    public void hideAnimation() {
        setAlpha(0);
        setVisibility(View.GONE);

        setShown(false);
    }

    protected void hideBanner() {
        setVisibility(View.GONE);
    }

}
