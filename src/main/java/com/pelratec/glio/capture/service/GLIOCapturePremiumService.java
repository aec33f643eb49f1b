/*
 * Defines premium and in-app purchase hooks with inert defaults, such as no banner, no shop view,
 * nothing owned and sizes of zero. These hooks are overridden by a class whose name is read from
 * the "premiumServiceClass" default. newService creates that class once, getService returns it,
 * and releaseService drops it. Callers rely on getOwnedFilter to decide whether a capture filter
 * may be used, and on onBackPressed to learn whether an open shop view should take the back key.
 * The default present and release methods still run their completion runnables, so caller flows
 * continue when nothing is shown.
 */
package com.pelratec.glio.capture.service;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelratec.glio.camera.GLIOCameraDefaults;
import com.pelratec.glio.capture.model.GLIOCaptureFilter;

import java.util.HashMap;

public class GLIOCapturePremiumService {

    private static final String TAG = "CapturePremiumService";

	// * Singleton
	public static GLIOCapturePremiumService sharedInstance;
	public static GLIOCapturePremiumService getService() {
		return sharedInstance;
	}
	
	public static void newService() {
		if (sharedInstance == null) {
			
			// No fallback instance exists: if the lookup, class loading or instantiation throws,
			// the error is printed and getService keeps returning null.
			try {
				Class<GLIOCapturePremiumService> cls = (Class<GLIOCapturePremiumService>) Class.forName( GLIOCameraDefaults.getString("premiumServiceClass") );
				sharedInstance = cls.newInstance();
			} catch (Exception e) { e.printStackTrace(); }
			
		}
	}

	public static void releaseService() {
		sharedInstance = null;
	}

	// * Methods
	
	// Default implementations, overridden by the configured service class
    public boolean isInAppBannerShown() {
        return false;
    }
    public void animateInAppBanner( View inAppBannerView ) {}
    public View getInAppBanner( Context context, InAppType iapType ) {
        return null;
    }

    public int getInAppBannerHeight( InAppType iapType ) {
        return 0;
    }
    public int getInAppBannerWidth( InAppType iapType ) {
        return 0;
    }

    public View getShopView() {
        return null;
    }
    public void animateShopView(View shopView, HashMap<String, String> params, Runnable completion ) {}
    /**
     * The completion runs at once, before returning null, because no view is shown to wait on.
     */
    public View presentShopView( ViewGroup viewToPresent, InAppType iapTtype, Runnable completion ) {
        if ( completion != null ) completion.run();
        return null;
    }
    public View presentShopViewWithoutAnimation( ViewGroup viewToPresent, InAppType iapTtype,
                                                 Runnable runnableWithAnimation, Runnable completion ) {
        // At most one runnable runs. The animation runnable takes priority, and completion runs
        // only when no animation runnable is given.
        if ( runnableWithAnimation != null ) {
            runnableWithAnimation.run();
        } else if ( completion != null ) {
            completion.run();
        }
        return null;
    }

    public void releaseShopView( View shopView, Runnable completion ) {
        if ( completion != null ) completion.run();
    }

    public View presentInAppView(Context context, ViewGroup containerView, String bannerID, Runnable completion,
                                 Runnable active) {
        return null;
    }
    public void releaseInAppView( Runnable completion ) {}

    public boolean getOwnedInApp(InAppType type) {
        return false;
    }

    public boolean getFreed(FreeType type ) {
        return false;
    }
    public void showFreeDialog( FreeType freeType, String reviewUrl ) {}

    public void performOwnedInApp(String[] productIDArray) {}

    public void setServiceCallback( Callback callback ) {}

    public enum InAppType {
        LAYOUT, FILTER, FULL, SETTING
    }

    public enum FreeType {
        FILTER
    }

    // Interface
    public interface Callback {
        public void premiumServiceShopWillAppear(GLIOCapturePremiumService premiumService, View shopView);
        public void premiumServiceShopWillClose( GLIOCapturePremiumService premiumService, View shopView);
        public void premiumServicePurchased(GLIOCapturePremiumService premiumService, InAppType type);
        public void premiumServiceFreed(GLIOCapturePremiumService premiumService, FreeType freeType);
    }

    /**
     * The flags are checked in order, so a filter marked both premium and freeWithReview needs the
     * FILTER purchase. A filter with none of the three flags is always owned.
     */
    public boolean getOwnedFilter(GLIOCaptureFilter filter) {
        if ( filter.premium ) {
            return getOwnedInApp(InAppType.FILTER);
        } else if ( filter.freeWithReview ) {
            return getFreed( FreeType.FILTER );
        } else if ( filter.freeAfterInstagram ) {
            return filter.isObtained();
        } else {
            return true;
        }
    }

    /**
     * True means a shop view is open and the back press is consumed; with the base getShopView
     * this is always false.
     */
    public boolean onBackPressed() {
        if ( getShopView() != null ) {
            return true;
        }
        return false;
    }

}
