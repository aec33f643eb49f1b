/*
 * Base view group for ad banners. It tracks whether the view is attached to a window and holds a
 * single listener. Load and error notifications reach that listener as runnables posted through
 * GlobalThread to the main thread with a 0.2f argument. Subclasses must implement the
 * package-private load, pause, resume, destroy and reset hooks. finalize() calls release() as a
 * last cleanup.
 */
package com.privodex.ad.banner;

import android.content.Context;
import android.view.ViewGroup;

import com.privodex.global.GlobalThread;

public abstract class AdAbstractBanner extends ViewGroup {

    public interface OnAdBannerListener {

        public void onAdLoaded();
        public void onAdError(Error error);

    }

    /**
     * desc is wrapped in a java.lang.Error that is delivered, not thrown. The listener is read
     * when the runnable runs, not when it is posted, so a listener cleared in between receives
     * nothing.
     */
    protected void performAdError(final String desc) {
        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (onAdBannerListener != null) {
                    onAdBannerListener.onAdError(new Error(desc));
                }
            }
        }, GlobalThread.Type.MAIN, 0.2f);
    }

    protected void performAdLoaded() {
        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (onAdBannerListener != null) {
                    onAdBannerListener.onAdLoaded();
                }
            }
        }, GlobalThread.Type.MAIN, 0.2f);
    }

    /**
     * 멤버 변수
     */
    // 노티 리스너
    private OnAdBannerListener onAdBannerListener;
    /**
     * Only one listener is held: a later call replaces the earlier one, and null silences both
     * notifications.
     */
    public void setOnAdBannerListener(OnAdBannerListener onAdBannerListener) {
        this.onAdBannerListener = onAdBannerListener;
    }

    /**
     * 멤버 변수
     */
    // 윈도우 부착 여부
    protected boolean attached;

    /**
     * 생성자
     */
    // Context... 컨텍스트
    public AdAbstractBanner(Context context) {
        super(context);
    }

    /**
     * 함수
     */
    @Override
    protected void finalize() throws Throwable {
        // Overrides of release() also run here when the object is finalized, so an override must
        // tolerate being called a second time.
        release();
        super.finalize();
    }

    public boolean isAttached() {
        return attached;
    }

    public void release() {
    }

    /**
     * Empty here, so subclasses that add children must override it or those children are never
     * positioned.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onAttachedToWindow() {
        // attached mirrors window attachment, so subclasses overriding these callbacks must call
        // super to keep isAttached() accurate.
        attached = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    /**
     * 비공개 함수
     */
    abstract void loadAd(boolean forceReload);
    /**
     * These hooks are package-private, so only classes in this package can call them through the
     * base type; AdNativeMediumBanner makes its implementations public.
     */
    abstract void pause();
    abstract void resume();
    abstract void destroy();
    abstract void resetAd();

}
