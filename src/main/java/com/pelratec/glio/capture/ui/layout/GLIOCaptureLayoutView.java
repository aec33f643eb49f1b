/*
 * Builds and drives the bottom panel of the capture screen where the user picks a layout
 * collection and then a layout within it. With more than two collections it runs in CATEGORY_PAGE
 * mode: a strip of collection buttons, one list view per collection of which only the selected one
 * is attached, a magazine preview above and an in-app banner that slides out behind the strip.
 * With exactly two collections it runs in ALL_LIST mode, and one combined list sits inside the
 * strip. Selection is read from GLIOCaptureLayoutManager, and clicks are only forwarded to the
 * delegate, which is expected to call back into setSelectedCollection or the refresh methods.
 * Showing and hiding work through the public shown flags plus translationY animators derived from
 * the list and banner heights.
 */
package com.pelratec.glio.capture.ui.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.function.layout.Layout;
import com.privodex.function.layout.LayoutCollection;
import com.privodex.util.AssetUtil;
import com.pelratec.glio.capture.manager.GLIOCaptureLayoutManager;
import com.pelratec.glio.capture.service.GLIOCapturePremiumService;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Receives layout button clicks from every list view it creates, because each one gets this object
 * as its delegate.
 */
public class GLIOCaptureLayoutView extends RelativeLayout implements GLIOCaptureLayoutListView.LayoutListItemClickListener {

    private final String TAG = "JBGLCaptureLayoutView";

    /**
     * CATEGORY_PAGE is chosen when the manager reports more than two collections, and ALL_LIST
     * when it reports exactly two.
     */
    public static enum GLLayoutViewMode {
        CATEGORY_PAGE, ALL_LIST
    }

    /**
     * Full content size from GlobalFeature. The list and banner widths are derived from it, and so
     * is the height of the magazine preview.
     */
    private AGSize layoutViewSize;
    /**
     * Generation counter for the auto-hide of the magazine preview. Each auto-hiding show
     * increments it, and a delayed hide only runs if no later show has incremented it again.
     */
    private int magazinePreviewCount;

    private AGSize menuIconSize;
    private AGSize portraitMenuIconSize;
    /**
     * Five spacings indexed by collection position. initCollections reads index i for each button
     * and index i + 1 for the last one, so n collections read indices 0 to n.
     */
    private ArrayList<Integer> menuIconSpacingList;

    private AGSize layoutListSize;
    private AGSize magazineListSize;
    /**
     * Height comes from the premium service. When there is no service it falls back to the whole
     * content size.
     */
    private AGSize inAppBannerLayoutSize;
    private AGSize collectionListSize;
    /**
     * Only checked by the collection button listener. List item clicks are forwarded regardless of
     * it.
     */
    private boolean blockEvent;

    /**
     * Whether the banner should be out. It is recomputed from nowLayoutInAppBannerShown when the
     * collection changes and after a purchase refresh.
     */
    public boolean layoutInAppBannerShown = false;
    /**
     * No method here writes this flag, so callers set it. setSelectedCollection and
     * refreshViewsForPurchased read it to decide whether to animate and what to make visible.
     */
    public boolean shown = false;

    public GLLayoutViewMode viewMode;
    /**
     * In CATEGORY_PAGE this holds one list per collection, in collection order. In ALL_LIST it
     * holds the single combined list.
     */
    public ArrayList<GLIOCaptureLayoutListView> listViews;
    /**
     * The list currently tied to the panel. During an animated collection switch it still refers
     * to the old list until the animation ends.
     */
    public GLIOCaptureLayoutListView listView;

    /**
     * Compared by reference against the collection buttons and against layout collections.
     */
    public LayoutCollection selectedCollection;

    public GLIOCaptureLayoutMagazinePreviewView magazinePreviewView;
    public LinearLayout collectionLayout;
    public View layoutInAppBanner;
    public RelativeLayout layoutInAppBannerLayout;

    /**
     * Sizes must be set up before initLayout, which reads collectionListSize, magazineListSize and
     * inAppBannerLayoutSize. The banner container is added before the strip so that, in
     * RelativeLayout drawing order, the strip is drawn over the banner when the banner sits at its
     * resting position.
     */
    public GLIOCaptureLayoutView(Context context, AGSize collectionListSize) {
        super(context);

        initCollectionViewSize(collectionListSize);
        // Runs after initCollectionViewSize because it derives its widths from layoutViewSize.
        initLayoutListViewSize();

        initLayout(context);

        addView(layoutInAppBannerLayout);
        addView(collectionLayout);
    }

    /**
     * Finds the button of the manager's selected layout and builds a scroll animation that centres
     * it, without setting a duration. The x offset is accumulated only over buttons whose
     * collection name matches the selected layout's collection, and it restarts for each list.
     * Returns null when no button matches.
     */
    private Animator getSelectedItemToCenterAnimator() {
        for (final GLIOCaptureLayoutListView listView : listViews) {
            float layoutButtonX = 0;
            for (GLIOCaptureLayoutButton layoutButton : listView.buttons) {
                if (layoutButton.getLayout().getCollection().name.equals(GLIOCaptureLayoutManager.getManager().getSelectedLayout().getCollection().name)) {
                    LinearLayout.LayoutParams layoutButtonParams = ((LinearLayout.LayoutParams)layoutButton.getLayoutParams());

                    // 현 레이아웃 검사
                    if (layoutButton.getLayout().name.equals(GLIOCaptureLayoutManager.getManager().getSelectedLayout().name)) {

                        // Despite its name this is the button's centre. Example: the third
                        // matching button, each 100 wide with margins of 10 and 10, gives an x of
                        // 2 × 120 = 240 and a centre of 240 + 50 + 10 = 300.
                        int layoutButtonMax = (int) layoutButtonX + layoutButtonParams.width / 2 + layoutButtonParams.leftMargin;
                        // Scroll target that puts the button centre at the middle of this view.
                        // Continuing the example with a width of 400, the target is 300 − 200 =
                        // 100.
                        int screenCenterX = layoutButtonMax - getWidth() / 2;
                        // Animates from the current scroll position, so repeated calls start from
                        // wherever the list was left.
                        ValueAnimator listScrollAnimator = ValueAnimator.ofInt(listView.listScroll.getScrollX(), screenCenterX);

                        listScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int x = (int) animation.getAnimatedValue();
                                listView.listScroll.scrollTo(x, 0);
                            }
                        });

                        return listScrollAnimator;
                    }

                    layoutButtonX += layoutButtonParams.width + layoutButtonParams.leftMargin + layoutButtonParams.rightMargin;
                }
            }
        }

        return null;
    }

    private void initCollectionViewSize(AGSize collectionListSize) {
        layoutViewSize = new AGSize(GlobalFeature.getContentSize().width, GlobalFeature.getContentSize().height);
        this.collectionListSize = collectionListSize;

        // The portrait icon below uses its own width but shares this height.
        menuIconSize = new AGSize(
                (int)GlobalResource.getDimension("capture_layout_menu_icon_width"),
                (int)GlobalResource.getDimension("capture_layout_menu_icon_height"));

        portraitMenuIconSize = new AGSize(
                (int)GlobalResource.getDimension("capture_layout_portrait_menu_icon_width"),
                (int)GlobalResource.getDimension("capture_layout_menu_icon_height"));

        menuIconSpacingList = new ArrayList<Integer>();
        menuIconSpacingList.add((int) GlobalResource.getDimension("capture_layout_menu_icon_spacing_1"));
        menuIconSpacingList.add((int) GlobalResource.getDimension("capture_layout_menu_icon_spacing_2"));
        menuIconSpacingList.add((int) GlobalResource.getDimension("capture_layout_menu_icon_spacing_3"));
        menuIconSpacingList.add((int) GlobalResource.getDimension("capture_layout_menu_icon_spacing_4"));
        menuIconSpacingList.add((int) GlobalResource.getDimension("capture_layout_menu_icon_spacing_5"));
    }

    /**
     * Creates the collection buttons and list views and attaches only the selected collection's
     * list. It must run after collectionLayout exists, since its id is used in the ABOVE rules. It
     * must also run after magazinePreviewView exists, since refreshSelectedLayoutButton may load a
     * preview image.
     */
    private void initCollections(Context context) {

        // 조회된 전체 레이아웃 콜렉션 리스트를 획득한다.
        ArrayList<LayoutCollection> layoutCollections = (ArrayList)GLIOCaptureLayoutManager.getManager().getLayoutCollections();

        // 메뉴
        if (layoutCollections.size() > 2) {
            // Chosen when there are three or more collections. With fewer than two, neither branch
            // runs, and viewMode stays null and listView stays null.
            viewMode = GLLayoutViewMode.CATEGORY_PAGE;

            for (int i = 0; i < layoutCollections.size(); i++) {
                LayoutCollection collection = layoutCollections.get(i);

                GLIOCaptureLayoutCollectionButton button = new GLIOCaptureLayoutCollectionButton(context);
                button.reverseAlphaState();
                collectionLayout.addView(button);

                button.collection = collection;

                LinearLayout.LayoutParams buttonParams = null;
                AGSize buttonSize = null;

                // Position decides size and margins: the first button takes the portrait size, and
                // only the last gets a right margin. Example with three collections: left margins
                // are spacing 1, 2 and 3, and the last button's right margin is spacing 4.
                if (i == 0) {
                    buttonParams = new LinearLayout.LayoutParams(portraitMenuIconSize.width, portraitMenuIconSize.height, 0);
                    buttonParams.leftMargin = menuIconSpacingList.get(i);
                    buttonSize = portraitMenuIconSize;
                } else if (i == layoutCollections.size() - 1){
                    buttonParams = new LinearLayout.LayoutParams(menuIconSize.width, menuIconSize.height, 0);
                    buttonParams.leftMargin = menuIconSpacingList.get(i);
                    buttonParams.rightMargin = menuIconSpacingList.get(i + 1);
                    buttonSize = menuIconSize;
                } else {
                    buttonParams = new LinearLayout.LayoutParams(menuIconSize.width, menuIconSize.height, 0);
                    buttonParams.leftMargin = menuIconSpacingList.get(i);
                    buttonSize = menuIconSize;
                }

                button.setBorderBounds(0, 0, buttonSize.width, buttonSize.height);
                button.setLayoutParams(buttonParams);

                button.setOnClickListener(collectionButtonListener);

                GLIOCaptureLayoutListView listView = null;
                RelativeLayout.LayoutParams listViewParams = null;

                // The list type follows the collection's first layout. Magazine collections get
                // the taller magazine list, and the others get the frame list. Both are anchored
                // above the strip.
                if (collection.getFirstLayoutType() == Layout.Type.MAGAZINE) {
                    listViewParams = new RelativeLayout.LayoutParams(magazineListSize.width, magazineListSize.height);
                    listViewParams.addRule(RelativeLayout.ABOVE, collectionLayout.getId());

                    listView = new GLIOCaptureLayoutMagazineListView(context, magazineListSize, collection);
                } else {
                    listViewParams = new RelativeLayout.LayoutParams(layoutListSize.width, layoutListSize.height);

                    listViewParams.addRule(RelativeLayout.ABOVE, collectionLayout.getId());

                    listView = new GLIOCaptureLayoutFrameListView(context, layoutListSize, collection);

                }

                listViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                listView.setLayoutParams(listViewParams);
                listView.delegate = this;

                listViews.add(listView);

                // 선택된 레이아웃 콜렉션의 리스트만 붙인다.
                if (collection == GLIOCaptureLayoutManager.getManager().getSelectedLayout().getCollection()) {
                    // Matched by reference against the manager's selected collection. The list
                    // starts invisible and pushed down by its own height, which is the hidden
                    // position the show animators slide it back from.
                    this.listView = listView;

                    this.listView.setVisibility(View.INVISIBLE);
                    this.listView.setTranslationY(listViewHeightWithLayoutType(collection.getFirstLayoutType()));

                    addView(this.listView);
                }
            }

            // Runs once all buttons are added, because it sums every child's width.
            setChildExtraSpacing(collectionLayout);

            selectedCollection = GLIOCaptureLayoutManager.getManager().getSelectedLayout().getCollection();
            magazinePreviewCount = 0;

            // Both refreshes depend on selectedCollection, set just above, and on listViews, now
            // fully populated.
            refreshSelectedCollectionButton();
            refreshSelectedLayoutButton();
        }

        // 리스트
        else if (layoutCollections.size() == 2) {
            // The combined list goes inside the strip itself, and no collection buttons are
            // created. Because collection switching only acts in CATEGORY_PAGE, the strip never
            // has to hold buttons in this mode.
            viewMode = GLLayoutViewMode.ALL_LIST;

            RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(layoutListSize.width, layoutListSize.height);

            listViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            listView = new GLIOCaptureLayoutCollectionsListView(context, layoutListSize, layoutCollections);
            listView.setLayoutParams(listViewParams);
            listView.delegate = this;

            collectionLayout.addView(listView);

            listViews.add(listView);

            refreshSelectedLayoutButton();
        }
    }

    // 콜렉션 버튼들 사이에 남는 여백을 균등하게 분배한다.
    private void setChildExtraSpacing(LinearLayout layout) {
        int childCount = layout.getChildCount();
        int childrenWidth = 0;

        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);
            LinearLayout.LayoutParams childParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            childrenWidth += childParams.width + childParams.leftMargin + childParams.rightMargin;
        }

        int padding = layout.getPaddingLeft() + layout.getPaddingRight();
        int layoutWidth = layout.getLayoutParams().width;
        // The buttons are spread across at most 450 dp. Any wider layout keeps the remainder as
        // equal outer margins.
        int contentWidth = GlobalResource.getPxInt(450.0f);
        if (layoutWidth <= contentWidth) {
            contentWidth = layoutWidth;
        }

        // Example: a 1600 px layout with a 1350 px content cap gives 125 px added to the outer
        // edge of the first and last buttons.
        int sideSpacing = (layoutWidth - contentWidth) / 2;
        int extraSpacing = (contentWidth - padding - childrenWidth) / (childCount + 1);

        // A negative extra, when the children are wider than the content band, is also applied and
        // shrinks the margins. Only an exact zero skips the loop.
        if (extraSpacing != 0) {
            for (int i = 0; i < childCount; i++) {
                View child = layout.getChildAt(i);
                LinearLayout.LayoutParams childParams = (LinearLayout.LayoutParams) child.getLayoutParams();

                if (i == 0) {
                    childParams.leftMargin += sideSpacing;
                }
                if (i == childCount - 1) {
                    childParams.rightMargin += sideSpacing;
                }

                childParams.leftMargin += extraSpacing / 2;
                childParams.rightMargin += extraSpacing / 2;
                child.setLayoutParams(childParams);
            }
        }
    }

    /**
     * Only gates collection button clicks. listItemClickListener still forwards layout clicks
     * while this is on.
     */
    public void beginIgnoringInteractionEvents() {
        // 콜렉션 버튼 이벤트를 막는다.
        blockEvent = true;
    }

    public void endIgnoringInteractionEvents() {
        blockEvent = false;
    }

    /**
     * Order matters here. The list collection and the strip with its generated id must exist
     * before initCollections, and the preview must exist before it too. The preview is hidden only
     * after initCollections may have set its image.
     */
    private void initLayout(Context context) {
        listViews = new ArrayList<GLIOCaptureLayoutListView>();

        // This view fills its parent, and its children are positioned inside it by RelativeLayout
        // rules.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(layoutParams);

        // 콜렉션 레이아웃 생성
        RelativeLayout.LayoutParams collectionLayoutParams = new RelativeLayout.LayoutParams(collectionListSize.width, collectionListSize.height);
        collectionLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        collectionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        collectionLayout = new LinearLayout(context);
        collectionLayout.setId(GlobalControl.generateViewId());
        collectionLayout.setLayoutParams(collectionLayoutParams);
        collectionLayout.setGravity(Gravity.CENTER);
        collectionLayout.setBackgroundColor(GlobalResource.getColor("capture_collage_layout"));
        // Consumes every touch on the strip background so touches do not fall through to views
        // behind the panel.
        collectionLayout.setOnTouchListener(noneListener);

        // 매거진 레이아웃 미리보기 생성
        RelativeLayout.LayoutParams magazinePreviewParams = new RelativeLayout.LayoutParams(
                collectionListSize.width, layoutViewSize.height - collectionListSize.height - magazineListSize.height);
        // Fills the space above the strip and the magazine list. Example: content height 1920
        // minus a 200 strip and a 400 magazine list leaves 1320.
        magazinePreviewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        magazinePreviewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        magazinePreviewView = new GLIOCaptureLayoutMagazinePreviewView(context);
        magazinePreviewView.setLayoutParams(magazinePreviewParams);

        initCollections(context);
        // Starts hidden without animation. Its completion marks it INVISIBLE because shown is
        // false at that point.
        hideMagazinePreviewWithAnimated(false, null);

        // 레이아웃 스토어 배너 생성
        RelativeLayout.LayoutParams inAppBannerParams = new RelativeLayout.LayoutParams(inAppBannerLayoutSize.width, inAppBannerLayoutSize.height);
        inAppBannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Its resting position is aligned with the strip's top, where the strip is drawn over it.
        // The show animator lifts it above the list.
        inAppBannerParams.addRule(RelativeLayout.ALIGN_TOP, collectionLayout.getId());

        layoutInAppBannerLayout = new RelativeLayout(context);
        layoutInAppBannerLayout.setLayoutParams(inAppBannerParams);
        layoutInAppBannerLayout.setVisibility(View.INVISIBLE);

        // The banner content is only added when the service exists and the layout in-app item is
        // not owned. Otherwise the container stays empty but still takes part in the animations.
        if (GLIOCapturePremiumService.getService() != null) {
            if (!GLIOCapturePremiumService.getService().getOwnedInApp(GLIOCapturePremiumService.InAppType.LAYOUT)) {
                layoutInAppBanner = GLIOCapturePremiumService.getService().getInAppBanner(context, GLIOCapturePremiumService.InAppType.LAYOUT);
                layoutInAppBanner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layoutInAppBannerLayout.addView(layoutInAppBanner);
            }
        }

    }

    // listView에 설정될 사이즈가 초기화 된다.
    private void initLayoutListViewSize() {
        // Both list sizes span the full content width and differ only in their dimension-resource
        // heights.
        layoutListSize =  new AGSize(layoutViewSize.width, (int)GlobalResource.getDimension("capture_layout_sub_height"));
        magazineListSize =  new AGSize(layoutViewSize.width, (int)GlobalResource.getDimension("capture_layout_magazine_height"));

        if (GLIOCapturePremiumService.getService() != null) {
            inAppBannerLayoutSize = new AGSize(layoutViewSize.width, GLIOCapturePremiumService.getService().getInAppBannerHeight(GLIOCapturePremiumService.InAppType.LAYOUT));
        } else {
            // Without a premium service, the banner container is given the whole content size.
            inAppBannerLayoutSize = new AGSize(layoutViewSize);
        }
    }

    private float listViewHeightWithLayoutType(Layout.Type layoutType) {
        if (layoutType == Layout.Type.MAGAZINE) {
            return magazineListSize.height;
        } else {
            return layoutListSize.height;
        }
    }

    private AGSize listViewSizeWithLayoutViewFrame(Layout.Type layoutType) {
        if (layoutType == Layout.Type.MAGAZINE) {
            return magazineListSize;
        } else {
            return layoutListSize;
        }
    }

    /**
     * Hiding slides the list down by its own height into the strip's area and sets it INVISIBLE
     * when done. Showing sets it VISIBLE at the start and slides it to 0. The reverse variants
     * pass an explicit start value as well as the end value.
     */
    public Animator listViewFrameWithLayoutViewFrame(final View listView, Layout.Type layoutType, boolean hidden, boolean reverse) {
        float listViewHeight = listViewHeightWithLayoutType(layoutType);

        if (hidden) {
            Animator listViewAnimator;

            if (reverse) {
                listViewAnimator = GlobalAnimator.getObjectAnimator(listView, GlobalAnimator.Property.TRANSLATION_Y, 0, listViewHeight);
            } else {
                listViewAnimator = GlobalAnimator.getObjectAnimator(listView, GlobalAnimator.Property.TRANSLATION_Y, listViewHeight);
            }

            listViewAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listView.setVisibility(INVISIBLE);
                }
            });

            return listViewAnimator;

        } else {
            Animator listViewAnimator;

            if (reverse) {
                listViewAnimator = GlobalAnimator.getObjectAnimator(listView, GlobalAnimator.Property.TRANSLATION_Y, listViewHeight, 0);
            } else {
                listViewAnimator = GlobalAnimator.getObjectAnimator(listView, GlobalAnimator.Property.TRANSLATION_Y, 0);
            }

            listViewAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    listView.setVisibility(VISIBLE);
                }
            });

            return listViewAnimator;
        }
    }

    /**
     * Hiding returns the banner to translationY 0 behind the strip and makes it INVISIBLE when
     * done. Showing lifts it by the list height plus its own height. Example: a 400 magazine list
     * and a 120 banner give −520, which places the banner just above the list.
     */
    public Animator layoutInAppBannerFrameWithLayoutViewFrame(final View layoutInAppBanner, Layout.Type layoutType, boolean hidden, boolean reverse) {
        AGSize listViewSize = listViewSizeWithLayoutViewFrame(layoutType);

        if (hidden) {
            Animator layoutInAppBannerAnimator = GlobalAnimator.getObjectAnimator(layoutInAppBanner, GlobalAnimator.Property.TRANSLATION_Y, 0);

            layoutInAppBannerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    layoutInAppBanner.setVisibility(INVISIBLE);
                }
            });

            return layoutInAppBannerAnimator;
        } else {
            Animator layoutInAppBannerAnimator = GlobalAnimator.getObjectAnimator(layoutInAppBanner, GlobalAnimator.Property.TRANSLATION_Y, -listViewSize.height - inAppBannerLayoutSize.height);

            layoutInAppBannerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    layoutInAppBanner.setVisibility(VISIBLE);
                }
            });

            return layoutInAppBannerAnimator;
        }
    }

    /**
     * Changes only visibility, for every list including detached ones. It leaves the shown flags
     * and the translations unchanged.
     */
    public void setHidden(boolean hidden) {
        for (GLIOCaptureLayoutListView listView : listViews) {
            if (hidden) {
                listView.setVisibility(View.INVISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setSelectedCollection(LayoutCollection collection) {
        setSelectedCollection(collection, false, null);
    }

    /**
     * Acts only in CATEGORY_PAGE. In ALL_LIST it does nothing and completion is never run.
     * Reselecting the current collection just runs completion.
     */
    public void setSelectedCollection(final LayoutCollection collection, final boolean animated, final Runnable completion) {

        if (viewMode == GLLayoutViewMode.CATEGORY_PAGE) {

            // 같은 레이아웃 콜렉션을 다시 눌럿다면 작업을 수행하지 않는다.
            if (selectedCollection == collection) {
                if (completion != null) completion.run();
            } else {
                // 선택된 콜렉션 정보를 초기화 후 의 콜렉션 정보로 수정
                GLIOCaptureLayoutListView showListView = null;

                // Passing a null collection leaves selectedCollection null and runs completion
                // without refreshing buttons or lists.
                if (selectedCollection != null) {
                    selectedCollection = null;
                }

                if (collection != null) {
                    selectedCollection = collection;
                    // selectedCollection is assigned before the banner check below because
                    // nowLayoutInAppBannerShown compares the capturing layout's collection against
                    // it.
                    refreshSelectedCollectionButton();

                    // 매거진 미리보기를 초기화한다.
                    if (magazinePreviewView.shown) {
                        // Switching collections always drops any visible magazine preview.
                        hideMagazinePreviewWithAnimated(animated, null);
                    }

                    // 레이아웃 상단 배너 상태를 특정한다.
                    layoutInAppBannerShown = nowLayoutInAppBannerShown();

                    // 기존에 보여지던 리스트 뷰
                    final GLIOCaptureLayoutListView hideListView = listView;

                    // 선택된 콜렉션에 맞는 리스트 뷰를 가져온다.
                    for (GLIOCaptureLayoutListView listView : listViews) {
                        // Matched by reference. If more than one list shared a collection, the
                        // last one would win.
                        if (listView.collection == collection) {
                            showListView = listView;
                        }
                    }

                    // Slides lists only when the panel itself is shown. Otherwise the state is
                    // applied instantly below.
                    if (shown && animated) {

                        if (showListView != null) {
                            if (indexOfChild(showListView) == -1) {
                                // Inserted at the strip's index, which puts it just below the
                                // strip in drawing order so the strip covers it while it slides.
                                addView(showListView, indexOfChild(collectionLayout));
                            }
                        }

                        ArrayList<Animator> animators = new ArrayList<Animator>();

                        // 기존 보여지던 리스트 숨김
                        if (hideListView != null) {
                            hideListView.shown = false;
                            // Forced from 0 down to its height, so the old list slides out even if
                            // its translation was different.
                            animators.add(listViewFrameWithLayoutViewFrame(hideListView, hideListView.collection.getFirstLayoutType(), true, true));
                        }

                        // 새로 선택된 리스트 보여줌
                        if (showListView != null) {
                            // Cleared here so the banner animator below receives true for its
                            // reverse argument. The flag is set to true when the animation starts.
                            showListView.shown = false;
                            animators.add(listViewFrameWithLayoutViewFrame(showListView, showListView.collection.getFirstLayoutType(), false, true));
                        }

                        if (layoutInAppBannerLayout != null) {
                            // Uses the newly shown list's type, so the banner clears that list's
                            // height rather than the old one's.
                            animators.add(layoutInAppBannerFrameWithLayoutViewFrame(layoutInAppBannerLayout, showListView.collection.getFirstLayoutType(), !layoutInAppBannerShown, !showListView.shown));
                        }

                        final GLIOCaptureLayoutListView finalShowListView = showListView;

                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(animators);
                        // The 300 ms applies to every animator in the set.
                        animatorSet.setDuration(300);
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);

                                if (finalShowListView != null) {
                                    finalShowListView.shown = true;
                                    // Layout images are loaded as the new list begins to slide in,
                                    // not before.
                                    finalShowListView.loadLayoutImages();
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                if (hideListView != null) {
                                    // The old list is detached and its images released only after
                                    // it has slid out.
                                    removeView(hideListView);
                                    hideListView.unloadLayoutImages();
                                    hideListView.setVisibility(View.INVISIBLE);
                                }

                                // The listView field switches only here, so calls made during the
                                // animation still act on the old list.
                                GLIOCaptureLayoutView.this.listView = finalShowListView;

                                if (completion != null) completion.run();
                            }
                        });

                        // 애니메이션 시작
                        animatorSet.start();
                    }

                    // 애니메이션 없음
                    else {
                        // 기존 보여지던 리스트 숨김 처리
                        if (hideListView != null) {
                            hideListView.shown = false;

                            if (shown && hideListView.shown) {
                                hideListView.setVisibility(View.VISIBLE);
                            } else {
                                hideListView.setVisibility(View.INVISIBLE);
                            }

                            removeView(hideListView);
                        }

                        // 새로 선택된 리스트 보여줌 처리
                        if (showListView != null) {
                            if (indexOfChild(showListView) == -1) {
                                addView(showListView, indexOfChild(collectionLayout));
                            }
                            // The new list becomes visible only if the panel itself is shown.
                            showListView.shown = true;

                            if (shown && showListView.shown) {
                                showListView.setVisibility(View.VISIBLE);
                            } else {
                                showListView.setVisibility(View.INVISIBLE);
                            }
                        }

                        if (layoutInAppBannerLayout != null) {
                            // The banner is hidden when the panel is not shown or when the banner
                            // is not needed. Example: shown with the banner needed gives false, so
                            // the banner is lifted by the list height plus its own height.
                            boolean layoutBannerReverse = !shown || !layoutInAppBannerShown;
                            boolean listViewReverse = !shown || !showListView.shown;

                            Animator animator = layoutInAppBannerFrameWithLayoutViewFrame(layoutInAppBannerLayout, showListView.collection.getFirstLayoutType(), layoutBannerReverse, listViewReverse);

                            // 애니메이션 없이 바로 레이아웃을 반영
                            animator.setDuration(0);
                            // With a zero duration, the start and end listeners fire and set
                            // visibility along with the position.
                            animator.start();
                        }


                        // Unlike the animated path, the field switches immediately.
                        listView = showListView;

                        if (completion != null) completion.run();
                    }
                } else {
                    if (completion != null) completion.run();
                }
            }
        }
    }

    /**
     * The instanceof check skips any child that is not a collection button.
     */
    public void loadCollectionImages() {
        for (int i = 0; i < collectionLayout.getChildCount(); i++) {
            if (collectionLayout.getChildAt(i) instanceof GLIOCaptureLayoutCollectionButton) {
                GLIOCaptureLayoutCollectionButton button = (GLIOCaptureLayoutCollectionButton) collectionLayout.getChildAt(i);
                button.loadCollectionImage();
            }
        }
    }

    public void unLoadCollectionImages() {
        for (int i = 0; i < collectionLayout.getChildCount(); i++) {
            if (collectionLayout.getChildAt(i) instanceof GLIOCaptureLayoutCollectionButton) {
                GLIOCaptureLayoutCollectionButton button = (GLIOCaptureLayoutCollectionButton) collectionLayout.getChildAt(i);
                button.unloadCollectionImage();
            }
        }
    }

    /**
     * Casts every child of the strip, so it assumes the strip holds only collection buttons, as it
     * does in CATEGORY_PAGE. Selection is by reference to selectedCollection.
     */
    public void refreshSelectedCollectionButton() {
        for (int i = 0; i < collectionLayout.getChildCount(); i++) {
            GLIOCaptureLayoutCollectionButton button = (GLIOCaptureLayoutCollectionButton) collectionLayout.getChildAt(i);
            if (button.collection == selectedCollection) {
                button.setSelected(true);
            } else {
                button.setSelected(false);
            }
        }
    }

    /**
     * Compares by layout name across all lists and touches only buttons whose state must change.
     * The preview is refreshed each time a button newly becomes selected.
     */
    public void refreshSelectedLayoutButton() {
        for (GLIOCaptureLayoutListView listView : listViews) {
            for (GLIOCaptureLayoutButton button : listView.buttons) {
                if (button.isSelected() && !button.getLayout().name.equals(GLIOCaptureLayoutManager.getManager().getSelectedLayout().name)) {
                    button.setSelected(false);
                    continue;
                }

                if (!button.isSelected() && button.getLayout().name.equals(GLIOCaptureLayoutManager.getManager().getSelectedLayout().name)) {
                    button.setSelected(true);
                    refreshMagazinePreviewWithLayoutButton(button);
                }
            }
        }
    }

    /**
     * After a purchase every button redraws, the banner decision is redone, and if the panel is
     * shown the layout is reapplied without animation.
     */
    public void refreshViewsForPurchased() {
        for (GLIOCaptureLayoutListView view : listViews) {
            for (GLIOCaptureLayoutButton button : view.buttons) {
                button.refreshViews();
                button.invalidate();
            }
        }

        layoutInAppBannerShown = nowLayoutInAppBannerShown();
        if (shown) {
            showHideListViewAndInAppBannerWithAnimated(false, null);
        }
    }

    // 매거진 프리뷰를 리프레시한다.
    public void refreshMagazinePreviewWithLayoutButton(GLIOCaptureLayoutButton layoutButton) {
        // Decides from the manager's selected layout. A magazine layout loads its jpg thumbnail
        // from the assets, and any other type clears the preview.
        if (GLIOCaptureLayoutManager.getManager().getSelectedLayout().type == Layout.Type.MAGAZINE) {
            try {
                InputStream stream = AssetUtil.open(GLIOCaptureLayoutManager.getManager().getSelectedLayout().getThumbnailPath("jpg"));
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    magazinePreviewView.setImageBitmap(bitmap);
                } finally {
                    // Closed in finally so the stream is released even if decoding throws. An
                    // exception is only printed and leaves the previous image in place.
                    stream.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            magazinePreviewView.setImageBitmap(null);
        }
    }

    public void scrollToCenterSelectedLayoutButtonWithAnimated(boolean animated) {
        // Frame lists only. Magazine layouts are brought into view by
        // openMagazineGroupOfSelectedLayoutButtonWithAnimated instead.
        if (GLIOCaptureLayoutManager.getManager().getSelectedLayout().type != Layout.Type.MAGAZINE) {
            // 목록의 중간으로 올 애니메이션이 생성된다.
            Animator animator = getSelectedItemToCenterAnimator();

            if (animator != null) {
                if (animated) {
                    // 350 ms when animated. Otherwise 10 ms, which jumps almost at once but still
                    // goes through the update listener.
                    animator.setDuration(350);
                } else {
                    animator.setDuration(10);
                }

                animator.start();
            }
        }
    }

    public void openMagazineGroupOfSelectedLayoutButtonWithAnimated(boolean animated) {
        if (GLIOCaptureLayoutManager.getManager().getSelectedLayout().type == Layout.Type.MAGAZINE) {
            for (GLIOCaptureLayoutListView listView : listViews) {
                // Uses the first list whose collection starts with a magazine layout, which
                // initCollections built as a magazine list.
                if (listView.collection.getFirstLayoutType() == Layout.Type.MAGAZINE) {
                    GLIOCaptureLayoutMagazineListView magazineListView = (GLIOCaptureLayoutMagazineListView)listView;
                    magazineListView.scrollToSelectedChild(animated, null);
                    return;
                }
            }
        }
    }

    public void hideMagazinePreviewWithAnimated(boolean animated, final Runnable completion) {
        // Cleared before the animation so the completion can tell whether a show happened
        // meanwhile. If one did, the view is left visible.
        magazinePreviewView.shown = false;

        magazinePreviewView.hideWithAnimated(animated, new Runnable() {
            @Override
            public void run() {
                if (!magazinePreviewView.shown) {
                    magazinePreviewView.setVisibility(INVISIBLE);
                }

                if (completion != null) completion.run();
            }
        });
    }

    public void showMagazinePreviewWithAnimated(boolean animated, boolean autoHide, Runnable completion) {

        if (autoHide) {
            // 1.0 s if the preview is already up and 1.2 s otherwise. Example: two quick calls
            // make the counter 1 then 2, so only the second timer, which sees 2, hides it.
            final long timerWaitMillis = (long)((magazinePreviewView.shown ? (1.0) : (1.2)) * 1000);
            final int nowMagazinePreviewCount = ++magazinePreviewCount;
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    if (nowMagazinePreviewCount == magazinePreviewCount) {
                        hideMagazinePreviewWithAnimated(true, null);
                    }
                }
            }, timerWaitMillis);
        }

        // Set before showing so that a pending hide completion leaves the view visible.
        magazinePreviewView.shown = true;
        magazinePreviewView.setVisibility(VISIBLE);
        magazinePreviewView.showWithAnimated(animated, completion);
    }

    public void showListViewWithAnimated(boolean animated, Runnable completion) {
        // Needs a non-null listView, which initCollections only sets in the two modes it handles.
        listView.shown = true;
        showHideListViewAndInAppBannerWithAnimated(animated, completion);
    }

    public void hideListViewWithAnimated(boolean animated, Runnable completion) {
        listView.shown = false;
        showHideListViewAndInAppBannerWithAnimated(animated, completion);
    }

    public void showHideListViewAndInAppBannerWithAnimated(boolean animated, final Runnable completion) {
        // The list type decides both the banner's lift height and the list's slide distance.
        Layout.Type layoutType = listView.collection.getFirstLayoutType();

        AnimatorSet animatorSet = new AnimatorSet();

        // The banner is hidden whenever layoutInAppBannerShown is false.
        Animator layoutInAppBannerFrameAnimator = layoutInAppBannerFrameWithLayoutViewFrame(layoutInAppBannerLayout, layoutType, !layoutInAppBannerShown, !listView.shown);
        // Slides from the current translation because reverse is false.
        Animator listViewFrameAnimator = listViewFrameWithLayoutViewFrame(listView, layoutType, !listView.shown, false);

        // In ALL_LIST the list lives inside the strip, so only the banner moves.
        if (viewMode == GLLayoutViewMode.CATEGORY_PAGE) {
            animatorSet.playTogether(layoutInAppBannerFrameAnimator, listViewFrameAnimator);
        } else {
            animatorSet.playTogether(layoutInAppBannerFrameAnimator);
        }

        if (animated) {
            animatorSet.setDuration(300);
            animatorSet.start();
            animatorSet.addListener(new GlobalAnimator.AnimationListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationCompleted(Animator animator) {
                    if (completion != null) completion.run();
                }
            });

        } else {
            // Zero duration applies the end state at once, and completion runs synchronously after
            // it.
            animatorSet.setDuration(0);
            animatorSet.start();
            if (completion != null) completion.run();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.VISIBLE) {
            if (viewMode == GLLayoutViewMode.CATEGORY_PAGE) {
                if (this.indexOfChild(listView) == -1) {
                    addView(listView, indexOfChild(collectionLayout));
                }
            }

            if (this.indexOfChild(magazinePreviewView) == -1) {
                addView(magazinePreviewView, indexOfChild(layoutInAppBannerLayout));
            }
        } else {
            removeView(magazinePreviewView);

            if (viewMode == GLLayoutViewMode.CATEGORY_PAGE) {
                removeView(listView);
            }
        }
    }

    /**
     * Drops references only. Child views are not removed here.
     */
    public void release() {
        listViews.clear();
        selectedCollection = null;
        magazinePreviewView = null;
        if (layoutInAppBannerLayout != null) layoutInAppBannerLayout = null;
    }

    /**
     * Checks the manager's capturing layout, which is not necessarily the selected one.
     */
    public boolean nowLayoutInAppBannerShown() {
        return nowLayoutInAppBannerShownWithLayout(GLIOCaptureLayoutManager.getManager().getCapturingLayout());
    }

    public boolean nowLayoutInAppBannerShownWithLayout(Layout layout) {
        // True only when that layout belongs to the selected collection, is premium, and the
        // layout in-app item is not owned.
        return layout.getCollection() == selectedCollection && layout.premium && !GLIOCapturePremiumService.getService().getOwnedInApp(GLIOCapturePremiumService.InAppType.LAYOUT);
    }

    // -------------------------------------------------------------------------------
    // 		OnClickListener
    // -------------------------------------------------------------------------------

    private OnClickListener collectionButtonListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Forwards the tapped button's collection and leaves the switch itself to the
            // delegate.
            if (!blockEvent && delegate != null) {
                GLIOCaptureLayoutCollectionButton button = (GLIOCaptureLayoutCollectionButton)view;
                delegate.onLayoutView(GLIOCaptureLayoutView.this, button.collection);
            }
        }
    };

    /**
     * Not gated by blockEvent. The layout is forwarded for the delegate to apply.
     */
    @Override
    public void listItemClickListener(GLIOCaptureLayoutListView listView, GLIOCaptureLayoutButton button) {
        if (delegate != null) {
            delegate.onLayoutView(GLIOCaptureLayoutView.this, button.getLayout());
        }
    }

    // 배경 터치 이벤트 방지용 리스너
    private OnTouchListener noneListener = new OnTouchListener() {
        // Returning true consumes the touch, which is the only job of this listener.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    // -------------------------------------------------------------------------------
    // 		Interface
    // -------------------------------------------------------------------------------

    // 리스너 인터페이스
    public interface OnLayoutViewListener {
        /**
         * Called when a collection button is tapped.
         */
        public void onLayoutView(GLIOCaptureLayoutView layoutView, LayoutCollection collection);
        /**
         * Called when a layout button in any list is tapped.
         */
        public void onLayoutView(GLIOCaptureLayoutView layoutView, Layout layout);
    }

    /**
     * May stay null, in which case clicks are ignored.
     */
    public OnLayoutViewListener delegate;

    public void setOnLayoutListener(OnLayoutViewListener listener) {
        delegate = listener;
    }

}
