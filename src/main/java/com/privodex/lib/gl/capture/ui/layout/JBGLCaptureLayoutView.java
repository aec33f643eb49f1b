/*
 * A bottom-anchored capture panel: a bar of collection buttons, a sliding list of layout buttons,
 * a magazine preview above it, and an in-app banner that slides up over the list. Construction
 * measures sizes first, then builds the views, and picks CATEGORY_PAGE mode when there are more
 * than two collections and ALL_LIST mode when there are exactly two. In CATEGORY_PAGE mode only
 * the selected collection's list view is attached; setSelectedCollection swaps list views with
 * translation animations and reassigns listView. Button clicks go out through delegate. Selection
 * state lives in JBGLCaptureLayoutManager, and the refresh methods re-read it to update button
 * states, the preview image and whether the banner shows.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.capture.manager.JBGLCaptureLayoutManager;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Receives layout button clicks from every list view it creates, because each one gets this view
 * as its delegate.
 */
public class JBGLCaptureLayoutView extends RelativeLayout implements JBGLCaptureLayoutListView.LayoutListItemClickListener {

    private final String TAG = "JBGLCaptureLayoutView";

    /**
     * Chosen once in initCollections: CATEGORY_PAGE for more than two collections, ALL_LIST for
     * exactly two; with fewer collections it stays null.
     */
    public enum JBGLLayoutViewMode {

        /**
         * 카테고리 리스트 모드
         */
        CATEGORY_PAGE,

        /**
         * 전체 리스트 모드
         */
        ALL_LIST
    }

    // Listener
    public interface OnLayoutViewListener {

        /**
         * Called with the layout of a clicked layout button, through listItemClickListener.
         */
        void onLayoutView(JBGLCaptureLayoutView layoutView, JBLayout layout);

        /**
         * Called with the collection of a clicked collection button; blockEvent suppresses only
         * this callback.
         */
        void onLayoutView(JBGLCaptureLayoutView layoutView, JBLayoutCollection collection);

    }

    /**
     * Receives the callbacks of OnLayoutViewListener; every call site checks it for null, so
     * leaving it unset just drops clicks.
     */
    public OnLayoutViewListener delegate;

    // Size
    private JBSize<Integer> layoutViewSize;

    /**
     * Size of the bottom collection bar, passed into the constructor; its width is also the width
     * that setChildExtraSpacing spreads the buttons over.
     */
    private JBSize<Integer> collectionListSize;

    /**
     * Width is the display width and height comes from the capture_layout_sub_height dimension;
     * used for every list view that is not a magazine list.
     */
    private JBSize<Integer> layoutListSize;

    /**
     * Size used for magazine list views; its height also shrinks the magazine preview, which fills
     * the space above a shown magazine list.
     */
    private JBSize<Integer> magazineListSize;

    /**
     * Full display width and the height reported by the premium service; the banner's show offset
     * adds this height to the list height.
     */
    private JBSize<Integer> inAppBannerLayoutSize;

    /**
     * Size of every collection button except the first, which uses portraitMenuIconSize.
     */
    private JBSize<Integer> menuIconSize;

    /**
     * Same height as menuIconSize but with its own width dimension; only the first collection
     * button gets it.
     */
    private JBSize<Integer> portraitMenuIconSize;

    /**
     * Holds the five spacing dimensions in order; button i takes entry i as its left margin and
     * the last button also takes entry i + 1 as its right margin.
     */
    private ArrayList<Integer> menuIconSpacingList;

    // *** UI *** //

    public JBGLLayoutViewMode viewMode;

    /**
     * Horizontal bar anchored at the bottom; it holds the collection buttons in CATEGORY_PAGE mode
     * or the single collections list view in ALL_LIST mode.
     */
    public LinearLayout collectionLayout;

    /**
     * Every list view built by initCollections, attached to the hierarchy or not; the scroll,
     * refresh and setHidden loops walk all of them.
     */
    public ArrayList<JBGLCaptureLayoutListView> listViews;

    /**
     * The list view currently on display; in CATEGORY_PAGE mode it belongs to the selected
     * collection and is replaced when setSelectedCollection finishes.
     */
    public JBGLCaptureLayoutListView listView;

    /**
     * Added to the hierarchy only while this view is visible, inserted beneath the banner layout;
     * see onVisibilityChanged.
     */
    public JBGLCaptureLayoutMagazinePreviewView magazinePreviewView;

    /**
     * Created only when the LAYOUT in-app item is not owned, so it may stay null while
     * layoutInAppBannerLayout still exists.
     */
    public View layoutInAppBanner;

    /**
     * Container that slides the banner up above the list; it is added before collectionLayout, so
     * the collection bar is drawn over it while it sits at translation 0.
     */
    public RelativeLayout layoutInAppBannerLayout;

    // *** State *** //

    public JBLayoutCollection selectedCollection;

    /**
     * Whether the banner should show for the current selection, set from nowLayoutInAppBannerShown
     * on collection change and after a purchase refresh.
     */
    public boolean layoutInAppBannerShown = false;

    /**
     * Read to decide whether collection swaps animate and whether a purchase refresh re-lays out
     * the banner; nothing in this class assigns it, so the owner must keep it in step.
     */
    public boolean shown = false;

    /**
     * Checked only by the collection button click listener; layout list item clicks still reach
     * delegate while it is set.
     */
    private boolean blockEvent = false;

    /**
     * Token for auto-hide requests: each auto-hiding show increments it, and a delayed hide runs
     * only if no later request has changed it.
     */
    private int magazinePreviewCount;

    /**
     * Constructor
     *
     * @param context
     * @param collectionListSize
     */
    public JBGLCaptureLayoutView(Context context, JBSize<Integer> collectionListSize) {
        // The size setup must run before initLayout, which reads every size field;
        // initLayoutListViewSize depends on layoutViewSize set by initCollectionViewSize.
        super(context);

        initCollectionViewSize(collectionListSize);
        initLayoutListViewSize();
        initLayout(context);

        // The banner container is added before the collection bar so the bar is drawn on top and
        // hides the banner until it slides up.
        addView(layoutInAppBannerLayout);
        addView(collectionLayout);
    }

    /**
     * 선택된 레이아웃 버튼을 가운데로 스크롤하는 Animator 반환
     *
     * @return Animator, 선택된 버튼이 없으면 null
     */
    private Animator getSelectedItemToCenterAnimator() {

        // Walks every list view, resetting the horizontal offset for each, and returns an animator
        // for the first button whose layout name matches the selected layout.
        for (final JBGLCaptureLayoutListView layoutListView : listViews) {

            // Running left edge of the current button inside the scroll content, built from the
            // widths and margins of the buttons before it.
            float originX = 0;

            for (JBGLCaptureLayoutButton child : layoutListView.buttons) {

                // Buttons from other collections are skipped without advancing originX, so the
                // offset counts only buttons of the selected layout's collection.
                if (!child.getLayout()
                        .getCollection().name
                        .equals(JBGLCaptureLayoutManager
                                .getManager().getSelectedLayout().getCollection().name)) {
                    continue;
                }

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();

                if (child.getLayout().name.equals(JBGLCaptureLayoutManager
                        .getManager().getSelectedLayout().name)) {

                    final int toX;
                    // Scrolls so the button's centre meets this view's centre: with buttons 100
                    // wide with 10 margins each side and six before the selected one, originX is
                    // 720, and toX = 720 + 50 + 10 − 1080 / 2 = 240 on a 1080-wide view.
                    toX = (int) originX + layoutParams.width / 2 + layoutParams.leftMargin -
                            getWidth() / 2;

                    // Animates the scroll position from its current value to toX; the caller sets
                    // the duration and starts it.
                    ValueAnimator animator = ValueAnimator.ofInt(
                            layoutListView.listScroll.getScrollX(), toX);
                    animator.addUpdateListener(new ValueAnimator
                            .AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator ValueAnimator) {
                            int value = (int) ValueAnimator.getAnimatedValue();
                            layoutListView.listScroll.scrollTo(value, 0);
                        }
                    });

                    return animator;

                } else {
                    // Advances past a preceding button by its full footprint; for 100 width and 10
                    // margins that is 120.
                    originX += layoutParams.width + layoutParams.leftMargin + layoutParams.rightMargin; // Left + width + right
                }
            }
        }

        return null;
    }

    /**
     * 레이아웃 크기 초기 설정
     *
     * @param collectionSize
     */
    private void initCollectionViewSize(JBSize<Integer> collectionSize) {

        // The whole panel is sized from the display, so list and banner widths match the screen
        // width.
        layoutViewSize = new JBSize<>(JBDevice.getDisplaySize().width,
                JBDevice.getDisplaySize().height);

        collectionListSize = collectionSize;

        menuIconSize = new JBSize<>(
                (int) JBResource.getDimension("capture_layout_menu_icon_width"),
                (int) JBResource.getDimension("capture_layout_menu_icon_height"));

        // Only the width has its own dimension; the height reuses the standard menu icon height,
        // so all buttons in the bar share one height.
        portraitMenuIconSize = new JBSize<>(
                (int) JBResource.getDimension("capture_layout_portrait_menu_icon_width"),
                (int) JBResource.getDimension("capture_layout_menu_icon_height"));

        // Exactly five spacings are loaded, which covers a bar of at most four buttons given how
        // initCollections indexes them.
        menuIconSpacingList = new ArrayList<>();
        menuIconSpacingList.add(
                (int) JBResource.getDimension("capture_layout_menu_icon_spacing_1"));
        menuIconSpacingList.add(
                (int) JBResource.getDimension("capture_layout_menu_icon_spacing_2"));
        menuIconSpacingList.add(
                (int) JBResource.getDimension("capture_layout_menu_icon_spacing_3"));
        menuIconSpacingList.add(
                (int) JBResource.getDimension("capture_layout_menu_icon_spacing_4"));
        menuIconSpacingList.add(
                (int) JBResource.getDimension("capture_layout_menu_icon_spacing_5"));
    }

    /**
     * 콜렉션 초기 설정
     *
     * @param context
     */
    private void initCollections(final Context context) {

        // The cast expects the manager to return an ArrayList; the collection count then picks the
        // mode and which views are built.
        ArrayList<JBLayoutCollection> layoutCollections =
                (ArrayList<JBLayoutCollection>)
                        JBGLCaptureLayoutManager.getManager().getLayoutCollections();

        // More than two collections gives one button per collection and one list view per
        // collection; exactly two gives one combined list; fewer leaves the bar empty.
        if (layoutCollections.size() > 2) {

            LinearLayout.LayoutParams buttonLayoutParams;

            viewMode = JBGLLayoutViewMode.CATEGORY_PAGE;

            for (int i = 0; i < layoutCollections.size(); i++) {

                JBLayoutCollection collection = layoutCollections.get(i);

                JBGLCaptureLayoutCollectionButton buttonView
                        = new JBGLCaptureLayoutCollectionButton(context);
                // New buttons start with their alpha state reversed, before
                // refreshSelectedCollectionButton marks the selected one.
                buttonView.reverseAlphaState();
                collectionLayout.addView(buttonView);
                buttonView.collection = collection;

                JBSize<Integer> buttonSize;

                // The first button gets the portrait icon size; the last one also receives a right
                // margin, so the bar's outer spacing is symmetric only after setChildExtraSpacing
                // adds its shares.
                if (i == 0) {

                    buttonLayoutParams = new LinearLayout.LayoutParams(
                            portraitMenuIconSize.width, portraitMenuIconSize.height, 0);
                    buttonLayoutParams.leftMargin = menuIconSpacingList.get(i);
                    buttonSize = portraitMenuIconSize;

                } else if (i == layoutCollections.size() - 1) {

                    buttonLayoutParams = new LinearLayout.LayoutParams(
                            menuIconSize.width, menuIconSize.height, 0);
                    buttonLayoutParams.leftMargin = menuIconSpacingList.get(i);
                    buttonLayoutParams.rightMargin = menuIconSpacingList.get(i + 1);
                    buttonSize = menuIconSize;

                } else {

                    buttonLayoutParams = new LinearLayout.LayoutParams(
                            menuIconSize.width, menuIconSize.height, 0);
                    buttonLayoutParams.leftMargin = menuIconSpacingList.get(i);
                    buttonSize = menuIconSize;
                }

                // The border matches the button's own size from the chosen icon size, so the first
                // button's border is wider or narrower than the rest when the portrait width
                // differs.
                buttonView.setBorderBounds(0, 0, buttonSize.width, buttonSize.height);
                buttonView.setLayoutParams(buttonLayoutParams);

                final View.OnClickListener collectionButtonListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // While interaction is being ignored, collection taps are dropped before
                        // reaching delegate.
                        if (blockEvent) {
                            return;
                        }

                        if (delegate != null) {
                            delegate.onLayoutView(
                                    JBGLCaptureLayoutView.this,
                                    ((JBGLCaptureLayoutCollectionButton) view).collection);
                        }
                    }
                };
                buttonView.setOnClickListener(collectionButtonListener);

                RelativeLayout.LayoutParams layoutParams;
                JBGLCaptureLayoutListView listView;

                // The first layout type of a collection decides the list class and height:
                // magazine collections get the taller magazine list, others the frame list.
                if (collection.getFirstLayoutType() == JBLayout.Type.MAGAZINE) {
                    layoutParams = new RelativeLayout.LayoutParams(
                            magazineListSize.width, magazineListSize.height);
                    // Every list view sits directly above the collection bar, so hiding it means
                    // translating it down by its own height to slide behind the bar.
                    layoutParams.addRule(RelativeLayout.ABOVE, collectionLayout.getId());
                    listView = new JBGLCaptureLayoutMagazineListView(context, magazineListSize, collection);
                } else {
                    layoutParams = new RelativeLayout.LayoutParams(
                            layoutListSize.width, layoutListSize.height);
                    layoutParams.addRule(RelativeLayout.ABOVE, collectionLayout.getId());
                    listView = new JBGLCaptureLayoutFrameListView(
                            context, layoutListSize, collection);
                }

                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                listView.setLayoutParams(layoutParams);
                listView.delegate = this;
                listViews.add(listView);

                // Only the list of the selected layout's collection is attached now; the others
                // stay in listViews detached until a collection swap adds them.
                if (collection == JBGLCaptureLayoutManager.getManager().getSelectedLayout().getCollection()) {
                    this.listView = listView;
                    this.listView.setVisibility(INVISIBLE);
                    // Starts invisible and pushed down by its own height, the hidden position that
                    // listViewFrameWithLayoutViewFrame animates back to 0.
                    this.listView.setTranslationY(listViewHeightWithLayoutType(collection.getFirstLayoutType()));
                    // Added during initLayout, before the constructor adds the banner and bar, so
                    // it is drawn beneath both.
                    addView(this.listView);
                }
            }

            // 콜렉션 아이템 간격 설정
            setChildExtraSpacing(collectionLayout);

            selectedCollection = JBGLCaptureLayoutManager.getManager().getSelectedLayout().getCollection();
            // Resets the auto-hide token so no earlier preview request can hide the preview.
            magazinePreviewCount = 0;
            refreshSelectedCollectionButton();
            refreshSelectedLayoutButton();

        } else if (layoutCollections.size() == 2) { // 콜렉션이 2개 있을 경우

            // With exactly two collections one combined list view goes inside the collection bar
            // itself, so it never slides; showHideListViewAndInAppBannerWithAnimated animates only
            // the banner in this mode.
            viewMode = JBGLLayoutViewMode.ALL_LIST;

            RelativeLayout.LayoutParams layoutParams
                    = new RelativeLayout.LayoutParams(
                    layoutListSize.width, layoutListSize.height);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            listView
                    = new JBGLCaptureLayoutCollectionsListView(
                    context, layoutListSize, layoutCollections);
            listView.setLayoutParams(layoutParams);
            listView.delegate = this;
            collectionLayout.addView(listView);
            listViews.add(listView);

            refreshSelectedLayoutButton();
        }
    }

    /**
     * 레이아웃 설정
     *
     * @param context
     */
    private void initLayout(final Context context) {

        // Created first because initCollections fills it.
        listViews = new ArrayList<>();
        RelativeLayout.LayoutParams layoutParams;

        // 전체 at Bottom
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Makes this view fill its parent, anchored to the bottom, so the list, preview and banner
        // can be positioned inside it.
        setLayoutParams(layoutParams);

        // 콜렉션 at Bottom
        layoutParams = new RelativeLayout.LayoutParams(
                collectionListSize.width, collectionListSize.height);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        collectionLayout = new LinearLayout(context);
        // A generated id lets the list views and banner be placed with ABOVE and ALIGN_TOP rules
        // relative to the bar.
        collectionLayout.setId(JBFeature.generateViewId());
        collectionLayout.setLayoutParams(layoutParams);
        collectionLayout.setGravity(Gravity.CENTER);
        collectionLayout.setBackgroundColor(
                JBResource.getColor("capture_collage_layout"));
        // Consumes every touch on the bar background so it does not pass through to views behind
        // the panel.
        collectionLayout.setOnTouchListener(noneListener);

        // 매거진 미리보기 at Top
        layoutParams = new RelativeLayout.LayoutParams(
                collectionListSize.width, layoutViewSize.height - collectionListSize.height - magazineListSize.height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        magazinePreviewView = new JBGLCaptureLayoutMagazinePreviewView(context);
        magazinePreviewView.setLayoutParams(layoutParams);

        // 컬렉션 초기 설정
        initCollections(context);

        // Starts the preview hidden without animation; the hide callback then marks it INVISIBLE
        // because shown is false.
        hideMagazinePreviewWithAnimated(false, null);

        // 인앱 배너 영역, 콜렉션 상단에 맞춤
        layoutParams = new RelativeLayout.LayoutParams(
                inAppBannerLayoutSize.width, inAppBannerLayoutSize.height);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Aligned to the bar's top edge, so at translation 0 the banner is behind the bar and a
        // negative translation raises it above the list.
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, collectionLayout.getId());
        layoutInAppBannerLayout = new RelativeLayout(context);
        layoutInAppBannerLayout.setLayoutParams(layoutParams);
        layoutInAppBannerLayout.setVisibility(INVISIBLE);

        // 인앱 배너
        if (!JBGLCapturePremiumService.getService().getOwnedInApp(
                JBGLCapturePremiumService.InAppType.LAYOUT)) {
            layoutInAppBanner = JBGLCapturePremiumService.getService()
                    .getInAppBanner(context, JBGLCapturePremiumService.InAppType.LAYOUT);
            layoutInAppBanner.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            layoutInAppBannerLayout.addView(layoutInAppBanner);
        }
    }

    /**
     * 레이아웃 리스트 크기 설정
     */
    private void initLayoutListViewSize() {
        // All three sizes take the display width from layoutViewSize, so initCollectionViewSize
        // must have run first.
        layoutListSize = new JBSize<>(layoutViewSize.width,
                (int) JBResource.getDimension("capture_layout_sub_height"));
        magazineListSize = new JBSize<>(layoutViewSize.width,
                (int) JBResource.getDimension("capture_layout_magazine_height"));
        inAppBannerLayoutSize = new JBSize<>(layoutViewSize.width,
                JBGLCapturePremiumService.getService().getInAppBannerHeight(JBGLCapturePremiumService.InAppType.LAYOUT));
    }

    /**
     * 레이아웃 종류마다 다른 레이어웃 리스트 높이 반환
     *
     * @param layoutType
     * @return
     */
    private float listViewHeightWithLayoutType(JBLayout.Type layoutType) {
        // A magazine layout type gives the magazine list height, and every other type gives the
        // frame list height; used as the starting hidden offset.
        if (layoutType == JBLayout.Type.MAGAZINE) {
            return magazineListSize.height;
        } else {
            return layoutListSize.height;
        }
    }

    /**
     * 레이어웃 타입 마다 다른 사이즈 반환
     *
     * @param layoutType 레이아웃 타입
     * @return 사이즈
     */
    private JBSize<Integer> listViewSizeWithLayoutViewFrame(JBLayout.Type layoutType) {
        // Same split by type as listViewHeightWithLayoutType but returns the whole size, which the
        // animators use for their translation distances.
        if (layoutType == JBLayout.Type.MAGAZINE) {
            return magazineListSize;
        } else {
            return layoutListSize;
        }
    }

    /**
     * 콜렉션 아이템 간격 설정
     *
     * @param linearLayout 콜렉션 레이아웃
     */
    private void setChildExtraSpacing(LinearLayout linearLayout) {

        // First pass totals each child's width plus its left and right margins, which is the space
        // already used.
        int childCount = linearLayout.getChildCount();
        int extraSpace = 0;

        for (int i = 0; i < childCount; i++) {

            View child = linearLayout.getChildAt(i);
            int leftMargin = ((LinearLayout.LayoutParams) child.getLayoutParams()).leftMargin;
            int rightMargin = ((LinearLayout.LayoutParams)child.getLayoutParams()).rightMargin;
            extraSpace += (leftMargin + rightMargin + child.getLayoutParams().width);
        }

        int extraPadding = linearLayout.getPaddingLeft() + linearLayout.getPaddingRight();
        // Uses the bar's layout width from its params and caps it at JBResource.getPxInt(450), so
        // on wide screens the buttons group in the middle.
        int maxWidth = (int) linearLayout.getLayoutParams().width;
        int maxWidthPx = JBResource.getPxInt(450);

        if (maxWidth > maxWidthPx) {
            maxWidth = maxWidthPx;
        }

        // Half of the width cut off by the cap, added later to the outer margins: a 1080 bar
        // capped at 900 gives a start space of 90.
        int startSpace = (int) ((linearLayout.getLayoutParams().width - maxWidth) / 2);

        maxWidth -= extraPadding;
        maxWidth -= extraSpace;

        // Spreads the leftover over childCount + 1 gaps: 900 minus 0 padding minus 600 used, over
        // 4 children, gives 300 / 5 = 60, and each child gains 30 on each side.
        int spacing = maxWidth / (childCount + 1);

        // Zero spacing skips the second pass, so buttons keep their original margins and gain no
        // start space; a negative spacing still shrinks the margins.
        if (spacing != 0) {

            for (int i = 0; i < childCount; i++) {

                View child = linearLayout.getChildAt(i);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();

                if (i == 0) {
                    // The outer buttons also take the start space, so with the example numbers the
                    // row is 90 + 600 + 240 + 90 = 1020 wide and the bar's centre gravity places
                    // the rest.
                    layoutParams.leftMargin += startSpace;
                }
                if (i == childCount - 1) {
                    layoutParams.rightMargin += startSpace;
                }

                layoutParams.leftMargin += (int) (spacing / 2);
                layoutParams.rightMargin += (int) (spacing / 2);

                child.setLayoutParams(layoutParams);
            }
        }
    }

    //==============================================================================================
    // Action
    //==============================================================================================

    /**
     * 모든 이벤트 리스너 막기
     */
    public void beginIgnoringInteractionEvents() {
        // Sets the flag read by collection button clicks; layout list item clicks are not filtered
        // by it.
        blockEvent = true;
    }

    /**
     * 이벤트 리스너 막기 해제
     */
    public void endIgnoringInteractionEvents() {
        blockEvent = false;
    }

    /**
     * 레이아웃 리스트 보이기
     *
     * @param animated 애니메이션
     */
    public void showListViewWithAnimated(boolean animated, Runnable completion) {
        // The shown flag is set before the shared method reads it to choose the show or hide
        // animation.
        listView.shown = true;
        showHideListViewAndInAppBannerWithAnimated(animated, completion);
    }

    /**
     * 레이아웃 리스트 숨기기
     *
     * @param animated
     */
    public void hideListViewWithAnimated(boolean animated, final Runnable completion) {
        // Clearing shown makes the shared method hide both the list and the banner.
        listView.shown = false;
        showHideListViewAndInAppBannerWithAnimated(animated, completion);
    }

    /**
     * 레이어웃 보이기/숨기기(in app banner on ListView)
     *
     * @param animated 애니메이션
     */
    public void showHideListViewAndInAppBannerWithAnimated(boolean animated, final Runnable completion) {

        // The layout type of the current list view's collection sets the distances of both
        // animations.
        JBLayout.Type layoutType = listView.collection.getFirstLayoutType();

        AnimatorSet animatorSet = new AnimatorSet();
        Animator layoutInAppBannerLayoutAnimator,
                listViewAnimator;

        layoutInAppBannerLayoutAnimator
                = layoutInAppBannerFrameWithLayoutViewFrame(
                layoutInAppBannerLayout, layoutType, !layoutInAppBannerShown || !listView.shown, !listView.shown);
        listViewAnimator
                = listViewFrameWithLayoutViewFrame(
                listView, layoutType, !listView.shown, false);

        // Only in CATEGORY_PAGE mode does the list itself slide; in ALL_LIST it stays in the bar
        // and just the banner moves.
        if (viewMode == JBGLLayoutViewMode.CATEGORY_PAGE) {
            animatorSet.playTogether(
                    layoutInAppBannerLayoutAnimator,
                    listViewAnimator);
        } else {
            animatorSet.playTogether(
                    layoutInAppBannerLayoutAnimator);
        }

        if (animated) {
            // Animated changes take 300 ms and run completion from the end callback of
            // JBAnimator.AnimationListener.
            animatorSet.setDuration(300);
            animatorSet.start();
            animatorSet.addListener(new JBAnimator.AnimationListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationCompleted(Animator animation) {
                    if (completion != null) {
                        completion.run();
                    }
                }
            });

        } else {

            // Without animation the set runs at zero duration and completion is called right after
            // start.
            animatorSet.setDuration(0);
            animatorSet.start();
            if (completion != null) {
                completion.run();
            }
        }
    }

    /**
     * Animator 반환: List View를 보이거나 숨기는
     *
     * @param listView   리스트
     * @param layoutType 레이어웃 타입
     * @param hide       Hide, Show
     * @param withOffset With Offset
     * @return Animator
     */
    public Animator listViewFrameWithLayoutViewFrame(final View listView, JBLayout.Type layoutType,
                                                     boolean hide, boolean withOffset) {

        Animator layoutListViewAnimator;
        JBSize<Integer> listViewSize
                = listViewSizeWithLayoutViewFrame(layoutType);

        // Hiding translates the view down by the list height; withOffset first resets it to 0 so
        // it slides from the fully shown position, otherwise from wherever it is.
        if (hide) {
            if (withOffset) {
                layoutListViewAnimator = JBAnimator.getObjectAnimator(listView,
                        JBAnimator.Property.TRANSLATION_Y, 0,
                        listViewSize.height);
            } else {
                layoutListViewAnimator = JBAnimator.getObjectAnimator(listView,
                        JBAnimator.Property.TRANSLATION_Y, listViewSize.height);
            }
            // The view becomes INVISIBLE only when the slide ends, so it stays visible while
            // moving out.
            layoutListViewAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listView.setVisibility(INVISIBLE);
                }
            });

        } else {
            // Showing moves the view up to 0; withOffset starts it at its full height, so a newly
            // attached list slides in from behind the bar.
            if (withOffset) {
                layoutListViewAnimator = JBAnimator.getObjectAnimator(listView,
                        JBAnimator.Property.TRANSLATION_Y, listViewSize.height, 0);
            } else {
                layoutListViewAnimator = JBAnimator.getObjectAnimator(listView,
                        JBAnimator.Property.TRANSLATION_Y, 0);
            }
            // Visibility is set at animation start so the view is visible for the whole slide in.
            layoutListViewAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    listView.setVisibility(VISIBLE);
                }
            });
        }

        return layoutListViewAnimator;
    }

    /**
     * Animator 반환: In App Banner를 보이거나 숨기는
     *
     * @param layoutInAppBannerLayout in App Banner
     * @param layoutType              레이어웃 타입
     * @param hide                    Hide, Show
     * @param withOffset              With Offset
     * @return Animator
     */
    public Animator layoutInAppBannerFrameWithLayoutViewFrame(final View layoutInAppBannerLayout,
                                                              JBLayout.Type layoutType, boolean hide,
                                                              boolean withOffset) {

        Animator layoutInAppBannerAnimator;
        JBSize<Integer> listViewSize
                = listViewSizeWithLayoutViewFrame(layoutType);

        // Hiding returns the banner to translation 0, behind the collection bar, and makes it
        // INVISIBLE at the end; withOffset is not read in either branch.
        if (hide) {
            layoutInAppBannerAnimator = JBAnimator.getObjectAnimator(layoutInAppBannerLayout,
                    JBAnimator.Property.TRANSLATION_Y, 0);
            layoutInAppBannerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    layoutInAppBannerLayout.setVisibility(INVISIBLE);
                }
            });

        } else {
            // Shown position is above the list: with a 300 list and a 100 banner the target
            // translation is −300 − 100 = −400.
            layoutInAppBannerAnimator = JBAnimator.getObjectAnimator(layoutInAppBannerLayout,
                    JBAnimator.Property.TRANSLATION_Y,
                    -listViewSize.height - inAppBannerLayoutSize.height);
            layoutInAppBannerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    layoutInAppBannerLayout.setVisibility(VISIBLE);
                }
            });
        }

        return layoutInAppBannerAnimator;
    }

    /**
     * 레이아웃 매거진 보이기
     *
     * @param animated 애니메이션
     */
    public void showMagazinePreviewWithAnimated(boolean animated, boolean autoHide,
                                                Runnable completion) {

        if (autoHide) {

            long delay = (long) (magazinePreviewView.shown ? 1.0 : 1.2);

            magazinePreviewCount++;
            final int nowMagazinePreviewCount = magazinePreviewCount;

            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    if (nowMagazinePreviewCount == magazinePreviewCount) {
                        hideMagazinePreviewWithAnimated(true, null);
                    }
                }
            }, delay);
        }

        // Set before the show animation so a pending hide callback sees it and leaves the preview
        // visible.
        magazinePreviewView.shown = true;
        magazinePreviewView.setVisibility(VISIBLE);
        magazinePreviewView.showWithAnimated(animated, completion);
    }

    /**
     * 레이아웃 매거진 숨기기
     *
     * @param animated
     */
    public void hideMagazinePreviewWithAnimated(boolean animated, final Runnable completion) {

        // Cleared first so a later show can set it again before this hide's callback runs.
        magazinePreviewView.shown = false;

        magazinePreviewView.hideWithAnimated(animated, new Runnable() {
            @Override
            public void run() {

                // A show that happened during the hide animation sets shown back to true, and this
                // check keeps that shown preview from being made invisible.
                if (!magazinePreviewView.shown) {
                    magazinePreviewView.setVisibility(INVISIBLE);
                }

                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    /**
     * 레이어웃 콜렉션 설정하기
     *
     * @param collection 콜렉션
     */
    public void setSelectedCollection(JBLayoutCollection collection) {
        // Switches at once with no completion; only the three-argument form can animate.
        setSelectedCollection(collection, false, null);
    }

    /**
     * 레이어웃 콜렉션 설정하기
     *
     * @param collection 콜렉션
     * @param animated   애니메이션
     */
    public void setSelectedCollection(JBLayoutCollection collection, boolean animated,
                                      final Runnable completion) {

        // Only acts in CATEGORY_PAGE mode; in ALL_LIST mode the call returns without running
        // completion.
        if (viewMode == JBGLLayoutViewMode.CATEGORY_PAGE) {

            // Selecting the collection already selected changes nothing but still runs completion.
            if (selectedCollection == collection) {

                if (completion != null) {
                    completion.run();
                }

            } else {

                if (selectedCollection != null) {

                    // Cleared first so a null collection leaves nothing selected.
                    selectedCollection = null;
                }

                if (collection != null) {

                    selectedCollection = collection;

                    refreshSelectedCollectionButton();

                    // An open magazine preview is hidden on a collection change, with the same
                    // animated flag.
                    if (magazinePreviewView.shown) {
                        hideMagazinePreviewWithAnimated(animated, null);
                    }

                    // Recomputed after selectedCollection is updated, because the check compares
                    // the capturing layout's collection with it.
                    layoutInAppBannerShown = nowLayoutInAppBannerShown();

                    JBGLCaptureLayoutListView oldListView = listView;
                    JBGLCaptureLayoutListView newListView = null;

                    // Finds the list built for the new collection by reference; if several match,
                    // the last wins, and no match leaves newListView null.
                    for (JBGLCaptureLayoutListView view : listViews) {
                        if (view.collection == collection) {
                            newListView = view;
                        }
                    }

                    // Animates only while the panel is shown and animation was asked for;
                    // otherwise the swap happens at once.
                    if (shown && animated) {

                        final JBGLCaptureLayoutListView finalListView = newListView;

                        if (finalListView != null) {
                            // A detached target list is inserted just below the collection bar so
                            // it slides out from behind it.
                            if (indexOfChild(finalListView) == -1) {
                                addView(finalListView, indexOfChild(collectionLayout));
                            }
                        }

                        ArrayList<Animator> animators = new ArrayList<>();

                        if (oldListView != null) {
                            oldListView.shown = false;
                            // The outgoing list slides down from 0 to its height while the
                            // incoming one slides up from its height to 0.
                            animators.add(listViewFrameWithLayoutViewFrame(oldListView,
                                    oldListView.collection.getFirstLayoutType(), true, true));
                        }

                        if (finalListView != null) {
                            // Marked not shown until the animation starts, when onAnimationStart
                            // sets it and loads its images.
                            finalListView.shown = false;
                            animators.add(listViewFrameWithLayoutViewFrame(finalListView,
                                    finalListView.collection.getFirstLayoutType(), false, true));
                        }

                        if (layoutInAppBannerLayout != null) {

                            animators.add(
                                    layoutInAppBannerFrameWithLayoutViewFrame(layoutInAppBannerLayout,
                                            finalListView.collection.getFirstLayoutType(),
                                            !layoutInAppBannerShown, finalListView.shown ? false : true));
                        }

                        final JBGLCaptureLayoutListView finalOldListView = oldListView;

                        // All parts run together for 300 ms; listView still points to the old list
                        // until onAnimationEnd.
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(animators);
                        animatorSet.setDuration(300);
                        animatorSet.addListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);

                                // 보여줄 뷰의 이미지는 애니메이션 중에 미리 로드
                                if (finalListView != null) {
                                    // The incoming list's images load as soon as it starts to
                                    // slide in.
                                    finalListView.shown = true;
                                    finalListView.loadLayoutImages();
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                // 숨길 뷰의 이미지는 애니메이션 이후에 언로드
                                if (finalOldListView != null) {
                                    // The outgoing list is detached and its images unloaded only
                                    // after it has slid fully out.
                                    removeView(finalOldListView);
                                    finalOldListView.unloadLayoutImages();
                                    finalOldListView.setVisibility(INVISIBLE);
                                }

                                // listView is reassigned last, so code that runs during the
                                // animation still sees the outgoing list.
                                listView = finalListView;

                                if (completion != null) {
                                    completion.run();
                                }
                            }
                        });
                        animatorSet.start();

                    } else {

                        // Immediate swap: the old list is detached and left INVISIBLE.
                        if (oldListView != null) {
                            oldListView.shown = false;
                            if (shown && oldListView.shown) {
                                oldListView.setVisibility(VISIBLE);
                            } else {
                                oldListView.setVisibility(INVISIBLE);
                            }
                            removeView(oldListView);
                        }

                        if (newListView != null) {
                            // The new list is inserted under the collection bar if it is not
                            // attached, and made visible only when the panel is shown.
                            if (indexOfChild(newListView) == -1) {
                                addView(newListView, indexOfChild(collectionLayout));
                            }
                            newListView.shown = true;

                            if (shown && newListView.shown) {
                                newListView.setVisibility(VISIBLE);
                            } else {
                                newListView.setVisibility(INVISIBLE);
                            }
                        }

                        if (layoutInAppBannerLayout != null) {

                            // The banner is placed at once with a zero-duration animator: raised
                            // only when the panel is shown and the banner should show.
                            Animator layoutInAppBannerAnimator
                                    = layoutInAppBannerFrameWithLayoutViewFrame(layoutInAppBannerLayout,
                                    newListView.collection.getFirstLayoutType(),
                                    shown && layoutInAppBannerShown ? false : true,
                                    shown && newListView.shown ? false : true);
                            layoutInAppBannerAnimator.setDuration(0);
                            layoutInAppBannerAnimator.start();
                        }

                        // Unlike the animated path, listView changes before completion runs.
                        listView = newListView;

                        if (completion != null) {
                            completion.run();
                        }
                    }

                } else {

                    if (completion != null) {
                        completion.run();
                    }
                }
            }
        }
    }

    /**
     * Only collection button children are touched, so in ALL_LIST mode, where the bar holds a list
     * view, nothing is unloaded.
     */
    public void unLoadCollectionImages() {
        for (int i = 0; i < collectionLayout.getChildCount(); i++) {
            if (collectionLayout.getChildAt(i) instanceof JBGLCaptureLayoutCollectionButton) {
                ((JBGLCaptureLayoutCollectionButton) collectionLayout.getChildAt(i)).unloadCollectionImage();
            }
        }
    }

    /**
     * Mirror of unLoadCollectionImages, skipping children that are not collection buttons.
     */
    public void loadCollectionImages() {
        for (int i = 0; i < collectionLayout.getChildCount(); i++) {
            if (collectionLayout.getChildAt(i) instanceof JBGLCaptureLayoutCollectionButton) {
                ((JBGLCaptureLayoutCollectionButton) collectionLayout.getChildAt(i)).loadCollectionImage();
            }
        }
    }

    /**
     * Reload
     */
    public void refreshViewsForPurchased() {

        // 버튼 업데이트
        for (JBGLCaptureLayoutListView listView : listViews) {
            // Every button in every list, attached or not, redraws so premium marks reflect the
            // purchase.
            for (JBGLCaptureLayoutButton button : listView.buttons) {
                button.refreshViews();
                button.invalidate();
            }
        }

        // 배너 설정
        layoutInAppBannerShown = nowLayoutInAppBannerShown();

        if (shown) {
            // Re-applies the current list state without animation so a banner that is no longer
            // needed drops back behind the bar.
            showHideListViewAndInAppBannerWithAnimated(false, null);
        }
    }

    /**
     * Drops the list views and references; afterwards methods that use magazinePreviewView or
     * iterate listViews find a null preview and an empty list.
     */
    public void release() {
        listViews.clear();
        selectedCollection = null;
        magazinePreviewView = null;

        if (layoutInAppBannerLayout != null) {
            layoutInAppBannerLayout = null;
        }
    }

    /**
     * 선택된 레이아웃 버튼을 가운데로 스크롤 (매거진 제외)
     *
     * @param animated 애니메이션
     */
    public void scrollToCenterSelectedLayoutButtonWithAnimated(boolean animated) {

        // Magazine selections use openMagazineGroupOfSelectedLayoutButtonWithAnimated instead of a
        // centre scroll.
        if (JBGLCaptureLayoutManager.getManager().getSelectedLayout().type ==
                JBLayout.Type.MAGAZINE) {
            return;
        }

        Animator animator = getSelectedItemToCenterAnimator();

        // Null means no button in any list matched the selected layout, so there is nothing to
        // scroll.
        if (animator == null) {
            return;
        }

        if (animated) {
            // Animated scrolls take 350 ms; the other case still runs a 10 ms animator rather than
            // jumping.
            animator.setDuration(350);
        } else {
            animator.setDuration(10);
        }

        animator.start();
    }

    /**
     * 선택된 매거진 레이아웃이 있는 그룹으로 스크롤
     *
     * @param animated 애니메이션
     */
    public void openMagazineGroupOfSelectedLayoutButtonWithAnimated(boolean animated) {

        // Only acts when the selected layout is a magazine, the opposite case to
        // scrollToCenterSelectedLayoutButtonWithAnimated.
        if (JBGLCaptureLayoutManager.getManager().getSelectedLayout().type !=
                JBLayout.Type.MAGAZINE) {
            return;
        }

        for (JBGLCaptureLayoutListView listView : listViews) {

            // The first list whose collection starts with a magazine layout is treated as the
            // magazine list; the cast relies on initCollections having built a magazine list view
            // for such collections.
            if (listView.collection.getFirstLayoutType() != JBLayout.Type.MAGAZINE) {
                continue;
            }

            JBGLCaptureLayoutMagazineListView magazineListView
                    = (JBGLCaptureLayoutMagazineListView) listView;
            magazineListView.scrollToSelectedChild(animated, null);

            break;
        }
    }

    /**
     * The button is not read; the image comes from the manager's selected layout, so this must run
     * after the selection is updated.
     */
    public void refreshMagazinePreviewWithLayoutButton(JBGLCaptureLayoutButton button) {

        if (JBGLCaptureLayoutManager.getManager().getSelectedLayout().type == JBLayout.Type.MAGAZINE) {

            InputStream inputStream = null;
            try {
                // Loads the selected layout's jpg thumbnail from assets and decodes it into the
                // preview.
                inputStream = JBAssetUtil.open(JBGLCaptureLayoutManager.getManager()
                        .getSelectedLayout().getThumbnailPath("jpg"));
                magazinePreviewView.setImageBitmap(BitmapFactory.decodeStream(inputStream));

            } catch (Exception e) {
                // A failed open or decode is logged and leaves the previous preview image in
                // place.
                e.printStackTrace();
            } finally {
                // The stream is closed in every case, and a close failure is only logged.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            // A non-magazine selection clears the preview image.
            magazinePreviewView.setImageBitmap(null);
        }

    }


    public void refreshSelectedCollectionButton() {
        for (int i = 0; i < collectionLayout.getChildCount(); i++) {
            // Casts every child of the bar to a collection button, which holds in CATEGORY_PAGE
            // mode where initCollections puts only buttons in the bar.
            JBGLCaptureLayoutCollectionButton collectionButton = (JBGLCaptureLayoutCollectionButton) collectionLayout.getChildAt(i);
            // Matching is by reference against selectedCollection, so a null selection deselects
            // every button.
            if (collectionButton.collection == selectedCollection) {
                collectionButton.setSelected(true);
            } else {
                collectionButton.setSelected(false);
            }
        }
    }

    public void refreshSelectedLayoutButton() {

        for (JBGLCaptureLayoutListView listView : listViews) {

            for (JBGLCaptureLayoutButton child : listView.buttons) {

                // Matching is by layout name: a selected button whose name differs is cleared, and
                // an unselected button whose name matches is selected; buttons already correct are
                // left alone.
                if (child.isSelected() && !child.getLayout()
                        .name
                        .equals(JBGLCaptureLayoutManager
                                .getManager().getSelectedLayout().name)) {

                    child.setSelected(false);

                } else if (!child.isSelected() && child.getLayout()
                        .name
                        .equals(JBGLCaptureLayoutManager
                                .getManager().getSelectedLayout().name)) {
                    child.setSelected(true);

                    // Only a newly selected button refreshes the preview, so calling this again
                    // with no selection change does not reload the image.
                    refreshMagazinePreviewWithLayoutButton(child);
                }
            }
        }
    }

    /**
     * 지금 In App Banner 가 보여 질지 아닌지의 여부를 반환
     *
     * @return In App Banner 보여지는 여부
     */
    public boolean nowLayoutInAppBannerShown() {
        // Checks the layout currently being captured, which may differ from the selected layout.
        return nowLayoutInAppBannerShownWithLayout(
                JBGLCaptureLayoutManager.getManager().getCapturingLayout());
    }

    /**
     * 지금 In App Banner 가 보여 질지 아닌지의 여부를 반환
     *
     * @return In App Banner 보여지는 여부
     */
    public boolean nowLayoutInAppBannerShownWithLayout(JBLayout layout) {
        // True only when the layout is in the selected collection, is premium, and the LAYOUT
        // in-app item is not owned; a free layout or an owned purchase hides the banner.
        return layout.getCollection() == selectedCollection
                && layout.premium
                && !JBGLCapturePremiumService.getService().getOwnedInApp(JBGLCapturePremiumService.InAppType.LAYOUT);
    }

    //==============================================================================================
    // Setter
    //==============================================================================================

    /**
     * 레이어웃 숨기기/보이기
     *
     * @param hidden 숨기기(true)
     */
    public void setHidden(boolean hidden) {

        // Affects every list view, including detached ones, but not the collection bar, preview or
        // banner.
        for (JBGLCaptureLayoutListView view : listViews) {
            if (hidden) {
                view.setVisibility(INVISIBLE);
            } else {
                view.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 레이어웃 리스너 설정
     *
     * @param delegate
     */
    public void setOnLayoutListener(OnLayoutViewListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Forwards list item clicks without checking blockEvent.
     */
    @Override
    public void listItemClickListener(JBGLCaptureLayoutListView listView,
                                      JBGLCaptureLayoutButton layoutButton) {

        if (delegate != null) {
            delegate.onLayoutView(this, layoutButton.getLayout());
        }
    }

    //==============================================================================================
    // Event
    //==============================================================================================

    /**
     * 컬렉션 뷰가 화면에 나타나거나 사라질 때 리스트뷰 조정
     *
     * @param changedView 변경된 뷰
     * @param visibility  상태
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // The current list and the preview join the hierarchy when this view becomes visible and
        // leave it when it does not; the list keeps its slot under the collection bar.
        if (visibility == VISIBLE) {
            if (viewMode == JBGLLayoutViewMode.CATEGORY_PAGE
                    && indexOfChild(listView) == -1) {

                addView(listView, indexOfChild(collectionLayout));
            }

            if (indexOfChild(magazinePreviewView) == -1) {
                // The preview is inserted just below the banner container, so the banner and
                // collection bar draw over it.
                addView(magazinePreviewView, indexOfChild(layoutInAppBannerLayout));
            }

        } else {
            removeView(magazinePreviewView);

            if (viewMode == JBGLLayoutViewMode.CATEGORY_PAGE) {
                removeView(listView);
            }
        }
    }

    /**
     * Returning true consumes every touch on the collection bar background, so touches do not
     * reach views behind it.
     */
    private View.OnTouchListener noneListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
}
