/*
 * Defines the premium-purchase service with do-nothing defaults: nothing is owned or freed, views
 * come back null, banner height is zero, and completion runnables run at once. newService loads
 * the concrete class named by premiumServiceClass in the defaults by reflection and keeps it as a
 * shared singleton until releaseService. getOwnedFilter is built on getOwnedInApp and getFreed, so
 * a subclass that overrides those two also changes filter access.
 */
package com.privodex.gl.capture.service;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.gl.camera.GLCameraDefaults;
import com.privodex.gl.capture.model.GLCaptureFilter;
import com.privodex.inapp.AbstractInAppView;

import java.util.HashMap;

public class GLCapturePremiumService {

    private static final String TAG = "CapturePremiumService";

    public enum FreeType {
        FILTER,
    }

    public enum InAppType {
        LAYOUT,
        FILTER,
        FULL,
        SETTING,
    }

    /**
     * Events a subclass can report when its shop opens or closes, a purchase completes or a free
     * unlock is granted; this base does not store the callback.
     */
    public interface Callback {
        void premiumServiceShopWillAppear(GLCapturePremiumService premiumService, View shopDialogView);
        void premiumServiceShopWillClose(GLCapturePremiumService premiumService, View shopDialogView);
        void premiumServicePurchased(GLCapturePremiumService premiumService, InAppType type);
        void premiumServiceFreed(GLCapturePremiumService premiumService, FreeType type);
    }

    // Service
    public static GLCapturePremiumService sharedInstance;

    public static void newService() {

        if (sharedInstance == null) {
            try {
                // If loading or casting fails, the exception is only printed and sharedInstance
                // stays null, so callers of getService must handle null.
                sharedInstance = (GLCapturePremiumService) Class.forName(GLCameraDefaults.getString("premiumServiceClass")).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static GLCapturePremiumService getService() {
        return sharedInstance;
    }

    public static void releaseService() {
        sharedInstance = null;
    }

    public void setServiceCallback(GLCapturePremiumService.Callback serviceCallback) {}

    public boolean getOwnedInApp(GLCapturePremiumService.InAppType type) {
        return false;
    }

    public boolean getFreed(GLCapturePremiumService.FreeType type) {
        return false;
    }

    public boolean getOwnedFilter(GLCaptureFilter filter) {
        // Premium is checked before freeWithReview, so a filter with both flags needs the FILTER
        // purchase, and a filter with neither is always owned; with these base defaults only plain
        // filters return true.
        if (filter.premium) {
            return getOwnedInApp(InAppType.FILTER);
        } else if (filter.freeWithReview) {
            return getFreed(FreeType.FILTER);
        }

        return true;
    }

    public void showFreeDialog(FreeType type, String ratePopupText) {

    }

    public AbstractInAppView presentInAppView(Context context, ViewGroup rootLayout, String range, Runnable willShowRunnable, Runnable willReleaseRunnable) {
        return null;
    }

    public void releaseInAppView(Runnable onCloseRunnable) {
    }

    public void performOwnedInApp(String[] ownedProductIds) {

    }

    public int getInAppBannerHeight(InAppType type) {
        return 0;
    }

    public View getInAppBanner(Context context, InAppType type) {
        return null;
    }

    public void animateInAppBanner(View bannerView) {

    }

    public View getShopView() {
        return null;
    }

    public View presentShopView(ViewGroup rootLayout, InAppType shopViewType, Runnable completion) {

        // The completion still runs even though no shop is shown, so a caller waiting on it can go
        // on.
        if (completion != null) {
            completion.run();
        }

        return null;
    }

    public View presentShopViewWithoutAnimation(ViewGroup rootLayout, InAppType shopViewType, Runnable onPresentedRunnable, Runnable willShowRunnable) {

        // Both runnables run in order, first the presented one and then the will-show one.
        if (onPresentedRunnable != null) {
            onPresentedRunnable.run();
        }

        if (willShowRunnable != null) {
            willShowRunnable.run();
        }

        return null;
    }


    public void animateShopView(View shopView, HashMap<String, String> eventAttrs, Runnable closeRunnable) {

    }

    public void releaseShopView(View shopView, Runnable closeShopDialogRunnable) {

        if (closeShopDialogRunnable != null) {
            closeShopDialogRunnable.run();
        }

    }

    public boolean onBackPressed() {

        // Back is consumed only while a shop view exists; the base getShopView returns null, so
        // here the result is false.
        if (getShopView() != null) {
            return true;
        }

        return false;
    }

}
