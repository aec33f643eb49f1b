/*
 * Builds and runs an upgrade banner view that picks one of three states from payment data (already
 * purchased, time-limited price or normal price). It shows a title, up to two description lines, a
 * price button and, in the limited state, a ticking countdown badge, all over a looping background
 * video with a dark overlay. The constructor sizes the control, then init chooses the state, calls
 * newSubviewsToParent and runs the four init methods that fill in text and visibility;
 * refreshSubviews then positions everything, and a deferred task frames the content with the
 * bordered wrap view. The viewType field is shared state read by many size helpers, so it has to
 * be set before views are built or laid out for their sizes to match the state. Video playback
 * follows the lifecycle of the activity class that was current at construction, and release drops
 * the lifecycle registration, timer and player.
 */
package com.privodex.Moldiv.main.shop;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.ui.BorderedImageView;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppApplication;
import com.privodex.app.AppThread;
import com.privodex.ui.TextureLayout;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.text.TextLabel;
import com.privodex.util.PositionUtil;
import com.pelratec.GlobalInteraction;
import com.pelratec.GlobalStateList;
import com.pelratec.control.ui.ControlTextButton;
import com.pelratec.control.ui.ControlViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts both as a view group and as an application-wide activity lifecycle listener; the
 * registration happens in the constructor and the matching unregister call is made only in
 * release.
 */
@SuppressLint("ViewConstructor")
public class ShopUpgradeControl extends ControlViewGroup implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "UpgradeControl";

    /**
     * Display state chosen in init and changed by countDown and the two refresh methods; PURCHASED
     * hides the price button and leaves the second description line without text, LIMITED_PRICE
     * shows the countdown badge and the title arrow.
     */
    public enum ViewType {
        NORMAL_PRICE,
        LIMITED_PRICE,
        PURCHASED,
    }

    /**
     * Animation kinds handled by animate; only SHOW has a matching setup in prepareAnimate, which
     * should run first so the views start transparent and enlarged.
     */
    public enum AnimationType {
        FIRST_SHOW,
        SHOW,
        HIDE,
    }

    // region view

    private BorderedImageView wrapView;

    /**
     * Video surface that also carries a still image; prepareVideo creates it lazily and reuses it
     * across resumes, and updateTextureViewSize sets its transform.
     */
    private TextureLayout videoTextureLayout;
    /**
     * Full-size half-transparent black layer placed above the video so the text stays readable
     * over it.
     */
    private View videoOverlayLayer;
    /**
     * Container for the video layers, inserted at child index 0 so it is drawn beneath the
     * floating content and the wrap view.
     */
    private ControlViewGroup videoView;

    /**
     * Group holding the title, description, price button and countdown; it spans the full width,
     * is centred vertically, and the animations fade and scale it as one unit. Every
     * newSubviewsToParent call creates a new one.
     */
    private ControlViewGroup floatingView;

    /**
     * Constraint layout that chains the title text and the optional arrow; refreshSubviews
     * re-measures it to the text width, plus the arrow in the limited state.
     */
    private ConstraintLayout titleView;
    private TextView titleTextView;
    private ImageView titleArrowView;

    private ControlViewGroup descriptionView;
    /**
     * Two description lines; index 0 is used in every state, index 1 only in the two price states.
     */
    private TextLabel[] descriptionLabel;

    /**
     * Price button; it also receives the control's click listener and pressed state.
     */
    private ControlTextButton priceButton;

    /**
     * Red badge around countDownLabel, sized from a fixed template string so its width stays the
     * same as the digits tick.
     */
    private ControlViewGroup countDownView;
    private TextLabel countDownLabel;

    // endregion

    private Timer countDownTimer;
    /**
     * Current display state; set in init, by countDown when the offer runs out, and by both
     * refresh overloads.
     */
    private ViewType viewType;
    /**
     * Class of the activity in front when the control was built; lifecycle events from other
     * activity classes are ignored. It stays null if no activity was current, and then events from
     * every activity are handled.
     */
    private Class currentActivityClass;
    /**
     * Handshake flag between playVideo and the player's prepared listener: whichever of the two
     * runs first only sets it, and the second starts playback. releaseMediaPlayer resets it to
     * false.
     */
    private boolean videoPrepared = false;

    /**
     * Set by the first release call so the teardown runs only once.
     */
    private boolean release = false;

    // Constructor.
    //

    public ShopUpgradeControl(Context context, Rect bounds) {
        super(context);

        // The class is captured before registering the lifecycle callbacks, so the callbacks can
        // filter events by it.
        Activity activity = AppApplication.sharedApplicationGetCurrentActivity();
        if (activity != null) {
            currentActivityClass = activity.getClass();
        }

        AppApplication.sharedApplicationRegisterActivityLifecycleCallbacks(this);

        setInteractionEnabled(true);
        // The measured size is set before init because getFloatingViewRect reads getMeasuredWidth
        // and getMeasuredHeight while the subviews are built.
        setMeasuredDimension(bounds.width(), upgradeControlHeight(bounds.width()));

        init();
    }

    /**
     * Returns the converted 228 on tablets and 203 on phones; the control's height depends only on
     * the device type.
     */
    public static int upgradeControlHeight(int width) {
        int height;

        if (GlobalFeature.getScreenType().isTablet()) {
            height = GlobalResource.getPxInt(228);
        } else {
            height = GlobalResource.getPxInt(203);
        }

        return height;
    }

    /**
     * Pairs the given width with upgradeControlHeight so callers can size the control before
     * creating it.
     */
    public static AGSize upgradeControlSize(Rect bounds) {
        return new AGSize(bounds.width(), upgradeControlHeight(bounds.width()));
    }

    /**
     * The payment countdown is initialised first so countDownAvailable sees it. Ownership is
     * checked before the countdown, so an owner never gets the limited state even while a
     * countdown runs. The subviews must exist before the four init methods run, because those
     * methods only configure views that are already built.
     */
    private void init() {

        // Initializing count down..
        //

        GlobalPayment.countDownNewTime();

        // Set view type.
        //

        if (GlobalPayment.ownedPremium()) {
            viewType = ViewType.PURCHASED;
        } else if (GlobalPayment.countDownAvailable()) {
            viewType = ViewType.LIMITED_PRICE;
        } else {
            viewType = ViewType.NORMAL_PRICE;
        }

        // Initializing common options.
        //

        setClipChildren(false);
        // Black shows through until prepareVideo adds the video layers.
        setBackgroundColor(Color.BLACK);

        // New subviews to parent.
        //

        newSubviewsToParent(this);

        // Initializing components.
        //

        initTitleView();
        initDescriptionView();
        initPriceButton();
        initCountDown();
    }

    /**
     * Creates a new set of content views on each call and leaves the video layers alone. The
     * floating view is created and measured first because the title and description widths are
     * derived from its measured width. Views added later draw above earlier ones, so wrapView sits
     * over floatingView.
     */
    private void newSubviewsToParent(ViewGroup parentView) {
        final ViewGroup.LayoutParams layoutParams;
        Rect rect;

        // Floating view.
        //

        rect = getFloatingViewRect();

        floatingView = new ControlViewGroup(getContext());
        floatingView.setClipChildren(false);
        // An exact measure gives floatingView a size before layout; the width getters for the
        // title, description and countdown read that size.
        floatingView.measure(
                MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY)
        );

        addView(floatingView);

        // Wrap view
        //

        wrapView = new BorderedImageView(getContext());

        addView(wrapView);

        // Title view.
        //

        layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                getTitleViewHeight());

        titleView = new ConstraintLayout(getContext());
        titleView.setLayoutParams(layoutParams);
        // Caps the title at 85% of the floating width; titles wider than that are shrunk by scale
        // in refreshSubviews instead.
        titleView.setMaxWidth(getTitleViewWidth());
        titleView.measure(
                MeasureSpec.makeMeasureSpec(getTitleViewWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getTitleViewHeight(), MeasureSpec.EXACTLY)
        );
        titleView.setClipChildren(false);

        floatingView.addView(titleView);

        // Title label.
        //

        titleTextView = new TextView(getContext());
        // Ids are needed because the constraints below refer to each view by id.
        titleTextView.setId(GlobalControl.generateViewId());
        titleTextView.setClipToOutline(false);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        titleTextView.setIncludeFontPadding(false);

        titleView.addView(titleTextView);

        // Title arrow.
        //

        titleArrowView = new ImageView(getContext());
        titleArrowView.setId(GlobalControl.generateViewId());
        titleArrowView.setImageDrawable(GlobalResource.getDrawable("iap_arrow_white"));
        titleArrowView.setAdjustViewBounds(true);
        titleArrowView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        titleView.addView(titleArrowView);

        // Text and arrow form a packed horizontal chain with zero bias, so together they hug the
        // start of the title view, and the text takes the remaining width through
        // MATCH_CONSTRAINT.
        ConstraintLayout.LayoutParams titleLayoutParams1 = ConstraintLayoutHelper.getParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, getTitleLabelHeight());
        titleLayoutParams1.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;
        titleLayoutParams1.horizontalBias = 0;
        titleLayoutParams1.horizontalWeight = 1;
        titleLayoutParams1.matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD;

        // The arrow gets the fixed arrow width and wraps its height; adjustViewBounds keeps its
        // aspect ratio.
        ConstraintLayout.LayoutParams titleLayoutParams2 = ConstraintLayoutHelper.getParams(
                getTitleViewArrowWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams2.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;
        titleLayoutParams2.horizontalWeight = 1;
        titleLayoutParams2.matchConstraintDefaultWidth = getTitleViewArrowWidth();

        // Right-to-left layouts mirror the chain: the arrow is anchored to the parent's left and
        // the text sits to its right, so in that reading direction the arrow still follows the
        // text.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            titleLayoutParams1.leftToRight = titleArrowView.getId();
            titleLayoutParams1.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            titleLayoutParams1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            titleLayoutParams1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

            titleLayoutParams2.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            titleLayoutParams2.rightToLeft = titleTextView.getId();
            titleLayoutParams2.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            titleLayoutParams2.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            titleLayoutParams2.leftMargin = getTitleViewArrowMarginStart();
        } else {
            // Left-to-right: the text starts at the parent's left and the arrow sits to its right,
            // separated by the start margin.
            titleLayoutParams1.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            titleLayoutParams1.rightToLeft = titleArrowView.getId();
            titleLayoutParams1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            titleLayoutParams1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

            titleLayoutParams2.leftToRight = titleTextView.getId();
            titleLayoutParams2.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            titleLayoutParams2.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            titleLayoutParams2.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            titleLayoutParams2.leftMargin = getTitleViewArrowMarginStart();
        }

        titleTextView.setLayoutParams(titleLayoutParams1);
        titleArrowView.setLayoutParams(titleLayoutParams2);

        // Description tag label.
        //

        descriptionView = new ControlViewGroup(getContext());
        // The description height is what remains of the floating height after the fixed price,
        // title and margin heights; see getDescriptionViewTotalMargin for the numbers.
        descriptionView.measure(
                MeasureSpec.makeMeasureSpec(getDescriptionViewWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(floatingView.getMeasuredHeight() - getDescriptionViewTotalMargin(), MeasureSpec.EXACTLY)
        );
        descriptionView.setClipChildren(false);

        floatingView.addView(descriptionView);

        // Both labels share the description width and the single-line label height, and both are
        // created even in the state that shows only one.
        descriptionLabel = new TextLabel[2];
        descriptionLabel[0] = new TextLabel(getContext());
        descriptionLabel[0].measure(
                MeasureSpec.makeMeasureSpec(getDescriptionViewWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getDescriptionViewLabelHeight(), MeasureSpec.EXACTLY)
        );
        descriptionLabel[0].setClipChildren(false);

        descriptionView.addView(descriptionLabel[0]);

        descriptionLabel[1] = new TextLabel(getContext());
        descriptionLabel[1].measure(
                MeasureSpec.makeMeasureSpec(getDescriptionViewWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getDescriptionViewLabelHeight(), MeasureSpec.EXACTLY)
        );
        descriptionLabel[1].setClipChildren(false);

        descriptionView.addView(descriptionLabel[1]);

        // Price buy button.
        //

        priceButton = new ControlTextButton(getContext());
        // Provisional measure; initPriceButton measures the button again once its text and size
        // are set.
        priceButton.measure(0, 0);

        floatingView.addView(priceButton);

        // CountDown view.
        //

        countDownView = new ControlViewGroup(getContext());
        countDownView.setClipChildren(false);
        // The first measure at full floating width only lets the label take a text size; the real
        // badge width comes after the template string is measured below.
        countDownView.measure(
                MeasureSpec.makeMeasureSpec(floatingView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getCountDownViewHeight(), MeasureSpec.EXACTLY)
        );
        countDownView.setBackground(GlobalResource.getDrawable("iap_square_red"));

        countDownLabel = new TextLabel(getContext());
        countDownLabel.measure(
                MeasureSpec.makeMeasureSpec(floatingView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getCountDownViewHeight(), MeasureSpec.EXACTLY)
        );
        countDownLabel.setText(getCountDownTimeString());
        countDownLabel.setTextColor(Color.WHITE);
        countDownLabel.setTextSize(getCountDownViewFontSize());
        countDownLabel.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);
        countDownLabel.setGravity(Gravity.CENTER);

        countDownView.addView(countDownLabel);

        // Layout options.
        //

        rect = getCountDownViewRect(
                countDownLabel.getTextMeasuredBounds(getCountDownBoundsString()).width());

        // Badge and label are re-measured and laid out at the template width plus side margins;
        // refreshSubviews later moves the badge to its centred position.
        countDownView.measure(
                MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getCountDownViewHeight(), MeasureSpec.EXACTLY)
        );
        countDownLabel.measure(
                MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getCountDownViewHeight(), MeasureSpec.EXACTLY)
        );

        countDownView.layout(0, 0, rect.width(), getCountDownViewHeight());
        countDownLabel.layout(0, 0, rect.width(), getCountDownViewHeight());

        floatingView.addView(countDownView);
    }

    // region initialize control

    private void initTitleView() {
        String title;
        // The price states show the upgrade pack title and the purchased state shows the app name,
        // both upper-cased.
        if (viewType != ViewType.PURCHASED) {
            title = GlobalResource.getString("upgrade_pack").toUpperCase();
        } else {
            title = GlobalFeature.getAppName().toUpperCase();
        }

        if (viewType == ViewType.LIMITED_PRICE) {
            // The normal-price product's price is the base and the limited product's price is the
            // sale price, the same keys getInAppKey picks between.
            double basePrice = GlobalPayment.getPrice("moldiv.iap005.full2").getValue();
            double salePrice = GlobalPayment.getPrice("moldiv.iap004.full").getValue();

            // The discount is rounded to the nearest ten percent: a base of 9.99 and a sale price
            // of 4.99 give 1 - 0.4995 = 0.5005; times 10 that is 5.005, which rounds to 5, and
            // times 10 again gives 50.
            int percent = (int) (Math.round(
                    (1 - (salePrice / basePrice)) * 10
            ) * 10);

            // Appends the percentage after a space, so a discount of 50 ends the title with "50%".
            title = String.format("%s %s", title, String.format("%d%%", percent));
        }

        // Soft half-transparent shadow under the title text, given in pixels.
        titleTextView.setShadowLayer(0.5f, 0, 0.5f, Color.argb(127, 0, 0, 0));
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setText(title);
        // The size unit is pixels because getTitleViewFontSize already returns converted values.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleViewFontSize());
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setSingleLine(true);
        titleTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);
        titleTextView.setGravity(Gravity.CENTER);

        // The arrow is shown only with the discount title; GONE removes it from the chain so the
        // text alone fills the title view.
        if (viewType == ViewType.LIMITED_PRICE) {
            titleArrowView.setVisibility(View.VISIBLE);
        } else {
            titleArrowView.setVisibility(View.GONE);
        }

        // After a 0.05 delay, once the layout calls have had a chance to run, wrapView is placed
        // at the merged content rectangle; refreshSubviews schedules a similar step that centres
        // it on the floating view instead.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                Rect rect = getWrapViewRect();
                wrapView.layout(rect.left, rect.top, rect.right, rect.bottom);
            }
        }, 0.05f);
    }

    private void initDescriptionView() {
        // The purchased state fills only label 0, with the purchased message, and leaves label 1
        // untouched; the price states fill both lines.
        if (viewType != ViewType.PURCHASED) {

            String text = GlobalResource.getString("iap_shop_top_message1");
            // The shadow arguments here are in dp, unlike the title's pixel shadow.
            descriptionLabel[0].setShadowDp(0.5f, 0, 0.5f, Color.BLACK, 0.5f);
            descriptionLabel[0].setText(text);
            descriptionLabel[0].setTextSize(getDescriptionViewFontSize());
            descriptionLabel[0].setTextColor(Color.WHITE);
            descriptionLabel[0].setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);
            descriptionLabel[0].setGravity(Gravity.CENTER);

            text = GlobalResource.getString("iap_shop_top_message2");
            descriptionLabel[1].setShadowDp(0.5f, 0, 0.5f, Color.BLACK, 0.5f);
            descriptionLabel[1].setText(text);
            descriptionLabel[1].setTextSize(getDescriptionViewFontSize());
            descriptionLabel[1].setTextColor(Color.WHITE);
            descriptionLabel[1].setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);
            descriptionLabel[1].setGravity(Gravity.CENTER);
        } else {
            String text = GlobalResource.getString("upgrade_pack_purchased");
            descriptionLabel[0].setShadowDp(0.5f, 0, 0.5f, Color.BLACK, 0.5f);
            descriptionLabel[0].setText(text);
            descriptionLabel[0].setTextSize(getDescriptionViewFontSize());
            descriptionLabel[0].setTextColor(Color.WHITE);
            descriptionLabel[0].setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);
            descriptionLabel[0].setGravity(Gravity.CENTER);
        }
    }

    @SuppressLint("SetTextI18n")
    private void initPriceButton() {
        // The price states get the state-list background and the price text. The purchased state
        // collapses the button to an empty frame and hides it, so getWrapViewRect skips it.
        if (viewType != ViewType.PURCHASED) {
            Drawable drawable = GlobalStateList.getStateListDrawable("iap_upgrade_buy");
            priceButton.setBackground(drawable);

            // Price button.
            //

            String text = getPriceString();
            priceButton.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);
            priceButton.setGravity(Gravity.CENTER);
            priceButton.setSingleLine(true);
            priceButton.setIncludeFontPadding(false);
            priceButton.setTextColor(Color.WHITE);
            priceButton.setText(text);
            priceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPriceButtonFontSize());
            // The height is fixed and the width follows the text; the button is laid out at that
            // width before adjustTextSize is called.
            priceButton.measure(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    MeasureSpec.makeMeasureSpec(getPriceButtonHeight(), MeasureSpec.EXACTLY)
            );
            priceButton.layout(0, 0, priceButton.getMeasuredWidth(), getPriceButtonHeight());
            priceButton.adjustTextSize();
        } else {
            priceButton.layout(0, 0, 0, 0);
            priceButton.setVisibility(View.GONE);
        }
    }

    private void initCountDown() {
        if (viewType == ViewType.LIMITED_PRICE) {
            countDownView.setVisibility(View.VISIBLE);
            // The timer fires every 500 ms after a first delay of 500 ms, on its own thread; post
            // moves each tick onto the view's thread, where countDown may rebuild views.
            countDownTimer = new Timer();
            countDownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            countDown();
                        }
                    });
                }
            }, 500, 500);
        } else {
            // INVISIBLE makes isShown false, so getWrapViewRect leaves the badge out, and any
            // running timer is cancelled.
            countDownView.setVisibility(View.INVISIBLE);
            resetCountDownTimer();
        }
    }

    // endregion

    // region refresh control

    private void refreshSubviews() {
        // Lays out all content for the current viewType. The three branches compute the title and
        // description rectangles; shared code then applies the scales and positions the labels and
        // the price button. Called from onLayout when the frame changes and after each state
        // rebuild.
        int titleTextWidth;

        Rect floatingViewFrame = getFloatingViewRect();
        floatingView.layout(
                floatingViewFrame.left,
                floatingViewFrame.top,
                floatingViewFrame.right,
                floatingViewFrame.bottom
        );

        // The painted width of the current title text; it sizes the text view and decides whether
        // the title is shrunk.
        titleTextWidth = (int) titleTextView.getPaint().measureText(titleTextView.getText().toString());
        Rect labelRect;
        Rect descriptionLabelRect;

        if (viewType == ViewType.LIMITED_PRICE) {
            // Limited state: the title block is the text plus the arrow plus the gap between them,
            // centred horizontally under the countdown badge.
            int width = titleTextWidth + getTitleViewArrowWidth() + getTitleViewArrowMarginStart();
            // The badge is centred using the fixed template width, so it stays in place as the
            // time text changes.
            Rect rect = getCountDownViewRect(
                    countDownLabel.getTextBounds(getCountDownBoundsString()).width());

            countDownView.layout(
                    rect.left,
                    rect.top,
                    rect.right,
                    rect.bottom
            );

            ViewGroup.LayoutParams layoutParams = titleTextView.getLayoutParams();
            layoutParams.width = titleTextWidth;
            titleTextView.setLayoutParams(layoutParams);

            titleView.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getTitleViewHeight(), MeasureSpec.EXACTLY)
            );

            int startX = (floatingView.getMeasuredWidth() - width) / 2;
            // The title starts one title margin below the badge's bottom edge.
            int startY = Math.round(Math.max(countDownView.getTop(), countDownView.getBottom()) + getTitleViewMargin());

            labelRect = new Rect(
                    startX,
                    startY,
                    startX + width,
                    startY + getTitleViewHeight()
            );

            startX = (floatingView.getMeasuredWidth() - getDescriptionViewWidth()) / 2;
            // The description starts below the badge, the title margin, the title height and the
            // description top margin, all stacked from the floating view's top.
            startY = Math.round(getCountDownViewHeight() + getTitleViewMargin() + getTitleViewHeight() + getDescriptionViewMarginTop());

            descriptionLabelRect = new Rect(
                    startX,
                    startY,
                    startX + getDescriptionViewWidth(),
                    startY + floatingView.getMeasuredHeight() - getDescriptionViewTotalMargin()
            );

            // The title scale check below uses the width including the arrow.
            titleTextWidth = width;
        } else if (viewType == ViewType.NORMAL_PRICE) {
            // Normal state: there is no badge, so the title sits at the floating view's top and
            // the description follows after the title height and the top margin.
            ViewGroup.LayoutParams layoutParams = titleTextView.getLayoutParams();
            layoutParams.width = titleTextWidth;
            titleTextView.setLayoutParams(layoutParams);

            titleView.measure(
                    MeasureSpec.makeMeasureSpec(titleTextWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getTitleViewHeight(), MeasureSpec.EXACTLY)
            );

            int startX = (floatingView.getMeasuredWidth() - titleTextWidth) / 2;

            labelRect = new Rect(
                    startX,
                    0,
                    startX + titleTextWidth,
                    getTitleViewHeight()
            );

            startX = (floatingView.getMeasuredWidth() - getDescriptionViewWidth()) / 2;
            int startY = Math.round(getTitleViewHeight() + getDescriptionViewMarginTop());

            descriptionLabelRect = new Rect(
                    startX,
                    startY,
                    startX + getDescriptionViewWidth(),
                    startY + floatingViewFrame.height() - getDescriptionViewTotalMargin()
            );
        } else {
            ViewGroup.LayoutParams layoutParams = titleTextView.getLayoutParams();
            layoutParams.width = titleTextWidth;
            titleTextView.setLayoutParams(layoutParams);

            titleView.measure(
                    MeasureSpec.makeMeasureSpec(titleTextWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getTitleViewHeight(), MeasureSpec.EXACTLY)
            );

            Rect textBounds = new Rect();
            titleTextView.getPaint().getTextBounds(
                    titleTextView.getText().toString(),
                    0,
                    titleTextView.getText().length(),
                    textBounds
            );

            // Purchased state: the centred title gets an extra horizontal offset of half the
            // difference between the title view height and the painted text height, and its top is
            // offset by half the gap between the text view's height and the text height.
            int startX = (floatingView.getMeasuredWidth() - titleTextWidth) / 2 +
                    (getTitleViewHeight() - textBounds.height()) / 2;
            int startY = (titleTextView.getMeasuredHeight() - textBounds.height()) / 2;

            labelRect = new Rect(
                    startX,
                    startY,
                    startX + titleTextWidth,
                    startY + getTitleViewHeight()
            );

            startX = (floatingView.getMeasuredWidth() - getDescriptionViewWidth()) / 2;

            // The purchased description block ends at the floating view's bottom, pushed down by
            // the label padding plus one pixel.
            descriptionLabelRect = new Rect(
                    startX,
                    (floatingView.getMeasuredHeight() - getDescriptionViewLabelHeight()) + getDescriptionViewLabelPaddingTopBottom() + 1,
                    startX + getDescriptionViewWidth(),
                    floatingView.getMeasuredHeight() + getDescriptionViewLabelPaddingTopBottom() + 1
            );
        }

        titleView.layout(
                labelRect.left,
                labelRect.top,
                labelRect.right,
                labelRect.bottom
        );

        // The scale is reset first, so a title that now fits returns to full size after an earlier
        // shrink.
        titleView.setScaleX(1f);
        titleView.setScaleY(1f);

        // Titles wider than 85% of the floating width are scaled uniformly: a width of 400 against
        // a limit of 306 gives 0.765.
        if (titleTextWidth > getTitleViewWidth()) {
            float scale = ((float) getTitleViewWidth() / titleTextWidth);
            titleView.setScaleX(scale);
            titleView.setScaleY(scale);
        }

        descriptionView.setScaleX(1f);
        descriptionView.setScaleY(1f);

        descriptionView.layout(
                descriptionLabelRect.left,
                descriptionLabelRect.top,
                descriptionLabelRect.right,
                descriptionLabelRect.bottom
        );

        descriptionLabel[0].setScaleX(1f);
        descriptionLabel[0].setScaleY(1f);
        descriptionLabel[1].setScaleX(1f);
        descriptionLabel[1].setScaleY(1f);

        // Each label is laid out two pixels wider than its text bounds, capped at the description
        // rectangle's width, and is then centred with setX.
        if (descriptionLabel[0].getTextBounds().width() + 2 > descriptionLabelRect.width()) {
            descriptionLabel[0].layout(
                    0,
                    0,
                    descriptionLabelRect.width(),
                    descriptionLabel[0].getMeasuredHeight()
            );
        } else {
            descriptionLabel[0].layout(
                    0,
                    0,
                    descriptionLabel[0].getTextBounds().width() + 2,
                    descriptionLabel[0].getMeasuredHeight()
            );
        }

        descriptionLabel[0].setX((descriptionView.getWidth() / 2) - (descriptionLabel[0].getWidth() / 2));
        // Label 0 is pulled up by half the spare height of the description rectangle, plus a small
        // negative offset that depends on state and device.
        descriptionLabel[0].setY(-(descriptionLabelRect.height() - descriptionLabel[0].getTextBounds().height()) / 2 + getDescriptionView0OffsetY());

        // Label 1 is laid out only in the price states, the only ones that give it text.
        if (viewType != ViewType.PURCHASED) {
            if (descriptionLabel[1].getTextBounds().width() + 2 > descriptionLabelRect.width()) {
                descriptionLabel[1].layout(
                        0,
                        0,
                        descriptionLabelRect.width(),
                        descriptionLabel[1].getMeasuredHeight()
                );
            } else {
                descriptionLabel[1].layout(
                        0,
                        0,
                        descriptionLabel[1].getTextBounds().width() + 2,
                        descriptionLabel[1].getMeasuredHeight()
                );
            }

            descriptionLabel[1].setX((descriptionView.getWidth() / 2) - (descriptionLabel[1].getWidth() / 2));

            if (GlobalFeature.getScreenType().isTablet()) {
                // Label 1 is placed at its own height minus its text height, shifted by the small
                // negative offset.
                descriptionLabel[1].setY(descriptionLabel[1].getHeight() - descriptionLabel[1].getTextBounds().height() + getDescriptionView1OffsetY());
            } else {
                descriptionLabel[1].setY(descriptionLabel[1].getHeight() - descriptionLabel[1].getTextBounds().height() + getDescriptionView1OffsetY());
            }
        }

        if (descriptionLabel[0].getWidth() > getDescriptionViewWidth() ||
                descriptionLabel[1].getWidth() > getDescriptionViewWidth()) {

            float scaleX1 = getDescriptionViewWidth() / descriptionLabel[0].getWidth();
            float scaleX2 = getDescriptionViewWidth() / descriptionLabel[1].getWidth();

            if (scaleX1 < scaleX2) {
                // Update description label 0's scale
                descriptionLabel[0].setScaleX(scaleX1);
                descriptionLabel[0].setScaleY(scaleX1);

                // Update description label 1's scale
                descriptionLabel[1].setScaleX(scaleX1);
                descriptionLabel[1].setScaleY(scaleX1);
            } else {
                // Update description label 0's scale
                descriptionLabel[0].setScaleX(scaleX2);
                descriptionLabel[0].setScaleY(scaleX2);

                // Update description label 1's scale
                descriptionLabel[1].setScaleX(scaleX2);
                descriptionLabel[1].setScaleY(scaleX2);
            }
        }

        // Lay out price button view.
        //

        int startX = (floatingViewFrame.width() - priceButton.getMeasuredWidth()) / 2;
        int startY;
        // The price button is centred horizontally and bottom-aligned in the floating frame; in
        // the limited state it is lifted by the bottom margin, which is 5 on tablets and zero on
        // phones.
        if (viewType == ViewType.LIMITED_PRICE) {
            startY = (floatingViewFrame.height() - getPriceButtonHeight() - getPriceButtonMarginBottom());
        } else {
            startY = (floatingViewFrame.height() - getPriceButtonHeight());
        }

        priceButton.layout(
                startX,
                startY,
                startX + priceButton.getMeasuredWidth(),
                startY + getPriceButtonHeight()
        );

        // The text size is adjusted again after the final layout.
        priceButton.adjustTextSize();

        // Only the purchased state draws a white border on the wrap view, at least one pixel wide.
        if (viewType == ViewType.PURCHASED) {
            wrapView.setBorderColor(Color.WHITE);
            wrapView.setBorderWidth((int) getWrapViewBorderWidth());
            wrapView.setBorderEnable(true);
        }

        // Deferred by 0.05 like the step in initTitleView; the size comes from the merged content
        // rectangle, but the rectangle is centred on the floating frame's centre rather than
        // placed at its own origin.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                Rect rect = getWrapViewRect();
                wrapView.layout(
                        floatingViewFrame.centerX() - rect.width() / 2,
                        floatingViewFrame.centerY() - rect.height() / 2,
                        floatingViewFrame.centerX() + rect.width() / 2,
                        floatingViewFrame.centerY() + rect.height() / 2
                );
            }
        }, 0.05f);
    }

    // endregion

    private void refreshSubviews(ViewType viewType) {

        // Replaces the content without animation: the current floating group is removed and a new
        // content set is built before the new state is applied and laid out.
        removeView(floatingView);

        newSubviewsToParent(this);

        this.viewType = viewType;

        initTitleView();
        initDescriptionView();
        initPriceButton();
        initCountDown();
        refreshSubviews();

        // Disables the control once purchased, so only the two price states respond to clicks.
        setEnabled(viewType != ViewType.PURCHASED);
    }

    /**
     * Cross-fades to a new state. The old floating and wrap views are kept while new ones are
     * built; viewType is set first so the new views are sized for it. Over 0.4 the old pair fades
     * out while the new pair fades in and shrinks from 1.25 to normal scale, and the completion
     * removes the old pair before running the optional runnable.
     */
    public void refreshSubviewsAnimated(ViewType viewType, Runnable runnable) {
        this.viewType = viewType;

        ControlViewGroup preFloatingView = floatingView;
        View preWrapView = wrapView;

        newSubviewsToParent(this);

        initTitleView();
        initDescriptionView();
        initPriceButton();
        initCountDown();
        refreshSubviews();

        // The new views start transparent so they don't flash before the animation begins.
        floatingView.setAlpha(0f);
        wrapView.setAlpha(0f);

        GlobalAnimator.animateViews(
                0.4f,
                new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> list, List<Animator> animators) {
                        // Hide preFloatingView.
                        list.add(GlobalAnimator.getVVH(preFloatingView,
                                GlobalAnimator.getAlphaHolder(0f)));
                        list.add(GlobalAnimator.getVVH(preWrapView,
                                GlobalAnimator.getAlphaHolder(0f)));

                        // Show floatingView.
                        list.add(GlobalAnimator.getVVH(floatingView,
                                GlobalAnimator.getAlphaHolder(1f)));
                        list.add(GlobalAnimator.getVVH(floatingView,
                                GlobalAnimator.getScaleXYHolder(1.25f, 1.25f, 1f, 1f)));

                        list.add(GlobalAnimator.getVVH(wrapView,
                                GlobalAnimator.getAlphaHolder(1f)));
                        list.add(GlobalAnimator.getVVH(wrapView,
                                GlobalAnimator.getScaleXYHolder(1.25f, 1.25f, 1f, 1f)));
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        removeView(preFloatingView);
                        removeView(preWrapView);

                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                });

    }

    // Release.
    //

    public void release() {
        // A second call does nothing because of the flag. Release stops the lifecycle callbacks,
        // the player and the timer, but leaves the views attached.
        if (!release) {
            release = true;

            AppApplication.sharedApplicationUnregisterActivityLifecycleCallbacks(this);
            releaseMediaPlayer();

            resetCountDownTimer();
        }
    }

    /**
     * Cancels and purges the timer and clears the field, so later calls do nothing and
     * initCountDown can start a fresh timer.
     */
    public void resetCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.purge();
            countDownTimer = null;
        }
    }

    // Touch.
    //

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Tapping the price button fires the same listener as tapping the control; the null check
        // covers calls made before the button exists.
        super.setOnClickListener(onClickListener);

        if (priceButton != null) {
            priceButton.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // Mirrors the pressed state onto the price button so its state-list background highlights
        // while the banner is pressed.
        super.setPressed(pressed);

        priceButton.setPressed(pressed);
    }

    // Layout.
    //

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Repositions the children only when the frame changed, so layout passes at the same size
        // keep the current positions and scales.
        if (changed) {
            refreshSubviews();
        }
    }

    // Count down.
    //

    private void countDown() {
        // While the countdown runs, only the label text is refreshed and re-measured at the fixed
        // template width.
        if (GlobalPayment.countDownAvailable(
                GlobalPayment.countDownGetDuration())) {
            countDownLabel.setText(getCountDownTimeString());

            Rect rect = getCountDownViewRect(
                    countDownLabel.getTextMeasuredBounds(getCountDownBoundsString()).width());

            countDownLabel.measure(
                    MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getCountDownViewHeight(), MeasureSpec.EXACTLY)
            );
        } else {
            // When time runs out, the banner switches to the normal price in place, reusing the
            // current views: the init methods restyle them, initCountDown hides the badge and
            // cancels the timer, and refreshSubviews lays them out again. Events are ignored
            // during the switch.
            GlobalInteraction.beginIgnoringAllEvents();

            viewType = ViewType.NORMAL_PRICE;

            initTitleView();
            initDescriptionView();
            initPriceButton();
            initCountDown();
            refreshSubviews();

            GlobalInteraction.endIgnoringAllEvents();
        }
    }

    // Animate.
    //

    public void prepareAnimate(AnimationType animationType) {
        // Only SHOW has a start state: transparent and scaled to 1.25, which animate(SHOW) brings
        // back to opaque at scale 1.
        if (animationType == AnimationType.SHOW) {
            floatingView.setAlpha(0f);
            floatingView.setScaleX(1.25f);
            floatingView.setScaleY(1.25f);

            wrapView.setAlpha(0f);
            wrapView.setScaleX(1.25f);
            wrapView.setScaleY(1.25f);
        }
    }

    public void animate(AnimationType animationType,
                        Runnable completion) {

        // The ease type is a shared setting on GlobalAnimator, so it is set right before each
        // animateViews call it should apply to.
        if (animationType == AnimationType.HIDE) {
            GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseOut);
            GlobalAnimator.animateViews(
                    0.25f,
                    new GlobalAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> list, List<Animator> animators) {
                            // Hide fades both views to transparent over 0.25 and leaves their
                            // scale unchanged.
                            list.add(GlobalAnimator.getVVH(floatingView,
                                    GlobalAnimator.getAlphaHolder(0f)));
                            list.add(GlobalAnimator.getVVH(wrapView,
                                    GlobalAnimator.getAlphaHolder(0f)));
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            if (completion != null) {
                                completion.run();
                            }
                        }
                    });
        } else if (animationType == AnimationType.SHOW) {
            GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseOut);
            GlobalAnimator.animateViews(
                    0.35f,
                    new GlobalAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> list, List<Animator> animators) {
                            // One holder list, alpha 1 plus scale 1, is used for both views, so
                            // they move in step over 0.35.
                            List<PropertyValuesHolder> holders = new ArrayList<PropertyValuesHolder>();
                            holders.add(GlobalAnimator.getAlphaHolder(1f));
                            holders.addAll(GlobalAnimator.getScaleXYHolder(1f, 1f));

                            list.add(GlobalAnimator.getVVH(floatingView, holders));
                            list.add(GlobalAnimator.getVVH(wrapView, holders));
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            if (completion != null) {
                                completion.run();
                            }
                        }
                    });
        } else if (animationType == AnimationType.FIRST_SHOW) {
            // First show is a pulse run on the main thread after a 0.05 delay: both views grow to
            // 1.10 over 0.225 with ease-out, return to 1.00 over 0.225 with ease-in, and only then
            // does the completion run, about 0.5 in total.
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseOut);
                    GlobalAnimator.animateViews(
                            0.225f,
                            new GlobalAnimator.AnimatorsCallback() {
                                @Override
                                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> list, List<Animator> animators) {
                                    list.add(GlobalAnimator.getVVH(floatingView,
                                            GlobalAnimator.getScaleXYHolder(1.10f, 1.10f)));
                                    list.add(GlobalAnimator.getVVH(wrapView,
                                            GlobalAnimator.getScaleXYHolder(1.10f, 1.10f)));
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Ease-in for the return leg of the pulse.
                                    GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseIn);
                                    GlobalAnimator.animateViews(
                                            0.225f,
                                            new GlobalAnimator.AnimatorsCallback() {
                                                @Override
                                                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> list, List<Animator> animators) {
                                                    list.add(GlobalAnimator.getVVH(floatingView,
                                                            GlobalAnimator.getScaleXYHolder(1.00f, 1.00f)));
                                                    list.add(GlobalAnimator.getVVH(wrapView,
                                                            GlobalAnimator.getScaleXYHolder(1.00f, 1.00f)));
                                                }
                                            },
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (completion != null) {
                                                        completion.run();
                                                    }
                                                }
                                            });
                                }
                            });
                }
            }, AppThread.Type.MAIN, 0.05f);
        }
    }

    // region text

    private String getLocalizedFontName(String fontName) {
        return fontName;
    }

    /**
     * Price text of the product chosen by getInAppKey, in the currency format the payment layer
     * returns.
     */
    private String getPriceString() {
        return GlobalPayment.getPrice(getInAppKey()).getCurrencyText();
    }

    /**
     * Fixed template with a placeholder time, used only to measure the badge width, so the badge
     * keeps one width whatever the current digits are.
     */
    private String getCountDownBoundsString() {
        return String.format(
                "%1$s  |99:99:99|",
                GlobalResource.getString("iap_limited_time").toUpperCase()
        );
    }

    /**
     * The actual badge text: the upper-cased limited-time label, two spaces, then the remaining
     * duration as the payment layer formats it.
     */
    private String getCountDownTimeString() {
        return String.format(
                "%1$s  %2$s",
                GlobalResource.getString("iap_limited_time").toUpperCase(),
                GlobalPayment.countDownGetString(
                        GlobalPayment.countDownGetDuration()
                )
        );
    }

    /**
     * The limited state maps to the limited product key; both other states, purchased included,
     * map to the normal one.
     */
    private String getInAppKey() {
        if (viewType == ViewType.LIMITED_PRICE) {
            return "moldiv.iap004.full";
        }

        return "moldiv.iap005.full2";
    }

    // endregion

    // region frame

    private Rect getFloatingViewRect() {
        // Full-width rectangle of the floating view's height, centred vertically in the control's
        // measured height; a control 203 high with a floating height of 143 gets a top of (203 -
        // 143) / 2 = 30.
        Rect bounds = new Rect();

        bounds.top = (getMeasuredHeight() - getFloatingViewHeight()) / 2;
        bounds.left = 0;

        bounds.right = bounds.left + getMeasuredWidth();
        bounds.bottom = bounds.top + getFloatingViewHeight();

        return bounds;
    }

    /**
     * The base height is 170 on tablets and 143 on phones. The normal state drops the countdown
     * height and one title margin; the purchased state uses only the title height, one title
     * margin and one description label. On a phone where getPxInt returns its argument, that gives
     * 143 for limited, 143 - 16 - 16 = 111 for normal and 17 + 16 + 23 = 56 for purchased.
     */
    private int getFloatingViewHeight() {
        int viewHeight;

        if (GlobalFeature.getScreenType().isTablet()) {
            viewHeight = GlobalResource.getPxInt(170);
        } else {
            viewHeight = GlobalResource.getPxInt(143);
        }

        if (viewType == ViewType.LIMITED_PRICE) {
            return viewHeight;
        } else if (viewType == ViewType.NORMAL_PRICE) {
            return viewHeight - getCountDownViewHeight() - getTitleViewMargin();
        }

        return getTitleViewHeight() + getTitleViewMargin() + getDescriptionViewLabelHeight();
    }

    /**
     * Bounding rectangle of the visible content, used to size and place the wrap view. It merges
     * by union the title rectangle, each description label's horizontal extent combined with the
     * description view's vertical extent, and the price button and countdown badge when they are
     * shown.
     */
    private Rect getWrapViewRect() {

        Rect mergeRect = new Rect();

        RectF rect;

        // title view.
        //

        rect = PositionUtil.getRectFOnParent(titleView);
        mergeRect.set(
                (int) rect.left,
                (int) rect.top,
                (int) rect.right,
                (int) rect.bottom
        );

        // description label 0 view.
        //

        RectF viewRect = PositionUtil.getRectFOnParent(descriptionLabel[0]);
        rect = PositionUtil.getRectFOnParent(descriptionView);
        mergeRect.union(
                (int) viewRect.left,
                (int) rect.top,
                (int) viewRect.right,
                (int) rect.bottom
        );

        // description label 1 view.
        //

        viewRect = PositionUtil.getRectFOnParent(descriptionLabel[1]);
        // Label 1 is included only when it has a non-zero laid-out width, which the purchased
        // state never gives it.
        if (viewRect != null && viewRect.width() != 0) {
            mergeRect.union(
                    (int) viewRect.left,
                    (int) rect.top,
                    (int) viewRect.right,
                    (int) rect.bottom
            );
        }

        // price button view.
        //

        if (priceButton.isShown()) {
            // Reached only when the button is shown, so the purchased state's hidden button
            // doesn't widen the frame.
            rect = PositionUtil.getRectFOnParent(priceButton);
            mergeRect.union(
                    (int) rect.left,
                    (int) rect.top,
                    (int) rect.right,
                    (int) rect.bottom
            );
        }

        // count down view.
        //

        if (countDownView.isShown()) {
            rect = PositionUtil.getRectFOnParent(countDownView);
            mergeRect.union(
                    (int) rect.left,
                    (int) rect.top,
                    (int) rect.right,
                    (int) rect.bottom
            );
        }

        // margin
        //

        if (viewType == ViewType.PURCHASED) {
            // The purchased state pads the frame by 19 on each side, by 14 plus one pixel above
            // and by one pixel below.
            int margin_x = GlobalResource.getPxInt(19);
            int margin_y = GlobalResource.getPxInt(14);

            mergeRect.left -= margin_x;
            mergeRect.top = (int) (mergeRect.top - (margin_y + GlobalResource.getPx(1f)));
            mergeRect.right += margin_x;
            mergeRect.bottom = (int) (mergeRect.bottom + GlobalResource.getPx(1f));
        }

        return mergeRect;
    }

    // endregion

    // region value

    // region default coordinate

    private int getDescriptionView0OffsetY() {
        // Negative vertical shift for label 0: 1 on tablets and 6 on phones in the price states, 2
        // in the purchased state, each converted by getPxInt.
        int value = 0;

        if (viewType != ViewType.PURCHASED) {
            if (GlobalFeature.getScreenType().isTablet()) {
                value -= GlobalResource.getPxInt(1);
            } else {
                value -= GlobalResource.getPxInt(6);
            }
        } else {
            if (GlobalFeature.getScreenType().isTablet()) {
                value -= GlobalResource.getPxInt(2);
            } else {
                value -= GlobalResource.getPxInt(2);
            }
        }

        return value;
    }

    private int getDescriptionView1OffsetY() {
        int value = 0;

        if (GlobalFeature.getScreenType().isTablet()) {
            value -= GlobalResource.getPxInt(1);
        } else {
            value -= GlobalResource.getPxInt(1);
        }

        return value;
    }

    // endregion

    // region wrap view

    private float getWrapViewBorderWidth() {
        // Half a unit converted to pixels, but never less than one pixel; a 0.75 result, for
        // example, becomes 1.
        float width = GlobalResource.getPx(0.5f);

        if (width < 1) {
            return 1f;
        }

        return width;
    }

    // endregion

    // region movie

    private String getMovieName() {
        // Asset paths of the looping background clip and of the still frame handed to the texture
        // layout.
        return "video/intro.mp4";
    }

    private String getStillImageName() {
        return "video/intro.jpg";
    }

    private AGSize getMovieSize() {
        // Source frame size, used only for the aspect-ratio maths in updateTextureViewSize.
        return new AGSize(960, 640);
    }

    private int getOverlayColor() {
        // An alpha of 127 out of 255 gives roughly half-transparent black.
        return Color.argb(127, 0, 0, 0);
    }

    /**
     * Returns null when the asset can't be opened or decoded; the exception is printed rather than
     * thrown, and the caller passes the result straight to TextureLayout.
     */
    private Bitmap getAssetsBitmap(Context context, String fileName) {
        Bitmap bitmap = null;

        try {
            InputStream inputStream = context.getResources().getAssets().open(fileName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    // endregion

    // region title

    private int getTitleLabelHeight() {
        // The font size plus 5 above and 5 below: in a phone price state where getPxInt returns
        // its argument, 22 + 2 * 5 = 32.
        return getTitleViewFontSize() + getTitleLabelPaddingTopBottom() * 2;
    }

    private int getTitleLabelPaddingTopBottom() {
        return GlobalResource.getPxInt(5);
    }

    /**
     * 85% of the floating view's measured width, or of the content width while the floating view
     * is absent or not yet measured; a width of 360 gives 306.
     */
    private int getTitleViewWidth() {
        int width;

        if (floatingView != null && floatingView.getMeasuredWidth() > 0) {
            width = floatingView.getMeasuredWidth();
        } else {
            width = GlobalFeature.getContentSize().width;
        }

        return (int) (width * 0.85f);
    }

    private int getTitleViewHeight() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(19);
        }

        return GlobalResource.getPxInt(17);
    }

    /**
     * The purchased title uses a larger font: 26 against 25 on tablets, and 24 against 22 on
     * phones.
     */
    private int getTitleViewFontSize() {
        if (GlobalFeature.getScreenType().isTablet()) {
            if (viewType == ViewType.PURCHASED) {
                return GlobalResource.getPxInt(26);
            }

            return GlobalResource.getPxInt(25);
        }

        if (viewType == ViewType.PURCHASED) {
            return GlobalResource.getPxInt(24);
        }

        return GlobalResource.getPxInt(22);
    }

    /**
     * Gap between the countdown badge and the title; the floating and description heights also
     * count it.
     */
    private int getTitleViewMargin() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(17);
        }

        return GlobalResource.getPxInt(16);
    }

    private int getTitleViewArrowWidth() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(12);
        }

        return GlobalResource.getPxInt(10);
    }

    private int getTitleViewArrowHeight() {
        return getTitleViewHeight() + 1;
    }

    private AGSize getTitleViewArrowSize() {
        return new AGSize(getTitleViewArrowWidth(), getTitleViewArrowHeight());
    }

    private int getTitleViewArrowMarginStart() {
        return GlobalResource.getPxInt(5);
    }

    // endregion

    // region description

    private int getDescriptionViewLabelPaddingTopBottom() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(5);
        } else {
            return GlobalResource.getPxInt(5);
        }
    }

    private int getDescriptionViewFontSize() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(15);
        } else {
            return GlobalResource.getPxInt(13);
        }
    }

    /**
     * Same fallback as getTitleViewWidth, but 90% of the width; a width of 360 gives 324.
     */
    private int getDescriptionViewWidth() {
        int width;

        if (floatingView != null && floatingView.getMeasuredWidth() > 0) {
            width = floatingView.getMeasuredWidth();
        } else {
            width = GlobalFeature.getContentSize().width;
        }

        return (int) (width * 0.9f);
    }

    private int getDescriptionViewMarginBottom() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(24);
        } else {
            return GlobalResource.getPxInt(30);
        }
    }

    private int getDescriptionViewMarginTop() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(22);
        } else {
            return GlobalResource.getPxInt(15);
        }
    }

    /**
     * Height of one description line, the font size plus padding on both sides: 13 + 2 * 5 = 23 on
     * a phone where getPxInt returns its argument.
     */
    private int getDescriptionViewLabelHeight() {
        return getDescriptionViewFontSize() + getDescriptionViewLabelPaddingTopBottom() * 2;
    }

    /**
     * Height taken by everything except the description block; it is subtracted from the floating
     * height to size descriptionView. On a phone where getPxInt returns its argument, limited
     * gives 30 + 16 + 17 + 30 + 15 + 16 = 124 against a floating height of 143, and normal gives
     * 30 + 17 + 30 + 15 = 92 against 111, leaving 19 in both.
     */
    private int getDescriptionViewTotalMargin() {
        int totalMarginHeight;

        if (viewType == ViewType.LIMITED_PRICE) {
            totalMarginHeight = getPriceButtonHeight() +
                    getTitleViewMargin() +
                    getTitleViewHeight() +
                    getDescriptionViewMarginBottom() +
                    getDescriptionViewMarginTop() +
                    getCountDownViewHeight();
        } else {
            totalMarginHeight = getPriceButtonHeight() +
                    getTitleViewHeight() +
                    getDescriptionViewMarginBottom() +
                    getDescriptionViewMarginTop();
        }

        return totalMarginHeight;
    }

    // endregion

    // region price

    private int getPriceButtonFontSize() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(18);
        }

        return GlobalResource.getPxInt(17);
    }

    private int getPriceButtonHeight() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(32);
        }

        return GlobalResource.getPxInt(30);
    }

    private int getPriceButtonPaddingWidth() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(15);
        }

        return GlobalResource.getPxInt(15);
    }

    /**
     * Lift applied to the price button in the limited state only.
     */
    private int getPriceButtonMarginBottom() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(5);
        } else {
            return GlobalResource.getPxInt(0);
        }
    }

    // endregion

    // region count down value

    private int getCountDownViewFontSize() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(13);
        } else {
            return GlobalResource.getPxInt(12);
        }
    }

    private int getCountDownViewHeight() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(19);
        } else {
            return GlobalResource.getPxInt(16);
        }
    }

    /**
     * Space added on each side of the badge text.
     */
    private int getCountDownViewMarginWidth() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(11);
        } else {
            return GlobalResource.getPxInt(9);
        }
    }

    /**
     * Centres a badge of the given text width plus side margins in the floating view, with a top
     * of 5 on tablets and 0 on phones. With text 100 wide and the phone margin of 9, the badge is
     * 118 wide, so in a floating view 360 wide its left edge is (360 - 118) / 2 = 121.
     */
    private Rect getCountDownViewRect(int textWidth) {
        Rect rect = new Rect();

        textWidth = textWidth + (getCountDownViewMarginWidth() * 2);
        rect.left = (floatingView.getMeasuredWidth() - (textWidth)) / 2;
        rect.right = rect.left + textWidth;
        if (GlobalFeature.getScreenType().isTablet()) {
            rect.top = GlobalResource.getPxInt(5);
        } else {
            rect.top = 0;
        }

        rect.bottom = rect.top + getCountDownViewHeight();

        return rect;
    }

    // endregion

    // endregion

    // region did action

    public void didEnterBackground() {
        // Frees the player when the activity goes to the background; prepareVideo builds a new one
        // on return.
        releaseMediaPlayer();
    }

    /**
     * prepareVideo must run before playVideo, because the releaseMediaPlayer call inside it clears
     * the prepared flag that playVideo reads.
     */
    public void didBecomeActive() {
        prepareVideo();
        playVideo();
    }

    public void didPlayToEndTime() {

    }

    // endregion

    // region [Activity Events]

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Ignores resumes of other activity classes; with no captured class, every resume restarts
        // the video.
        if (currentActivityClass != null &&
                activity.getClass() != currentActivityClass) {
            return;
        }

        didBecomeActive();
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // Same class filter as onActivityResumed, applied to stops.
        if (currentActivityClass != null &&
                activity.getClass() != currentActivityClass) {
            return;
        }

        didEnterBackground();
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    // endregion

    // region Video Control

    public MediaPlayer videoPlayer;

    /**
     * This runs on every resume and always builds a new MediaPlayer. The views are created only
     * once and reused. A previous player still present is released here first, and players are
     * also released when the activity stops or the surface is destroyed.
     */
    public void prepareVideo() {
        releaseMediaPlayer();
        videoPlayer = new MediaPlayer();

        videoPlayer.setOnPreparedListener(preparedListener);

        try {
            // The asset is opened as a descriptor with its start offset and length because it is
            // read as a slice of a larger file; the descriptor is closed once the player holds the
            // data source.
            final AssetFileDescriptor descriptor = getContext().getAssets().openFd(getMovieName());
            videoPlayer.setDataSource(
                    descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(),
                    descriptor.getLength()
            );
            descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The container is inserted at index 0 so the video lies behind the content and wrap
        // views.
        if (videoView == null) {
            videoView = new ControlViewGroup(getContext());
            videoView.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            addView(videoView, 0);
        }

        if (videoTextureLayout == null) {
            // The still image, which is null if loading failed, is given to the texture layout
            // only when the layout is first created.
            Bitmap image = getAssetsBitmap(getContext(), getStillImageName());

            videoTextureLayout = new TextureLayout(getContext(), image);
            videoTextureLayout.measure(
                    MeasureSpec.makeMeasureSpec(videoView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(videoView.getMeasuredHeight(), MeasureSpec.EXACTLY));
            videoView.addView(videoTextureLayout);
        }

        // The transform and listener are applied on every call, since the listener is cleared when
        // the surface is destroyed.
        updateTextureViewSize(getMeasuredWidth(), getMeasuredHeight());
        videoTextureLayout.setSurfaceTextureListener(textureListener);

        // An already-available surface won't trigger the listener again, so the listener is called
        // directly to attach the new player.
        if (videoTextureLayout.isAvailable()) {
            textureListener.onSurfaceTextureAvailable(
                    videoTextureLayout.getSurfaceTexture(),
                    videoTextureLayout.getWidth(),
                    videoTextureLayout.getHeight());
        }

        // The overlay is added after the texture layout so it draws above the video.
        if (videoOverlayLayer == null) {
            videoOverlayLayer = new View(getContext());
            videoOverlayLayer.measure(
                    MeasureSpec.makeMeasureSpec(videoView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(videoView.getMeasuredHeight(), MeasureSpec.EXACTLY));
            videoOverlayLayer.setBackgroundColor(getOverlayColor());
            videoView.addView(videoOverlayLayer);
        }

        // All three video layers fill the control's measured bounds.
        Rect rect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
        videoView.layout(rect.left, rect.top, rect.right, rect.bottom);
        videoTextureLayout.layout(rect.left, rect.top, rect.right, rect.bottom);
        videoOverlayLayer.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * If the player already reported that it is prepared, playback starts now; otherwise the flag
     * is set so the prepared listener starts it.
     */
    public void playVideo() {
        if (videoPrepared) {
            videoPlayer.start();
        } else {
            videoPrepared = true;
        }
    }

    /**
     * stop can throw IllegalStateException, for example for a player that was never prepared; it
     * is caught so release still runs. The prepared flag is cleared even when there is no player.
     */
    private void releaseMediaPlayer() {
        if (videoPlayer != null) {
            try {
                videoPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            videoPlayer.release();
            videoPlayer = null;
        }
        videoPrepared = false;
    }

    /**
     * Mirror of playVideo: starts the player if playVideo already ran, otherwise records that
     * preparation finished. The optional callback is notified in both cases.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (videoPrepared) {
                mp.start();
            } else {
                videoPrepared = true;
            }

            if (videoStateCallback != null) {
                videoStateCallback.videoPrepared();
            }
        }
    };

    /**
     * Lets a caller learn when the background video has been prepared.
     */
    public interface VideoStateCallback {
        void videoPrepared();
    }

    private VideoStateCallback videoStateCallback;

    public void setVideoStateCallback(VideoStateCallback videoStateCallback) {
        this.videoStateCallback = videoStateCallback;
    }

    public TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Surface videoSurface = new Surface(surface);

            try {
                // Attaches the surface, loops the clip and prepares the player synchronously, then
                // seeks to the start; failures are printed rather than thrown.
                videoPlayer.setSurface(videoSurface);
                videoPlayer.setLooping(true);
                videoPlayer.prepare();
                videoPlayer.seekTo(0);
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                videoSurface.release();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (textureListener != null) {
                surface.release();
            }

            // Losing the surface ends playback and detaches this listener; prepareVideo attaches
            // it again on the next resume.
            releaseMediaPlayer();

            videoTextureLayout.setSurfaceTextureListener(null);

            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Scales the texture so the 960 x 640 clip keeps its aspect ratio and fills the view, cropping
     * the overflow evenly around the centre. For a view of 1080 x 600, the width ratio 1.125 beats
     * the height ratio 0.9375, so scaleY = 1080 / 1.5 / 600 = 1.2 and scaleX stays 1: the picture
     * is stretched vertically and 60 pixels are cropped at the top and at the bottom.
     */
    public void updateTextureViewSize(int viewWidth, int viewHeight) {
        float scaleX = 1.0f;
        float scaleY = 1.0f;

        AGSize videoSize = getMovieSize();

        final float screenRatio = viewWidth / (float) videoSize.width;
        final float videoRatio = viewHeight / (float) videoSize.height;
        if (screenRatio > videoRatio) {
            final float naturalAspect = (float) videoSize.width / videoSize.height;
            scaleY = viewWidth / naturalAspect / viewHeight;
        } else {
            final float naturalAspect = (float) videoSize.height / videoSize.width;
            scaleX = viewHeight / naturalAspect / viewWidth;
        }

        // The pivot sits at the view centre so the crop is even on both sides; integer division
        // drops the half pixel on odd sizes.
        final float pivotPointX = (viewWidth / 2);
        final float pivotPointY = (viewHeight / 2);

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);
        videoTextureLayout.setTransform(matrix);

        // The texture layout is given the full view size, and the matrix above then adjusts the
        // content within it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        videoTextureLayout.setLayoutParams(layoutParams);
    }

    // endregion
}
