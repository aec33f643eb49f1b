package com.privodex.Moldiv.edit;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.TextLayout;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.deco.sticker.stamp.StampControlView;
import com.privodex.Moldiv.deco.sticker.stamp.StampInfo;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.text.TextInfo;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.PhotoBGCropUIController;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Util.Executor;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.social.ui.JBSocialViewManager;
import java.util.List;

public class EditActivity extends JBCActivity implements SlotManager.SlotManagerDelegate,
        LayoutViewController.LayoutViewControllerDelegate, SpoidIndicatorDelegate,
        BottomMenuController.BottomMenuControllerDelegate, DecoLayoutDelegate, EditArea, WrapView.WrapViewEventDelegate,
        SaveMenuController.SaveMenuDelegate, TextInfoDelegate, EmptyViewDelegate, TextLayout.GetKeyboardHeightDelegate,
        SubviewController.OnSubButtonClickListener, StampLayout.UpgradeStampDelegate,
        JBSocialViewManager.OnEventListener, JBCAbstractInAppView.OnInAppViewListener, FilterThemeLayout.EventListener, ShopView.OnListener {

    /**
     * This is static, so the current mode is shared by every instance and persists between
     * activities. It starts as Frame.
     */
    static public EditMode current_main_page = EditMode.Frame;
    public static SubviewController subviewController = null;
    private RelativeLayout edit_activity_base_layout;
    private RelativeLayout edit_navi_frame_layout, edit_navi_text_layout, edit_navi_stamp_layout;
    private StickerCategoryLayout stickerCategoryLayout;
    private RelativeLayout collage_tutorial_layout;
    private PhotoBGCropUIController photoBGCropUIController;
    private InAppBanner inAppBanner;
    private FilterThemeLayout filterListLayout;
    private DecoLayout deco_layout;

    public enum EditMode {
        Frame, Text, Stamp;
    }

    public LayoutViewController controller = null;

    private BottomMenuController bottomMenuController = null;

    /**
     * Logs analytics events describing the layout, text, stickers and save quality at save time.
     */
    private void setSaveFlurryEvent(LayoutSaveImageCreator.SaveQuality saveQuality) {
        Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

        // Magazine layouts log only their name. Frame, adjustment and background events are
        // skipped for them, but text, sticker and save-quality events are still logged.
        if (currentLayout.getType() == Layout.LayoutType.Magazine) {

            JBCLog.logEvent("Magazine", JBCLog.getParams("AllMagazines", currentLayout.getFlurryName()));

        } else {
            if (currentLayout.getType() == Layout.LayoutType.Collage) {

                JBCLog.logEvent("Collage", JBCLog.getParams("Type", "FreeStyle"));
                JBCLog.logEvent("Collage", JBCLog.getParams("Ratio", String.format("%.2f", currentLayout.getRatio())));

            } else if (currentLayout.getType() == Layout.LayoutType.Stitch) {

                JBCLog.logEvent("Collage", JBCLog.getParams("Type", "Stitch"));
            } else {

                JBCLog.logEvent("Collage", JBCLog.getParams("Type", "Frames"));
                JBCLog.logEvent("Collage", JBCLog.getParams("Ratio", String.format("%.2f", currentLayout.getRatio())));
            }

            // Roundness and spacing changes are reported only for non-Collage layouts. Margin and
            // shadow are reported for every non-Magazine layout.
            if (currentLayout.getRoundness() != currentLayout.getDefaultRoundness() && currentLayout.getType() != Layout.LayoutType.Collage) {
                JBCLog.logEvent("Collage", JBCLog.getParams("FrameAdjustment", "Roundness"));
            }

            if (currentLayout.getBorderSpacing() != currentLayout.getDefaultBorderSpacing() && currentLayout.getType() != Layout.LayoutType.Collage) {
                JBCLog.logEvent("Collage", JBCLog.getParams("FrameAdjustment", "Spacing"));
            }

            if (currentLayout.getBorderMargin() != currentLayout.getDefaultBorderMargin()) {
                JBCLog.logEvent("Collage", JBCLog.getParams("FrameAdjustment", "Margin"));
            }

            if (currentLayout.getShadowStrength() != currentLayout.getDefaultShadowStrength()) {
                JBCLog.logEvent("Collage", JBCLog.getParams("FrameAdjustment", "Shadow"));
            }

            JBCLog.logEvent("CollageFrames", JBCLog.getParams("AllFrames", currentLayout.getFlurryName()));

            Layout.LayoutBGType layoutBGType = currentLayout.getBackgroundType();
            JBCLog.logEvent("CollageBackground", JBCLog.getParams("Type", layoutBGType.asFlurryString()));
            if(layoutBGType == Layout.LayoutBGType.Color){
                JBCLog.logEvent("CollageBackground", JBCLog.getParams("Colors", currentLayout.getBackgroundDetail()));
            } else if(layoutBGType == Layout.LayoutBGType.Pattern){
                JBCLog.logEvent("CollageBackground", JBCLog.getParams("Patterns", currentLayout.getBackgroundDetail()));

            }
        }

        int textLayoutCount = 0;
        for (int i = 0; i < DecoLayout.deco_list.size(); i++) {
            if (DecoLayout.deco_list.get(i).item_type == 100) {//TEXT
                // The i-th text item in deco_list is matched to the i-th text info in the preview,
                // so textLayoutCount counts only type-100 items. It must rise once per text item,
                // or later text infos get paired with the wrong entries.
                TextInfo info = DecoLayout.text_layout.editText_preview.getTextInfo(textLayoutCount);

                JBCLog.logEvent("Text_All", JBCLog.getParams("AllFonts", info.getFontName()));
                JBCLog.logEvent("Text_All", JBCLog.getParams("FontColor", info.getFontColor()));
                if (info.isCustomStyleEnable()) {
                    if (info.isShadowEnable()) {
                        JBCLog.logEvent("Text_All", JBCLog.getParams("ShadowColor", info.getShadowColor()));
                    }
                    if (info.isStrokeEnable()) {
                        JBCLog.logEvent("Text_All", JBCLog.getParams("StrokeColor", info.getStrokeColor()));
                    }
                }

                JBCLog.logEvent("Text_All", JBCLog.getParams("FontStyle", info.getFontStyle()));
                JBCLog.logEvent("Text_All", JBCLog.getParams("Labels", info.getLabel()));

                textLayoutCount += 1;
            } else if (DecoLayout.deco_list.get(i).item_type == 200) {//STAMP
                // Items of type 200 are cast to StampControlView. Any other class with that type
                // would throw ClassCastException here.
                StampInfo info = ((StampControlView) DecoLayout.deco_list.get(i)).getStampInfo();

                if (!info.isMagazineItem()) {
                    if (info.isPhotoStamp()) {

                        JBCLog.logEvent("Stickers_All", JBCLog.getParams("Type", "Clipping"));

                    } else {
                        JBCLog.logEvent("Stickers_All", JBCLog.getParams("Type", "Sticker"));
                        JBCLog.logEvent("Stickers_All", JBCLog.getParams("Category", info.getString("categoryFlurry")));
                        JBCLog.logEvent("Stickers_All", JBCLog.getParams("AllStickers", info.getString("sourcePath")));

                        // categoryNumber must be a decimal integer string. Otherwise
                        // Integer.valueOf throws NumberFormatException and the remaining save
                        // events are not logged.
                        int flurryType = Integer.valueOf(info.getString("categoryNumber"));
                        Log.e("EditActivity", "category number : " + flurryType);

                        // Category numbers map to three buckets: below 10 goes to _01, 10 to 19
                        // goes to _02, and 20 or more goes to _03. For example, 14 logs under
                        // StickersCategory_02. Negative numbers fall into _01.
                        if (flurryType < 10) {
                            JBCLog.logEvent("StickersCategory_01", JBCLog.getParams(info.getString("categoryFlurry"), info.getString("sourcePath")));
                        } else if (flurryType >= 10 && flurryType < 20) {
                            JBCLog.logEvent("StickersCategory_02", JBCLog.getParams(info.getString("categoryFlurry"), info.getString("sourcePath")));
                        } else {
                            JBCLog.logEvent("StickersCategory_03", JBCLog.getParams(info.getString("categoryFlurry"), info.getString("sourcePath")));
                        }
                    }

                }
            }
        }

        JBCLog.logEvent("SaveMenu", JBCLog.getParams("SaveQuality", saveQuality.asFlurryString()));
    }

    private void setTopNavigation() {
        edit_navi_frame_layout = (RelativeLayout) findViewById(R.id.edit_navi_frame_layout);
        edit_navi_text_layout = (RelativeLayout) findViewById(R.id.edit_navi_text_layout);
        edit_navi_stamp_layout = (RelativeLayout) findViewById(R.id.edit_navi_stamp_layout);
    }

    private void showInAppBanner() {
        // The banner is made visible first so the slide animation is drawn.
        inAppBanner.setVisibility(View.VISIBLE);

        JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {

                int basicHeight = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
                float seekBarHeight = filterListLayout.seekBarLayout.getHeight();


                // The banner settles at 0 when the seek bar is visible; otherwise it is offset by
                // the seek bar height.
                float layoutY = (filterListLayout.seekBarLayout.getVisibility() == View.VISIBLE ? 0 : seekBarHeight);
                // The banner travels between this point and layoutY. With a 300 px filter list and
                // a 100 px banner, that point is 400.
                float endY = filterListLayout.getHeight() + basicHeight;
                viewValuesHolders.add(JBAnimator.getVVH(inAppBanner, JBAnimator.getTranslationYHolder(endY, layoutY)));
            }
        });
    }

    private void showPhotoBGCropUI(ImageSet set) {
        // A new crop controller is built on every call. The field is cleared only after the
        // disappear animation ends.
        photoBGCropUIController = new PhotoBGCropUIController(this, edit_activity_base_layout, controller.layout.getRatio(), set);
        photoBGCropUIController.setDelegate(new PhotoBGCropUIController.PhotoBGCropDelegate() {
            @Override
            public void onButtonClicked(final boolean isCancel, final Bitmap bitmap) {
                if (!isCancel) {
                    controller.changeLayoutBackground(Layout.LayoutBGType.Image, bitmap, -1, null);
                    controller.refreshBackground();

                    // A new image background enables the adjust reset button.
                    subviewController.setAdjustResetButtonEnabled(true);
                }

                photoBGCropUIController.diappear(new Executor() {
                    public void execute() {
                        // On confirm the background sub menu is closed; on cancel it stays open.
                        if (!isCancel) {
                            bottomMenuController.frameSubOff(R.id.mainSub_Frame_bg_layout);
                        }
                        photoBGCropUIController = null;
                    }
                });
            }
        });
    }

    private void showStickerCategory() {

        // Category 생성
        if (stickerCategoryLayout == null) {
            stickerCategoryLayout = StickerCategoryLayout.newSharedCategoryLayout(this);
            stickerCategoryLayout.setOnStickerCategoryDelegate(new StickerCategoryLayout.StickerCategoryDelegate() {
                @Override
                public void stickerCategoryCancelListener() {
                    stickerCategoryLayout.toggleLayoutState(false, false);
                }

                @Override
                public void stickerCategoryItemClickListener(int big, int small) {

                    DecoLayout.stamp_layout.addStamp(getApplicationContext(), big, small, new Runnable() {
                        @Override
                        public void run() {
                            stickerCategoryLayout.toggleLayoutState(false, false);
                        }
                    }, 0.3f);
                }
            });

            edit_activity_base_layout.addView(stickerCategoryLayout);
        }

        toggleCategoryLayout(true);
    }

    private void showStickerCategoryLayoutAfterNaviView() {

        // 네비게이션 애니메이션을 주기 위해서 메뉴는 먼저 정리하도록 한다.
        edit_navi_frame_layout.clearAnimation();
        edit_navi_text_layout.clearAnimation();

        Animation pushOutAnim = AnimationUtils.loadAnimation(this, R.anim.mainnavi_out);
        pushOutAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {

                showStickerCategoryLayoutWithCapture();

                // The listener is detached so the animation does not keep holding this activity's
                // callbacks.
                pushOutAnim.setAnimationListener(null);
                // The stamp navigation is hidden only after the capture, so it is still visible
                // when the screenshot is drawn.
                edit_navi_stamp_layout.setVisibility(View.INVISIBLE);
                edit_navi_stamp_layout.clearAnimation();
            }
        });

        edit_navi_stamp_layout.setVisibility(View.VISIBLE);
        edit_navi_stamp_layout.startAnimation(pushOutAnim);
    }

    private void showStickerCategoryLayoutWithCapture() {

        // Returns without capturing if the base layout has not been assigned.
        if (edit_activity_base_layout == null) return;

        Bitmap backgroundScreenShot = takeScreenShot(true);

        // The category layout is given the combined height of both menus. For example, 120 + 96
        // gives 216 px.
        int menuHeight = findViewById(R.id.menu_sub_layout).getHeight() + findViewById(R.id.main_menu_layout).getHeight();

        // bringToFront makes the category layout draw above its siblings in the base layout.
        stickerCategoryLayout.bringToFront();
        stickerCategoryLayout.setBackgroundBitmap(backgroundScreenShot, menuHeight);
        stickerCategoryLayout.toggleLayoutState(false, true);
    }

    /**
     * Runs a deco action (remove, copy, straighten or menu scroll) for the selected item. If that
     * item lies outside the visible stitch area, the view scrolls to it first.
     */
    private void startAutoScroll(final EditMode curMode, final DecoLayout.DecoItemMode decoMode) {
        int index = deco_layout.getSelectedItemIndex(curMode);

        Executor exc = new Executor() {
            public void execute() {
                // REMOVE, COPY and STRAIGHTEN check the static current_main_page, while SCROLL
                // checks curMode. STRAIGHTEN acts only in Text mode.
                if (decoMode == DecoLayout.DecoItemMode.REMOVE) {//Remove Item.
                    if (current_main_page == EditMode.Stamp) {
                        DecoLayout.stamp_layout.itemRemoveButton();
                    } else if (current_main_page == EditMode.Text) {
                        DecoLayout.text_layout.itemRemoveButton();
                    }
                } else if (decoMode == DecoLayout.DecoItemMode.COPY) {//Copy Item.
                    if (current_main_page == EditMode.Stamp) {
                        DecoLayout.stamp_layout.itemCopyButton();
                    } else if (current_main_page == EditMode.Text) {
                        DecoLayout.text_layout.itemCopyButton();
                    }
                } else if (decoMode == DecoLayout.DecoItemMode.STRAIGHTEN) {//Straighten Item.
                    if (current_main_page == EditMode.Text) {
                        DecoLayout.text_layout.itemHorizontalButton();
                    }
                } else if (decoMode == DecoLayout.DecoItemMode.SCROLL) {
                    if (curMode == EditMode.Stamp) {
                        // 200 selects the stamp menu and 100 the text menu, the same codes used
                        // for item_type in deco_list.
                        deco_layout.changeMenuAnimation(200);
                    }

                    if (curMode == EditMode.Text) {
                        deco_layout.changeMenuAnimation(100);
                    }
                }
            }
        };

        boolean needAutoScroll = false;

        // Scroll the selected item into view first; the action runs when the scroll ends
        if (!DecoLayout.deco_list.isEmpty()) {
            // An index of -1 means no item is selected for this mode, so the action runs
            // immediately without scrolling.
            if (index > -1) {
                Rect stitchRect = controller.view.getStitchShowingRect();

                if (curMode == EditMode.Stamp) {
                    float Y = DecoLayout.deco_list.get(index).getStampY();
                    // The test uses the rect's own centerX, so only the item's vertical position
                    // decides whether a scroll is needed.
                    if (!stitchRect.contains((int) stitchRect.centerX(), (int) Y)) {
                        needAutoScroll = true;
                        // Subtracting half the deco item layout height centres the item. For
                        // example, Y=1500 with a height of 800 gives 1100, and the view scrolls to
                        // -1100.
                        float stitchPosY = Y - DecoLayout.deco_item_layout.getHeight() / 2;
                        controller.view.stitchScrollTo(-stitchPosY, 600, exc);
                    }
                } else if (curMode == EditMode.Text) {
                    float Y = DecoLayout.deco_list.get(index).getStampY();
                    if (!stitchRect.contains((int) stitchRect.centerX(), (int) Y)) {
                        needAutoScroll = true;
                        float stitchPosY = Y - DecoLayout.deco_item_layout.getHeight() / 2;
                        controller.view.stitchScrollTo(-stitchPosY, 600, exc);
                    }
                }


            }
        }

        // The action runs exactly once: either here, or through the scroll callback when a scroll
        // was started.
        if (!needAutoScroll) {
            exc.execute();
        }
    }

    private Bitmap takeScreenShot(boolean isBlur) {

        Bitmap cache = null;

        // On tablets the save button is deselected before the capture, so the screenshot shows it
        // unselected.
        if (JBDevice.getScreenType().isTablet()) {
            ((ImageView) findViewById(R.id.menu_save)).setSelected(false);
        }

        // The deco item layout is invalidated so its current state is redrawn before capturing.
        DecoLayout.deco_item_layout.invalidate();

        if (isBlur) {// Blur

            cache = JBImage.getBlurredScreenShot(this, edit_activity_base_layout, 13, 13, 13, 0.5f);
        } else {// Not Blur

            // A full-size ARGB_8888 bitmap takes 4 bytes per pixel, about 8.3 MB at 1080x1920.
            // createBitmap throws if the layout has not been measured yet (width or height is 0).
            cache = Bitmap.createBitmap(edit_activity_base_layout.getWidth(),
                    edit_activity_base_layout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cache);

            edit_activity_base_layout.draw(canvas);

        }

        return cache;
    }

    private void toggleCategoryLayout(boolean isOn) {
        if (isOn) {
            // Once the stamp navigation is INVISIBLE, later openings capture immediately and skip
            // the push-out animation.
            if (edit_navi_stamp_layout.getVisibility() == View.INVISIBLE) {
                showStickerCategoryLayoutWithCapture();
            } else {
                showStickerCategoryLayoutAfterNaviView();
            }
        } else {
            // Closing requires that showStickerCategory has already created stickerCategoryLayout;
            // otherwise this throws NullPointerException.
            stickerCategoryLayout.toggleLayoutState(false, false);
        }
    }

    private void toggleCollageTutorialAnimation(boolean isShow) {
        if (isShow) {
            if (!collage_tutorial_layout.isShown()) {
                // The view must be visible before alpha animates to 1, or the fade-in would not be
                // seen.
                collage_tutorial_layout.setVisibility(View.VISIBLE);

                JBAnimator.animateView(collage_tutorial_layout, 0.3f, new JBAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                        holders.add(JBAnimator.getAlphaHolder(1.0f));
                    }
                });
            }
        } else {

            // isShown also checks ancestor visibility, so the fade is skipped when any parent is
            // hidden.
            if (collage_tutorial_layout.isShown()) {

                JBAnimator.animateView(collage_tutorial_layout, 0.3f, new JBAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                        holders.add(JBAnimator.getAlphaHolder(0.0f));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // The view becomes INVISIBLE and the empty view is turned off only after
                        // the fade-out finishes.
                        collage_tutorial_layout.setVisibility(View.INVISIBLE);
                        setToggleEmptyView(false, 0.0f, null);
                    }
                });
            }
        }
    }

}
