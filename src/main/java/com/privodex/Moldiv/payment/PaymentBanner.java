/*
 * Builds a fixed-size promotional banner view for in-app purchase packs, with one layout per
 * banner type. The constructor creates the child views for the type and fixes the banner's own
 * size. For every type except UNLOCK that is a title and price row over a description row, with a
 * discount badge for LAYOUT; UNLOCK gets a single title row with a "free" image. onMeasure
 * measures the children only once, guarded by the measured flag, storing row widths and shrinking
 * text that would exceed 90% of the width; onLayout then centres each row using those stored
 * widths. dispatchDraw re-reads the live price on each draw and remeasures when it changes, while
 * refreshLayout and animate show, hide or bounce the whole banner.
 */
package com.privodex.Moldiv.payment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.pelratec.control.ui.ControlBaseLayout;
import com.pelratec.control.ui.ControlTextView;
import com.pelratec.glio.capture.manager.GLIOCaptureViewManager;

import java.util.LinkedList;
import java.util.List;

/**
 * Children are positioned by hand in onLayout, so each child must be measured in onMeasure before
 * the first layout pass.
 */
public class PaymentBanner extends ViewGroup {

    // MARK: - Enum

    public enum Type {

        FILTER,
        BACKGROUND,
        STICKER,
        LAYOUT,
        UNLOCK,
        EDIT_BACKGROUND;

        /**
         * Maps an ordinal back to a constant, so it depends on the declaration order above (FILTER
         * 0 … EDIT_BACKGROUND 5). EDIT_BACKGROUND folds into BACKGROUND: fromInt(5) returns
         * BACKGROUND. Any value outside 0–5 returns null.
         */
        public static Type fromInt(int type) {

            if (type == FILTER.ordinal()) {
                return FILTER;
            }
            else if (type == BACKGROUND.ordinal() || type == EDIT_BACKGROUND.ordinal()) {
                return BACKGROUND;
            }
            else if (type == STICKER.ordinal()) {
                return STICKER;
            }
            else if (type == LAYOUT.ordinal()) {
                return LAYOUT;
            }
            else if (type == UNLOCK.ordinal()) {
                return UNLOCK;
            }

            return null;
        }

        /**
         * Product keys here must match the literal keys in getPriceString. UNLOCK has no product
         * and returns null.
         */
        public String asInAppKey() {

            if (this == FILTER) {
                return "moldiv.iap002.effect";
            }
            else if (this == LAYOUT) {
                return "moldiv.iap001.frame";
            }
            else if (this == BACKGROUND || this == EDIT_BACKGROUND) {
                return "moldiv.iap003.background";
            }
            else if (this == STICKER) {
                return "moldiv.iap006.sticker";
            }

            return null;
        }

        /**
         * Uses no instance state and matches case-insensitively against the constant names, so
         * "edit_background" yields BACKGROUND. A null argument throws NullPointerException from
         * equalsIgnoreCase, and an unknown name returns null.
         */
        public Type asType(String type) {

            if (type.equalsIgnoreCase(Type.FILTER.toString())) {
                return Type.FILTER;
            }
            else if (type.equalsIgnoreCase(Type.BACKGROUND.toString()) ||
                    type.equalsIgnoreCase(Type.EDIT_BACKGROUND.toString())) {
                return Type.BACKGROUND;
            }
            else if (type.equalsIgnoreCase(Type.STICKER.toString())) {
                return Type.STICKER;
            }
            else if (type.equalsIgnoreCase(Type.LAYOUT.toString())) {
                return Type.LAYOUT;
            }
            else if (type.equalsIgnoreCase(Type.UNLOCK.toString())) {
                return Type.UNLOCK;
            }

            return null;
        }

    }

    // MARK: - Layout

    private static final String TAG = "InAppBanner";

    /**
     * True once onMeasure has measured the children; dispatchDraw clears it when the price text
     * changes so that the next measure pass recomputes the row widths.
     */
    private boolean measured;

    private ControlTextView titleTextView;
    private ControlTextView priceTextView;
    private ControlTextView descriptionTextView;

    private ImageView priceImageView;

    private ControlBaseLayout discountLayout;
    private ControlTextView discountTextView;
    private ImageView discountBackgroundView;

    private View overlayView;

    /**
     * Widest a content row may be, set to 90% of the banner width; for example, a 1080 px banner
     * allows 972 px.
     */
    private int maxContentWidth;
    /**
     * Total row widths stored by onMeasure and read by onLayout to centre each row horizontally.
     */
    private int topContentWidth, bottomContentWidth;

    /**
     * Each of these stays 0 for types that never set it: UNLOCK sets none, and only LAYOUT sets
     * the discount spacings.
     */
    private int priceSpacing, discountSpacing, discountLayoutSpacing;
    /**
     * Vertical centres of the two rows measured from the banner top; UNLOCK sets only the top one.
     */
    private int topContentCenterY, bottomContentCenterY;

    private Type bannerType;

    // MARK: - Constructor

    public PaymentBanner(Context context, Type bannerType) {

        super(context);

        // Uses the parameter, because the bannerType field is assigned on the next line.
        setBackgroundColor(getPointColor(bannerType));

        this.bannerType = bannerType;

        if (bannerType != Type.UNLOCK) {
            titleTextView = new ControlTextView(context);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setIncludeFontPadding(false);
            titleTextView.setTextSizePx(GlobalResource.getPxInt(19f));
            titleTextView.setTypeface(Typeface.DEFAULT_BOLD);

            titleTextView.setText(getTitleString(bannerType));
            titleTextView.setTextColor(getTitleColor());
            addView(titleTextView);

            priceTextView = new ControlTextView(context);
            priceTextView.setGravity(Gravity.CENTER);
            priceTextView.setIncludeFontPadding(false);
            priceTextView.setTextSizePx(GlobalResource.getPxInt(19f));
            priceTextView.setTypeface(Typeface.DEFAULT_BOLD);

            priceTextView.setText(getPriceString(bannerType));
            priceTextView.setTextColor(getTitleColor());
            addView(priceTextView);
            // Horizontal gap between the title and the price on the top row.
            priceSpacing    = GlobalResource.getPxInt(8f);

            descriptionTextView = new ControlTextView(context);
            descriptionTextView.setGravity(Gravity.CENTER);
            descriptionTextView.setIncludeFontPadding(false);

            descriptionTextView.setTextSizePx(GlobalResource.getPxInt(12f));

            descriptionTextView.setText(getDescriptionString(bannerType));
            descriptionTextView.setTextColor(getTitleColor());
            addView(descriptionTextView);

            // Only LAYOUT passes this check, so discountLayout stays null for every other type and
            // onLayout and onMeasure test it for that reason.
            if (useDiscountLayout(bannerType)) {
                discountLayout = new ControlBaseLayout(context);
                discountLayout.setViewAlignment(ControlBaseLayout.ViewAlignment.CENTER);

                addView(discountLayout);

                discountBackgroundView = new ImageView(context);
                discountBackgroundView.setImageDrawable(getDiscountDrawable());
                discountLayout.addView(discountBackgroundView);

                discountTextView = new ControlTextView(context);
                discountTextView.setIncludeFontPadding(false);
                discountTextView.setGravity(Gravity.CENTER);

                discountTextView.setTextSizePx(GlobalResource.getPxInt(11f));
                discountTextView.setTypeface(Typeface.DEFAULT_BOLD);

                discountTextView.setText(getDiscountString(bannerType));
                // The badge text takes the banner's point colour, and its white rounded background
                // comes from getDiscountDrawable.
                discountTextView.setTextColor(getPointColor(bannerType));
                discountLayout.addView(discountTextView);

                // Padding added on each side of the discount text inside the badge; onMeasure adds
                // twice this value to the badge width.
                discountLayoutSpacing   = GlobalResource.getPxInt(5f);
                discountSpacing = GlobalResource.getPxInt(9f);
            }

            // Row centres at 22 and 44 dp-scaled pixels place both rows inside the 63-tall banner
            // from getBannerHeight.
            topContentCenterY    = GlobalResource.getPxInt(22f);
            bottomContentCenterY  = GlobalResource.getPxInt(44f);
        }
        else {
            titleTextView = new ControlTextView(context);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setIncludeFontPadding(false);
            titleTextView.setTextSizePx(GlobalResource.getPxInt(17f));
            titleTextView.setText(getTitleString(bannerType));
            titleTextView.setTextColor(getTitleColor());
            titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
            addView(titleTextView);

            // UNLOCK shows an image in place of a price, so priceTextView stays null and
            // dispatchDraw skips the price refresh for it.
            priceImageView = new ImageView(context);
            priceImageView.setImageResource(GlobalResource.getId("drawable", "iap_free"));
            addView(priceImageView);

            // 19.5 is half of the 39 UNLOCK height, so the single row is vertically centred.
            topContentCenterY    = GlobalResource.getPxInt(19.5f);
        }

        overlayView = new View(context);
        // Black at alpha 25 of 255, roughly a 10% darkening, shown only while the banner is
        // pressed.
        overlayView.setBackgroundColor(Color.argb(25, 0, 0, 0));
        overlayView.setVisibility(GONE);
        // Added last so that it lies over every other child.
        addView(overlayView);

        AGSize bannerSize = PaymentBanner.getBannerSize(bannerType);
        // For example, a width of 1080 gives 1080 × 0.9 = 972.
        maxContentWidth = (int) (bannerSize.width * 0.9f);

        // onMeasure reads getMeasuredWidth and getMeasuredHeight back and ignores the parent's
        // specs, so the size set here is the size the banner keeps.
        setMeasuredDimension(bannerSize.width, bannerSize.height);

        // Setting a listener makes the view clickable, so super.onTouchEvent consumes the gesture
        // and the MOVE, UP and CANCEL events that drive the overlay keep arriving.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    // MARK: - Public

    public static PaymentBanner getBanner(Context context, Type bannerType) {

        return new PaymentBanner(context, bannerType);
    }

    /**
     * Stacks four banners in the capture manager's root layout; targetLayout supplies only the
     * Context. The 0×0 layout params do not limit the size, because onMeasure keeps the banner's
     * own size. With h the FILTER height and g the 10-unit gap, the top margins are 0, g+h, 2(g+h)
     * and 3(g+h).
     */
    public static void addTestBanners(RelativeLayout targetLayout) {

        int height = getBannerHeight(Type.FILTER);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
        lp.topMargin = 0;

        PaymentBanner banner = new PaymentBanner(targetLayout.getContext(), Type.FILTER);
        banner.setLayoutParams(lp);
        GLIOCaptureViewManager.getManager().getRootLayout().addView(banner);

        lp = new RelativeLayout.LayoutParams(0, 0);
        lp.topMargin = GlobalResource.getPxInt(10f) + height;

        banner = new PaymentBanner(targetLayout.getContext(), Type.LAYOUT);
        banner.setLayoutParams(lp);
        GLIOCaptureViewManager.getManager().getRootLayout().addView(banner);

        lp = new RelativeLayout.LayoutParams(0, 0);
        lp.topMargin = (GlobalResource.getPxInt(10f) + height) * 2;

        banner = new PaymentBanner(targetLayout.getContext(), Type.BACKGROUND);
        banner.setLayoutParams(lp);
        GLIOCaptureViewManager.getManager().getRootLayout().addView(banner);

        lp = new RelativeLayout.LayoutParams(0, 0);
        lp.topMargin = (GlobalResource.getPxInt(10f) + height) * 3;

        banner = new PaymentBanner(targetLayout.getContext(), Type.STICKER);
        banner.setLayoutParams(lp);
        GLIOCaptureViewManager.getManager().getRootLayout().addView(banner);
    }

    public static AGSize getBannerSize(Type bannerType) {

        // Width is the short side of the content size, so the banner keeps the same width in
        // either orientation.
        return new AGSize(GlobalFeature.getContentSize().getShortLength(), getBannerHeight(bannerType));
    }

    /**
     * 63 fits the two-row layout and 39 fits UNLOCK's single row; the constructor and onMeasure
     * depend on these heights.
     */
    public static int getBannerHeight(Type bannerType) {

        if (bannerType != Type.UNLOCK) {

            return GlobalResource.getPxInt(63f);
        }

        return GlobalResource.getPxInt(39f);
    }

    /**
     * Plays five 100 ms scale steps one after another (1.05, 0.95, 1.02, 0.98, then back to 1.0),
     * a 500 ms wobble, and runs completion when the set completes.
     */
    public void animate(final Runnable completion) {

        AnimatorSet as = new AnimatorSet();
        List<Animator> list = new LinkedList<Animator>();

        list.add(GlobalAnimator.getObjectAnimator(this,
                GlobalAnimator.getScaleXYHolder(1.05f, 1.05f)).setDuration(100));
        list.add(GlobalAnimator.getObjectAnimator(this,
                GlobalAnimator.getScaleXYHolder(0.95f, 0.95f)).setDuration(100));
        list.add(GlobalAnimator.getObjectAnimator(this,
                GlobalAnimator.getScaleXYHolder(1.02f, 1.02f)).setDuration(100));
        list.add(GlobalAnimator.getObjectAnimator(this,
                GlobalAnimator.getScaleXYHolder(0.98f, 0.98f)).setDuration(100));
        list.add(GlobalAnimator.getObjectAnimator(this,
                GlobalAnimator.getScaleXYHolder(1.0f, 1.0f)).setDuration(100));

        as.playSequentially(list);
        as.addListener(new GlobalAnimator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCompleted(Animator animation) {

                // completion is optional; a null one is skipped.
                if (completion != null) {
                    completion.run();
                }
            }
        });

        as.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Only non-UNLOCK banners have a price view. The price may change after construction, so
        // each draw compares the current price text with the shown text.
        if (priceTextView != null) {
            String priceString = PaymentBanner.getPriceString(bannerType);
            CharSequence oldPriceString = priceTextView.getText();

            // On a change the text is replaced and measured is cleared so that onMeasure
            // recomputes topContentWidth. The current measured size is passed back as the specs,
            // which onMeasure ignores in any case.
            if (oldPriceString != null && priceString != null && !priceString.equals(oldPriceString)) {
                priceTextView.setText(priceString);

                measured = false;
                measure(getMeasuredWidthAndState(), getMeasuredHeightAndState());
            }
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (bannerType != Type.UNLOCK) {
            // Centres the top row: with a width of 1000 and topContentWidth 400, left is 300.
            int left = (getMeasuredWidth() - topContentWidth) / 2;
            // The price is centred vertically on topContentCenterY.
            int top = topContentCenterY - priceTextView.getMeasuredHeight() / 2;
            // Align the title's baseline with the price's baseline
            int titleTop = top + priceTextView.getBaseline() - titleTextView.getBaseline();

            titleTextView.layout(left, titleTop, left + titleTextView.getMeasuredWidth(), titleTop + titleTextView.getMeasuredHeight());

            // The price follows the title's right edge after priceSpacing, matching how onMeasure
            // summed topContentWidth.
            left = titleTextView.getRight() + priceSpacing;
            priceTextView.layout(left, top, left + priceTextView.getMeasuredWidth(), top + priceTextView.getMeasuredHeight());

            // The bottom row is centred the same way, using bottomContentWidth.
            left = (getMeasuredWidth() - bottomContentWidth) / 2;
            top = bottomContentCenterY - descriptionTextView.getMeasuredHeight() / 2;
            descriptionTextView.layout(left, top, left + descriptionTextView.getMeasuredWidth(), top + descriptionTextView.getMeasuredHeight());

            if (discountLayout != null) {
                // The badge shares the description's top, and onMeasure made its height equal to
                // the description height, so the two line up.
                left = descriptionTextView.getRight() + discountSpacing;
                discountLayout.layout(left, top, left + discountLayout.getMeasuredWidth(), top + discountLayout.getMeasuredHeight());
            }
        }
        else {
            int left = (getMeasuredWidth() - topContentWidth) / 2;
            int top = topContentCenterY - titleTextView.getMeasuredHeight() / 2;
            // The image is right-aligned to the end of topContentWidth; because onMeasure built
            // that width as title + image + 7, a 7-unit gap remains after the title.
            int priceLeft = left + topContentWidth - priceImageView.getMeasuredWidth();
            int priceTop = topContentCenterY - priceImageView.getMeasuredHeight() / 2;

            titleTextView.layout(left, top, left + titleTextView.getMeasuredWidth(), top + titleTextView.getMeasuredHeight());
            priceImageView.layout(priceLeft, priceTop, priceLeft + priceImageView.getMeasuredWidth(), priceTop + priceImageView.getMeasuredHeight());
        }

        // The overlay covers the whole banner.
        overlayView.layout(0,0,getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Keeps the size set in the constructor whatever the parent asks for.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());

        // AT_MOST lets each child take its natural size, bounded by the banner.
        int contentWidthSpec    = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
        int contentHeightSpec   = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);

        // Children are measured only on the first pass after construction or after dispatchDraw
        // clears the flag; later passes only restate the fixed size.
        if (!measured) {
            measured = true;

            if (bannerType != Type.UNLOCK) {
                titleTextView.measure(contentWidthSpec, contentHeightSpec);
                priceTextView.measure(contentWidthSpec, contentHeightSpec);
                topContentWidth = titleTextView.getMeasuredWidth() + priceTextView.getMeasuredWidth() + priceSpacing;

                descriptionTextView.measure(contentWidthSpec, contentHeightSpec);

                if (discountLayout != null) {
                    discountTextView.measure(contentWidthSpec, contentHeightSpec);
                    // Fixes the text's layout params to its measured size before the badge
                    // container is measured around it.
                    discountTextView.setLayoutParams(new ViewGroup.LayoutParams(discountTextView.getMeasuredWidth(), discountTextView.getMeasuredHeight()));

                    // For example, a 60-wide discount text with 5 of padding per side gives a
                    // 70-wide badge.
                    int discountWidth   = discountTextView.getMeasuredWidth() + discountLayoutSpacing * 2;
                    int discountHeight  = descriptionTextView.getMeasuredHeight();

                    // The white background is the badge width wide and 14 tall, inside a container
                    // as tall as the description.
                    discountBackgroundView.setLayoutParams(new ViewGroup.LayoutParams(discountWidth, GlobalResource.getPxInt(14f)));

                    discountLayout.measure(MeasureSpec.makeMeasureSpec(discountWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(discountHeight, MeasureSpec.EXACTLY));

                    bottomContentWidth = descriptionTextView.getMeasuredWidth() + discountLayout.getMeasuredWidth() + discountSpacing;
                }
                else {
                    bottomContentWidth = descriptionTextView.getMeasuredWidth();
                }

                // Resize text sizes if content exceeds limit

                if (topContentWidth > maxContentWidth) {

                    // The price keeps its width and the title gets exactly what remains; for
                    // example, 972 − 150 − 8 = 814.
                    contentWidthSpec = MeasureSpec.makeMeasureSpec(maxContentWidth - priceTextView.getMeasuredWidth() - priceSpacing, MeasureSpec.EXACTLY);
                    titleTextView.measure(contentWidthSpec, contentHeightSpec);
                    titleTextView.adjustTextSingleLine();

                    // Clamping keeps onLayout's centring margins equal: with a width of 1080 and a
                    // maximum of 972, left becomes 54.
                    topContentWidth = maxContentWidth;
                }

                if (bottomContentWidth > maxContentWidth) {

                    if (discountLayout != null) {
                        // The badge keeps its width and the description gets the remainder;
                        // without a badge it gets the full maximum.
                        contentWidthSpec = MeasureSpec.makeMeasureSpec(maxContentWidth - discountLayout.getMeasuredWidth() - discountSpacing, MeasureSpec.EXACTLY);
                    }
                    else {
                        contentWidthSpec = MeasureSpec.makeMeasureSpec(maxContentWidth, MeasureSpec.EXACTLY);
                    }

                    descriptionTextView.measure(contentWidthSpec, contentHeightSpec);
                    descriptionTextView.adjustTextSingleLine();

                    bottomContentWidth = maxContentWidth;
                }
            }
            else {
                // The UNLOCK row uses a 7-unit gap and a fixed 28×13 image.
                int spacing = GlobalResource.getPxInt(7f);

                titleTextView.measure(contentWidthSpec, contentHeightSpec);

                priceImageView.measure(MeasureSpec.makeMeasureSpec(GlobalResource.getPxInt(28f), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(GlobalResource.getPxInt(13f), MeasureSpec.EXACTLY));

                topContentWidth = titleTextView.getMeasuredWidth() + priceImageView.getMeasuredWidth() + spacing;

                // Resize text sizes if content exceeds limit

                if (topContentWidth > maxContentWidth) {

                    // The image and gap keep their space and the title shrinks into the rest.
                    contentWidthSpec = MeasureSpec.makeMeasureSpec(maxContentWidth - (priceImageView.getMeasuredWidth() + spacing), MeasureSpec.EXACTLY);
                    titleTextView.measure(contentWidthSpec, contentHeightSpec);
                    titleTextView.adjustTextSingleLine();

                    topContentWidth = maxContentWidth;
                }
            }

            // EXACTLY makes the overlay exactly the banner's size.
            contentWidthSpec    = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
            contentHeightSpec   = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);

            overlayView.measure(contentWidthSpec, contentHeightSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Masked action, so the pointer index bits of multi-touch events do not hide DOWN or UP.
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {

            overlayView.setVisibility(VISIBLE);
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

            overlayView.setVisibility(GONE);
        }

        // Passing on to super keeps the click handling that the empty listener enabled.
        return super.onTouchEvent(event);
    }

    /**
     * Both convenience overloads pass a null completion; they differ only in the animated flag.
     */
    public void refreshLayout(final Rect frameRect, final boolean top, final boolean hidden) {

        refreshLayout(frameRect, false, top, hidden, null);
    }

    public void refreshLayoutAnimated(final Rect frameRect, final boolean top, final boolean hidden) {

        refreshLayout(frameRect, true, top, hidden, null);
    }

    /**
     * Top banners slide up by frameRect's height and fade, and other banners scale to 0.95 and
     * fade. Only frameRect's height is used.
     */
    public void refreshLayout(final Rect frameRect, boolean animated, final boolean top, final boolean hidden, final Runnable completion) {

        if (animated) {

            if (!hidden) {

                // The banner is made visible before a show animation so that the animation can be
                // seen; a hide leaves visibility alone until the end.
                setVisibility(VISIBLE);
            }

            GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {

                @Override
                public void animatorAnimateView(View animatedView, List<PropertyValuesHolder> list) {

                    if (top) {
                        if (hidden) {
                            // Moves up by the frame height, so a 63-tall frame gives a
                            // translationY of −63.
                            list.add(GlobalAnimator.getTranslationYHolder(-frameRect.height()));
                            list.add(GlobalAnimator.getAlphaHolder(0f));
                        }
                        else {
                            list.add(GlobalAnimator.getTranslationYHolder(0f));
                            list.add(GlobalAnimator.getAlphaHolder(1f));
                        }
                    }
                    else {
                        if (hidden) {
                            // The scale helper returns several holders, so they are added with
                            // addAll.
                            list.addAll(GlobalAnimator.getScaleXYHolder(0.95f, 0.95f));
                            list.add(GlobalAnimator.getAlphaHolder(0f));
                        }
                        else {
                            list.addAll(GlobalAnimator.getScaleXYHolder(1f, 1f));
                            list.add(GlobalAnimator.getAlphaHolder(1f));
                        }
                    }
                }

            }, new Runnable() {
                @Override
                public void run() {

                    // GONE is set only after the hide animation completes, so the fade stays
                    // visible while it plays.
                    if (hidden) {
                        setVisibility(GONE);
                    }

                    if (completion != null) {
                        completion.run();
                    }
                }
            });
        }
        else {
            // Without animation, top banners change only translationY and other banners change
            // only alpha, with no scale.
            if (top) {
                if (hidden) {
                    setTranslationY(-frameRect.height());
                }
                else {
                    setTranslationY(0f);
                }
            }
            else {
                if (hidden) {
                    setAlpha(0f);
                }
                else {
                    setAlpha(1f);
                }
            }

            // Visibility always follows hidden, and completion runs at once.
            if (hidden) {
                setVisibility(GONE);
            }
            else {
                setVisibility(VISIBLE);
            }

            if (completion != null) {
                completion.run();
            }
        }
    }

    // MARK: - Getter

    private static int getTitleColor() {

        // White, used for every text and for the badge fill.
        return 0xFFFFFFFF;
    }

    /**
     * Blue for purchase banners and black for UNLOCK; the same colour is used for the discount
     * text.
     */
    private static int getPointColor(Type bannerType) {

        if (bannerType != Type.UNLOCK) {

            return 0xFF3FB1DC;
        }

        return 0xFF000000;
    }

    /**
     * Every constant has a string here, so null is returned only for a null type.
     */
    private static String getTitleString(Type bannerType) {

        if (bannerType == Type.FILTER) {
            return GlobalResource.getString("iap_filters_pack");
        }
        else if (bannerType == Type.LAYOUT) {
            return GlobalResource.getString("iap_frames_pack");
        }
        else if (bannerType == Type.STICKER) {
            return GlobalResource.getString("iap_stickers_pack");
        }
        else if (bannerType == Type.BACKGROUND || bannerType == Type.EDIT_BACKGROUND) {
            return GlobalResource.getString("iap_background_pack");
        }
        else if (bannerType == Type.UNLOCK) {
            return GlobalResource.getString("stickers_unlock");
        }

        return null;
    }

    /**
     * UNLOCK falls through to null, and dispatchDraw's null check tolerates this.
     */
    private static String getPriceString(Type bannerType) {

        if (bannerType == Type.FILTER) {
            return GlobalPayment.getPrice("moldiv.iap002.effect").getCurrencyText();
        }
        else if (bannerType == Type.LAYOUT) {
            return GlobalPayment.getPrice("moldiv.iap001.frame").getCurrencyText();
        }
        else if (bannerType == Type.STICKER) {
            return GlobalPayment.getPrice("moldiv.iap006.sticker").getCurrencyText();
        }
        else if (bannerType == Type.BACKGROUND || bannerType == Type.EDIT_BACKGROUND) {
            return GlobalPayment.getPrice("moldiv.iap003.background").getCurrencyText();
        }

        return null;
    }

    /**
     * UNLOCK maps to the same key as its title, but the constructor creates no description view
     * for UNLOCK.
     */
    private static String getDescriptionString(Type bannerType) {

        if (bannerType == Type.FILTER) {
            return GlobalResource.getString("iap_filters_pack_description");
        }
        else if (bannerType == Type.LAYOUT) {
            return GlobalResource.getString("iap_frames_pack_description");
        }
        else if (bannerType == Type.STICKER) {
            return GlobalResource.getString("iap_stickers_pack_description");
        }
        else if (bannerType == Type.BACKGROUND || bannerType == Type.EDIT_BACKGROUND) {
            return GlobalResource.getString("iap_background_pack_description");
        }
        else if (bannerType == Type.UNLOCK) {
            return GlobalResource.getString("stickers_unlock");
        }

        return null;
    }

    /**
     * The constructor and the measure and layout code key the badge on this single check.
     */
    private static boolean useDiscountLayout(Type bannerType) {

        return bannerType == Type.LAYOUT;
    }

    /**
     * LAYOUT gets the 50%-off string and every other type the 70%-off string.
     */
    private static String getDiscountString(Type bannerType) {

        if (bannerType == Type.LAYOUT) {

            return GlobalResource.getString("iap_discount_50_off");
        }

        return GlobalResource.getString("iap_discount_70_off");
    }

    /**
     * A white rectangle with 2-unit corners that serves as the badge background behind the
     * discount text.
     */
    private static Drawable getDiscountDrawable() {

        GradientDrawable d = new GradientDrawable();
        d.setColor(getTitleColor());
        d.setCornerRadius(GlobalResource.getPx(2f));

        return d;
    }
}
