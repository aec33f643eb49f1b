package com.privodex.Moldiv.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.TextLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.text.TextSeekbarSpoidView_Indicator;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.gallery.sub.MemCache;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.model.Layout.LayoutType;
import com.privodex.Moldiv.layout.model.MagazineElement;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.Util;
import com.privodex.Moldiv.save.ProgressChangeExecutor;
import com.privodex.Util.Executor;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.Size;
import com.privodex.Util.animation.SlotShuffleAnimation;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.others.JBAnimator;
import com.privodex.social.ui.JBSocialSaveView;
import com.privodex.social.ui.JBSocialViewManager;

import java.util.ArrayList;

/**
 * Editor screen for a chosen layout. Static fields carry state between editor instances and the
 * collage screen.
 */
public class EditActivity extends JBCActivity implements SlotManager.SlotManagerDelegate, LayoutViewController.LayoutViewControllerDelegate, SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate, DecoLayoutDelegate, EditArea, WrapView.WrapViewEventDelegate, SaveMenuController.SaveMenuDelegate, TextInfoDelegate, EmptyViewDelegate, TextLayout.GetKeyboardHeightDelegate, SubviewController.OnSubButtonClickListener, StampLayout.UpgradeStampDelegate, JBSocialViewManager.OnEventListener, JBCAbstractInAppView.OnInAppViewListener, FilterThemeLayout.EventListener, ShopView.OnListener {

    // Edit Activity
    public static EditActivity globalAccess = null;
    private boolean isBackEnabled = false;

    // ### View ### //
    public static SubviewController subviewController = null;

    // Layout View
    public LayoutViewController controller = null;

    // Deco
    private DecoLayout deco_layout;
    private TextSeekbarSpoidView_Indicator spoid_indicator;
    private RelativeLayout edit_activity_base_layout;

    // ### Screen Shot ### //
    private static Bitmap cachedScreenShot = null;

    // Social View
    private JBSocialViewManager socialViewManager;

    // Main Page Selector
    public static EditMode current_main_page = EditMode.Frame;
    private RelativeLayout layout_area;

    // Name of the layout shown before leaving the editor
    public static String previousLayoutName = new String("Empty");

    // Cached Stitch View Offset
    public static int cachedStitchViewOffset = 1;

    // Main Touch Block
    private BottomMenuController bottomMenuController = null;
    private ImageView mainTouchBlockerView = null;
    /**
     * Set in changeLayoutWithAnimation to the number of non-null slots being shown.
     */
    int completedSlotAnimationCounter = 0;

    private ViewTreeObserver.OnGlobalLayoutListener getKeyboardHeightListener = null;
    private boolean keyboardHeightListenerCalled = false;

    private boolean isPictureLoadFirst;
    private boolean isCollageFirst;

    public enum EditMode {
        Frame,
        Text,
        Stamp
    }

    public enum TouchBlockArea {
        ALL,
        BottomMenu
    }

    // Should Stitch Really Scroll?
    public static boolean shouldStitchScroll = true;

    /**
     * Ignores all input, fades the save view in over the layout, then saves. Input is ignored
     * until onSaveFinished ends it.
     */
    private void addSocialSaveView(final Bitmap thumbnailImage, final LayoutSaveImageCreator.SaveQuality quality, final Size<Integer> viewSize) {

        // set ignoring all events
        JBCInteraction.beginIgnoringAllEvents();

        final JBSocialSaveView saveView = new JBSocialSaveView(getApplicationContext(), edit_activity_base_layout, JBSocialSaveView.Mode.THUMBNAIL);
        // Magazine layouts log the route "Magazine"; every other type logs "Collage".
        saveView.setLogRouteAndSendFlurry((controller.layout.getType() == Layout.LayoutType.Magazine) ? "Magazine" : "Collage");


        final ArrayList<Animator> animatorList = new ArrayList<Animator>();

        final Runnable completion = new Runnable() {

            @Override
            public void run() {

                LayoutSaveImageCreator.saveCurrentLayout(EditActivity.this, controller, quality, viewSize, new ProgressChangeExecutor() {
                    @Override
                    public void execute(int progress) {
                        // Progress arrives as a percentage and the save view takes a fraction. For
                        // example, 50 becomes 0.5F.
                        saveView.setSaveProgress(0.01F * progress, true);
                    }

                    @Override
                    public void executeWithCompletion(int progress, Runnable completion) {
                        saveView.setSaveProgress(0.01F * progress, true, completion);
                    }
                },
                new LayoutSaveImageCreator.SaveCurrentLayoutCallback() {
                    @Override
                    public void onSaveFinished(String savePath) {
                        socialViewManager.setOriginalBitmap(null, savePath, null);

                        // end ignoring all events
                        JBCInteraction.endIgnoringAllEvents();
                    }
                });
            }
        };

        // set up the save view and fade it in, then save
        new Runnable() {

            @Override
            public void run() {

                // Copies the wrap view's layout params so the save view covers the same area.
                saveView.setLayoutParams(controller.wrapView.getLayoutParams());
                saveView.setProcessedThumbnail(thumbnailImage, null);
                saveView.setAlpha(0);

                saveView.setShareEditButtonMode(JBSocialSaveView.EditButtonMode.NONE);

                // Created before the fade starts, so the manager exists by the time onSaveFinished
                // uses it.
                socialViewManager = new JBSocialViewManager(edit_activity_base_layout, saveView, thumbnailImage);
                socialViewManager.setListener(EditActivity.this);

                ObjectAnimator alphaAnimator = JBAnimator.getObjectAnimator(saveView, new PropertyValuesHolder[]{JBAnimator.getAlphaHolder(1.0F)});
                animatorList.add(alphaAnimator);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorList);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Saving starts only after the fade-in ends.
                        completion.run();
                    }
                });
                animatorSet.start();
            }
        }.run();
    }

    /**
     * Prepares the editor once the layout appears. It picks a first-run or a normal finish step
     * and animates the slots in with the new images.
     */
    private void afterViewAppear(final Layout l) {

        // 에디터 화면 보여줄 준비
        subviewController.setScreenShotViewVisibility(View.INVISIBLE);

        // The bottom menu is toggled off only on Jelly Bean and later, and only when the intent
        // carries a true "SaveActivity" extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (getIntent().hasExtra("SaveActivity") && getIntent().getExtras().getBoolean("SaveActivity")) {
                this.bottomMenuController.toggleBottomMenu(false);
            }
        }

        // The screenshot view drops its image before the bitmap is recycled, so it is never drawn
        // from a recycled bitmap.
        if (EditActivity.cachedScreenShot != null) {
            EditActivity.subviewController.setScreenShotViewImage(null);
            EditActivity.cachedScreenShot.recycle();
            EditActivity.cachedScreenShot = null;
        }

        final Executor addDecoItem = new Executor() {

            @Override
            public void execute() {
                EditActivity.this.deco_layout.addDecoItems(EditActivity.this.controller);
            }
        };

        Executor finish_execute;

        // 처음 실행했을때
        if (isPictureLoadFirst) {

            final LayoutType layoutType = l.getType();

            finish_execute = new Executor() {

                @Override
                public void execute() {

                    if (LayoutManager.sharedInstance().getCurrentLayout().getType() == LayoutType.Stitch) {
                        addDecoItem.execute();
                    }

                    if (layoutType != LayoutType.Stitch && layoutType != LayoutType.Collage) {

                        // PopupMenu
                        showPopupMenuAtSlot(SlotManager.sharedInstance().getfirstImageFilledSlotNumber());
                        PopupMenu.currentPopupMenu.setTouchEnabled(false);
                        EditActivity.this.mainTouchBlock(true, TouchBlockArea.ALL);
                    }

                    // Hide Main Touch Block;
                    EditActivity.this.mainTouchBlock(false, TouchBlockArea.ALL);

                    if (PopupMenu.currentPopupMenu != null) {
                        PopupMenu.currentPopupMenu.setTouchEnabled(true);
                    }

                    if (layoutType == LayoutType.Collage && isCollageFirst) {

                        setToggleEmptyView(true, 0.7F, Util.none_listener);
                        toggleCollageTutorialAnimation(true);
                    }

                    // Clears the stored first-run flag. This instance's isPictureLoadFirst field
                    // keeps its value.
                    Common.editor.putBoolean("isPictureLoadFirst", false);
                    Common.editor.commit();

                    EditActivity.subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
                }
            };

        }

        // 생성일 때
        else {

            final LayoutType layoutType = l.getType();

            finish_execute = new Executor() {

                @Override
                public void execute() {

                    // Hide Main Touch Block;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EditActivity.this.mainTouchBlock(false, TouchBlockArea.ALL);
                        }
                    });

                    EditActivity.subviewController.showTapHere(getApplicationContext(), controller, true, current_main_page);

                    if (layoutType == LayoutType.Stitch) {
                        addDecoItem.execute();
                    }

                    // 콜라지 튜토리얼
                    else if (layoutType == LayoutType.Collage && isCollageFirst) {

                        setToggleEmptyView(true, 0.7F, Util.none_listener);
                        toggleCollageTutorialAnimation(true);
                    }
                }
            };
        }

        // Animate Layout Appearance
        SlotManager.sharedInstance().animateAppearSlotsWithNewImage(l, controller, new ProgressChangeExecutor() {

            @Override
            public void execute(final int progress) {

                // View updates in the progress callback go through runOnUiThread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // 0: 로딩 표시 추가, 100: 로딩 표시 제거
                        if (progress == 0) {
                            subviewController.setLoadProgressVisibility(View.VISIBLE);
                        }

                        // set Progress
                        subviewController.setLoadProgressValue(progress);

                        if (progress == 100) {

                            // Hides the load indicator 500 ms after progress reaches 100.
                            new Handler() {

                                @Override
                                public void handleMessage(Message msg) {

                                    // cleanUp may null the static subviewController during the 500
                                    // ms delay.
                                    if (subviewController != null)
                                        subviewController.setLoadProgressVisibility(View.INVISIBLE);
                                }

                            }.sendEmptyMessageDelayed(0, 500);
                        }
                    }

                });
            };

            @Override
            public void executeWithCompletion(int progress, Runnable completion) {
            };

        }, finish_execute);

        // test stitch deco add
        if (LayoutManager.sharedInstance().getCurrentLayout().getType() != LayoutType.Stitch) {
            addDecoItem.execute();
        }
    }

    /**
     * Stores the frame or magazine position so the collage screen can reselect it, tears down the
     * editor and returns to CollageActivity.
     */
    private void backToMainActivity() {

        // 클래식
        if (CollageActivity.currentMode == CollageActivity.FunctionMode.CLASSIC) {

            // Set Which Frame Should Be Shown
            int currentLayoutNumber = LayoutManager.sharedInstance().getCurrentLayoutNumber();
            // Frame pages hold 20 layouts each. For example, layout 45 gives page 2, item 5.
            int pageNumber = currentLayoutNumber / 20;
            int itemNumber = currentLayoutNumber % 20;

            CollageActivity.currentFramePagePosition = pageNumber;
            CollageActivity.selectedFramePagePosition = pageNumber;
            CollageActivity.selectedFrameItemPosition = itemNumber;
        }

        // 매거진
        else if (CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE) {

            int currentMagazineLayoutNumber = LayoutManager.sharedInstance().getCurrentMagazineLayoutNumber();
            CollageActivity.shuffledMagazineItemPosition = currentMagazineLayoutNumber;
        }

        current_main_page = EditMode.Frame;

        // If back is not enabled, cleanUp does nothing, but navigation still happens.
        cleanUp();

        startActivity(new Intent(getApplicationContext(), CollageActivity.class));
        finish();

        // The transition is overridden after finish() so the editor leaves with the push-down
        // animation.
        overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
    }

    /**
     * Swaps the current layout view for the next layout and animates the slots from their old
     * positions. Input is blocked and back is disabled until the new view is laid out.
     */
    private void changeLayoutWithAnimation(Layout layout, final boolean randomVariation, boolean shouldShuffleSlots, boolean shouldKeepSlotImages, final boolean resetMagazine, final Executor executor) {

        // 튜토리얼 말풍선 숨기기
        subviewController.hideTapHere();

        // Show Main Touch Block;
        mainTouchBlock(true, TouchBlockArea.ALL);

        //테마 보기 가능설정
        isBackEnabled = false;

        final Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

        // Array to Hold View's X & Y
        final ArrayList<RectF> rectArray = new ArrayList<RectF>();

        // Null slots are skipped, so a rect's index matches its slot number only when every
        // earlier slot exists. These rects are the start positions for the shuffle animation
        // later.
        for (int i = 0; i < currentLayout.getNumberOfSlots(); i++) {

            SlotView currentSlotView = SlotManager.sharedInstance().getSlot(i);

            if (currentSlotView == null) {
                continue;
            }

            float x = currentSlotView.getTranslationX();
            float y = currentSlotView.getTranslationY();

            rectArray.add(new RectF(x, y, x + currentSlotView.getWidth(), y + currentSlotView.getHeight()));
        }

        // Shuffle Slots, or Return All Slots to Original Position
        if (shouldShuffleSlots) {

            SlotManager.sharedInstance().shuffleSlot();
        } else {

            SlotManager.sharedInstance().allSlotReturnToOriginalPosition();
        }

        // Remove All Slots
        controller.wrapView.removeView(deco_layout.deco_layout);
        layout_area.removeView(controller.wrapView);

        Layout nextLayout = null;

        // Get Next Layout
        SlotManager.sharedInstance().setSlotDrawingCache(false);  // 비활성화

        if (layout.getType() == LayoutType.Magazine) {

            nextLayout = LayoutManager.sharedInstance().selectMagazineLayout(layout.getNumber(), shouldKeepSlotImages);
        } else {

            // selectLayout takes a zero-based index, hence getNumber() - 1. Magazine layouts pass
            // their number unchanged.
            nextLayout = LayoutManager.sharedInstance().selectLayout(layout.getNumber() - 1, shouldKeepSlotImages);
        }

        // Create Layout View
        controller = LayoutViewControllerCreator.createLayoutView(this, nextLayout);

        controller.setDelegate(this);
        controller.setEditArea(this);

        layout_area.addView(controller.wrapView, 0);

        // The new wrap view fills layout_area and is centered in it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        controller.wrapView.setLayoutParams(params);
        controller.refreshViewSize();

        bottomMenuController.setLayoutViewController(controller);

        // Apply Random Variation
        if (randomVariation && nextLayout.getNumberOfVariations() > 0) {

            LayoutManager.sharedInstance().applyRandomVariation(nextLayout);
        }

        // Reset Slot Zoom After Refresh
        controller.setExecutorForSlotRefreshFinish(new Executor() {

            @Override
            public void execute() {

                SlotManager.sharedInstance().allSlotZoomReset();
            }
        });

        controller.refreshBackground();
        controller.refreshView();

        controller.wrapView.setEventDelegate(this);

        // Decos and slot animations need the new view to be laid out first. The listener removes
        // itself so this block runs once per layout change.
        controller.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // removeGlobalLayoutListener
                OSVersionException.removeOnGlobalLayoutListener(controller.view, this);

                EditActivity.this.deco_layout.changeController(controller);
                EditActivity.this.deco_layout.addDecoItems(controller);

                final Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
                final int numberOfItems = currentLayout.getNumberOfSlots();
                final AnimationSet slotShuffleAnimationSet = new AnimationSet(false);

                // Magazine attachments are replaced only when resetMagazine is set, and re-added
                // only if the new layout is a Magazine.
                if (resetMagazine) {

                    DecoLayout.stamp_layout.removeAllMagazineAttachments();

                    if (currentLayout.getType() == LayoutType.Magazine) {

                        DecoLayout.stamp_layout.addMagazineAttachments(currentLayout.getMagazineAttachments());
                    }
                }

                // The counter counts only non-null slots. It is filled synchronously in this loop,
                // before any animation ends.
                completedSlotAnimationCounter = 0;

                for (int i = 0; i < numberOfItems; i++) {

                    final int slotNumber = i;

                    SlotView currentSlotView = SlotManager.sharedInstance().getSlot(slotNumber);

                    if (currentSlotView == null) {
                        continue;
                    }

                    currentSlotView.setVisibility(View.VISIBLE);
                    completedSlotAnimationCounter++;

                    // No previous rect for this slot
                    if (slotNumber >= rectArray.size()) {

                        subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);

                        executor.execute();

                        continue;
                    }

                    final RectF r = rectArray.get(slotNumber);
                    final SlotView currentSlot = SlotManager.sharedInstance().getSlot(slotNumber);
                    final SlotShuffleAnimation shuffleAnimation = new SlotShuffleAnimation(currentSlot, r);

                    shuffleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                    shuffleAnimation.setDuration(500);

                    currentSlot.setAnimation(shuffleAnimation);

                    shuffleAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            if (completedSlotAnimationCounter >= numberOfItems) {

                                subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);

                                executor.execute();
                            }

                            Rect visibleRect = new Rect();
                            currentSlot.getGlobalVisibleRect(visibleRect);
                        }
                    });

                    slotShuffleAnimationSet.addAnimation(shuffleAnimation);
                }

                slotShuffleAnimationSet.start();
                // The touch block is lifted as soon as the animations start, not when they end.
                EditActivity.this.mainTouchBlock(false, TouchBlockArea.ALL);

                // Enable Deco Interaction
                DecoLayout.setInteractionEnabled(true);

                //테마 보기 가능설정
                isBackEnabled = true;
            }
        });
    }

    private void cleanUp() {
        cleanUp(false);
    }

    /**
     * Teardown runs at most once per enabled cycle. isBackEnabled is false while a layout change
     * is in progress and after a previous teardown, so calls at those times return without doing
     * anything. keepValue true keeps the DecoParentLayout ratio values.
     */
    private void cleanUp(boolean keepValue) {

        // Do not cleanUp unless back is enabled
        if (!isBackEnabled) {
            return;
        }

        isBackEnabled = false;

        // 필터 이미지 메모리 비우기
        MemCache.memCache.recycleAll();

        final Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

        if (currentLayout != null) {

            if (currentLayout.getType() == LayoutType.Magazine) {

                for (MagazineElement e : currentLayout.getMagazineElements()) {
                    e.setIsViewMade(false);
                }
            }
        }


        // Remember it's ratio
        DecoParentLayout.setPrevClipRectHeight();

        // removeOnGlobalLayoutListener
        if (keyboardHeightListenerCalled == false) {
            OSVersionException.removeOnGlobalLayoutListener(edit_activity_base_layout, getKeyboardHeightListener);
        }

        EditActivity.shouldStitchScroll = true;

        // Set Cached Stitch View Offset
        if (controller.layout.getType() == LayoutType.Stitch) {
            EditActivity.cachedStitchViewOffset = controller.view.getStitchOffsetY();
        } else {
            EditActivity.cachedStitchViewOffset = 1;
        }

        // Detach Popup Menu
        if (PopupMenu.isPopupMenuShowing) {

            ViewGroup popupMenuParent = (ViewGroup) PopupMenu.currentPopupMenu.getParent();

            if (popupMenuParent != null) {

                popupMenuParent.removeView(PopupMenu.currentPopupMenu);
            }
        }

        // Hide Tap Here
        subviewController.hideTapHere();

        coverWithScreenShot(false);

        // Hide Popup Menu
        if (PopupMenu.isPopupMenuShowing) {
            PopupMenu.currentPopupMenu.hide();
        }

        // Clear Deco Items and Spoid Indicators
        DecoLayout.deco_item_layout.removeAllViews();
        spoid_indicator.removeAllBitmap();

        // Show Main Touch Block;
        mainTouchBlock(true, TouchBlockArea.ALL);

        SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

        // Views are cleared while controller is still set. Its references are nulled only after
        // the wrap view leaves layout_area.
        controller.cleanUp();
        controller.view.removeAllViews();
        controller.wrapView.removeAllViews();

        EditActivity.globalAccess = null;

        if (LayoutManager.sharedInstance().getCurrentLayout() != null) {

            previousLayoutName = LayoutManager.sharedInstance().getCurrentLayout().getName();
        } else {

            previousLayoutName = String.format("empty");
        }

        mainTouchBlockerView = null;

        // The SlotManager singleton stops referencing this activity.
        SlotManager.sharedInstance().setDelegate(null);
        SlotManager.sharedInstance().setEditArea(null);

        deco_layout.cleanUp(controller);
        deco_layout = null;

        layout_area.removeView(controller.wrapView);
        layout_area = null;

        controller.setDelegate(null);
        controller.setEditArea(null);

        controller.wrapView.setEventDelegate(null);

        controller.wrapView = null;
        controller.view = null;
        controller = null;

        ImageManager.sharedInstance().disposeAllPreviewImage();

        subviewController.cleanUp();
        subviewController = null;

        // Ratio values are reset unless the caller asked to keep them.
        if (!keepValue) {
            DecoParentLayout.cleanRatioValues();
        }
    }
}
