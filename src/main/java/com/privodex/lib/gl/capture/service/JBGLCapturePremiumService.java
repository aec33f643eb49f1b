/*
 * Declares the premium and shop service used by the capture screen and gives a default
 * implementation. By default nothing is owned or freed, shop and banner methods return no view and
 * a zero height, and supplied runnables run at once. newService creates the class named by
 * "premiumServiceClass" in JBGLCameraDefaults by reflection, so a subclass supplies real behaviour
 * by overriding these methods. getOwnedFilter builds filter access on the overridable
 * getOwnedInApp and getFreed. Callback declares the shop-appear, shop-close, purchase and free
 * notifications that such a subclass can report.
 */
package com.privodex.lib.gl.capture.service;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.lib.gl.camera.JBGLCameraDefaults;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;

import java.util.HashMap;

public class JBGLCapturePremiumService {

    //===============================+
    //              ENUM
    //+==============================+

    public enum InAppType {
        LAYOUT, FILTER, FULL, SETTING
    }

    public enum FreeType {
        FILTER
    }


    //===============================+
    //            INTERFACE
    //+==============================+

    public interface Callback {
        void premiumServiceShopWillAppear(JBGLCapturePremiumService service, View shopView);
        void premiumServiceShopWillClose(JBGLCapturePremiumService service, View shopView);
        void premiumServicePurchased(JBGLCapturePremiumService service, InAppType inAppType);
        void premiumServiceFreed(JBGLCapturePremiumService service, FreeType freeType);
    }



    private static final String TAG = "CapturePremiumService";

    /**
     * Public and mutable, so any code can replace or clear the instance directly.
     */
    public static JBGLCapturePremiumService sharedInstance;


    // Instance
    public static JBGLCapturePremiumService getService() {
        return sharedInstance;
    }

    // New
    public static void newService() {
        if (sharedInstance == null) {
            try {
                // Unlike the log service, there is no fallback. A missing key or a failed
                // reflective creation prints the stack trace and leaves sharedInstance null, so
                // getService callers must handle null.
                sharedInstance = (JBGLCapturePremiumService)Class.forName(JBGLCameraDefaults.getString("premiumServiceClass")).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void releaseService() {
        sharedInstance = null;
    }

    // Get owned
    public boolean getOwnedInApp(InAppType inAppType) {
        // The base class reports every in-app product as not owned, so premium filters stay locked
        // unless a subclass overrides this.
        return false;
    }

    public boolean getFreed(FreeType freeType) {
        return false;
    }

    public boolean getOwnedFilter(JBGLCaptureFilter filter) {
        // The premium check runs first. A filter flagged both premium and freeWithReview is judged
        // only by ownership of InAppType.FILTER. A filter with neither flag is always available.
        if (filter.premium) {
            // 프리미엄 필터
            return getOwnedInApp(InAppType.FILTER);
        } else if (filter.freeWithReview) {
            // 리뷰 필터
            return getFreed(FreeType.FILTER);
        } else {
            // 일반 필터
            return true;
        }
    }

    //===============================+
    //              SHOP
    //+==============================+

    // Free dialog
    public void showFreeDialog(FreeType freeType, String freeCode) { }

    // Callback
    public void setServiceCallback(Callback callback) { }

    // Present
    public View presentShopView(ViewGroup parentView, InAppType productType, Runnable runnable) {
        // No shop is shown, so the runnable runs synchronously before returning, and callers get a
        // null view.
        if (runnable != null) runnable.run();
        return null;
    }

    /**
     * The runnable runs first and the completion second, both synchronously, before null is
     * returned.
     */
    public View presentShopViewWithoutAnimation(ViewGroup parentView, InAppType productType, Runnable runnable, Runnable completion) {
        if (runnable != null) runnable.run();
        if (completion != null) completion.run();
        return null;
    }

    // Animate shopView
    public void animateShopView(View shopView, HashMap<String, String> parameters, Runnable completion) { }

    // Release
    public void releaseShopView(View shopView, Runnable completion) { if (completion != null) completion.run(); }

    // Getter
    public View getShopView () { return null; }

    // Back pressed
    public boolean onBackPressed() { return getShopView() != null; }

    //===============================+
    //             INAPP
    //+==============================+

    // InApp banner
    public View getInAppBanner(Context context, InAppType productType) { return null; }
    /**
     * A height of 0 means callers reserve no space for the banner that getInAppBanner never
     * creates in the base class.
     */
    public int getInAppBannerHeight(InAppType productType) { return 0; }
    public void animateInAppBanner(View inAppView) { }
    public void releaseInAppView() { }

    // Purchase
    public void performOwnedInApp(String[] productIds)
    { }
}
