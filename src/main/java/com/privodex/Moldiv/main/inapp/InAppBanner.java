/*
 * Builds a fixed-size banner view that shows a title, a price from GlobalPayment and a description
 * for each pack Type, or a title and a "free" image for UNLOCK, and lays out its rows by hand. The
 * constructor creates the child views for the chosen Type and fixes the banner's measured size.
 * onMeasure reuses that size and measures the children only while the measured flag is false.
 * onLayout then centers each row using the widths onMeasure stored. dispatchDraw re-reads the
 * price on every frame and clears measured when the price changed, which forces a fresh
 * measurement. refreshLayout shows or hides the banner, animate plays a short bounce, and
 * onTouchEvent toggles a dark overlay as press feedback.
 */
package com.privodex.Moldiv.main.inapp;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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

public class InAppBanner extends ViewGroup {

    private static final String TAG = "InAppBanner";


    /* <---------------------------------------------------------------------->
     * Enumerations
     * <---------------------------------------------------------------------->
     */
    public enum Type {

        /**
         * The order of the constants matters, because fromInt compares integers against ordinal().
         * Reordering or inserting a constant changes which stored integers map to which Type.
         */
        FILTER, BACKGROUND, STICKER, LAYOUT, UNLOCK, EDIT_BACKGROUND;

        /**
         * Maps an ordinal back to a Type, folding EDIT_BACKGROUND into BACKGROUND. For example,
         * fromInt(1) and fromInt(5) both return BACKGROUND, and any value outside 0..5 returns
         * null, so callers must handle null.
         */
        public static Type fromInt(int value) {
            if (value == FILTER.ordinal()) {
                return FILTER;
            } else if (value == BACKGROUND.ordinal() || value == EDIT_BACKGROUND.ordinal()) {
                return BACKGROUND;
            } else if (value == STICKER.ordinal()) {
                return STICKER;
            } else if (value == LAYOUT.ordinal()) {
                return LAYOUT;
            } else if (value == UNLOCK.ordinal()) {
                return UNLOCK;
            }

            return null;
        }

        /**
         * Matches the enum name case-insensitively, so "filter" or "Filter" both give FILTER and
         * "edit_background" gives BACKGROUND. The argument must be non-null, since
         * equalsIgnoreCase is called on it, and an unknown name returns null.
         */
        public Type asType(String string) {

            if (string.equalsIgnoreCase(FILTER.toString())) return FILTER;
            if (string.equalsIgnoreCase(BACKGROUND.toString()) || string.equalsIgnoreCase(EDIT_BACKGROUND.toString())) return BACKGROUND;
            if (string.equalsIgnoreCase(STICKER.toString())) return STICKER;
            if (string.equalsIgnoreCase(LAYOUT.toString())) return LAYOUT;
            if (string.equalsIgnoreCase(UNLOCK.toString())) return UNLOCK;

            return null;
        }

        /**
         * Returns the product key used for this pack, with EDIT_BACKGROUND sharing BACKGROUND's
         * key. UNLOCK has no key and returns null. These keys repeat the literals in
         * getPriceString, so a change in one place must be mirrored in the other.
         */
        public String asInAppKey() {
            if (this == FILTER) return "moldiv.iap002.effect";
            if (this == LAYOUT) return "moldiv.iap001.frame";
            if (this == BACKGROUND || this == EDIT_BACKGROUND) return "moldiv.iap003.background";
            if (this == STICKER) return "moldiv.iap006.sticker";

            return null;
        }
    }


    /* <---------------------------------------------------------------------->
     * Controls
     * <---------------------------------------------------------------------->
     */
    private ControlTextView titleTextView;
    private ControlTextView priceTextView;
    private ControlTextView descriptionTextView;
    private ControlBaseLayout discountLayout;
    private ImageView priceImageView;
    private ImageView discountBackgroundView;
    private ControlTextView discountTextView;

    /* <---------------------------------------------------------------------->
     * Other
     * <---------------------------------------------------------------------->
     */
    private int priceSpacing;
    /**
     * Horizontal gap between the description and the discount badge; it stays 0 unless the
     * discount layout is created.
     */
    private int discountSpacing;
    /**
     * Padding added on each side of the discount text to size the white badge behind it.
     */
    private int discountLayoutSpacing;
    /**
     * Full-size translucent child shown while the banner is pressed. It is added last, so it draws
     * above every other child.
     */
    private View overlayView;

    /**
     * Vertical centers of the top row (title and price) and the bottom row (description and
     * badge), measured from the banner's top edge.
     */
    private int topContentCenterY;
    private int bottomContentCenterY;
    /**
     * Widest either row may be: 90% of the banner width, fixed in the constructor. onMeasure
     * shrinks the title or the description to keep a row within it.
     */
    private int maxContentWidth;
    /**
     * Widths of the whole top and bottom rows, written by onMeasure and read by onLayout to center
     * each row. They are clamped to maxContentWidth.
     */
    private int topContentWidth;
    private int bottomContentWidth;

    private Type bannerType;

    /**
     * Set once onMeasure has measured the children, so later measure passes skip that work.
     * dispatchDraw clears it when the price text changes.
     */
    private boolean measured;


    /* <---------------------------------------------------------------------->
     * Constructor
     * <---------------------------------------------------------------------->
     */
    public InAppBanner(Context context, Type type) {
        super(context);

        // Uses the type argument directly because bannerType is not assigned yet. Pack banners get
        // an opaque blue and UNLOCK gets black.
        setBackgroundColor(getPointColor(type));
        bannerType = type;

        // Pack banners have two rows (title and price, then description and an optional badge).
        // UNLOCK has a single row: a title with an image on the right.
        if (type != Type.UNLOCK) {

            // Title
            titleTextView = new ControlTextView(context);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setIncludeFontPadding(false);
            titleTextView.setTextSizePx(GlobalResource.getPxInt(19));
            titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
            titleTextView.setText(getTitleString(type));
            titleTextView.setTextColor(getTitleColor());
            addView(titleTextView);

            // Price
            priceTextView = new ControlTextView(context);
            priceTextView.setGravity(Gravity.CENTER);
            priceTextView.setIncludeFontPadding(false);
            priceTextView.setTextSizePx(GlobalResource.getPxInt(19));
            priceTextView.setTypeface(Typeface.DEFAULT_BOLD);
            priceTextView.setText(getPriceString(type));
            priceTextView.setTextColor(getTitleColor());
            addView(priceTextView);
            // Gap placed between the right edge of the title and the price in the top row.
            priceSpacing = GlobalResource.getPxInt(8);

            // Description
            descriptionTextView = new ControlTextView(context);
            descriptionTextView.setGravity(Gravity.CENTER);
            descriptionTextView.setIncludeFontPadding(false);
            descriptionTextView.setTextSizePx(GlobalResource.getPxInt(12));
            descriptionTextView.setText(getDescriptionString(type));
            descriptionTextView.setTextColor(getTitleColor());
            addView(descriptionTextView);

            // Discount
            if (useDiscountLayout(type)) {

                // Layout
                discountLayout = new ControlBaseLayout(context);
                discountLayout.setViewAlignment(ControlBaseLayout.ViewAlignment.CENTER);
                addView(discountLayout);

                // Background
                discountBackgroundView = new ImageView(context);
                discountBackgroundView.setImageDrawable(getDiscountDrawable());
                discountLayout.addView(discountBackgroundView);

                // Text
                discountTextView = new ControlTextView(context);
                discountTextView.setIncludeFontPadding(false);
                discountTextView.setGravity(Gravity.CENTER);
                discountTextView.setTextSizePx(GlobalResource.getPxInt(11));
                discountTextView.setTypeface(Typeface.DEFAULT_BOLD);
                discountTextView.setText(getDiscountString(type));
                // The badge text reuses the banner color on a white badge, so the text appears cut
                // out of the badge.
                discountTextView.setTextColor(getPointColor(type));
                discountLayout.addView(discountTextView);

                discountLayoutSpacing = GlobalResource.getPxInt(5);
                discountSpacing = GlobalResource.getPxInt(9);
            }

            // Row centers of 22 and 44, set against the 63 used for pack banner height in
            // getBannerHeight.
            topContentCenterY = GlobalResource.getPxInt(22);
            bottomContentCenterY = GlobalResource.getPxInt(44);
        }
        // Unlock
        else {
            titleTextView = new ControlTextView(context);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setIncludeFontPadding(false);
            titleTextView.setTextSizePx(GlobalResource.getPxInt(17));
            titleTextView.setText(getTitleString(type));
            titleTextView.setTextColor(getTitleColor());
            titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
            addView(titleTextView);

            // Price
            priceImageView = new ImageView(context);
            priceImageView.setImageResource(GlobalResource.getId("drawable", "iap_free"));
            addView(priceImageView);

            // Center set to half of the 39 used for UNLOCK height, so the single row sits about
            // mid-banner.
            topContentCenterY = GlobalResource.getPxInt(19.5f);
        }

        // Overlay
        overlayView = new View(context);
        // Black at alpha 25 of 255, which darkens the banner by roughly 10% while it is pressed.
        overlayView.setBackgroundColor(Color.argb(25, 0, 0, 0));
        overlayView.setVisibility(GONE);
        addView(overlayView);

        // Measure
        AGSize bannerSize = getBannerSize(type);
        // For example, a banner width of 1080 gives maxContentWidth 972.
        maxContentWidth = (int) (bannerSize.width * 0.9f);
        // Fixing the size here matters, because onMeasure never reads its specs. It keeps whatever
        // getMeasuredWidth and getMeasuredHeight already hold, so the banner keeps this size
        // whatever LayoutParams its parent assigns.
        setMeasuredDimension(bannerSize.width, bannerSize.height);

        // Disable click event
        setOnClickListener(new OnClickListener() {
            // An empty listener still makes the view clickable. Touches are then consumed by this
            // banner instead of reaching views beneath it, and onTouchEvent keeps receiving MOVE,
            // UP and CANCEL for the press overlay.
            @Override
            public void onClick(View view) {
            }
        });
    }


    /* <---------------------------------------------------------------------->
     * Static methods
     * <---------------------------------------------------------------------->
     */
    public static void addTestBanners(RelativeLayout layout) {

        // Stacks four pack banners in the root layout of GLIOCaptureViewManager, each offset by
        // one banner height plus a gap. The layout argument supplies only the Context. For
        // example, if the height is 63 and the gap is 10, the top margins are 0, 73, 146 and 219.
        int bannerHeight = getBannerHeight(Type.FILTER);

        // The 0 by 0 size in these params does not shrink the banner, because onMeasure ignores
        // the specs derived from them.
        RelativeLayout.LayoutParams filterParams = new RelativeLayout.LayoutParams(0, 0);
        filterParams.topMargin = 0;
        InAppBanner filterBanner = new InAppBanner(layout.getContext(), Type.FILTER);
        filterBanner.setLayoutParams(filterParams);
        GLIOCaptureViewManager.getManager().getRootLayout().addView(filterBanner);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
        layoutParams.topMargin = GlobalResource.getPxInt(10) + bannerHeight;
        InAppBanner layoutBanner = new InAppBanner(layout.getContext(), Type.LAYOUT);
        layoutBanner.setLayoutParams(layoutParams);
        GLIOCaptureViewManager.getManager().getRootLayout().addView(layoutBanner);

        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(0, 0);
        backgroundParams.topMargin = (GlobalResource.getPxInt(10) + bannerHeight) * 2;
        InAppBanner backgroundBanner = new InAppBanner(layout.getContext(), Type.BACKGROUND);
        backgroundBanner.setLayoutParams(backgroundParams);
        GLIOCaptureViewManager.getManager().getRootLayout().addView(backgroundBanner);

        RelativeLayout.LayoutParams stickerParams = new RelativeLayout.LayoutParams(0, 0);
        stickerParams.topMargin = (bannerHeight + GlobalResource.getPxInt(10)) * 3;
        InAppBanner stickerBanner = new InAppBanner(layout.getContext(), Type.STICKER);
        stickerBanner.setLayoutParams(stickerParams);
        GLIOCaptureViewManager.getManager().getRootLayout().addView(stickerBanner);
    }

    public static InAppBanner getBanner(Context context, Type type) {
        return new InAppBanner(context, type);
    }

    /**
     * The width comes from the short side of GlobalFeature's content size, so it is the same in
     * either orientation. The height depends on whether the type is UNLOCK.
     */
    public static AGSize getBannerSize(Type type) {
        return new AGSize(GlobalFeature.getContentSize().getShortLength(), getBannerHeight(type));
    }

    public static int getBannerHeight(Type type) {
        return (type != Type.UNLOCK) ? GlobalResource.getPxInt(63) : GlobalResource.getPxInt(39);
    }

    /**
     * Serves as both the banner background and the badge text color.
     */
    private static int getPointColor(Type type) {
        return (type != Type.UNLOCK) ? 0xff3fb1dc : Color.BLACK;
    }

    private static boolean useDiscountLayout(Type type) {
        return (type == Type.LAYOUT);
    }

    private static int getTitleColor() {
        return Color.WHITE;
    }

    private static String getTitleString(Type type) {
        if (type == Type.FILTER) return GlobalResource.getString("iap_filters_pack");
        else if (type == Type.LAYOUT) return GlobalResource.getString("iap_frames_pack");
        else if (type == Type.STICKER) return GlobalResource.getString("iap_stickers_pack");
        else if (type == Type.BACKGROUND || type == Type.EDIT_BACKGROUND) return GlobalResource.getString("iap_background_pack");
        else if (type == Type.UNLOCK) return GlobalResource.getString("stickers_unlock");
        else return null;
    }

    /**
     * Re-queried on every draw by dispatchDraw, so the shown price follows whatever GlobalPayment
     * reports for each key. UNLOCK returns null, and it never has a priceTextView.
     */
    private static String getPriceString(Type type) {
        if (type == Type.FILTER) return GlobalPayment.getPrice("moldiv.iap002.effect").getCurrencyText() ;
        else if (type == Type.LAYOUT) return GlobalPayment.getPrice("moldiv.iap001.frame").getCurrencyText() ;
        else if (type == Type.STICKER) return GlobalPayment.getPrice("moldiv.iap006.sticker").getCurrencyText() ;
        else if (type == Type.BACKGROUND || type == Type.EDIT_BACKGROUND) return GlobalPayment.getPrice("moldiv.iap003.background").getCurrencyText() ;
        else return null;
    }

    /**
     * Called only from the constructor's badge branch, which runs for LAYOUT alone.
     */
    private static String getDiscountString(Type type) {
        if (type == Type.LAYOUT) return GlobalResource.getString("iap_discount_50_off");
        else return GlobalResource.getString("iap_discount_70_off");
    }

    private static String getDescriptionString(Type type) {
        if (type == Type.FILTER) return GlobalResource.getString("iap_filters_pack_description");
        else if (type == Type.LAYOUT) return GlobalResource.getString("iap_frames_pack_description");
        else if (type == Type.STICKER) return GlobalResource.getString("iap_stickers_pack_description");
        else if (type == Type.BACKGROUND || type == Type.EDIT_BACKGROUND) return GlobalResource.getString("iap_background_pack_description");
        else if (type == Type.UNLOCK) return GlobalResource.getString("stickers_unlock");
        else return null;
    }

    /**
     * White rounded rectangle drawn behind the badge text; onMeasure sets its width and height
     * through LayoutParams.
     */
    private static Drawable getDiscountDrawable() {

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getTitleColor());
        drawable.setCornerRadius(GlobalResource.getPx(2));

        return drawable;
    }

    /**
     * Plays five 100 ms scale steps one after another (1.05, 0.95, 1.02, 0.98, then back to 1), so
     * the bounce lasts about 500 ms, shrinks each swing, and ends at normal size. completion runs
     * from the set's completion callback and may be null.
     */
    public void animate(final Runnable completion) {

        AnimatorSet animatorSet = new AnimatorSet();

        List<Animator> animatorList = new LinkedList<>();

        final float scaleMaxRate = 1.05f;
        final float scaleMinRate = 0.95f;
        final long animationBaseDuration = 100;

        ObjectAnimator upAnimator = GlobalAnimator.getObjectAnimator(
                this,
                GlobalAnimator.getScaleXYHolder(scaleMaxRate, scaleMaxRate)
        ).setDuration(animationBaseDuration);

        ObjectAnimator downAnimator = GlobalAnimator.getObjectAnimator(
                this,
                GlobalAnimator.getScaleXYHolder(scaleMinRate, scaleMinRate)
        ).setDuration(animationBaseDuration);

        ObjectAnimator upAnimator2 = GlobalAnimator.getObjectAnimator(
                this,
                GlobalAnimator.getScaleXYHolder(1.02f, 1.02f)
        ).setDuration(animationBaseDuration);

        ObjectAnimator downAnimator2 = GlobalAnimator.getObjectAnimator(
                this,
                GlobalAnimator.getScaleXYHolder(0.98f, 0.98f)
        ).setDuration(animationBaseDuration);

        ObjectAnimator defaultAnimator = GlobalAnimator.getObjectAnimator(
                this,
                GlobalAnimator.getScaleXYHolder(
                        1,
                        1
                )
        ).setDuration(animationBaseDuration);

        animatorList.add(upAnimator);
        animatorList.add(downAnimator);
        animatorList.add(upAnimator2);
        animatorList.add(downAnimator2);
        animatorList.add(defaultAnimator);

        // playSequentially starts each animator when the previous one ends, so every step begins
        // from the scale the previous step reached.
        animatorSet.playSequentially(animatorList);
        animatorSet.addListener(new GlobalAnimator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCompleted(Animator animator) {

                if (completion != null) completion.run();
            }
        });
        animatorSet.start();
    }

    /* <---------------------------------------------------------------------->
     * Methods
     * <---------------------------------------------------------------------->
     */
    public void refreshLayout(Rect frameRect, boolean isTopBar, boolean isHidden) {
        // Wrappers for the five-argument form, with no completion callback.
        refreshLayout(frameRect, false, isTopBar, isHidden, null);
    }

    public void refreshLayoutAnimated(Rect frameRect, boolean isTopBar, boolean isHidden) {
        refreshLayout(frameRect, true, isTopBar, isHidden, null);
    }

    /**
     * Shows or hides the banner. A top bar slides up by the frame's height as it hides, and any
     * other banner shrinks to 95% as it hides. In both cases it fades, and only frameRect.height()
     * is used. For a 120-high frame, a hidden top bar ends at translationY -120.
     */
    public void refreshLayout(Rect frameRect, boolean animated, final boolean isTopBar, final boolean isHidden, final Runnable completion) {

        if (animated) {

            // The banner must be visible before a show animation starts, or the animation would
            // run on a GONE view and nothing would be seen. A hide leaves visibility alone until
            // the animation finishes.
            if (!isHidden) {
                setVisibility(VISIBLE);
            }

            GlobalAnimator.animateView(this, 0.3f,
                    new GlobalAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {

                            // TopBar animation
                            if (isTopBar) {

                                if (isHidden) {
                                    holderList.add(GlobalAnimator.getTranslationYHolder(-frameRect.height()));
                                    holderList.add(GlobalAnimator.getAlphaHolder(0));
                                }
                                else {
                                    holderList.add(GlobalAnimator.getTranslationYHolder(0));
                                    holderList.add(GlobalAnimator.getAlphaHolder(1));
                                }
                            }
                            // Alpha animation
                            else {
                                if (isHidden) {
                                    holderList.addAll(GlobalAnimator.getScaleXYHolder(0.95f, 0.95f));
                                    holderList.add(GlobalAnimator.getAlphaHolder(0));
                                }
                                else {
                                    holderList.addAll(GlobalAnimator.getScaleXYHolder(1, 1));
                                    holderList.add(GlobalAnimator.getAlphaHolder(1));
                                }
                            }
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            // GONE is applied only after the hide animation ends, so the fade and
                            // slide stay visible. It also removes the banner from layout and touch
                            // handling once it has faded.
                            if (isHidden) {
                                setVisibility(GONE);
                            }

                            if (completion != null) {
                                completion.run();
                            }
                        }
                    }
            );
        } else {
            // TopBar animation
            if (isTopBar) {

                // Without animation, only translation changes for a top bar and only alpha for
                // other banners; scale is not reset here.
                if (isHidden) setTranslationY(-frameRect.height());
                else setTranslationY(0);
            }
            // Alpha animation
            else {

                if (isHidden) setAlpha(0);
                else setAlpha(1);
            }

            if (isHidden) setVisibility(GONE);
            else setVisibility(VISIBLE);

            if (completion != null) {
                completion.run();
            }
        }
    }


    /* <---------------------------------------------------------------------->
     * ViewGroup methods
     * <---------------------------------------------------------------------->
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Price text can change after construction, because getPriceString reads GlobalPayment
        // each time. On a real change, the new text is set, measured is cleared and a measure pass
        // runs, so topContentWidth and the price width are recomputed before drawing. UNLOCK
        // banners skip this because priceTextView is null.
        if (priceTextView != null) {
            String currentPriceString = getPriceString(bannerType);
            CharSequence priceString = priceTextView.getText();
            if (priceString != null && currentPriceString != null && !currentPriceString.equals(priceString)) {
                priceTextView.setText(currentPriceString);
                measured = false;
                // The specs passed here are ignored by onMeasure, which keeps the existing
                // measured size and only re-measures the children.
                measure(getMeasuredWidthAndState(), getMeasuredHeightAndState());
            }
        }

        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Layout
        if (bannerType != Type.UNLOCK) {

            // Centers the whole row horizontally. For example, a width of 1080 and a row width of
            // 400 give contentLeft 340.
            int contentLeft = (getMeasuredWidth() - topContentWidth) / 2;
            // The price is centered vertically on the row's center, and the title is then shifted
            // so the two baselines line up. For example, with a price baseline of 18 and a title
            // baseline of 15, the title sits 3 lower than the price. This matters after the title
            // has been narrowed by adjustTextSingleLine.
            int contentTop = topContentCenterY - priceTextView.getMeasuredHeight() / 2;
            int titleTop = contentTop + priceTextView.getBaseline() - titleTextView.getBaseline();

            titleTextView.layout(
                    contentLeft,
                    titleTop,
                    contentLeft + titleTextView.getMeasuredWidth(),
                    titleTop + titleTextView.getMeasuredHeight()
            );
            // The price starts priceSpacing to the right of the title's right edge, so the title
            // must be laid out first.
            priceTextView.layout(
                    titleTextView.getRight() + priceSpacing,
                    contentTop,
                    titleTextView.getRight() + priceSpacing + priceTextView.getMeasuredWidth(),
                    contentTop + priceTextView.getMeasuredHeight()
            );

            contentLeft = (getMeasuredWidth() - bottomContentWidth) / 2;
            contentTop = bottomContentCenterY - descriptionTextView.getMeasuredHeight() / 2;
            descriptionTextView.layout(
                    contentLeft,
                    contentTop,
                    contentLeft + descriptionTextView.getMeasuredWidth(),
                    contentTop + descriptionTextView.getMeasuredHeight()
            );

            // The badge shares the description's top edge, and onMeasure gave it the description's
            // height, so the two line up vertically.
            if (discountLayout != null) {
                discountLayout.layout(
                        descriptionTextView.getRight() + discountSpacing,
                        contentTop,
                        descriptionTextView.getRight() + discountSpacing + discountLayout.getMeasuredWidth(),
                        contentTop + discountLayout.getMeasuredHeight()
                );
            }
        }
        else {

            // UNLOCK row: the title is left-aligned in the centered row and the image is
            // right-aligned at the row's end. Each is centered on topContentCenterY by its own
            // height.
            int contentLeft = (getMeasuredWidth() - topContentWidth) / 2;
            int contentTop = topContentCenterY - titleTextView.getMeasuredHeight() / 2;
            int priceLeft = contentLeft + topContentWidth - priceImageView.getMeasuredWidth();
            int priceTop = topContentCenterY - priceImageView.getMeasuredHeight() / 2;

            titleTextView.layout(
                    contentLeft,
                    contentTop,
                    contentLeft + titleTextView.getMeasuredWidth(),
                    contentTop + titleTextView.getMeasuredHeight()
            );
            priceImageView.layout(
                    priceLeft,
                    priceTop,
                    priceLeft + priceImageView.getMeasuredWidth(),
                    priceTop + priceImageView.getMeasuredHeight()
                    );
        }

        // The overlay covers the whole banner, so the press tint spans every child.
        overlayView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Keeps the size set in the constructor regardless of the incoming specs. Children are
        // then limited to at most that size.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        int childAtMostWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
        int childAtMostHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);

        // Children are measured once and then reused; only dispatchDraw's price check clears this
        // flag to force a new pass.
        if (!measured) {

            measured = true;

            if (bannerType != Type.UNLOCK) {

                // Title and price
                titleTextView.measure(childAtMostWidthSpec, childAtMostHeightSpec);
                priceTextView.measure(childAtMostWidthSpec, childAtMostHeightSpec);
                topContentWidth = titleTextView.getMeasuredWidth()
                        + priceTextView.getMeasuredWidth()
                        + priceSpacing;

                // Description and discount
                descriptionTextView.measure(childAtMostWidthSpec, childAtMostHeightSpec);

                if (discountLayout != null) {

                    discountTextView.measure(childAtMostWidthSpec, childAtMostHeightSpec);
                    // The text's measured size is handed to the badge layout as fixed
                    // LayoutParams, so the badge layout sizes it from its own measurement.
                    discountTextView.setLayoutParams(new ViewGroup.LayoutParams(discountTextView.getMeasuredWidth(), discountTextView.getMeasuredHeight()));

                    // For example, text 60 wide with 5 of padding on each side gives a badge 70
                    // wide. The white background is 14 high, and the badge layout is forced to
                    // that width and to the description's height.
                    int discountWidth = discountTextView.getMeasuredWidth() + discountLayoutSpacing * 2;
                    int discountHeight = descriptionTextView.getMeasuredHeight();

                    discountBackgroundView.setLayoutParams(new ViewGroup.LayoutParams(discountWidth, GlobalResource.getPxInt(14)));

                    discountLayout.measure(
                            MeasureSpec.makeMeasureSpec(discountWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(discountHeight, MeasureSpec.EXACTLY)
                    );

                    bottomContentWidth = descriptionTextView.getMeasuredWidth() + discountLayout.getMeasuredWidth() + discountSpacing;
                }
                else {

                    bottomContentWidth = descriptionTextView.getMeasuredWidth();
                }

                // If the title, spacing and price are wider than 90% of the banner, the price
                // keeps its width and the title gets the remainder at an exact width. For example,
                // a max of 972, a price of 150 and a spacing of 8 leave 814 for the title.
                // adjustTextSingleLine then runs on the title.
                if (topContentWidth > maxContentWidth) {

                    int titleWidth = maxContentWidth - priceTextView.getMeasuredWidth() - priceSpacing;

                    titleTextView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), childAtMostHeightSpec);
                    titleTextView.adjustTextSingleLine();

                    topContentWidth = maxContentWidth;
                }

                // Same clamp for the bottom row. The badge keeps its width, and the description
                // receives what is left after the badge and discountSpacing, or the full max when
                // there is no badge.
                if (bottomContentWidth > maxContentWidth) {

                    int descriptionWidth = (discountLayout != null) ? maxContentWidth - discountLayout.getMeasuredWidth() - discountSpacing : maxContentWidth;

                    descriptionTextView.measure(MeasureSpec.makeMeasureSpec(descriptionWidth, MeasureSpec.EXACTLY), childAtMostHeightSpec);
                    descriptionTextView.adjustTextSingleLine();

                    bottomContentWidth = maxContentWidth;
                }
            }
            else {
                // Spacing between title and price
                int spacing = GlobalResource.getPxInt(7);

                // Title
                titleTextView.measure(childAtMostWidthSpec, childAtMostHeightSpec);

                // Price
                priceImageView.measure(
                        MeasureSpec.makeMeasureSpec(GlobalResource.getPxInt(28), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(GlobalResource.getPxInt(13), MeasureSpec.EXACTLY)
                );

                // Content width
                topContentWidth = titleTextView.getMeasuredWidth() + priceImageView.getMeasuredWidth() + spacing;

                // Clamp for the UNLOCK row, which keeps the fixed 28 by 13 image plus the spacing
                // and shrinks only the title.
                if (topContentWidth > maxContentWidth) {
                    int titleWidth = maxContentWidth - (priceImageView.getMeasuredWidth() + spacing);

                    titleTextView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), childAtMostHeightSpec);
                    titleTextView.adjustTextSingleLine();

                    topContentWidth = maxContentWidth;
                }
            }

            // Measured at exactly the banner size, which matches the full-size layout in onLayout.
            overlayView.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY)
            );
        }
    }


    /* <---------------------------------------------------------------------->
     * UI interaction
     * <---------------------------------------------------------------------->
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The overlay is shown on DOWN and MOVE and hidden on UP and CANCEL, so a drag that the
        // parent takes over still clears the tint.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {

                overlayView.setVisibility(VISIBLE);

                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {

                overlayView.setVisibility(GONE);

                break;
            }
        }

        // Because the banner is clickable, the base handler consumes the event, and this view
        // keeps receiving the rest of the gesture.
        return super.onTouchEvent(event);
    }
}
