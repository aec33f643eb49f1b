/*
 * Adds a premium subscription banner and a full-screen subscription layout on top of the base edit
 * action controller. When useInApp() is true and premium is not owned, initInAppBanner inflates a
 * hidden, transparent banner and places it on the stage layout at a reference rect. Clicking the
 * banner presents the subscription layout over editLayout. Opening and closing that layout are
 * wrapped in GlobalInteraction begin/end ignoring calls so input stays blocked while it animates.
 * A purchase that grants this controller's in-app key removes the banner and waits for the stage
 * to re-lay out before refreshing subviews, whose animation targets
 * setRefreshSubviewValueHoldersForInApp collects.
 */
package com.privodex.Moldiv.edit.action;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.Moldiv.R;
import com.privodex.aimg.edit.CoordController;
import com.privodex.aimg.edit.view.EditLayout;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.util.PositionUtil;
import com.pelratec.GlobalInteraction;

import java.util.HashMap;
import java.util.List;

/**
 * Extends from the {@link com.privodex.aimg.edit.action.ActionController}.
 *
 */
public class ActionController extends com.privodex.aimg.edit.action.ActionController implements SubscriptionLayout.OnSubscriptionEventListener {

    private static final String TAG = ActionController.class.getSimpleName();

    // Layout
    protected SubscriptionBannerLayout subscriptionBannerLayout;
    /**
     * Non-null from presentInAppSubscriptionLayout until the dismiss animation finishes, and
     * attached to editLayout for that whole time.
     */
    protected SubscriptionLayout subscriptionLayout;

    public ActionController(Context context, OnActionControllerListener listener, Adapter adapter) {
        super(context, listener, adapter);
    }

    /**
     * Detaches the banner from its parent before the base teardown; the subscription layout is not
     * handled here.
     */
    @Override
    public void destroy() {

        // Banner layout
        if (subscriptionBannerLayout != null) {

            // The parent check avoids casting a null parent when the banner has already been
            // detached, as onPurchaseSuccess does.
            if (subscriptionBannerLayout.getParent() != null) {
                ((ViewGroup) subscriptionBannerLayout.getParent()).removeView(subscriptionBannerLayout);
            }
            subscriptionBannerLayout = null;
        }

        super.destroy();
    }

    /**
     * Requires subscriptionLayout to be non-null. Destroying, removing and clearing the field
     * happen only in the completion runnable, so the view stays attached and the field stays set
     * until the dismiss animation ends.
     */
    protected void dismissInAppSubscriptionLayout() {

        subscriptionLayout.dismiss(new Runnable() {

            @Override
            public void run() {

                // Remove layout
                subscriptionLayout.destroy();
                editLayout.removeView(subscriptionLayout);
                subscriptionLayout = null;
                // Ends the input block begun in onInAppSubscriptionLayoutClosed, which is the
                // caller that blocks input before dismissing.
                GlobalInteraction.endIgnoringAllEvents();
            }
        });
    }

    /**
     * Runs from the banner's click listener and opens the full-screen subscription layout.
     */
    protected void inAppBannerClicked() {

        presentInAppSubscriptionLayout();
    }


    //////////////////////////////////////////////////////////////////////////
    /////                                                               //////
    /////                   Subscription Layout                         //////
    /////                                                               //////
    //////////////////////////////////////////////////////////////////////////
    @Override
    protected void initInAppBanner() {

        // If this check fails, no banner is created and subscriptionBannerLayout stays null.
        if (useInApp() && !GlobalPayment.ownedPremium()) {

            Rect frame = getInAppBannerReferenceRect();
            // Sizes the banner to the reference rect; its position comes from setX/setY below, so
            // the banner covers exactly that rect in stage coordinates.
            ConstraintLayout.LayoutParams params = ConstraintLayoutHelper.getParams(frame.width(), frame.height());

            // Inflating with a null root drops the XML root's layout params, so they must be set
            // explicitly on the next line.
            subscriptionBannerLayout = (SubscriptionBannerLayout) LayoutInflater.from(context).inflate(R.layout.subscription_banner_square, null);
            subscriptionBannerLayout.setLayoutParams(params);
            // Starts fully transparent and GONE, so adding it to the stage does not show it yet.
            subscriptionBannerLayout.setAlpha(0);
            subscriptionBannerLayout.setX(frame.left);
            subscriptionBannerLayout.setY(frame.top);
            subscriptionBannerLayout.setVisibility(View.GONE);
            // A clickable banner consumes touches, so taps on it do not reach the stage views
            // underneath.
            subscriptionBannerLayout.setClickable(true);
            subscriptionBannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inAppBannerClicked();
                }
            });

            stageLayout.addView(subscriptionBannerLayout);
        }
    }

    /**
     * Callback from the subscription layout's own back button. It goes through the close path,
     * which blocks input before dismissing.
     */
    @Override
    public void onBackButtonClicked() {
        onInAppSubscriptionLayoutClosed();
    }

    @Override
    public boolean onDoBackPressed() {

        // While the subscription layout is on screen, back closes it and returns true, so the base
        // back handling does not run.
        if (subscriptionLayout != null && subscriptionLayout.isShown()) {

            dismissInAppSubscriptionLayout();
            return true;
        }

        return super.onDoBackPressed();
    }

    /**
     * Blocks input for the length of the dismiss animation; the dismiss completion runnable lifts
     * the block.
     */
    public void onInAppSubscriptionLayoutClosed() {

        GlobalInteraction.beginIgnoringAllEvents();
        dismissInAppSubscriptionLayout();
    }

    /**
     * Does nothing unless the purchase now grants this controller's in-app key, so other purchases
     * leave the banner in place. The subscription layout is not dismissed here.
     */
    @Override
    public void onPurchaseSuccess() {

        if (GlobalPayment.ownedFunctionKey(getInAppKey())) {

            // Recomputed so the overlay rects built in setRefreshSubviewValueHoldersForInApp use
            // the new banner state.
            shownInAppBanner = useInAppBanner();

            stageLayout.removeView(subscriptionBannerLayout);
            subscriptionBannerLayout = null;

            // refreshSubviews waits for the stage relayout callback, so it measures the stage
            // after the banner is gone rather than its old bounds.
            editLayout.requestLayoutOnStageLayoutChange(new EditLayout.OnStageLayoutListener() {

                @Override
                public void OnStageLayoutChanged(boolean changed) {
                    refreshSubviews();
                }
            });
        }
    }

    /**
     * Blocks input, builds the options map, inflates a full-screen subscription layout, registers
     * this controller as its listener, adds it to editLayout, logs the access route, and then
     * presents it.
     */
    @Override
    protected void presentInAppSubscriptionLayout() {

        GlobalInteraction.beginIgnoringAllEvents();

        // Present subscription layout
        HashMap<String, String> options = new HashMap<>();
        options.put("targetInAppKey", getInAppKey());
        options.put("accessPoint", getInAppAccessPointKey());

        subscriptionLayout = (SubscriptionLayout) LayoutInflater.from(context).inflate(com.privodex.R.layout.subscription_layout, null);
        subscriptionLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Registering this controller is how onBackButtonClicked and onPurchaseSuccess get called
        // from the layout.
        subscriptionLayout.eventListener = this;
        editLayout.addView(subscriptionLayout);

        // 로깅 추가
        GlobalLog.performSafety(()->{
            // The map accepts null values, so the event is logged only when
            // getInAppAccessPointKey() returned non-null. The same access point fills all three
            // route params.
            if (options.get("accessPoint") != null) {

                String accessPoint = options.get("accessPoint");

                GlobalLog.readyEvent("PremiumSubscription",
                        GlobalLog.getParams("Route", accessPoint, "RoutePurchaseTry", accessPoint, "RoutePurchaseDone", accessPoint));
            }
        });

        // Input stays blocked from the begin call at the top of this method until the present
        // animation's completion runnable runs.
        subscriptionLayout.presentWithOption(options, new Runnable() {

            @Override
            public void run() {
                GlobalInteraction.endIgnoringAllEvents();
            }
        });
    }

    ////////////////////////////
    /// hide / show ///////////
    ///////////////////////////

    @Override
    public void setHideAnimators(List<GlobalAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> animatorList) {
        // The base hide animations are added first, and the banner entries are appended after
        // them.
        super.setHideAnimators(viewValuesHolderList, animatorList);

        // With the banner in use, its alpha is animated to 0, while the image layout is reset at
        // once to scale 1 at its getImageLayoutRect(false) position instead of being animated.
        if (useInAppBanner()) {

            // banner
            viewValuesHolderList.add(GlobalAnimator.getVVH(subscriptionBannerLayout, GlobalAnimator.getAlphaHolder(0f)));

            // image
            Rect imageFrame = getImageLayoutRect(false);
            imageLayout.setScaleX(1);
            imageLayout.setScaleY(1);
            imageLayout.setX(imageFrame.left);
            imageLayout.setY(imageFrame.top);
        }
    }

    /**
     * Only appends target values to the given lists and starts nothing; the caller runs them. The
     * image animates from its current on-screen rect to getImageLayoutRect().
     */
    public void setRefreshSubviewValueHoldersForInApp(List<GlobalAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> animatorList) {

        // image
        viewValuesHolderList.add(getRectToRectImageViewViewsHolder(PositionUtil.getRawRectF(imageLayout), new RectF(getImageLayoutRect()), imageLayout, imageLayout.getBitmapDrawable()));

        // In fade mode the bars stay in place and each alpha goes to 1 or 0 by its shown flag.
        // Otherwise each bar slides on translationY to the top of its rect for the hidden state;
        // for example, shownBottomBar false passes true to getBottomBarRect and uses that rect's
        // top.
        if (menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade) {

            // animate alphas
            viewValuesHolderList.add(GlobalAnimator.getVVH(bottomBar, GlobalAnimator.getAlphaHolder(shownBottomBar ? 1 : 0)));
            viewValuesHolderList.add(GlobalAnimator.getVVH(functionBar, GlobalAnimator.getAlphaHolder(shownFunctionBar ? 1 : 0)));
            viewValuesHolderList.add(GlobalAnimator.getVVH(controlBar, GlobalAnimator.getAlphaHolder(shownControlBar ? 1 : 0)));
            viewValuesHolderList.add(GlobalAnimator.getVVH(subControlBar, GlobalAnimator.getAlphaHolder(shownSubControlBar ? 1 : 0)));
            viewValuesHolderList.add(GlobalAnimator.getVVH(overlayBar, GlobalAnimator.getAlphaHolder(shownOverlayBar ? 1 : 0)));
            viewValuesHolderList.add(GlobalAnimator.getVVH(subOverlayBar, GlobalAnimator.getAlphaHolder(shownSubOverlayBar ? 1 : 0)));

        } else {

            // bottom bars
            Rect bottomBarFrame = getBottomBarRect(!shownBottomBar);
            viewValuesHolderList.add(GlobalAnimator.getVVH(bottomBar, GlobalAnimator.getTranslationYHolder(bottomBarFrame.top)));
            Rect functionBarFrame = getFunctionBarRect(!shownFunctionBar);
            viewValuesHolderList.add(GlobalAnimator.getVVH(functionBar, GlobalAnimator.getTranslationYHolder(functionBarFrame.top)));
            Rect controlBarFrame = getControlBarRect(!shownControlBar);
            viewValuesHolderList.add(GlobalAnimator.getVVH(controlBar, GlobalAnimator.getTranslationYHolder(controlBarFrame.top)));
            Rect subControlBarFrame = getSubControlBarRect(!shownSubControlBar);
            viewValuesHolderList.add(GlobalAnimator.getVVH(subControlBar, GlobalAnimator.getTranslationYHolder(subControlBarFrame.top)));

            // navi bars
            Rect overlayBarFrame = getOverlayBarRect(!shownOverlayBar, !shownBottomBar, !shownInAppBanner);
            // The overlay rects also take the bottom bar, overlay bar and banner hidden flags, so
            // their targets follow those views' visibility.
            viewValuesHolderList.add(GlobalAnimator.getVVH(overlayBar, GlobalAnimator.getTranslationYHolder(overlayBarFrame.top)));
            Rect subOverlayBarFrame = getSubOverlayBarRect(!shownSubOverlayBar, !shownBottomBar, !shownOverlayBar, !shownInAppBanner);
            viewValuesHolderList.add(GlobalAnimator.getVVH(subOverlayBar, GlobalAnimator.getTranslationYHolder(subOverlayBarFrame.top)));
        }

        // top bar paddingTop
        topBar.setPaddingTop(getInAppBannerTopHeight(), viewValuesHolderList);

        // Top bar buttons are shown or hidden according to shownTopViews, after the padding change
        // above.
        if (shownTopViews) {
            viewValuesHolderList.addAll(topBar.getShowButtonsVVH());
        } else {
            viewValuesHolderList.addAll(topBar.getHideButtonsVVH());
        }
    }

}
