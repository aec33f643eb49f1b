package com.privodex.Moldiv.collage.edit;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.collage.CollageFeature;
import com.privodex.Moldiv.collage.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.collage.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.edit.PhotoEditActivity;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.MainActivity;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.JNICanvas;
import com.privodex.aimg.edit.BasicEditor;
import com.privodex.aimg.engine.BitmapJavaEngine;
import com.privodex.app.AppThread;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.support.social.SocialSaveView;
import com.privodex.support.social.SocialSharePromotionView;
import com.privodex.support.social.SocialViewManager;
import com.privodex.support.social.SocialViewable;
import com.privodex.ui.TutorialLayout;
import com.privodex.ui.guide.GuideManager;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.app.ControlActivity;

import java.io.File;
import java.util.Map;

public class EditActivity extends ControlActivity implements SlotManager.SlotManagerDelegate, LayoutViewController.LayoutViewControllerDelegate, SpoidIndicatorDelegate,
BottomMenuController.BottomMenuControllerDelegate, DecoLayoutDelegate, EditArea, WrapView.WrapViewEventDelegate, SaveMenuController.SaveMenuDelegate,
TextInfoDelegate, EmptyViewDelegate, SubviewController.OnSubButtonClickListener, StampLayout.UpgradeStampDelegate, SocialViewManager.OnEventListener,
FilterThemeLayout.EventListener, SubscriptionLayout.OnSubscriptionEventListener, TutorialLayout.OnCloseListener
{
    /**
     * Reset to 1 when leaving the share screen by HOME or EDIT.
     */
    public static  int      cachedStitchViewOffset      = 1;
    private static String   SHARED_KEY;

    private BottomMenuController    bottomMenuController = null;
    public LayoutViewController     controller = null;
    private SaveMenuController      saveMenuController = null;
    private FilterThemeLayout       filterListLayout;

    private RelativeLayout      edit_activity_base_layout;
    private TextView            text_info;
    private ImageView           empty_view;

    private DecoLayout          deco_layout;

    private SubscriptionBannerLayout subscriptionBannerLayout;

    /**
     * Static and shared, so it is reachable from outside any one activity instance.
     */
    public static SubviewController subviewController = null;
    private SocialViewManager       socialViewManager;

    private boolean isBackEnabled = false;

    /**
     * Static, so the last page survives recreation of the activity. showTapHere passes it on.
     */
    public static EditActivity.EditMode current_main_page = EditActivity.EditMode.Frame;
    public static String previousLayoutName = new String("Empty");

    public enum DetailEditMode {
        None, Filter, Rotate
    }

    public enum EditMode {
        Frame, Text, Stamp
    }

    public enum TouchBlockArea {
        ALL, BottomMenu
    }

    private DetailEditMode currentDetailEditMode = DetailEditMode.None;

    /* Tutorial */
    private Runnable            tutorialCompletionRunnable;
    private TutorialLayout      tutorialLayout;

    @Override
    public void setTextInfo(String text, TextPosition position) {
        float set_position;
        Rect rect =  getCurrentArea(false);

        if(position.equals(TextPosition.Top)) {
            // Top places the text at 40% of the area's vertical center.
            set_position = rect.centerY() * 0.4f;
        }
        else if(position.equals(TextPosition.Bottom)) {

            // 필터 시크바가 위로
            if(currentDetailEditMode == DetailEditMode.Filter &&
                    filterListLayout.seekBarLayout != null &&
                    filterListLayout.seekBarLayout.isShown())
            {
                Rect seekBarRect = new Rect();
                filterListLayout.seekBarLayout.getGlobalVisibleRect(seekBarRect);
                // While the filter seek bar is visible, the usable area ends at the seek bar's
                // top, so bottom text is not placed behind it.
                if(rect.bottom > seekBarRect.top) {
                    rect.bottom = seekBarRect.top;
                }
            }

            // Bottom places the text at 90% of the area's bottom. It moves up by a further 70
            // units, converted to px, while the subscription banner is shown.
            set_position = rect.bottom * 0.9f;

            if(subscriptionBannerLayout != null && subscriptionBannerLayout.isShown()) {
                set_position -= GlobalResource.getPxInt(70.0f);
            }
        }
        else {
            // Any other position centers the text vertically in the area.
            set_position = rect.centerY() - (text_info.getHeight() / 2);
        }

        text_info.setY(set_position);
        text_info.setText(text + " ");
    }

    @Override
    public void setToggleEmptyView(boolean isShown, float alpha, View.OnTouchListener touchListener) {
        if (isShown) {
            empty_view.setAlpha(alpha);
            // The fade runs only when visibility actually changes. Alpha and the touch listener
            // are updated on every call to show.
            if (!empty_view.isShown()) {
                empty_view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
                empty_view.setVisibility(View.VISIBLE);
            }

            empty_view.invalidate();
            empty_view.setOnTouchListener(touchListener);
        } else {
            if (empty_view.isShown()) {
                empty_view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
                empty_view.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void showCollageTutorial(Runnable collageTutorialDelegate) {
        // Collage
        TutorialLayout collageTutorialLayout = null;
        // The tutorial is built only if the "collage" guide flag is not yet set. Otherwise a null
        // layout is passed on, which runs the completion at once.
        if (!GuideManager.getManager().getBoolValue(this, "collage")) {
            String collageTutorialIdName = (GlobalFeature.getScreenType().isTablet()
                            ? "tutorial_collage_layout_tablet"
                            : "tutorial_collage_layout");
            collageTutorialLayout = new TutorialLayout(this, collageTutorialIdName, "tutorial_close_image_view");
            collageTutorialLayout.key = "collage";

            // The scale maps the base layout's longer side to 400 px for the blurred screenshot.
            // For example, 1080x1920 gives 400/1920 ≈ 0.208, about 225x400. The layout must
            // already be measured.
            float scale = 400.0f / (float) Math.max(edit_activity_base_layout.getWidth(), edit_activity_base_layout.getHeight());

            collageTutorialLayout.setBackgroundBitmap(
                    BitmapJavaEngine.getBlurredScreenShot(
                            edit_activity_base_layout, scale, 0, 0, 0,
                            0.3f));
        }

        if (collageTutorialLayout != null) {
            showCollageTutorial(collageTutorialDelegate, collageTutorialLayout, edit_activity_base_layout);
        }
        else {
            showCollageTutorial(collageTutorialDelegate, null, edit_activity_base_layout);
        }
    }

    public void showCollageTutorial(Runnable tutorialCompletionRunnable, TutorialLayout tutorialLayout, ViewGroup rootView) {
        // A null runnable keeps any completion stored earlier rather than clearing it.
        if (tutorialCompletionRunnable != null) { this.tutorialCompletionRunnable = tutorialCompletionRunnable; }

        // With no tutorial to show, the stored completion runs immediately and is cleared, so it
        // runs at most once here.
        if (tutorialLayout == null || GuideManager.getManager().getBoolValue(this, tutorialLayout.key)) {
            if (this.tutorialCompletionRunnable != null) { this.tutorialCompletionRunnable.run(); }
            this.tutorialCompletionRunnable = null;
        }
        else {
            // Otherwise the completion stays stored while the tutorial is on screen, and this
            // activity listens for its close.
            this.tutorialLayout = tutorialLayout;
            this.tutorialLayout.setOnCloseListener(this);
            rootView.addView(this.tutorialLayout);
            this.tutorialLayout.showTutorial(null);
        }
    }

    @Override
    public void showPopupMenuAtSlot(int slot)
    {
        // Only one popup at a time, and none while the stamp shop is open.
        if (PopupMenu.isPopupMenuShowing || deco_layout.isShownStampShop()) { return; }

        subviewController.hideShuffleTapHere();
        subviewController.hideTapHere();

        // Single taps on slots stay disabled from here on while this popup is open.
        SlotManager.sharedInstance().setSlotSingleTapEnabled(false);

        View LayoutViewContainer = controller.wrapView;
        SlotView slotView = SlotManager.sharedInstance().getSlot(slot);

        // Converts the slot's center from slot-local to screen-space coordinates by adding the
        // offsets of the wrap view, the controller view and the slot.
        PointF centerPoint = slotView.getCenterPoint();
        centerPoint.set(
                centerPoint.x + LayoutViewContainer.getX() + controller.view.getX() + slotView.getX(),
                centerPoint.y + LayoutViewContainer.getY() + controller.view.getY() + slotView.getY());

        //  현재 상태의 LayoutViewContainer 에 적용되어 있는 Scale 값에 의해서 위치가 보정되어야 함.
        if (LayoutViewContainer.getScaleX() != 1.0f || LayoutViewContainer.getScaleY() != 1.0f) {
            // Applies the wrap view's current scale about its own center. For example, at scale
            // 0.5 with center (500, 500), a point at (700, 500) maps to (600, 500).
            Matrix matrix = new Matrix();
            matrix.postScale(
                    LayoutViewContainer.getScaleX(), LayoutViewContainer.getScaleY(),
                    LayoutViewContainer.getX() + LayoutViewContainer.getWidth() / 2.0f,
                    LayoutViewContainer.getY() + LayoutViewContainer.getHeight() / 2.0f);

            //  적용해야 할 포인트 할당.
            float[] points = new float[] {centerPoint.x, centerPoint.y};
            matrix.mapPoints(points);

            centerPoint.set(points[0], points[1]);
        }

        PopupMenu popupMenu = new PopupMenu(getApplicationContext());
        Rect eventRectBeforeShown = new Rect();
        controller.view.getGlobalVisibleRect(eventRectBeforeShown);

        RectF eventRectBeforeShownF = new RectF(eventRectBeforeShown);
        Matrix matrix = new Matrix();
        // Shrinks the controller's visible rect to 90% around its center. For example, (0, 0,
        // 1000, 1000) becomes (50, 50, 950, 950).
        matrix.postScale(0.9f, 0.9f, eventRectBeforeShown.centerX(), eventRectBeforeShown.centerY());
        matrix.mapRect(eventRectBeforeShownF);

        eventRectBeforeShown.set(                   // shownRect
                (int) eventRectBeforeShownF.left,
                (int) eventRectBeforeShownF.top,
                (int) eventRectBeforeShownF.right,
                (int) eventRectBeforeShownF.bottom);
        Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
        // The last argument is true when the slot holds no image, meaning image key 0.
        popupMenu.setMenuType(this, layout.getType(), layout.getNumberOfSlots(), (slotView.getImageKey() == 0));
        // The anchor is a 20 px square centered on the slot's center point.
        popupMenu.setShowRect(
                new Rect(
                        (int) centerPoint.x - 10,
                        (int) centerPoint.y - 10,
                        (int) centerPoint.x + 10,
                        (int) centerPoint.y + 10),
                eventRectBeforeShown);

        popupMenu.setDelegate(popupMenuActionHandler);
        popupMenu.setSlotNumber(slot);
        subviewController.addViewOnPopupMenuLayer(popupMenu);
        popupMenu.showAnimate();
    }

    public void showSocialViewManager() {
        // Input stays blocked from here until the share view finishes showing. Every path through
        // the delayed run ends ignoring, so begin and end stay paired.
        GlobalInteraction.beginIgnoringAllEvents();

        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // The manager can be cleared by a BACK event before the delayed run fires.
                if (socialViewManager != null)
                {
                    socialViewManager.getSocialViewable().showShareViewAnimated(new Runnable() {
                        @Override
                        public void run() {
                            checkImageShareCount();
                            GlobalInteraction.endIgnoringAllEvents();
                        }
                    });
                }
                else {
                    GlobalInteraction.endIgnoringAllEvents();
                }
            }
        }, 0.3f);
    }

    public void showTapHere() {
        subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
    }

    @Override
    public void slotTouchBegin() {
        // Paired with slotTouchEnded. While a slot is touched, the bottom menu and deco items take
        // no input.
        mainTouchBlock(true, TouchBlockArea.BottomMenu);
        DecoLayout.setInteractionEnabled(false);
    }

    @Override
    public void slotTouchEnded() {
        mainTouchBlock(false, TouchBlockArea.BottomMenu);
        DecoLayout.setInteractionEnabled(true);
    }

    @Override
    public void socialViewManagerOnEvented(SocialViewManager socialViewManager, SocialViewManager.Event event) {
        // Static state outlives this activity, so leaving the share screen by HOME or EDIT resets
        // menu, frame, deco, slot, layout and image state here. The next collage then starts from
        // the defaults.
        Runnable cleanUpRunnable = new Runnable() {
            @Override
            public void run() {
                EditActivity.this.socialViewManager = null;

                /* Menu Reset */
                BottomMenuController.selectedBgPagePosition = 0;
                BottomMenuController.isPremiumPage = false;
                BottomMenuController.free_item_position = -1;
                BottomMenuController.premium_item_position = -1;
                BottomMenuController.free_page_position = 0;
                BottomMenuController.premium_page_position = 0;
                BottomMenuController.free_page_selected_position = 0;
                BottomMenuController.premium_page_selected_position = 0;
                EditActivity.cachedStitchViewOffset = 1;
                EditActivity.previousLayoutName = new String("Empty");
                SubviewController.setShuffleButtonEnableStatus(false);
                SubviewController.setResetButtonEnableStatus(false);

                DecoParentLayout.cleanRatioValues();

                CollageActivity.currentFramePagePosition = 0;
                CollageActivity.cachedFrameItemPosition = -1;
                CollageActivity.cachedMagazineScrollY = 0;
                CollageActivity.selectedFramePagePosition = 0;
                CollageActivity.selectedFrameItemPosition = -99;
                CollageActivity.selectedMagazineItemPosition = -99;
                CollageActivity.shuffledMagazineItemPosition = -99;

                JNICanvas.nativeClearPhotoBGImage();                             // 먼저 제거
                DecoLayout.cleanAllDecoItems(getApplicationContext());
                SlotManager.sharedInstance().reset();
                LayoutManager.sharedInstance().reset();
                ImageManager.sharedInstance().reset();

                // Runs last, after every shared manager has been reset.
                cleanUp();
            }
        };

        if (event == SocialViewManager.Event.BACK) {
            socialViewManager.getSocialViewable().hideShareViewAnimated(new Runnable() {
                @Override
                public void run() {
                    // Inside these callbacks, socialViewManager is the method parameter, not the
                    // field. Nulling the field just below does not stop the release.
                    socialViewManager.releaseSocialViewable();
                }
            });

            this.socialViewManager = null;

            setToggleEmptyView(false, 0, null);
            bottomMenuController.toggleBottomMenu(true);
            saveMenuController.toggleSaveSizeLayout(false);

            subviewController.hideBlurImageView(controller);

            /* 셔플, back 버튼 상태 갱신 */
            if (current_main_page == EditMode.Frame) {
                subviewController.setShuffleButtonHidden(false, true);
                subviewController.setAdjustResetButtonHidden(false, true);
            }
        }
        else if (event == SocialViewManager.Event.HOME) {
            cleanUpRunnable.run();

            Intent intent = new Intent(this, MainActivity.class);
            // MainActivity reopens in the magazine or collage entry, matching the current mode.
            intent.putExtra("start", CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE ? "magazine" : "collage");

            CollageFeature.activityClear(this);
            startActivity(intent);

            // The transition override follows finish() so it applies to this exit.
            finish();

            //  애니메이션 업데이트.
            overridePendingTransition(
                    GlobalResource.getId("anim", "control_activity_left_in"),
                    GlobalResource.getId("anim", "control_activity_right_out"));
        }
        else if (event == SocialViewManager.Event.EDIT) {
            // The editor opens the saved original file, not the processed thumbnail.
            Uri contentUri = Uri.fromFile(new File(socialViewManager.getOriginalFilePath()));

            final Intent shareIntent = new Intent(this, PhotoEditActivity.class);
            shareIntent.setType("image/jpeg");

            shareIntent.setAction(Intent.ACTION_VIEW);
            shareIntent.setData(contentUri);

            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Collage");
            shareIntent.putExtra("Orientation", 0);
            shareIntent.putExtra("SharedKey", SHARED_KEY);
            shareIntent.putExtra("EntranceType", BasicEditor.EntranceType.HOME.asString());

            shareIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            shareIntent.setClass(this, PhotoEditActivity.class);

            CollageFeature.activityClear(this);
            if (socialViewManager.getSocialViewable().getView().getParent() != null) {
                shareIntent.putExtra("FinishAfterTransition", EditActivity.class);

                // This reads the field before cleanUpRunnable below sets it to null, so the
                // thumbnail frame must be taken first. The cast assumes the viewable is a
                // SocialSaveView whenever its view is attached.
                RectF thumbnailViewFrame = ((SocialSaveView) this.socialViewManager.getSocialViewable()).getProcessedThumbnailViewFrame();
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) thumbnailViewFrame.width(), (int) thumbnailViewFrame.height());

                final ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(layoutParams);
                imageView.setX(thumbnailViewFrame.left );
                // Places the placeholder over the processed thumbnail in this layout's
                // coordinates. The top cutout inset is subtracted from the frame's top.
                imageView.setY(thumbnailViewFrame.top - GlobalFeature.getCutoutInsetTop());

                edit_activity_base_layout.addView(imageView);

                cleanUpRunnable.run();

                // The scene transition is started in a deferred run, after the placeholder has
                // been added. The placeholder and the started activity share SHARED_KEY as the
                // transition name.
                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        Pair[] pairs = new Pair[1];
                        pairs[0] = Pair.create(imageView, SHARED_KEY);
                        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(EditActivity.this, pairs);
                        ActivityCompat.startActivity(EditActivity.this, shareIntent, activityOptions.toBundle());
                    }
                }, 0.01f);
            }
            else {
                cleanUpRunnable.run();
                // setFlags replaces the earlier FLAG_ACTIVITY_SINGLE_TOP, so this path starts the
                // editor with only the no-animation flag.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(shareIntent);
                finishAfterTransition();
            }
        }
        else if (event == SocialViewManager.Event.SAVE_COMPLETED) {
            showSocialViewManager();
        }
    }

    @Override
    public void socialViewManagerViewOnEvented(SocialViewManager sharedSettingLayoutManager, SocialViewable.Event event, final Map<String, Object> params) {
        // SAVED and NONE are deliberately not logged. All other events log a SaveMenu entry.
        if (event == SocialViewable.Event.SAVED || event ==  SocialViewable.Event.NONE) {
            // No log for these events
        }
        else {
            if (event == SocialViewable.Event.PROMOTION)
            {
                GlobalLog.logEvent("PromotionPlatform", GlobalLog.getParams("Route", "Save"));

                // PROMOTION events must carry a String under "value" in params.
                String key = (String) params.get("value");
                GlobalLog.logEvent("PromotionPlatform", GlobalLog.getParams("Save", SocialSharePromotionView.getLogName(key)));
            }

            GlobalLog.logEvent("SaveMenu", GlobalLog.getParams("SaveMenu", event.asLogName()));
        }
    }

}
