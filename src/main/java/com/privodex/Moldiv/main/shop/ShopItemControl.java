/*
 * Builds one row of an in-app purchase list: a white background with a hidden highlight layer, a
 * square thumbnail on the left, a title block holding the title, subtitle and badge, a price
 * button on the right and a separator along the bottom. The constructor fixes the row's measured
 * size and creates every child view. setOptions then fills in the content and the ViewType from a
 * string map, and finishes by calling refreshSubviews, which computes every child rectangle from
 * the row's measured size. animate runs a chain of GlobalAnimator steps chosen by AnimationType.
 * prepareAnimate sets the starting visibility and alpha those steps expect, and release drops the
 * in-app key and the options map.
 */
package com.privodex.Moldiv.main.shop;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalAnimator.ViewValuesHolder;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.ui.text.TextLabel;
import com.pelratec.control.ui.ControlTextButton;
import com.pelratec.control.ui.ControlTextView;
import com.pelratec.control.ui.ControlViewGroup;

import java.util.HashMap;
import java.util.List;

/**
 * Row view whose size is fixed once from the constructor bounds; every layout rectangle is derived
 * from getMeasuredWidth and getMeasuredHeight, and the thumbnail square is as wide as the row is
 * tall.
 */
public class ShopItemControl extends ControlViewGroup {

    private static final String TAG = "ShopItemControl";

    // 아이템 종류 최초 타입
    public enum ViewType {
        NORMAL,
        DISCOUNT,
        PURCHASED;

        /**
         * Compares the text exactly, case included, with each constant's name, so "DISCOUNT" gives
         * DISCOUNT while "discount" gives null. A null argument throws NullPointerException
         * because equals is called on it. setOptions stores the null result as viewType;
         * refreshSubviews then shows the price button and uses the badge branch for the title,
         * while initAccessoryView leaves the badge empty.
         */
        public static ViewType fromString(String viewTypeString) {
            ViewType viewType;

            // 매칭되는 타입이 있다면 리턴
            viewType = ViewType.NORMAL;
            if (viewTypeString.equals(viewType.toString())) {
                return viewType;
            }
            viewType = ViewType.DISCOUNT;
            if (viewTypeString.equals(viewType.toString())) {
                return viewType;
            }
            viewType = ViewType.PURCHASED;
            if (viewTypeString.equals(viewType.toString())) {
                return viewType;
            }

            // null 리턴
            return null;
        }

        /**
         * Maps 0, 1 and 2 to NORMAL, DISCOUNT and PURCHASED; any other index, negative ones
         * included, falls back to NORMAL. It is an instance method, so it has to be called on an
         * existing constant.
         */
        public ViewType fromInt(int idx) {
            switch (idx) {
                case 0:
                    return ViewType.NORMAL;
                case 1:
                    return ViewType.DISCOUNT;
                case 2:
                    return ViewType.PURCHASED;
                default:
                    return ViewType.NORMAL;
            }
        }
    }

    // 애니메이션 타입
    public enum AnimationType {
        /**
         * Selects the branch taken in prepareAnimate, animationDuration and animate. NORMAL_BOUNCE
         * and NO_BACKGROUND_BOUNCE share one animate branch and differ only in prepareAnimate,
         * which makes the highlight layer visible for NORMAL_BOUNCE alone.
         */
        NORMAL_BOUNCE,
        NO_BACKGROUND_BOUNCE,
        TITLE_BOUNCE,
        SMALL_BOUNCE,
        SHOWHIDE_BACKGROUND,
        ACCESSORY_VIEW;
    }

    // 베이스 뷰
    private ControlViewGroup backgroundView;
    /**
     * Highlight layer inside backgroundView. It stays INVISIBLE except while a background
     * animation runs: prepareAnimate shows it, and the final callback of each such animation hides
     * it again.
     */
    private View backgroundAnimationView;

    // 왼쪽 썸네일 이미지 뷰
    private ImageView thumbnailView;

    // 가운데 타이틀 관련
    private ControlViewGroup titleView;

    /**
     * titleLabel, subTitleLabel and accessoryView are children of titleView, so the coordinates
     * that refreshSubviews passes to their layout calls are relative to titleView, not to the row.
     */
    private ControlTextView titleLabel;
    private TextLabel subTitleLabel;
    /**
     * Badge beside the title, rebuilt by initAccessoryView: a "50%" tag with an arrow for
     * DISCOUNT, a purchased tag for PURCHASED and no children otherwise.
     */
    private ControlViewGroup accessoryView;

    // 구매하기 관련
    private ControlTextButton priceButton;

    // 하단 라인
    private View lineView;

    // 옵션
    private HashMap<String, String> options;

    // 인앱키
    public String inAppKey;

    // 타입
    public ViewType viewType;

    // 애니메이션 완료 횟수
    private volatile int animatingCount;

    // 해제 여부
    private boolean release = false;

    /**
     * Only the width and height of bounds are used, not its position. The measured size has to be
     * set before init, because newSubViewsToSuperview measures the labels and the badge against
     * getMeasuredWidth and getMeasuredHeight.
     */
    public ShopItemControl(Context context, Rect bounds, String inAppKey) {
        super(context);

        // 터치 가능
        setInteractionEnabled(true);
        // Lets children draw past the row's edges, which matters when the bounce animations scale
        // titleView and priceButton up.
        setClipChildren(false);

        setMeasuredDimension(bounds.width(), bounds.height());

        // 초기화
        init(context, inAppKey);
    }

    // =========================================================================================
    // - INIT : HELPER
    // =========================================================================================
    @Override
    protected void finalize() throws Throwable {
        // 해제 함수 호출
        release();

        // release is guarded by its flag, so calling it here after an earlier direct call changes
        // nothing.
        super.finalize();
    }

    /**
     * 지울 수 있는 모든 객체 삭제
     */
    public void release() {
        // The flag limits the body to a single run. The options map is emptied in place before the
        // field is dropped, so any caller still holding the same map sees it cleared too. Child
        // views are left as they are.
        if (!release) {
            // 해제 플래그 처리
            release = true;

            inAppKey = null;

            if (options != null)
                options.clear();
            options = null;
        }
    }

    // =========================================================================================
    // - INIT
    // =========================================================================================
    private void addSubviewsToSuperview(View superview) {
        // Adds titleView and priceButton to this row itself, after backgroundView, lineView and
        // thumbnailView, so they draw above those views.
        addView(titleView);
        addView(priceButton);
    }

    /**
     * The height depends only on the screen type: getPxInt(119) on tablets and getPxInt(106)
     * otherwise.
     */
    public static int itemControlHeight(int viewWidth) {
        if(GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(119);
        }
        else {
            return GlobalResource.getPxInt(106);
        }
    }

    /**
     * Keeps the frame's width and replaces its height with itemControlHeight; a 720-wide phone
     * frame gives (720, getPxInt(106)).
     */
    public static AGSize itemControlSize(Rect frame) {
        return new AGSize(frame.width(), itemControlHeight(frame.width()));
    }

    // 초기화
    private void init(Context context, String inAppKey) {
        // 인앱키
        this.inAppKey = inAppKey;

        // 베이스 뷰
        backgroundView = new ControlViewGroup(context);
        // The size measured here is a placeholder; every child gets its real rectangle from the
        // layout calls in refreshSubviews.
        backgroundView.measure(0, 0);
        backgroundView.setBackgroundColor(Color.WHITE);

        // Added first, so it sits lowest in drawing order and the children added later draw over
        // its white fill.
        addView(backgroundView);

        // 애니메이션 전용 뷰 추가
        backgroundAnimationView = new View(context);
        backgroundAnimationView.measure(0, 0);
        backgroundAnimationView.setVisibility(View.INVISIBLE); // 보이지 않는 뷰로 설정
        // Placed inside backgroundView, so the highlight covers the white fill but stays beneath
        // the thumbnail, the title and the button.
        backgroundView.addView(backgroundAnimationView);

        // 하단 라인
        lineView = new View(context);
        lineView.measure(0, 0);
        lineView.setBackgroundColor(Color.parseColor("#e9e9e9"));
        addView(lineView);

        // 썸네일
        thumbnailView = new ImageView(context);
        thumbnailView.measure(0, 0);
        addView(thumbnailView);

        // Order matters: newSubViewsToSuperview creates priceButton and accessoryView, which the
        // next two calls then configure. viewType is still null here, so initPriceButton styles
        // the button and initAccessoryView leaves the badge empty.
        newSubViewsToSuperview(backgroundView);
        initPriceButton();
        initAccessoryView();

        // Counter read by the ACCESSORY_VIEW branch of animate; it must start at a known value
        // before any animation runs.
        animatingCount = 0;
    }

    // =========================================================================================
    // - GETTER
    // =========================================================================================

    // Accessory View 뷰 높이
    private int getDiscountViewViewHeight() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(16);
        } else {
            return GlobalResource.getPxInt(14);
        }
    }

    // Accessory View 뷰 패딩 너비
    private int getDiscountViewPaddingWidth() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(6);
        } else {
            return GlobalResource.getPxInt(5);
        }
    }

    /**
     * Width by height of the arrow image in the discount badge; the width also counts toward the
     * badge width computed in initAccessoryView.
     */
    private AGSize getDiscountViewArrowSize() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return new AGSize(GlobalResource.getPxInt(5), GlobalResource.getPxInt(8));
        } else {
            return new AGSize(GlobalResource.getPxInt(4), GlobalResource.getPxInt(8));
        }
    }

    // Accessory View 화살표 좌우 마진 너비
    private int getDiscountViewArrowMarginWidth() {
        // Gap reserved next to the arrow; it is added once to the discount badge width.
        return GlobalResource.getPxInt(1);
    }

    // Accessory View 제목 폰트 크기
    private int getAccessoryTitleFontSize() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(11);
        } else {
            return GlobalResource.getPxInt(10);
        }
    }

    // 애니메이션 색
    private int getAnimateColor() {
        return Color.argb(255, 254, 230, 147);
    }

    /**
     * Gap between the title text and the badge. refreshSubviews also subtracts it from the room
     * left for the title text.
     */
    private int getAccessoryViewMarginWidth() {
        return GlobalResource.getPxInt(7);
    }

    //=============================================================
    // 타이틀 뷰 관련
    //=============================================================

    // 가운데 타이틀 관련 높이 * 전체 높이
    private int getTitleViewHeight() {
        // Height of the whole title block. The title label sits at its top and the subtitle at its
        // bottom, and both extend past it by their padding.
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(35);
        } else {
            return GlobalResource.getPxInt(31);
        }
    }

    // 가운데 타이틀 관련 왼쪽 마진 너비
    private int getTitleViewMarginLeft() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(15);
        } else {
            return GlobalResource.getPxInt(14);
        }
    }

    // 가운데 타이틀 관련 오른쪽 마진 너비
    private int getTitleViewMarginRight() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(15);
        } else {
            return GlobalResource.getPxInt(10);
        }
    }

    // 가운데 타이틀 관련 높이 -> 폰트 크기
    private int getTitleLabelFontSize() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(17);
        } else {
            return GlobalResource.getPxInt(15);
        }
    }

    // 가운데 타이틀 관련 높이 -> 위아래 패딩
    private int getTitleLabelPaddingTopBottom() {
        return GlobalResource.getPxInt(4);
    }

    // 가운데 타이틀 관련 높이
    private int getTitleLabelHeight() {
        // Font size plus padding above and below; on a phone this is getPxInt(15) + 2 ×
        // getPxInt(4).
        return getTitleLabelFontSize() + (getTitleLabelPaddingTopBottom() * 2);
    }

    // 가운데 타이틀 관련 높이 -> 상단 마진
    private int getTitleLabelMarginTop() {
        // Returns 0, so the title label's top edge is simply minus its padding, one padding above
        // titleView's top.
        return 0;
    }

    // 가운데 서브 타이틀 관련 너비
    private int getSubTitleLabelWidth() {

        // 가능한 너비
        Rect titleViewBounds = getTitleViewBounds(new AGSize(priceButton.getMeasuredWidth(), priceButton.getMeasuredHeight()));

        // 리턴
        return titleViewBounds.width();
    }

    // 가운데 서브 타이틀 관련 높이 -> 폰트 크기
    private int getSubTitleLabelFontSize() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(14);
        } else {
            return GlobalResource.getPxInt(12);
        }
    }

    // 가운데 서브 타이틀 관련 높이 -> 위아래 패딩
    private int getSubTitleLabelPaddingTopBottom() {
        return GlobalResource.getPxInt(4);
    }

    // 가운데 서브 타이틀 관련 높이
    private int getSubTitleLabelHeight() {
        return getSubTitleLabelFontSize() + (getSubTitleLabelPaddingTopBottom() * 2);
    }

    // 가운데 서브 타이틀 관련 높이 -> 상단 마진
    private int getSubTitleLabelMarginTop() {
        return 0;
    }

    /**
     * Starts titleView right of the thumbnail square (whose width is the row height) plus the left
     * margin, centres it vertically, and gives it the width left after the thumbnail, both title
     * margins, the price button and its margin. Example for a 720 × 106 phone row with a 50-wide
     * button, taking each getPxInt value 1:1: reserved 14 + 10 + 106 + 50 + 14 = 194, width 526,
     * left 120, top (106 − 31) / 2 = 37, which gives (120, 37, 646, 68). A zero button size, as
     * used for PURCHASED, widens the block by the button width.
     */
    private Rect getTitleViewBounds(AGSize priceButtonSize) {
        Rect rect = new Rect();

        float width = getTitleViewMarginLeft() + getTitleViewMarginRight() + getMeasuredHeight()
                + priceButtonSize.width + getPriceButtonMarginWidth();
        float maxWidth = getMeasuredWidth() - width;

        int left = Math.round(getMeasuredHeight() + getTitleViewMarginLeft());
        // The halving is done in int arithmetic after rounding, so an odd gap drops its half
        // pixel: 75 / 2 gives 37.
        int top = Math.round(getMeasuredHeight() - getTitleViewHeight()) / 2;
        int right = Math.round(left + maxWidth);
        int bottom = Math.round(top + getTitleViewHeight());

        rect.set(left, top, right, bottom);

        return rect;
    }

    // 구매 버튼 높이
    private int getPriceButtonHeight() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(28);
        } else {
            return GlobalResource.getPxInt(24);
        }
    }

    // 구매 버튼 우측 마진
    private int getPriceButtonMarginWidth() {
        // Right margin of the button; getTitleViewBounds also reserves it when sizing the title
        // block.
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(15);
        } else {
            return GlobalResource.getPxInt(14);
        }
    }

    // 구매 버튼 폭
    private int getPriceButtonWidth() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(55);
        } else {
            return GlobalResource.getPxInt(50);
        }
    }

    // 구매 버튼 폰트 크기
    private int getPriceButtonFontSize() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(14);
        } else {
            return GlobalResource.getPxInt(12);
        }
    }

    // 구매 버튼 최소 패딩 너비
    private int getPriceButtonPaddingMinWidth() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(4);
        } else {
            return GlobalResource.getPxInt(4);
        }
    }

    // 구매 버튼 최대 패딩 너비
    private int getPriceButtonPaddingMaxWidth() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(12);
        } else {
            return GlobalResource.getPxInt(12);
        }
    }

    // 하단 라인 높이
    private int getLineViewHeight() {
        // Asks for half a unit and falls back to 1 pixel when that rounds to 0, so the separator
        // never collapses to zero height.
        int px = GlobalResource.getPxInt(0.5f);
        if (px == 0)
            return 1;

        return px;
    }

    // 하단 라인 영역
    private Rect getLineViewBounds() {
        Rect rect = new Rect();

        // A strip of line height flush with the bottom edge and spanning the full row width.
        int top = Math.round(getMeasuredHeight() - getLineViewHeight());
        int right = Math.round(getMeasuredWidth());
        int bottom = Math.round(top + getLineViewHeight());

        rect.set(0, top, right, bottom);

        return rect;
    }

    // 썸네일 영역
    private Rect getThumbnailViewBounds() {
        Rect rect = new Rect();

        // Square of row height by row height at the top-left corner; getTitleViewBounds relies on
        // this width when placing the title block.
        int right = getMeasuredHeight();
        int bottom = getMeasuredHeight();

        rect.set(0, 0, right, bottom);

        return rect;
    }

    // 하이라이트 색
    private int getHighlightColor() {
        // Light gray used both for the pressed or selected background and for the animation
        // highlight layer.
        return Color.parseColor("#FFE6E6E6");
    }

    // 구매 색
    private int getPurchaseColor() {
        return Color.argb(255, 64, 177, 221);
    }

    // 구매 가격
    private String getPriceString() {
        // Price text for this row's in-app key, read again each time initPriceButton styles the
        // button.
        return GlobalPayment.getPrice(inAppKey).getCurrencyText();
    }

    // =========================================================================================
    // - GETTER: OWNED INAPP
    // =========================================================================================

    // 인앱이 소유되었는지 체크
    public boolean getOwnedInApp() {
        // viewType is set only through setOptions and refreshSubviews(ViewType), not from this
        // ownership check.
        return GlobalPayment.ownedFunctionKey(inAppKey);
    }

    // =========================================================================================
    // - OVERRIDE
    // =========================================================================================
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are laid out again only when the row's bounds change; content changes go
        // through setOptions, which calls refreshSubviews directly.
        if (changed) {
            refreshSubviews();
        }

    }

    /**
     * Builds fresh titleView, titleLabel, subTitleLabel, accessoryView and priceButton and
     * overwrites the fields. Text and styling on the previous instances are therefore lost until
     * setOptions runs again, which refreshSubviews(ViewType) depends on.
     */
    private void newSubViewsToSuperview(View superview) {
        titleView = new ControlViewGroup(getContext());
        titleView.measure(0, 0);
        // The labels extend beyond titleView: on a phone, taking getPxInt 1:1, the title label
        // starts at −4 and the subtitle ends at 35 inside a block 31 high. Disabling clipping
        // keeps those edges visible.
        titleView.setClipChildren(false);

        titleLabel = new ControlTextView(getContext(), true);
        titleLabel.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getTitleLabelHeight(), View.MeasureSpec.EXACTLY));
        titleView.addView(titleLabel);

        subTitleLabel = new TextLabel(getContext());
        subTitleLabel.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getSubTitleLabelHeight(), View.MeasureSpec.EXACTLY));
        titleView.addView(subTitleLabel);

        accessoryView = new ControlViewGroup(getContext());
        accessoryView.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        // The badge's arrow and text are laid out inside it, and disabling clipping keeps anything
        // drawn past its edges visible.
        accessoryView.setClipChildren(false);
        titleView.addView(accessoryView);

        priceButton = new ControlTextButton(getContext(), true);
        priceButton.measure(View.MeasureSpec.makeMeasureSpec(getPriceButtonWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getPriceButtonHeight(), View.MeasureSpec.EXACTLY));
        // initPriceButton replaces this with the blue square drawable whenever viewType is not
        // PURCHASED.
        priceButton.setBackgroundColor(Color.RED);


        // Adds the new views to the row; refreshSubviews(ViewType) removes the previous titleView
        // and priceButton before calling this.
        addSubviewsToSuperview(superview);
    }

    /**
     * Sets the start state that animate expects. NORMAL_BOUNCE shows the highlight layer at its
     * current alpha so the bounce can fade it out. SHOWHIDE_BACKGROUND shows it fully transparent
     * so it can fade in, and ACCESSORY_VIEW makes the badge transparent for its fade-in. Every
     * other type is left untouched.
     */
    public void prepareAnimate(AnimationType animationType) {

        if (animationType == AnimationType.NORMAL_BOUNCE) {
            backgroundAnimationView.setVisibility(View.VISIBLE);
            backgroundAnimationView.setBackgroundColor(getHighlightColor());
        } else if (animationType == AnimationType.SHOWHIDE_BACKGROUND) {
            backgroundAnimationView.setVisibility(View.VISIBLE);
            backgroundAnimationView.setBackgroundColor(getHighlightColor());
            backgroundAnimationView.setAlpha(0.0f);
        } else if (animationType == AnimationType.ACCESSORY_VIEW) {
            accessoryView.setAlpha(0.0f);
        }
    }

    /**
     * Returns seconds: 0.51 for the two bounce types, whose two phases in animate run 0.225 each;
     * 0.31 for ACCESSORY_VIEW, whose fade runs 0.3; and 0 for every other type.
     */
    public static float animationDuration(AnimationType animationType) {
        if (animationType == AnimationType.NORMAL_BOUNCE || animationType == AnimationType.NO_BACKGROUND_BOUNCE) {
            return 0.51f;
        }

        if(animationType == AnimationType.ACCESSORY_VIEW) {
            return 0.31f;
        }

        return 0.00f;
    }

    /**
     * Calls completion, when it is not null, once the last step of the chosen type finishes. A
     * null animationType matches no branch, so nothing runs and completion is never called. Apart
     * from NORMAL_BOUNCE, NO_BACKGROUND_BOUNCE and the watcher thread, every branch starts through
     * AppThread.runAsync with a short delay, so this method returns before that animation begins.
     */
    public void animate(final AnimationType animationType, final Runnable completion) {

        if (animationType == AnimationType.NORMAL_BOUNCE || animationType == AnimationType.NO_BACKGROUND_BOUNCE) {
            // Raises the row above its siblings so that, scaled to 1.15, it draws over
            // neighbouring rows.
            bringToFront();

            // [first animate]
            GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseOut);
            // Phase one scales the row up and fades out both the separator and the highlight
            // layer. Phase two restores scale and the separator but not the layer, which the final
            // callback hides instead.
            GlobalAnimator.animateViews(0.225f,
                new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                        viewValuesHolders.add(GlobalAnimator.getVVH(ShopItemControl.this, GlobalAnimator.getScaleXYHolder(1.15f, 1.15f)));
                        viewValuesHolders.add(GlobalAnimator.getVVH(lineView, GlobalAnimator.getAlphaHolder(0.0f)));
                        viewValuesHolders.add(GlobalAnimator.getVVH(backgroundAnimationView, GlobalAnimator.getAlphaHolder(0.0f)));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                    // [second animate]
                    GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseIn);
                    GlobalAnimator.animateViews(0.225f,
                            new GlobalAnimator.AnimatorsCallback() {
                                @Override
                                public void animatorsAnimateView(List<ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                                    viewValuesHolders.add(GlobalAnimator.getVVH(ShopItemControl.this, GlobalAnimator.getScaleXYHolder(1f, 1f)));
                                    viewValuesHolders.add(GlobalAnimator.getVVH(lineView, GlobalAnimator.getAlphaHolder(1f)));
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    backgroundAnimationView.setVisibility(View.INVISIBLE);

                                    if (completion != null) {
                                        completion.run();
                                    }
                                }
                            });
                    }
                });

        } else if (animationType == AnimationType.SHOWHIDE_BACKGROUND) {

            // Starts after 0.1 on the main thread, fades the highlight layer in over 0.3, then
            // runs a second animateViews call with the values 0.3 and 0.4 to fade it out, and
            // finally hides the layer.
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    // [show animate]
                    GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseInOut);
                    GlobalAnimator.animateViews(0.3f,
                            new GlobalAnimator.AnimatorsCallback() {
                                @Override
                                public void animatorsAnimateView(List<ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                                    viewValuesHolders.add(GlobalAnimator.getVVH(backgroundAnimationView, GlobalAnimator.getAlphaHolder(1.0f)));
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    // [hide animate]
                                    GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseInOut);
                                    GlobalAnimator.animateViews(0.3f, 0.4f,
                                            new GlobalAnimator.AnimatorsCallback() {
                                                @Override
                                                public void animatorsAnimateView(List<ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                                                    viewValuesHolders.add(GlobalAnimator.getVVH(backgroundAnimationView, GlobalAnimator.getAlphaHolder(0.0f)));
                                                }
                                            }, new Runnable() {
                                                @Override
                                                public void run() {
                                                    backgroundAnimationView.setVisibility(View.INVISIBLE);

                                                    if (completion != null) {
                                                        completion.run();
                                                    }
                                                }
                                            });
                                }
                            });
                }
            }, AppThread.Type.MAIN, 0.100f);

        } else if (animationType == AnimationType.ACCESSORY_VIEW) {

            // Snapshot taken before the fade starts. The watcher thread waits until the fade's end
            // callback moves animatingCount past this value; the field is volatile so the NEW
            // thread sees that write.
            final int nowAnimatingCount = animatingCount;

            // 애니메이션 종료 확인 스레드
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {

                    // Polls in steps of 0.01 on the NEW thread, keeping the wait off the main
                    // thread.
                    while (animatingCount == nowAnimatingCount) {
                        AppThread.sleepCurrentThreadUnException(0.01f);
                    }

                    // Moves back to the main thread before running completion and hiding the
                    // highlight layer, because both may touch views.
                    AppThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {

                            if (completion != null)
                                completion.run();

                            backgroundAnimationView.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }, AppThread.Type.NEW);

            // 진행
            GlobalAnimator.animateView(accessoryView, 0.3f,
                    new GlobalAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolder) {
                            propertyValuesHolder.add(GlobalAnimator.getAlphaHolder(1.0f));
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // Incrementing here is what releases the watcher thread above, which
                            // then runs the completion; without it that thread never leaves its loop.
                            animatingCount++;
                        }
                    });

        } else if (animationType == AnimationType.TITLE_BOUNCE) {
            // After a 0.05 delay on the main thread, scales titleView and priceButton to 1.05 and
            // back in two 0.225 steps; the row itself, the separator and the highlight layer stay
            // as they are.
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    // [first animate]
                    GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseOut);
                    GlobalAnimator.animateViews(0.225f,
                            new GlobalAnimator.AnimatorsCallback() {
                                @Override
                                public void animatorsAnimateView(List<ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                                    viewValuesHolders.add(GlobalAnimator.getVVH(titleView, GlobalAnimator.getScaleXYHolder(1.05f, 1.05f)));
                                    viewValuesHolders.add(GlobalAnimator.getVVH(priceButton, GlobalAnimator.getScaleXYHolder(1.05f, 1.05f)));
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    // [second animate]
                                    GlobalAnimator.animateViews(0.225f,
                                            new GlobalAnimator.AnimatorsCallback() {
                                                @Override
                                                public void animatorsAnimateView(List<ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                                                    viewValuesHolders.add(GlobalAnimator.getVVH(titleView, GlobalAnimator.getScaleXYHolder(1f, 1f)));
                                                    viewValuesHolders.add(GlobalAnimator.getVVH(priceButton, GlobalAnimator.getScaleXYHolder(1f, 1f)));
                                                }
                                            }, new Runnable() {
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
        } else if (animationType == AnimationType.SMALL_BOUNCE) {
            // Like NORMAL_BOUNCE but milder: after a 0.05 delay the row scales only to 1.045 and
            // only the separator fades, while the highlight layer is left alone.
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    bringToFront();

                    // [first animate]
                    GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseOut);
                    GlobalAnimator.animateViews(0.225f,
                            new GlobalAnimator.AnimatorsCallback() {
                                @Override
                                public void animatorsAnimateView(List<ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                                    viewValuesHolders.add(GlobalAnimator.getVVH(ShopItemControl.this, GlobalAnimator.getScaleXYHolder(1.045f, 1.045f)));
                                    viewValuesHolders.add(GlobalAnimator.getVVH(lineView, GlobalAnimator.getAlphaHolder(0.0f)));
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    // [second animate]
                                    GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseIn);
                                    GlobalAnimator.animateViews(0.225f,
                                        new GlobalAnimator.AnimatorsCallback() {
                                            @Override
                                            public void animatorsAnimateView(List<ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                                                viewValuesHolders.add(GlobalAnimator.getVVH(ShopItemControl.this, GlobalAnimator.getScaleXYHolder(1f, 1f)));
                                                viewValuesHolders.add(GlobalAnimator.getVVH(lineView, GlobalAnimator.getAlphaHolder(1f)));
                                            }
                                        }, new Runnable() {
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

    /**
     * Computes every child rectangle from the measured row size and the current viewType. It must
     * run after priceButton and accessoryView have been measured, which init and setOptions ensure
     * before they call it.
     */
    public void refreshSubviews() {

        Rect thumbnailViewBounds = getThumbnailViewBounds();
        thumbnailView.layout(thumbnailViewBounds.left, thumbnailViewBounds.top, thumbnailViewBounds.right, thumbnailViewBounds.bottom);

        Rect titleViewBounds;

        // For PURCHASED the button collapses to an empty rectangle at the origin, and the title
        // block takes over its width.
        if(viewType == ViewType.PURCHASED) {
            titleViewBounds = getTitleViewBounds(new AGSize(0, 0));
            titleView.layout(titleViewBounds.left, titleViewBounds.top, titleViewBounds.right, titleViewBounds.bottom);

            priceButton.layout(0, 0, 0, 0);
        }
        else {
            titleViewBounds = getTitleViewBounds(new AGSize(priceButton.getMeasuredWidth(), priceButton.getMeasuredHeight()));
            titleView.layout(titleViewBounds.left, titleViewBounds.top, titleViewBounds.right, titleViewBounds.bottom);

            // Right-aligns the button inside its margin and centres it vertically. For a 720 × 106
            // phone row with a 50 × 24 button, taking getPxInt 1:1: left 720 − 50 − 14 = 656, top
            // (106 − 24) / 2 = 41.
            int buttonLeft = getMeasuredWidth() - priceButton.getMeasuredWidth() - getPriceButtonMarginWidth();
            int buttonTop = (int) Math.floor((getMeasuredHeight() - priceButton.getMeasuredHeight()) / 2);
            priceButton.layout(buttonLeft, buttonTop, buttonLeft + priceButton.getMeasuredWidth(), buttonTop + priceButton.getMeasuredHeight());
        }

        // With no badge, the title label spans the full width of the title block; on a phone its
        // vertical span is −4 to 19.
        if(viewType == ViewType.NORMAL) {
            titleLabel.layout(0, getTitleLabelMarginTop() - getTitleLabelPaddingTopBottom(),
                    titleViewBounds.width(), getTitleLabelMarginTop() - getTitleLabelPaddingTopBottom() + getTitleLabelHeight());
            titleLabel.measure(View.MeasureSpec.makeMeasureSpec(titleViewBounds.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getSubTitleLabelHeight(), View.MeasureSpec.EXACTLY));
        }
        else {

            // The label is made 3 wider than its text room, and the badge later moves left by the
            // same 3, so the badge starts exactly one margin after the text width.
            final float extraOffset = GlobalResource.getPxInt(3);

            // Room left for the title text once the badge and its margin are taken out of the
            // title block's width.
            int titleViewWidth = titleViewBounds.width() - getAccessoryViewMarginWidth() - accessoryView.getMeasuredWidth();

            // Holds the text's size first and is then overwritten with the label's final
            // rectangle, which positions the badge below.
            Rect titleLabelBounds = titleLabel.getTextBounds();

            // Long titles are clamped to the available room, short ones hug their text. Example:
            // block 526, margin 7, badge 40 gives room 479; a 300-wide title gets a 303-wide label
            // and the badge starts at 307.
            if(titleViewWidth < titleLabelBounds.width()) {
                titleLabel.layout(0, getTitleLabelMarginTop() - getTitleLabelPaddingTopBottom(),
                        (int)(titleViewWidth + extraOffset),
                        getTitleLabelMarginTop() - getTitleLabelPaddingTopBottom() + getTitleLabelHeight());
                titleLabelBounds.set(0, getTitleLabelMarginTop() - getTitleLabelPaddingTopBottom(),
                        (int)(titleViewWidth + extraOffset),
                        getTitleLabelMarginTop() - getTitleLabelPaddingTopBottom() + getTitleLabelHeight());
            }
            else {
                titleLabel.layout(0, getTitleLabelMarginTop() - getTitleLabelPaddingTopBottom(),
                        (int)(titleLabelBounds.width() + extraOffset),
                        getTitleLabelMarginTop() - getTitleLabelPaddingTopBottom() + getTitleLabelHeight());
                titleLabelBounds.set(0, getTitleLabelMarginTop() - getTitleLabelPaddingTopBottom(),
                        (int)(titleLabelBounds.width() + extraOffset),
                        getTitleLabelMarginTop() - getTitleLabelPaddingTopBottom() + getTitleLabelHeight());
            }

            titleLabel.measure(View.MeasureSpec.makeMeasureSpec(titleLabelBounds.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getSubTitleLabelHeight(), View.MeasureSpec.EXACTLY));

            int accessoryLeft = (int)(titleLabelBounds.right + getAccessoryViewMarginWidth() - extraOffset);
            // Centres the badge on the label's middle, nudged up by 0.75. Phone, 1:1: label −4 to
            // 19 gives centerY 7; 7 − 14 / 2 − 0.75 = −0.75, which the int cast truncates to 0.
            int accessoryTop = (int)(titleLabelBounds.centerY() - (getDiscountViewViewHeight() / 2.0f) - GlobalResource.getPx(0.75f));
            accessoryView.layout(accessoryLeft, accessoryTop,
                    accessoryLeft + accessoryView.getMeasuredWidth(),
                    accessoryTop + getDiscountViewViewHeight());
        }

        // Pins the subtitle to the bottom of the title block, pushed down by its padding. Phone,
        // 1:1: 31 − 20 + 0 + 4 = 15 to 35. Its width comes from the last measure made in
        // setOptions.
        subTitleLabel.layout(0, titleViewBounds.height() - getSubTitleLabelHeight() + getSubTitleLabelMarginTop() + getSubTitleLabelPaddingTopBottom(),
                subTitleLabel.getMeasuredWidth(),
                titleViewBounds.height() - getSubTitleLabelHeight() + getSubTitleLabelMarginTop() + getSubTitleLabelPaddingTopBottom() + getSubTitleLabelHeight());

        Rect lineViewBounds = getLineViewBounds();
        lineView.layout(lineViewBounds.left, lineViewBounds.top, lineViewBounds.right, lineViewBounds.bottom);

        // The background and its highlight layer cover the whole row; drawing order comes from the
        // order in which views were added, not from the order of these layout calls.
        backgroundView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        backgroundAnimationView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Swaps in a fresh title block and button, applies the current options map with the new type
     * (setOptions keeps the same map because it is unchanged), and disables the row when the type
     * is PURCHASED. If no options were ever set, the new views stay unfilled.
     */
    public void refreshSubviews(ViewType viewType) {

        removeView(titleView);
        removeView(priceButton);

        newSubViewsToSuperview(backgroundView);
        setOptions(options, viewType);

        setEnabled(viewType != ViewType.PURCHASED);
    }

    /**
     * Styles the button only when viewType is not PURCHASED; for PURCHASED the button keeps its
     * initial background, and refreshSubviews lays it out as an empty rectangle.
     */
    private void initPriceButton() {

        if(viewType != ViewType.PURCHASED) {
            priceButton.setBackground(GlobalResource.getDrawable("iap_square_blue"));
            // Temporary rectangle at the origin; refreshSubviews moves the button to its real
            // place.
            priceButton.layout(0, 0, getPriceButtonWidth(), getPriceButtonHeight());

            priceButton.setText(getPriceString());
            priceButton.setTextColor(getPurchaseColor());
            priceButton.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            priceButton.setGravity(Gravity.CENTER);
            priceButton.setIncludeFontPadding(false);
            priceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPriceButtonFontSize());
        }
    }

    /**
     * Clears the badge and rebuilds it for DISCOUNT or PURCHASED; any other viewType, including
     * null, leaves it with no children.
     */
    private void initAccessoryView() {
        accessoryView.removeAllViews();

        if(viewType == ViewType.DISCOUNT) {
            TextLabel textView = new TextLabel(getContext());
            textView.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getDiscountViewViewHeight(), View.MeasureSpec.EXACTLY));
            textView.setText("50%");
            textView.setTextSize(getAccessoryTitleFontSize());
            textView.setTextColor(Color.argb(255, 91, 99, 105));
            textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            textView.setGravity(Gravity.CENTER);

            final Rect textBounds = textView.getTextBounds();

            ImageView imageView = new ImageView(getContext());
            imageView.setBackground(GlobalResource.getDrawable("iap_square_gray"));

            AGSize arrowsize = getDiscountViewArrowSize();
            // Badge width is the arrow, the arrow gap, padding on both sides and the text. Phone,
            // 1:1, with a 20-wide "50%": 4 + 1 + 10 + 20 = 35.
            int discountViewWidth = arrowsize.width + getDiscountViewArrowMarginWidth() +
                    (getDiscountViewPaddingWidth() * 2) +
                    textBounds.width();
            accessoryView.measure(View.MeasureSpec.makeMeasureSpec(discountViewWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getDiscountViewViewHeight(), View.MeasureSpec.EXACTLY));

            textView.measure(View.MeasureSpec.makeMeasureSpec(textBounds.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getDiscountViewViewHeight(), View.MeasureSpec.EXACTLY));
            imageView.measure(View.MeasureSpec.makeMeasureSpec(discountViewWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getDiscountViewViewHeight(), View.MeasureSpec.EXACTLY));

            // The gray square is added before the text so the text draws on top of it.
            accessoryView.addView(imageView);
            accessoryView.addView(textView);

            ImageView arrowImageView = new ImageView(getContext());
            arrowImageView.setImageDrawable(GlobalResource.getDrawable("iap_arrow_gray"));
            arrowImageView.measure(View.MeasureSpec.makeMeasureSpec(arrowsize.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(arrowsize.height, View.MeasureSpec.EXACTLY));
            accessoryView.addView(arrowImageView);

            accessoryView.layout(0, 0, discountViewWidth, getDiscountViewViewHeight());
            imageView.layout(0, 0, discountViewWidth, getDiscountViewViewHeight());
            // The text starts after the left padding; the arrow sits just inside the right
            // padding.
            textView.layout(getDiscountViewPaddingWidth(), 0, getDiscountViewPaddingWidth() + textBounds.width(), getDiscountViewViewHeight());
            // The arrow is vertically centred in the badge: (14 − 8) / 2 = 3 on a phone, so it
            // spans 3 to 11.
            arrowImageView.layout(discountViewWidth - arrowsize.width - getDiscountViewPaddingWidth(), (getDiscountViewViewHeight() - arrowsize.height) / 2,
                    discountViewWidth - getDiscountViewPaddingWidth(), ((getDiscountViewViewHeight() - arrowsize.height) / 2) + arrowsize.height);
        }
        else if(viewType == ViewType.PURCHASED) {
            // Measures the localized text with a Paint at the badge font size and sizes the badge
            // to that text plus padding on both sides, with no arrow.
            String text = GlobalResource.getString("iap_purchased");
            Rect textBounds = new Rect();
            Paint paint = new Paint();
            paint.setTextSize(getAccessoryTitleFontSize());
            paint.getTextBounds(text, 0, text.length(), textBounds);

            TextLabel textView = new TextLabel(getContext());
            textView.measure(View.MeasureSpec.makeMeasureSpec(textBounds.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getDiscountViewViewHeight(), View.MeasureSpec.EXACTLY));
            textView.setText(text);
            textView.setTextSize(getAccessoryTitleFontSize());
            textView.setTextColor(Color.argb(255, 91, 99, 105));
            textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            textView.setGravity(Gravity.CENTER);

            ImageView imageView = new ImageView(getContext());
            imageView.setBackground(GlobalResource.getDrawable("iap_square_gray"));

            int discountViewWidth = textBounds.width() + (getDiscountViewPaddingWidth() * 2);
            accessoryView.measure(View.MeasureSpec.makeMeasureSpec(discountViewWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getDiscountViewViewHeight(), View.MeasureSpec.EXACTLY));

            imageView.measure(View.MeasureSpec.makeMeasureSpec(discountViewWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getDiscountViewViewHeight(), View.MeasureSpec.EXACTLY));

            accessoryView.addView(imageView);
            accessoryView.addView(textView);

            accessoryView.layout(0, 0, discountViewWidth, getDiscountViewViewHeight());
            textView.layout(getDiscountViewPaddingWidth(), 0, discountViewWidth - getDiscountViewPaddingWidth(), getDiscountViewViewHeight());
            imageView.layout(0, 0, discountViewWidth, getDiscountViewViewHeight());
        }
    }

    /**
     * If the map has "accessoryViewType", that string picks the type, and an unmatched value such
     * as "Discount" gives null. Without the key, the current viewType is kept. A null map throws
     * at containsKey.
     */
    public void setOptions(HashMap<String, String> options) {

        if(options.containsKey("accessoryViewType")) {
            String viewTypeString = options.get("accessoryViewType");

            setOptions(options, ViewType.fromString(viewTypeString));
        }
        else {
            setOptions(options, viewType);
        }
    }

    /**
     * When a different map arrives, the previous map is cleared in place before being replaced;
     * passing the same map keeps it. Content is filled from the "imageName", "title" and
     * "subTitle" keys, after which the button and badge are rebuilt. A null map only changes the
     * type. Layout is always refreshed at the end.
     */
    public void setOptions(HashMap<String, String> options, ViewType viewType) {

        if(this.options != options) {
            if(this.options != null) {
                this.options.clear();
                this.options = null;
            }

            this.options = options;
        }

        this.viewType = viewType;

        if(this.options != null) {

            thumbnailView.setImageDrawable(GlobalResource.getDrawable(options.get("imageName")));

            titleLabel.setText(options.get("title"));
            titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleLabelFontSize());
            titleLabel.setTextColor(Color.parseColor("#2f3336"));
            titleLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

            subTitleLabel.setText(options.get("subTitle"));
            subTitleLabel.setTextSize(getSubTitleLabelFontSize());
            subTitleLabel.setTextColor(Color.parseColor("#737b80"));
            subTitleLabel.setClipChildren(false);
            subTitleLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            subTitleLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

            // Sizes the subtitle to the title block width, worked out with the price button's
            // measured size.
            int subTitleWidth = getSubTitleLabelWidth();
            subTitleLabel.measure(View.MeasureSpec.makeMeasureSpec(subTitleWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getSubTitleLabelHeight(), View.MeasureSpec.EXACTLY));
            subTitleLabel.layout(0, 0, subTitleWidth, getSubTitleLabelHeight());

            initPriceButton();
            initAccessoryView();
        }

        refreshSubviews();
    }

    /**
     * Uses the highlight gray while the row is pressed or selected and white otherwise; setPressed
     * calls it after every change of the pressed state.
     */
    private void refreshHighlightedSelected() {
        if ((isPressed() || isSelected())) {
            backgroundView.setBackgroundColor(getHighlightColor());
        } else {
            backgroundView.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // Runs after the superclass updates the state, so that isPressed already returns the new
        // value.
        refreshHighlightedSelected();
    }
}
