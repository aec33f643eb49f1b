package com.privodex.Moldiv.collage.edit;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.collage.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.layout.BaseViewStitch;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.others.Common;
import com.privodex.app.AppThread;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.interstitial.AdInterstitial;
import com.privodex.payment.inapp.InAppFree;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.support.social.SocialViewManager;
import com.privodex.ui.TutorialLayout;
import com.privodex.ui.guide.GuideFilterFavoriteTutorialLayout;
import com.privodex.util.Executor;
import com.privodex.util.animation.ViewRotateTranslateThenScaleAnimation;
import com.privodex.util.animation.ViewScaleTranslateAnimation;
import com.privodex.util.animation.ViewTranslateThenScaleAnimation;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.app.ControlActivity;
import java.util.HashMap;

/**
 * 에디트 화면 액티비티
 */
public class EditActivity extends ControlActivity implements SlotManager.SlotManagerDelegate,
        LayoutViewController.LayoutViewControllerDelegate, SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate,
        DecoLayoutDelegate, EditArea, WrapView.WrapViewEventDelegate, SaveMenuController.SaveMenuDelegate, TextInfoDelegate, EmptyViewDelegate,
        SubviewController.OnSubButtonClickListener, StampLayout.UpgradeStampDelegate, SocialViewManager.OnEventListener,
        FilterThemeLayout.EventListener, SubscriptionLayout.OnSubscriptionEventListener, TutorialLayout.OnCloseListener {

    public static enum EditMode {
        Frame,
        Text,
        Stamp,
    }

    public static enum DetailEditMode {
        None,
        Filter,
        Rotate,
    }

    /**
     * Stays false until set elsewhere. The non-collage zoom-out listener returns early while it is
     * false.
     */
    private boolean isBackEnabled = false;

    public LayoutViewController controller = null;

    private BottomMenuController bottomMenuController = null;
    public static SubviewController subviewController = null;


    /**
     * Static, so the page is shared by every EditActivity instance and read by the zoom-out
     * listener.
     */
    public static EditMode current_main_page = EditMode.Frame;

    private DetailEditMode currentDetailEditMode = DetailEditMode.None;

    private int remove_alpha = 255;

    private TextView text_info;

    private AdInterstitial interstitialAd;
    private RelativeLayout edit_activity_base_layout;
    protected Toast toast;
    /**
     * 확대 복귀 연출을 하기 위해, SlotView를 감싸고 있는 임시 레이아웃
     */
    private RelativeLayout zoomWrapView;
    private SubscriptionBannerLayout subscriptionBannerLayout;
    private SubscriptionLayout subscriptionLayout;
    private FilterThemeLayout filterListLayout;

    private GuideFilterFavoriteTutorialLayout guideFilterFavoriteTutorialLayout;

    private final Handler fadeout_text_handler;

    /**
     * 확대된 슬롯을 원 크기로 복귀하는 애니메이션 연출
     */
    private void zoomOutSelectedSlot() {
        zoomOutSelectedSlot(null);
    }

    /**
     * 확대된 슬롯을 원 크기로 복귀하는 애니메이션 연출
     */
    private void zoomOutSelectedSlot(Executor executor) {
        // Overload with the shadow turned on.
        zoomOutSelectedSlot(true, executor);
    }

    /**
     * 확대된 슬롯을 원 크기로 복귀하는 애니메이션 연출
     */
    private void zoomOutSelectedSlot(boolean isShadowOn, Executor executor) {


        // Zero before controller.view is laid out. Then minimumBaseSize and timeGap are 0 and the
        // slot returns to the unadjusted origin.
        final int baseWidth = controller.view.getWidth();
        final int baseHeight = controller.view.getHeight();

        final int minimumBaseSize = baseWidth < baseHeight ? baseWidth : baseHeight;

        // 경계선 편차 보정 값 (경계선 간격의 10%)
        float timeGap = (LayoutManager.sharedInstance().getCurrentLayout().getBorderSpacing() * 0.1f) * minimumBaseSize * 2 / 2;

        // 축소 연출을 위해 슬롯 상호작용은 비활성화
        SlotManager.sharedInstance().setSlotInteractionEnabled(false);

        // 롱터치 슬롯 액션 허용
        SlotManager.sharedInstance().setSlotLongTouchEnabled(true);

        // 탭 슬롯 액션 허용
        SlotManager.sharedInstance().setSlotSingleTapEnabled(true);


        final ZoomInSlotBaseView zoomBaseView = SlotManager.sharedInstance().getZoomedSlotBaseView();
        // With no zoomed base view nothing animates, but the zoom state below is still cleared and
        // the banner still hidden.
        if(zoomBaseView != null)
        {
            final SlotView slotView= SlotManager.sharedInstance().getZoomedSlotView();

            if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage)
            {
                // 콜라주 슬롯은 회전 중심이 콘트롤러 뷰의 Center가 아닌 슬롯 아이템의 Center 이므로 별도의 애니메이션이 필요하다.

                final CollageControlView collageSlot = slotView.getCollageSlot();

                // 약간 안쪽 아래 경계선을 위함 (약 20)
                int grapItemLoad = (int) Math.ceil(collageSlot.getItemLoadRatio() * DecoParentLayout.savedFrameRatio * 20);

                RectF itemLoad = new RectF(collageSlot.getItemRect());
                itemLoad.left += grapItemLoad;
                itemLoad.top += grapItemLoad;

                float scale = collageSlot.getScale();
                // On tablets the collage scale is multiplied by the configuration ratio, so the
                // end scale matches the displayed collage size.
                if(GlobalFeature.getScreenType().isTablet())
                    scale *= DecoParentLayout.getCurrentConfigurationRatio();

                ViewRotateTranslateThenScaleAnimation animation = new ViewRotateTranslateThenScaleAnimation
                        (zoomBaseView, collageSlot.getAngle(), itemLoad.left, itemLoad.top, scale, scale);
                animation.setInterpolator(new DecelerateInterpolator(0.8f));
                animation.setDuration(1350);
                animation.setReverse(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Common.isAnimationWorking = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        slotView.setShadowOn(isShadowOn);

                        controller.refreshView();

                        // 콜라주 슬롯 가시화
                        slotView.getCollageSlot().setVisibility(View.VISIBLE);

                        zoomBaseView.makeBGTransparent();

                        // 확대 복귀된 슬롯 제거
                        RelativeLayout srcView = (RelativeLayout) zoomBaseView.getParent();
                        // Android allows a view only one parent. So zoomBaseView leaves its parent
                        // and slotView leaves zoomBaseView before slotView is added back to
                        // controller.view.
                        if (srcView != null)
                            srcView.removeView(zoomBaseView);
                        zoomBaseView.removeView(slotView);
                        slotView.setDrawingCache(false);
                        slotView.setVisibility(View.INVISIBLE);

                        controller.view.addView(slotView, SlotManager.sharedInstance().getZoomedSlotIndex());

                        // Clears the zoom transforms so the slot draws at its layout position
                        // inside controller.view.
                        slotView.setX(0);
                        slotView.setY(0);
                        slotView.setScaleX(1.0f);
                        slotView.setScaleY(1.0f);
                        slotView.setScaleOfOuterView(1.0f);

                        // Runs after re-insertion so the layer order of all slots is rebuilt with
                        // the returned slot included.
                        SlotManager.sharedInstance().slotReorder();

                        // 축소 연출 이후, 슬롯 상호작용 활성화
                        SlotManager.sharedInstance().setSlotInteractionEnabled(true);

                        // 실행자가 있다면 실행
                        if (executor != null)
                            executor.execute();

                        // Cleared last, after the executor, so the flag covers the whole return
                        // sequence.
                        Common.isAnimationWorking = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                zoomBaseView.startAnimation(animation);

                // Runs in parallel with the 1350 ms slot animation and brings wrapView back to
                // identity scale and zero offset in 500 ms.
                ViewScaleTranslateAnimation animation2 = new ViewScaleTranslateAnimation(controller.wrapView, 1.0f, 1.0f, 0.0f, 0.0f);
                animation2.setDuration(500);

                controller.wrapView.setVisibility(View.VISIBLE);
                controller.wrapView.startAnimation(animation2);
            }
            else
            {
                PointF finalOriginalPoint = zoomBaseView.getOriginalPosition();
                // Target = view origin + fractional original position × base size − gap. For x =
                // 0.5, width 1000, view x 20 and gap 2, that gives 518.
                float finalX = controller.view.getX() + (finalOriginalPoint.x * baseWidth) - timeGap;
                float finalY = controller.view.getY() + (finalOriginalPoint.y * baseHeight) - timeGap;

                if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch)
                {
                    // 슬롯 이미지 스크롤링 비활성화
                    slotView.setImageScrollingEnabled(false);

                    // 복귀 위치를 보정
                    Point offset = ((BaseViewStitch) controller.view).getOffset();
                    Rect contentRect = ((BaseViewStitch) controller.view).getContentRect();
                    // Stitch layouts scroll, so the target uses the content rect plus the scroll
                    // offset instead of the full view size.
                    finalX = (finalOriginalPoint.x * contentRect.width() + offset.x) - timeGap + contentRect.left;
                    finalY = (finalOriginalPoint.y * contentRect.height() + offset.y) - timeGap + contentRect.top;
                }

                RectF finalScale = bottomMenuController.getLayoutViewScale(false);

                // The rect holds offsets (left, top) and scales (right, bottom). Only (0, 0, 1, 1)
                // is identity, and in that case the wrapper animation is skipped.
                if(LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch
                        && (finalScale.right != 1 || finalScale.bottom != 1 || finalScale.left != 0 || finalScale.top != 0))
                {
                    // 슬롯 복귀 연출과 크기 복귀 연출을 동시에 진행

                    ViewTranslateThenScaleAnimation animation2 = new ViewTranslateThenScaleAnimation(zoomWrapView,
                            finalScale.left, finalScale.top, finalScale.right, finalScale.bottom);
                    animation2.setInterpolator(new DecelerateInterpolator(0.8f));
                    animation2.setDuration(900);
                    zoomWrapView.startAnimation(animation2);
                }

                ViewTranslateThenScaleAnimation animation = new ViewTranslateThenScaleAnimation(zoomBaseView, finalX, finalY, 1, 1);
                animation.setInterpolator(new DecelerateInterpolator(0.8f));
                animation.setReverse(true);
                animation.setDuration(900);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Common.isAnimationWorking = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // When back is disabled, everything below is skipped. The slot stays
                        // inside zoomWrapView, slot interaction stays disabled and
                        // Common.isAnimationWorking stays true.
                        if(!isBackEnabled)
                            return;

                        if(controller.layout.getType() == Layout.LayoutType.Stitch)
                            controller.view.setStitchLocationIndicatorVisible(true);

                        slotView.setScaleOfOuterView(1.0f);

                        zoomBaseView.makeBGTransparent();

                        // 에디트 뷰에 삽입 및 Layer 순서 변경

                        ViewGroup parent = (ViewGroup) slotView.getParent();
                        // Detached first because addView needs a view without a parent.
                        if (parent != null) parent.removeView(slotView);

                        slotView.setShadowOn(isShadowOn);
                        slotView.setDrawingCache(false);
                        controller.view.addView(slotView, SlotManager.sharedInstance().getZoomedSlotIndex());

                        zoomWrapView.removeView(zoomBaseView);
                        parent = (ViewGroup) zoomWrapView.getParent();
                        // zoomWrapView is nulled only when it still had a parent. Otherwise the
                        // reference is kept.
                        if (parent != null) {
                            parent.removeView(zoomWrapView);
                            zoomWrapView = null;
                        }

                        controller.refreshView();
                        SlotManager.sharedInstance().slotReorder();

                        // 축소 연출 이후, 슬롯 상호작용 활성화
                        SlotManager.sharedInstance().setSlotInteractionEnabled(true);

                        // 실행자가 있다면 실행
                        if (executor != null) {
                            executor.execute();
                        }

                        // 프레임 모드일 때 셔플, 조정 리셋 버튼 표시
                        if (current_main_page == EditMode.Frame) {
                            subviewController.setShuffleButtonHidden(false, true);
                            subviewController.setAdjustResetButtonHidden(false, true);
                        }

                        Common.isAnimationWorking = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                zoomBaseView.startAnimation(animation);
                controller.wrapView.setVisibility(View.VISIBLE);

                // Runs 950 ms, slightly longer than the 900 ms slot return. Magazine layouts
                // restore their scale through the bottom menu controller, other layouts reset
                // wrapView to identity.
                if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine)
                    bottomMenuController.refreshLayoutViewScale(false, 950, true);
                else
                {
                    ViewScaleTranslateAnimation animation2 = new ViewScaleTranslateAnimation
                            (controller.wrapView, 1.0f, 1.0f, 0.0f, 0.0f);
                    animation2.setDuration(950);
                    controller.wrapView.startAnimation(animation2);
                }
            }
        }

        // These resets run right after the animations start, not when they end. The end listeners
        // work on the captured final slotView and zoomBaseView. An index of -1 means no slot is
        // zoomed.
        SlotManager.sharedInstance().setZoomedSlotView(null);
        SlotManager.sharedInstance().setZoomedSlotBaseView(null);
        SlotManager.sharedInstance().setZoomedSlotIndex(-1);

        if(subscriptionBannerLayout != null && subscriptionBannerLayout.isShown())
            hideInAppBanner(true);
    }

    public void checkImageShareCount() {

        final String version = InAppFree.getVersionString();
        final int twoFreeActivityCount = InAppFree.getFreeCountUp(version, "Edit");

        // Here 3 >> 1 is 1, so for users without premium the subscription popup appears on odd
        // counts (1, 3, 5, ...) and never on even ones.
        if ((twoFreeActivityCount % 2 == (3 >> 1)) && !GlobalPayment.ownedPremium()) // Premium is not have, view per two shared.
        {
            // Subscription layout guide 저장 팝업
            if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
                createAndShowSubscriptionLayout("MagazineSavePopUp",
                        "BILLING_PUBLIC_KEY_PLACEHOLDER");
            } else {
                createAndShowSubscriptionLayout("CollageSavePopUp",
                        "BILLING_PUBLIC_KEY_PLACEHOLDER");
            }
        } else if ((twoFreeActivityCount == 2) && !InAppFree.getFreedForKey("Edit", version)) {

            /** 앱 리뷰 알림창 **/
            InAppFree.showReviewDialog("Edit", new Runnable() {
                @Override
                public void run() {
                    // Sets the flag that getFreedForKey checks above, so accepting the review
                    // stops the dialog from being offered again.
                    InAppFree.setFreedForKey(true, "Edit");
                    GlobalControl.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getAppPath())));
                    AppThread.sleepCurrentThreadUnException(0.5f);
                }
            }, new Runnable() {
                @Override
                public void run() {
                }
            });


        } else {
            if (AdEngine.isAdEnabled()) {
                // Interstitial is shown only when neither the popup nor the review dialog was
                // chosen, and only if ads are enabled.
                interstitialAd.showAndLoadAd();
            }
        }
    }

    public void clearToast() {
        if (toast != null) {
            toast.getView().setAlpha(0.0f);
            toast.cancel();
            // Nulled so a later call does nothing.
            toast = null;
        }
    }

    public void createAndShowSubscriptionLayout(final String accessPoint, final String targetInAppKey) {
        // 구독 팝업 옵션을 담을 HashMap 생성
        HashMap<String, String> inAppKeyMap = new HashMap<>();

        // 진입 포인트
        inAppKeyMap.put("accessPoint", accessPoint);

        // 대상 인앱 키
        inAppKeyMap.put("targetInAppKey", targetInAppKey);

        // 구독 레이아웃 생성
        subscriptionLayout = (SubscriptionLayout) LayoutInflater.from(getBaseContext()).inflate(com.privodex.R.layout.subscription_layout, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        subscriptionLayout.setLayoutParams(params);
        subscriptionLayout.eventListener = this;

        // 최상단 백그라운드에 추가
        edit_activity_base_layout.addView(subscriptionLayout);

        // Data send : Subscription popup all
        GlobalLog.performSafety(new Runnable() {
            @Override
            public void run() {
                GlobalLog.sendLogEvent(getApplicationContext(), GlobalInteraction.kSubscriptionEventNamePopupAll, accessPoint, null);
            }
        });

        // 보임
        subscriptionLayout.presentWithOption(inAppKeyMap, new Runnable() {
            // 닫힐 때 처리
            @Override
            public void run() {
                // 이벤트 Ignore 해제
                GlobalInteraction.endIgnoringAllEvents();
            }
        });
    }

    public void destroyFavoriteTutorial() {
        if (guideFilterFavoriteTutorialLayout != null) {
            guideFilterFavoriteTutorialLayout.destroy();
            guideFilterFavoriteTutorialLayout = null;
        }
    }

    @Override
    public void fadeInTextView() {
        // Message 0 is the pending fade-out. Removing it stops a scheduled fade-out from hiding
        // text that was just shown.
        if (fadeout_text_handler.hasMessages(0)) {
            fadeout_text_handler.removeMessages(0);
        }

        remove_alpha = 255;
        // View.setAlpha exists only from API 11, so older versions fade through the alpha of the
        // text color.
        if (Common.API_VERSION < 11)
            text_info.setTextColor(Color.argb(remove_alpha, 255, 255, 255));
        else {
            text_info.setAlpha(1.0f);
        }
        text_info.invalidate();
        text_info.setVisibility(View.VISIBLE);
    }

    @Override
    public void fadeOutTextView(int time_delay) {
        if (fadeout_text_handler.hasMessages(0)) {
            fadeout_text_handler.removeMessages(0);
        }

        // Only one fade-out is ever pending. Calling again restarts the delay, which is in
        // milliseconds.
        fadeout_text_handler.sendEmptyMessageDelayed(0, time_delay);
    }

    @Override
    public Rect getArea(boolean profile, EditMode main, DetailEditMode detail, BottomMenuController.BottomMenuMode subMode) {
        // Delegates with fullForProfileMode false.
        return getArea(false, profile, main, detail, subMode);
    }

    @Override
    public Rect getArea(boolean fullForProfileMode, boolean profile, EditMode main, DetailEditMode detail, BottomMenuController.BottomMenuMode subMode) {

        // Heights are 0 before layout, so an early call returns the full base area.
        int main_menu_h = findViewById(R.id.main_menu_layout).getHeight();
        int menu_sub_layout = findViewById(R.id.menu_sub_layout).getHeight();

        Rect result = new Rect();
        result.left = 0;
        result.top = 0;
        result.right = edit_activity_base_layout.getWidth();
        result.bottom = edit_activity_base_layout.getHeight();

        // Frame mode with the Frame or BG panel subtracts only that panel's height. All other
        // non-detail cases subtract both the main menu and the sub menu.
        if (detail == DetailEditMode.None) {
            if (main == EditMode.Frame) {
                if (subMode == BottomMenuController.BottomMenuMode.Frame) {
                    result.bottom -= bottomMenuController.getEditSubFrameLayoutHeight();
                } else if (subMode == BottomMenuController.BottomMenuMode.BG) {
                    result.bottom -= bottomMenuController.getEditSubBgLayoutHeight();
                } else {
                    result.bottom -= main_menu_h;
                    result.bottom -= menu_sub_layout;
                }
            } else if (main == EditMode.Stamp || main == EditMode.Text) {
                result.bottom -= (main_menu_h + menu_sub_layout);
            }
        } else if (detail == DetailEditMode.Filter) {
            // Filter mode subtracts the main menu and the filter list height. Rotate mode
            // subtracts the main menu and the rotate menu height.
            result.bottom -= main_menu_h;
            result.bottom -= filterListLayout.getListLayoutSize().height;
        } else if (detail == DetailEditMode.Rotate) {
            result.bottom -= main_menu_h;
            result.bottom -= findViewById(R.id.rotate_sub_menu_layout).getHeight();
        }

        // Insets every side by the margin. A width of 1080 with a margin of 10 becomes 1060.
        if (profile) {
            result.left += LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
            result.top += LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
            result.right -= LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
            result.bottom -= LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
        }

        return result;
    }

    @Override
    public Rect getBaseArea() {

        // This part is for NavigationBar
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        Resources res = getResources();
        // getIdentifier returns 0 when the resource is missing, and then no height is added. Only
        // the height is enlarged, never the width.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            height += res.getDimensionPixelSize(id);
        }
        return new Rect(0, 0, width, height);
    }

    @Override
    public Rect getCurrentArea(boolean profile) {

        BottomMenuController.BottomMenuMode subMode = BottomMenuController.BottomMenuMode.None;
        // Without a bottom menu controller the sub mode is None, which takes the branch that
        // subtracts both menus in Frame mode.
        if (bottomMenuController != null)
            subMode = bottomMenuController.getCurrentMode();

        return getArea(profile, current_main_page, currentDetailEditMode, subMode);
    }

    @Override
    public LayoutViewController getLayoutViewController() {
        return controller;
    }
}
