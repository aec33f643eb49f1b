package com.privodex.Moldiv.edit;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.TextLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.layout.BaseViewStitch;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.shop.ShopUpgradeControl;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Util.Executor;
import com.privodex.Util.animation.ViewRotateTranslateThenScaleAnimation;
import com.privodex.Util.animation.ViewScaleTranslateAnimation;
import com.privodex.Util.animation.ViewTranslateThenScaleAnimation;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppFree;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBThread;
import com.privodex.social.ui.JBSocialViewManager;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class EditActivity extends JBCActivity implements SlotManager.SlotManagerDelegate,
            LayoutViewController.LayoutViewControllerDelegate,
            SpoidIndicatorDelegate,
            BottomMenuController.BottomMenuControllerDelegate,
            DecoLayoutDelegate,
            EditArea,
            WrapView.WrapViewEventDelegate,
            SaveMenuController.SaveMenuDelegate,
            TextInfoDelegate,
            EmptyViewDelegate,
            TextLayout.GetKeyboardHeightDelegate,
            SubviewController.OnSubButtonClickListener,
            StampLayout.UpgradeStampDelegate,
            JBSocialViewManager.OnEventListener,
            JBCAbstractInAppView.OnInAppViewListener,
            FilterThemeLayout.EventListener,
            ShopView.OnListener {

    private RelativeLayout edit_activity_base_layout;


    public LayoutViewController controller = null;

    private BottomMenuController bottomMenuController = null;


    public enum EditMode {
        Frame,
        Text,
        Stamp
    };
    public static EditMode current_main_page = EditMode.Frame;

    public enum DetailEditMode {
        None, Filter, Rotate
    };
    private DetailEditMode currentDetailEditMode = DetailEditMode.None;




    private TextView text_info;

    private int remove_alpha = 255;

    private final Handler fadeout_text_handler;

    public static SubviewController subviewController = null;


    private RelativeLayout zoomWrapView;

    private FilterThemeLayout filterListLayout;


    private ShopView shopView;

    private boolean isBackEnabled = false;


    /**
     * Animates the zoomed slot back into the layout, then re-parents its view into controller.view
     * at its saved index. Slot interaction is turned off here and turned back on only by an
     * animation-end listener. The zoomed-slot state is cleared at the end of this method, right
     * after the animations start, so the listeners use the captured slotView and slotBaseView
     * instead.
     */
    private void zoomOutSelectedSlot(boolean shadowOn, final Executor completion) {

        int base_view_width = controller.view.getWidth();
        int base_view_height = controller.view.getHeight();
        int base_view_size = Math.min(base_view_width, base_view_height);
        float zoom_margin = LayoutManager.sharedInstance().getCurrentLayout().getBorderSpacing();

        // The *2/2 cancels out, so this is border spacing * 0.1 * shorter side. For example,
        // spacing 0.5 with a 1000 px side gives a 50 px margin.
        float margin = zoom_margin * 0.1f * base_view_size * 2.0f / 2.0f;

        SlotManager.sharedInstance().setSlotInteractionEnabled(false);
        SlotManager.sharedInstance().setSlotLongTouchEnabled(true);
        SlotManager.sharedInstance().setSlotSingleTapEnabled(true);

        final ZoomInSlotBaseView slotBaseView = SlotManager.sharedInstance().getZoomedSlotBaseView();

        if (slotBaseView != null) {

            final SlotView slotView = SlotManager.sharedInstance().getZoomedSlotView();

            Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();


            if (layoutType == Layout.LayoutType.Collage) {

                Animation zoomOutAnimation;

                CollageControlView collageControlView = slotView.getCollageSlot();

                // Rounded up to whole pixels. For example, load ratio 0.5 * frame ratio 1.0 * 20 =
                // 10, and 10.2 would become 11.
                int collageMargin = (int) Math.ceil(collageControlView.getItemLoadRatio() * DecoParentLayout.savedFrameRatio * 20);

                RectF itemRect = new RectF(collageControlView.getItemRect());
                float animDestX = itemRect.left + collageMargin;
                float animDestY = itemRect.top + collageMargin;

                float animDestScaleX = collageControlView.getScale();
                float animDestScaleY = collageControlView.getScale();

                // On tablets the target scale also carries the configuration ratio, so the slot
                // shrinks to the size the collage item is actually drawn at.
                if (JBDevice.getScreenType().isTablet()) {

                    animDestScaleX *= DecoParentLayout.getCurrentConfigurationRatio();
                    animDestScaleY *= DecoParentLayout.getCurrentConfigurationRatio();

                }

                zoomOutAnimation = new ViewRotateTranslateThenScaleAnimation(slotBaseView,
                        collageControlView.getAngle(),
                        animDestX, animDestY,
                        animDestScaleX, animDestScaleY);

                zoomOutAnimation.setInterpolator(new DecelerateInterpolator(0.8f));
                // The collage zoom-out runs 1350 ms, while the wrapView fade below runs only 500
                // ms.
                zoomOutAnimation.setDuration(1350);

                ((ViewRotateTranslateThenScaleAnimation) zoomOutAnimation).setReverse(true);

                zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The flag stays true until after completion runs in onAnimationEnd.
                        Common.isAnimationWorking = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        slotView.setShadowOn(shadowOn);
                        controller.refreshView();

                        slotView.getCollageSlot().setVisibility(View.VISIBLE);

                        slotBaseView.makeBGTransparent();

                        RelativeLayout parent = (RelativeLayout) slotBaseView.getParent();

                        if (parent != null) {
                            parent.removeView(slotBaseView);
                        }

                        // A view can have only one parent, so the slot must leave the base view
                        // before addView below. Otherwise Android throws IllegalStateException.
                        slotBaseView.removeView(slotView);

                        slotView.setDrawingCache(false);
                        slotView.setVisibility(View.INVISIBLE);

                        // Re-inserting at the saved index restores the slot's original child
                        // order.
                        controller.view.addView(slotView, SlotManager.sharedInstance().getZoomedSlotIndex());

                        // Clears the position and scale left from the zoomed state, so the layout
                        // places the slot again.
                        slotView.setX(0);
                        slotView.setY(0);

                        slotView.setScaleX(1.0f);
                        slotView.setScaleY(1.0f);

                        slotView.setScaleOfOuterView(1);

                        SlotManager.sharedInstance().slotReorder();

                        SlotManager.sharedInstance().setSlotInteractionEnabled(true);

                        if (completion != null) {
                            completion.execute();
                        }

                        Common.isAnimationWorking = false;

                    }

                });

                slotBaseView.startAnimation(zoomOutAnimation);

                ViewScaleTranslateAnimation animation = new ViewScaleTranslateAnimation(controller.wrapView, 1.0f, 1.0f, 0.0f, 0.0f);

                animation.setDuration(500);

                controller.wrapView.setVisibility(View.VISIBLE);
                controller.wrapView.startAnimation(animation);



            } else {

                final ZoomInSlotBaseView theSlotBaseView = slotBaseView;
                PointF originalPosition = slotBaseView.getOriginalPosition();

                // originalPosition is a fraction of the base view size. For example, view x 20,
                // width 1000, fraction 0.25 and margin 50 give 20 + 250 - 50 = 220.
                float animDestX = controller.view.getX() + originalPosition.x * (base_view_width) - margin;
                float animDestY = controller.view.getY() + originalPosition.y * (base_view_height) - margin;

                // Stitch layouts scroll, so the target comes from the scroll offset plus the
                // content rect, not from the view's own position and size.
                if (layoutType == Layout.LayoutType.Stitch) {

                    slotView.setImageScrollingEnabled(false);

                    Point pt = ((BaseViewStitch) controller.view).getOffset();
                    Rect rect = ((BaseViewStitch) controller.view).getContentRect();

                    animDestX = pt.x + originalPosition.x * rect.width() - margin + rect.left;
                    animDestY = pt.y + originalPosition.y * rect.height() - margin + rect.top;

                }

                RectF zoomWrapRatioArr = bottomMenuController.getLayoutViewScale(false);

                // The zoom wrap is animated only when the layout scale differs from identity (left
                // 0, top 0, right 1, bottom 1). It is never animated for Stitch.
                if (layoutType != Layout.LayoutType.Stitch && (
                        (zoomWrapRatioArr.right != 1.0f) || (zoomWrapRatioArr.bottom != 1.0f) || (zoomWrapRatioArr.left != 0.0f) || (zoomWrapRatioArr.top != 0.0f))) {

                    Animation zoomWrapAnimation = new ViewTranslateThenScaleAnimation(zoomWrapView, zoomWrapRatioArr.left, zoomWrapRatioArr.top, zoomWrapRatioArr.right, zoomWrapRatioArr.bottom);
                    zoomWrapAnimation.setInterpolator(new DecelerateInterpolator(0.8f));
                    zoomWrapAnimation.setDuration(900);
                    zoomWrapView.startAnimation(zoomWrapAnimation);

                }

                // The target scale is 1, and reversed playback runs the animation from that end.
                ViewTranslateThenScaleAnimation zoomOutAnimation = new ViewTranslateThenScaleAnimation(theSlotBaseView, animDestX, animDestY, 1.0f, 1.0f);
                zoomOutAnimation.setInterpolator(new DecelerateInterpolator(0.8f));
                zoomOutAnimation.setReverse(true);
                zoomOutAnimation.setDuration(900);
                zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        Common.isAnimationWorking = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // When back is disabled the handler stops here. The slot stays in the zoom
                        // wrap, completion is not run, interaction stays off and
                        // Common.isAnimationWorking stays true.
                        if (!isBackEnabled)
                            return;

                        if (controller.layout.getType() == Layout.LayoutType.Stitch)
                            controller.view.setStitchLocationIndicatorVisible(true);

                        slotView.setScaleOfOuterView(1f);

                        slotBaseView.makeBGTransparent();

                        // The slot is detached from whatever holds it before addView, for the same
                        // single-parent rule.
                        ViewGroup parent = (ViewGroup) slotView.getParent();

                        if (parent != null)
                            parent.removeView(slotView);

                        slotView.setShadowOn(shadowOn);
                        slotView.setDrawingCache(false);

                        controller.view.addView(slotView, SlotManager.sharedInstance().getZoomedSlotIndex());

                        zoomWrapView.removeView(theSlotBaseView);

                        // zoomWrapView is set to null only when it was still attached to a parent.
                        parent = (ViewGroup) zoomWrapView.getParent();

                        if (parent != null) {
                            parent.removeView(zoomWrapView);
                            zoomWrapView = null;
                        }

                        controller.refreshView();

                        SlotManager.sharedInstance().slotReorder();

                        SlotManager.sharedInstance().setSlotInteractionEnabled(true);

                        if (completion != null) {
                            completion.execute();
                        }

                        // Shuffle and adjust-reset buttons return only on the Frame page.
                        if (current_main_page == EditMode.Frame) {

                            subviewController.setShuffleButtonHidden(false, true);
                            subviewController.setAdjustResetButtonHidden(false, true);

                        }

                        Common.isAnimationWorking = false;

                    }

                });

                slotBaseView.startAnimation(zoomOutAnimation);

                controller.wrapView.setVisibility(View.VISIBLE);

                // Magazine layouts rescale through the bottom menu controller. Either way the wrap
                // takes 950 ms, 50 ms longer than the slot's 900 ms.
                if (layoutType == Layout.LayoutType.Magazine) {
                    bottomMenuController.refreshLayoutViewScale(false, 950, true);

                } else {

                    ViewScaleTranslateAnimation animation = new ViewScaleTranslateAnimation(controller.wrapView, 1.0f, 1.0f, 0.0f, 0.0f);
                    animation.setDuration(950);
                    controller.wrapView.startAnimation(animation);

                }

            }

        }

        // Runs whether or not a zoomed slot existed. With no base view, nothing is animated and
        // interaction stays off.
        SlotManager.sharedInstance().setZoomedSlotView(null);
        SlotManager.sharedInstance().setZoomedSlotBaseView(null);
        SlotManager.sharedInstance().setZoomedSlotIndex(-1);

    }

    /**
     * Odd share counts without the premium pack show the premium in-app view. A count of exactly 2
     * shows the review dialog once the review key is not yet freed for this version. Since 2 is
     * even, the two branches never overlap.
     */
    public void checkImageShareCount() {

        String versionString = JBCInAppFree.getVersionString();
        int shareUpValue = JBCInAppFree.getFreeCountUp(versionString);

        if (shareUpValue % 2 == 1 && !JBCInAppService.getOwnedPremiumPack()) {

            // All input is ignored until the in-app view finishes presenting.
            JBCInteraction.beginIgnoringAllEvents();

            JBCAbstractInAppView inAppView = JBCInAppService.getPremiumInAppView(EditActivity.this);
            inAppView.setTag(Integer.valueOf(1));
            inAppView.setAccessPoint("SavePopUp");

            inAppView.setOnInAppViewListener(this);
            inAppView.present(edit_activity_base_layout, null, new Runnable() {

                @Override
                public void run() {

                    JBCInteraction.endIgnoringAllEvents();

                }

            });

        } else if (shareUpValue == 2 && !JBCInAppFree.getFreedForKey("Review", versionString)) {

            JBCInAppFree.showReviewDialog(new Runnable() {

                @Override
                public void run() {

                    // The review key is marked freed before the store page opens.
                    JBCInAppFree.setFreedForKey(true, "Review");
                    JBFeature.startActivityExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(JBFeature.getAppPath())));

                    // Blocks the current thread for 0.5 s after launching the external activity.
                    JBThread.sleepCurrentThreadUnException(0.5f);

                }

            }, new Runnable() {

                @Override
                public void run() {

                }

            });

        }

    }

    /**
     * The shop is first shown without animation. It is animated in only after its video is
     * prepared, and input is ignored for the length of that animation.
     */
    public void createAndShowShopView(String accessPoint, String targetInAppKey){

        final HashMap<String, Object> shopOptions = new HashMap<String, Object>();
        shopOptions.put("accessPoint", accessPoint);
        shopOptions.put("targetInAppKey", targetInAppKey);

        shopView = ShopView.presentInAppShopViewWithoutAnimation(edit_activity_base_layout, shopOptions, null, null);
        shopView.setOnListener(this);

        shopView.setVideoCallback(new ShopUpgradeControl.VideoStateCallback() {

            @Override
            public void videoPrepared() {

                // Posted with Type.MAIN after a 0.15 s delay, because view animation belongs on
                // the main thread.
                JBThread.runAsync(new Runnable() {

                    @Override
                    public void run() {

                        JBCInteraction.beginIgnoringAllEvents();

                        ShopView.animateInAppShopView(shopView, shopOptions, new ShopView.Completable() {

                            @Override
                            public void complete(ShopView instance) {

                                // The callback is dropped on completion, so a later prepared event
                                // cannot start the animation again.
                                shopView.setVideoCallback(null);
                                JBCInteraction.endIgnoringAllEvents();

                            }

                        });

                    }

                }, JBThread.Type.MAIN, 0.15f);

            }

        });

    }

    /**
     * Cancels any pending fade-out (message what 0) and shows the text fully opaque, resetting
     * remove_alpha to 255.
     */
    @Override
    public void fadeInTextView() {

        if (fadeout_text_handler.hasMessages(0)) {
            fadeout_text_handler.removeMessages(0);
        }

        remove_alpha = 255;

        // View.setAlpha exists only from API 11, so older versions carry the opacity in the text
        // colour.
        if (Common.API_VERSION < 11)
            text_info.setTextColor(Color.argb(255, 255, 255, 255));
        else
            text_info.setAlpha(1);

        text_info.invalidate();
        text_info.setVisibility(View.VISIBLE);

    }

    /**
     * At most one fade-out is pending, and each call restarts the delay.
     */
    @Override
    public void fadeOutTextView(int miliseconds) {

        if (fadeout_text_handler.hasMessages(0)) {
            fadeout_text_handler.removeMessages(0);
        }

        fadeout_text_handler.sendEmptyMessageDelayed(0, miliseconds);

    }

    /**
     * The same as the full overload with no banner showing.
     */
    @Override
    public Rect getArea(boolean withLayoutViewMargin, EditMode main_menu_mode, DetailEditMode bottom_menu_main_menu_position, BottomMenuController.BottomMenuMode bottom_menu_mode) {
        return getArea(false, withLayoutViewMargin, main_menu_mode, bottom_menu_main_menu_position, bottom_menu_mode);
    }

    /**
     * The base layout's bounds minus the menus visible in the given modes. The views must already
     * be laid out, since getHeight is 0 before layout. For example, 1080x1920 with a 150 px main
     * menu and 120 px sub menu on Frame/None/None gives bottom 1920 - 150 - 120 = 1650.
     */
    @Override
    public Rect getArea(boolean isBannerShowing, boolean withLayoutViewMargin, EditMode main_menu_mode, DetailEditMode bottom_menu_main_menu_position, BottomMenuController.BottomMenuMode bottom_menu_mode) {
        View v;

        int main_menu_y;
        int main_menu_h;

        int base_view_w, base_view_h;

        v = findViewById(R.id.main_menu_layout);
        main_menu_y = v.getHeight();

        v = findViewById(R.id.menu_sub_layout);
        int sub_menu_y = v.getHeight();

        main_menu_h = main_menu_y;

        base_view_w = edit_activity_base_layout.getWidth();
        base_view_h = edit_activity_base_layout.getHeight();

        Rect rect = new Rect();
        rect.left = 0;
        rect.top = 0;
        rect.right = base_view_w;
        rect.bottom = base_view_h;

        if (bottom_menu_main_menu_position == DetailEditMode.None) {

            if (main_menu_mode == EditMode.Frame) {

                if (bottom_menu_mode == BottomMenuController.BottomMenuMode.Frame) {
                    rect.bottom -= findViewById(R.id.edit_sub_frame_frame).getHeight();
                } else if (bottom_menu_mode == BottomMenuController.BottomMenuMode.BG) {
                    rect.bottom -= findViewById(R.id.edit_sub_frame_bg).getHeight();
                } else {

                    rect.bottom -= main_menu_h;

                    // The sub menu is subtracted unless the current layout is Magazine with no
                    // banner. With no current layout it is not subtracted.
                    if ((LayoutManager.sharedInstance().getCurrentLayout()) != null && ((LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Magazine) || isBannerShowing))
                        rect.bottom -= sub_menu_y;

                }
            } else if (main_menu_mode == EditMode.Stamp || main_menu_mode == EditMode.Text) {
                rect.bottom -= (main_menu_h + sub_menu_y);
            }

        } else if (bottom_menu_main_menu_position == DetailEditMode.Filter) {
            rect.bottom -= main_menu_h;
            // In Filter mode the filter list height replaces the sub menu height.
            rect.bottom -= filterListLayout.getListLayoutSize().height;
        } else if (bottom_menu_main_menu_position == DetailEditMode.Rotate) {
            rect.bottom -= (main_menu_h + sub_menu_y);
            rect.bottom -= findViewById(R.id.rotate_sub_straigten_slider_container).getHeight();
        }

        // Insets every side by LAYOUT_VIEW_MARGIN. For example, a margin of 10 turns (0, 0, 1080,
        // 1650) into (10, 10, 1070, 1640).
        if (withLayoutViewMargin) {

            rect.left += LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
            rect.top += LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;

            rect.right -= LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
            rect.bottom -= LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;

        }

        return rect;

    }

    /**
     * The display size plus the navigation bar height. The bar height is added whenever the
     * resource is found; getIdentifier returns 0 when it is not.
     */
    @Override
    public Rect getBaseArea() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int realWidth = size.x;
        int realHeight = size.y;

        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        if (resourceId > 0) {
            realHeight += resources.getDimensionPixelSize(resourceId);
        }

        Rect baseArea = new Rect(0, 0, realWidth, realHeight);

        return baseArea;

    }

    @Override
    public Rect getCurrentArea(boolean withLayoutViewMargin) {
        // Falls back to None when the bottom menu controller does not exist yet.
        BottomMenuController.BottomMenuMode mode = BottomMenuController.BottomMenuMode.None;
        if (bottomMenuController != null)
            mode = bottomMenuController.getCurrentMode();

        return getArea(withLayoutViewMargin, current_main_page, currentDetailEditMode, mode);
    }

    @Override
    public LayoutViewController getLayoutViewController() {
        return controller;
    }

    /**
     * Stores the largest EGL_MAX_PBUFFER_WIDTH over all EGL configs as the texture size limit.
     * Below a MAX_MEMORY of 120 the small preset is used and EGL is never queried.
     */
    public void getMaximumTextureSize() {

        if (Common.MAX_MEMORY < 120) {

            Common.DEVICE_OPENGL_TEXTURE_SIZE = Common.DEVICE_OPENGL_TEXTURE_SIZE_SMALL;
            return;

        }

        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int version[] = new int[2];
        egl.eglInitialize(display, version);

        int totalConfigurations[] = new int[1];
        // This first call passes a null list only to get the config count, which sizes the array
        // for the second call.
        egl.eglGetConfigs(display, null, 0, totalConfigurations);

        EGLConfig configurationsList[] = new EGLConfig[totalConfigurations[0]];
        egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations);

        int textureSize[] = new int[1];
        int maximumTextureSize = 0;

        for (int i = 0; i < totalConfigurations[0]; i++) {

            egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);

            if (maximumTextureSize < textureSize[0]) {
                maximumTextureSize = textureSize[0];
            }

        }

        egl.eglTerminate(display);

        Common.DEVICE_OPENGL_TEXTURE_SIZE = maximumTextureSize;

        // 4000 is used when no config reports a width, including when there are no configs.
        if (Common.DEVICE_OPENGL_TEXTURE_SIZE == 0) {

            Common.DEVICE_OPENGL_TEXTURE_SIZE = 4000;

        }

    }

    public void hideTapHere() {
        subviewController.hideTapHere();
    }

    /**
     * A deco whose centre lies below the current area's bottom is in remove position. For example,
     * bottom 1650 with centre Y 1700 gives true. Item type 300 never is.
     */
    @Override
    public boolean isRemovePosition(int deco_id) {
        boolean isDelete = false;

        DecoControlView deco = DecoLayout.deco_list.get(deco_id);

        int item_type = deco.item_type;

        // Item type 300 is excluded before the position check.
        if (item_type == 300) {
            return false;
        }

        if (getCurrentArea(false).bottom < deco.getCenterY()) {
            isDelete = true;
        }

        return isDelete;
    }

}
