/*
 * Runs a subscription paywall panel that is inflated from XML and shows one of two states: a promo
 * state with a looping video, plan selector, continue button and policy menu, or a premium-member
 * state with a second video and a share button. onFinishInflate finds the child views by type and
 * resource id, sizes the base panel (a fixed size on tablets, the content size on phones), picks
 * the state from current ownership, and positions three guidelines from the measured heights.
 * presentWithOption and dismiss run the entry and exit animations, and dismiss also releases the
 * video players. Purchases and restores go through GlobalPayment callbacks; a successful purchase
 * sets mPurchased, which switches the menu heights and margin ratios and starts a timed cross-fade
 * from the promo state to the premium state. Shared fields carry the computed heights and flags
 * between these steps, so the init calls must run in the order onFinishInflate uses.
 */
package com.privodex.payment.subscription;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppActivityLayout;
import com.privodex.app.AppThread;
import com.privodex.payment.billing.BillingEvent;
import com.privodex.payment.inapp.InAppServiceEvent;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the listener for its own child menus: the select menu, continue button, message button
 * and policy menu call back into it, and it reports purchase success and back presses to
 * eventListener.
 */
public class SubscriptionLayout extends RefConstraintLayout implements SubscriptionSelectMenuLayout.OnSubscriptionSelectListener,
        SubscriptionContinueLayout.OnContinueTouchListener, SubscriptionMessageButtonLayout.OnEventListener,
        SubscriptionPolicyMenuLayout.OnRestoreListener {

    /* variable */

    // layout
    RefConstraintLayout mBaseLayout;
    /**
     * On a tablet this view is a dimming backdrop that fades in with the panel. On a phone it is
     * GONE unless setFullscreenSupport(true) shows it, and then it slides up from below the
     * screen.
     */
    ImageView mBaseBackgroundView;
    private ImageView mMiddleBackgroundView;
    private SelectedImageView mBackButton;

    /**
     * Each guideline is placed by a pixel offset from the top in refreshGuideLineMargin, and the
     * top, middle and bottom menus hang from them.
     */
    private Guideline mDetailTopGuideLine;
    private Guideline mDetailMiddleGuideLine;
    private Guideline mDetailBottomGuideLine;

    /**
     * The two wrap layouts slide past each other horizontally in purchasedTopAnimation, one
     * leaving to the left as the other comes in from the right.
     */
    private RefConstraintLayout mVideoWrapLayout;
    private RefConstraintLayout mPurchasedVideoWrapLayout;

    private SubscriptionSelectMenuLayout mSelectMenuLayout;
    private SubscriptionContinueLayout mContinueLayout;
    private SubscriptionPolicyMenuLayout mPolicyMenuLayout;

    private SubscriptionVideoLayout mVideoLayout;
    private SubscriptionVideoLayout mPurchasedVideoLayout;

    private SubscriptionPremiumMemberLayout mPremiumMemberLayout;
    private SubscriptionMessageButtonLayout mMessageButtonLayout;

    private SingleLineTextView mTitleTextView;

    private TextView mFeatureTextView1;
    private TextView mFeatureTextView2;

    /**
     * This field is public, so setting it directly skips the backdrop visibility change that
     * setFullscreenSupport makes. willPresent and doPresent read it when the panel is presented.
     */
    public boolean fullscreenSupport;

    // value
    private int mBaseLayoutWidth;
    /**
     * Set in initBaseLayout and stays zero if mBaseLayout was not found. Every later height in
     * this class is derived from it.
     */
    private int mBaseLayoutHeight;

    private int mBannerHeight;
    private int mScrollHeight;
    /**
     * Equal to mTotalContentHeight minus mVideoViewHeight. It is the band below the video in which
     * the three menus are laid out.
     */
    private int mMiddleBackgroundHeight;
    private int mVideoViewHeight;
    /**
     * Copied from mBaseLayoutHeight in initTopWrapHeight and used as the full height that the
     * video and the middle band split between them.
     */
    private int mTotalContentHeight;

    /**
     * Price label recorded when a purchase is tried. While it is null the purchase-done log is
     * skipped.
     */
    private String mPurchaseTryPrice;

    /**
     * True once the user owns premium, either at inflate time or after purchaseSuccess. It selects
     * which menu heights and margin ratios are used.
     */
    private boolean mPurchased = false;
    /**
     * Set only when the present options carry animate=true, and it makes didPresent fade the back
     * button in.
     */
    private boolean mAnimate = false;
    /**
     * Goes false while an animated present hides the back button, and returns to true only when
     * backButtonAnimation finishes.
     */
    private boolean mCloseButtonShown = true;

    /**
     * Worked example for a 2000 px phone content height at 3x density: the banner is 632 px, and
     * the scroll value is 382 px, which stays under the 444 px cap made from 148 dp.
     */
    private final float mBannerRatio = 0.316f;
    private final float mScrollRatio = 0.191f;
    private final float mMaxScrollHeight = 148f;                       // dp

    /**
     * These fractions split the free space in the middle band. Before purchase they are 0.2, 0.3
     * and 0.5, which sum to 1. After purchase the getters return 0.333 for each, so nearly all the
     * space is used in both states.
     */
    private final float mTopGuideMarginRatio = 0.2f;                    // top side
    private final float mMiddleGuideMarginRatio = 0.3f;                 // center
    private final float mBottomGuideMarginRatio = 0.5f;                 // bottom side

    // listener
    public OnSubscriptionEventListener eventListener;


    /* constructor */

    public SubscriptionLayout(Context context) {
        // The constructors only delegate to the parent. All setup runs in onFinishInflate, so an
        // instance built in code without inflation keeps its view fields null.
        super(context);
    }

    public SubscriptionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /* initialize */

    private void initTopWrapHeight() {
        // This must run after initBaseLayout, because it reads mBaseLayoutHeight.
        mTotalContentHeight = mBaseLayoutHeight;
        mBannerHeight = (int) (mBaseLayoutHeight * mBannerRatio);

        int scrollValue = (int) (mBaseLayoutHeight * mScrollRatio);
        // The cap is given in dp in the field and converted here to pixels, so that the comparison
        // is made in the same unit as scrollValue.
        int maxScrollValue = GlobalResource.getPxInt(mMaxScrollHeight);
        if (scrollValue > maxScrollValue) {
            mScrollHeight = maxScrollValue;
        } else {
            mScrollHeight = scrollValue;
        }
    }

    private void initBaseLayoutConstraintSet() {
        if (mBaseLayout == null) return;

        ConstraintSet set = new ConstraintSet();

        // On a tablet, pinning all four sides to the parent centers the panel inside this layout.
        if (GlobalFeature.getScreenType().isTablet()) {
            set.connect(mBaseLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            set.connect(mBaseLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            set.connect(mBaseLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(mBaseLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        } else {
            // On a phone, the panel's top is tied to the parent's bottom, so the panel starts just
            // below the visible area. doPresent then translates it up by its own height to bring
            // it into view.
            set.connect(mBaseLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            set.connect(mBaseLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(mBaseLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        }

        // The set is applied to this layout, the parent that holds mBaseLayout, because these
        // constraints position the panel inside it.
        set.applyTo(SubscriptionLayout.this);
    }

    private void initBaseLayout() {
        if (mBaseLayout == null) return;

        // A tablet uses a fixed 450 by 720 dp card, and its alpha is set to 0 so that doPresent
        // can fade it in.
        if (GlobalFeature.getScreenType().isTablet()) {
            mBaseLayoutWidth = GlobalResource.getPxInt(450f);
            mBaseLayoutHeight = GlobalResource.getPxInt(720f);

            mBaseLayout.setAlpha(0f);

        } else {
            // A phone uses the full content size, so the panel covers the whole content area.
            mBaseLayoutWidth = GlobalFeature.getContentSize().width;
            mBaseLayoutHeight = GlobalFeature.getContentSize().height;
        }

        // The layout params already exist after inflation, so the width and height are written
        // into them and then reassigned so the new size is applied.
        ViewGroup.LayoutParams layoutParams = mBaseLayout.getLayoutParams();
        layoutParams.width = mBaseLayoutWidth;
        layoutParams.height = mBaseLayoutHeight;
        mBaseLayout.setLayoutParams(layoutParams);
    }

    private void initBackgroundImageView() {
        if (mBaseBackgroundView == null) return;

        if (GlobalFeature.getScreenType().isTablet()) {
            // The tablet backdrop starts fully transparent and is faded to 1 by doPresent at the
            // same time as the panel.
            mBaseBackgroundView.setAlpha(0f);
        } else {
            // On a phone the backdrop is hidden by default. Only setFullscreenSupport(true) makes
            // it visible again.
            mBaseBackgroundView.setVisibility(GONE);
        }
    }

    /**
     * Chooses which plan starts selected in the menu: the discount key while an in-app event is
     * available, and otherwise the yearly key.
     */
    private void initDefaultKey() {
        String defaultKey;
        // event
        if (!InAppServiceEvent.isAvailableEvent(getContext())) {
            // no event
            defaultKey = GlobalPayment.getPremiumYearlyKey();
        } else {
            // event
            defaultKey = GlobalPayment.getPremiumDiscountKey();
        }

        if (mSelectMenuLayout != null)
            mSelectMenuLayout.setCurrentKey(defaultKey);
    }

    private void initTitleTextView() {
        if (mTitleTextView == null) return;

        mTitleTextView.setText(GlobalResource.getString("iap_title"));
        mTitleTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        mTitleTextView.setTextColor(0xffffffff);

        ViewGroup.LayoutParams layoutParams = mTitleTextView.getLayoutParams();
        // The width is set to the value of getMeasureText, so the view is sized to its text
        // instead of to its XML width.
        layoutParams.width = (int) mTitleTextView.getMeasureText();
        mTitleTextView.setLayoutParams(layoutParams);
    }

    private void initFeatureTextView1() {
        if (mFeatureTextView1 == null) return;

        mFeatureTextView1.setText(GlobalResource.getString("iap_features1"));
        mFeatureTextView1.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        mFeatureTextView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mFeatureTextView1.setTextColor(0xffffffff);
    }

    private void initFeatureTextView2() {
        if (mFeatureTextView2 == null) return;

        mFeatureTextView2.setText(GlobalResource.getString("iap_features2"));
        mFeatureTextView2.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        mFeatureTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mFeatureTextView2.setTextColor(0xffffffff);
    }

    /**
     * On a phone the video area is a square as wide as the content; on a tablet it is 450 dp,
     * which matches the card width. refreshMiddleBackgroundHeight subtracts this value from the
     * total height.
     */
    private void initVideoLayoutHeight() {
        if (GlobalFeature.getScreenType().isTablet()) {
            mVideoViewHeight = GlobalResource.getPxInt(450f);
        } else {
            mVideoViewHeight = GlobalFeature.getContentSize().width;
        }
    }

    private void initVideoLayout() {
        if (mVideoLayout == null) return;

        // Only mVideoLayout is checked above, so the wrap layout is expected to be present
        // whenever the video layout is.
        mVideoWrapLayout.setVisibility(VISIBLE);
        mVideoLayout.setVisibility(VISIBLE);

        // playVideo is called from the prepare callback, so playback cannot begin before
        // preparation has finished.
        mVideoLayout.prepareVideo(new Runnable() {
            @Override
            public void run() {
                mVideoLayout.playVideo();
            }
        });
    }

    private void initPurchasedInfoLayout() {
        // Only mMessageButtonLayout is checked here, and mPremiumMemberLayout is expected to be
        // present along with it.
        if (mMessageButtonLayout == null) return;

        mPremiumMemberLayout.setVisibility(VISIBLE);
        mMessageButtonLayout.setVisibility(VISIBLE);

        HashMap<String, String> options = getPurchasedInfoViewOptions();
        mMessageButtonLayout.setOptions(options);
    }

    /**
     * Builds the options handed to the message button layout: a display name taken from a string
     * resource and an icon resource name.
     */
    private HashMap<String, String> getPurchasedInfoViewOptions() {
        HashMap<String, String> options = new HashMap<>();

        options.put("app-name", GlobalResource.getString("iap_moldiv"));
        options.put("icon-name", "iap_moldiv");
        return options;
    }

    private void initPurchasedVideoLayout() {
        if (mPurchasedVideoLayout == null) return;

        // Both the wrap and the video are made visible here, because refreshPurchaseLayouts leaves
        // them INVISIBLE in the promo state.
        mPurchasedVideoWrapLayout.setVisibility(VISIBLE);
        mPurchasedVideoLayout.setVisibility(VISIBLE);

        mPurchasedVideoLayout.prepareVideo(new Runnable() {
            @Override
            public void run() {
                mPurchasedVideoLayout.playVideo();
            }
        });
    }


    /* override */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 터치 이벤트 전달 방지
        return true;
    }

    @Override
    protected void onFinishInflate() {
        // Runs once the XML children exist. It binds fields, wires listeners and lays out the
        // panel in a fixed order.
        super.onFinishInflate();

        // The walk calls back once for each descendant with its id. Each branch claims a view by
        // its type, and most branches also require a matching resource id.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(final View view, int id) {
                if (view instanceof RefConstraintLayout &&
                        (id == GlobalResource.getId("id", "subscription_base_layout"))) {
                    mBaseLayout = (RefConstraintLayout) view;
                    // Turning off child clipping lets child views that animate past the panel's
                    // edges still draw.
                    mBaseLayout.setClipChildren(false);
                } else if (view instanceof ImageView &&
                        (id == GlobalResource.getId("id", "subscription_top_base_background_view"))) {
                    mBaseBackgroundView = (ImageView) view;
                } else if (view instanceof SelectedImageView &&
                        (id == GlobalResource.getId("id", "subscription_back_button"))) {

                    mBackButton = (SelectedImageView) view;
                    mBackButton.setBackground(GlobalResource.getDrawable("iap_close"));
                    // The listener is a field initializer, so it already exists when inflation
                    // reaches this point.
                    mBackButton.setOnClickListener(mBackButtonListener);
                } else if (view instanceof ImageView &&
                        (id == GlobalResource.getId("id", "subscription_middle_background_view"))) {

                    mMiddleBackgroundView = (ImageView) view;
                } else if (view instanceof SubscriptionSelectMenuLayout) {
                    mSelectMenuLayout = (SubscriptionSelectMenuLayout) view;
                    // The child menus below are given this layout as their callback target, and
                    // destroy clears these links again.
                    mSelectMenuLayout.eventListener = SubscriptionLayout.this;
                } else if (view instanceof SubscriptionContinueLayout) {
                    mContinueLayout = (SubscriptionContinueLayout) view;
                    mContinueLayout.onTouchListener = SubscriptionLayout.this;
                } else if (view instanceof SubscriptionPolicyMenuLayout) {
                    mPolicyMenuLayout = (SubscriptionPolicyMenuLayout) view;
                    mPolicyMenuLayout.mListener = SubscriptionLayout.this;
                } else if (view instanceof Guideline &&
                        (id == GlobalResource.getId("id", "subscription_detail_top_guide"))) {
                    mDetailTopGuideLine = (Guideline) view;
                } else if (view instanceof Guideline &&
                        (id == GlobalResource.getId("id", "subscription_detail_middle_guide"))) {
                    mDetailMiddleGuideLine = (Guideline) view;
                } else if (view instanceof Guideline &&
                        (id == GlobalResource.getId("id", "subscription_detail_bottom_guide"))) {
                    mDetailBottomGuideLine = (Guideline) view;
                } else if (view instanceof RefConstraintLayout &&
                        (id == GlobalResource.getId("id", "subscription_video_layout_wrap"))) {
                    mVideoWrapLayout = (RefConstraintLayout) view;

                } else if (view instanceof RefConstraintLayout &&
                        (id == GlobalResource.getId("id", "subscription_purchased_video_layout_wrap"))) {
                    mPurchasedVideoWrapLayout = (RefConstraintLayout) view;

                } else if (view instanceof SubscriptionVideoLayout &&
                        (id == GlobalResource.getId("id", "subscription_video_layout"))) {
                    // The promo video takes a still image, a clip and a 640 by 640 size; the
                    // purchased video below uses its own pair with a 960 by 720 size.
                    mVideoLayout = (SubscriptionVideoLayout) view;

                    // background image
                    mVideoLayout.setStillImageName("video/shop.jpg");
                    mVideoLayout.setVideoName("video/shop.mp4");
                    mVideoLayout.setMovieSize(new AGSize(640, 640));

                } else if (view instanceof SubscriptionVideoLayout &&
                        (id == GlobalResource.getId("id", "subscription_purchased_video_layout"))) {
                    mPurchasedVideoLayout = (SubscriptionVideoLayout) view;

                    mPurchasedVideoLayout.setStillImageName("video/intro.jpg");
                    mPurchasedVideoLayout.setVideoName("video/intro.mp4");
                    mPurchasedVideoLayout.setMovieSize(new AGSize(960, 720));

                } else if (view instanceof SubscriptionPremiumMemberLayout) {
                    mPremiumMemberLayout = (SubscriptionPremiumMemberLayout) view;
                } else if (view instanceof SubscriptionMessageButtonLayout) {
                    mMessageButtonLayout = (SubscriptionMessageButtonLayout) view;
                    mMessageButtonLayout.mEventListener = SubscriptionLayout.this;
                } else if (view instanceof SingleLineTextView &&
                        (id == GlobalResource.getId("id", "subscription_title"))) {
                    mTitleTextView = (SingleLineTextView) view;
                } else if (view instanceof TextView &&
                        (id == GlobalResource.getId("id", "subscription_feature1"))) {
                    mFeatureTextView1 = (TextView) view;
                } else if (view instanceof TextView &&
                        (id == GlobalResource.getId("id", "subscription_feature2"))) {
                    mFeatureTextView2 = (TextView) view;
                }
            }
        });

        // The order matters here. The constraints and panel size come first, then the heights
        // derived from mBaseLayoutHeight, and refreshGuideLineMargin runs last because it needs
        // the video height and mPurchased.
        initBaseLayoutConstraintSet();
        initBaseLayout();
        initBackgroundImageView();
        initTopWrapHeight();
        initVideoLayoutHeight();

        // The state is chosen from ownership at inflate time. A purchase made later is handled by
        // purchaseSuccess instead of by a second inflate.
        if (!isPremiumUser()) {
            initVideoLayout();
            initDefaultKey();
            initTitleTextView();
            initFeatureTextView1();
            initFeatureTextView2();
        } else {
            // mPurchased is set before refreshPurchaseLayouts and refreshGuideLineMargin, so both
            // of them take the premium branch.
            mPurchased = true;

            initPurchasedVideoLayout();
            initPurchasedInfoLayout();

            // These views are shown at full alpha immediately, which skips the fade-in that
            // secondLayoutAnimation gives after a live purchase.
            mPremiumMemberLayout.setAlpha(1);
            mMessageButtonLayout.setAlpha(1);
        }

        refreshPurchaseLayouts();
        refreshGuideLineMargin();
    }


    /* control */

    private boolean isPremiumUser() {
        // Reads ownership from GlobalPayment on every call, unlike mPurchased, which is set only
        // at inflate time or on success.
        return GlobalPayment.ownedPremium();
    }

    /**
     * Lets the host check whether the back button has finished appearing. The value is false
     * during an animated present until the fade-in completes.
     */
    public boolean closeButtonShown() {
        return mCloseButtonShown;
    }

    /**
     * mBaseBackgroundView must already be bound, so call this after inflation. Passing false
     * changes only the flag and does not hide the backdrop.
     */
    public void setFullscreenSupport(boolean fullscreenSupport) {
        this.fullscreenSupport = fullscreenSupport;

        if (fullscreenSupport) {
            mBaseBackgroundView.setVisibility(VISIBLE);
        }
    }

    public void refreshCountDown() {
        if (mSelectMenuLayout == null) return;
        mSelectMenuLayout.refreshCountDown();
    }

    /**
     * The listener links set in onFinishInflate are cleared first, so that no child callback or
     * back press reaches this layout or its host after it is torn down.
     */
    public void destroy() {
        eventListener = null;

        if (mSelectMenuLayout != null)
            mSelectMenuLayout.eventListener = null;
        if (mBackButton != null)
            mBackButton.setOnClickListener(null);
        if (mContinueLayout != null)
            mContinueLayout.onTouchListener = null;
        if (mMessageButtonLayout != null)
            mMessageButtonLayout.mEventListener = null;
        removeAllViews();
    }

    private String getDefaultLogEventName() {
        return "PremiumSubscription";
    }

    /**
     * Returns an empty string for a non-premium user. logTypeKey calls this only when the user is
     * premium.
     */
    protected String logMemberType() {
        if (isPremiumUser()) return "VIPMember";

        return "";
    }

    protected String logPriceType() {
        // event
        if (InAppServiceEvent.isAvailableEvent(getContext())) return "PlanSpecialPrice";

            // no event
        else return "PlanRegularPrice";
    }

    /**
     * Maps a product key to a fixed price label for logging, and any unmatched key gets the last
     * label. The key must be non-null because equals is called on it, and onContinueClicked makes
     * sure of that.
     */
    protected String logPriceString(String key) {
        if (key.equals(GlobalPayment.getPremiumNormalKey())) {
            return "Lifetime_139.99";

        } else if (key.equals(GlobalPayment.getPremiumDiscountKey())) {
            return "Lifetime_69.99";

        } else if (key.equals(GlobalPayment.getPremiumYearlyKey())) {
            return "69.99";

        } else {
            return "9.99";
        }
    }

    /**
     * The result is used as a parameter name: the member tag for premium users, and otherwise the
     * regular or special price tag.
     */
    protected String logTypeKey() {
        if (isPremiumUser()) return logMemberType();
        else return logPriceType();
    }

    /**
     * The order is: log the access point, prepare the views, run the entry animation after a 250
     * ms start delay, run the post-present animations, then call completion. options may be null
     * for presentLog, but willPresent reads it directly, so a map must be passed.
     */
    public void presentWithOption(HashMap<String, String> options, Runnable completion) {
        presentLog(options);
        willPresent(options);

        final Runnable finalCompletion = completion;
        doPresent(250, new Runnable() {
            @Override
            public void run() {
                didPresent(0, new Runnable() {
                    @Override
                    public void run() {
                        if (finalCompletion != null) finalCompletion.run();
                    }
                });
            }
        });
    }

    public void dismiss(final Runnable completion) {
        // Touch input is ignored from here until the exit animation and player release finish. The
        // matching endIgnoringTouch is in the innermost callback, so every begin is paired with an
        // end.
        AppActivityLayout.beginIgnoringTouch();
        willDismiss();

        final Runnable finalCompletion = completion;
        doDismiss(0, new Runnable() {
            @Override
            public void run() {
                didDismiss(0, new Runnable() {
                    @Override
                    public void run() {
                        AppActivityLayout.endIgnoringTouch();
                        if (finalCompletion != null) finalCompletion.run();
                    }
                });
            }
        });
    }


    /* event */

    final long getDefaultDuration() {
        // This 350 ms duration is shared by the entry and exit animations in doPresent and
        // doDismiss.
        return 350;
    }

    private final String getInvitePath() {
        // Appended to the share message, after a blank line, in tellFriendClicked.
        return "https://play.google.com/store/apps/details?id=com.privodex.videolab";
    }


    /* control > layout */

    private int getTopMenuHeight() {
        // The top slot holds the premium member block after purchase and the plan selector before
        // it, so its height follows mPurchased.
        if (mPurchased) return GlobalResource.getDimensionInt("subscription_premium_member_height");
        else return GlobalResource.getDimensionInt("subscription_select_menu_height");
    }

    private int getMiddleMenuHeight() {
        if (mPurchased) return GlobalResource.getDimensionInt("subscription_message_button_height");
        else return GlobalResource.getDimensionInt("subscription_continue_height");
    }

    private int getBottomMenuHeight() {
        return GlobalResource.getDimensionInt("subscription_policy_menu_height");
    }

    private float getTopMenuMarginRatio() {
        // After purchase the top ratio becomes 0.333. Together with the other two getters this
        // splits the free space almost evenly.
        if (mPurchased) return mTopGuideMarginRatio + 0.133f;
        else return mTopGuideMarginRatio;
    }

    private float getMiddleMenuMarginRatio() {
        if (mPurchased) return mMiddleGuideMarginRatio + 0.033f;
        else return mMiddleGuideMarginRatio;
    }

    private float getBottomMenuMarginRatio() {
        if (mPurchased) return 0.333f;
        else return mBottomGuideMarginRatio;
    }

    private int getMiddleStartMarginY() {
        // The middle band is anchored to the bottom of the panel, so its top edge is the panel
        // height minus the band height. Example: 2000 minus 920 gives 1080, which equals the video
        // height.
        return mBaseLayoutHeight - mMiddleBackgroundHeight;
    }


    /* control > layout > present */

    private void backButtonAnimation() {
        // Fades the back button to full alpha. mCloseButtonShown is set back to true only in the
        // completion, so it stays false while the fade is running.
        GlobalAnimator.animateViews(0.2f, 1.67f, new GlobalAnimator.AnimatorsCallback() {

            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolder, List<Animator> animators) {
                viewValuesHolder.add(GlobalAnimator.getVVH(mBackButton, GlobalAnimator.getAlphaHolder(1.f)));
            }
        }, new Runnable() {
            @Override
            public void run() {
                mCloseButtonShown = true;
            }
        });
    }

    private void didPresentAnimation() {
        // Only the select menu is checked, and mContinueLayout is expected to be present with it.
        // The plan menu pops 290 ms after this is called, and the continue button pulses 150 ms
        // after the pop ends.
        if (mSelectMenuLayout == null) return;

        postDelayed(new Runnable() {
            @Override
            public void run() {
                mSelectMenuLayout.animatePop(new Runnable() {
                    @Override
                    public void run() {

                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mContinueLayout.animatePulse();
                            }
                        }, 150);
                    }
                });
            }
        }, 290);
    }

    private void willPresent(HashMap<String, String> options) {
        // A phone in fullscreen mode parks the backdrop one screen height below the screen, which
        // is the start value that doPresent animates from.
        if (fullscreenSupport &&
                GlobalFeature.getScreenType().isPhone() &&
                mBaseBackgroundView != null) {

            // move background layout
            int screenHeight = GlobalFeature.getScreenSize().height;
            mBaseBackgroundView.setTranslationY(screenHeight);
        }

        // Animation
        if (options.containsKey("animate") && options.get("animate").equals("true")) {
            mAnimate = true;
            mCloseButtonShown = false;

            if (mBackButton != null)
                mBackButton.setAlpha(0);
        }
    }

    /**
     * The animators are built on a background thread and started on the main thread. completion
     * runs from onAnimationEnd, and delay is used as the set's start delay.
     */
    private void doPresent(final long delay, final Runnable completion) {
        final Runnable finalCompletion = completion;

        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                ArrayList<Animator> animators = new ArrayList<Animator>();
                long duration = getDefaultDuration();

                // if Tablet, dimming background view
                if (GlobalFeature.getScreenType().isTablet()) {
                    // animate layout alpha
                    Animator anim = GlobalAnimator.getObjectAnimator(mBaseLayout, GlobalAnimator.Property.ALPHA, 0.0f, 1.0f);
                    anim.setDuration(duration);
                    animators.add(anim);

                    // animate background view alpha
                    anim = GlobalAnimator.getObjectAnimator(mBaseBackgroundView, GlobalAnimator.Property.ALPHA, 0.0f, 1.0f);
                    anim.setDuration(duration);
                    animators.add(anim);

                    // if Phone, move background layout
                } else {
                    // On a phone the panel starts below the parent, so it moves up by its own
                    // layout height. Example: a 2000 px panel with a 100 px bottom inset in
                    // fullscreen moves to -2100.
                    ViewGroup.LayoutParams layoutParams = mBaseLayout.getLayoutParams();
                    int layoutHeight = layoutParams.height;

                    if (fullscreenSupport)
                        layoutHeight += GlobalFeature.getWindowInsetBottom();

                    Animator anim = GlobalAnimator.getObjectAnimator(mBaseLayout, GlobalAnimator.Property.TRANSLATION_Y, 0, -layoutHeight);
                    anim.setDuration(duration);
                    animators.add(anim);

                    if (fullscreenSupport) {
                        int screenHeight = GlobalFeature.getScreenSize().height;
                        // The backdrop travels from one screen height down at the same time as the
                        // panel, so both arrive together.
                        anim = GlobalAnimator.getObjectAnimator(mBaseBackgroundView, GlobalAnimator.Property.TRANSLATION_Y, screenHeight, 0);
                        anim.setDuration(duration);
                        animators.add(anim);
                    }
                }

                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animators);
                animatorSet.setStartDelay(delay);

                animatorSet.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (finalCompletion != null) finalCompletion.run();
                    }
                });

                // Android animators must be started on a thread with a Looper, so the start is
                // posted to the main thread.
                AppThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        animatorSet.start();
                    }
                });
            }
        }, AppThread.Type.BACK);
    }

    private void didPresent(long delay, Runnable completion) {
        // The pop and pulse run only for a non-premium user, because the premium state hides those
        // menus.
        if (!isPremiumUser()) {
            didPresentAnimation();
        }

        if (mAnimate) {
            backButtonAnimation();
        }

        if (completion != null) completion.run();
    }

    private void presentLog(HashMap<String, String> options) {
        if (options == null) return;
        // Nothing is logged unless the options name an access point. That value is logged as the
        // Route parameter.
        if (options.get("accessPoint") == null) return;

        GlobalLog.performSafety(() -> {
            String name = options.get("accessPoint");
            GlobalLog.logEvent(getDefaultLogEventName(), GlobalLog.getParam("Route", name));
        });
    }


    /* control > layout > purchase */

    private void purchasedTopAnimation() {
        // init and visible
        initPurchasedVideoLayout();
        // The purchased views are made visible first so they can slide in. The promo video then
        // leaves to the left by its own width over 930 ms while the purchased one comes in from
        // the right. Example: with a width of 1080, the new wrap moves from 1080 to 0.
        initPurchasedInfoLayout();

        // animate position

        int xValue = mVideoWrapLayout.getWidth();

        GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseInOut);
        Animator animX1 = GlobalAnimator.getObjectAnimator(mVideoWrapLayout, GlobalAnimator.Property.TRANSLATION_X, -xValue);
        animX1.setDuration(930);
        Animator animX2 = GlobalAnimator.getObjectAnimator(mPurchasedVideoWrapLayout, GlobalAnimator.Property.TRANSLATION_X, xValue, 0);
        animX2.setDuration(930);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animX1, animX2);
        animatorSet.start();
    }

    private void refreshPurchaseLayouts() {
        // In the purchased state the promo controls are set to GONE. Otherwise the premium views
        // are set INVISIBLE at alpha 0, so that secondLayoutAnimation can later fade them in from
        // 0.
        if (mPurchased) {
            if (mVideoLayout != null) mVideoLayout.setVisibility(GONE);
            if (mVideoWrapLayout != null) mVideoWrapLayout.setVisibility(GONE);
            if (mSelectMenuLayout != null) mSelectMenuLayout.setVisibility(GONE);
            if (mContinueLayout != null) mContinueLayout.setVisibility(GONE);

        } else {
            if (mPurchasedVideoWrapLayout != null) mPurchasedVideoWrapLayout.setVisibility(INVISIBLE);
            if (mPurchasedVideoLayout != null) mPurchasedVideoLayout.setVisibility(INVISIBLE);
            if (mPremiumMemberLayout != null) {
                mPremiumMemberLayout.setAlpha(0);
                mPremiumMemberLayout.setVisibility(INVISIBLE);
            }
            if (mMessageButtonLayout != null) {
                mMessageButtonLayout.setAlpha(0);
                mMessageButtonLayout.setVisibility(INVISIBLE);
            }
        }
    }

    private void willPurchaseAnimation() {
        // The promo video is stopped here, but its player is released only in
        // didPurchaseAnimation, after the whole sequence ends.
        if (mVideoLayout != null) mVideoLayout.stopVideo();
    }

    /**
     * Fades the select menu, continue button and policy menu to 0 over 300 ms after the given
     * delay, and runs completion when the fade ends.
     */
    private void firstLayoutAnimation(long delay, Runnable completion) {
        // Alpha animation
        Animator anim1 = GlobalAnimator.getObjectAnimator(mSelectMenuLayout, GlobalAnimator.Property.ALPHA, 0.f);
        anim1.setDuration(300);
        Animator anim2 = GlobalAnimator.getObjectAnimator(mContinueLayout, GlobalAnimator.Property.ALPHA, 0.f);
        anim2.setDuration(300);
        Animator anim3 = GlobalAnimator.getObjectAnimator(mPolicyMenuLayout, GlobalAnimator.Property.ALPHA, 0.f);
        anim3.setDuration(300);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(anim1, anim2, anim3);
        animatorSet.setStartDelay(delay);
        animatorSet.start();

        final Runnable finalCompletion = completion;
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (finalCompletion != null) finalCompletion.run();
            }
        });
    }

    private void refreshMiddleBackgroundHeight() {
        if (mMiddleBackgroundView == null) return;

        ViewGroup.LayoutParams layoutParams = mMiddleBackgroundView.getLayoutParams();
        // Example: a 2000 px total height and a 1080 px video leave a 920 px band below the video.
        mMiddleBackgroundHeight = mTotalContentHeight - mVideoViewHeight;
        layoutParams.height = mMiddleBackgroundHeight;
        mMiddleBackgroundView.setLayoutParams(layoutParams);
    }

    private void refreshGuideLineMargin() {
        // All three guidelines must be bound. Otherwise none of them moves, and the middle band
        // height is left unrefreshed.
        if ((mDetailTopGuideLine == null) || (mDetailMiddleGuideLine == null) || (mDetailBottomGuideLine == null))
            return;

        refreshMiddleBackgroundHeight();

        // free space left after the three menus, shared out by the margin ratios
        int area = mMiddleBackgroundHeight;
        int topHeight = getTopMenuHeight();
        int middleHeight = getMiddleMenuHeight();
        int bottomHeight = getBottomMenuHeight();
        // Example before purchase: a band of 920 with menu heights of 200, 150 and 100 leaves 470
        // of space. If the menus are taller than the band, space goes negative and every margin
        // pulls the guidelines upward.
        int space = area - (topHeight + middleHeight + bottomHeight);
        int startMarginY = getMiddleStartMarginY();

        // top margin
        int topMargin = (int) (space * (getTopMenuMarginRatio()));
        // Continuing the example, topMargin is 94, so the top guideline sits at 1080 plus 94,
        // which is 1174.
        mDetailTopGuideLine.setGuidelineBegin(startMarginY + topMargin);

        // middle margin
        int middleMargin = topMargin + topHeight + (int) (space * (getMiddleMenuMarginRatio()));
        // middleMargin is 94 plus 200 plus 141, which is 435, so the middle guideline sits at
        // 1515.
        mDetailMiddleGuideLine.setGuidelineBegin(startMarginY + middleMargin);

        // bottom margin
        int bottomMargin = middleMargin + middleHeight + (int) (space * getBottomMenuMarginRatio());
        // bottomMargin is 435 plus 150 plus 235, which is 820, so the bottom guideline sits at
        // 1900 and the 100 px menu ends exactly at 2000.
        mDetailBottomGuideLine.setGuidelineBegin(startMarginY + bottomMargin);
    }

    private void thirdLayoutAnimation(long delay, Runnable completion) {
        // The effects are staggered from one base delay: the title bounce starts first, the
        // message bounce 400 ms later and the icon flip 840 ms later. Only the flip's completion
        // is passed on, so it marks the end of the sequence.
        mPremiumMemberLayout.titleBounceAnimation(delay, null);
        mMessageButtonLayout.messageBounceAnimation(delay + 400, null);
        mPremiumMemberLayout.iconFlipAnimation(delay + 840, completion);
    }

    private void purchaseSuccessAnimation() {
        // The timeline runs as follows. The videos slide now and the promo video stops. The promo
        // menus fade out from 100 ms to 400 ms, and then the guidelines move to the premium
        // positions. The premium views fade in from 610 ms, the bounces start at 1090 ms, and
        // cleanup follows the icon flip.
        purchasedTopAnimation();
        willPurchaseAnimation();
        firstLayoutAnimation(100, new Runnable() {
            @Override
            public void run() {
                // Reached once the old menus are invisible, so the guideline jump cannot be seen.
                // It uses the premium heights only because purchaseSuccess set mPurchased
                // beforehand.
                refreshGuideLineMargin();
            }
        });
        secondLayoutAnimation(610);
        thirdLayoutAnimation(1090, new Runnable() {
            @Override
            public void run() {
                didPurchaseAnimation();
            }
        });
    }

    private void didPurchaseAnimation() {
        // Runs at the very end of the sequence. refreshPurchaseLayouts turns the promo controls
        // from transparent to GONE, and then the promo player is released.
        refreshPurchaseLayouts();
        if (mVideoLayout != null) mVideoLayout.releaseMediaPlayer();
    }

    /**
     * The policy menu fades back in here, after firstLayoutAnimation faded it out, so it reappears
     * at its moved guideline position.
     */
    private void secondLayoutAnimation(long delay) {
        // Alpha animation
        Animator anim1 = GlobalAnimator.getObjectAnimator(mPremiumMemberLayout, GlobalAnimator.Property.ALPHA, 0.f, 1.f);
        anim1.setDuration(330);
        Animator anim2 = GlobalAnimator.getObjectAnimator(mMessageButtonLayout, GlobalAnimator.Property.ALPHA, 0.f, 1.f);
        anim2.setDuration(330);
        Animator anim3 = GlobalAnimator.getObjectAnimator(mPolicyMenuLayout, GlobalAnimator.Property.ALPHA, 0.f, 1.f);
        anim3.setDuration(330);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(anim1, anim2, anim3);
        animatorSet.setStartDelay(delay);
        animatorSet.start();
    }


    /* control > layout > dismiss */

    private void willDismiss() {
        // Both players are stopped before the exit animation starts. didDismiss releases them once
        // the animation has finished.
        if (mPurchasedVideoLayout != null) mPurchasedVideoLayout.stopVideo();
        if (mVideoLayout != null) mVideoLayout.stopVideo();
    }

    /**
     * Animates this whole layout rather than the base panel: a fade on a tablet, and a slide down
     * by one screen height on a phone.
     */
    private void doDismiss(long delay, final Runnable completion) {
        ArrayList<Animator> animators = new ArrayList<Animator>();
        long duration = getDefaultDuration();

        if (GlobalFeature.getScreenType().isTablet()) {
            Animator anim = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, 1.0f, 0.0f);
            anim.setDuration(duration);
            animators.add(anim);
        } else {
            int screenHeight = GlobalFeature.getScreenSize().height;
            Animator anim = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.TRANSLATION_Y, 0, screenHeight);
            anim.setDuration(duration);
            animators.add(anim);
        }

        final Runnable finalCompletion = completion;
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setStartDelay(delay);
        animatorSet.start();

        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (finalCompletion != null) finalCompletion.run();
            }
        });
    }

    /**
     * Releases both players after the exit animation and before the caller's completion runs.
     */
    private void didDismiss(long delay, Runnable completion) {
        if (mPurchasedVideoLayout != null) mPurchasedVideoLayout.releaseMediaPlayer();
        if (mVideoLayout != null) mVideoLayout.releaseMediaPlayer();

        if (completion != null) completion.run();
    }


    /* control > purchase */

    private void sendLogTryPurchase(String key) {
        GlobalLog.performSafety(() -> {
            // The price label is stored so that sendLogPurchaseCompleted can report the same plan
            // later. The parameter name comes from logTypeKey.
            mPurchaseTryPrice = logPriceString(key);
            String type = logTypeKey();

            HashMap<String, String> params = new HashMap<>();
            params.put(type, mPurchaseTryPrice);
            params.put("PlanPurchaseTry", mPurchaseTryPrice);
            GlobalLog.logReadiedEvent(getDefaultLogEventName(), "RoutePurchaseTry", params);
        });
    }

    private void sendLogPurchaseCompleted() {
        GlobalLog.performSafety(() -> {
            // No completion is logged without an earlier try, for example if a purchase succeeds
            // without sendLogTryPurchase having run.
            if (mPurchaseTryPrice == null) return;

            HashMap<String, String> params = new HashMap<>();
            params.put("PlanPurchaseDone", mPurchaseTryPrice);

            // While a countdown offer is active, the remaining time is added as a formatted
            // string.
            if (GlobalPayment.countDownAvailable()) {
                String timerString = GlobalPayment.countDownGetFiveMinuteString(GlobalPayment.countDownGetDuration());
                params.put("LimitedTimePurchased", timerString);
            }

            GlobalLog.logReadiedEvent(getDefaultLogEventName(), "RoutePurchaseDone", params);
        });
    }

    private void purchaseSuccess(boolean show) {
        // mPurchased is set before the dialog or the animation runs, so the guideline refresh in
        // the sequence uses the premium heights and ratios.
        mPurchased = true;

        if (show) {
            // With show set to true, the animation waits until the user taps OK in the dialog, and
            // without it the animation starts at once.
            GlobalControl.showPositiveDialog(GlobalResource.getString("iap_done"),
                    GlobalResource.getString("iap_done_message"),
                    GlobalResource.getString("ok"), () -> startPurchaseSuccessAnimation());
        } else {
            startPurchaseSuccessAnimation();
        }
    }

    private void tellFriendClicked() {
        GlobalLog.performSafety(() -> GlobalLog.logEvent("PremiumSubscription", GlobalLog.getParam("VIPMember", "TellAFriend")));
        // The share text is the localized message, then a blank line, then the store path, and it
        // is sent through an external send intent.
        GlobalControl.startActivityExternal(GlobalControl.getSendMessageIntent(getContext(), GlobalResource.getString("tell_a_friend_message") + "\n" +
                "\n" + getInvitePath()));
    }

    final void startPurchaseSuccessAnimation() {
        // The listener is notified right after the animation sequence is started, so it does not
        // wait for the animations to finish.
        purchaseSuccessAnimation();

        if (eventListener != null) {
            eventListener.onPurchaseSuccess();
        }
    }

    /**
     * Besides the offline check, this dialog is also shown for any failed restore.
     */
    final void showNotConnectedNetwork() {
        GlobalControl.showPositiveDialog(null,
                GlobalResource.getString("iap_error_message"),
                GlobalResource.getString("ok"),
                null);
    }

    private void showNotReadyPayment() {
        GlobalControl.showPositiveDialog(null,
                GlobalResource.getString("google_login_message"),
                GlobalResource.getString("ok"),
                null);
    }

    // 인터넷체크, 상품준비체크, 현재 선택된 key 유무체크 이후 결제수행 요청
    @Override
    public void onContinueClicked() {
        // If any check fails, the method returns after showing a dialog and no payment is
        // requested. A null selected key returns silently.
        if (!GlobalFeature.isConnectedInternet(getContext())) {
            // 인터넷 연결 실패
            showNotConnectedNetwork();
            return;
        }

        if (!GlobalPayment.isReady()) {
            // 상품 준비가 완료되지 않음
            showNotReadyPayment();
            return;
        }

        if (mSelectMenuLayout.getCurrentKey() != null) {
            sendLogTryPurchase(mSelectMenuLayout.getCurrentKey());

            GlobalPayment.purchase(mSelectMenuLayout.getCurrentKey(),
                    new BillingEvent.OnEventListener() {
                        @Override
                        public void onEvent(BillingEvent event) {
                            // Only code 0 counts as success. Any other code ends the flow without
                            // a dialog or a log.
                            if (event.getCode() == 0) {
                                sendLogPurchaseCompleted();
                                purchaseSuccess(true);
                            }
                        }
                    });
        }
    }

    /**
     * Keys are compared case-insensitively against past product keys. The upgrade and
     * upgrade_sale keys share one message, so a list holding both prints that line twice. Keys
     * that match nothing add nothing, and every match ends with a newline.
     */
    final String getRestoreMessage(ArrayList<String> keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (key.equalsIgnoreCase(GlobalPayment.getPastProductKey("upgrade"))) {
                sb.append(GlobalResource.getString("restore_list_upgrade_pack"));
                sb.append("\n");

            } else if (key.equalsIgnoreCase(GlobalPayment.getPastProductKey("upgrade_sale"))) {
                sb.append(GlobalResource.getString("restore_list_upgrade_pack"));
                sb.append("\n");
            }

            // The pack checks are separate if statements, so a key that matches several past
            // product keys adds one line for each of them.
            if (key.equalsIgnoreCase(GlobalPayment.getPastProductKey("filter"))) {
                sb.append(GlobalResource.getString("restore_list_filters_pack"));
                sb.append("\n");
            }

            if (key.equalsIgnoreCase(GlobalPayment.getPastProductKey("layout"))) {
                sb.append(GlobalResource.getString("restore_list_frames_pack"));
                sb.append("\n");
            }

            if (key.equalsIgnoreCase(GlobalPayment.getPastProductKey("background"))) {
                sb.append(GlobalResource.getString("restore_list_background_pack"));
                sb.append("\n");
            }

            if (key.equalsIgnoreCase(GlobalPayment.getPastProductKey("sticker"))) {
                sb.append(GlobalResource.getString("restore_list_stickers_pack"));
                sb.append("\n");
            }
        }
        return sb.toString();
    }


    /* listener */

    // 결제 버튼 리스너
    @Override
    public void onSubscriptionSelectView(final String key) {
        // Translates the selected key into a plan type so that the continue button can reflect the
        // chosen plan.
        SubscriptionType type = SubscriptionType.getSubscriptionType(key);
        mContinueLayout.setSelectType(type);
    }

    @Override
    public void onMessageButtonClicked() {
        // Logs the tap as a member action and opens the share intent.
        tellFriendClicked();
    }

    /**
     * Created as a field initializer, so it exists before onFinishInflate attaches it to the back
     * button.
     */
    private View.OnClickListener mBackButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (eventListener != null) {
                eventListener.onBackButtonClicked();
            }
        }
    };

    @Override
    public void onRestoreClicked() {
        // Ownership is captured before the restore request, so the success animation plays only
        // for a user who was not premium when the restore began.
        final boolean isPremium = GlobalPayment.ownedPremium();

        GlobalPayment.restore(new BillingEvent.OnEventListener() {
            @Override
            public void onEvent(BillingEvent event) {
                if (event.getCode() == 0) {
                    ArrayList<String> keys = event.getRestoreKeys();

                    // A null key list shows no dialog at all, and an empty list shows the
                    // no-history dialog with an OK button that does nothing.
                    if (keys != null) {
                        if (keys.size() > 0) {
                            String title = GlobalResource.getString("restore_success");
                            String message = getRestoreMessage(keys);
                            String buttonTitle = GlobalResource.getString("ok");
                            GlobalControl.showPositiveDialog(title, message, buttonTitle, () -> {
                                if(!isPremium) {
                                    startPurchaseSuccessAnimation();
                                }
                            });

                        } else {
                            String title = GlobalResource.getString("restore_no_purchase_history");
                            String buttonTitle = GlobalResource.getString("ok");
                            GlobalControl.showPositiveDialog(title, null, buttonTitle, () -> {
                            });
                        }
                    }

                } else {
                    // Handling Error...
                    showNotConnectedNetwork();
                }
            }
        });

        // This is logged as soon as the restore is requested, without waiting for its result.
        GlobalLog.performSafety(() -> {
            String type = logTypeKey();

            HashMap<String, String> params = new HashMap<>();
            params.put(type, "Restore");
            GlobalLog.logEvent(getDefaultLogEventName(), params);
        });
    }


    /* enum */

    public interface OnSubscriptionEventListener {
        void onPurchaseSuccess();

        void onBackButtonClicked();
    }

    public enum SubscriptionType {
        NORMAL,
        YEARLY,
        EVENT,
        PREMIUM;

        /**
         * Keys are compared case-insensitively, and a key that matches none of them maps to
         * NORMAL. A null key throws, because equalsIgnoreCase is called on it.
         */
        public static SubscriptionType getSubscriptionType(String key) {
            if (key.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey())) {
                return YEARLY;

            } else if (key.equalsIgnoreCase(GlobalPayment.getPremiumDiscountKey())) {
                return EVENT;

            } else if (key.equalsIgnoreCase(GlobalPayment.getPremiumNormalKey())) {
                return PREMIUM;

            } else {
                return NORMAL;
            }
        }
    }
}
