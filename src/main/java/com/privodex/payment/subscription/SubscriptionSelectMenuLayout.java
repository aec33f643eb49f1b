/*
 * Builds the premium purchase menu. After inflation it finds its child views by resource id, gives
 * the top, middle and bottom buttons product keys, and on a tap marks one button as selected and
 * reports its key to eventListener. The badge for the yearly button and the countdown badge for
 * the discount button are moved into those buttons, shown only while their button is selected, and
 * placed from the button's center values. Width and badge placement run in posted runnables, so
 * they happen after layout and in the order they were posted. A Timer refreshes the countdown on
 * the UI thread every 500 ms until premium is owned or the countdown ends; the bottom button then
 * falls back to the normal key.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.payment.inapp.InAppServiceEvent;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SubscriptionSelectMenuLayout extends RefConstraintLayout {


    /**
     * Callback for a selection; it receives the product key of the chosen button.
     */
    public interface OnSubscriptionSelectListener {

        /* Menu select */
        void onSubscriptionSelectView(String key);

    }


    /**
     * The buttons are matched by view id in onFinishInflate: the top item is monthly, the middle
     * item is yearly and the bottom item is the one-time button, which holds either the discount
     * key or the normal key.
     */
    private SubscriptionItemButton mOneTimeButton;
    private SubscriptionItemButton mMonthlyButton;
    private SubscriptionItemButton mYearlyButton;
    /**
     * Both badges start as direct children of this layout and are moved into an item button in
     * initItemButtons, so they can be null if the layout has no view with the matching id.
     */
    private SubscriptionDiscountLayout mDiscountLayout;
    private SubscriptionTimerLayout mTimerLayout;

    private RefConstraintLayout mItemsWrapLayout;

    /* Item buttons */
    private ArrayList<String> mKeys;
    /**
     * Holds the three buttons in the order of mKeys, and getItemButtonFromKey searches it by key.
     */
    private ArrayList<SubscriptionItemButton> mItemButtons;
    private SubscriptionItemButton selectedItemButton;
    /**
     * The key of the last selected button, or the key passed to setCurrentKey even when no button
     * matches it.
     */
    private String mCurrentKey;

    /* Event handler */
    public OnSubscriptionSelectListener eventListener;

    /**
     * Created only while a countdown is available and cancelled by resetCountDown; its ticks run
     * off the UI thread, so each tick posts its work back to the view.
     */
    private Timer mCountDownTimer;

    private View.OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {

            // Only item buttons are given this listener, and the check keeps the cast from failing
            // if it is attached to any other view.
            if(view instanceof SubscriptionItemButton) {
                itemButtonPressed((SubscriptionItemButton) view);
            }
        }
    };

    public SubscriptionSelectMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SubscriptionSelectMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionSelectMenuLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        // Children are looked up by id and set up here, so every field below stays null until
        // inflation finishes.
        super.onFinishInflate();

        /**
        * Clip children.
        * */
        setClipChildren(false);

        /**
        * Set sub layout.
        * */
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {

            @Override
            public void enumerateView(View childView, int viewId) {

                // Each branch tests the view type before comparing ids, so a view with a matching
                // id but another type is left unassigned.
                if(childView instanceof RefConstraintLayout) {

                    if(viewId == GlobalResource.getId("id", "subscription_select_item_wrap_layout")) {
                        mItemsWrapLayout = (RefConstraintLayout) childView;
                        mItemsWrapLayout.setClipChildren(false);
                    }
                }

                if(childView instanceof SubscriptionItemButton) {

                    if(viewId == GlobalResource.getId("id", "subscription_select_top_item")) {
                        mMonthlyButton = (SubscriptionItemButton) childView;

                    } else if(viewId == GlobalResource.getId("id", "subscription_select_middle_item")) {
                        mYearlyButton = (SubscriptionItemButton) childView;

                    } else if(viewId == GlobalResource.getId("id", "subscription_select_bottom_item")) {
                        mOneTimeButton = (SubscriptionItemButton) childView;
                    }
                }

                if(childView instanceof SubscriptionDiscountLayout) {

                    if (viewId == GlobalResource.getId("id", "subscription_discount_layout")) {
                        mDiscountLayout = (SubscriptionDiscountLayout) childView;
                    }
                }

                if(childView instanceof SubscriptionTimerLayout) {

                    if (viewId == GlobalResource.getId("id", "subscription_timer_layout")) {
                        mTimerLayout = (SubscriptionTimerLayout) childView;
                    }
                }
            }

        });

        /**
        * Layout init.
        */
        initItemsWrapLayout();

        /**
        * Init keys and item buttons.
        * */
        initKeys();
        // initKeys must run first because initItemButtons walks mKeys to pair each key with a
        // button.
        initItemButtons();
    }


    private void initItemsWrapLayout() {
        // Posted because the width is 0 until the wrap layout is measured; this runnable is queued
        // before the ones from initItemButtons, so they read the width it has already clamped.
        post(new Runnable() {

            @Override
            public void run() {
                int width = mItemsWrapLayout.getWidth();
                int preferWidth = GlobalResource.getPxInt(360);
                // Caps the wrap width at the preferred size: a measured width of 1080 px against a
                // preferred 945 px sets 945, while 700 px stays 700.
                setItemsWrapLayoutParams(width > preferWidth ? preferWidth : width);
            }
        });
    }

    private void setItemsWrapLayoutParams(int width) {
        ViewGroup.LayoutParams layoutParams = mItemsWrapLayout.getLayoutParams();
        layoutParams.width = width;
        mItemsWrapLayout.setLayoutParams(layoutParams);
    }

    private void initCountDown() {
        mCountDownTimer = new Timer();
        mCountDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own thread, so the view work is moved to
                // the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        refreshCountDown();
                    }
                });
            }
        }, 500, 500);
    }

    /**
     * Called on every timer tick. If premium is owned or the countdown has run out, it stops the
     * timer, turns the bottom button into the normal product and redoes the selection; otherwise
     * it only updates the visible timer badge text.
     */
    public void refreshCountDown() {

        /**
         * Check count down is available or is not available.
         * */
        if(GlobalPayment.ownedPremium() || !GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {

            resetCountDown();

            String premiumNormalKey = GlobalPayment.getPremiumNormalKey();

            // Clearing a selection of the bottom button makes the branch below select it again, so
            // it is redrawn with its new normal key.
            if(selectedItemButton == mOneTimeButton) {
                selectedItemButton = null;
            }

            if(mOneTimeButton != null) {
                mOneTimeButton.setItemType(premiumNormalKey);
            }

            if(selectedItemButton == null) {
                setSelectedItemButton(mOneTimeButton);

            } else {
                setSelectedItemButton(selectedItemButton);
                // When another button stays selected, the bottom button is still refreshed so it
                // shows the normal key.
                mOneTimeButton.refresh();
            }

            /**
             * Do not refresh count down.
             * */
            return;
        }

        /**
        * Timer Layout
        * */
        if(mTimerLayout != null && mTimerLayout.getVisibility() == View.VISIBLE) {

            // The text is rebuilt from the remaining duration on each tick, and only while the
            // badge is visible, which happens only while the discount button is selected.
            String countDownString = GlobalPayment.countDownGetString(
                    GlobalPayment.countDownGetDuration());

            mTimerLayout.setCountDownTime(countDownString);
        }
    }

    private void resetCountDown() {

        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }


    private void initKeys() {

        mKeys = new ArrayList<>();

        // The first two keys are the same in both branches; the third key, discount or normal, is
        // the one that goes to the bottom button.
        if(InAppServiceEvent.isAvailableEvent(getContext())) {

            mKeys.add(GlobalPayment.getPremiumMonthlyKey());
            mKeys.add(GlobalPayment.getPremiumYearlyKey());
            mKeys.add(GlobalPayment.getPremiumDiscountKey());

        } else {

            mKeys.add(GlobalPayment.getPremiumMonthlyKey());
            mKeys.add(GlobalPayment.getPremiumYearlyKey());
            mKeys.add(GlobalPayment.getPremiumNormalKey());
        }
    }

    private void initItemButtons() {
        mItemButtons = new ArrayList<>();

        // Any key that is neither monthly nor yearly goes to the one-time button, so the third key
        // always lands on the bottom item.
        for (String key : mKeys) {

            SubscriptionItemButton itemButton = null;

            if (key.equalsIgnoreCase(GlobalPayment.getPremiumMonthlyKey())) {
                itemButton = mMonthlyButton;

            } else if (key.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey())) {
                itemButton = mYearlyButton;

            } else  {
                itemButton = mOneTimeButton;
            }

            addItemButtons(itemButton, key);

            // A final copy is needed so the posted lambda can capture the button chosen in this
            // pass of the loop.
            final SubscriptionItemButton finalItemButton = itemButton;

            // Posted so the wrap layout width is already clamped by initItemsWrapLayout and the
            // button has been laid out before its text width and badge offsets are measured.
            post(() -> {

                setItemButtonLayoutParams(finalItemButton, mItemsWrapLayout.getLayoutParams().width);
                finalItemButton.refreshTotalTextViewWidth();

                /**
                 * Add view.
                 * */
                if (key.equalsIgnoreCase(GlobalPayment.getPremiumDiscountKey())) {

                    addDiscountTimerLayout(finalItemButton);
                    refreshDiscountTimerLeftMargin(finalItemButton);

                } else if (key.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey())) {

                    addDiscountLayout(finalItemButton);
                    refreshDiscountLeftMargin(finalItemButton);
                }
            });

        }

        /**
         * Start count down if it is available.
         * */
        boolean countDownAvailable = GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration());
        // The timer starts only if the countdown is still running at inflation; once stopped,
        // refreshCountDown never restarts it.
        if(countDownAvailable) {
            initCountDown();
        }
    }

    private void addItemButtons(SubscriptionItemButton itemButton, String key) {
        itemButton.setItemType(key);
        itemButton.setOnClickListener(mClickListener);
        mItemButtons.add(itemButton);
    }

    private void setItemButtonLayoutParams(SubscriptionItemButton subscriptionItemButton, int width) {
        ViewGroup.LayoutParams itemButtonLayoutParams = subscriptionItemButton.getLayoutParams();
        itemButtonLayoutParams.width = width;
        subscriptionItemButton.setLayoutParams(itemButtonLayoutParams);
    }


    /**
     * The badge is removed from this layout before it is added, because a view can have only one
     * parent.
     */
    private void addDiscountLayout(SubscriptionItemButton subscriptionItemButton) {
        if (mDiscountLayout == null) {
            return;
        }
        removeView(mDiscountLayout);

        subscriptionItemButton.addView(mDiscountLayout);
        mDiscountLayout.setTitle(getDiscountTitle());
        mDiscountLayout.refreshBackgroundView();
    }

    private void addDiscountTimerLayout(SubscriptionItemButton subscriptionItemButton) {
        if (mTimerLayout == null) {
            return;
        }
        removeView(mTimerLayout);

        subscriptionItemButton.addView(mTimerLayout);

        // Builds a label such as "60%" from the normal and discount prices.
        String title = String.format("%d", getEventDiscountPercent()) + "%";
        mTimerLayout.setDiscountTitle(title);
        mTimerLayout.refreshBackgroundView();
    }


    /** Layout, Action. */

    private void itemButtonPressed(SubscriptionItemButton subscriptionItemButton) {

        // Selection is updated before the listener runs, so getCurrentKey already returns the new
        // key inside the callback.
        setSelectedItemButton(subscriptionItemButton);

        /**
         * Call event handler.
         * */
        if (eventListener != null) {

            eventListener.onSubscriptionSelectView(
                    subscriptionItemButton.getKey());
        }
    }

    private void setSelectedItemButton(SubscriptionItemButton subscriptionItemButton) {

        // Computed before mCurrentKey is overwritten below, so the pop animation can run only when
        // the selection moves to another key.
        boolean keyChanged = subscriptionItemButton.getKey() != mCurrentKey;

        /** Deselect old selected button. */
        if (selectedItemButton != null) {
            selectedItemButton.setSelected(false);
        }

        /** Set new selected button. */
        selectedItemButton = subscriptionItemButton;
        selectedItemButton.setSelected(true);

        /** Set current key. */
        mCurrentKey = selectedItemButton.getKey();

        /** Discount view */
        showHideDiscount(selectedItemButton.getKey());

        /** Timer view */
        showHideTimerView(selectedItemButton.getKey());

        /**
         * Refresh left margin and pop animation.
         * */
        post(() -> {

            if(mCurrentKey.equalsIgnoreCase(GlobalPayment.getPremiumDiscountKey())) {
                refreshDiscountTimerLeftMargin(selectedItemButton);
                
            } else if(mCurrentKey.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey())) {
                refreshDiscountLeftMargin(selectedItemButton);
            }
            
            /**
             * Do pop animation.
             * */
            if(keyChanged) {
                animatePop(subscriptionItemButton.getKey());
            }
        });
    }

    /**
     * The yearly badge's left edge is set to the button's discount center X, pinned to the bottom
     * left of its new parent and raised by the px value for 41.
     */
    private void refreshDiscountLeftMargin(SubscriptionItemButton subscriptionItemButton) {

        int centerX = subscriptionItemButton.getDiscountCenterX();

        ConstraintLayout.LayoutParams newLayoutParams = new ConstraintLayout.LayoutParams(
                mDiscountLayout.getLayoutParams());
        newLayoutParams.leftToLeft = ConstraintSet.PARENT_ID;
        newLayoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
        newLayoutParams.leftMargin = centerX;
        newLayoutParams.bottomMargin = GlobalResource.getPxInt(41);

        mDiscountLayout.setLayoutParams(newLayoutParams);
    }

    private void refreshDiscountTimerLeftMargin(SubscriptionItemButton subscriptionItemButton) {

        /**
         * Get center X
         * */
        int centerX = subscriptionItemButton.getCountDownCenterX();

        ConstraintLayout.LayoutParams newLayoutParams = new ConstraintLayout.LayoutParams(
                mTimerLayout.getLayoutParams());
        newLayoutParams.leftToLeft = ConstraintSet.PARENT_ID;
        newLayoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
        // Centers the timer badge on the countdown point: a center X of 300 and a badge width of
        // 120 give a left margin of 300 - 60 = 240.
        newLayoutParams.leftMargin = centerX - (int)(newLayoutParams.width / 2.0);
        newLayoutParams.bottomMargin = GlobalResource.getPxInt(41);

        mTimerLayout.setLayoutParams(newLayoutParams);
    }

    private void showHideDiscount(String key) {
        if(mDiscountLayout == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the badge's space in the layout while another button is
        // selected.
        if (key.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey())) {
            mDiscountLayout.setVisibility(VISIBLE);
        } else{
            mDiscountLayout.setVisibility(INVISIBLE);
        }
    }

    private void showHideTimerView(String key) {
        if(mTimerLayout == null) {
            return;
        }
        if (key.equalsIgnoreCase(GlobalPayment.getPremiumDiscountKey())) {
            mTimerLayout.setVisibility(VISIBLE);
        } else {
            mTimerLayout.setVisibility(INVISIBLE);
        }
    }


    private void animatePop(String key) {
        animatePop(key, null);
    }

    private void animatePop(String key, Runnable callback) {

        // Without the event, only the yearly key has a badge to animate; with it, only the
        // discount key does. Every other case runs the callback at once, so a caller's callback is
        // never dropped.
        if(!InAppServiceEvent.isAvailableEvent(getContext())) {

            if(key.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey())) {

                if (mDiscountLayout != null) {
                    mDiscountLayout.animatePop(callback);
                } else {
                    if (callback != null) callback.run();
                }

            } else {

                if (callback != null) callback.run();
            }

        } else {

            if(key.equalsIgnoreCase(GlobalPayment.getPremiumDiscountKey())) {

                if (mTimerLayout != null) {
                    mTimerLayout.animatePop(callback);
                } else {
                    if (callback != null) callback.run();
                }

            } else {

                if(callback != null) {
                    callback.run();
                }
            }
        }
    }

    /**
     * Public entry that pops the badge for the current selection; with no selection yet, the
     * callback runs right away.
     */
    public void animatePop(Runnable callback) {

        if(mCurrentKey != null) {
            animatePop(mCurrentKey, callback);

        } else {
            if(callback != null) {
                callback.run();
            }
        }
    }


    private int getEventDiscountPercent() {

        // Percent saved by the discount product compared with the normal product, using the same
        // rounding rule as the yearly badge.
        double normalPrice = GlobalPayment.getPrice(GlobalPayment.getPremiumNormalKey()).getValue();
        double salePrice = GlobalPayment.getPrice(GlobalPayment.getPremiumDiscountKey()).getValue();

        int percent = getDiscountPercent(normalPrice, salePrice);

        return percent;
    }

    private int getYearlyDiscountPercent() {

        double monthlyPrice = GlobalPayment.getPrice(GlobalPayment.getPremiumMonthlyKey()).getValue();
        double yearlyPrice = GlobalPayment.getPrice(GlobalPayment.getPremiumYearlyKey()).getValue();

        // The yearly plan is compared with twelve monthly payments rounded up to a whole amount: a
        // monthly price of 4.99 gives ceil(59.88) = 60.
        double totalPrice = Math.ceil(monthlyPrice * 12);
        int victimPercent = getPreferYearlyDiscountPercent();
        int discountPercent = getDiscountPercent(totalPrice, yearlyPrice);

        /**
         * 최소 할인율보다 낮으면 최소 할인율을 사용.
        * */
        return discountPercent >= victimPercent ? discountPercent : victimPercent;
    }

    private String getDiscountTitle() {
        // The iap_off resource is used as a format string, and the percent is passed as text.
        return String.format(
                GlobalResource.getString("iap_off"),
                String.format("%d", getYearlyDiscountPercent())
        );
    }

    private int getDiscountPercent(Double normalPrice, Double salePrice) {

        // Rounds the saving to a whole percent first: a normal price of 10 and a sale price of 4.5
        // give 55.
        int percent = (int)Math.round((normalPrice - salePrice) / normalPrice * 100);

        /**
         * 10% 단위로 맞추기.
         */
        int modulars = percent % 10;
        // Rounds to a multiple of ten, going up only when the last digit is above 5: 55 stays at
        // floor(5.5) * 10 = 50, while 56 becomes 60 and 54 becomes 50.
        double cutPercent = modulars > 5 ? Math.ceil(((double) percent) / 10.0) : Math.floor(((double) percent) / 10.0);

        return (int)(cutPercent * 10);
    }

    /**
     * @return
     * 연간 구독의 최소 할인율
     */
    private int getPreferYearlyDiscountPercent() {
        // The lowest yearly discount the badge will ever show, compared in
        // getYearlyDiscountPercent.
        int result = 50;

        return result;
    }


    /**
     * Matches keys without regard to case and returns the first match, or null when no button
     * carries the key.
     */
    private SubscriptionItemButton getItemButtonFromKey(String key) {

        for (SubscriptionItemButton selectItemButton :
                mItemButtons) {
            if (key.equalsIgnoreCase(selectItemButton.getKey())) {
                return selectItemButton;
            }
        }

        return null;
    }

    public String getCurrentKey() {
        return mCurrentKey;
    }

    /**
     * Stores the key first; when a button carries it, this selects that button and notifies
     * eventListener just as a tap would.
     */
    public void setCurrentKey(String key) {
        mCurrentKey = key;

        SubscriptionItemButton currrentItemButton = getItemButtonFromKey(key);
        if(currrentItemButton != null) {
            itemButtonPressed(currrentItemButton);
        }
    }

}
