package com.privodex.Moldiv.collage.edit;

import android.animation.Animator;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalLog;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.collage.edit.sub.PhotoBGCropUIController;
import com.privodex.Moldiv.collage.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.deco.sticker.stamp.StampControlView;
import com.privodex.Moldiv.deco.sticker.stamp.StampInfo;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.gallery.sub.GalleryUtils;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.av.edit.base.FragmentBase;
import com.privodex.function.deco.ui.DecoView;
import com.privodex.function.text.TextLineManager;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.support.social.SocialViewManager;
import com.privodex.ui.TutorialLayout;
import com.privodex.ui.guide.GuideFilterFavoriteTutorialLayout;
import com.privodex.ui.guide.GuideTutorialLayout;
import com.privodex.util.Executor;
import com.pelratec.control.app.ControlActivity;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditActivity extends ControlActivity implements SlotManager.SlotManagerDelegate, LayoutViewController.LayoutViewControllerDelegate, SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate, DecoLayoutDelegate, EditArea, WrapView.WrapViewEventDelegate, SaveMenuController.SaveMenuDelegate, TextInfoDelegate, EmptyViewDelegate, SubviewController.OnSubButtonClickListener, StampLayout.UpgradeStampDelegate, SocialViewManager.OnEventListener, FilterThemeLayout.EventListener, SubscriptionLayout.OnSubscriptionEventListener, TutorialLayout.OnCloseListener {

    // Tutorial.
    private boolean isPictureLoadFirst = false;

    // Layout view controller.
    public LayoutViewController controller = null;

    private BottomMenuController bottomMenuController = null;
    public static SubviewController subviewController = null;

    // Layouts.
    private RelativeLayout edit_activity_base_layout;
    private StickerCategoryLayout stickerCategoryLayout;

    // Functions.
    private PhotoBGCropUIController photoBGCropUIController;

    // Tutorial.
    private GuideFilterFavoriteTutorialLayout guideFilterFavoriteTutorialLayout;

    // In-app billing.
    private SubscriptionBannerLayout subscriptionBannerLayout;

    /**
     * Moves the gallery selection into the slots: cell i feeds slot i. A key of 0 means "no
     * image", and a nonzero key is owned by ImageManager.
     */
    private void setPreviewBitmapFromGallery() {
        // 이미지 불러오기 취소시 기존에 작업하던 이미지들은 삭제 되지 않도록 해야한다.
        if (GalleryUtils.cancelled) {
            // On cancel the shared gallery state is wiped first. cell_list is then empty, so the
            // loop below never runs and every slot keeps the image it already had.
            GalleryUtils.cancelled = false;
            GalleryUtils.bucket_list.clear();
            GalleryUtils.picture_list.clear();
            for (int i = 0; i < GalleryUtils.cell_list.size(); i++) {
                GalleryUtils.cell_list.get(i).clear();
            }
            GalleryUtils.cell_list.clear();
            GalleryUtils.selected_folder = -1;
        }

        boolean isLayoutBackground = false;

        Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
        // Runs before the loop so that slot index i lines up with cell i. Each cell index must
        // have a slot at that index.
        if (layout.getType() == Layout.LayoutType.Collage || layout.getType() == Layout.LayoutType.Stitch)
            SlotManager.sharedInstance().removeEmptySlots();

        for (int i = 0; i < GalleryUtils.cell_list.size(); i++) {
            SlotView slotView = SlotManager.sharedInstance().getSlot(i);

            int prevKey = slotView.getImageKey();
            int currKey = GalleryUtils.cell_list.get(i).getImageKey();
            // Same nonzero key means the slot already shows this picture, so nothing is reloaded
            // or freed.
            if (prevKey == currKey && currKey != 0)
                continue;

            // The slot's old image is released only when it had one and is being replaced. Its
            // collage deco item is dropped too, so no item is left tied to a picture that is gone.
            if (prevKey != 0 && prevKey != currKey) {
                ImageManager.sharedInstance().removeImage(prevKey);

                if (slotView.getCollageSlot() != null) {
                    DecoLayout.removeDecoItem(slotView.getCollageSlot());
                    slotView.setCollageSlot(null);
                }
            }

            // Only a cell with no key but with a picture path triggers decoding. A cell with
            // neither leaves currKey at 0, and the slot is cleared below.
            if (currKey == 0 && GalleryUtils.cell_list.get(i).hasPicturePath()) {
                Bitmap preview = GalleryUtils.getPreviewFromPath(this.getApplicationContext(), i);
                PictureInfo pictureInfo = GalleryUtils.cell_list.get(i).getPictureInfo();
                Bitmap stamp = GalleryUtils.getThumbFromPathForFilter(this.getApplicationContext(), pictureInfo);
                ImageSet imageSet = new ImageSet(pictureInfo, preview, stamp);
                currKey = ImageManager.sharedInstance().addImage(imageSet);

                // Marks that at least one new picture was loaded in this pass. This feeds the
                // first-load tutorial check.
                isLayoutBackground = true;
            }

            // Also runs when currKey is 0, which empties the slot.
            slotView.setImageKey(currKey);
        }

        // 사진 최초 선택 확인
        SharedPreferences pref = GlobalPreferences.getSharedPreferences(this);
        // The flag is only read here, never written. The tutorial flag is raised when the
        // preference is missing or true and this pass loaded a new picture.
        if (pref.getBoolean("isPictureLoadFirst", true) && isLayoutBackground) {
            this.isPictureLoadFirst = true;
        }

        // The gallery statics are reset after every sync, so the next gallery session starts with
        // no buckets, no pictures, no cells and no folder (-1).
        GalleryUtils.bucket_list.clear();
        GalleryUtils.picture_list.clear();
        for (int i = 0; i < GalleryUtils.cell_list.size(); i++) {
            GalleryUtils.cell_list.get(i).clear();
        }
        GalleryUtils.cell_list.clear();
        GalleryUtils.selected_folder = -1;

        // Runs again after the keys are assigned, so slots this pass left with key 0 are covered
        // too.
        if (layout.getType() == Layout.LayoutType.Collage || layout.getType() == Layout.LayoutType.Stitch)
            SlotManager.sharedInstance().removeEmptySlots();
    }

    /**
     * Sends the analytics for one save. Magazine layouts log only their name. Every other type
     * logs its type, its frame changes, its frame name and its background.
     */
    private void setSaveFlurryEvent(final LayoutSaveImageCreator.SaveQuality saveQuality) {
        Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
        if (layout.getType() == Layout.LayoutType.Magazine) {
            // magazine open count
            String magazineName = layout.getFlurryName();
            Map<String, String> params = GlobalLog.getParams("AllMagazines", magazineName);
            GlobalLog.logEvent("Magazine", params);
        } else {
            // collage create count
            if (layout.getType() == Layout.LayoutType.Collage) {
                Map<String, String> params = GlobalLog.getParams("Type", "FreeStyle");
                GlobalLog.logEvent("Collage", params);

                // The ratio is logged with two decimals, e.g. 0.75 gives "0.75" and 1.0 gives
                // "1.00".
                String ratio = String.format("%.2f", layout.getRatio());
                GlobalLog.logEvent("Collage", GlobalLog.getParams("Ratio", ratio));
            } else if (layout.getType() == Layout.LayoutType.Stitch) {
                Map<String, String> params = GlobalLog.getParams("Type", "Stitch");
                GlobalLog.logEvent("Collage", params);
            } else {
                Map<String, String> params = GlobalLog.getParams("Type", "Frames");
                GlobalLog.logEvent("Collage", params);

                String ratio = String.format("%.2f", layout.getRatio());
                GlobalLog.logEvent("Collage", GlobalLog.getParams("Ratio", ratio));
            }

            // collage frame adjustment count
            if (layout.getRoundness() != layout.getDefaultRoundness() && layout.getType() != Layout.LayoutType.Collage)
                GlobalLog.logEvent("Collage", GlobalLog.getParams("FrameAdjustment", "Roundness"));

            if (layout.getBorderSpacing() != layout.getDefaultBorderSpacing() && layout.getType() != Layout.LayoutType.Collage)
                GlobalLog.logEvent("Collage", GlobalLog.getParams("FrameAdjustment", "Spacing"));

            if (layout.getBorderMargin() != layout.getDefaultBorderMargin())
                GlobalLog.logEvent("Collage", GlobalLog.getParams("FrameAdjustment", "Margin"));

            if (layout.getShadowStrength() != layout.getDefaultShadowStrength())
                GlobalLog.logEvent("Collage", GlobalLog.getParams("FrameAdjustment", "Shadow"));

            // collage frame count
            String layoutName = layout.getFlurryName();
            GlobalLog.logEvent("CollageFrames", GlobalLog.getParams("AllFrames", layoutName));

            // collage background count
            Layout.LayoutBGType backgroundType = layout.getBackgroundType();
            GlobalLog.logEvent("CollageBackground", GlobalLog.getParams("Type", backgroundType.asFlurryString()));

            // A detail value is sent only for Color and Pattern backgrounds. Other types log just
            // their type above.
            if (backgroundType == Layout.LayoutBGType.Color) {
                GlobalLog.logEvent("CollageBackground", GlobalLog.getParams("Colors", layout.getBackgroundDetail()));
            } else if (backgroundType == Layout.LayoutBGType.Pattern) {
                GlobalLog.logEvent("CollageBackground", GlobalLog.getParams("Patterns", layout.getBackgroundDetail()));
            }
        }

        // Text & Stamp.
        GlobalLog.performSafety(new Runnable() {
            @Override
            public void run() {

                // Text layout.
                if (DecoLayout.text_layout.decoControlView != null) {
                    if (DecoLayout.text_layout.decoControlView.decoItemList != null) {
                        // Each text item sends its own FontStyle events plus one combined
                        // "Text_All" map at the end.
                        for (int i = 0; i < DecoLayout.text_layout.decoControlView.decoItemList.size(); i++) {
                            DecoView decoView = (DecoView) DecoLayout.text_layout.decoControlView.decoItemList.get(i);
                            TextLineManager textLineManager = decoView.getTextLineManager();

                            HashMap<String, Object> appliedTextOptions = decoView.getAppliedTextOptions();

                            Map<String, String> paramMap = new HashMap<>();

                            // Extra.
                            if (textLineManager.getLetterSpacingProgress() != 0) {
                                GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "CharacterSpacing"));
                            }
                            if (textLineManager.getLineSpacingProgress() != 0) {
                                GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "LineSpacing"));
                            }
                            // 255 is the unchanged opacity here. Any other value counts as an
                            // adjusted opacity.
                            if (textLineManager.getTextOpacity() != 255) {
                                GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "Opacity"));
                            }
                            if (decoView.getAlign() == DecoView.TextAlign.LEFT) {
                                GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "AlignLeft"));
                            } else if (decoView.getAlign() == DecoView.TextAlign.CENTER) {
                                GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "AlignCenter"));
                            } else if (decoView.getAlign() == DecoView.TextAlign.RIGHT) {
                                GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "AlignRight"));
                            }

                            // Color.
                            TextLineManager.ColorType colorType = textLineManager.getTextColorType();
                            if (colorType == TextLineManager.ColorType.SIMPLE_COLOR) {
                                boolean useRainbowPicker = false;

                                String key = "Color_Button_Index";
                                // A stored button index of -1 marks a color picked from the
                                // palette instead of a preset button. Only then is "ColorPalette"
                                // sent in place of the hex value.
                                if (appliedTextOptions.containsKey(key) && (Integer) appliedTextOptions.get(key) == -1) {
                                    paramMap.put("FontColor", "ColorPalette");
                                    useRainbowPicker = true;
                                }

                                if (!useRainbowPicker) {
                                    // The mask drops the alpha byte, so 0xFF3366CC is logged as
                                    // "#3366CC".
                                    String fontColor = String.format("#%06X", 0xFFFFFF & textLineManager.getTextColor());
                                    paramMap.put("FontColor", fontColor);
                                }
                            } else {
                                // Any color type other than SIMPLE_COLOR is logged as its pattern
                                // number, e.g. "Pattern 3".
                                String fontColor = String.format("Pattern %d", appliedTextOptions.get("Color_Pattern_Number"));
                                paramMap.put("FontColor", fontColor);
                            }

                            // Shadow & Stroke.
                            if (textLineManager.isShadow()) {
                                if (textLineManager.isShadowSoft()) {
                                    // Soft shadow.
                                    GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "SoftShadow"));
                                } else {
                                    // Solid shadow.
                                    GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "SolidShadow"));
                                }

                                String shadowColor = String.format("#%06X", 0xFFFFFF & textLineManager.getTextShadowColor());
                                paramMap.put("ShadowColor", shadowColor);
                            }
                            if (textLineManager.isStroke()) {
                                GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "Stroke"));

                                String strokeColor = String.format("#%06X", 0xFFFFFF & textLineManager.getTextStrokeColor());
                                paramMap.put("StrokeColor", strokeColor);
                            }

                            // Label.
                            if (!textLineManager.isLabel()) {
                                paramMap.put("Labels", "NoLabel");
                            } else {
                                if (textLineManager.isLabelPattern()) {
                                    String labels = String.format("Pattern %d", appliedTextOptions.get("Label_Button_Index"));
                                    paramMap.put("Labels", labels);
                                } else {
                                    paramMap.put("Labels", "ColorPalette");
                                }
                            }

                            // Text Label Opacity & Shadow.
                            if (textLineManager.getTextLabelOpacity() != 255) {
                                GlobalLog.logEvent("Text_All", GlobalLog.getParam("LabelStyle", "Opacity"));
                            }
                            // Label shadow uses the same 255 baseline as the opacity checks.
                            if (textLineManager.getTextLabelShadow() != 255) {
                                GlobalLog.logEvent("Text_All", GlobalLog.getParam("LabelStyle", "Shadow"));
                            }

                            // Input type.
                            int lineCount = textLineManager.getLineCount();
                            // Only exactly one line counts as OneLine. Any other count, including
                            // 0, is logged as MultiLine.
                            paramMap.put("InputType", lineCount == 1 ? "OneLine" : "MultiLine");

                            // Fonts.
                            String preLoad = "/system/fonts/";
                            // System fonts are logged without their directory, e.g.
                            // "/system/fonts/Roboto-Regular.ttf" becomes "Roboto-Regular.ttf" and
                            // then "Roboto-Regular" below.
                            String fontName = textLineManager.getFontName().replace(preLoad, "");

                            // Font name without extension.
                            int index = fontName.indexOf(".");
                            // The name is cut at the first dot, not the last, so "My.Font.ttf" is
                            // logged as "My". A name with no dot is kept whole.
                            if (index == -1) {
                                paramMap.put("AllFonts", fontName);
                            } else {
                                paramMap.put("AllFonts", fontName.substring(0, index));
                            }

                            // Send.
                            GlobalLog.logEvent("Text_All", paramMap);
                        }
                    }
                }

                // Stamp layout.
                for (int i = 0; i < DecoLayout.deco_list.size(); i++) {

                    // Check deco type is STAMP.
                    if (DecoLayout.deco_list.get(i).item_type == 200) {
                        // The cast relies on every item that passes the type check being a
                        // StampControlView.
                        StampInfo stampInfo = ((StampControlView) DecoLayout.deco_list.get(i)).getStampInfo();

                        // Check photo stamp & magazine stamp.
                        if (stampInfo.isMagazineItem() || stampInfo.isPhotoStamp()) {
                            // Magazine and photo stamps are not counted as stickers.
                            continue;
                        }

                        // Send event.
                        String stampCategory = stampInfo.getString("categoryFlurry");
                        String sourcePath = stampInfo.getString("sourcePath");
                        Map<String, String> params = GlobalLog.getParams("Category", stampCategory, "AllStickers", sourcePath);
                        GlobalLog.logEvent("Stickers_All", params);

                        // Send event by category.
                        int stampCategoryNumber = Integer.valueOf(stampInfo.getString("categoryNumber"));
                        String categoryName;
                        // Buckets of ten: 7 goes to _01, 15 to _02, and 20 or higher (e.g. 23) to
                        // _03. Negative numbers fall into _01.
                        if (stampCategoryNumber < 10) {
                            categoryName = "StickersCategory_01";
                        } else if (stampCategoryNumber < 20) {
                            categoryName = "StickersCategory_02";
                        } else {
                            categoryName = "StickersCategory_03";
                        }

                        Map<String, String> stampParams = GlobalLog.getParam(stampCategory, sourcePath);
                        GlobalLog.logEvent(categoryName, stampParams);
                    }
                }
            }
        });

        //Save menu
        GlobalLog.logEvent("SaveMenu", GlobalLog.getParams("SaveQuality", saveQuality.asFlurryString()));
    }

    /**
     * Only the SDCard dialog is handled. Any other index shows nothing.
     */
    private void showDialog(final Common.DialogIndex dialogIndex) {
        if (dialogIndex == Common.DialogIndex.SDCard) {
            GlobalControl.showPositiveDialog(
                    GlobalResource.getString("and_main_sdcard_title"),
                    GlobalResource.getString("and_main_sdcard_msg"),
                    GlobalResource.getString("ok"),
                    new Runnable() {
                        @Override
                        public void run() {
                            // Cleanup and finish run before the process is killed, since nothing
                            // after killProcess executes.
                            cleanUp();
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
        }
    }

    private void showDialogCompleteInstagram() {
        String msg = GlobalResource.getString("thank_you");
        FragmentBase.showDialog(getBaseContext(), msg, null, GlobalResource.getString("ok"),
                null, null, null);
    }

    /**
     * Does nothing when the tutorial layout was never created, or when the favorite tutorial key
     * no longer needs showing.
     */
    private void showHideFavoriteTutorial(final boolean shouldShow, boolean animation, boolean reset) {
        if (guideFilterFavoriteTutorialLayout == null) { return; }

        if (GuideTutorialLayout.needsToShowTutorial(GuideFilterFavoriteTutorialLayout.FILTER_FAVORITE_TUTORIAL_KEY)) {
            guideFilterFavoriteTutorialLayout.showHideLayout(shouldShow, animation, reset);
        }
    }

    private void showInAppBanner(boolean shouldShortMargin) {
        // The banner is reset and marked shown before it fades to full alpha over 0.3 s.
        subscriptionBannerLayout.setVisibility(View.GONE);
        subscriptionBannerLayout.setShown(true);

        // The short margin (10) is used when the banner pops over the sticker list. It is 100
        // otherwise. The value is applied as the bottom margin.
        int bannerTopMargin = GlobalResource.getPxInt(shouldShortMargin ? 10 : 100);

        // This cast requires the banner's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) subscriptionBannerLayout.getLayoutParams();
        bannerParams.bottomMargin = bannerTopMargin;
        subscriptionBannerLayout.setLayoutParams(bannerParams);

        GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs, List<Animator> animatorList) {
                vvhs.add(GlobalAnimator.getVVH(subscriptionBannerLayout, GlobalAnimator.getAlphaHolder(1)));
            }
        });
    }

    /**
     * Builds a new crop controller on every call. The field holds it only until its disappear
     * animation finishes.
     */
    private void showPhotoBGCropUI(final ImageSet crop) {
        float layoutRatio = controller.layout.getRatio();
        photoBGCropUIController = new PhotoBGCropUIController(this, edit_activity_base_layout, layoutRatio,
                crop);
        photoBGCropUIController.setDelegate(new PhotoBGCropUIController.PhotoBGCropDelegate() {

            @Override
            public void onButtonClicked(boolean cancelled, final Bitmap imageBitmap) {
                // The image is applied and the adjust reset is enabled only on confirm. Cancel
                // just closes the crop UI.
                if (!cancelled) {
                    // Apply background.
                    controller.changeLayoutBackground(Layout.LayoutBGType.Image, imageBitmap, -1, null);

                    // Refresh.
                    controller.refreshBackground();

                    // Enable adjust reset button.
                    subviewController.setAdjustResetButtonEnabled(true);
                }

                // The field is cleared inside the completion, so it stays valid while the
                // disappear animation runs. The background sub menu is switched off in both the
                // confirm and cancel cases.
                photoBGCropUIController.disappear(new Executor() {
                    @Override
                    public void execute() {
                        bottomMenuController.frameSubOff(bottomMenuController.getBottomBarSubBgButtonId());
                        photoBGCropUIController = null;
                    }
                });
            }
        });
    }

    /**
     * The category layout is created and added to the base layout only once. Later calls only
     * toggle it.
     */
    private void showStickerCategory() {
        if (stickerCategoryLayout == null) {
            // Lazy loading.
            stickerCategoryLayout = StickerCategoryLayout.newSharedCategoryLayout(this);
            stickerCategoryLayout.setOnStickerCategoryDelegate(new StickerCategoryLayout.OnStickerCategoryEventListener() {
                @Override
                public void onStickerCategoryCloseButtonClicked() {
                    stickerCategoryLayout.toggleLayoutState(false, false);
                }

                @Override
                public void onStickerCategoryInAppBannerClicked(StickerCategoryLayout stickerCategoryLayout) {
                    // The banner click opens the subscription screen for the sticker item.
                    createAndShowSubscriptionLayout("Stickers", "moldiv.iap006.sticker");
                }

                @Override
                public void onStickerCategoryItemClicked(int categoryid, int stampIndex) {
                    // The layout closes in the callback once the stamp is added, using a 0.3
                    // duration.
                    DecoLayout.stamp_layout.addStamp(getApplicationContext(), categoryid, stampIndex, new Runnable() {
                        @Override
                        public void run() {

                            // Close layout.
                            stickerCategoryLayout.toggleLayoutState(false, false);

                        }
                    }, 0.3f);

                    // In-app banner.
                    if (hasPremiumSticker() && subscriptionBannerLayout != null) {
                        // Pop banner.
                        if (subscriptionBannerLayout.isShown()) {
                            subscriptionBannerLayout.animatePopWithCompletion(null);
                        }

                        // Show banner.
                        else {
                            showInAppBanner(true);
                        }
                    }
                }
            });
            edit_activity_base_layout.addView(stickerCategoryLayout);
        }

        toggleCategoryLayout(true);
    }

    /**
     * Expects stickerCategoryLayout to exist already. Only the base layout is null-checked.
     */
    private void showStickerCategoryLayoutWithCapture() {
        if (edit_activity_base_layout == null) { return; }

        // Captured bitmap.
        Bitmap capturedBitmap = takeScreenShot(true);

        // Menu layout heights (not used further).
        findViewById(R.id.menu_sub_layout).getHeight();
        findViewById(R.id.main_menu_layout).getHeight();

        // Notify.
        stickerCategoryLayout.bringToFront();
        stickerCategoryLayout.setBackgroundBitmap(capturedBitmap);
        stickerCategoryLayout.toggleLayoutState(false, true);

    }

}
