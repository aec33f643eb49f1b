/*
 * Base view for ad banners: it records whether it is attached to a window, declares the load and
 * lifecycle hooks a concrete banner must implement, and reports load results to one optional
 * listener. Both report methods post their callback through AppThread on the MAIN type with a 0.2f
 * argument. The listener is read when that runnable runs, so clearing it before then drops the
 * callback.
 */
package com.privodex.payment.ad.banner;

import android.content.Context;
import android.view.ViewGroup;

import com.privodex.app.AppThread;

public abstract class AdAbstractBanner extends ViewGroup {

    public interface OnAdBannerListener {
        void onAdLoaded();
        void onAdError(Error error);
    }

    /**
     * Set true in onAttachedToWindow and false in onDetachedFromWindow; subclasses that override
     * those methods must call super to keep it current.
     */
    protected boolean attached;
    private OnAdBannerListener onAdBannerListener;

    public AdAbstractBanner(Context context) {
        super(context);
    }

    abstract void resetAd();
    abstract void loadAd(boolean immediately);

    abstract void pause();
    abstract void resume();
    abstract void destroy();

    public void release() {

    }

    @Override
    protected void finalize() throws Throwable {
        // Calls release so that a subclass's cleanup also runs when the garbage collector
        // finalizes the view.
        release();
        super.finalize();
    }

    public boolean isAttached() {
        return attached;
    }

    @Override
    protected void onAttachedToWindow() {
        attached = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    /**
     * Places no children; a subclass that adds child views must override this to position them.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    public void setOnAdBannerListener(OnAdBannerListener onAdBannerListener) {
        this.onAdBannerListener = onAdBannerListener;
    }

    /**
     * The key becomes the message of a java.lang.Error handed to onAdError.
     */
    protected void performAdError(final String key) {
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if ( onAdBannerListener != null ) {
                    onAdBannerListener.onAdError(new Error(key));
                }
            }
        }, AppThread.Type.MAIN, 0.2f);
    }

    protected void performAdLoaded() {
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if ( onAdBannerListener != null ) {
                    onAdBannerListener.onAdLoaded();
                }
            }
        }, AppThread.Type.MAIN, 0.2f);
    }

}
