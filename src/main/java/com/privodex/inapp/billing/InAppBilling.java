/*
 * Abstract base for billing backends. Subclasses implement binding, lifecycle, price sync and
 * purchase, while the base keeps a weak reference to the application, forwards ownership changes
 * to InAppService and manages a dimming overlay that blocks touches. initService succeeds
 * immediately unless a subclass overrides it. attachOverlayView and detachOverlayView both find
 * the overlay by its tag on the current activity's root view, so they pair across calls without
 * holding a reference to it.
 */
package com.privodex.inapp.billing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.pelratec.control.app.ControlActivity;
import com.pelratec.control.app.ControlApplication;
import com.privodex.global.GlobalControl;
import com.privodex.inapp.InAppService;

import java.lang.ref.WeakReference;
import java.util.Date;

public abstract class InAppBilling {

    /**
     * Weak, so the billing object does not keep the application alive.
     */
    protected WeakReference<ControlApplication> sharedApplication;
    protected ControlActivity purchasingActivity;

    public interface OnPurchaseListener {
        void onPurchaseComplete(String key);
        void onPurchaseError(String key, int type);
    }

    /**
     * The publicKey argument is ignored here.
     */
    public void register(ControlApplication sharedApplication, String publicKey) {
        this.sharedApplication = new WeakReference<>(sharedApplication);
    }

    public void setOwned(boolean isOwned, String key) {
        InAppService.setOwned(isOwned, key);
    }

    public void setOwned(boolean isOwned, String key, Date limitDate) {
        InAppService.setOwned(isOwned, key, limitDate);
    }

    public abstract void bindService(Context context);
    public abstract void unbindService(Context context);

    public abstract void syncPriceString(String[] key);

    /**
     * By default runs the success callback synchronously and never the failure one; a null
     * callback is skipped.
     */
    public void initService(Context context, Runnable successRunnable, Runnable failRunnable) {
        if (successRunnable != null) {
            successRunnable.run();
        }
    }
    public abstract void startService(Context context);
    public abstract void resumeService(Context context);
    public abstract void pauseService(Context context);
    public abstract void stopService(Context context);

    public abstract void purchase(String key, final OnPurchaseListener onPurchaseListener);

    public void attachOverlayView() {
        // Does nothing when there is no current activity.
        if (!GlobalControl.isCurrentActivity()) return;
        Activity activity = GlobalControl.getCurrentActivity();
        View contentView = activity.findViewById(android.R.id.content).getRootView();

        if (contentView != null && contentView instanceof ViewGroup) {
            // 콘텐츠 루트뷰에 붙여야한다. 이후 검색을 용이하게 하기 위해 태그를 부여한다.
            ViewGroup contentViewGroup = ((ViewGroup) contentView);

            View view = contentViewGroup.findViewWithTag("billingOverlayView");
            // The tag lookup means repeated calls add only one overlay.
            if (view == null) {
                view = new View(contentViewGroup.getContext());
                // An empty click listener makes the overlay clickable, so it consumes taps instead
                // of passing them to the views beneath.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                view.setTag("billingOverlayView");
                // Black at alpha 100 of 255, roughly 39% opacity.
                view.setBackgroundColor(Color.argb(100, 0, 0, 0));

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(params);

                contentViewGroup.addView(view);
            }

        }
    }
    public void detachOverlayView() {
        if (!GlobalControl.isCurrentActivity()) return;
        Activity activity = GlobalControl.getCurrentActivity();
        View contentView = activity.findViewById(android.R.id.content).getRootView();

        if (contentView != null && contentView instanceof ViewGroup) {
            ViewGroup contentViewGroup = ((ViewGroup) contentView);

            // Does nothing when no overlay is attached.
            View view = contentViewGroup.findViewWithTag("billingOverlayView");

            if (view != null) {
                contentViewGroup.removeView(view);
            }
        }
    }

}
