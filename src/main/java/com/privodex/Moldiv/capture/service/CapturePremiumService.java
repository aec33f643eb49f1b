/*
 * Connects the capture screen's premium hooks to the subscription layout and the payment and
 * free-unlock helpers. Each present method builds an option map (accessPoint, plus targetInAppKey
 * or ignoreBackground), inflates a full-size SubscriptionLayout into the parent, stores it in
 * mSubscriptionLayout, logs the route, and animates it in. releaseShopView later dismisses,
 * destroys and detaches that same stored layout and clears the field. Ownership questions go to
 * GlobalPayment and InAppFree. Purchase results are mapped to an InAppType and reported through
 * the callback installed by setServiceCallback.
 */
package com.privodex.Moldiv.capture.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.payment.inapp.InAppFree;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.pelratec.GlobalInteraction;
import com.pelratec.glio.capture.service.GLIOCapturePremiumService;

import java.util.HashMap;

public class CapturePremiumService
        extends GLIOCapturePremiumService
        implements SubscriptionLayout.OnSubscriptionEventListener {

    private static final String TAG = "CapturePremiumService";

    /**
     * Receives shop appear/close, purchase and free events; it stays null until setServiceCallback
     * is called, and the null-guarded calls below then do nothing.
     */
    public GLIOCapturePremiumService.Callback callback;
    /**
     * The one subscription layout being presented. Each present method overwrites it and
     * releaseShopView sets it back to null, so isInAppBannerShown and onBackPressed report false
     * while none is attached.
     */
    private SubscriptionLayout mSubscriptionLayout;

    /**
     * Only LAYOUT maps to the LAYOUT banner type; every other value, FULL included, falls through
     * to FILTER.
     */
    private InAppBanner.Type getInAppBannerType(GLIOCapturePremiumService.InAppType inAppType) {
        InAppBanner.Type returnType;
        if (inAppType == GLIOCapturePremiumService.InAppType.LAYOUT) {
            returnType = InAppBanner.Type.LAYOUT;
        }
        else {
            returnType = InAppBanner.Type.FILTER;
        }

        return returnType;
    }

    /**
     * Logging runs inside GlobalLog.performSafety and fires only when the map holds a non-null
     * accessPoint, which fills all three route params; for example "CameraFilters" gives Route,
     * RoutePurchaseTry and RoutePurchaseDone all set to "CameraFilters".
     */
    private void subscriptionLog(final HashMap<String, String> option) {
        GlobalLog.performSafety(new Runnable() {
            @Override
            public void run() {
                if (option != null && option.get("accessPoint") != null) {
                    String accessPoint = option.get("accessPoint");
                    GlobalLog.readyEvent("PremiumSubscription",
                            GlobalLog.getParams(
                                    "Route", accessPoint,
                                    "RoutePurchaseTry", accessPoint,
                                    "RoutePurchaseDone", accessPoint
                            )
                    );
                }
            }
        });
    }

    /**
     * The view must be a SubscriptionBannerLayout or the cast throws ClassCastException; no
     * completion is passed, so nothing runs when the pop animation ends.
     */
    @Override
    public void animateInAppBanner(View view) {
        ((SubscriptionBannerLayout) view).animatePopWithCompletion(null);
    }

    /**
     * FILTER checks the per-key free flag "Filter", the same key showFreeDialog passes to
     * InAppFree; any other type uses the general free flag.
     */
    @Override
    public boolean getFreed(FreeType freeType) {
        if (freeType == FreeType.FILTER) {
            return InAppFree.getFreedForKey("Filter");
        }
        else {
            return InAppFree.getFreed();
        }
    }

    @Override
    public View getInAppBanner(Context context, GLIOCapturePremiumService.InAppType inAppType) {
        // Every type gets the same square banner, inflated with no parent, so the caller must
        // attach it and size it from the width and height methods.
        return LayoutInflater.from(context).inflate(R.layout.subscription_banner_square, null);
    }

    @Override
    public int getInAppBannerHeight(GLIOCapturePremiumService.InAppType inAppType) {
        // The banner is a fixed 203 by 62 unit box, converted to pixels by GlobalResource.getPxInt
        // whatever the type.
        return GlobalResource.getPxInt(62.0f);
    }

    @Override
    public int getInAppBannerWidth(GLIOCapturePremiumService.InAppType inAppType) {
        return GlobalResource.getPxInt(203.0f);
    }

    @Override
    public boolean getOwnedInApp(GLIOCapturePremiumService.InAppType inAppType) {
        // FILTER and LAYOUT each check their own single-purchase key; FULL and any other value
        // require the premium ownership check.
        if (inAppType == InAppType.FILTER) {
            return GlobalPayment.ownedFunctionKey("moldiv.iap002.effect");
        }
        else if (inAppType == InAppType.LAYOUT) {
            return GlobalPayment.ownedFunctionKey("moldiv.iap001.frame");
        }
        else {
            return GlobalPayment.ownedPremium();
        }
    }

    @Override
    public boolean isInAppBannerShown() {
        return (mSubscriptionLayout != null && mSubscriptionLayout.isShown());
    }

    @Override
    public void onBackButtonClicked() {
        onInAppSubscriptionLayoutClosed();
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only while a layout is attached and shown; closing is left to
        // the callback rather than removing the view here.
        if (mSubscriptionLayout != null && mSubscriptionLayout.isShown()) {
            onInAppSubscriptionLayoutClosed();
            return true;
        }

        return false;
    }

    public void onInAppShopViewPurchased(View view, String[] productIdentifiers) {
        // Purchases reported by the shop view go through the same identifier mapping as
        // performOwnedInApp.
        performOwnedInApp(productIdentifiers);
    }

    public void onInAppSubscriptionLayoutClosed() {
        if (callback != null) {
            // The layout is not removed here; the callback gets the current layout, which is null
            // if none has been presented.
            callback.premiumServiceShopWillClose(this, mSubscriptionLayout);
        }
    }

    @Override
    public void onPurchaseSuccess() {
        // 구독 성공
        if (GlobalPayment.ownedPremium()) {
            if (callback != null) {
                callback.premiumServicePurchased(this, InAppType.FULL);
            }
        }
    }

    @Override
    public void performOwnedInApp(String[] productIdentifiers) {
        boolean full = false;
        boolean filter = false;
        boolean layout = false;

        // Unknown identifiers are ignored and an empty array sends nothing. Either full key marks
        // FULL, which suppresses the FILTER and LAYOUT reports; without it both may fire, e.g.
        // frame plus effect sends FILTER then LAYOUT.
        for (String productIdentifier : productIdentifiers) {
            if (productIdentifier.equals("moldiv.iap004.full") ||
                productIdentifier.equals("moldiv.iap005.full2")) {
                full = true;
            }
            else if (productIdentifier.equals("moldiv.iap001.frame")) {
                layout = true;
            }
            else if (productIdentifier.equals("moldiv.iap002.effect")) {
                filter = true;
            }
        }

        if (full) {
            if (callback != null) {
                callback.premiumServicePurchased(this, InAppType.FULL);
            }
        }
        else {
            if (filter) {
                if (callback != null) {
                    callback.premiumServicePurchased(this, InAppType.FILTER);
                }
            }

            if (layout) {
                if (callback != null) {
                    callback.premiumServicePurchased(this, InAppType.LAYOUT);
                }
            }
        }
    }

    @Override
    public View presentInAppView(Context context, ViewGroup parentView, String accessPoint, Runnable presentStartCompletion, Runnable presentCompletion) {
        // Inflation uses parentView's context. Order matters: the layout is attached first, then
        // presentStartCompletion runs, the callback is told the shop will appear, the route is
        // logged, and the animation starts.
        HashMap<String, String> option = new HashMap<String, String>();
        option.put("accessPoint", accessPoint);

        // subscription layout 생성
        mSubscriptionLayout = (SubscriptionLayout) LayoutInflater.from(parentView.getContext())
                .inflate(com.privodex.R.layout.subscription_layout, null);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSubscriptionLayout.setLayoutParams(layoutParams);
        mSubscriptionLayout.eventListener = this;
        parentView.addView(mSubscriptionLayout);

        if (presentStartCompletion != null) {
            presentStartCompletion.run();
        }

        if (callback != null) {
            callback.premiumServiceShopWillAppear(this, mSubscriptionLayout);
        }

        subscriptionLog(option);
        // When the presentation finishes, the caller's completion runs first and only then is the
        // global event block ended.
        mSubscriptionLayout.presentWithOption(option, new Runnable() {
            @Override
            public void run() {
                if (presentCompletion != null) {
                    presentCompletion.run();
                }

                GlobalInteraction.endIgnoringAllEvents();
            }
        });

        return mSubscriptionLayout;
    }

    @Override
    public View presentShopView(ViewGroup parentView, GLIOCapturePremiumService.InAppType type, final Runnable presentCompletion) {
        HashMap<String, String> option = new HashMap<>();

        // LAYOUT targets the frame key from CameraMagazine and FILTER targets the effect key from
        // CameraFilters; anything else opens from CameraSettings with no target key and
        // ignoreBackground set to "true".
        if (type == InAppType.LAYOUT) {
            option.put("targetInAppKey", "moldiv.iap001.frame");
            option.put("accessPoint", "CameraMagazine");
        }
        else if (type == InAppType.FILTER) {
            option.put("targetInAppKey", "moldiv.iap002.effect");
            option.put("accessPoint", "CameraFilters");
        }
        else {
            // Ignore the contents background.
            option.put("accessPoint", "CameraSettings");
            option.put("ignoreBackground", String.valueOf(true));
        }

        // subscription layout 생성
        mSubscriptionLayout = (SubscriptionLayout) LayoutInflater.from(parentView.getContext())
                .inflate(com.privodex.R.layout.subscription_layout, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSubscriptionLayout.setLayoutParams(layoutParams);
        mSubscriptionLayout.eventListener = this;
        parentView.addView(mSubscriptionLayout);

        if (callback != null) {
            callback.premiumServiceShopWillAppear(this, mSubscriptionLayout);
        }

        subscriptionLog(option);
        mSubscriptionLayout.presentWithOption(option, new Runnable() {
            @Override
            public void run() {
                if (presentCompletion != null) {
                    presentCompletion.run();
                }

                GlobalInteraction.endIgnoringAllEvents();
            }
        });

        return mSubscriptionLayout;
    }

    @Override
    public View presentShopViewWithoutAnimation(ViewGroup parentView, GLIOCapturePremiumService.InAppType type, Runnable shopAlreadyExist, final Runnable presentCompletion) {
        HashMap<String, String> option = new HashMap<>();

        if (type == InAppType.LAYOUT) {
            option.put("targetInAppKey", "moldiv.iap001.frame");
            option.put("accessPoint", "CameraMagazine");
        }
        else if (type == InAppType.FILTER) {
            option.put("targetInAppKey", "moldiv.iap002.effect");
            option.put("accessPoint", "CameraFilters");
        }
        else {
            // Ignore the contents background.
            option.put("accessPoint", "CameraSettings");
            option.put("ignoreBackground", String.valueOf(true));
        }

        // subscription layout 생성
        mSubscriptionLayout = (SubscriptionLayout) LayoutInflater.from(parentView.getContext())
                .inflate(com.privodex.R.layout.subscription_layout, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSubscriptionLayout.setLayoutParams(layoutParams);
        mSubscriptionLayout.eventListener = this;
        parentView.addView(mSubscriptionLayout);

        if (shopAlreadyExist != null) {
            shopAlreadyExist.run();
        }

        subscriptionLog(option);
        mSubscriptionLayout.presentWithOption(option, new Runnable() {
            @Override
            public void run() {
                if (presentCompletion != null) {
                    presentCompletion.run();
                }

                GlobalInteraction.endIgnoringAllEvents();
            }
        });

        return mSubscriptionLayout;
    }

    @Override
    public void releaseShopView(View view, final Runnable completion) {
        // The parent is captured before dismissing so the layout can be removed from it once the
        // dismiss animation ends. After that the layout is destroyed and detached, the field is
        // cleared, the event block is ended, and completion runs last.
        final ViewGroup superview = (ViewGroup) view.getParent();
        mSubscriptionLayout.dismiss(new Runnable() {
            @Override
            public void run() {
                mSubscriptionLayout.destroy();
                superview.removeView(mSubscriptionLayout);
                mSubscriptionLayout = null;

                GlobalInteraction.endIgnoringAllEvents();

                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    @Override
    public void setServiceCallback(GLIOCapturePremiumService.Callback callback) {
        // Replaces any earlier callback; passing null silences the guarded notifications.
        this.callback = callback;
    }

    @Override
    public void showFreeDialog(final GLIOCapturePremiumService.FreeType freeType, String title) {
        // The dialog always uses the "Filter" key whatever freeType is, and premiumServiceFreed is
        // sent with the original freeType only when the dialog reports isFreed.
        InAppFree.showDialog(new InAppFree.OnDialogListener() {
            @Override
            public void onDialogComplete(boolean isFreed) {
                if (isFreed) {
                    callback.premiumServiceFreed(CapturePremiumService.this, freeType);
                }
            }
        }, title, "Filter", "TellFriend_HeavyRain", true, 0.0f);
    }

}
