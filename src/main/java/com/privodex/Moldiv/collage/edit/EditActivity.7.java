package com.privodex.Moldiv.collage.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.privodex.GlobalFeature;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.collage.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.layout.BaseViewStitch;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.model.MagazineElement;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.others.Common;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.support.social.SocialViewManager;
import com.privodex.ui.TutorialLayout;
import com.privodex.util.Executor;
import com.privodex.util.animation.ViewRotateTranslateThenScaleAnimation;
import com.privodex.util.animation.ViewScaleTranslateAnimation;
import com.privodex.util.animation.ViewTranslateThenScaleAnimation;
import com.pelratec.control.app.ControlActivity;
import com.larvalabs.svgandroid.SVGSmartPath;
import java.util.ArrayList;

public class EditActivity extends ControlActivity implements
        SlotManager.SlotManagerDelegate, LayoutViewController.LayoutViewControllerDelegate, SpoidIndicatorDelegate,
        BottomMenuController.BottomMenuControllerDelegate, DecoLayoutDelegate, EditArea, WrapView.WrapViewEventDelegate,
        SaveMenuController.SaveMenuDelegate, TextInfoDelegate, EmptyViewDelegate, SubviewController.OnSubButtonClickListener, StampLayout.UpgradeStampDelegate,
        SocialViewManager.OnEventListener, FilterThemeLayout.EventListener, SubscriptionLayout.OnSubscriptionEventListener,
        TutorialLayout.OnCloseListener {

    public enum EditMode {Frame, Text, Stamp}
    public enum TouchBlockArea {ALL, BottomMenu}

    /**
     * These static fields are shared by every instance of this activity.
     */
    public static EditMode current_main_page = EditMode.Frame;
    public static SubviewController subviewController = null;
    public LayoutViewController controller = null;
    private RelativeLayout edit_activity_base_layout;
    private RelativeLayout layout_area;
    private RelativeLayout zoomWrapView;
    private StickerCategoryLayout stickerCategoryLayout;
    private DecoLayout deco_layout;

    private SubscriptionBannerLayout subscriptionBannerLayout;

    /**
     * Runs the remove, copy, straighten or scroll action for the selected deco item. If the item's
     * center is outside the visible stitch rect, it first scrolls for 600 ms and then runs the
     * action. If nothing is selected or the list is empty, the action runs at once.
     */
    private void startAutoScroll(final EditMode curMode, DecoLayout.DecoItemMode decoMode) {

        final DecoLayout.DecoItemMode decoFinalMode = decoMode;

        final int current_index = deco_layout.getSelectedItemIndex(curMode);

        final Executor executor = new Executor() {
            @Override
            public void execute() {
                // Remove, copy and straighten follow the static current page. Scroll follows the
                // mode passed in.
                if (decoFinalMode == DecoLayout.DecoItemMode.REMOVE) {
                    if (current_main_page == EditMode.Stamp) {
                        DecoLayout.stamp_layout.itemRemoveButton();
                    } else if (current_main_page == EditMode.Text) {
                        DecoLayout.text_layout.itemRemoveButton();
                    }
                } else if (decoFinalMode == DecoLayout.DecoItemMode.COPY) {
                    if (current_main_page == EditMode.Stamp) {
                        DecoLayout.stamp_layout.itemCopyButton();
                    } else if (current_main_page == EditMode.Text) {
                        DecoLayout.text_layout.itemCopyButton();
                    }
                } else if (decoFinalMode == DecoLayout.DecoItemMode.STRAIGHTEN) {
                    if (current_main_page == EditMode.Text) {
                        DecoLayout.text_layout.itemHorizontalButton();
                    }
                    if (current_main_page == EditMode.Stamp) {
                        DecoLayout.stamp_layout.itemHorizontalButton();
                    }
                } else if (decoFinalMode == DecoLayout.DecoItemMode.SCROLL) {
                    if (curMode == EditMode.Stamp) {
                        deco_layout.changeMenuAnimation(200);
                    }
                    if (curMode == EditMode.Text) {
                        deco_layout.changeMenuAnimation(100);
                    }
                }
            }
        };

        // 선택된 아이템이 보이지 않으면 스크롤 후 실행
        if (!DecoLayout.deco_list.isEmpty() && current_index > -1) {
            Rect stitchRect = controller.view.getStitchShowingRect();
            boolean isDecoViewVisiable = true;
            float decoCenter;
            float offset;
            if (curMode == EditMode.Stamp) {
                decoCenter = DecoLayout.deco_list.get(current_index).getStampY();
                isDecoViewVisiable = stitchRect.contains(stitchRect.centerX(), (int) decoCenter);
                // Scrolls so the item's center sits half the item layout height below the top. For
                // example, a center at 1500 with a 1000 px layout gives an offset of 1000,
                // scrolled as -1000.
                offset = decoCenter - DecoLayout.deco_item_layout.getHeight()/2;
                if (!isDecoViewVisiable) {
                    controller.view.stitchScrollTo(-offset, 600, executor);
                    return;
                }
            } else if (curMode == EditMode.Text) {
                decoCenter = DecoLayout.deco_list.get(current_index).getStampY();
                isDecoViewVisiable = stitchRect.contains(stitchRect.centerX(), (int) decoCenter);
                offset = decoCenter - DecoLayout.deco_item_layout.getHeight()/2;
                if (!isDecoViewVisiable) {
                    controller.view.stitchScrollTo(-offset, 600, executor);
                    return;
                }

            }
        }
        executor.execute();
    }

    private Bitmap takeScreenShot(boolean blur) {
        // On tablets the save menu icon is deselected first, so the capture does not show it as
        // selected.
        if (GlobalFeature.getScreenType().isTablet()) {
            ImageView titleView = (ImageView) findViewById(R.id.menu_save);
            titleView.setSelected(false);
        }

        // The deco layer is invalidated before the capture so pending changes are drawn.
        DecoLayout.deco_item_layout.invalidate();

        if (blur) {

            return ImageLegacyEngine.getBlurredScreenShot(this, edit_activity_base_layout, 13, 13, 13, 0.5f);

        } else {

            // The plain capture is a full-size ARGB_8888 copy of the base layout.
            // Bitmap.createBitmap throws if the layout has zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(edit_activity_base_layout.getWidth(),
                    edit_activity_base_layout.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            edit_activity_base_layout.draw(canvas);

            return bitmap;
        }
    }

    private void toggleCategoryLayout(boolean isVisiable) {
        if (isVisiable) {
            showStickerCategoryLayoutWithCapture();
        } else {
            stickerCategoryLayout.toggleLayoutState(false, false);
        }
    }

    /**
     * After a 200 ms delay the layout view is shown at 70% size and grows to full size over 500
     * ms. The shared animation flag covers the whole run, and afterViewAppear runs before the flag
     * is cleared.
     */
    private void viewScaleAppearAnimation(final Layout curLayout) {

        controller.view.postDelayed(new Runnable() {
            @Override
            public void run() {
                controller.view.setVisibility(View.VISIBLE);

                float startRatio = 0.7f;

                controller.view.setScaleX(startRatio);
                controller.view.setScaleY(startRatio);

                ViewScaleTranslateAnimation viewScaleAnimation = new ViewScaleTranslateAnimation(
                        controller.view, 1, 1,
                        controller.view.getX(), controller.view.getY());

                viewScaleAnimation.setDuration(500L);
                viewScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Common.isAnimationWorking = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        afterViewAppear(curLayout);
                        Common.isAnimationWorking = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                controller.view.startAnimation(viewScaleAnimation);
            }
        }, 200);
    }

    private void zoomInSelectedSlot() {
        // All touches stay blocked until the final zoom animation ends. Slot long-touch and tap
        // are also turned off so no other slot can be picked meanwhile.
        mainTouchBlock(true, TouchBlockArea.ALL);

    	subviewController.setShuffleButtonHidden(true, true);
    	subviewController.setAdjustResetButtonHidden(true, true);


        final Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
        final Layout.LayoutType curLayoutType = currentLayout.getType();

        final int viewWidth = controller.view.getWidth(), viewHeight = controller.view.getHeight();

        final int viewMinFill = viewWidth >= viewHeight ? viewHeight : viewWidth;

        final int layoutSpacingOriginal = 20;

        SlotManager.sharedInstance().setSlotLongTouchEnabled(false);
        SlotManager.sharedInstance().setSlotSingleTapEnabled(false);

        SlotView currentSlotView = SlotManager.sharedInstance().getCurrentSelectedSlot();

        currentSlotView.setShadowOn(false);
        currentSlotView.setInteractionEnabled(false);
        currentSlotView.setDrawingCache(false);
        float baseX = 0, baseY = 0, baseViewWidth = 0, baseViewHeight = 0;
        float outerSlotX = 0, outerSlotY = 0;  // 뷰의 위치계산

        PointF zoomedSlotBasePosition = null;
        int index = 0; // zoom된 slot의 index.

        // 부모 뷰 기준으로 SlotView 위치 계산
        RelativeLayout outerView = (RelativeLayout)currentSlotView.getParent();

        if(currentSlotView.getParent() != null) {
            baseX = outerView.getX();        // 부모의 시작좌표. 전체 슬롯화면에서의 좌표계산에 필요.
            baseY = outerView.getY();
            baseViewWidth = outerView.getWidth();   // 기본 너비
            baseViewHeight = outerView.getHeight(); // 기본 높이

            // 자식 뷰의 시작좌표는 해당뷰의 부모에서 부터라 20을 더해줌.
            outerSlotX = currentSlotView.getX() + layoutSpacingOriginal;
            outerSlotY = currentSlotView.getY() + layoutSpacingOriginal;
            // Stitch views are scrolled, so their offset is added to get the slot's position in
            // the full stitched content.
            if(curLayoutType == Layout.LayoutType.Stitch) {
                Point viewOffset = ((BaseViewStitch) controller.view).getOffset();
                outerSlotX += viewOffset.x;
                outerSlotY += viewOffset.y;
            }

            // The slot's child index and the views are kept in SlotManager so the slot can be put
            // back in the same place. If the slot has no parent, the index stays 0 and the base
            // values stay 0.
            index = outerView.indexOfChild(currentSlotView);
            outerView.removeView(currentSlotView);

        }


        ZoomInSlotBaseView zoomInBaseView = new ZoomInSlotBaseView(this.getApplicationContext());

        SlotManager.sharedInstance().setZoomedSlotView(currentSlotView);
        SlotManager.sharedInstance().setZoomedSlotBaseView(zoomInBaseView);
        SlotManager.sharedInstance().setZoomedSlotIndex(index);

        if(curLayoutType == Layout.LayoutType.Collage) {
            final CollageControlView collageSlot = currentSlotView.getCollageSlot();

            // Collage items are drawn scaled. The 20 px slot inset is scaled the same way and
            // rounded up: an origin scale of 0.45 gives 9 px.
            float originScale = DecoParentLayout.savedFrameRatio * collageSlot.getItemLoadRatio();
            int collageSpacing = (int)Math.ceil(layoutSpacingOriginal * originScale);

            float collageBorderMargin = LayoutManager.sharedInstance().getCurrentLayout().getBorderMargin();
            RectF currentRect = new RectF(collageSlot.getItemRect());

            float baseX_new = currentRect.left + collageSpacing, baseY_new = currentRect.top + collageSpacing;
            // The base view is the item rect inset by the scaled spacing on every side. It loses 2
            // px more when the layout has no border margin.
            float baseViewWidth_new = currentRect.width() - (2 * collageSpacing) - (collageBorderMargin <= 0 ? 2 : 0);
            float baseViewHeight_new = currentRect.height() - (2 * collageSpacing) - (collageBorderMargin <= 0 ? 2 : 0);

            // The base view starts at the collage item's current scale and rotation, so the zoom
            // begins exactly where the item is drawn. Tablets also apply the configuration ratio.
            float outerScale = collageSlot.getScale();
            if(GlobalFeature.getScreenType().isTablet()) {
                outerScale *= DecoParentLayout.getCurrentConfigurationRatio();
            }

            float outerRotate = collageSlot.getAngle();
            currentSlotView.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams collageZoomInBaseLayoutParams = new RelativeLayout.LayoutParams((int)baseViewWidth_new, (int)baseViewHeight_new);
            collageZoomInBaseLayoutParams.rightMargin = -(int)baseViewWidth_new;
            collageZoomInBaseLayoutParams.bottomMargin = -(int)baseViewHeight_new;

            // 뷰의 위치설정
            zoomInBaseView.setLayoutParams(collageZoomInBaseLayoutParams);
            zoomInBaseView.setOriginalPosition(new PointF(baseX_new, baseY_new));
            zoomInBaseView.setBackgroundColor(Color.WHITE);

            layout_area.addView(zoomInBaseView);

            zoomInBaseView.setX(baseX_new);
            zoomInBaseView.setY(baseY_new);

            // 뷰의 이전상태
            zoomInBaseView.setScaleX(outerScale);
            zoomInBaseView.setScaleY(outerScale);
            zoomInBaseView.setRotation((float) outerRotate);

            // Keeps the starting position, scale and angle so the zoom-out can return the base
            // view to the collage item.
            zoomInBaseView.setCollageZoomInPrevStatus((int)baseX_new, (int)baseY_new, outerScale, outerRotate);

            zoomInBaseView.addView(currentSlotView);
            currentSlotView.setX((baseViewWidth_new - currentSlotView.getWidth()) / 2.0f);
            currentSlotView.setY((baseViewHeight_new - currentSlotView.getHeight()) / 2.0f);

            currentSlotView.setScaleX(originScale);
            currentSlotView.setScaleY(originScale);

            // Shrinks the whole layout wrapper to zero while the selected slot grows. The zoom-in
            // itself starts from this animation's start callback.
            ViewScaleTranslateAnimation wrapScaleAnimation = new ViewScaleTranslateAnimation(controller.wrapView, 0, 0, 0, 0);
            wrapScaleAnimation.setDuration(900);

            wrapScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Common.isAnimationWorking = true;

                    // The collage item is hidden while its slot view is shown in the zoom base, so
                    // the content is not drawn twice.
                    collageSlot.setVisibility(View.INVISIBLE);

                    Rect decoRect = getCurrentArea(true);
                    // Fits the base view inside the deco area by taking the smaller ratio. For
                    // example, a 1000x800 area and a 500x200 view give 2, and the view is centered
                    // at left + 250.
                    float scaleWidth = decoRect.width() / baseViewWidth_new;
                    float scaleHeight = decoRect.height() / baseViewHeight_new;
                    float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;

                    float moveCenterX = decoRect.left + (decoRect.width() - baseViewWidth_new) / 2.0f;
                    float moveCenterY = decoRect.top + (decoRect.height() - baseViewHeight_new) / 2.0f;

                    currentSlotView.setScaleOfOuterView(scale);

                    ViewRotateTranslateThenScaleAnimation anim = new ViewRotateTranslateThenScaleAnimation(zoomInBaseView, 0, moveCenterX, moveCenterY, scale, scale);
                    anim.setInterpolator(new DecelerateInterpolator(0.8f));
                    anim.setDuration(1350);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Interaction and touches come back only after the 1350 ms zoom
                            // finishes. The animation flag is cleared earlier, when the 900 ms
                            // wrapper animation ends.
                            currentSlotView.setInteractionEnabled(true);
                            currentSlotView.invalidate();

                            mainTouchBlock(false, TouchBlockArea.ALL);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    zoomInBaseView.startAnimation(anim);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    controller.wrapView.setVisibility(View.INVISIBLE);

                    Common.isAnimationWorking = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            controller.wrapView.startAnimation(wrapScaleAnimation);
        } else {
            /**
             * 그외 경우
             */

            // 크기설정은 여기서 바로 해준다.
            int viewWidth_new = currentSlotView.getWidth() - layoutSpacingOriginal * 2;  // 기본 너비
            int viewHeight_new = currentSlotView.getHeight() - layoutSpacingOriginal * 2;

            // Spacing grows with the shorter side of the layout view: for example, border spacing
            // 0.5 on a 1000 px short side gives 50 px per side and 100 px in total.
            float currentLayoutSpacing = currentLayout.getBorderSpacing() * 0.1f * viewMinFill;
            float currentLayoutSpacingFull = currentLayoutSpacing * 2;
            // The zoom base starts half the total spacing (one side's spacing) up and left of the
            // slot's outer corner, so the border around the slot is zoomed with it. For example,
            // baseX 0, outerSlotX 120 and spacing 50 give 70.
            int viewXFinal = (int) (baseX + (outerSlotX - currentLayoutSpacingFull / 2));
            int viewYFinal = (int) (baseY + (outerSlotY - currentLayoutSpacingFull / 2));
            // Width and height add the full spacing back. With zero or negative spacing they lose
            // 2 px instead. Magazine layouts add those 2 px back below.
            int viewWidthFinal = (int) (viewWidth_new + currentLayoutSpacingFull) - (currentLayoutSpacingFull <= 0 ? 2 : 0);
            int viewHeightFinal = (int) (viewHeight_new + currentLayoutSpacingFull) - (currentLayoutSpacingFull <= 0 ? 2 : 0);

            if (currentLayout.getType() == Layout.LayoutType.Magazine) {
                viewWidthFinal += 2; viewHeightFinal += 2;

                final ArrayList<MagazineElement> magazineElements
                        = LayoutManager.sharedInstance().getCurrentLayout().getMagazineElements();

                int selectedSlotNumber = SlotManager.sharedInstance().getCurrentSelectedSlotNumber();

                // Uses the zoom background of the first magazine element bound to the selected
                // slot. If none matches, the slot background is left unchanged.
                for(MagazineElement element : magazineElements) {
                    if(element.getSlotNumber() == selectedSlotNumber) {
                        currentSlotView.setSlotBackgroundColor(element.getBGColorForZoomIn());
                        break;
                    }
                }

            } else {

                // 배경 뷰와 그 안에서의 위치를 지정합니다.
                zoomInBaseView.setBGView(controller.view);
                zoomInBaseView.setBGPosition(new Point((int) (outerSlotX - currentLayoutSpacingFull / 2),
                        (int) (outerSlotY - currentLayoutSpacingFull / 2)));


                if (currentLayout.isOutsideClipped()) {
                    float max = Math.max(controller.getViewRect().width(), controller.getViewRect().height());

                    // The margin is truncated to whole pixels before the multiply and divide, so
                    // the value is that integer as a float. For example, border margin 0.2 with a
                    // 1000 px longer side gives 30.
                    float currentLayoutOutsideMargin =
                            (int) (currentLayout.getBorderMargin() * 0.15f * max) * 2 / 2.0f;

                    // Outside
                    RectF factor = new RectF(0, 0, controller.getViewRect().width(), controller.getViewRect().height());
                    SVGSmartPath svgSmartPath = new SVGSmartPath(currentLayout.getOutsideClippingPath());
                    svgSmartPath.fillInRect(factor);
                    // A negative offset pulls the clipping outline inward by the margin with
                    // rounded joins. The move and the clipping offset then shift both path and
                    // view by the same margin so they stay aligned.
                    svgSmartPath = svgSmartPath.createOffsetPath(
                            -currentLayoutOutsideMargin,
                            SVGSmartPath.PathJoinType.Round,
                            SVGSmartPath.PathEndType.Round,
                            2);
                    svgSmartPath.move(-currentLayoutOutsideMargin, -currentLayoutOutsideMargin);

                    zoomInBaseView.setClippingPath(svgSmartPath);
                    zoomInBaseView.setClippingPathOffset(currentLayoutOutsideMargin);
                }
            }

            // zoomed 용 RelativeLayout 을 새로 추가 합니다.
            if (zoomWrapView != null){
                ViewGroup parent = (ViewGroup) zoomWrapView.getParent();
                if (parent != null){
                    parent.removeView(zoomWrapView);
                }
                zoomWrapView = null;
            }

            zoomWrapView = new RelativeLayout(this);
            // The software layer with bitmap filtering keeps the scaled slot image smoothed while
            // the wrapper is scaled.
            zoomWrapView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint(Paint.FILTER_BITMAP_FLAG));
            RelativeLayout.LayoutParams zoomWrapParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            zoomWrapParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            zoomWrapView.setLayoutParams(zoomWrapParams);

            // 위치및 스케일 등을 적용시켜 줍니다.
            zoomWrapView.setTranslationX(controller.wrapView.getTranslationX());
            zoomWrapView.setTranslationY(controller.wrapView.getTranslationY());
            zoomWrapView.setScaleX(controller.wrapView.getScaleX());
            zoomWrapView.setScaleY(controller.wrapView.getScaleY());

            layout_area.addView(zoomWrapView);

            // 줌인용 View의 사이즈를 조정합니다.
            RelativeLayout.LayoutParams zoomInBaseLayoutParams = new RelativeLayout.LayoutParams(viewWidthFinal, viewHeightFinal);
            zoomInBaseLayoutParams.rightMargin = -viewWidthFinal;
            zoomInBaseLayoutParams.bottomMargin = -viewHeightFinal;
            zoomInBaseView.setLayoutParams(zoomInBaseLayoutParams);
            zoomWrapView.addView(zoomInBaseView);

            zoomInBaseView.setX(viewXFinal);
            zoomInBaseView.setY(viewYFinal);

            // The slot's origin is stored as a fraction of the parent size: 300 px in a 1200 px
            // wide parent gives 0.25.
            zoomedSlotBasePosition = new PointF(outerSlotX / baseViewWidth, outerSlotY / baseViewHeight);

            // Stitch인 경우 스크롤 오프셋을 빼서 컨텐츠 기준 위치를 구한다.
            if(curLayoutType == Layout.LayoutType.Stitch) {

                // Image scrolling stays off until the zoom ends, so the slot's image does not move
                // while it is animated.
                currentSlotView.setImageScrollingEnabled(false);
                controller.view.setStitchLocationIndicatorVisible(false);

                Point offset = ((BaseViewStitch) controller.view).getOffset();
                Rect stitchContentRect = ((BaseViewStitch)controller.view).getContentRect();

                // For Stitch layouts the scroll offset and content origin are removed first, so
                // the fraction is relative to the content rect, not to what is currently visible.
                float tempX = outerSlotX - offset.x - stitchContentRect.left;
                float tempY = outerSlotY - offset.y - stitchContentRect.top;

                zoomedSlotBasePosition = new PointF(tempX / stitchContentRect.width(), tempY / stitchContentRect.height());
            }

            zoomInBaseView.setOriginalPosition(zoomedSlotBasePosition);
            zoomInBaseView.addView(currentSlotView);

            // Places the slot inside the base view so its 20 px inset lines up with the layout
            // spacing. For example, spacing 50 puts it at 30, 30.
            currentSlotView.setX(currentLayoutSpacing - layoutSpacingOriginal);
            currentSlotView.setY(currentLayoutSpacing - layoutSpacingOriginal);

            ViewScaleTranslateAnimation wrapScaleAnimation = new ViewScaleTranslateAnimation(controller.wrapView, 0, 0, 0, 0);
            wrapScaleAnimation.setDuration(450);

            final int viewWidthFinal_final = viewWidthFinal;
            final int viewHeightFinal_final = viewHeightFinal;
            wrapScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Common.isAnimationWorking = true;

                    Rect decoRect = getCurrentArea(true);
                    float scaleWidth = (float)decoRect.width()/ viewWidthFinal_final;
                    float scaleHeight = (float)decoRect.height()/ viewHeightFinal_final;
                    float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;

                    float moveCenterX = decoRect.left + (decoRect.width() - viewWidthFinal_final)/2.0f;
                    float moveCenterY = decoRect.top + (decoRect.height() - viewHeightFinal_final)/2.0f;

                    currentSlotView.setScaleOfOuterView(scale);


                    // Any rotation on the slot view is cleared before it is scaled up.
                    currentSlotView.setRotation(0);

                    // Stitch가 아니면 wrapper 를 원래 스케일과 위치로 되돌립니다.
                    if(curLayoutType != Layout.LayoutType.Stitch) {
                        // Outside Stitch layouts the new wrapper is eased back to scale 1 and no
                        // translation, unless it is already there, so the zoom is not distorted by
                        // the old pan or zoom.
                        if(!(zoomWrapView.getScaleX() == 1 && zoomWrapView.getScaleY() == 1
                                && zoomWrapView.getTranslationX() == 0 && zoomWrapView.getTranslationY() == 0)) {
                            ViewScaleTranslateAnimation wrapZoomInAni = new ViewScaleTranslateAnimation(zoomWrapView, 1, 1, 0, 0);
                            wrapZoomInAni.setInterpolator(new DecelerateInterpolator(0.8f));
                            wrapZoomInAni.setDuration(900);
                            zoomWrapView.startAnimation(wrapZoomInAni);
                        }
                    }

                    ViewTranslateThenScaleAnimation wrapZoomInAni = new ViewTranslateThenScaleAnimation(zoomInBaseView, moveCenterX, moveCenterY, scale, scale);
                    wrapZoomInAni.setInterpolator(new DecelerateInterpolator(0.8f));
                    wrapZoomInAni.setDuration(900);
                    wrapZoomInAni.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if(curLayoutType == Layout.LayoutType.Stitch) {
                                currentSlotView.setImageScrollingEnabled(true);
                            }

                            currentSlotView.setInteractionEnabled(true);

                            currentSlotView.invalidate();

                            Common.isAnimationWorking = false;

    	                    mainTouchBlock(false, TouchBlockArea.ALL);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });

                    zoomInBaseView.startAnimation(wrapZoomInAni);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    controller.wrapView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            controller.wrapView.startAnimation(wrapScaleAnimation);
        }

        // Subscription Banner
        if (subscriptionBannerLayout != null) {
            // Views added to the layout area above would otherwise cover the banner, so it is
            // raised again.
            layout_area.bringChildToFront(subscriptionBannerLayout);
        }
    }
}
