/*
 * Drives the photo layout editor. It builds a LayoutViewController for the layout held by
 * LayoutManager, fills its slots from the gallery or camera, and routes events from slots, deco
 * items, menus, dialogs and shop views through the delegate methods it implements. Much of its
 * state lives in statics and in the SlotManager, LayoutManager, ImageManager and DecoLayout
 * singletons, so cleanUp must run before the activity finishes and hands off to another screen.
 * Setup runs in stages: onCreate, then layoutAreaSetting, then setLayoutArea, then a layout pass
 * on the controller view, ending in afterViewAppear. Filter and rotate editing zoom the selected
 * slot into a separate base view and zoom it back on apply or cancel, and mainTouchBlock brackets
 * most of these animations.
 */
package com.privodex.Moldiv.edit;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.larvalabs.svgandroid.SVGSmartPath;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.collage.edit.SaveMenuController;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.PhotoStampActivity;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.TextLayout;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.deco.sticker.stamp.StampControlView;
import com.privodex.Moldiv.deco.sticker.stamp.StampInfo;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.text.TextInfo;
import com.privodex.Moldiv.deco.text.TextSeekbarSpoidView;
import com.privodex.Moldiv.deco.text.TextSeekbarSpoidView_Indicator;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.edit.sub.BackgroundListAdapter;
import com.privodex.Moldiv.edit.sub.BgIndexList;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.FontHistoryListener;
import com.privodex.Moldiv.edit.sub.PhotoBGCropUIController;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.gallery.GalleryActivity;
import com.privodex.Moldiv.gallery.sub.GalleryUtils;
import com.privodex.Moldiv.gallery.sub.MemCache;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.Moldiv.layout.BaseViewStitch;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout.LayoutType;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.model.MagazineElement;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.MainActivity;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.shop.ShopUpgradeControl;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Constants;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Moldiv.others.JNICanvas;
import com.privodex.Moldiv.others.MarketValues;
import com.privodex.Moldiv.others.Util;
import com.privodex.Moldiv.save.ProgressChangeExecutor;
import com.privodex.util.BitmapResourceManager;
import com.privodex.util.Executor;
import com.privodex.util.Intent_function;
import com.privodex.util.OSVersionException;
import com.privodex.util.Size;
import com.privodex.util.animation.SlotShuffleAnimation;
import com.privodex.util.animation.ViewAlphaAnimation;
import com.privodex.util.animation.ViewRotateTranslateThenScaleAnimation;
import com.privodex.util.animation.ViewScaleTranslateAnimation;
import com.privodex.util.animation.ViewTranslateThenScaleAnimation;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppFree;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.preset.JBPresetFilter;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.social.ui.JBSocialSaveView;
import com.privodex.social.ui.JBSocialSharePromotionView;
import com.privodex.social.ui.JBSocialViewManager;
import com.privodex.social.ui.JBSocialViewable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * The interface methods below answer callbacks from the slot manager, the layout controller, the
 * bottom and save menus, the deco and text layouts, the popup menu, the shop and in-app views, and
 * the social save view; many of them only forward to the controllers created during setup.
 */
public class EditActivity extends JBCActivity implements
																SlotManager.SlotManagerDelegate,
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
																ShopView.OnListener
    {

	private static final String TAG = "EditActivity";
	/**
	 * Static, so the chosen main menu page outlives this activity; refreshBottomSubMenu and
	 * refreshDecoLayout restore the matching menu from it on the next editor, backToMainActivity
	 * sets it back to Frame, and cleanUp leaves it as is.
	 */
	public static EditMode current_main_page = EditMode.Frame;
	/**
	 * Gate for back handling, menu actions and cleanUp: it becomes true only after the layout
	 * view's first layout pass in setLayoutArea or changeLayoutWithAnimation, is false while a
	 * layout change runs, and is cleared by cleanUp. Because cleanUp returns early while it is
	 * false, leaving before setup finishes skips teardown.
	 */
	private boolean isBackEnabled = false;
	
	/**
	 * Stitch scroll offset that cleanUp saves from the view for the next editor instance; cleanUp
	 * and the reset paths write 1 for non-stitch layouts.
	 */
	public static int cachedStitchViewOffset = 1;
	/**
	 * Points at the running instance from onCreate until cleanUp clears it.
	 */
	public static EditActivity globalAccess;
	/**
	 * Owns the layout view (view) and its wrapper (wrapView); it is replaced by
	 * changeLayoutWithAnimation and set to null at the end of cleanUp, so code that runs after
	 * cleanUp finds it null.
	 */
	public LayoutViewController controller = null;


	private BottomMenuController bottomMenuController = null;

	private SaveMenuController saveMenuController = null;
	
	private FontHistoryListener fontHistoryListener = null;
	
	private RelativeLayout edit_activity_base_layout;
	/**
	 * Name of the layout that was showing when the previous editor was cleaned up; setLayoutArea
	 * compares it, ignoring case, with the current layout's name to decide whether to rebuild
	 * magazine attachments and whether to play an appear animation.
	 */
	public static String previousLayoutName = new String("Empty");
	private RelativeLayout edit_navi_frame_layout;
	private RelativeLayout edit_navi_text_layout;
	private RelativeLayout edit_navi_stamp_layout;

	/**
	 * Static and shared with other classes; created in onCreate and set to null by cleanUp.
	 */
	public static SubviewController subviewController = null;
	
	/**
	 * None normally, Filter or Rotate while the selected slot is zoomed for that edit;
	 * getCurrentArea passes it to getArea, so it changes how much bottom menu height is taken off
	 * the frame area.
	 */
	private DetailEditMode currentDetailEditMode = DetailEditMode.None;
	/**
	 * View id of the selected main menu button; refreshBottomSubMenu compares it with the id
	 * derived from current_main_page, and onMainMenuButtonClick ignores a tap on the same id.
	 */
	private int currentSubMenuID = R.id.menu_frame;
	/**
	 * Id of the navigation view last animated by naviToggle.
	 */
	private int curID;
	
	/**
	 * Start time of the first FilterEffectTask in an apply-to-all run; reset to -1 before the run
	 * and set by whichever task reaches it first, so the minimum display delay is measured from
	 * one shared start.
	 */
	private long startTime = -1;
	/**
	 * Delay each FilterEffectTask waits before returning, computed once per run by the first task
	 * that reaches it and reused by the rest; -1 means not yet computed.
	 */
	private long waitTime = -1;
	
	private TextView text_info;
	/**
	 * Alpha from 0 to 255 of text_info during the stepwise fade; fadeInTextView sets it back to
	 * 255.
	 */
	private int remove_alpha = 255;
	/**
	 * Seeded from the clock in onCreate and used only to pick shuffle layouts.
	 */
	private Random randomGenerator = null;
	
	/**
	 * Transparent overlay that swallows every touch while visible; cleanUp sets it to null, after
	 * which mainTouchBlock logs and returns without doing anything.
	 */
	private ImageView mainTouchBlockerView = null;
	/**
	 * Mirrors the last value given to mainTouchBlock; onBackPressed ignores back while it is true.
	 */
	private boolean mainTouchBlocked = false;
	/**
	 * Number of slot shuffle animations still running in changeLayoutWithAnimation; it rises as
	 * each animation is set up and falls as each one ends.
	 */
	int completedSlotAnimationCounter = 0;
	
	/**
	 * Colour bubble shown above a spoid seek bar while a colour is being picked.
	 */
	private TextSeekbarSpoidView_Indicator spoid_indicator;
	
	/**
	 * Parent of the layout's wrap view and of the zoom views; cleanUp sets it to null.
	 */
	private RelativeLayout layout_area;
	
	/**
	 * Set back to true by cleanUp.
	 */
	public static boolean shouldStitchScroll = true;
	
	/**
	 * Holds the deco item layer plus the static text and stamp layouts; created in
	 * layoutAreaSetting and set to null by cleanUp.
	 */
	private DecoLayout deco_layout;
	private StickerCategoryLayout stickerCategoryLayout;
	/**
	 * Filter theme list for the filter bottom menu, created in the deferred part of
	 * layoutAreaSetting.
	 */
	private FilterThemeLayout filterListLayout;
	/**
	 * Container for the filter list; the in-app banner is inserted at its index 0.
	 */
	private RelativeLayout filterListWrapperLayout;
	/**
	 * Collage tutorial overlay, shown once per install according to the isCollageMenuFirst
	 * preference.
	 */
	private RelativeLayout collage_tutorial_layout;
	private ImageView collage_tutorial_close;
	
	/**
	 * Dimming overlay that setToggleEmptyView fades in and out; it starts at half opacity and
	 * swallows touches by default.
	 */
	private ImageView empty_view;
	/**
	 * Read from the isCollageMenuFirst preference for collage layouts; while true, the collage
	 * tutorial is shown after the layout appears.
	 */
	private boolean isCollageFirst;
	/**
	 * True only when the isPictureLoadFirst preference is still true and at least one new picture
	 * was decoded in setPreviewBitmapFromGallery; afterViewAppear then writes the preference as
	 * false.
	 */
	private boolean isPictureLoadFirst;
	
	/**
	 * Builds camera and gallery intents and keeps the camera's temporary output path between
	 * launch and result.
	 */
	private Intent_function intent_function;

    /* Social */
    private JBSocialViewManager socialViewManager;

    /* Store */
    private ShopView shopView;

    /* In App Banner */
    private InAppBanner inAppBanner;
    /**
     * Tracks whether the filter banner counts as hidden, separately from View visibility; it
     * starts true and only onCheckFilterForInAppBanner sets it false.
     */
    private boolean inAppBannerHidden;

	/**
	 * Static so the static autoScrollHandler can read it; onDecoItemDragging sets these four
	 * fields and the handler clears them when the loop stops.
	 */
	private static LayoutViewController controllerForAutoScroll = null;
	private static DecoControlView grabbedItem = null;
	private static boolean finishAutoScroll = false;
	private static int scrollValue = 0;

	// Scrolls the layout and the grabbed deco item every 20 ms until auto scroll is finished.
	@SuppressLint("HandlerLeak")
	private static final Handler autoScrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// While a grabbed item exists and no stop was requested, the layout is scrolled by
			// scrollValue and the item is moved by the negation of the Point requestScrollBy
			// returns, so it keeps pace with the layout, and the next step is queued 20 ms later.
			if (!finishAutoScroll && grabbedItem != null) {
				Point scrolled = controllerForAutoScroll.requestScrollBy(new Point(0, scrollValue));
				grabbedItem.scrollBy((float) -scrolled.x, (float) -scrolled.y);
				autoScrollHandler.sendEmptyMessageDelayed(0, 20);
			} else {
				// The loop stops once onDecoItemTouchEnd sets finishAutoScroll or no item is
				// grabbed, and all auto-scroll state is reset for the next drag.
				finishAutoScroll = false;
				controllerForAutoScroll = null;
				grabbedItem = null;
				scrollValue = 0;
			}
		}
	};
	
	/**
	 * Main menu page, mapped one to one onto the menu_frame, menu_text and menu_stamp buttons.
	 */
	public enum EditMode {
		Frame,
		Text,
		Stamp
	}
	
	/**
	 * Detail edit in progress on a zoomed slot; getArea subtracts different menu heights for each
	 * value.
	 */
	public enum DetailEditMode {
		None,
		Filter,
		Rotate
	}


    /**
     * ALL covers the whole screen; BottomMenu covers only the strip below the current edit area,
     * so the frame stays touchable.
     */
    public enum TouchBlockArea {
        ALL,
        BottomMenu
    }

    /**
     * Receives the results of every slot popup menu this activity opens; slotNum is the slot the
     * menu was opened for, or -1 for the whole-layout menu.
     */
    private PopupMenu.PopupMenuActionHandler popupMenuActionHandler = new PopupMenu.PopupMenuActionHandler() {
		
		@Override
		public void cancelled() {
			// Single tap was disabled when the menu opened, so it is enabled again, and the
			// selection is dropped before the hint bubbles return.
			SlotManager.sharedInstance().setSlotSingleTapEnabled(true);
			SlotManager.sharedInstance().cancelSelection();
			EditActivity.subviewController.showShuffleTapHere();
			EditActivity.subviewController.showTapHere(getApplicationContext(),
					controller,
					isBackEnabled,
					current_main_page);
		}
		
		@Override
		public void onButtonUp(PopupMenu.ButtonTag tag, final int slotNum) {
			String logCategory;
			// Events from magazine layouts are logged under Magazine and all other layout types
			// under Collage.
			if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine){
				logCategory = "Magazine";
			} else {
				logCategory = "Collage";
			}
			
			// Re-enables slot single tap for every action, since showPopupMenuAtSlot turned it off
			// while the menu was open.
			SlotManager.sharedInstance().setSlotSingleTapEnabled(true);
			switch (tag) {

			case REMOVE:
                JBCLog.logEvent(logCategory, JBCLog.getParams("PopupMenu2", "Remove"));
                // The filled-slot count is taken before the image is removed below, so shuffle
                // stays enabled only if more than one filled slot existed before the removal.
                subviewController.setShuffleButtonEnabled(
                        LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 1);
				SlotView slot = SlotManager.sharedInstance().getSlot(slotNum);
				// A slot can carry a collage control view; it is detached from its parent and from
				// the deco list before the image goes, and both stamp and text selection indexes
				// are recomputed because the shared deco list changed.
				CollageControlView collageSlot = slot.getCollageSlot();
				if (collageSlot != null) {
					ViewGroup parent = (ViewGroup) collageSlot.getParent();
					if (parent != null) {
						parent.removeView(collageSlot);
					}

					DecoLayout.removeDecoItem((CollageControlView) collageSlot);
					slot.setCollageSlot(null);
					DecoLayout.stamp_layout.updateSelectedItemIndex(true);
					DecoLayout.text_layout.updateSelectedItemIndex(true);
				}

				final Layout.LayoutType type = LayoutManager.sharedInstance().getCurrentLayout().getType();

				// Removing the last image from a stitch layout leaves nothing to edit: the wrap
				// view is hidden, empty slots are dropped, the static frame picker positions
				// return to their start values, and the editor goes back to CollageActivity before
				// the layout and image singletons are reset.
				if(type == Layout.LayoutType.Stitch && SlotManager.sharedInstance().countImageFilledSlot() == 1){
					controller.wrapView.setVisibility(WrapView.INVISIBLE);
					SlotManager.sharedInstance().removeImageFromSlot(slotNum);
					SlotManager.sharedInstance().removeEmptySlots();
					cachedStitchViewOffset = 1;	
					CollageActivity.currentFramePagePosition = 0;
					CollageActivity.selectedFramePagePosition = 0;
					CollageActivity.selectedFrameItemPosition = -99;
					CollageActivity.cachedFrameItemPosition = -1;	
					backToMainActivity();
					LayoutManager.sharedInstance().reset();
					ImageManager.sharedInstance().reset();
					return;
				}
				
				// Clip height is read before removal so stitchScrollToLast can compare the deco
				// clip area's height before and after the stitch shrinks.
				final float clipHeightBefore = DecoParentLayout.clipRect.height();
				SlotManager.sharedInstance().removeImageFromSlot(slotNum);
				slot.invalidate();
				
				if(type == Layout.LayoutType.Stitch){
					// Order matters here: the view drops the slot, SlotManager drops empty slots,
					// then view, offset and deco clip area are refreshed, so the new clip height
					// is measured on the shortened stitch.
					controller.view.stitchRemoveSlot(slot);
					SlotManager.sharedInstance().removeEmptySlots();
					controller.refreshView();
					controller.view.refreshOffset();
					controller.refreshDecoLayoutClipArea();
					float clipHeightAfter = DecoParentLayout.clipRect.height();
					deco_layout.stitchScrollToLast(clipHeightBefore, clipHeightAfter);
				} else if(type == Layout.LayoutType.Collage){
					SlotManager.sharedInstance().removeEmptySlots();
					controller.refreshView();
				}
				
				EditActivity.subviewController.showTapHere(getApplicationContext(),
						controller,
						isBackEnabled,
						EditActivity.current_main_page);
				EditActivity.subviewController.showShuffleTapHere();

				break;
			case LOAD_PHOTO:

				// Gallery loading needs external storage; without it the SD card dialog opens,
				// whose OK button tears down and kills this app's process.
				if(!Util.CheckSDCardState()){
					createDialog(Common.DialogIndex.SDCard).show();
					break;
				}

				SlotView currentSelected = SlotManager.sharedInstance().getCurrentSelectedSlot();

				// An image key of 0 marks an empty slot, so the logged label tells apart the menu
				// for a filled slot from the menu for an empty one.
				if(currentSelected != null && currentSelected.getImageKey() != 0){
					JBCLog.logEvent(logCategory, JBCLog.getParams("PopupMenu2", "Albums"));
				} else {
					JBCLog.logEvent(logCategory, JBCLog.getParams("PopupMenu1", "Albums"));
				}

				// The gallery launch is posted 100 ms later through a main-thread handler instead
				// of running inside this callback.
				@SuppressLint("HandlerLeak") Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						LoadGallery(slotNum);
					}
				};			
				handler.sendEmptyMessageDelayed(0, 100);
				
				break;
			case CAMERA:
				SlotView currentSelected2 = SlotManager.sharedInstance().getCurrentSelectedSlot();
				if(currentSelected2 != null && currentSelected2.getImageKey() != 0){
					JBCLog.logEvent(logCategory, JBCLog.getParams("PopupMenu2", "Camera"));
				} else {
					JBCLog.logEvent(logCategory, JBCLog.getParams("PopupMenu1", "Camera"));
				}

                // Each missing permission is queued with cacheRequestPermission; if any was
                // missing, one combined request is made and the camera opens only from its result.
                boolean canExecuteCameraDirectly = true;

                if(!JBFeature.isGrantedPermission(Manifest.permission.CAMERA)) {
                    JBFeature.cacheRequestPermission(Manifest.permission.CAMERA, null);
                    canExecuteCameraDirectly = false;
                }

                if(!JBFeature.isGrantedPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    JBFeature.cacheRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, null);
					canExecuteCameraDirectly = false;
                }

				if(!canExecuteCameraDirectly) {

					JBFeature.performRequestPermissions(new JBFeature.OnRequestPermissionResult() {
						@Override
						public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
							// Counts granted results; the camera opens only when all requested
							// permissions were granted, e.g. camera granted and storage denied
							// gives 1 of 2 and nothing happens.
							int grantedCount = 0;
							for(int i = 0; i < permissions.length; i++) {
								if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
									grantedCount++;
								}
							}

							if(grantedCount == permissions.length) { // All permissions granted.
								onGrantedCameraPermission(slotNum);
							}
						}
					});

				} else {
					onGrantedCameraPermission(slotNum);
				}

				break;
			case FILTER:
				// Filtering needs a selected slot; without one the popup result is dropped.
				if(SlotManager.sharedInstance().getCurrentSelectedSlot() == null){
					return;
				}
				JBCLog.logEvent(logCategory, JBCLog.getParams("PopupMenu2", "Filters"));
				SlotView fslot = SlotManager.sharedInstance().getCurrentSelectedSlot();
				
				// Filter state and offset/zoom are saved before anything changes so onFilterCancel
				// can restore them exactly.
				fslot.saveFilterState();
				fslot.saveOffsetAndZoom();
				
				currentDetailEditMode = DetailEditMode.Filter;
				
				int imageKey = fslot.getImageKey();
				ImageSet imageSet = ImageManager.sharedInstance().getImage(imageKey);

				// Opacity is stored as a fraction from 0 to 1 while the slider runs from 0 to 100,
				// e.g. 0.755 becomes 75 after the int cast truncates.
				bottomMenuController.setFilterOpacitySliderValue(
						(int) (imageSet.getFilterOpacity() *100));
				
				// The slot is zoomed in before the bottom menu changes, so getCurrentArea already
				// sees the Filter detail mode when the zoom animation starts.
				zoomInSelectedSlot();

				filterListLayout.initShuffleButton(edit_activity_base_layout);
				
				// The filter list's shuffle button appears only after the bottom menu has switched
				// to Filter.
				bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Filter, new Runnable() {
					@Override
					public void run() {
						filterListLayout.showHideShuffleButton(true);
					}
				});

                filterListLayout.prepareThemeList();
				
				// An image whose filter name is None gets no opacity slider, hidden without
				// animation; any other filter shows it.
				if(imageSet.getFilterName().equalsIgnoreCase("None")) {
					bottomMenuController.setFilterOpacitySliderHiddenWithoutAnimation();
				} else {
					bottomMenuController.setFilterOpacitySliderHidden(false);
				}
				
				
				break;

			case PUSH:
				JBCLog.logEvent(logCategory, JBCLog.getParams("PopupMenu2", "Push"));
				deco_layout.pushCollageItem();
				break;
			case ROTATE:
				JBCLog.logEvent(logCategory, JBCLog.getParams("PopupMenu2", "Rotate"));
				// Rotate state and offset/zoom are saved on the selected slot so onRotateCancel
				// can restore them, and the straighten slider starts at the slot's current inner
				// degree.
				currentDetailEditMode  = DetailEditMode.Rotate;
				
				SlotView slot2 = SlotManager.sharedInstance().getCurrentSelectedSlot();

				slot2.saveRotateState();
				slot2.saveOffsetAndZoom();

				float innerDegree = slot2.getInnerDegree();

				bottomMenuController.setRotateInnerDegreeSliderValue(innerDegree);
				
				zoomInSelectedSlot();
				
				bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Rotate);
				
				break;

			case SWITCH:
				JBCLog.logEvent(logCategory, JBCLog.getParams("PopupMenu2", "Switch"));
				// Shape layouts swap slots 0 and 1 directly; all other types put SlotManager into
				// switch mode with slotNum as the chosen slot.
				if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Shape){
					// shape layouts always switch their first two slots, whatever slotNum is
					SlotView slot1 = SlotManager.sharedInstance().getSlot(0);
					SlotView slot3 = SlotManager.sharedInstance().getSlot(1);
					SlotManager.sharedInstance().switchSlot(slot1, slot3);
					
				} else {
					SlotManager.sharedInstance().setSlotSwitchMode(true, slotNum);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Static so the screenshot taken in cleanUp survives into the next editor instance, where
	 * onCreate can cover the screen with it until afterViewAppear recycles it.
	 */
	private static Bitmap cachedScreenShot;

	/**
	 * Keyboard height listener installed by getKeyboardHeight; keyboardHeightListenerCalled
	 * records that it removed itself, and cleanUp removes it only when it has not.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener getKeyboardHeightListener = null;
	private boolean keyboardHeightListenerCalled = false;
	private final int LIMIT_GET_KEYBOARD_SIZE_COUNT = 5;
	/**
	 * Number of layout passes that reported a very large keyboard height; getKeyboardHeight resets
	 * it to 0.
	 */
	private int chanceGetKeyboardH = 0;
	/**
	 * Soft keyboard height in pixels, 0 until measured; static, so later editor instances reuse
	 * the first measurement.
	 */
	public static int keyboard_h;

	/**
	 * True while the filter compare button is held; the orientation refresh turns compare off if
	 * it is on.
	 */
	private boolean isFilterCompareOn = false;
	
	/**
	 * Full-size holder that zoomInSelectedSlot creates for non-collage layouts, copying the wrap
	 * view's translation and scale; zoomOutSelectedSlot removes it when its animation ends.
	 */
	private RelativeLayout zoomWrapView = null;

	/**
	 * Non-null only while the photo background crop UI is on screen; back closes it before
	 * anything else.
	 */
	private PhotoBGCropUIController photoBGCropUIController = null;

	/**
	 * Closing the collage tutorial stores isCollageMenuFirst as false so it never shows again.
	 */
	private View.OnClickListener collage_tutorial_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleCollageTutorialAnimation(false);
			Common.editor.putBoolean("isCollageMenuFirst", false);
			Common.editor.commit();
			isCollageFirst = false;
		}
	};

	// Fades the info text out step by step, then hides it.
	@SuppressLint("HandlerLeak")
	private final Handler fadeout_text_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message lowers alpha by 10 and reposts itself at once, so from 255 it takes 26
			// steps: after 25 steps alpha is 5, the 26th gives -5, which is clamped to 0 and
			// clears the text, and the next message finds 0 and hides the view.
			if (remove_alpha > 0) {
				remove_alpha = remove_alpha - 10;
				if (remove_alpha < 0) {
					remove_alpha = 0;
					text_info.setText("");
				}
				// Below API 11 View.setAlpha does not exist, so the alpha goes into the white text
				// colour instead.
				if (Common.API_VERSION < 11) {
					text_info.setTextColor(Color.argb(remove_alpha, 255, 255, 255));
				} else {
					text_info.setAlpha(remove_alpha / 255.0f);
				}
				text_info.invalidate();
				EditActivity.this.fadeout_text_handler.sendEmptyMessage(0);
			} else {
				text_info.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Tablet only: set by onPause so the next onResume hides and rebuilds the layout for a
	 * possible orientation change; while it is true, onConfigurationChanged skips its own refresh.
	 */
	private boolean isResume = false;
	// Counts refreshZoomedSlotPosition calls since the last reset: 0 at the start of each
	// orientation refresh and after each layout pass that does the work.
	private int refreshZoomedSlotPositionCounter = 0;

	/**
	 * Opens GalleryActivity for one slot and ends this editor; the extras name EditActivity as the
	 * screen to return to and give the slot to fill, and cleanUp runs before finish so the static
	 * and singleton state is released first.
	 */
	private void LoadGallery(final int finalSlotNumber){

		final Runnable permissionCompletion = new Runnable() {
			@Override
			public void run() {
				Intent it = new Intent(getApplicationContext(), GalleryActivity.class);
				it.putExtra("ReturnActivity", EditActivity.class.getName());
				it.putExtra("ApplyActivity", EditActivity.class.getName());
				it.putExtra("SelectedSlot", finalSlotNumber);
				startActivity(it);
				cleanUp();
				EditActivity.this.finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.hold_activity);
			}
		};

		// Without read permission the launch runs only from the permission result, and only when
		// that permission was granted; otherwise it runs at once.
		if(!JBFeature.isGrantedPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			JBFeature.cacheRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new JBFeature.OnRequestPermissionResult() {
				@Override
				public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
					for(int i = 0; i < permissions.length; i++) {

						if(permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
							permissionCompletion.run();
						}

					}
				}
			});
			JBFeature.performRequestPermissions();
		} else {
			permissionCompletion.run();
		}


	}

    /**
     * Save flow once the thumbnail exists: input is ignored, a save view showing the thumbnail
     * fades in over the layout, and only when the fade ends does the full save start; progress
     * from 0 to 100 is scaled to 0 to 1 for the view, e.g. 40 becomes 0.4.
     */
    private void addSocialSaveView(final Bitmap thumbnailImage, final LayoutSaveImageCreator.SaveQuality quality, final Size<Integer> viewSize) {

        // set ignoring all events
        JBCInteraction.beginIgnoringAllEvents();

        final JBSocialSaveView saveView = new JBSocialSaveView(getApplicationContext(), edit_activity_base_layout, JBSocialSaveView.Mode.THUMBNAIL);
        // The save view is told the log route, Magazine for magazine layouts and Collage for all
        // others.
        saveView.setLogRouteAndSendFlurry((controller.layout.getType() == Layout.LayoutType.Magazine) ? "Magazine" : "Collage");


        final ArrayList<Animator> animatorList = new ArrayList<Animator>();

        final Runnable completion = new Runnable() {

            @Override
            public void run() {

                // Saves at the chosen quality and view size, reporting progress to the save view
                // as it goes.
                LayoutSaveImageCreator.saveCurrentLayout(EditActivity.this, controller, quality, viewSize, new ProgressChangeExecutor() {
                    @Override
                    public void execute(int progress) {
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
                        // The saved file path goes to the social view manager, and input that was
                        // ignored since the save began is accepted again.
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

                // Copying the wrap view's layout params makes the save view cover the same area as
                // the layout.
                saveView.setLayoutParams(controller.wrapView.getLayoutParams());
                saveView.setProcessedThumbnail(thumbnailImage, null);
                // Starts fully transparent so the animator below can fade it to 1.
                saveView.setAlpha(0);

                saveView.setShareEditButtonMode(JBSocialSaveView.EditButtonMode.NONE);

                // The manager is created with the thumbnail and reported events come back to
                // socialViewManagerOnEvented.
                socialViewManager = new JBSocialViewManager(edit_activity_base_layout, saveView, thumbnailImage);
                socialViewManager.setListener(EditActivity.this);

                ObjectAnimator alphaAnimator = JBAnimator.getObjectAnimator(saveView, new PropertyValuesHolder[]{JBAnimator.getAlphaHolder(1.0F)});
                animatorList.add(alphaAnimator);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorList);
                // The full-quality save starts only when the fade-in has ended.
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        completion.run();
                    }
                });
                animatorSet.start();
            }
        }.run();
    }

    /**
     * Runs once the layout has appeared: drops the screenshot cover, builds a finish step that
     * differs between the first picture load and later entries, and hands it to
     * animateAppearSlotsWithNewImage, which reports load progress and then runs it. Deco items are
     * added at once for non-stitch layouts, while stitch layouts add them in the finish step.
     */
    private void afterViewAppear(final Layout l) {

        // 에디터 화면 보여줄 준비
        subviewController.setScreenShotViewVisibility(View.INVISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Applies only on API 16 and above, when the intent carries SaveActivity set to true.
            if (getIntent().hasExtra("SaveActivity") && getIntent().getExtras().getBoolean("SaveActivity")) {
                this.bottomMenuController.toggleBottomMenu(false);
            }
        }

        if (EditActivity.cachedScreenShot != null) {
            // The cover view lets go of the bitmap before it is recycled, so the view never draws
            // a recycled bitmap.
            EditActivity.subviewController.setScreenShotViewImage(null);
            EditActivity.cachedScreenShot.recycle();
            EditActivity.cachedScreenShot = null;
        }

        // Puts the saved deco items back onto the current controller.
        final Executor addDecoItem = new Executor() {

            @Override
            public void execute() {
                EditActivity.this.deco_layout.addDecoItems(EditActivity.this.controller);
            }
        };

        // Run by SlotManager when the appear animation ends.
        Executor finish_execute;

        // 처음 실행했을때
        if (isPictureLoadFirst) {

            // First picture load: the layout type is captured now because the finish step runs
            // later.
            final LayoutType layoutType = l.getType();

            finish_execute = new Executor() {

                @Override
                public void execute() {

                    // Stitch layouts add their deco items only after the slots have appeared.
                    if (LayoutManager.sharedInstance().getCurrentLayout().getType() == LayoutType.Stitch) {
                        addDecoItem.execute();
                    }

                    // For layouts other than stitch and collage the popup menu opens on the first
                    // filled slot; the touch disabling and blocking set here are undone a few
                    // lines below in the same step, leaving the menu shown and touchable.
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

                    // The collage tutorial opens over a 0.7 dim layer only for collage layouts and
                    // only while isCollageFirst is set.
                    if (layoutType == LayoutType.Collage && isCollageFirst) {

                        setToggleEmptyView(true, 0.7F, Util.none_listener);
                        toggleCollageTutorialAnimation(true);
                    }

                    // Stored so later editor sessions skip the first-load path.
                    Common.editor.putBoolean("isPictureLoadFirst", false);
                    Common.editor.commit();

                    EditActivity.subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
                }
            };

        }

        // 생성일 때
        else {

            // Later entries: touch block is lifted through runOnUiThread, hint bubbles are shown
            // with back treated as enabled, and stitch deco items or the collage tutorial follow.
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

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // 0: 로딩 표시 추가, 100: 로딩 표시 제거
                        if (progress == 0) {
                            // Progress 0 shows the loader, every value updates it, and 100 hides
                            // it 500 ms later; the null check covers cleanUp having cleared
                            // subviewController during that delay.
                            subviewController.setLoadProgressVisibility(View.VISIBLE);
                        }

                        // set Progress
                        subviewController.setLoadProgressValue(progress);

                        if (progress == 100) {

                            new Handler() {

                                @Override
                                public void handleMessage(Message msg) {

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
            // Non-stitch layouts get their deco items now, while the slot animation is still
            // running.
            addDecoItem.execute();
        }
    }

    /**
     * Records where the frame picker should reopen, tears down this editor and opens
     * CollageActivity with a fade.
     */
    private void backToMainActivity() {

        // 클래식
        if (CollageActivity.currentMode == CollageActivity.FunctionMode.CLASSIC) {

            // Set Which Frame Should Be Shown
            int currentLayoutNumber = LayoutManager.sharedInstance().getCurrentLayoutNumber();
            // Classic mode splits the layout number into page and item at 20 layouts per page,
            // e.g. layout 45 gives page 2 and item 5.
            int pageNumber = currentLayoutNumber / 20;
            int itemNumber = currentLayoutNumber % 20;

            CollageActivity.currentFramePagePosition = pageNumber;
            CollageActivity.selectedFramePagePosition = pageNumber;
            CollageActivity.selectedFrameItemPosition = itemNumber;
        }

        // 매거진
        else if (CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE) {

            int currentMagazineLayoutNumber = LayoutManager.sharedInstance().getCurrentMagazineLayoutNumber();
            // Magazine mode records the current magazine layout number for the picker to reopen
            // on.
            CollageActivity.shuffledMagazineItemPosition = currentMagazineLayoutNumber;
        }

        // The next editor opens on the Frame page.
        current_main_page = EditMode.Frame;

        cleanUp();

        startActivity(new Intent(getApplicationContext(), CollageActivity.class));
        finish();

        overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
    }

    /**
     * Replaces the layout while animating each slot from its old rectangle. The old rectangles are
     * captured, the old wrap view is detached, a controller is built for the chosen layout, and on
     * its first layout pass every slot with an old rectangle animates from it for 500 ms; executor
     * runs when the last animation ends. randomVariation applies one of the layout's variations
     * and resetMagazine rebuilds magazine attachments.
     */
    private void changeLayoutWithAnimation(Layout layout, final boolean randomVariation, boolean shouldShuffleSlots, boolean shouldKeepSlotImages, final boolean resetMagazine, final Executor executor) {

        // 튜토리얼 말풍선 숨기기
        subviewController.hideTapHere();

        // Show Main Touch Block;
        mainTouchBlock(true, TouchBlockArea.ALL);

        //테마 보기 가능설정
        isBackEnabled = false;

        // Captured before the slots are shuffled or returned, so the rectangles hold where the
        // slots are on screen now.
        final Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

        // Array to Hold View's X & Y
        final ArrayList<RectF> rectArray = new ArrayList<RectF>();

        for (int i = 0; i < currentLayout.getNumberOfSlots(); i++) {

            SlotView currentSlotView = SlotManager.sharedInstance().getSlot(i);

            if (currentSlotView == null) {
                continue;
            }

            float x = currentSlotView.getTranslationX();
            float y = currentSlotView.getTranslationY();

            // Each rectangle is the slot's translation plus its current size.
            rectArray.add(new RectF(x, y, x + currentSlotView.getWidth(), y + currentSlotView.getHeight()));
        }

        // Shuffle Slots, or Return All Slots to Original Position
        if (shouldShuffleSlots) {

            // Shuffle mixes slot contents; otherwise the slots go back to their original positions
            // before the new layout takes over.
            SlotManager.sharedInstance().shuffleSlot();
        } else {

            SlotManager.sharedInstance().allSlotReturnToOriginalPosition();
        }

        // Remove All Slots
        controller.wrapView.removeView(deco_layout.deco_layout);
        // The deco layer is taken off the old wrap view and the wrap view off layout_area before
        // the new controller is created.
        layout_area.removeView(controller.wrapView);

        Layout nextLayout = null;

        // Get Next Layout
        SlotManager.sharedInstance().setSlotDrawingCache(false);  // 비활성화

        if (layout.getType() == LayoutType.Magazine) {

            // Magazine layouts are selected by their own number and other layouts by getNumber()
            // minus one, e.g. a layout numbered 3 is passed as 2; shouldKeepSlotImages decides
            // whether slot images carry over.
            nextLayout = LayoutManager.sharedInstance().selectMagazineLayout(layout.getNumber(), shouldKeepSlotImages);
        } else {

            nextLayout = LayoutManager.sharedInstance().selectLayout(layout.getNumber() - 1, shouldKeepSlotImages);
        }

        // Create Layout View
        controller = LayoutViewControllerCreator.createLayoutView(this, nextLayout);

        controller.setDelegate(this);
        controller.setEditArea(this);

        // Inserted at index 0 so it is drawn beneath the other children of layout_area, such as
        // zoom and hint views.
        layout_area.addView(controller.wrapView, 0);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        controller.wrapView.setLayoutParams(params);
        controller.refreshViewSize();

        // The bottom menu must point at the new controller before any further menu action.
        bottomMenuController.setLayoutViewController(controller);

        // Apply Random Variation
        if (randomVariation && nextLayout.getNumberOfVariations() > 0) {

            LayoutManager.sharedInstance().applyRandomVariation(nextLayout);
        }

        // Reset Slot Zoom After Refresh
        controller.setExecutorForSlotRefreshFinish(new Executor() {

            // Every slot's zoom is reset when the new view finishes refreshing its slots.
            @Override
            public void execute() {

                SlotManager.sharedInstance().allSlotZoomReset();
            }
        });

        controller.refreshBackground();
        controller.refreshView();

        controller.wrapView.setEventDelegate(this);

        // Slot animations need final slot sizes and positions, so they start on the new view's
        // first layout pass and the listener removes itself at once.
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

                // Old magazine attachments are always removed when resetMagazine is set, and new
                // ones are added only if the new layout is a magazine.
                if (resetMagazine) {

                    DecoLayout.stamp_layout.removeAllMagazineAttachments();

                    if (currentLayout.getType() == LayoutType.Magazine) {

                        DecoLayout.stamp_layout.addMagazineAttachments(currentLayout.getMagazineAttachments());
                    }
                }

                // The counter counts only the slots that animate; each animation end counts it
                // down, and the last one runs the completion.
                completedSlotAnimationCounter = 0;

                for (int i = 0; i < numberOfItems; i++) {

                    final int slotNumber = i;

                    SlotView currentSlotView = SlotManager.sharedInstance().getSlot(slotNumber);

                    if (currentSlotView == null) {
                        continue;
                    }

                    // Slots may have been hidden for the appear animation; they are shown before
                    // their shuffle animation starts.
                    currentSlotView.setVisibility(View.VISIBLE);

                    // No previous rect for this slot
                    if (slotNumber >= rectArray.size()) {

                        // Slots with no old rectangle appear in place without animation, and the
                        // hint and executor run for them straight away.
                        subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);

                        executor.execute();

                        continue;
                    }

                    // Counted before the animation is attached, so the counter reaches zero only
                    // after every started animation has ended.
                    completedSlotAnimationCounter++;

                    final RectF r = rectArray.get(slotNumber);
                    final SlotView currentSlot = SlotManager.sharedInstance().getSlot(slotNumber);
                    // Animates the slot from its old rectangle to its new place over 500 ms with
                    // ease-in-out.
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

                            completedSlotAnimationCounter--;

                            // The last animation to end shows the hint bubble and runs executor.
                            if (completedSlotAnimationCounter == 0) {

                                subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);

                                executor.execute();
                            }

                            Rect visibleRect = new Rect();
                            currentSlot.getGlobalVisibleRect(visibleRect);
                        }
                    });

                    slotShuffleAnimationSet.addAnimation(shuffleAnimation);
                }

                // All slot animations start together; touch block, deco interaction and back are
                // all released now rather than when the animations end.
                slotShuffleAnimationSet.start();
                EditActivity.this.mainTouchBlock(false, TouchBlockArea.ALL);

                // Enable Deco Interaction
                DecoLayout.setInteractionEnabled(true);

                //테마 보기 가능설정
                isBackEnabled = true;
            }
        });
    }

    /**
     * Full teardown that also clears DecoParentLayout's ratio values.
     */
    private void cleanUp() {
        cleanUp(false);
    }

    /**
     * Tears down the editor before it finishes: releases filter bitmaps, saves the stitch offset
     * and clip ratio, detaches the popup, covers the screen with a screenshot, clears deco items,
     * and unhooks and nulls controller, deco layout, SlotManager delegates and subviewController.
     * keepValue true keeps DecoParentLayout's ratio values; the no-argument form passes false.
     */
    private void cleanUp(boolean keepValue) {

        // Do not cleanUp unless back is enabled
        if (!isBackEnabled) {
            return;
        }

        // Cleared first so a second call, or any back press, finds the editor already closing and
        // returns early.
        isBackEnabled = false;

        // 필터 이미지 메모리 비우기
        MemCache.memCache.recycleAll();

        final Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

        if (currentLayout != null) {

            // Every magazine element is marked as not made so the next editor rebuilds its views.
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
            // Removed here only when the keyboard listener has not already removed itself.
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

            // The popup menu is a static view; it is detached from its parent here and also told
            // to hide below.
            ViewGroup popupMenuParent = (ViewGroup) PopupMenu.currentPopupMenu.getParent();

            if (popupMenuParent != null) {

                popupMenuParent.removeView(PopupMenu.currentPopupMenu);
            }
        }

        // Hide Tap Here
        subviewController.hideTapHere();

        // Taken after the popup is detached and the hints hidden but before the deco items are
        // cleared, so the cover shows the finished layout; it stays in the static cachedScreenShot
        // for the next screen.
        coverWithScreenShot(false);

        // Hide Popup Menu
        if (PopupMenu.isPopupMenuShowing) {
            PopupMenu.currentPopupMenu.hide();
        }

        // Clear Deco Items and Spoid Indicators
        DecoLayout.deco_item_layout.removeAllViews();
        // Deco item views are removed and the spoid indicator drops its bitmaps.
        spoid_indicator.removeAllBitmap();

        // Show Main Touch Block;
        mainTouchBlock(true, TouchBlockArea.ALL);

        SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

        // Controller cleanup runs before its views' children are removed and before its references
        // are set to null below.
        controller.cleanUp();
        controller.view.removeAllViews();
        controller.wrapView.removeAllViews();

        // From here on the references shared with other classes are cleared, so any callback still
        // queued will find null values.
        EditActivity.globalAccess = null;

        if (LayoutManager.sharedInstance().getCurrentLayout() != null) {

            // Remembered so the next editor can tell whether it shows the same layout.
            previousLayoutName = LayoutManager.sharedInstance().getCurrentLayout().getName();
        } else {

            previousLayoutName = String.format("empty");
        }

        mainTouchBlockerView = null;

        // SlotManager is a singleton, so its delegate and edit area are cleared to keep it from
        // calling into this finished activity.
        SlotManager.sharedInstance().setDelegate(null);
        SlotManager.sharedInstance().setEditArea(null);

        deco_layout.cleanUp(controller);
        deco_layout = null;

        layout_area.removeView(controller.wrapView);
        layout_area = null;

        controller.setDelegate(null);
        controller.setEditArea(null);

        controller.wrapView.setEventDelegate(null);

        // The controller's wrapView and view are set to null only after their children were
        // removed above.
        controller.wrapView = null;
        controller.view = null;
        controller = null;

        // Preview bitmaps are released; onCreate reloads them through reloadAllPreviewImage.
        ImageManager.sharedInstance().disposeAllPreviewImage();

        subviewController.cleanUp();
        subviewController = null;

        if (!keepValue) {
            DecoParentLayout.cleanRatioValues();
        }
    }

    /**
     * With useCache, reuses the screenshot cached by an earlier cleanUp, if any. Otherwise takes a
     * fresh unblurred screenshot, recycles the previous cached one and caches the new one, hiding
     * the blur view while the bitmap is swapped. Either way a non-null screenshot is shown over
     * the layout.
     */
    private void coverWithScreenShot(boolean useCache) {

        Bitmap screenShot;
        if (useCache)
            screenShot = cachedScreenShot;
        else {
            screenShot = takeScreenShot(false);

            if (cachedScreenShot != null) {
                cachedScreenShot.recycle();
                cachedScreenShot = null;
            }
            subviewController.setBlurImageViewVisibility(View.INVISIBLE);
            cachedScreenShot = screenShot;
            subviewController.setBlurImageViewVisibility(View.VISIBLE);
        }

        if (screenShot != null) {
            subviewController.setScreenShotViewImage(screenShot);
            subviewController.setScreenShotViewVisibility(View.VISIBLE);
        }
    }

	/**
	 * Builds a dialog with no confirm listener.
	 */
	private Dialog createDialog(Common.DialogIndex index) {
		return createDialog(index, null);
	}
	
	/**
	 * Builds the alert for one dialog index; any index without a case here returns null.
	 */
	private Dialog createDialog(Common.DialogIndex index, DialogInterface.OnClickListener confirmListener) {
		
		Dialog dialog;

		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		switch (index) {
			case SDCard:
				// OK dismisses the dialog, tears down, finishes and kills this app's process,
				// since editing cannot continue without storage.
				dialog = alert.setTitle(getString(R.string.and_main_sdcard_title))
                            .setMessage(getString(R.string.and_main_sdcard_msg))
                            .setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    cleanUp();
                                    finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }).create();
				break;
			case Save_RateReview:
				// Cancelling the rate dialog does nothing; OK opens the review link from
				// MarketValues with ACTION_VIEW.
				dialog = alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog)
									{
										
									}
								})
								.setMessage(getString(R.string.rate_review_message)).setPositiveButton(
										getString(R.string.jb_m_ok),
										new DialogInterface.OnClickListener()
										{

											@Override
											public void onClick(DialogInterface dialog,
													int which)
											{
												Uri uri = Uri.parse(MarketValues.getRateReviewLink());
												Intent i = new Intent(Intent.ACTION_VIEW, uri);
												startActivity(i);
												
												dialog.dismiss();
											}
										}).setNegativeButton(getString(R.string.jb_m_cancel),
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												dialog.dismiss();
											}
										}).create();
				break;
			case UpgradePack:
				// The upgrade and filter pack dialogs share one title and message and just dismiss
				// on OK.
				dialog = alert
							.setTitle(getString(R.string.jbiap_s_complete_service))
							.setMessage(getString(R.string.jbiap_l_complete_service))
							.setPositiveButton(getString(R.string.jb_m_ok),
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog,
												int which)
										{
											dialog.dismiss();
										}
									}).create();

				break;
            case FilterPack:
                dialog = alert
                            .setTitle(getString(R.string.jbiap_s_complete_service))
                            .setMessage(getString(R.string.jbiap_l_complete_service))
                            .setPositiveButton(getString(R.string.jb_m_ok),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which)
                                        {
                                            dialog.dismiss();
                                        }
                                    }).create();

                break;
			case NETWORK_DISCONNECTED:
				// Network error message with a single OK that dismisses.
				dialog = alert.setMessage(getString(R.string.jb_l_error_service))
						.setPositiveButton(getString(R.string.jb_m_ok),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
										dialog.dismiss();										
									}
						}).create();
				break;
			default:
				dialog = null;
		}
		return dialog;
	}
	
	/**
	 * Resets the editor to the reset-target layout. getResetTargetLayoutNumber returns -1 when no
	 * target was set, in which case the current number is used, minus one for non-magazine
	 * layouts, matching how changeLayoutWithAnimation calls selectLayout. Slot positions, filters
	 * and rotations are reset before the animated change, images are not kept, and magazine
	 * attachments are rebuilt only for magazine layouts.
	 */
	private void doAdjustmentReset(final Executor completion) {
		
		Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

		int resetLayoutNumber;
		
		if ( currentLayout.getType() == Layout.LayoutType.Magazine ) {
			resetLayoutNumber = LayoutManager.sharedInstance().getResetTargetLayoutNumber();
			if ( resetLayoutNumber == -1 ) {
				resetLayoutNumber = LayoutManager.sharedInstance().getCurrentMagazineLayoutNumber();
			}
			currentLayout = LayoutManager.sharedInstance().selectMagazineLayout(resetLayoutNumber, false);
		}
		else {
			resetLayoutNumber = LayoutManager.sharedInstance().getResetTargetLayoutNumber();
			if (resetLayoutNumber == -1) {
				resetLayoutNumber = LayoutManager.sharedInstance().getCurrentLayout().getNumber()-1;
			}
            currentLayout = LayoutManager.sharedInstance().selectLayout(resetLayoutNumber, false);
		}

		SlotManager.sharedInstance().allSlotReturnToOriginalPosition();
		SlotManager.sharedInstance().allSlotFilterReset();
		SlotManager.sharedInstance().allSlotRotateReset();
		changeLayoutWithAnimation(currentLayout, false, false, false, currentLayout.getType() == Layout.LayoutType.Magazine, completion);
		
		// The background list, the in-app banner, the shuffle count and the reset button all go
		// back to their initial states.
		bottomMenuController.resetBGListAdapter();
		
		// If the frame in-app banner is showing, it is hidden and the shuffle block and main
		// bottom menu are restored.
		if (subviewController.isInAppBannerShown()) {
			subviewController.setShuffleTouchBlockOn(false);
			subviewController.hideInAppBanner();
			subviewController.setMainBottomMenuHidden(false, true);
		}
		subviewController.resetShuffleCount();

		subviewController.setAdjustResetButtonEnabled(false);
	}    
    
    /**
     * Measures the soft keyboard once and notifies the text layout through keyboard_size_handler.
     * Input events are ignored from the start of the call.
     */
    private void getKeyboardHeight() {
        
        JBCInteraction.beginIgnoringAllEvents();
        
        // Each measurement gets a fresh count of oversized readings.
        chanceGetKeyboardH = 0;
        
    	// A stored height skips measurement and notifies the text layout at once.
    	if (keyboard_h != 0) {
            DecoLayout.text_layout.keyboard_size_handler.sendEmptyMessage(0);
            return;
        }
        
        // Called on every layout pass of the base layout until removed.
        getKeyboardHeightListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	
            	// Once a height is stored, the next pass removes the listener and marks it removed
            	// so cleanUp will not try again.
            	if (keyboard_h != 0) {
            		OSVersionException.removeOnGlobalLayoutListener(edit_activity_base_layout, this);
            		keyboardHeightListenerCalled = true;
            	}
            	
                Rect r = new Rect();
                // The visible frame shrinks when the keyboard opens; its height is taken from the
                // root view's height to get the keyboard height, e.g. a 1920 px root with a 1100
                // px visible frame gives 820.
                edit_activity_base_layout.getRootView().getWindowVisibleDisplayFrame(r);
                int screenHeight = edit_activity_base_layout.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button. 
                // if keypad is shown, the r.bottom is smaller than that before. 
                int keypadHeight = screenHeight - r.height();
                
                // Anything under a quarter of the display height is not taken as a keyboard, e.g.
                // 400 px on a 1920 px display returns without storing.
                if (keypadHeight < getResources().getDisplayMetrics().heightPixels / 4)
                	return;
                
                // a very large value may be inaccurate; wait a few more layout passes before accepting it
                if (keypadHeight >= screenHeight * 0.7f) {
                	
                	// A height of at least 70% of the root height is accepted only on the fifth
                	// such pass, e.g. 1400 of 1920 returns on passes one to four.
                	chanceGetKeyboardH++;
                
                	if (chanceGetKeyboardH < 5)
                		return;
                }
                
                // Stored in the static field so later calls and later editors skip measuring.
                keyboard_h = keypadHeight;
                
                DecoLayout.text_layout.keyboard_size_handler.sendEmptyMessage(0);
            }
        };
        
        edit_activity_base_layout.getViewTreeObserver().addOnGlobalLayoutListener(getKeyboardHeightListener);
        
    }
    
    /**
     * Returns the navigation view for frame, text or stamp, and null for any other id.
     */
    private View getSelectedNaviView(int menuID) {
    	
    	View selectedNaviView = null;
    	
    	switch(menuID) {
    		case R.id.menu_frame:
    			selectedNaviView = edit_navi_frame_layout;
    			break;
    		case R.id.menu_text:
    			selectedNaviView = edit_navi_text_layout;
    			break;
    		case R.id.menu_stamp:
    			selectedNaviView = edit_navi_stamp_layout;
    			break;
    	}
    	
    	return selectedNaviView;
    }    
    
    
    /**
     * Slides the filter banner down: from 0 when the seek bar is visible, otherwise from the seek
     * bar's height, to the banner height plus the filter list height; useAnim false gives a
     * zero-length animation. When it ends the banner is marked hidden and made invisible.
     */
    private void hideInAppBanner(boolean useAnim) {
		
		JBAnimator.animateViews((useAnim ? 0.4f : 0.0f), new JBAnimator.AnimatorsCallback() {
					
					@Override
					public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvhList, List<Animator> list) {

		                float from = filterListLayout.seekBarLayout.getHeight();
		                if (filterListLayout.seekBarLayout.getVisibility() == View.VISIBLE)
		                	from = 0.0f;
		                
		                float to = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER) + filterListLayout.getHeight();
						vvhList.add(JBAnimator.getVVH(inAppBanner, JBAnimator.getTranslationYHolder(from, to)));
					}
		}, new Runnable() {
					
					@Override
					public void run() {
						inAppBannerHidden = true;
						inAppBanner.setVisibility(View.INVISIBLE);
					}
		});	

    }
        
    /**
     * Adds the filter in-app banner at index 0 of the filter list wrapper only when the filter
     * in-app item is not owned; otherwise inAppBanner stays null and the banner callbacks return
     * early.
     */
    private void initInAppView() {
    	inAppBannerHidden = true;
        
		if (!JBCInAppService.getOwnedInApp("moldiv.iap002.effect")) {
			inAppBanner = InAppBanner.getBanner(this, InAppBanner.Type.FILTER);
			int height = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
			// Full width at the filter banner's own height; it starts invisible and a tap opens
			// the shop on the filter item.
			RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
			inAppBanner.setLayoutParams(pm);
			inAppBanner.setVisibility(View.INVISIBLE);
			inAppBanner.setOnClickListener(new View.OnClickListener() {
				
									@Override
									public void onClick(View v) {
										createAndShowShopView("Filters", "moldiv.iap002.effect");
									}
			});
			
			filterListWrapperLayout.addView(inAppBanner, 0);
		}        
    }
    
    
    /**
     * Second setup stage, run from onCreate once the last bottom sub-menu view has been laid out,
     * so view sizes are known. It sizes the load bar, creates the bottom menu and deco layout,
     * then hands setLayoutArea, the filter list and the save menu to JBThread.runAsync with a
     * 0.001 delay.
     */
    private void layoutAreaSetting() {
    	
    	setTopNavigation();

    	// Tablets size the load bar from the display; phones use 75% of the current area's width,
    	// e.g. 1080 gives 810, placed 10 dp above the area's centre.
    	if ( JBDevice.getScreenType().isTablet() ) {
            refreshLoadProgressBarSize();
    	}
    	else {
    		Rect currentArea = getCurrentArea(false);
            RelativeLayout.LayoutParams loadProgressParam = new RelativeLayout.LayoutParams((int)(currentArea.width() * 0.75f), RelativeLayout.LayoutParams.WRAP_CONTENT);
            loadProgressParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

            subviewController.setLoadProgressParam(loadProgressParam);
            subviewController.setLoadProgressTranslationY(currentArea.centerY() - Util.changeDipToPixels(getApplicationContext(), 10));
    	}

        // set the bottom menu area
        bottomMenuController = new BottomMenuController(this);
        // The bottom menu reports to this activity and reads edit areas from it.
        bottomMenuController.setDelegate(this);
        bottomMenuController.setEditArea(this);
        bottomMenuController.setTextInfoListener(this);
        
        // On API 16 and above, returning with SaveActivity set to true calls toggleBottomMenu with
        // true.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
            if ( getIntent().hasExtra("SaveActivity") ) {
                if ( getIntent().getExtras().getBoolean("SaveActivity") ) {
                    bottomMenuController.toggleBottomMenu(true);
                }
            }
        }

        // set the deco layout(text, stamp, filter frame)
        deco_layout = new DecoLayout(getApplicationContext());        
        // Deco layout callbacks and stamp upgrade taps come back to this activity.
        deco_layout.setDelegate(this);
        deco_layout.setStampUpgradeDelegate(this);
        
        // add submenus
        refreshBottomSubMenu();
    	
    	JBThread.runAsync(() -> {

			// A failure in setLayoutArea is printed and setup continues with the filter list.
			try {
				setLayoutArea();
			} 
			catch(Exception e) {
				e.printStackTrace();
			}

			// Sized from the theme layout's own size, centred horizontally and pinned to the
			// bottom of its wrapper.
			filterListLayout = new FilterThemeLayout(EditActivity.this, EditActivity.this);
			JBSize<Integer> filterListSize = filterListLayout.getThemeLayoutSize();
			RelativeLayout.LayoutParams filterLayoutParam = new RelativeLayout.LayoutParams( filterListSize.width.intValue(), filterListSize.height.intValue());
			filterLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			filterLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			filterListLayout.setLayoutParams(filterLayoutParam);

			LinearLayout.LayoutParams filterListWrapperParam = new LinearLayout.LayoutParams(filterListSize.width.intValue(), filterListSize.height.intValue());
			filterListWrapperLayout = (RelativeLayout) findViewById(R.id.filter_list_view);
			filterListWrapperLayout.setLayoutParams(filterListWrapperParam);
			filterListWrapperLayout.addView(filterListLayout);
			
			// Created after setLayoutArea so it receives the controller that setLayoutArea just
			// built.
			saveMenuController = new SaveMenuController(EditActivity.this, controller);
			saveMenuController.setDelegate(EditActivity.this);
            // The dim overlay is hidden unless the editor was opened with SaveActivity set to
            // true.
            if ( !(getIntent().hasExtra("SaveActivity") && getIntent().getBooleanExtra("SaveActivity", false)) ) {
                setToggleEmptyView(false, 0.0f, null);
            }

			initInAppView();
    	}, 0.001f);
    }
    

    /**
     * Plays the navigation banner for the chosen main menu. The frame navi view's tag records the
     * last menu chosen, for all three menus, so choosing the same one again returns early. The
     * deco layout gets a menu change animation with 300 for frame on collage layouts, 100 for text
     * and 200 for stamp on non-stitch layouts.
     */
    private void naviToggle(int menuID) {
    	View naviView = getSelectedNaviView(menuID);

        Layout.LayoutType currentLayoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();

    	switch(menuID) {
    		case R.id.menu_frame:
    			if (edit_navi_frame_layout.getTag().equals(R.id.menu_frame))
    				return;
    			
    			edit_navi_frame_layout.setTag(R.id.menu_frame);

                if ( currentLayoutType == Layout.LayoutType.Collage ) {
                    deco_layout.changeMenuAnimation(300);
                }
    			break;
    		case R.id.menu_text:
    			if (edit_navi_frame_layout.getTag().equals(R.id.menu_text))
    				return;
    					
    			edit_navi_frame_layout.setTag(R.id.menu_text);

				if ( currentLayoutType != Layout.LayoutType.Stitch ) {
					deco_layout.changeMenuAnimation(100);
				}
    			break;
    		case R.id.menu_stamp:
    			if (edit_navi_frame_layout.getTag().equals(R.id.menu_stamp))
    				return;
    			
    			edit_navi_frame_layout.setTag(R.id.menu_stamp);

				if ( currentLayoutType != Layout.LayoutType.Stitch ) {
					deco_layout.changeMenuAnimation(200);
				}
    			break;
    	}
    	
    	// Ids other than the three menus change nothing more.
    	if (naviView == null)
    		return;
    	
    	curID = naviView.getId();
    	
		// The navi view is shown for the 400 ms toggle animation and hidden again when it ends.
		final Animation push_in = AnimationUtils.loadAnimation(this, R.anim.mainnavi_toggle);
		push_in.setDuration(400);
		push_in.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation a) {
			}
			public void onAnimationRepeat(Animation a) {
			}
			public void onAnimationEnd(Animation a) {
				push_in.setAnimationListener(null);
				naviView.setVisibility(View.INVISIBLE);
				naviView.clearAnimation();
			}
		});
		
		naviView.setVisibility(View.VISIBLE);
		naviView.startAnimation(push_in);
    }

    /**
     * Restores the filter state and offset/zoom saved when the filter menu opened, zooms the slot
     * back out and lifts the touch block when done, then returns to the main bottom menu,
     * releasing the filter list and hiding the banner after the switch.
     */
    private void onFilterCancel() {
        mainTouchBlock(true, TouchBlockArea.ALL);

        SlotView currentSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
        currentSlot.restoreFilterState();
        currentSlot.restoreOffsetAndZoom();
        currentSlot.invalidate();
        // Detail mode goes back to None before zoom-out so the area used by later layout is the
        // full frame area.
        currentDetailEditMode = DetailEditMode.None;
        zoomOutSelectedSlot(true, new Executor() {
            @Override
            public void execute() {
                mainTouchBlock(false, TouchBlockArea.ALL);
            }
        });
        filterListLayout.showHideShuffleButton(false);

        bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main, new Runnable() {

            @Override
            public void run() {
                filterListLayout.release();

                if (inAppBanner != null && !inAppBannerHidden) {
                    inAppBanner.setVisibility(View.INVISIBLE);
                    inAppBannerHidden = true;
                }
            }
        });
    }

    /**
     * Stores the slot for the camera result in Intent_function's static slotNumberForCameraIntent,
     * which setPreviewBitmapFromCamera reads back, then starts the camera 100 ms later. A null
     * intent means no camera app handles it, shown as a centred toast.
     */
    private void onGrantedCameraPermission(final int slotNumberForCameraIntent) {
        if( ! Util.CheckSDCardState() ) {
            createDialog(Common.DialogIndex.SDCard).show();
        }

    	else {
    		
    		Intent_function.slotNumberForCameraIntent = slotNumberForCameraIntent;

            new Handler() {
    			@Override
    			public void handleMessage(Message msg) {

    				Intent intent = intent_function.getCameraIntent();

    				if( intent != null ) {
                        // The photo comes back in onActivityResult with REQ_TAKE_PICTURE.
                        startActivityForResult(intent, Constants.REQ_TAKE_PICTURE);

    				} else {
    					Toast toast = Toast.makeText(getApplicationContext() , getString( R.string.and_main_camera_hasnocamera ), Toast.LENGTH_SHORT);
    					toast.setGravity(Gravity.CENTER, 0, 0);
    					toast.show();
    				}
    			}
    		}.sendEmptyMessageDelayed(0, 100);
    	}    	
    }

    /**
     * Opens PhotoStampActivity with the layout view's size and ends this editor after cleanUp.
     */
    private void onGrantedReadPermission() {
        Intent newIntent = new Intent(getApplicationContext(), PhotoStampActivity.class);
        newIntent.putExtra("PreviewW", controller.view.getWidth());
        newIntent.putExtra("PreviewH", controller.view.getHeight());
        startActivity(newIntent);

        cleanUp();

        finish();
    }

    /**
     * Mirror of onFilterCancel for rotation: restores the rotate state and offset/zoom saved when
     * the rotate menu opened, zooms out, lifts the touch block at the end and returns to the main
     * menu.
     */
    private void onRotateCancel() {

        // Main touch block
        mainTouchBlock(true, TouchBlockArea.ALL);

        // Get the current editing slot
        SlotView currentSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();

        // Initialize rotation, scale, offset
        currentSlot.restoreRotateState();

        // Restore the previous zoom slot size, offset
        currentSlot.restoreOffsetAndZoom();
        currentSlot.invalidate();

        // Change edit mode
        currentDetailEditMode = DetailEditMode.None;

        // Zoom out slot
        zoomOutSelectedSlot(true, new Executor() {
            @Override
            public void execute() {
                mainTouchBlock(false, TouchBlockArea.ALL);

            }
        });

        // Change bottom menu
        bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main);
    }

    /**
     * Syncs the selected main menu button and bottom sub-menu with current_main_page; when
     * currentSubMenuID already matches, nothing changes. A fresh editor starts with menu_frame, so
     * only a Text or Stamp page carried over in the static field causes a change.
     */
    private void refreshBottomSubMenu() {

        // Get current menu ID;
        int currentID = 0;
        if (current_main_page == EditMode.Frame) { currentID = R.id.menu_frame; }
        else if (current_main_page == EditMode.Text) { currentID = R.id.menu_text; }
        else if (current_main_page == EditMode.Stamp) { currentID = R.id.menu_stamp; }

        // Check current menu
        if (currentSubMenuID == currentID) { return; }

        // Set the menu id
        EditMode editMode = EditMode.Frame;

        switch (currentID) {
            case R.id.menu_frame:
                editMode = EditMode.Frame;

                break;

            case R.id.menu_text:
                editMode = EditMode.Text;

                break;

            case R.id.menu_stamp:
                editMode = EditMode.Stamp;

                break;

            default:
                break;
        }

        // Change the state of member
        findViewById(currentSubMenuID).setSelected(false);
        // The button for the new page is selected and the old one cleared before the bottom menu
        // switches.
        findViewById(currentID).setSelected(true);

        // Change the sub menu in bottom
        bottomMenuController.setMainSubMenu(currentID);

        currentSubMenuID = currentID;
        current_main_page = editMode;
    }

    /**
     * Sets the deco sub-button states for the current page: text sub-buttons always start
     * inactive, and stamp sub-buttons are active only when a stamp item exists.
     */
    private void refreshDecoLayout() {

        // Get current menu ID;
        int currentID = 0;
        if (current_main_page == EditMode.Frame) { currentID = R.id.menu_frame; }
        else if (current_main_page == EditMode.Text) { currentID = R.id.menu_text; }
        else if (current_main_page == EditMode.Stamp) { currentID = R.id.menu_stamp; }

        // Set the state of current tool
        switch (currentID) {
            case R.id.menu_frame:

                // Nothing to refresh for the frame menu.

                break;

            case R.id.menu_text:

                DecoLayout.text_layout.setInactiveSubButtons();

                break;

            case R.id.menu_stamp:

                if (DecoLayout.stamp_layout.checkHasStampItem() == false) {

                    DecoLayout.stamp_layout.setInactiveSubButtons();
                }
                else {

                    DecoLayout.stamp_layout.setActiveSubButtons();
                }

                break;

            default:
                break;
        }
    }

    /** Refresh the square loading bar size. */
    private void refreshLoadProgressBarSize() {

        // Tablet only
        if (!JBDevice.getScreenType().isTablet()) {
            return;
        }

        // Area
        Rect area = this.getBaseArea();

        Rect current_area = getCurrentArea(false);

        // Small setting
        int base = Math.min(area.width(), area.height());
        // Tablet load bar width is 45% of the shorter side of the full display, e.g. 1600×2560
        // gives 720, placed 10 dp above the current area's centre.
        RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams((int) (base * 0.45F), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout_params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        subviewController.setLoadProgressParam(layout_params);
        subviewController.setLoadProgressTranslationY(current_area.centerY() - Util.changeDipToPixels(getApplicationContext(), 10));
    }

    /**
     * Tablet-only first half of the orientation refresh: resets transient UI, saves the wrap view
     * scale, the stitch relative offset, each slot's relative offset and zoom, and the crop view
     * state, then runs refreshOrientationChangedAction now or 200 ms later when isDelay.
     */
    private void refreshOrientationChanged(boolean isDelay) {

        // Tablet only
        if (!JBDevice.getScreenType().isTablet()) {
            return;
        }

         Log.i("test", "REFRESH ORIENTATION CHANGE !!!");

        // Check whether the view exists
        if (controller == null || controller.wrapView == null || controller.view == null) {
            // Nothing to refresh before setLayoutArea has built the controller or after cleanUp
            // has cleared it.
            return;
        }

        // Mark the frame ratio as changed
        DecoLayout.deco_item_layout.isFrameRatioChange = true;

        if (PopupMenu.isPopupMenuShowing) {

            // Hide the popup menu
            PopupMenu.currentPopupMenu.hide();
        }

        // Compare mode is turned off with its label, slot state and button state, since the slot
        // is redrawn for the new size.
        if (isFilterCompareOn) {

            // Initialize the comparative filter item
            isFilterCompareOn = false;

            // Return to filter name
            text_info.setText("");
            if (Common.API_VERSION < 11) {
                text_info.setTextColor(Color.argb(0, 255, 255, 255));
            }
            else {
                text_info.setAlpha(0.0f);
            }
            text_info.invalidate();

            // Get current slot
            SlotView currentSlotView = SlotManager.sharedInstance().getCurrentSelectedSlot();

            // Recovery
            currentSlotView.setCompare(false);
            currentSlotView.redraw();

            ImageView btn_compare = (ImageView) findViewById(R.id.filter_compare);

            btn_compare.setSelected(false);
            btn_compare.setPressed(false);
        }

        // Save wrapview scale
        final float savedWrapViewScaleX = controller.wrapView.getScaleX();
        // The scale is remembered so the action step can restore it proportionally.
        final float savedWrapViewScaleY = controller.wrapView.getScaleY();

        // Restore wrapview scale ratio to 1 because visual error when changing orientation
        if (savedWrapViewScaleX != 1.0f || savedWrapViewScaleY != 1.0f) {

            controller.wrapView.setScaleX(1.0f);
            controller.wrapView.setScaleY(1.0f);
        }

        // Save the current layout.
        final Layout.LayoutType savedCurrentLayoutType = controller.layout.getType();

        // Stitch offset
        float stitchRelativeOffset_Y = 0;
        // Stitch layouts save their scroll position relative to content size so it survives the
        // size change.
        if (savedCurrentLayoutType == Layout.LayoutType.Stitch) {
            stitchRelativeOffset_Y = controller.view.getStitchRelativeOffsetY();
        }

        // Zoom slot
        SlotManager.sharedInstance().saveEachSlotRelativeOffsetAndZoom();

        // Save the cropped area
        if (photoBGCropUIController != null) {
            photoBGCropUIController.saveCropImageViewStatus();
        }

        if (isDelay) {
            final float stitchOffset_Y = stitchRelativeOffset_Y;

            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    refreshOrientationChangedAction(savedWrapViewScaleX, savedWrapViewScaleY, stitchOffset_Y);
                }
            };
            handler.sendEmptyMessageDelayed(0, 200);
        }
        else {
            refreshOrientationChangedAction(savedWrapViewScaleX, savedWrapViewScaleY, stitchRelativeOffset_Y);
        }
    }

    /**
     * Second half of the orientation refresh: resizes layout_area to the new frame area, refreshes
     * the controller, restores slot offsets and zoom, then on later layout passes reapplies scale,
     * stitch offset, zoomed slot placement, deco clip area and blur view position; finally the
     * wrap view fades back in over 200 ms and the touch block is lifted.
     */
    private void refreshOrientationChangedAction(final float savedWrapViewScaleX, final float savedWrapViewScaleY, final float stitchOffset_Y) {

        // Recalculate the size of the layout area
        Rect setArea = getArea(false, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.None);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_area.getLayoutParams();
        // The layout area takes the height of the frame area without margins for the Frame page
        // with no detail edit.
        layoutParams.height = setArea.height();

        layout_area.setLayoutParams(layoutParams);

        // Set the size of the load progress size.
        refreshLoadProgressBarSize();

        // Refresh current view size only
        controller.refreshViewSize();
        controller.refreshView();

        // Zoom slot
        SlotManager.sharedInstance().restoreEachSlotRelativeOffsetAndZoom();

        // Prevent multiple calls to the excess event function
        refreshZoomedSlotPositionCounter = 0;

        // Refresh the zoomed slot position and size
        final SlotView zoomedSV = SlotManager.sharedInstance().getZoomedSlotView();
        if (zoomedSV != null) {

            // Together with the call in the controller view's listener below,
            // refreshZoomedSlotPosition is called twice after the counter reset and works only on
            // the second call, so the placement happens after both views have been laid out.
            zoomedSV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    OSVersionException.removeOnGlobalLayoutListener(zoomedSV, this);

                    refreshZoomedSlotPosition();
                }
            });
        }

        // Set the position and size of the view.
        controller.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                OSVersionException.removeOnGlobalLayoutListener(controller.view, this);

                // Get a layout type
                final Layout.LayoutType currentLayoutType = controller.layout.getType();

                // Arranging the cropped area.
                if (photoBGCropUIController != null) {
                    photoBGCropUIController.restoreCropImageViewStatus();
                }

                // Layout options at the time of rotation
                if (SlotManager.sharedInstance().getZoomedSlotView() != null) {

                    controller.wrapView.setScaleX(0.0f);
                    controller.wrapView.setScaleY(0.0f);
                }
                else {
                    // Magazine scaling at the time of rotation
                    if (currentLayoutType == Layout.LayoutType.Magazine) {
                        // Magazine layouts recompute their scale through the bottom menu
                        // controller without animation.
                        bottomMenuController.refreshLayoutViewScale(false, 0, false);
                    }
                    else {

                        // Only when the saved scale is not 1, 1
                        if (savedWrapViewScaleX != 1.0f || savedWrapViewScaleY != 1.0f) {

                            // none of 0,0 scale
                            if (savedWrapViewScaleX != 0.0f && savedWrapViewScaleY != 0.0f) {

                                // set the rectangle area for calculating the scale
                                RectF currentRect = new RectF((int) controller.view.getX() + controller.view.getLeft(), (int) controller.view.getY() +
                                        controller.view.getTop(), (int) controller.view.getX() + controller.view.getRight(), (int) controller.view.getY() + controller.view.getBottom());

                                // A saved scale other than 1 is refitted to the margined frame
                                // area: e.g. a view rect of 800×600 and a max rect of 1000×900
                                // give 1.25 and 1.5, and the smaller, 1.25, is used. A saved scale
                                // of 0 on either axis stays 0.
                                Rect maxRect = getArea(true, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.None);

                                // Stitch keeps its current scale
                                if (LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch) {

                                    float scaleX = maxRect.width() / currentRect.width();
                                    float scaleY = maxRect.height() / currentRect.height();

                                    float minScale = (scaleX < scaleY) ? scaleX : scaleY;

                                    controller.wrapView.setScaleX(minScale);
                                    controller.wrapView.setScaleY(minScale);
                                }
                            } else {

                                controller.wrapView.setScaleX(0.0f);
                                controller.wrapView.setScaleY(0.0f);
                            }
                        }
                    }
                }

                // Set the offset since the stitch is being offset.
                if (currentLayoutType == Layout.LayoutType.Stitch) {
                    // Stitch layouts restore the relative scroll offset and copy the view's new
                    // offset into DecoLayout.stitchOffset so deco items follow it.
                    controller.view.setStitchRelativeOffsetY(stitchOffset_Y);

                    BaseViewStitch stitchView = (BaseViewStitch) controller.view;
                    Point offset = stitchView.getOffset();

                    DecoLayout.stitchOffset.set(offset.x, offset.y);

                    controller.view.invalidate();

                }
                // If you draw slot by collage cache, slot will not be output properly after rotation. To solve this problem, first set the drawing method to non-cache, and then set the cache again when editing the slot.
                else if (currentLayoutType == Layout.LayoutType.Collage) {
                    SlotManager.sharedInstance().setSlotDrawingCache(false);
                }

                // Set the size and position of the zoomed slot
                refreshZoomedSlotPosition();

                // Refresh the deco layout area
                deco_layout.deco_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The deco clip area is refreshed after the deco layer itself has been
                        // laid out at the new size.
                        OSVersionException.removeOnGlobalLayoutListener(deco_layout.deco_layout, this);

                        controller.refreshDecoLayoutClipArea();

                        deco_layout.setConfigurationChange();
                    }
                });

                // Update the blur view position.
                subviewController.refreshBlurImageViewPosition(EditActivity.this, controller);
            }
        });

        // Show tap here again after rotation.
        if (!saveMenuController.isSaveSizeShown()) {
            // The hint bubble returns only on the main bottom menu with the save size menu closed.
            if (bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.Main) {

                subviewController.showTapHere(getApplicationContext(), controller, this.isBackEnabled, current_main_page);
            }
        }

        // Apply the configuration change to the bottom menu.
        bottomMenuController.setConfigurationChange();

        // Revive alpha animation.
        if (controller.wrapView != null) {
            // The wrap view was set to alpha 0 before the refresh; this brings it back over 200
            // ms.
            ViewAlphaAnimation alphaAnimation = new ViewAlphaAnimation(controller.wrapView, 1.0f);
            alphaAnimation.setDuration(200);
            controller.wrapView.startAnimation(alphaAnimation);
        }

        // If the slot is being touched, stop it.
        if (SlotManager.sharedInstance().isSlotTouched()) {
            // A slot touch in progress across the rotation is ended.
            SlotManager.sharedInstance().forceFinishSlotTouch();
        }

        mainTouchBlock(false, TouchBlockArea.ALL);
    }

    /** Refresh the size and location according to the size of the slot compared to the zoom area.*/
    private void refreshZoomedSlotPosition() {

        // Each call counts up; the counter is reset to 0 at the start of every orientation
        // refresh.
        refreshZoomedSlotPositionCounter++;

        final SlotView zoomedSlotView = SlotManager.sharedInstance().getZoomedSlotView();

        // Only the second call after a reset does the work, and only while a slot is zoomed.
        if (refreshZoomedSlotPositionCounter < 2 || zoomedSlotView == null) {
            return;
        }

        refreshZoomedSlotPositionCounter = 0;

        // Base View in Zoomed Slot
        final ZoomInSlotBaseView zoomedSlotBaseView = SlotManager.sharedInstance().getZoomedSlotBaseView();

        // Get the editable area.
        Rect editableArea = getCurrentArea(true);

        // Shorter side of the layout view, used to turn border spacing into pixels.
        int min_length = controller.view.getWidth();
        if (controller.view.getWidth() >= controller.view.getHeight()) {
            min_length = controller.view.getHeight();
        }

        // Slot layout details
        final Layout.LayoutType layoutType = controller.layout.getType();

        // Collage
        if (layoutType == Layout.LayoutType.Collage) {

            // Calculate slot size and load ratio
            CollageControlView cc = zoomedSlotView.getCollageSlot();
            // Same sizing as the collage branch of zoomInSelectedSlot: the item's load ratio times
            // the saved frame ratio.
            float loadRatio = cc.getItemLoadRatio() * DecoParentLayout.savedFrameRatio;

            // Collage border margin
            Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
            final float currentBorderMargin = currentLayout.getBorderMargin();

            // Base View Padding Setting
            int padding = (int) Math.ceil(20 * loadRatio);

            // Padding is 20 px scaled by that ratio and rounded up, e.g. 0.6 gives 12, and the
            // base view is the item rect shrunk by the padding on every side, 2 px smaller again
            // when the border margin is 0 or less.
            RectF original_rect = new RectF(cc.getItemRect());

            float bg_view_rect_x = original_rect.left + padding;
            float bg_view_rect_y = original_rect.top + padding;

            float bg_view_rect_width = original_rect.width() - 2 * padding;
            float bg_view_rect_height = original_rect.height() - 2 * padding;

            if (currentBorderMargin <= 0) {
                bg_view_rect_width -= 2;
                bg_view_rect_height -= 2;
            }

            RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams((int) bg_view_rect_width, (int) bg_view_rect_height);
            para.rightMargin = (int) -bg_view_rect_width;
            para.bottomMargin = (int) -bg_view_rect_height;

            // The original position is stored so zoomOutSelectedSlot can animate back to it.
            zoomedSlotBaseView.setLayoutParams(para);
            zoomedSlotBaseView.setOriginalPosition(new PointF(bg_view_rect_x, bg_view_rect_y));
            zoomedSlotBaseView.setBackgroundColor(Color.WHITE);

            // place the slot in the middle of the base view
            zoomedSlotView.setX((bg_view_rect_width - zoomedSlotView.getWidth()) / 2);
            // The slot is centred in the base view and scaled by the load ratio, as it was at
            // zoom-in.
            zoomedSlotView.setY((bg_view_rect_height - zoomedSlotView.getHeight()) / 2);

            // scaling the whole slot
            zoomedSlotView.setScaleX(loadRatio);
            zoomedSlotView.setScaleY(loadRatio);

            // to take up as much space as possible for the slot, attempt to fit it into the width or height of the editable area
            float scaleX = editableArea.width() / bg_view_rect_width;
            float scaleY = editableArea.height() / bg_view_rect_height;

            // The base is fitted to the editable area by the smaller ratio, e.g. an area of
            // 1000×800 and a base of 400×400 give 2.5 and 2.0, so 2.0.
            float commonRatio = scaleX < scaleY ? scaleX : scaleY;

            // position the bg
            float translateX = editableArea.left + (editableArea.width() - bg_view_rect_width) * 0.5f;
            // The unscaled base is centred in the area; view scale pivots on the view's centre by
            // default, so the scaled base stays centred.
            float translateY = editableArea.top + (editableArea.height() - bg_view_rect_height) * 0.5f;

            zoomedSlotView.setScaleOfOuterView(commonRatio);

            zoomedSlotBaseView.setTranslationX(translateX);
            zoomedSlotBaseView.setTranslationY(translateY);
            zoomedSlotBaseView.setScaleX(commonRatio);
            zoomedSlotBaseView.setScaleY(commonRatio);

            zoomedSlotView.invalidate();
        }
        // non-collages
        else {

            // Slot size
            int slot_width = (int) (zoomedSlotView.getWidth() - 40);
            // Slot views carry a 20 px margin on each side, so 40 comes off the size and 20 is
            // added to the position.
            int slot_height = (int) (zoomedSlotView.getHeight() - 40);

            float slot_x = 0;
            float slot_y = 0;

            if (zoomedSlotView.getParent() != null) {

                slot_x = zoomedSlotView.getX() + 20;
                slot_y = zoomedSlotView.getY() + 20;

                // If it is a stitch, offset.
                if (layoutType == Layout.LayoutType.Stitch) {
                    // Stitch slot positions also add the stitch view's scroll offset.
                    BaseViewStitch stitchView = (BaseViewStitch) controller.view;
                    Point offset = stitchView.getOffset();
                    slot_x += offset.x;
                    slot_y += offset.y;
                }

            }

            // Put a border around the slot.
            float BOUND_PADDING = LayoutManager.sharedInstance().getCurrentLayout().getBorderSpacing() * 0.1f * min_length * 2;

            // Size Base View
            int bg_view_width = (int) (slot_width + BOUND_PADDING);
            // The border band is spacing × 0.1 × shorter view side × 2, e.g. spacing 0.5 on a 1000
            // px side gives 100 px, 50 on each side; zoomInSelectedSlot uses the same formula.
            int bg_view_height = (int) (slot_height + BOUND_PADDING);
            float bg_view_x = (float) (slot_x - (BOUND_PADDING / 2));
            float bg_view_y = (float) (slot_y - (BOUND_PADDING / 2));

            // When the value becomes 0, it fits as a slot, so adjust it.
            if (BOUND_PADDING <= 0) {
                // With no border band the base would match the slot exactly, so it is made 1 px
                // smaller.
                bg_view_width -= 1;
                bg_view_height -= 1;
            }

            RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(bg_view_width, bg_view_height);
            para.rightMargin = -bg_view_width;
            para.bottomMargin = -bg_view_height;

            zoomedSlotBaseView.setLayoutParams(para);
            zoomedSlotBaseView.setBGPosition(new Point((int) bg_view_x, (int) bg_view_y));

            // Scale the bg to fit the editable area.
            float scaleX = (float) editableArea.width() / bg_view_width;
            float scaleY = (float) editableArea.height() / bg_view_height;

            // Same fit as the collage branch: the smaller of the two area-to-base ratios.
            float minRatio = (scaleX < scaleY) ? scaleX : scaleY;

            float translateX = editableArea.left + (editableArea.width() - bg_view_width) * 0.5f;
            float translateY = editableArea.top + (editableArea.height() - bg_view_height) * 0.5f;

            zoomedSlotView.setScaleOfOuterView(minRatio);
            zoomedSlotBaseView.setX(translateX);
            zoomedSlotBaseView.setY(translateY);
            zoomedSlotBaseView.setScaleX(minRatio);
            zoomedSlotBaseView.setScaleY(minRatio);

            // The slot shall be positioned in the middle of the bg.
            zoomedSlotView.setX((BOUND_PADDING / 2) - 20);
            // The slot sits half the band in from the base's corner, less the slot view's own 20
            // px margin.
            zoomedSlotView.setY((BOUND_PADDING / 2) - 20);

            zoomedSlotView.invalidate();
        }

        // Revive alpha animation.
        if (zoomedSlotBaseView != null) {
            // The zoomed base was set to alpha 0 before the refresh; it fades back in over 200 ms.
            ViewAlphaAnimation alphaAnimation = new ViewAlphaAnimation(zoomedSlotBaseView, 1.0f);
            alphaAnimation.setDuration(200);
            zoomedSlotBaseView.startAnimation(alphaAnimation);
        }
    }

    /////////////////////////////////////////////////////////
    // SPOID INDICATOR

    private void setIndicatorPosition(View v) {
        // Places the colour bubble over a spoid seek bar: x follows the picked position minus 38%
        // of the bubble's width and y sits half the bubble above the bar, e.g. bar left 100, pick
        // at 200 and bubble width 100 give x 262.
        TextSeekbarSpoidView v_spoid = (TextSeekbarSpoidView) v;

        Rect rt = new Rect();
        v.getGlobalVisibleRect(rt);

        float pos_x = rt.left + v_spoid.spoideX - spoid_indicator.getWidth() * 0.38f;
        float pos_y = rt.top - (spoid_indicator.getHeight() / 2);

        // x is clamped between half a bubble left of the bar and one bubble past its right end.
        if (pos_x < rt.left - (spoid_indicator.getWidth() / 2)) {
            pos_x = rt.left - (spoid_indicator.getWidth() / 2);
        } else if (pos_x > rt.right + spoid_indicator.getWidth()) {
            pos_x = rt.right + spoid_indicator.getWidth();
        }

        // Below API 11 the bubble is placed with margins because setX and setY are not available.
        if (Common.API_VERSION < 11) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) spoid_indicator.getLayoutParams();
            lp.leftMargin = (int) pos_x;
            lp.topMargin = (int) pos_y;
            spoid_indicator.setLayoutParams(lp);
        } else {
            spoid_indicator.setX(pos_x);
            spoid_indicator.setY(pos_y);
        }

        spoid_indicator.setCurrentColor(v_spoid.pixel_cur);
        spoid_indicator.invalidate();

        // For the background spoid the picked colour also becomes the layout background, passed as
        // the int in decimal and labelled with six hex digits with the alpha masked off, e.g.
        // 0xFF336699 gives "#336699 ".
        if (v.getId() == R.id.bg_spoidview) {
            controller.changeLayoutBackground(Layout.LayoutBGType.Color, Integer.toString(v_spoid.pixel_cur), -1, String.format("#%06X", (0xFFFFFF & v_spoid.pixel_cur)) + " ");

            controller.refreshBackground();

            // A changed background makes the adjustment reset available.
            subviewController.setAdjustResetButtonEnabled(true);
        }
    }

    /**
     * GONE rather than INVISIBLE so the hidden bubble takes no layout space.
     */
    private void setIndicatorShownState(boolean shownState) {
        if (shownState) {
            spoid_indicator.setVisibility(View.VISIBLE);
        } else {
            spoid_indicator.setVisibility(View.GONE);
        }
    }

    /////////////////////////////////////////////////////////
    // EDIT MENU INITIALIZE

    private void setLayoutArea() {
        // Third setup stage: builds the layout area, fills the slots from the gallery result,
        // creates the controller and sub layouts and wires the deco and text layouts. After the
        // controller view's first layout pass it refreshes clip areas and, once slots finish
        // refreshing, shows the layout directly, plays the magazine appear animation after 500 ms,
        // or scales the view in.
        subviewController.initShuffleTapHere(this);

        layout_area = (RelativeLayout) findViewById(R.id.layout_area);
        layout_area.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the empty layout area is consumed; a release also closes the
                // filter apply sub-menu and brings the shuffle button back.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (bottomMenuController != null) {
                            bottomMenuController.closeFilterApplySubMenu(new Runnable() {
                                @Override
                                public void run() {
                                    filterListLayout.showHideShuffleButton(true);
                                }
                            });
                        }
                        break;
                }
                return true;
            }
        });
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout_area.getLayoutParams();
        // Height of the frame area with the main bottom menu showing.
        lp.height = getArea(false, EditMode.Frame, DetailEditMode.None,
                BottomMenuController.BottomMenuMode.Main).height();
        layout_area.setLayoutParams(lp);

        /////////////////////////////////////////////////////////////

        setPreviewBitmapFromGallery();

        ////////////////////////////////////////////////////////////

        // get layout & controller
        controller = LayoutViewControllerCreator.createLayoutView(getApplicationContext(),
                LayoutManager.sharedInstance().getCurrentLayout());
        // Callbacks from the new controller and its edit area queries come to this activity.
        controller.setDelegate(EditActivity.this);
        controller.setEditArea(EditActivity.this);
        // Kept invisible until the appear step shows it.
        controller.view.setVisibility(View.INVISIBLE);

        // Added at index 0 so it is drawn beneath zoom and hint views.
        layout_area.addView(controller.wrapView, 0);
        RelativeLayout.LayoutParams layoutParameter = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParameter.addRule(RelativeLayout.CENTER_IN_PARENT);
        controller.wrapView.setLayoutParams(layoutParameter);
        controller.refreshBackground();
        controller.refreshViewSize();

        // sub layout
        bottomMenuController.initSubLayout(this, controller);
        // The background and frame sub layouts send text info requests here.
        bottomMenuController.editSubLayoutBG.setTextInfoListener(this);
        bottomMenuController.editSubLayoutFrame.setTextInfoListener(this);

        // The frame sub-menu is visible on the Frame page for every layout type except magazine.
        if (current_main_page == EditMode.Frame &&
                LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Magazine) {
            bottomMenuController.setMainSubMenuVisibility(R.id.menu_frame, View.VISIBLE);
        }

        deco_layout.setController(this, controller);
        DecoLayout.text_layout.setTextInfoListener(this);
        DecoLayout.text_layout.setOnTouchSpoidListener(this);

        // The text layout saves and reads font history through the same listener.
        fontHistoryListener = new FontHistoryListener(getApplicationContext());
        DecoLayout.text_layout.setSaveFontHistory(fontHistoryListener);
        DecoLayout.text_layout.setGetFontHistory(fontHistoryListener);

        refreshDecoLayout();

        LinearLayout mainMenuLayout = (LinearLayout) findViewById(R.id.main_menu_layout);
        // The text view gets the base layout height less the main menu height; at this point both
        // come from views that have been laid out, since setup began after a layout pass.
        DecoLayout.text_layout.setTextViewHeight(edit_activity_base_layout.getHeight() - mainMenuLayout.getHeight());

        // Looked up here, since the fade handler and indicator callbacks need them.
        spoid_indicator = (TextSeekbarSpoidView_Indicator) findViewById(R.id.spoid_indicator);
        text_info = (TextView) findViewById(R.id.text_info);
        // collage tutorial
        collage_tutorial_layout = (RelativeLayout) findViewById(R.id.collage_tutorial_layout);
        collage_tutorial_close = (ImageView) findViewById(R.id.collage_tutorial_close);
        collage_tutorial_close.setOnClickListener(collage_tutorial_listener);

        controller.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                OSVersionException.removeOnGlobalLayoutListener(controller.view, this);
                // Touch stays blocked until the appear step lifts the block.
                mainTouchBlock(true, TouchBlockArea.ALL);

                // The deco clip area depends on the laid-out view size.
                controller.refreshDecoLayoutClipArea();

                final Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

                if (currentLayout.getType() == Layout.LayoutType.Magazine) {
                    bottomMenuController.refreshLayoutViewScale(false, 0, false);
                }

                // Magazine attachments are rebuilt only when the layout differs from the one shown
                // by the last editor.
                if (!previousLayoutName.equalsIgnoreCase(currentLayout.getName())) {
                    DecoLayout.stamp_layout.removeAllMagazineAttachments();
                    if (currentLayout.getType() == Layout.LayoutType.Magazine) {
                        DecoLayout.stamp_layout.addMagazineAttachments(currentLayout.getMagazineAttachments());
                    }
                }

                controller.setExecutorForSlotRefreshFinish(new Executor() {
                    @Override
                    public void execute() {

                        // Runs once the controller has refreshed its slots: slots get their
                        // original positions, drawing cache is turned off and slots are refreshed
                        // with any new images.
                        SlotManager.sharedInstance().allSlotSetOriginalPosition();
                        SlotManager.sharedInstance().setSlotDrawingCache(false);

                        Layout.LayoutType prevLayoutType = currentLayout.getType();
                        String prevLayoutName = currentLayout.getName();

                        SlotManager.sharedInstance().refreshSlotsWithNewImage();
                        // Layouts other than collage and stitch hide their new-image slots before
                        // animateAppearSlotsWithNewImage runs in afterViewAppear.
                        if (prevLayoutType == Layout.LayoutType.Collage || prevLayoutType == Layout.LayoutType.Stitch) {
                        } else {
                            SlotManager.sharedInstance().hideSlotsWithNewImage();
                        }

                        // Shuffle is enabled when any slot holds an image; the reset button state
                        // comes from the static status kept across editors.
                        subviewController.setShuffleButtonEnabled(LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 0);
                        subviewController.setAdjustResetButtonEnabled(SubviewController.getAdjustResetButtonEnableStatus());

                        if (current_main_page == EditMode.Frame) {
                            // The third argument is false on the first picture load and true
                            // otherwise.
                            subviewController.setShuffleButtonHidden(false, true, isPictureLoadFirst ? false : true);
                            subviewController.setAdjustResetButtonHidden(false, true);
                        }

                        // The same layout as in the last editor is shown directly; stitch stays
                        // invisible here.
                        if (previousLayoutName.equalsIgnoreCase(prevLayoutName)) {

                            if (currentLayout.getType() == Layout.LayoutType.Stitch) {
                            } else {
                                controller.view.setVisibility(View.VISIBLE);
                            }

                            // same layout as before: show without appear animation
                            afterViewAppear(currentLayout);
                        } else {

                            // A different layout resets every slot's zoom before its appear
                            // animation.
                            SlotManager.sharedInstance().allSlotZoomReset();

                            if (currentLayout.getType() == Layout.LayoutType.Magazine) {
                                controller.view.setVisibility(View.VISIBLE);
                                // Magazine layouts prepare their appear animation, start it 500 ms
                                // later and finish in afterViewAppear.
                                controller.willAnimateAppear();

                                // start the appear animation after a short delay
                                Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {

                                        controller.animateAppear(new Executor() {
                                            @Override
                                            public void execute() {
                                                afterViewAppear(currentLayout);
                                            }
                                        });
                                    }

                                };
                                handler.sendEmptyMessageDelayed(0, 500);
                            } else if (currentLayout.getType() == Layout.LayoutType.Collage || currentLayout.getType() == Layout.LayoutType.Stitch) {
                                if (currentLayout.getType() == Layout.LayoutType.Stitch) {
                                } else {
                                    controller.view.setVisibility(View.VISIBLE);
                                }

                                afterViewAppear(currentLayout);
                            } else {
                                // All remaining layout types grow in from 0.7 scale.
                                viewScaleAppearAnimation(currentLayout);
                            }
                        }
                    }
                });

                controller.refreshView();
                controller.wrapView.setEventDelegate(EditActivity.this);

                // Opening with ShouldShowNavi true plays the frame navigation banner.
                if (getIntent().hasExtra("ShouldShowNavi")) {
                    if (getIntent().getExtras().getBoolean("ShouldShowNavi") == true) {
                        naviToggle(R.id.menu_frame);
                    }
                }

                // Deco interaction and back are enabled only after this first layout pass.
                DecoLayout.setInteractionEnabled(true);
                isBackEnabled = true;
            }
        });
    }

    /**
     * Tablet only: closes the stamp shop unless the stamp menu was chosen, and the save size
     * layout unless save was chosen, restoring the bottom menu and removing the blur.
     */
    private void setOffSubLayoutForTablet(int exceptMenuId) {
        if (!JBDevice.getScreenType().isTablet()) {
            return;
        }
        if (deco_layout.isShownStampShop() && exceptMenuId != R.id.menu_stamp) {
            deco_layout.setOffStampShop();
        }
        if (saveMenuController.isSaveSizeShown() && exceptMenuId != R.id.menu_save) {
            bottomMenuController.toggleBottomMenu(true);
            subviewController.hideBlurImageView(controller);
            saveMenuController.toggleSaveSizeLayout(false);
        }
    }

    // PICTURE LODING & SETTING
    private ImageSet setPreviewBitmapForBG(PictureInfo info) {
        Bitmap bitmap = null;

        // Decodes the picture with 800 as the preview size; null when decoding fails.
        bitmap = GalleryUtils.getPreviewFromPath(getApplicationContext(), 800, info);

        if (bitmap == null) return null;

        // Background images need no filter thumbnail, so thumb is null.
        return new ImageSet(info, bitmap, null);
    }

    private void setPreviewBitmapFromCamera(final PictureInfo info) {
        // Puts a camera photo into a slot 500 ms after the result arrives, with touch blocked
        // until the layout settles.
        edit_activity_base_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainTouchBlock(true, TouchBlockArea.ALL);

                // get slot number from camera intent
                int snum = Intent_function.slotNumberForCameraIntent;
                // -1 means no slot was chosen, so the photo goes into the slot after the filled
                // ones, e.g. with 3 filled slots it goes into slot 3.
                if (snum == -1) {
                    // if snum is -1, then set this value to count of current filled image size
                    snum = SlotManager.sharedInstance().countImageFilledSlot();
                }
                // get slot from snum
                final SlotView sv = SlotManager.sharedInstance().getSlot(snum);
                // get image key from slot for remove previous image
                int previous_image_key = sv.getImageKey();
                int scale = Common.getPreviewSize();
                // The photo is decoded at the app's preview size plus a thumbnail for filter
                // previews and registered with ImageManager under a new key.
                Bitmap preview = GalleryUtils.getPreviewFromPath(getApplicationContext(), scale, info);
                Bitmap thumb = GalleryUtils.getThumbFromPathForFilter(getApplicationContext(), info);
                ImageSet iSet = new ImageSet(info, preview, thumb);
                iSet.makeOld();
                int image_key = ImageManager.sharedInstance().addImage(iSet);

                // A replaced image is removed from ImageManager and its collage item from the deco
                // list.
                if (previous_image_key != 0) {
                    ImageManager.sharedInstance().removeImage(previous_image_key);
                    if (sv.getCollageSlot() != null) {
                        DecoLayout.deco_list.remove(sv.getCollageSlot());
                        sv.setCollageSlot(null);
                    }
                }

                sv.setImageKey(image_key);

                // Collage layouts add the new slot view first and refresh image, view and deco
                // items once it is added.
                if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
                    controller.addNewSlotToView(snum, new Executor() {
                        @Override
                        public void execute() {
                            sv.refreshImage();
                            controller.refreshView();
                            deco_layout.addDecoItems(controller);
                        }
                    });
                } else if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {
                    // Stitch layouts add the slot, refresh, and 500 ms later scroll over 800 ms to
                    // the end when the new slot is the last filled one, or to the slot's y
                    // otherwise.
                    final int snum_stitch_final = snum;

                    controller.addNewSlotToView(snum, null);
                    controller.refreshView();
                    sv.refreshImage();
                    controller.view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (snum_stitch_final == SlotManager.sharedInstance().countImageFilledSlot() - 1) {
                                controller.view.stitchScrollToLast(800, null);
                            } else {
                                controller.view.stitchScrollTo(-(float) sv.getY(), 800, null);
                            }
                        }
                    }, 500);

                } else {
                    // Other layouts just redraw the view and the slot's image.
                    controller.refreshView();
                    sv.refreshImage();
                }

                // Touch is unblocked and shuffle re-enabled on the next layout pass of the base
                // layout.
                edit_activity_base_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        OSVersionException.removeOnGlobalLayoutListener(edit_activity_base_layout, this);
                        if (controller != null)
                            controller.refreshView();

                        mainTouchBlock(false, TouchBlockArea.ALL);
                        subviewController.setShuffleButtonEnabled(LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 0);
                    }
                });
            }
        }, 500);

    }

    /**
     * Copies the gallery picker's choices, one cell per slot index in GalleryUtils.cell_list, into
     * slot image keys and then empties the picker's static lists. A cancelled gallery clears them
     * first, so the loop does nothing.
     */
    private void setPreviewBitmapFromGallery() {
        if (GalleryUtils.cancelled) {
            GalleryUtils.cancelled = false;
            GalleryUtils.bucket_list.clear();
            GalleryUtils.picture_list.clear();
            for (int i = 0; i < GalleryUtils.cell_list.size(); i++) {
                GalleryUtils.cell_list.get(i).clear();
            }
            GalleryUtils.cell_list.clear();
            GalleryUtils.selected_folder = -1;
        }
        boolean isPictureLoad = false;

        Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
        if (currentLayout.getType() == Layout.LayoutType.Collage || currentLayout.getType() == Layout.LayoutType.Stitch) {
            // Empty slots are dropped for collage and stitch before and after filling.
            SlotManager.sharedInstance().removeEmptySlots();
        }

        for (int i = 0; i < GalleryUtils.cell_list.size(); i++) {
            SlotView sv = SlotManager.sharedInstance().getSlot(i);
            int previous_image_key = sv.getImageKey();
            int image_key = GalleryUtils.cell_list.get(i).getImageKey();

            // A cell whose key matches the slot's non-zero key keeps that image unchanged.
            if (previous_image_key == image_key && image_key != 0) {
                continue;
            }

            // A different old key is released from ImageManager together with its collage item.
            if (previous_image_key != 0 && previous_image_key != image_key) {
                ImageManager.sharedInstance().removeImage(previous_image_key);
                if (sv.getCollageSlot() != null) {
                    DecoLayout.removeDecoItem(sv.getCollageSlot());
                    sv.setCollageSlot(null);
                }
            }

            // A cell with key 0 but a picture path is decoded into a new ImageSet; this is the
            // only case that counts as a picture load.
            if (image_key == 0 && GalleryUtils.cell_list.get(i).hasPicturePath()) {
                Bitmap bitmap = GalleryUtils.getPreviewFromPath(getApplicationContext(), i);

                PictureInfo info = GalleryUtils.cell_list.get(i).getPictureInfo();
                Bitmap thumb = GalleryUtils.getThumbFromPathForFilter(getApplicationContext(), info);

                ImageSet iSet = new ImageSet(info, bitmap, thumb);

                image_key = ImageManager.sharedInstance().addImage(iSet);

                isPictureLoad = true;
            }
            sv.setImageKey(image_key);
        }
        // First-load state is set only when the preference is still true and a picture was decoded
        // here.
        if (Common.pref.getBoolean("isPictureLoadFirst", true)) {
            if (isPictureLoad == true) {
                isPictureLoadFirst = true;
            }
        }

        GalleryUtils.bucket_list.clear();
        GalleryUtils.picture_list.clear();
        for (int i = 0; i < GalleryUtils.cell_list.size(); i++) {
            GalleryUtils.cell_list.get(i).clear();
        }
        GalleryUtils.cell_list.clear();
        GalleryUtils.selected_folder = -1;

        if (currentLayout.getType() == Layout.LayoutType.Collage || currentLayout.getType() == Layout.LayoutType.Stitch) {
            SlotManager.sharedInstance().removeEmptySlots();
        }

        if (currentLayout.getType() == Layout.LayoutType.Collage) {
            // Collage layouts read whether the tutorial is still due.
            isCollageFirst = Common.pref.getBoolean("isCollageMenuFirst", true);
        }

    }

    /**
     * Logs events that describe what is being saved: layout type and ratio, frame settings that
     * differ from their defaults, background, each text's styling and each sticker, then the save
     * quality.
     */
    private void setSaveFlurryEvent(LayoutSaveImageCreator.SaveQuality saveQuality) {
        Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

        if (currentLayout.getType() == Layout.LayoutType.Magazine) {

            JBCLog.logEvent("Magazine", JBCLog.getParams("AllMagazines", currentLayout.getFlurryName()));

        } else {
            if (currentLayout.getType() == Layout.LayoutType.Collage) {

                JBCLog.logEvent("Collage", JBCLog.getParams("Type", "FreeStyle"));
                // The ratio is logged with two decimals, e.g. 1.3333 gives "1.33".
                JBCLog.logEvent("Collage", JBCLog.getParams("Ratio", String.format("%.2f", currentLayout.getRatio())));

            } else if (currentLayout.getType() == Layout.LayoutType.Stitch) {

                JBCLog.logEvent("Collage", JBCLog.getParams("Type", "Stitch"));
            } else {

                JBCLog.logEvent("Collage", JBCLog.getParams("Type", "Frames"));
                JBCLog.logEvent("Collage", JBCLog.getParams("Ratio", String.format("%.2f", currentLayout.getRatio())));
            }

            // Roundness and spacing are logged for non-collage layouts only, margin and shadow for
            // every non-magazine layout.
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
            // item_type 100 marks text and 200 a stamp; getTextInfo is called with the count of
            // texts seen so far, not the deco list index, e.g. [stamp, text, text] uses text
            // indices 0 and 1.
            if (DecoLayout.deco_list.get(i).item_type == 100) {//TEXT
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
                StampInfo info = ((StampControlView) DecoLayout.deco_list.get(i)).getStampInfo();

                // Magazine stamps are not logged; photo stamps are logged as Clipping and other
                // stickers with category and source path.
                if (!info.isMagazineItem()) {
                    if (info.isPhotoStamp()) {

                        JBCLog.logEvent("Stickers_All", JBCLog.getParams("Type", "Clipping"));

                    } else {
                        JBCLog.logEvent("Stickers_All", JBCLog.getParams("Type", "Sticker"));
                        JBCLog.logEvent("Stickers_All", JBCLog.getParams("Category", info.getString("categoryFlurry")));
                        JBCLog.logEvent("Stickers_All", JBCLog.getParams("AllStickers", info.getString("sourcePath")));

                        int flurryType = Integer.valueOf(info.getString("categoryNumber"));
                        Log.e("EditActivity", "category number : " + flurryType);

                        // The category number picks the log bucket: below 10, 10 to 19, or 20 and
                        // above, e.g. 12 goes to the second.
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
        // Made visible first, then slid from the filter list height plus banner height up to 0
        // when the seek bar is visible, or to the seek bar's height when it is not.
        inAppBanner.setVisibility(View.VISIBLE);

        JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {

                int basicHeight = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
                float seekBarHeight = filterListLayout.seekBarLayout.getHeight();


                float layoutY = (filterListLayout.seekBarLayout.getVisibility() == View.VISIBLE ? 0 : seekBarHeight);
                float endY = filterListLayout.getHeight() + basicHeight;
                viewValuesHolders.add(JBAnimator.getVVH(inAppBanner, JBAnimator.getTranslationYHolder(endY, layoutY)));
            }
        });
    }

    private void showPhotoBGCropUI(ImageSet set) {
        // The crop UI uses the layout's ratio. Confirming sets the cropped bitmap as an image
        // background and enables reset; both paths dismiss the UI, and confirming also closes the
        // background sub-menu.
        photoBGCropUIController = new PhotoBGCropUIController(this, edit_activity_base_layout, controller.layout.getRatio(), set);
        photoBGCropUIController.setDelegate(new PhotoBGCropUIController.PhotoBGCropDelegate() {
            @Override
            public void onButtonClicked(final boolean isCancel, final Bitmap bitmap) {
                if (!isCancel) {
                    controller.changeLayoutBackground(Layout.LayoutBGType.Image, bitmap, -1, null);
                    controller.refreshBackground();

                    subviewController.setAdjustResetButtonEnabled(true);
                }

                photoBGCropUIController.diappear(new Executor() {
                    public void execute() {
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
            // The category layout is created and added to the base layout once, then reused.
            stickerCategoryLayout = StickerCategoryLayout.newSharedCategoryLayout(this);
            stickerCategoryLayout.setOnStickerCategoryDelegate(new StickerCategoryLayout.StickerCategoryDelegate() {
                @Override
                public void stickerCategoryCancelListener() {
                    stickerCategoryLayout.toggleLayoutState(false, false);
                }

                @Override
                public void stickerCategoryItemClickListener(int big, int small) {

                    // Choosing an item adds the stamp and closes the category layout when the
                    // stamp has been added.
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

        // Opens the category at once or after the stamp navigation animation.
        toggleCategoryLayout(true);
    }

    private void showStickerCategoryLayoutAfterNaviView() {

        // 네비게이션 애니메이션을 주기 위해서 메뉴는 먼저 정리하도록 한다.
        edit_navi_frame_layout.clearAnimation();
        // The stamp navigation push-out plays first and the category opens with a captured
        // background when it ends.
        edit_navi_text_layout.clearAnimation();

        Animation pushOutAnim = AnimationUtils.loadAnimation(this, R.anim.mainnavi_out);
        pushOutAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {

                showStickerCategoryLayoutWithCapture();

                pushOutAnim.setAnimationListener(null);
                edit_navi_stamp_layout.setVisibility(View.INVISIBLE);
                edit_navi_stamp_layout.clearAnimation();
            }
        });

        edit_navi_stamp_layout.setVisibility(View.VISIBLE);
        edit_navi_stamp_layout.startAnimation(pushOutAnim);
    }

    private void showStickerCategoryLayoutWithCapture() {

        if (edit_activity_base_layout == null) return;

        // A blurred capture of the screen becomes the category's background, together with the
        // combined menu heights.
        Bitmap backgroundScreenShot = takeScreenShot(true);

        int menuHeight = findViewById(R.id.menu_sub_layout).getHeight() + findViewById(R.id.main_menu_layout).getHeight();

        stickerCategoryLayout.bringToFront();
        stickerCategoryLayout.setBackgroundBitmap(backgroundScreenShot, menuHeight);
        stickerCategoryLayout.toggleLayoutState(false, true);
    }

    /**
     * For stitch layouts, runs a remove, copy, straighten or menu action on the selected deco
     * item, first scrolling the stitch over 600 ms when the item's Y is outside the visible stitch
     * rectangle; the scroll then runs the action. Otherwise the action runs at once.
     */
    private void startAutoScroll(final EditMode curMode, final DecoLayout.DecoItemMode decoMode) {
        int index = deco_layout.getSelectedItemIndex(curMode);

        Executor exc = new Executor() {
            public void execute() {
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
                    // Straighten applies to text only.
                    if (current_main_page == EditMode.Text) {
                        DecoLayout.text_layout.itemHorizontalButton();
                    }
                } else if (decoMode == DecoLayout.DecoItemMode.SCROLL) {
                    if (curMode == EditMode.Stamp) {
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
            if (index > -1) {
                // Checked against the visible part of the stitch; an index of -1 means nothing is
                // selected and the action runs without scrolling.
                Rect stitchRect = controller.view.getStitchShowingRect();

                if (curMode == EditMode.Stamp) {
                    float Y = DecoLayout.deco_list.get(index).getStampY();
                    if (!stitchRect.contains((int) stitchRect.centerX(), (int) Y)) {
                        needAutoScroll = true;
                        // The target places the item half a deco-layout height below the top and
                        // is passed negated, e.g. item Y 2400 with a deco height of 1000 scrolls
                        // to -1900.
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

        // No scroll was started, so the action runs now.
        if (!needAutoScroll) {
            exc.execute();
        }
    }

    private Bitmap takeScreenShot(boolean isBlur) {

        Bitmap cache = null;

        // On tablets the save button is deselected so it is not captured as pressed.
        if (JBDevice.getScreenType().isTablet()) {
            ((ImageView) findViewById(R.id.menu_save)).setSelected(false);
        }

        // The deco layer is invalidated before capture.
        DecoLayout.deco_item_layout.invalidate();

        if (isBlur) {// Blur

            // Blurred capture uses JBImage with the arguments shown; the plain capture draws the
            // base layout into a new full-size ARGB_8888 bitmap.
            cache = JBImage.getBlurredScreenShot(this, edit_activity_base_layout, 13, 13, 13, 0.5f);
        } else {// Not Blur

            cache = Bitmap.createBitmap(edit_activity_base_layout.getWidth(),
                    edit_activity_base_layout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cache);

            edit_activity_base_layout.draw(canvas);

        }

        return cache;
    }

    /**
     * When the stamp navigation is already hidden the category opens at once; otherwise it waits
     * for the navigation to slide out.
     */
    private void toggleCategoryLayout(boolean isOn) {
        if (isOn) {
            if (edit_navi_stamp_layout.getVisibility() == View.INVISIBLE) {
                showStickerCategoryLayoutWithCapture();
            } else {
                showStickerCategoryLayoutAfterNaviView();
            }
        } else {
            stickerCategoryLayout.toggleLayoutState(false, false);
        }
    }

    /**
     * Fades the collage tutorial in or out over 0.3 s, only when its shown state differs; hiding
     * also lifts the dim overlay when the fade ends.
     */
    private void toggleCollageTutorialAnimation(boolean isShow) {
        if (isShow) {
            if (!collage_tutorial_layout.isShown()) {
                collage_tutorial_layout.setVisibility(View.VISIBLE);

                JBAnimator.animateView(collage_tutorial_layout, 0.3f, new JBAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                        holders.add(JBAnimator.getAlphaHolder(1.0f));
                    }
                });
            }
        } else {

            if (collage_tutorial_layout.isShown()) {

                JBAnimator.animateView(collage_tutorial_layout, 0.3f, new JBAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                        holders.add(JBAnimator.getAlphaHolder(0.0f));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        collage_tutorial_layout.setVisibility(View.INVISIBLE);
                        setToggleEmptyView(false, 0.0f, null);
                    }
                });
            }
        }
    }

    /**
     * Grows the layout view from 0.7 to full scale over 500 ms and then runs afterViewAppear;
     * Common.isAnimationWorking is true in between, which blocks back and several menu actions.
     * API 19 and above set the scale directly and animate 200 ms later; earlier versions use a
     * ScaleAnimation about the parent's centre.
     */
    private void viewScaleAppearAnimation( final Layout currentLayout ) {

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {

            controller.view.postDelayed(new Runnable() {

                @Override
                public void run() {

                    controller.view.setVisibility( View.VISIBLE );
                    controller.view.setScaleX( 0.7F );
                    controller.view.setScaleY( 0.7F );

                    ViewScaleTranslateAnimation scaleAnim = new ViewScaleTranslateAnimation( controller.view, 1.0F, 1.0F, controller.view.getX(), controller.view.getY() );
                    scaleAnim.setDuration(500);
                    scaleAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                            Common.isAnimationWorking = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            afterViewAppear(currentLayout);

                            Common.isAnimationWorking = false;
                        }
                    });

                    controller.view.startAnimation( scaleAnim );
                }
            }, 200);
        } else {

            controller.view.setVisibility( View.VISIBLE );

            ScaleAnimation scaleAnim = new ScaleAnimation( 0.7F, 1.0F, 0.7F, 1.0F, Animation.RELATIVE_TO_PARENT, 0.5F, Animation.RELATIVE_TO_PARENT, 0.5F );
            scaleAnim.setDuration(500);
            scaleAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                    Common.isAnimationWorking = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    afterViewAppear(currentLayout);
                    Common.isAnimationWorking = false;
                }
            });

            controller.view.startAnimation(scaleAnim);
        }
    }

    /**
     * Moves the selected slot out of the layout into a ZoomInSlotBaseView and animates it to fill
     * the current edit area while the wrap view shrinks to scale 0. SlotManager records the slot,
     * its base view and its old child index so zoomOutSelectedSlot can put it back. Collage slots
     * start from the collage item's rectangle, scale and angle; other layouts start from the slot
     * plus a border band inside zoomWrapView.
     */
    private void zoomInSelectedSlot() {

        mainTouchBlock( true, TouchBlockArea.ALL );

        subviewController.setShuffleButtonHidden( true, true );
        subviewController.setAdjustResetButtonHidden( true, true );

        Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
        Layout.LayoutType layoutType = currentLayout.getType();

        // Shorter side of the layout view, used to turn border spacing into pixels.
        int minWindowSize;

        int wrapWidth = controller.view.getWidth();
        int wrapHeight = controller.view.getHeight();

        if( wrapWidth < wrapHeight ) {

            minWindowSize = wrapWidth;
        }
        else {

            minWindowSize = wrapHeight;
        }

        // Long touch and single tap stay off until zoomOutSelectedSlot turns them back on.
        SlotManager.sharedInstance().setSlotLongTouchEnabled( false );
        SlotManager.sharedInstance().setSlotSingleTapEnabled( false );

        SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
        // Shadow, interaction and drawing cache are turned off on the slot for the zoom.
        slotView.setShadowOn(false);
        slotView.setInteractionEnabled( false );
        slotView.setDrawingCache( false );

        RelativeLayout slotParent = (RelativeLayout) slotView.getParent();

        float slotParentX = 0.0F, slotParentY = 0.0F, slotParentWidth = 0.0F, slotParentHeight = 0.0F;
        float slotX = 0.0F, slotY = 0.0F;
        int slotViewIndex = 0;

        if( slotView.getParent() != null ) {

            slotParentX 	= slotParent.getX();
            slotParentY 	= slotParent.getY();
            slotParentWidth = slotParent.getWidth();
            slotParentHeight = slotParent.getHeight();

            // slot views keep a 20px margin on each side
            slotX 	= slotView.getX() + 20.0F;
            // Stitch slot positions also add the stitch view's scroll offset.
            slotY 	= slotView.getY() + 20.0F;

            if( layoutType == Layout.LayoutType.Stitch ) {

                Point stitchOffset = ((BaseViewStitch) controller.view).getOffset();

                slotX += stitchOffset.x;
                slotY += stitchOffset.y;
            }

            // The child index is stored before removal so zoom-out can reinsert the slot at the
            // same depth.
            slotViewIndex = slotParent.indexOfChild(slotView);
            slotParent.removeView( slotView );
        }

        ZoomInSlotBaseView zoomInSlotBaseView = new ZoomInSlotBaseView( getApplicationContext() );

        // Read back by zoomOutSelectedSlot and refreshZoomedSlotPosition.
        SlotManager.sharedInstance().setZoomedSlotView( slotView );
        SlotManager.sharedInstance().setZoomedSlotBaseView( zoomInSlotBaseView );
        SlotManager.sharedInstance().setZoomedSlotIndex( slotViewIndex );

        if( layoutType == Layout.LayoutType.Collage )
        {
            final CollageControlView collageItem = slotView.getCollageSlot();

            float defaultRatio = DecoParentLayout.savedFrameRatio;
            float collageScale = collageItem.getItemLoadRatio() * defaultRatio;	// 콜라지에 나타낼 때의 relativeRatio

            // The margin is 20 px scaled by the collage ratio and rounded up, e.g. 0.75 gives 15.
            float size = 20.0f * collageScale;
            int spaceSize = (int) Math.ceil( size );	// 기본 이미지 크기를 collageRatio 비율로 변경

            float collageSculorisBorderSpace = LayoutManager.sharedInstance().getCurrentLayout().getBorderMargin();

            RectF collageItemRect = new RectF( collageItem.getItemRect() );

            float slotViewL = collageItemRect.left + spaceSize;
            float slotViewT = collageItemRect.top + spaceSize;
            // The base view is the item rect less that margin on each side, and 2 px less again
            // when the border margin is 0 or less.
            float slotViewW = collageItemRect.width() - ( spaceSize * 2 ) - ( collageSculorisBorderSpace <= 0 ? 2 : 0 );
            float slotViewH = collageItemRect.height() - ( spaceSize * 2 ) - ( collageSculorisBorderSpace <= 0 ? 2 : 0 );

            float slotViewScale = collageItem.getScale();

            if( JBDevice.getScreenType().isTablet() ) {
                // On tablets the item scale is also multiplied by the current configuration ratio.
                slotViewScale = slotViewScale * DecoParentLayout.getCurrentConfigurationRatio();
            }

            float angle = collageItem.getAngle();

            slotView.setVisibility(View.VISIBLE);
            // Negative right and bottom margins equal to the view's size are used, as for every
            // zoom base view in this class.
            android.widget.RelativeLayout.LayoutParams zoomViewParams = new android.widget.RelativeLayout.LayoutParams( (int)slotViewW, (int)slotViewH );
            zoomViewParams.rightMargin 	= - (int)slotViewW;
            zoomViewParams.bottomMargin = - (int)slotViewH;
            zoomInSlotBaseView.setLayoutParams( zoomViewParams );

            zoomInSlotBaseView.setOriginalPosition( new PointF( slotViewL, slotViewT ) );

            zoomInSlotBaseView.setBackgroundColor( Color.WHITE );
            // The base starts exactly over the collage item, with its position, scale and
            // rotation.
            layout_area.addView( zoomInSlotBaseView );

            zoomInSlotBaseView.setX( slotViewL );
            zoomInSlotBaseView.setY( slotViewT );

            zoomInSlotBaseView.setScaleX( slotViewScale );
            zoomInSlotBaseView.setScaleY( slotViewScale );
            zoomInSlotBaseView.setRotation( angle );

            // The starting position, scale and angle are stored on the base view.
            zoomInSlotBaseView.setCollageZoomInPrevStatus( (int)slotViewL, (int)slotViewT, slotViewScale, angle );

            zoomInSlotBaseView.addView( slotView );

            // The slot is centred in the base and scaled by the collage ratio.
            slotView.setX( ( slotViewW - slotView.getWidth() ) / 2);
            slotView.setY( ( slotViewH - slotView.getHeight() ) / 2);

            slotView.setScaleX( collageScale );
            slotView.setScaleY( collageScale );

            // The wrap view shrinks to scale 0 over 900 ms; when it starts, the collage item is
            // hidden and the base rotates to 0, moves and scales to fill the area over 1350 ms.
            final ViewScaleTranslateAnimation outWrapViewAnim = new ViewScaleTranslateAnimation( controller.wrapView, 0.0F, 0.0F, 0.0F, 0.0F );
            outWrapViewAnim.setDuration( 900 );
            outWrapViewAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                    Common.isAnimationWorking = true;

                    collageItem.setVisibility( View.INVISIBLE );

                    Rect currentArea = getCurrentArea(true);

                    // The smaller of the two area-to-base ratios is used, e.g. area 1000×800 and
                    // base 500×500 give 2.0 and 1.6, so 1.6.
                    float outWidthPercent = currentArea.width() / slotViewW;
                    float outHeightPercent = currentArea.height() / slotViewH;
                    outWidthPercent = ( outWidthPercent < outHeightPercent ? outWidthPercent : outHeightPercent );

                    float slotViewTargetX = currentArea.left  + ( ( currentArea.width() - slotViewW ) / 2 );
                    float slotViewTargetY = currentArea.top + ( ( currentArea.height() - slotViewH ) / 2 );

                    slotView.setScaleOfOuterView( outWidthPercent );

                    ViewRotateTranslateThenScaleAnimation zoomWrapViewAnim = new ViewRotateTranslateThenScaleAnimation( zoomInSlotBaseView, 0.0F, slotViewTargetX, slotViewTargetY, outWidthPercent, outWidthPercent );

                    zoomWrapViewAnim.setInterpolator( new DecelerateInterpolator( 0.8F ) );
                    zoomWrapViewAnim.setDuration( 1350 );
                    zoomWrapViewAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // Slot interaction and touch return only when the base has finished
                            // zooming.
                            slotView.setInteractionEnabled( true );

                            slotView.invalidate();

                            mainTouchBlock( false, TouchBlockArea.ALL );
                        }
                    });

                    zoomInSlotBaseView.startAnimation( zoomWrapViewAnim );
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // The shrunk wrap view is hidden once its animation ends.
                    controller.wrapView.setVisibility( View.INVISIBLE );
                    Common.isAnimationWorking = false;
                }
            });

            controller.wrapView.startAnimation( outWrapViewAnim );
        }
        else {

            // slot size without the 20px margin on each side
            int slotViewW = slotView.getWidth() - 40;
            // Slot size without the 20 px margin on each side.
            int slotViewH = slotView.getHeight() - 40;

            // Border band in pixels, same formula as in refreshZoomedSlotPosition, e.g. spacing
            // 0.5 on a 1000 px side gives 100, half of it on each side.
            float spaceSize = ( ( currentLayout.getBorderSpacing() * 0.1F ) * minWindowSize ) * 2;
            float halfSpaceSize = ( spaceSize / 2.0f );

            float wrapViewL = slotX - halfSpaceSize;
            float wrapViewT = slotY - halfSpaceSize;

            // Start position in layout_area coordinates: the slot's position in its parent plus
            // the parent's position, less half the band.
            int wrapCoordX = (int) ( slotParentX + wrapViewL );
            int wrapCoordY = (int) ( slotParentY + wrapViewT );

            int wrapViewW = (int) ( slotViewW + spaceSize );
            int wrapViewH = (int) ( slotViewH + spaceSize );

            // With no band the base is 2 px smaller; magazine layouts then add 2 px back.
            wrapViewW -= ( spaceSize <= 0 ? 2 : 0 );
            wrapViewH -= ( spaceSize <= 0 ? 2 : 0 );

            // Magazine slots take the background colour of the element with the same slot number;
            // other layouts draw the layout view behind the slot, offset to the slot's position.
            if( currentLayout.getType() == Layout.LayoutType.Magazine ) {

                wrapViewW += 2;
                wrapViewH += 2;

                ArrayList<MagazineElement> magazineElements = LayoutManager.sharedInstance().getCurrentLayout().getMagazineElements();
                int selectedSlotNumber = SlotManager.sharedInstance().getCurrentSelectedSlotNumber();

                for( MagazineElement element : magazineElements ) {

                    if( element.getSlotNumber() == selectedSlotNumber ) {

                        slotView.setSlotBackgroundColor( element.getBGColorForZoomIn() );
                        break;
                    }
                }
            }
            else {

                zoomInSlotBaseView.setBGView( controller.view );
                zoomInSlotBaseView.setBGPosition( new Point( (int)wrapViewL, (int)wrapViewT ) );

                // Outside-clipped layouts also clip the zoomed base with the layout's clipping
                // path, shrunk inward by a margin.
                if( currentLayout.isOutsideClipped() ) {

                    Rect clippedViewRect = controller.getViewRect();
                    float maxSize = Math.max( clippedViewRect.width(), clippedViewRect.height() );

                    int multiplySize = 2;
                    // The margin is border margin × 0.15 × the longer view side, truncated,
                    // doubled and halved, e.g. 0.1 on a 1000 px side gives 15; the path is offset
                    // inward by it and moved back by it.
                    float clippingMargin = ( (int)( currentLayout.getBorderMargin() * 0.15f * maxSize) * multiplySize ) / 2.0F;

                    SVGSmartPath clippingPath = new SVGSmartPath( currentLayout.getOutsideClippingPath() );
                    clippingPath.fillInRect( new RectF( 0, 0, clippedViewRect.width(), clippedViewRect.height() ) );
                    clippingPath = clippingPath.createOffsetPath( -clippingMargin, SVGSmartPath.PathJoinType.Round, SVGSmartPath.PathEndType.Round, multiplySize );
                    clippingPath.move( -clippingMargin, -clippingMargin );

                    zoomInSlotBaseView.setClippingPath( clippingPath );
                    zoomInSlotBaseView.setClippingPathOffset( clippingMargin );
                }
            }

            // A holder left from an earlier zoom is removed before a new one is made.
            if( zoomWrapView != null ) {

                ViewGroup parent = (ViewGroup) zoomWrapView.getParent();

                if( parent != null ) {
                    parent.removeView( zoomWrapView );
                }

                zoomWrapView = null;
            }

            zoomWrapView = new RelativeLayout(this);
            // Software layer with bitmap filtering.
            zoomWrapView.setLayerType( View.LAYER_TYPE_SOFTWARE, new Paint( Paint.FILTER_BITMAP_FLAG ) );
            RelativeLayout.LayoutParams zoomWrapViewPrams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            zoomWrapViewPrams.addRule( RelativeLayout.CENTER_IN_PARENT );
            zoomWrapView.setLayoutParams( zoomWrapViewPrams );

            // The holder copies the wrap view's translation and scale so the base starts exactly
            // over the slot.
            zoomWrapView.setTranslationX( controller.wrapView.getTranslationX() );
            zoomWrapView.setTranslationY( controller.wrapView.getTranslationY() );
            zoomWrapView.setScaleX( controller.wrapView.getScaleX() );
            zoomWrapView.setScaleY( controller.wrapView.getScaleY() );
            layout_area.addView( zoomWrapView );

            android.widget.RelativeLayout.LayoutParams zoomViewParams = new android.widget.RelativeLayout.LayoutParams( wrapViewW, wrapViewH );
            zoomViewParams.rightMargin 	= - wrapViewW;
            zoomViewParams.bottomMargin = - wrapViewH;
            zoomInSlotBaseView.setLayoutParams( zoomViewParams );

            zoomWrapView.addView( zoomInSlotBaseView );

            zoomInSlotBaseView.setX( wrapCoordX );
            zoomInSlotBaseView.setY( wrapCoordY );


            // The slot's position is stored as a fraction of its parent's size, e.g. x 250 in a
            // 1000 px parent gives 0.25; zoomOutSelectedSlot multiplies it back by the view size.
            PointF slotLocationOnWrap = new PointF( slotX / slotParentWidth, slotY / slotParentHeight );

            if( layoutType == Layout.LayoutType.Stitch ) {

                // Stitch slots stop image scrolling and hide the location indicator during the
                // zoom, and store their position as a fraction of the stitch content rect with the
                // scroll offset taken out.
                slotView.setImageScrollingEnabled( false );
                controller.view.setStitchLocationIndicatorVisible( false );

                Point offset = ((BaseViewStitch) controller.view).getOffset();
                Rect contentRect = ((BaseViewStitch) controller.view).getContentRect();

                float locationX = slotX - offset.x - contentRect.left;
                float locationY = slotY - offset.y - contentRect.top;

                slotLocationOnWrap.set( locationX / contentRect.width(), locationY / contentRect.height() );
            }

            zoomInSlotBaseView.setOriginalPosition( slotLocationOnWrap );
            zoomInSlotBaseView.addView( slotView );
            // The slot sits half the band in from the base's corner, less its 20 px margin.
            slotView.setX( halfSpaceSize - 20.0F );
            slotView.setY( halfSpaceSize - 20.0F );

            // The wrap view shrinks to scale 0 over 450 ms; when it starts, the base moves and
            // scales to fill the area over 900 ms.
            final ViewScaleTranslateAnimation outWrapViewAnim = new ViewScaleTranslateAnimation( controller.wrapView, 0.0f, 0.0f, 0.0f, 0.0f );
            outWrapViewAnim.setDuration( 450 );
            final int finalwrapViewW = wrapViewW;
            final int finalwrapViewH = wrapViewH;
            outWrapViewAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                    Common.isAnimationWorking = true;

                    Rect currentArea = getCurrentArea( true );

                    // The smaller of the two area-to-base ratios is used, and the base is centred
                    // in the area.
                    float outWidthPercent = (float)currentArea.width() / finalwrapViewW;
                    float outHeightPercent = (float)currentArea.height() / finalwrapViewH;
                    outWidthPercent = ( outWidthPercent < outHeightPercent ? outWidthPercent : outHeightPercent );

                    float slotViewTargetX = currentArea.left  + ( ( currentArea.width() - finalwrapViewW ) / 2.0F );
                    float slotViewTargetY = currentArea.top + ( ( currentArea.height() - finalwrapViewH ) / 2.0F );

                    slotView.setScaleOfOuterView( outWidthPercent );
                    // Rotation on the slot view is cleared before zooming.
                    slotView.setRotation( 0.0f );

                    if( layoutType != Layout.LayoutType.Stitch ) {

                        // For non-stitch layouts a holder that carries a copied scale or
                        // translation is animated back to identity over 900 ms, so the slot zooms
                        // in without the layout's transform.
                        boolean isTransformingViewScaleAndTranslate = ( zoomWrapView.getScaleX() != 1.0f || zoomWrapView.getScaleY() != 1.0f || zoomWrapView.getTranslationX() != 0.0f || zoomWrapView.getTranslationY() != 0.0f );

                        if( isTransformingViewScaleAndTranslate ) {

                            ViewScaleTranslateAnimation zoomOutSlotViewOnZoomWrapAnim = new ViewScaleTranslateAnimation( zoomWrapView, 1.0f, 1.0f, 0.0f, 0.0f );
                            zoomOutSlotViewOnZoomWrapAnim.setInterpolator( new DecelerateInterpolator( 0.8F ) );
                            zoomOutSlotViewOnZoomWrapAnim.setDuration( 900 );

                            zoomWrapView.startAnimation( zoomOutSlotViewOnZoomWrapAnim );
                        }
                    }

                    ViewTranslateThenScaleAnimation zoomInSlotBaseViewAnim = new ViewTranslateThenScaleAnimation( zoomInSlotBaseView, slotViewTargetX, slotViewTargetY, outWidthPercent, outWidthPercent );

                    zoomInSlotBaseViewAnim.setInterpolator(new DecelerateInterpolator(0.8F));
                    zoomInSlotBaseViewAnim.setDuration(900);
                    zoomInSlotBaseViewAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // Image scrolling returns for stitch slots, then interaction and touch
                            // when the zoom ends.
                            if( layoutType == Layout.LayoutType.Stitch ) {
                                slotView.setImageScrollingEnabled( true );
                            }

                            slotView.setInteractionEnabled( true );

                            slotView.invalidate();

                            Common.isAnimationWorking = false;

                            mainTouchBlock( false, TouchBlockArea.ALL );

                        }
                    });

                    zoomInSlotBaseView.startAnimation( zoomInSlotBaseViewAnim );
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // The shrunk wrap view is hidden once its animation ends.
                    controller.wrapView.setVisibility( View.INVISIBLE );
                }
            });

            controller.wrapView.startAnimation(outWrapViewAnim);
        }
    }

    /**
     * Zooms out with shadow on and no completion.
     */
    private void zoomOutSelectedSlot() {

        zoomOutSelectedSlot( null );
    }

    /**
     * Zooms out with shadow on.
     */
    private void zoomOutSelectedSlot( Executor completion ) {

        zoomOutSelectedSlot( true, completion );
    }


    /**
     * Reverse of zoomInSelectedSlot: animates the base back to where the slot came from and
     * restores the wrap view, and when the animation ends moves the slot back into the layout view
     * at its saved index, resets its transforms, reorders slots and runs completion. shadowOn is
     * set on the slot at the end. SlotManager's zoom records are cleared at the end of this
     * method, before the animations finish, so the end handlers use local references.
     */
    private void zoomOutSelectedSlot(boolean shadowOn, final Executor completion) {

        int base_view_width = controller.view.getWidth();
        int base_view_height = controller.view.getHeight();
        int base_view_size = Math.min(base_view_width, base_view_height);
        float zoom_margin = LayoutManager.sharedInstance().getCurrentLayout().getBorderSpacing();

        // Half the border band, e.g. spacing 0.5 on a 1000 px side gives 50.
        float margin = zoom_margin * 0.1f * base_view_size * 2.0f / 2.0f;

        // Slot interaction stays off until the zoom-out ends; long touch and single tap come back
        // now.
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

                // Same collage margin as at zoom-in, so the base lands back on the item's
                // rectangle less the margin.
                int collageMargin = (int) Math.ceil(collageControlView.getItemLoadRatio() * DecoParentLayout.savedFrameRatio * 20);

                RectF itemRect = new RectF(collageControlView.getItemRect());
                float animDestX = itemRect.left + collageMargin;
                float animDestY = itemRect.top + collageMargin;

                float animDestScaleX = collageControlView.getScale();
                float animDestScaleY = collageControlView.getScale();

                // On tablets the item scale is multiplied by the configuration ratio, as at
                // zoom-in.
                if (JBDevice.getScreenType().isTablet()) {

                    animDestScaleX *= DecoParentLayout.getCurrentConfigurationRatio();
                    animDestScaleY *= DecoParentLayout.getCurrentConfigurationRatio();

                }

                // Rotates back to the item's angle and moves and scales to the item over 1350 ms,
                // played in reverse order.
                zoomOutAnimation = new ViewRotateTranslateThenScaleAnimation(slotBaseView,
                        collageControlView.getAngle(),
                        animDestX, animDestY,
                        animDestScaleX, animDestScaleY);

                zoomOutAnimation.setInterpolator(new DecelerateInterpolator(0.8f));
                zoomOutAnimation.setDuration(1350);

                ((ViewRotateTranslateThenScaleAnimation) zoomOutAnimation).setReverse(true);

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

                        slotView.setShadowOn(shadowOn);
                        controller.refreshView();

                        // The collage item is shown again and the slot is put back into the layout
                        // view at its old index, hidden, with position, scale and outer scale
                        // reset.
                        slotView.getCollageSlot().setVisibility(View.VISIBLE);

                        slotBaseView.makeBGTransparent();

                        RelativeLayout parent = (RelativeLayout) slotBaseView.getParent();

                        if (parent != null) {
                            parent.removeView(slotBaseView);
                        }

                        slotBaseView.removeView(slotView);

                        slotView.setDrawingCache(false);
                        slotView.setVisibility(View.INVISIBLE);

                        controller.view.addView(slotView, SlotManager.sharedInstance().getZoomedSlotIndex());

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

                // The wrap view is shown and grows back to full scale over 500 ms while the base
                // returns.
                ViewScaleTranslateAnimation animation = new ViewScaleTranslateAnimation(controller.wrapView, 1.0f, 1.0f, 0.0f, 0.0f);

                animation.setDuration(500);

                controller.wrapView.setVisibility(View.VISIBLE);
                controller.wrapView.startAnimation(animation);



            } else {

                final ZoomInSlotBaseView theSlotBaseView = slotBaseView;
                PointF originalPosition = slotBaseView.getOriginalPosition();

                // The destination is the stored fraction times the view size, plus the view
                // position, less half the band, e.g. 0.25 × 800 + 0 − 50 = 150.
                float animDestX = controller.view.getX() + originalPosition.x * (base_view_width) - margin;
                float animDestY = controller.view.getY() + originalPosition.y * (base_view_height) - margin;

                if (layoutType == Layout.LayoutType.Stitch) {

                    slotView.setImageScrollingEnabled(false);

                    Point pt = ((BaseViewStitch) controller.view).getOffset();
                    Rect rect = ((BaseViewStitch) controller.view).getContentRect();

                    // For stitch, the fraction is taken of the content rect and the scroll offset
                    // and content left or top are added.
                    animDestX = pt.x + originalPosition.x * rect.width() - margin + rect.left;
                    animDestY = pt.y + originalPosition.y * rect.height() - margin + rect.top;

                }

                // The layout view scale rect is read as translation in left and top and scale in
                // right and bottom; when it is not 0, 0, 1, 1 on a non-stitch layout, zoomWrapView
                // animates to it over 900 ms.
                RectF zoomWrapRatioArr = bottomMenuController.getLayoutViewScale(false);

                if (layoutType != Layout.LayoutType.Stitch && (
                        (zoomWrapRatioArr.right != 1.0f) || (zoomWrapRatioArr.bottom != 1.0f) || (zoomWrapRatioArr.left != 0.0f) || (zoomWrapRatioArr.top != 0.0f))) {

                    Animation zoomWrapAnimation = new ViewTranslateThenScaleAnimation(zoomWrapView, zoomWrapRatioArr.left, zoomWrapRatioArr.top, zoomWrapRatioArr.right, zoomWrapRatioArr.bottom);
                    zoomWrapAnimation.setInterpolator(new DecelerateInterpolator(0.8f));
                    zoomWrapAnimation.setDuration(900);
                    zoomWrapView.startAnimation(zoomWrapAnimation);

                }

                // The base moves back to the destination at scale 1 over 900 ms, played in reverse
                // order.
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

                        // When isBackEnabled has become false by the end, the re-attach steps
                        // below are skipped.
                        if (!isBackEnabled)
                            return;

                        if (controller.layout.getType() == Layout.LayoutType.Stitch)
                            controller.view.setStitchLocationIndicatorVisible(true);

                        slotView.setScaleOfOuterView(1f);

                        slotBaseView.makeBGTransparent();

                        ViewGroup parent = (ViewGroup) slotView.getParent();

                        if (parent != null)
                            parent.removeView(slotView);

                        slotView.setShadowOn(shadowOn);
                        slotView.setDrawingCache(false);

                        // The slot returns to the layout view at its saved index, then the base
                        // and the holder are removed.
                        controller.view.addView(slotView, SlotManager.sharedInstance().getZoomedSlotIndex());

                        zoomWrapView.removeView(theSlotBaseView);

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

                        // On the Frame page the shuffle and reset buttons come back after the
                        // zoom-out.
                        if (current_main_page == EditMode.Frame) {

                            subviewController.setShuffleButtonHidden(false, true);
                            subviewController.setAdjustResetButtonHidden(false, true);

                        }

                        Common.isAnimationWorking = false;

                    }

                });

                slotBaseView.startAnimation(zoomOutAnimation);

                controller.wrapView.setVisibility(View.VISIBLE);

                // Magazine layouts restore their scale through the bottom menu over 950 ms; others
                // grow the wrap view back to full scale over 950 ms.
                if (layoutType == Layout.LayoutType.Magazine) {
                    bottomMenuController.refreshLayoutViewScale(false, 950, true);

                } else {

                    ViewScaleTranslateAnimation animation = new ViewScaleTranslateAnimation(controller.wrapView, 1.0f, 1.0f, 0.0f, 0.0f);
                    animation.setDuration(950);
                    controller.wrapView.startAnimation(animation);

                }

            }

        }

        // Cleared now, so SlotManager reports no zoomed slot while the animation is still running.
        SlotManager.sharedInstance().setZoomedSlotView(null);
        SlotManager.sharedInstance().setZoomedSlotBaseView(null);
        SlotManager.sharedInstance().setZoomedSlotIndex(-1);

    }

    /**
     * Counts a share and may prompt: an odd count without the premium pack presents the premium
     * in-app view with input ignored until it is shown, e.g. counts 1, 3 and 5; a count of exactly
     * 2 shows the review dialog once per version string, and confirming it marks it done and opens
     * the app path.
     */
    public void checkImageShareCount() {

        String versionString = JBCInAppFree.getVersionString();
        int shareUpValue = JBCInAppFree.getFreeCountUp(versionString);

        if (shareUpValue % 2 == 1 && !JBCInAppService.getOwnedPremiumPack()) {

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

                    JBCInAppFree.setFreedForKey(true, "Review");
                    JBFeature.startActivityExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(JBFeature.getAppPath())));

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
     * Opens the shop at once without animation and starts its entry animation 0.15 later, once its
     * video is prepared, ignoring input until the animation completes.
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

                JBThread.runAsync(new Runnable() {

                    @Override
                    public void run() {

                        JBCInteraction.beginIgnoringAllEvents();

                        ShopView.animateInAppShopView(shopView, shopOptions, new ShopView.Completable() {

                            @Override
                            public void complete(ShopView instance) {

                                shopView.setVideoCallback(null);
                                JBCInteraction.endIgnoringAllEvents();

                            }

                        });

                    }

                }, JBThread.Type.MAIN, 0.15f);

            }

        });

    }

    @Override
    public void fadeInTextView() {

        // A pending fade is cancelled so it cannot hide the text that is being shown.
        if (fadeout_text_handler.hasMessages(0)) {
            fadeout_text_handler.removeMessages(0);
        }

        // Alpha goes back to full before the view is shown, so the next fade starts from 255.
        remove_alpha = 255;

        if (Common.API_VERSION < 11)
            text_info.setTextColor(Color.argb(255, 255, 255, 255));
        else
            text_info.setAlpha(1);

        text_info.invalidate();
        text_info.setVisibility(View.VISIBLE);

    }

    @Override
    public void fadeOutTextView(int miliseconds) {

        // Any running fade is restarted after the given delay.
        if (fadeout_text_handler.hasMessages(0)) {
            fadeout_text_handler.removeMessages(0);
        }

        fadeout_text_handler.sendEmptyMessageDelayed(0, miliseconds);

    }

    /**
     * Same as the five-argument form with no banner showing.
     */
    @Override
    public Rect getArea(boolean withLayoutViewMargin, EditMode main_menu_mode, DetailEditMode bottom_menu_main_menu_position, BottomMenuController.BottomMenuMode bottom_menu_mode) {
        return getArea(false, withLayoutViewMargin, main_menu_mode, bottom_menu_main_menu_position, bottom_menu_mode);
    }

    /**
     * Frame area above the bottom menus for a given menu state: starts from the base layout's
     * size, subtracts the heights of the menus that state would show, and can inset by
     * LAYOUT_VIEW_MARGIN on every side. E.g. a 1080×1920 base with a 150 px main menu and 120 px
     * sub-menu on the Frame page of a non-magazine layout gives bottom 1650.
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

                // A Frame or BG sub panel replaces the menus, so only its own height is taken off.
                if (bottom_menu_mode == BottomMenuController.BottomMenuMode.Frame) {
                    rect.bottom -= findViewById(R.id.edit_sub_frame_frame).getHeight();
                } else if (bottom_menu_mode == BottomMenuController.BottomMenuMode.BG) {
                    rect.bottom -= findViewById(R.id.edit_sub_frame_bg).getHeight();
                } else {

                    rect.bottom -= main_menu_h;

                    // Magazine layouts take off the sub-menu height only when isBannerShowing;
                    // other layouts always do.
                    if ((LayoutManager.sharedInstance().getCurrentLayout()) != null && ((LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Magazine) || isBannerShowing))
                        rect.bottom -= sub_menu_y;

                }
            } else if (main_menu_mode == EditMode.Stamp || main_menu_mode == EditMode.Text) {
                // Text and stamp pages take off both the main menu and the sub-menu.
                rect.bottom -= (main_menu_h + sub_menu_y);
            }

        } else if (bottom_menu_main_menu_position == DetailEditMode.Filter) {
            // Filter editing takes off the main menu and the filter list height.
            rect.bottom -= main_menu_h;
            rect.bottom -= filterListLayout.getListLayoutSize().height;
        } else if (bottom_menu_main_menu_position == DetailEditMode.Rotate) {
            // Rotate editing takes off both menus and the straighten slider container.
            rect.bottom -= (main_menu_h + sub_menu_y);
            rect.bottom -= findViewById(R.id.rotate_sub_straigten_slider_container).getHeight();
        }

        if (withLayoutViewMargin) {

            rect.left += LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
            rect.top += LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;

            rect.right -= LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
            rect.bottom -= LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;

        }

        return rect;

    }

    /**
     * Full display size, with the system navigation bar height added when the platform defines
     * that dimension.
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
        // Before the bottom menu exists the mode is None.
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
     * Sets Common.DEVICE_OPENGL_TEXTURE_SIZE: a small preset when Common.MAX_MEMORY is below 120,
     * otherwise the largest EGL_MAX_PBUFFER_WIDTH among all EGL configs of the default display,
     * with 4000 when none reports a value.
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
        // The first eglGetConfigs call only fills in the number of configs, used to size the array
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

        // The display connection is closed once all configs have been read.
        egl.eglTerminate(display);

        Common.DEVICE_OPENGL_TEXTURE_SIZE = maximumTextureSize;

        if (Common.DEVICE_OPENGL_TEXTURE_SIZE == 0) {

            Common.DEVICE_OPENGL_TEXTURE_SIZE = 4000;

        }

    }

    public void hideTapHere() {
        subviewController.hideTapHere();
    }

    /**
     * A deco item is dropped for removal when its centre Y lies below the current area's bottom,
     * that is, over the menus, e.g. bottom 1650 and centre 1700 gives true; item type 300 never
     * is.
     */
    @Override
    public boolean isRemovePosition(int deco_id) {
        boolean isDelete = false;

        DecoControlView deco = DecoLayout.deco_list.get(deco_id);

        int item_type = deco.item_type;

        if (item_type == 300) {
            return false;
        }

        if (getCurrentArea(false).bottom < deco.getCenterY()) {
            isDelete = true;
        }

        return isDelete;
    }

    /**
     * Shows the filter banner when a premium filter is picked while the banner is not showing and
     * the filter item is not owned, hides it when a non-premium filter is picked, and otherwise
     * calls animate(null) on it. The show branch is entered only when the banner is not showing,
     * so it always runs showInAppBanner.
     */
    @Override
    public void onCheckFilterForInAppBanner(JBPresetFilter filter) {

        if(inAppBanner == null) {
            return;
        }

        boolean showInAppBanner = false;

        if(filter != null && filter.isPremium() && !inAppBanner.isShown() && !JBCInAppService.getOwnedInApp("moldiv.iap002.effect")) {
            showInAppBanner = true;
        }

        if(showInAppBanner) {

            boolean initialStart = !inAppBanner.isShown();

            inAppBannerHidden = false;

            if(inAppBanner.isShown()) {
                inAppBanner.animate(null);
            } else if(initialStart != inAppBannerHidden) {
                showInAppBanner();
            }

        } else if(filter != null && !filter.isPremium()) {

            if(inAppBanner.isShown()) {
                hideInAppBanner(true);
            }

        } else {
            inAppBanner.animate(null);
        }
    }

    /**
     * Shows or hides the touch-swallowing overlay. ALL covers the whole screen; BottomMenu covers
     * the strip below the current area, e.g. an area of 1080×1650 in a 1920 px base gives a
     * 1080×270 overlay at top 1650.
     */
    public void mainTouchBlock(boolean touchBlocked, TouchBlockArea area) {

        if (mainTouchBlockerView == null) {
            Log.i("mainTouchBlock", "mainTouchBlockerView null");
            return;
        }

        RelativeLayout.LayoutParams params;

        if (area == TouchBlockArea.ALL) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.topMargin = 0;
        } else {
            Rect toppest_rect_slotArea = getCurrentArea(false);
            params = new RelativeLayout.LayoutParams(toppest_rect_slotArea.width(), edit_activity_base_layout.getHeight() - toppest_rect_slotArea.height());
            params.topMargin = toppest_rect_slotArea.height();
        }

        // The flag is set even if the view is being hidden, so onBackPressed can read the latest
        // state.
        mainTouchBlocked = touchBlocked;
        mainTouchBlockerView.setVisibility(touchBlocked ? View.VISIBLE : View.INVISIBLE);
        mainTouchBlockerView.setLayoutParams(params);
        if(!touchBlocked && area == TouchBlockArea.BottomMenu) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onFilterCompareTouched(boolean on) {
        // While compare is held the label shows over the filter area, touches are blocked and the
        // slot draws without its filter.
        if (on) {
            isFilterCompareOn = true;
            setTextInfo(getString(R.string.filter_compare_original), TextPosition.Bottom);
            fadeInTextView();
        } else {
            isFilterCompareOn = false;
            text_info.setText("");

            // compliant to api version
            if (Common.API_VERSION < 11) {
                text_info.setTextColor(Color.argb(0, 0xFF, 0xFF, 0xFF));
            } else {
                text_info.setAlpha(0);
            }
            text_info.invalidate();
        }


        mainTouchBlock(on, TouchBlockArea.ALL);
        SlotView targetSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
        targetSlot.setCompare(on);
        targetSlot.redraw();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // For request code 1004004 the dim overlay fades out.
        if (requestCode == 1004004) {
            empty_view.startAnimation(AnimationUtils.loadAnimation(EditActivity.this, R.anim.fade_out));
            empty_view.setVisibility(View.INVISIBLE);
        }

        // REQ_TAKE_PICTURE: camera, REQ_PHOTO_BG_IMAGE: gallery
        if (resultCode == RESULT_CANCELED) {
            // A cancelled camera shows the hint bubble again.
            if (requestCode == Constants.REQ_TAKE_PICTURE) {
                subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
            }
        }

        if (resultCode == RESULT_OK) {

            PictureInfo pictureInfo = null;

            if (requestCode == Constants.REQ_TAKE_PICTURE) {

                // A taken picture skips the next hint bubble, reads the camera's temporary path
                // and fills the slot; the camera values are reset either way.
                subviewController.skipNextTapHere();
                pictureInfo = intent_function.setCameraInfoTempPath(data);

                if (pictureInfo != null)
                    setPreviewBitmapFromCamera(pictureInfo);

                intent_function.resetValues();

            } else if (requestCode == Constants.REQ_PHOTO_BG_IMAGE) {

                if (data != null) {
                    Uri imageUri = data.getData();
                    if (imageUri.toString().startsWith("file://")) {
                        String temp = imageUri.getPath();
                        pictureInfo = new PictureInfo("", "", 0L, temp, 0);
                    } else {
                        pictureInfo = intent_function.setGalleryInfo(imageUri);
                    }
                } else {
                    return;
                }

                ImageSet imageSet = setPreviewBitmapForBG(pictureInfo);
                if(imageSet == null) {
                    return;
                }

                showPhotoBGCropUI(imageSet);
            }

        }

    }

    /**
     * First setup stage: inflates the tablet or phone layout, phones locked to portrait, reloads
     * preview images, reads the texture limit, and hooks the touch blocker and SlotManager. Five
     * bottom sub-menu views are each hidden after their first layout pass, and the listener for
     * the last id also calls layoutAreaSetting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so other classes can reach this instance during creation.
        globalAccess = this;

        // The popup flag is static and may still be set from an earlier editor.
        PopupMenu.isPopupMenuShowing = false;

        super.onCreate(savedInstanceState);

        if(JBDevice.getScreenType().isTablet()) {
            setContentView(R.layout.edit_activity_tablet);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.edit_activity);
        }

        ImageManager.sharedInstance().reloadAllPreviewImage(getApplicationContext());

        // set max texture size
        getMaximumTextureSize();

        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        edit_activity_base_layout = (RelativeLayout) findViewById(R.id.edit_activity_base_layout);

        empty_view = (ImageView) findViewById(R.id.empty_view);
        empty_view.setOnTouchListener(Util.none_listener);
        empty_view.setAlpha(0.5f);

        subviewController = new SubviewController(this, this);

        // With ShouldShowScreenShotCover the dim overlay is hidden, and when true the screen is
        // covered by the screenshot cached by the previous editor.
        if(getIntent().hasExtra("ShouldShowScreenShotCover")) {
            empty_view.setVisibility(View.INVISIBLE);
            if(getIntent().getExtras().getBoolean("ShouldShowScreenShotCover")) {
                coverWithScreenShot(true);
            }
        }

        if (getIntent().hasExtra("CollageActivity")) {

            // When opened from CollageActivity with the flag true, the current layout becomes the
            // target of adjustment reset.
            boolean isFirstOpened = getIntent().getExtras().getBoolean("CollageActivity");

            if (isFirstOpened) {
                LayoutManager.sharedInstance().setCurrentLayoutAsResetTarget();
            }

        }

        mainTouchBlockerView = (ImageView) findViewById(R.id.main_touch_blocker);
        mainTouchBlockerView.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
        // Consumes every touch that reaches the overlay.
        mainTouchBlockerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        SlotManager.sharedInstance().setDelegate(EditActivity.this);
        SlotManager.sharedInstance().setEditArea(EditActivity.this);

        final int[] sub_menu_bottom_menu_ids = {
                R.id.filter_bottom_menu,
                R.id.filter_list_view,
                R.id.rotate_bottom_menu,
                R.id.rotate_sub_straigten_slider_container,
                R.id.rotate_sub_menu_layout
        };

        for (final int sub_menu_bottom_menu_id : sub_menu_bottom_menu_ids) {
            findViewById(sub_menu_bottom_menu_id).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    OSVersionException.removeOnGlobalLayoutListener(findViewById(sub_menu_bottom_menu_id), this);
                    findViewById(sub_menu_bottom_menu_id).setVisibility(View.INVISIBLE);
                    // Only the listener for the last id in the array continues setup.
                    if (sub_menu_bottom_menu_id == sub_menu_bottom_menu_ids[sub_menu_bottom_menu_ids.length - 1]) {
                        layoutAreaSetting();
                    }
                }
            });
        }

        intent_function = new Intent_function(getApplicationContext());

        Time time = new Time();
        time.setToNow();
        // Seeded from the current time in milliseconds.
        randomGenerator = new Random(time.toMillis(false));
    }

    @Override
    protected void onDestroy() {
        Log.i("EditActivity", "EditActivity destroy");

        // The sticker category layout was added to the base layout directly and is removed here.
        if(stickerCategoryLayout != null) {
            edit_activity_base_layout.removeView(stickerCategoryLayout);
            stickerCategoryLayout = null;
        }

        super.onDestroy();
    }

    /**
     * Ignored while touches are blocked, before setup ends or after cleanUp, during animations,
     * while the collage tutorial shows, and during a shuffle or reset. Otherwise it closes the
     * top-most open element in the order of the branches below; with nothing open it returns to
     * CollageActivity.
     */
    @Override
    public void onBackPressed() {

        if (mainTouchBlocked) {
            return;
        }

        if (!isBackEnabled) {
            return;
        }

        if(Common.isAnimationWorking) {
            return;
        }

        if(collage_tutorial_layout.isShown()) {
            return;
        }

        if(SubviewController.getShuffleInProgress() || SubviewController.getResetInProgress()) {
            return;
        }

        if(photoBGCropUIController != null) {
            photoBGCropUIController.diappear(new Executor() {
                @Override
                public void execute() {
                    photoBGCropUIController = null;
                }
            });
        } else if(JBCAbstractInAppView.getSharedInAppView() != null) {
            onInAppViewClosed(JBCAbstractInAppView.getSharedInAppView());
        } else if(PopupMenu.isPopupMenuShowing) {

            PopupMenu.currentPopupMenu.hide();

        } else if(shopView != null && shopView.isShown()) {

            // An in-app view over the shop is closed before the shop itself.
            if(JBCAbstractInAppView.getSharedInAppView() != null) {
                shopView.onInAppViewClosed(JBCAbstractInAppView.getSharedInAppView());
                return;
            }

            onInAppShopViewClosed(shopView);
        } else if(subviewController.isInAppBannerShown()) {

            subviewController.refreshInAppBanner(null);
        } else if(bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.Filter) {

            onFilterCancel();

        } else if (bottomMenuController.isSubMenuOn()) {

            final int root_id;
            // The open sub-panel is closed by its root id, BG or Frame.
            if (bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.BG) {

                root_id = R.id.mainSub_Frame_bg_layout;
            } else {

                root_id = R.id.mainSub_Frame_frame_layout;
            }

            bottomMenuController.frameSubOff(root_id);

        } else if(bottomMenuController.isFilterApplyMenuOn()) {

            // 필터 적용 및 컨트롤러 열기 전 상태로
            bottomMenuController.closeFilterApplySubMenu(new Runnable() {
                @Override
                public void run() {
                    filterListLayout.showHideShuffleButton(true);
                }
            });

        } else if (bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.Rotate) {

            onRotateCancel();

        } else if(deco_layout.isShownStampShop()) {

            deco_layout.setOffStampShop();

        } else if(deco_layout.isShownTextSubMenu()) {

            // back is ignored while the text sub menu is shown

        } else if(saveMenuController.isSaveSizeShown()) {
            setToggleEmptyView(false, 0f, null);
            bottomMenuController.toggleBottomMenu(true);
            subviewController.hideBlurImageView(controller);
            saveMenuController.toggleSaveSizeLayout(false);
        } else if(stickerCategoryLayout != null && stickerCategoryLayout.getShopView() != null) {

            stickerCategoryLayout.onInAppShopViewClosed(stickerCategoryLayout.getShopView());
        } else if(stickerCategoryLayout != null && stickerCategoryLayout.isShown()) {

            if(stickerCategoryLayout.isReturnToFilterController()) {
                toggleCategoryLayout(false);
            } else {
                stickerCategoryLayout.toggleLayoutState(false, false);
            }
        }
        else if(socialViewManager != null) {

            JBCLog.logEvent("SaveMenu", JBCLog.getParams("SaveMenu", "Back"));

            // Closing the share view goes through the same path as its own back event.
            socialViewManagerOnEvented(socialViewManager, JBSocialViewManager.Event.BACK);

        }
        else {

            String pageName = null;

            if(CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE) {
                pageName = "Magazine";
            } else {
                pageName = "Collage";
            }

            JBCLog.logEvent(pageName, JBCLog.getParams("Menu", "Back"));

            ((ImageView)findViewById(R.id.menu_toMain)).setPressed(true);
            // With nothing open, back logs a Menu Back event and returns to the frame picker.
            backToMainActivity();
        }
    }

    @Override
    public void onCollageDoubleTap(int slot_index) {

        controller.onCollageDoubleTap(slot_index);
    }

    /**
     * Tablets only: ends any slot grab, hides the layout and zoomed base with alpha 0 and
     * refreshes 500 ms later; skipped while isResume is set, since onResume runs its own refresh.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(JBDevice.getScreenType().isTablet()) {
            if (controller != null) {

                SlotManager.sharedInstance().endSlotGrab();

                if (!isResume) {

                    // hide the layout until it is refreshed for the new orientation

                    if (controller.wrapView != null) {
                        controller.wrapView.setAlpha(0);
                    }

                    if (SlotManager.sharedInstance().getZoomedSlotView() != null) {
                        SlotManager.sharedInstance().getZoomedSlotBaseView().setAlpha(0);
                    }

                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            refreshOrientationChanged(false);
                        }
                    };

                    handler.sendEmptyMessageDelayed(0, 500);
                }
            }
        }
    }

    /**
     * Asks before resetting, with a message for magazine or frame layouts; OK runs
     * doAdjustmentReset with completion, and cancel or dismissing the dialog runs completion
     * directly.
     */
    @Override
    public void onAdjustResetButtonClick(Executor completion) {

        String resetConfirmMessage;
        if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {

            resetConfirmMessage = getString(R.string.adjust_reset_magazine_confirm_text);

            JBCLog.logEvent("Magazine", JBCLog.getParam("Shuffle", "Reset"));
        } else {

            resetConfirmMessage = getString(R.string.adjust_reset_frame_confirm_text);

            JBCLog.logEvent("CollageFrames", JBCLog.getParam("Shuffle", "Reset"));
        }
        AlertDialog dialog = new AlertDialog.Builder(EditActivity.this)
                .setMessage(resetConfirmMessage)
                .setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        doAdjustmentReset(completion);
                    }
                })
                .setNegativeButton(getString(R.string.jb_m_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                        if(completion != null) {
                            completion.execute();
                        }

                        dialogInterface.dismiss();
                    }
                })
                .create();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if(completion != null) {
                    completion.execute();
                }
            }
        });

        dialog.show();
    }

    /**
     * Auto-scrolls a stitch layout while a deco item is dragged near an edge: within 50 px of the
     * top or bottom the step is 80 px, within 150 px it is 30 px, positive near the top and
     * negative near the bottom, e.g. 100 px below the top gives 30. Only a drag that needs
     * scrolling starts the handler loop; later calls just change scrollValue.
     */
    @Override
    public void onDecoItemDragging(DecoControlView self, Point pointInMainLayout, int ox, int oy) {
        if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {
            Rect toppest_rect_slotArea = getCurrentArea(false);
            boolean startTimer = false;

            if (pointInMainLayout.y < toppest_rect_slotArea.top + 50) {
                startTimer = true;
                scrollValue = 80;
            } else if (pointInMainLayout.y > toppest_rect_slotArea.bottom - 50) {
                startTimer = true;
                scrollValue = -80;
            } else if (pointInMainLayout.y < toppest_rect_slotArea.top + 150) {
                startTimer = true;
                scrollValue = 30;
            } else if (pointInMainLayout.y > toppest_rect_slotArea.bottom - 150) {
                startTimer = true;
                scrollValue = -30;
            } else {
                scrollValue = 0;
            }

            // A loop already queued keeps running with the new scrollValue and is not started
            // twice.
            if (startTimer && !autoScrollHandler.hasMessages(0)) {
                controllerForAutoScroll = controller;
                grabbedItem = self;
                autoScrollHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onDecoItemTouchBegin(int id) {

        // While a deco item is touched only the bottom menus are blocked.
        mainTouchBlock(true, EditActivity.TouchBlockArea.BottomMenu);
    }

    @Override
    public void onDecoItemTouchEnd(final int id) {

        mainTouchBlock(false, EditActivity.TouchBlockArea.BottomMenu);
        // The auto-scroll loop stops on its next message.
        finishAutoScroll = true;
    }

    @Override
    public void onChangeIndicatorPosition(View indicator) {

        // Moving the colour indicator closes the bottom in-app layout.
        bottomMenuController.toggleIAPLayout(false);
        setIndicatorPosition(indicator);
    }

    @Override
    public void onChangeIndicatorState(boolean isOn) {

        setIndicatorShownState(isOn);
    }

    @Override
    public void onClickStampUpgrade() {
        // Dims the screen at 0.9 opacity, leaving the overlay's touch listener unset.
        setToggleEmptyView(true, 0.9f, null);
    }

	@Override
	protected void onPause() {
		super.onPause();

		if (JBDevice.getScreenType().isTablet()) {
			// Marks that onResume should refresh the layout for a possible orientation change.
			isResume = true;
		}
	}

	// Background selector button action
	@Override
	public void onPhotoBGButtonClick() {

		// Gallery request run
		final Runnable run = new Runnable() {
			@Override
			public void run() {

				bottomMenuController.toggleIAPLayout(false);

				// The chosen image comes back in onActivityResult with REQ_PHOTO_BG_IMAGE.
				Intent galleryIntent = intent_function.getGalleryIntent();
				startActivityForResult(galleryIntent, Constants.REQ_PHOTO_BG_IMAGE);
			}
		};

		// Gallery open
		if (!JBFeature.isGrantedPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {

			JBFeature.cacheRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new JBFeature.OnRequestPermissionResult() {

				@Override
				public void onRequestPermissionResult(String[] permissions, int[] grantResults) {

					for (int i = 0; i < permissions.length; i++) {
						if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
							if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
								run.run();
							}
						}
					}
				}
			});
			JBFeature.performRequestPermissions();

		} else {
			run.run();
		}
	}

	// Background pattern category pictures action
	@Override
	public void onPatternCategoryClick(int position) { }

	/**
	 * Applies a background pattern; the list index is page × page size + clicked item, e.g. with a
	 * page size of 12, page 2 and item 3 give 27. Position 100 selects from the basic list; any
	 * other position selects from the premium list and numbers the label after all basic patterns.
	 */
	@Override
	public void onPatternItemClick(int position, int itemSelectedPosition, int clicked) {

		final int spc = (JBDevice.getScreenType().isTablet()) ? BackgroundListAdapter.SINGLE_PAGE_COUNT_TABLET : BackgroundListAdapter.SINGLE_PAGE_COUNT;

		int pos = itemSelectedPosition * spc + clicked;

		if (position == 100) {

			Bitmap bitmap = BitmapResourceManager.loadBitmapNonScale(BgIndexList.basic_bg_pattern_list[pos]);
			controller.changeLayoutBackground(Layout.LayoutBGType.Pattern, bitmap, -1, "Pattern " + ( pos + 1 ));

		} else {

			Bitmap bitmap = BitmapResourceManager.loadBitmapNonScale(BgIndexList.premium_bg_pattern_list[pos]);
			controller.changeLayoutBackground(Layout.LayoutBGType.Pattern, bitmap, pos, "Pattern " + ( pos + 1 + BgIndexList.basic_bg_pattern_list.length ));
		}
		// The new background is drawn and adjustment reset becomes available.
		controller.refreshBackground();

		subviewController.setAdjustResetButtonEnabled(true);
	}

	// Layout touch actions
	@Override
	public void onLayoutBaseTouchDown() {

		// Blocks all touches while the layout base is pressed.
		mainTouchBlock(true, TouchBlockArea.ALL);
	}

	@Override
	public void onLayoutBaseTouchUp() {

		// Releasing the layout base clears switch mode and closes the stamp shop on tablets, the
		// save size layout and any frame sub-menu.
		mainTouchBlock(false, TouchBlockArea.ALL);
		SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

		if (JBDevice.getScreenType().isTablet()) {
			if (deco_layout.isShownStampShop()) {
				deco_layout.setOffStampShop();
			}
		}

		if (saveMenuController.isSaveSizeShown()) {
			setToggleEmptyView(false, 0, null);

			bottomMenuController.toggleBottomMenu(true);
			subviewController.hideBlurImageView(controller);
			saveMenuController.toggleSaveSizeLayout(false);
		}

		bottomMenuController.closeFrameSubMenu();
	}

	// Submenu button click listener
	@Override
	public void onFrameSubMenuClick(int id) {

		// Forwards to sub_menu_action.
		sub_menu_action(id);
	}

	@Override
	public void onFrameBannerClick() {

		// Opens the shop on the frame item with a log name for magazine or frame shuffles.
		String logName;
		Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
		if (currentLayout.getType() == Layout.LayoutType.Magazine) {
			logName = "MagazinesShuffle";
		} else {
			logName = "FramesShuffle";
		}
		createAndShowShopView(logName, "moldiv.iap001.frame");
	}

	@Override
	public void onGetKeyboardHeightListener() {

		getKeyboardHeight();
	}

	/**
	 * Switches the main menu page. On tablets the save size layout closes first. A tap on the
	 * current page or before setup ends is ignored; save opens the save size layout, and
	 * back-to-main leaves unless an animation runs. For the three page ids, buttons, navigation
	 * banner, static page fields and the sub-menu animation are updated.
	 */
	@Override
	public void onMainMenuButtonClick(int viewid) {


		// 테블릿 정책에 따른 optional code //////////////////////////
		if (JBDevice.getScreenType().isTablet()) {
			if (saveMenuController.isSaveSizeShown()) {

				bottomMenuController.toggleBottomMenu(true);
				subviewController.hideBlurImageView(controller);
				saveMenuController.toggleSaveSizeLayout(false);
			}
		}
		//////////////////////////////////////////////////////////

		if (currentSubMenuID == viewid)
			return;

		// No menu switching before setup finishes or after cleanUp.
		if (!isBackEnabled)
			return;

		// sticker slot switching options set off
		SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

		// On tablets, open panels that do not belong to the chosen menu are closed.
		setOffSubLayoutForTablet(viewid);

		int prevMainPage = currentSubMenuID;
		EditMode requestMode;

		Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

		String category = "Collage";
		if (currentLayout.getType() == Layout.LayoutType.Magazine) {
			category = "Magazine";
		}

		switch (viewid) {
			case R.id.menu_frame : {

				JBCLog.logEvent(category, JBCLog.getParams("Menu", "Edit"));
				requestMode = EditMode.Frame;
			}
			break;

			case R.id.menu_stamp : {

				JBCLog.logEvent(category, JBCLog.getParams("Menu", "Sticker"));
				requestMode = EditMode.Stamp;
				// Stamp sub-buttons are active only when a stamp item exists.
				if (DecoLayout.stamp_layout.checkHasStampItem()) {
					DecoLayout.stamp_layout.setActiveSubButtons();
				} else {
					DecoLayout.stamp_layout.setInactiveSubButtons();
				}

				// Stitch layouts scroll the selected stamp into view first.
				if (currentLayout.getType() == Layout.LayoutType.Stitch) {
					startAutoScroll(EditMode.Stamp, DecoLayout.DecoItemMode.SCROLL);
				}
			}
			break;

			case R.id.menu_text : {

				JBCLog.logEvent(category, JBCLog.getParams("Menu", "Text"));
				requestMode = EditMode.Text;
				// Text sub-buttons start inactive, and stitch layouts scroll the selected text
				// into view.
				DecoLayout.text_layout.setInactiveSubButtons();

				if (currentLayout.getType() == Layout.LayoutType.Stitch) {
					startAutoScroll(EditMode.Text, DecoLayout.DecoItemMode.SCROLL);
				}
			}
			break;

			case R.id.menu_save : {

				JBCLog.logEvent(category, JBCLog.getParams("Menu", "Save"));

				// Save hides the bottom menu, blurs the layout and opens the save size layout,
				// without changing the page.
				bottomMenuController.toggleBottomMenu(false);
				subviewController.showBlurImageView(this, controller);
				saveMenuController.toggleSaveSizeLayout(true);
				return;
			}

			case R.id.menu_toMain : {

				if (Common.isAnimationWorking) {
					return;
				}
				JBCLog.logEvent(category, JBCLog.getParams("Menu", "Back"));
				backToMainActivity();
				return;
			}

			default :
				return;
		}

		if (viewid == R.id.menu_frame ||
				viewid == R.id.menu_text ||
				viewid == R.id.menu_stamp) {

			// Shuffle and reset buttons hide when leaving the Frame page and show again when
			// returning to it.
			if (prevMainPage == R.id.menu_frame && viewid != R.id.menu_frame) {

				subviewController.setShuffleButtonHidden(true, true);
				subviewController.setAdjustResetButtonHidden(true, true);

			} else if (viewid == R.id.menu_frame) {

				subviewController.setShuffleButtonHidden(false, true);
				subviewController.setAdjustResetButtonHidden(false, true);
			}

			// 선택되지 않은 버튼 highlighted off
			ImageView prev_button = (ImageView)findViewById(prevMainPage);
			prev_button.setSelected(false);

			// 선택된 버튼 highlighted on
			ImageView current_button = (ImageView)findViewById(viewid);
			current_button.setSelected(true);

			// navigator toggling 해주기
			naviToggle(viewid);

			// The static page fields change only after the navigation animation has been started.
			currentSubMenuID = viewid;
			current_main_page = requestMode;

			Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
			// Magazine layouts also rescale the layout view over 250 ms, and the frame page
			// animates to sub-menu 0.
			if (layout.getType() == Layout.LayoutType.Magazine) {

				// main sub menu animation
				if (viewid == R.id.menu_frame) {
					bottomMenuController.startAnimationMainSubMenu(prevMainPage, 0);
				} else {
					bottomMenuController.startAnimationMainSubMenu(prevMainPage, viewid);
				}

				// layout animation
				bottomMenuController.refreshLayoutViewScale(false, 250L, true);

			} else { // collage layout의 경우 subAnimation만 사용하도록 함

				bottomMenuController.startAnimationMainSubMenu(prevMainPage, viewid);
			}

			// The hint bubble is shown for the new page.
			subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
		}
	}

	// Filter alpha bar animation
	@Override
	public void onFilterSeekBarAnimation(boolean isOn, int filterListHeight) {

		// Only a visible banner follows the seek bar: to 0 when the bar opens, to the filter list
		// height when it closes, over 300 ms.
		if (!inAppBannerHidden) {

			Animator translationYAnimator;
			if (isOn) {
				translationYAnimator = JBAnimator.getObjectAnimator(inAppBanner, JBAnimator.Property.TRANSLATION_Y, 0f);
			} else {
				translationYAnimator = JBAnimator.getObjectAnimator(inAppBanner, JBAnimator.Property.TRANSLATION_Y, filterListHeight);
			}

			translationYAnimator.setDuration(300);
			translationYAnimator.start();
		}
	}

	/**
	 * Applies the selected slot's filter and leaves filter mode. "All" zooms out without shadow,
	 * then for every other filled slot copies the filter id, and opacity for ids of 0 or more, and
	 * starts a FilterEffectTask numbered from 1 against a total of filled slots minus one.
	 * "Single" only zooms out. Both return to the main bottom menu and release the filter list.
	 */
	@Override
	public void onFilterEffectTypeButtonClick(int tag) {

		Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
		SlotManager sm = SlotManager.sharedInstance();
		int slotCount = currentLayout.getNumberOfSlots();
		int imageFilledSlotCount = LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout();
		final SlotView selectedSlot = sm.getCurrentSelectedSlot();

		int sKey = selectedSlot.getImageKey();
		final ImageSet sImageSet = ImageManager.sharedInstance().getImage(sKey);

		final int currentFilterID = sImageSet.getFilterNumber();
		final float currentFilterOpacity = sImageSet.getFilterOpacity();
		final float defaultFilterOpacity = sImageSet.getFilterOpacityDefaultValue();

		mainTouchBlock(true, TouchBlockArea.ALL);

		// Leave detail edit mode
		currentDetailEditMode = DetailEditMode.None;

		JBPresetFilter selectedPreset = FilterService.getService().photoAndNormalPresetFilters.get(currentFilterID);
		String category = selectedPreset.getTheme().name;
		JBCLog.logEvent("Filters_Collage", JBCLog.getParams("Category", category));
		JBCLog.logEvent("Filters_Collage", JBCLog.getParams("AllFilters", selectedPreset.name));
		JBCLog.logEvent("Filters_Collage", JBCLog.getParams("DetailAdjust", (currentFilterOpacity != defaultFilterOpacity) ? "YES" : "NO"));
		// Four category names are logged as beauty filters; all others as general filter
		// categories.
		if (category.equalsIgnoreCase("NATURAL") || category.equalsIgnoreCase("ELEGANCE") || category.equalsIgnoreCase("SEXY") || category.equalsIgnoreCase("CUTE")) {
			JBCLog.logEvent("BeautyFiltersCategory_Collage", JBCLog.getParams(category, selectedPreset.name));
		} else {
			JBCLog.logEvent("FiltersCategory_Collage", JBCLog.getParams(category, selectedPreset.name));
		}

		int id = tag;
		switch (id) {
			case R.id.filter_effect_type_all : {

				JBCLog.logEvent("Filters_Collage", JBCLog.getParams("Apply", "All"));

				// Shadows are hidden while the other slots are filtered; the last task shows them
				// again.
				SlotManager.sharedInstance().setSlotShadowVisible(false);
				SlotManager.sharedInstance().allSlotInvalidate();

				zoomOutSelectedSlot(false, new Executor() {
					@Override
					public void execute() {

						subviewController.setLoadProgressValue(0);
						subviewController.setLoadProgressVisibility(View.VISIBLE);

						// Resets the shared timing so the first task of this run measures the
						// minimum delay.
						startTime = -1;
						waitTime = -1;

						int count = 1;
						for (int i = 0; i < slotCount; i++) {

							SlotView slot = sm.getSlot(i);

							int imageKey = slot.getImageKey();
							ImageSet imageSet = ImageManager.sharedInstance().getImage(imageKey);

							if (selectedSlot == slot) {
								continue;
							}

							if (imageSet == null) {
								continue;
							}

							if (currentFilterID >= 0) {
								imageSet.setFilterOpacity(currentFilterOpacity);
							}
							imageSet.setFilterNumber(currentFilterID);

							// E.g. with 4 filled slots the tasks get positions 1, 2 and 3 against
							// a total of 3, giving progress 33, 66 and 100.
							new FilterEffectTask(count, imageFilledSlotCount - 1, slot, imageSet, currentFilterID).execute("");
							count++;
						}
					}
				});


			} break;

			case R.id.filter_effect_type_single : {

				JBCLog.logEvent("Filters_Collage", JBCLog.getParams("Apply", "One"));

				zoomOutSelectedSlot(true, new Executor() {
					@Override
					public void execute() {
						// Single apply only zooms out and lifts the touch block.
						mainTouchBlock(false, TouchBlockArea.ALL);
					}
				});

			} break;
		}

		bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main, new Runnable() {

			@Override
			public void run() {

				filterListLayout.release();
			}
		});
	}

	@Override
	public void onFilterMenuButtonClick(int tag) {

		int id = tag;
		switch (id) {

			case R.id.filter_menu_cancel : {

				onFilterCancel();

			} break;

			case R.id.filter_menu_apply : {

				// A premium filter without the filter item owned opens the shop and stays in the
				// filter menu.
				if (filterListLayout.isCurrentFilterPremium() && !JBCInAppService.getOwnedInApp("moldiv.iap002.effect")) {

					createAndShowShopView("Filters", "moldiv.iap002.effect");
					break;

				} else {

					// With one filled slot there is nothing to choose, so the filter is applied to
					// that slot directly; otherwise the one-or-all choice menu opens.
					if (LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() == 1) {

						onFilterEffectTypeButtonClick(R.id.filter_effect_type_single);
					} else {

						bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.FilterApply);
					}
				}


				filterListLayout.showHideShuffleButton(false);
				subviewController.setAdjustResetButtonEnabled(true);

			} break;
		}
	}

	@Override
	public void onFilterOpacitySliderBegin(SeekBar seekBar) {

		// Touches are blocked while the opacity slider is dragged.
		mainTouchBlock(true, TouchBlockArea.ALL);
	}

	@Override
	public void onFilterOpacitySliderChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Only user drags change the image, mapping 0 to 100 onto 0 to 1, e.g. 35 becomes 0.35,
		// and the slot redraws at once.
		if (fromUser) {

			int key  = SlotManager.sharedInstance().getCurrentSelectedSlot().getImageKey();
			SlotView currentSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
			ImageSet imageSet = ImageManager.sharedInstance().getImage(key);

			float percent = (float)progress / 100;
			imageSet.setFilterOpacity(percent);

			currentSlot.invalidate();
		}
	}

	@Override
	public void onFilterOpacitySliderEnd(SeekBar seekBar) {

		mainTouchBlock(false, TouchBlockArea.ALL);
	}

	@Override
	public void onFilterProgressChanged(SeekBar seekBar, float opacitySliderAnimPer, int progress, boolean ended) {

		fadeInTextView();
		// Shows the opacity value over the filter area, e.g. "label : 35", and fades it out 700 ms
		// after the drag ends.
		setTextInfo(String.format("%1$s : %2$d", JBResource.getString("filter_opacity"), progress), TextInfoDelegate.TextPosition.Bottom);

		if (ended) {
			fadeOutTextView(700);
		}
	}

	@Override
	public void onInAppViewClosed(final JBCAbstractInAppView inAppView) {

		// Releasing the in-app view is all closing it needs.
		inAppView.release(new Runnable() {

			@Override
			public void run() { }
		});
	}

	@Override
	public void onInAppViewPurchased(final JBCAbstractInAppView shopView, final String sku) {

		// After a purchase the view is released and then the purchase dialog is shown.
		shopView.release(new Runnable() {

			@Override
			public void run() {

				JBCInAppService.showPurchaseDialog(new Runnable() {

					@Override
					public void run() { }
				});
			}
		});
	}

	@Override
	public void onInAppShopViewClosed(View view) {

		// Input is ignored while the shop animates out; afterwards the listener is cleared and the
		// shop reference dropped.
		JBCInteraction.beginIgnoringAllEvents();

		ShopView.dismissInAppShopView(shopView, null, new Runnable() {

			@Override
			public void run() {

				shopView.setOnListener(null);
				shopView = null;

				JBCInteraction.endIgnoringAllEvents();
			}
		});
	}

	@Override
	public void onInAppShopViewPurchased(View view, String[] skus) {

		// After a purchase, each banner whose item is now owned is removed: the filter banner, the
		// background banner and the frame shuffle banner.
		if (JBCInAppService.getOwnedInApp("moldiv.iap002.effect") && (inAppBanner != null && inAppBanner.getParent() != null && inAppBanner.getParent() instanceof ViewGroup)) {

			((ViewGroup) inAppBanner.getParent()).removeView(inAppBanner);
			inAppBanner = null;
			inAppBannerHidden = true;
		}

		if (JBCInAppService.getOwnedInApp("moldiv.iap003.background")) {
			bottomMenuController.removeInAppBanner();
		}

		if (JBCInAppService.getOwnedInApp("moldiv.iap001.frame")) {

			subviewController.hideInAppBanner(new Runnable() {

				@Override
				public void run() {

					subviewController.setShuffleTouchBlockOn(false);
					subviewController.setMainBottomMenuHidden(false, true);
					subviewController.removeInAppBanner();
				}
			});
		}
	}



    @Override
    protected void onResume() {
        super.onResume();

        // On tablets after a pause, the layout and any zoomed base are hidden and refreshed with a
        // 200 ms delay, and the pause flag is cleared.
        if( isResume && JBDevice.getScreenType().isTablet() && controller != null ) {

            if(controller.wrapView != null)
                controller.wrapView.setAlpha( 0.0f );

            if(SlotManager.sharedInstance().getZoomedSlotView() != null)
                SlotManager.sharedInstance().getZoomedSlotBaseView().setAlpha( 0.0f );

            EditActivity.this.refreshOrientationChanged( true );

            isResume = false;

        }

        // On the text page the text layout's keyboard handling runs 500 ms after resume.
        if( current_main_page == EditMode.Text ) {

            new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    DecoLayout.text_layout.onResumeActionForKeyboardOn();
                }
            }.sendEmptyMessageDelayed(0, 500);

        }

    }


    /**
     * Handles rotate menu buttons. Cancel restores the saved state; apply logs which adjustments
     * were used, zooms out and returns to the main menu. Reset, flips and 90° turns each clear the
     * straighten angle first, and afterwards the slider goes back to 0 and the slot's zoom is
     * reset.
     */
    @Override
    public void onRotateMenuButtonClick(int type) {

        boolean isBlockRefresh = false;
        SlotView currentSlotView = SlotManager.sharedInstance().getCurrentSelectedSlot();

        switch (type) {

            case R.id.rotate_menu_cancel:

                this.onRotateCancel();
                isBlockRefresh = true;

                break;

            case R.id.rotate_menu_apply:

                String category;

                if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine){
                    category= "Magazine";
                } else {
                    category= "Collage";
                }

                // Each non-default adjustment is logged separately under Magazine or Collage.
                if( currentSlotView.getInnerDegree() != 0f )
                    JBCLog.logEvent( category, JBCLog.getParams( "Rotate", "Straighten" ) );

                if( currentSlotView.getOuterDegree() != 0f )
                    JBCLog.logEvent( category, JBCLog.getParams( "Rotate", "Angle" ) );

                if( currentSlotView.getHorizontalFlipped() )
                    JBCLog.logEvent( category, JBCLog.getParams( "Rotate", "HorizontalFlip" ) );

                if( currentSlotView.getVerticalFlipped() )
                    JBCLog.logEvent( category, JBCLog.getParams( "Rotate", "VerticalFlip" ) );


                mainTouchBlock(true, TouchBlockArea.ALL);

                currentDetailEditMode = DetailEditMode.None;
                zoomOutSelectedSlot(true, new Executor() {

                    @Override
                    public void execute() {

                        mainTouchBlock(false,TouchBlockArea.ALL);

                    }

                });

                bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main);
                subviewController.setAdjustResetButtonEnabled( true );
                isBlockRefresh = true;

                break;

            case R.id.rotate_sub_menu_reset:

                // Reset clears flips, straighten and outer rotation together.
                currentSlotView.resetFlip();
                currentSlotView.setInnerDegree(0f);
                currentSlotView.resetOuterDegree();
                break;

            case R.id.rotate_sub_menu_flip_v:

                currentSlotView.setInnerDegree(0f);
                currentSlotView.toggleVerticalFlipped();
                break;

            case R.id.rotate_sub_menu_flip_h:

                currentSlotView.setInnerDegree(0f);
                currentSlotView.toggleHorizontalFlipped();
                break;

            case R.id.rotate_sub_menu_cw:

                currentSlotView.setInnerDegree(0f);
                // Clockwise adds 90 degrees to the outer rotation and counter-clockwise subtracts
                // 90.
                currentSlotView.addOuterDegree( 90 );
                break;

            case R.id.rotate_sub_menu_ccw:

                currentSlotView.setInnerDegree(0f);
                currentSlotView.addOuterDegree( -90 );
                break;

        }

        // Cancel and apply have already left the rotate menu, so the slider and zoom reset is
        // skipped for them.
        if (isBlockRefresh == false) {
            this.bottomMenuController.setRotateInnerDegreeSliderValue(0);
            currentSlotView.resetZoomScale();
            currentSlotView.invalidate();
        }

    }


    @Override
    public void onRotateStraigtenSliderBegin( SeekBar seekBar ) {
        // Touches are blocked while the straighten slider is dragged.
        this.mainTouchBlock(true, TouchBlockArea.ALL);
    }


    @Override
    public void onRotateStraigtenSliderChanged( SeekBar seekBar, int progress, boolean fromUser ) {

        // The slot is centred, then the slider's 0 to 100 maps to −45° to 45°, e.g. 75 gives 22.5°
        // and 0 gives −45°; when fitToBoundary returns false the slot is redrawn here.
        SlotView currentSlotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
        currentSlotView.toCenter();
        currentSlotView.setInnerDegree((progress - 50) / 50f  * 45);

        if( !currentSlotView.fitToBoundary( false ) )
            currentSlotView.invalidate();

    }


    @Override
    public void onRotateStraigtenSliderEnd( SeekBar seekBar ) {
        this.mainTouchBlock(false, TouchBlockArea.ALL);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

    }


    /**
     * Starts a save: logs what is saved, drops empty collage and stitch slots, prepares the save
     * menu, renders a thumbnail at the view's save size and passes it to addSocialSaveView with
     * the chosen quality.
     */
    @Override
    public void onSaveSizeButtonUp(final LayoutSaveImageCreator.SaveQuality quality) {

        setSaveFlurryEvent(quality);

        if (this.controller.layout.getType() == Layout.LayoutType.Collage || this.controller.layout.getType() == Layout.LayoutType.Stitch) {
            SlotManager.sharedInstance().removeEmptySlots();
        }

        // Save Prepare
        this.saveMenuController.prepareSave();

        final Size<Integer> viewSize = this.controller.getViewSizeForSave();

        // Logs every deco item's bitmap and whether it is recycled, before and after the thumbnail
        // render.
        for( int i =0; i < DecoLayout.deco_list.size(); i++ ) {
            Bitmap btm = ((BitmapDrawable) DecoLayout.deco_list.get(i).deco_stamp).getBitmap();
            Log.w( "EditActivity" , i + ") Deco : " + btm + " / " +  btm.isRecycled() );
        }

        LayoutSaveImageCreator.createSaveImage(this.controller.layout,
                LayoutSaveImageCreator.SaveQuality.Thumbnail,
                viewSize,
                this,
                null,
                new LayoutSaveImageCreator.SaveCallback() {

                    @Override
                    public void onSaveFinished(Bitmap thumbnail) {

                        addSocialSaveView( thumbnail, quality, viewSize );

                        for( int i =0; i < DecoLayout.deco_list.size(); i++ ) {
                            Bitmap btm = ((BitmapDrawable) DecoLayout.deco_list.get(i).deco_stamp).getBitmap();
                            Log.i( "EditActivity" , i + ") Deco : " + btm + " / " +  btm.isRecycled() );
                        }


                    }

                }

        );

    }


    /**
     * Picks a random layout from a shuffle pool and animates to it. Owners of either premium item
     * shuffle from all layouts. Free classic mode alternates, basic on even counts and premium on
     * odd ones. Free magazine mode with six or more filled slots flips between premium and basic
     * by the current layout's category, resetting the count on basic; with fewer slots every count
     * divisible by 5 is basic, e.g. 5 and 10, and the rest premium.
     */
    @Override
    public void onShuffleButtonClick( int shuffleCount, Executor callbackWhenShuffleFinished ) {


        boolean isPremiumEnabled = JBCInAppService.getOwnedInApp("moldiv.iap004.full" )
                                || JBCInAppService.getOwnedInApp("moldiv.iap001.frame" );

        LayoutManager.LayoutShuffleType shuffleType = LayoutManager.LayoutShuffleType.ALL;


        if( !isPremiumEnabled ) {

            if( CollageActivity.currentMode == CollageActivity.FunctionMode.CLASSIC ){

                shuffleType = (shuffleCount % 2 == 0)?
                        LayoutManager.LayoutShuffleType.Basic :
                        LayoutManager.LayoutShuffleType.Premium;

            } else if( CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE ){

                if( SlotManager.sharedInstance().getImageFilledSlotList().size() >= 6 ) {

                    if( LayoutManager.sharedInstance().getCurrentLayout().getCategory() == Layout.LayoutCategory.Basic )
                        shuffleType = LayoutManager.LayoutShuffleType.Premium;

                    else {

                        shuffleType = LayoutManager.LayoutShuffleType.Basic;
                        subviewController.resetShuffleCount();

                    }

                } else {

                    shuffleType = (shuffleCount % 5 == 0)?
                            LayoutManager.LayoutShuffleType.Basic :
                            LayoutManager.LayoutShuffleType.Premium;

                }

            }

        }


        ArrayList<Layout> layoutList = LayoutManager.sharedInstance().getShufflePool(
                LayoutManager.sharedInstance().getCurrentLayout(),
                shuffleType
        );

        // An empty pool runs the callback and changes nothing.
        if(layoutList.size() <= 0) {

            if( callbackWhenShuffleFinished != null )
                callbackWhenShuffleFinished.execute();

            return;

        }

        this.randomGenerator.nextInt(layoutList.size());
        Layout layout = null;
        int currentLayoutNumber = -1;

        if (CollageActivity.currentMode == CollageActivity.FunctionMode.CLASSIC) {

            JBCLog.logEvent( "CollageFrames", JBCLog.getParams( "Shuffle", "Shuffle" ) );
            currentLayoutNumber = LayoutManager.sharedInstance().getCurrentLayoutNumber();

        } else if (CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE) {

            JBCLog.logEvent( "Magazine", JBCLog.getParams( "Shuffle", "Shuffle" ) );
            currentLayoutNumber = LayoutManager.sharedInstance().getCurrentMagazineLayoutNumber();

        }


        // With two or more candidates the draw repeats until its number differs from the current
        // layout's number.
        if(layoutList.size() >= 2) {

            // 같은 레이아웃이 나오지 않도록
            while(true) {
                layout = layoutList.get(this.randomGenerator.nextInt(layoutList.size()));
                if (layout.getNumber() != currentLayoutNumber) {
                    break;
                }
            }

        } else {

            layout = layoutList.get(this.randomGenerator.nextInt(layoutList.size()));

        }


        // A premium layout for a free user shows the frame in-app banner and blocks shuffle
        // touches; otherwise a showing banner is hidden and the menus restored.
        if( !isPremiumEnabled && layout.getCategory() == Layout.LayoutCategory.Premium ) {

            subviewController.setShuffleTouchBlockOn( true );

            if( subviewController.isInAppBannerShown() )
                subviewController.refreshInAppBanner( null );

            else {
                subviewController.showInAppBanner();
                subviewController.setMainBottomMenuHidden( true, true );
            }

        } else if( subviewController.isInAppBannerShown() ){

            subviewController.setShuffleTouchBlockOn( false );
            subviewController.hideInAppBanner();
            subviewController.setMainBottomMenuHidden( false, true );

        }



        // Shuffles with a random variation, shuffled slots, kept images and rebuilt magazine
        // attachments.
        changeLayoutWithAnimation( layout, true, true, true, true, callbackWhenShuffleFinished );
        subviewController.setAdjustResetButtonEnabled( true );

    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onTextRemoveButtonLongClick(int id) {

        // A long press on erase asks to clear all texts or all stamps, only when an item of that
        // kind is selected; -1 means none.
        if( id == R.id.mainSub_Text_erase ) {

            if( deco_layout.getSelectedItemIndex( EditMode.Text ) == (int) -1 )
                return;

            DecoLayout.text_layout.createDialog( DecoControlView.TouchStatus.CLEAR ).show();

        } else if( id == R.id.mainSub_Stamp_erase ) {

            if( deco_layout.getSelectedItemIndex( EditMode.Stamp ) == (int) -1 )
                return;

            DecoLayout.stamp_layout.createDialog( DecoControlView.TouchStatus.CLEAR ).show();

        }

    }


    @Override
    public void onWrapViewTouchDown(final MotionEvent event) {
        // Blocks all touches while the wrap view is pressed.
        this.mainTouchBlock(true, TouchBlockArea.ALL);
    }


    @Override
    public void onWrapViewTouchUp(final MotionEvent event) {

        // Releasing the wrap view clears switch mode and closes the stamp shop on tablets, the
        // save size layout and any frame sub-menu.
        this.mainTouchBlock(false, TouchBlockArea.ALL);

        SlotManager.sharedInstance().setSlotSwitchMode( false, 0 );


        if( JBDevice.getScreenType().isTablet() && deco_layout.isShownStampShop()) {
            deco_layout.setOffStampShop();
        }


        if (this.saveMenuController.isSaveSizeShown()) {

            // Save Menu 없앰

             this.setToggleEmptyView( false, 0, null );
             this.bottomMenuController.toggleBottomMenu( true );
             subviewController.hideBlurImageView(controller);
             this.saveMenuController.toggleSaveSizeLayout( false );

        }

        this.bottomMenuController.closeFrameSubMenu();

    }


    @Override
    public void requestLayoutBaseViewInvalidate() {
        // Redraws the layout view.
        this.controller.view.invalidate();
    }

    @Override
    public void requestLayoutRefresh() {
        // Refreshes the controller's view.
        this.controller.refreshView();
    }

    @Override
    public void requestLayoutRefresh(Executor completion) {
        this.controller.refreshView( completion );
    }


    /**
     * Opens a popup menu at a touch point, kept inside the layout view's screen rect shrunk to 90%
     * about its centre, e.g. 1000×800 becomes 900×720 with the same centre. Slot index -1 opens
     * the menu for the whole layout; otherwise the slot is selected first.
     */
    @Override
    public void requestShowPopupMenuAt( Point point, int slotIndex ) {

        // Only one popup menu can be open at a time, and none while the stamp shop is showing.
        if( PopupMenu.isPopupMenuShowing )
            return;

        if (deco_layout.isShownStampShop()) return;


        subviewController.hideTapHere();

        Rect outRectOrigin = new Rect();
        this.controller.view.getGlobalVisibleRect( outRectOrigin );

        RectF outRect = new RectF( outRectOrigin );
        Matrix matrix = new Matrix();

        matrix.postScale( 0.9f, 0.9f, outRectOrigin.centerX(), outRectOrigin.centerY() );
        matrix.mapRect( outRect );

        outRectOrigin.set((int) outRect.left, (int) outRect.top, (int) outRect.right, (int) outRect.bottom );

        Layout layout = LayoutManager.sharedInstance().getCurrentLayout();


        if( slotIndex == -1 ) {  // Whole Slot

            PopupMenu popupMenu = new PopupMenu( this.getApplicationContext() );
            popupMenu.setMenuType(this, layout.getType(), SlotManager.sharedInstance().countImageFilledSlot(), true, true );
            // The menu anchors on a 20×20 rect centred on the touch point.
            popupMenu.setShowRect(new Rect( point.x - 10,  point.y - 10, point.x + 10, point.y + 10 ), outRectOrigin );
            popupMenu.setDelegate( this.popupMenuActionHandler );
            popupMenu.setSlotNumber(slotIndex);
            subviewController.addViewOnPopupMenuLayer( popupMenu );
            popupMenu.showAnimate();

            return;

        }


        SlotView slot = SlotManager.sharedInstance().getSlot(slotIndex);
        SlotManager.sharedInstance().selectSlot(slotIndex );

        // Stitch and collage menus get the filled slot count, other layouts the total slot count.
        int itemCount = ( layout.getType() == Layout.LayoutType.Stitch || layout.getType() == Layout.LayoutType.Collage )?
                SlotManager.sharedInstance().countImageFilledSlot() :
                layout.getNumberOfSlots();

        PopupMenu popupMenu = new PopupMenu( this.getApplicationContext() );
        // The menu type also depends on whether the slot is empty.
        popupMenu.setMenuType(this.getApplicationContext(), layout.getType(), itemCount, (slot.getImageKey() == 0) );
        popupMenu.setShowRect(new Rect( point.x - 10, point.y - 10, point.x + 10, point.y + 10 ), outRectOrigin);
        popupMenu.setDelegate( this.popupMenuActionHandler );
        popupMenu.setSlotNumber(slotIndex);
        subviewController.addViewOnPopupMenuLayer( popupMenu );
        popupMenu.showAnimate();

    }


    public void saveMenuBackClicked() {

        // Closes the save size layout and brings the bottom menu back.
        if (this.saveMenuController.isSaveSizeShown()) {

            this.setToggleEmptyView( false, 0, null );
            this.bottomMenuController.toggleBottomMenu( true );
            subviewController.hideBlurImageView(controller);
            this.saveMenuController.toggleSaveSizeLayout( false );

        }

    }


    @Override
    public void setTextInfo( String info, TextPosition position) {

        // Places the info text: Top puts it at 40% of the current area's centre Y; Bottom puts it
        // at 90% of the top of the showing filter banner or of the seek bar, e.g. a top of 1500
        // gives 1350; any other position centres it in the area.
        Rect outRect = this.getCurrentArea( false );
        float y;

        if( position.equals(TextPosition.Top) )
            y = outRect.centerY() * 0.4f;
        else if( position.equals(TextPosition.Bottom) ){

            Rect rectFilter = new Rect(outRect);

            if( inAppBanner != null && !inAppBannerHidden )
                inAppBanner.getGlobalVisibleRect( rectFilter );
            else if( filterListLayout.seekBarLayout != null )
                filterListLayout.seekBarLayout.getGlobalVisibleRect( rectFilter );

            y = rectFilter.top * 0.9f;

        } else
            y = outRect.centerY() - text_info.getHeight() / 2;

        this.text_info.setY( y );
        // A trailing space is added to the text.
        this.text_info.setText( info + " " );

    }


    @Override
    public void setToggleEmptyView(boolean visible, float opacity, View.OnTouchListener onTouchListener ) {

        // Fade animations run only when visibility actually changes; the touch listener is
        // replaced only when showing.
        if( visible ) {

            this.empty_view.setAlpha( opacity );

            if( !empty_view.isShown() ) {

                empty_view.startAnimation( AnimationUtils.loadAnimation( this, R.anim.fade_in ) );
                empty_view.setVisibility( View.VISIBLE );

            }

            this.empty_view.invalidate();
            this.empty_view.setOnTouchListener( onTouchListener );

        } else {

            if( empty_view.isShown() ) {

                this.empty_view.startAnimation( AnimationUtils.loadAnimation( this, R.anim.fade_out ) );
                this.empty_view.setVisibility( View.INVISIBLE );

            }

        }

    }

    /**
     * Opens the popup menu on a slot's centre. The centre is moved into base coordinates by adding
     * the wrap view, layout view and slot positions, then mapped through the wrap view's scale
     * about its centre, e.g. scale 0.5 about 500 maps 700 to 600.
     */
    @Override
    public void showPopupMenuAtSlot(int slotNumber) {
        if (PopupMenu.isPopupMenuShowing == false) {

            // No menu while the stamp shop is showing.
            if (deco_layout.isShownStampShop() == true ) {
                return;
            }

            subviewController.hideShuffleTapHere();
            subviewController.hideTapHere();

            // Single tap is turned off while the menu is open; popupMenuActionHandler turns it
            // back on.
            SlotManager.sharedInstance().setSlotSingleTapEnabled(false);

            View markDecoView = controller.wrapView;

            SlotView selectedSlot = SlotManager.sharedInstance().getSlot(slotNumber);
            PointF originPoint = selectedSlot.getCenterPoint();

            originPoint.set(originPoint.x + markDecoView.getX() + controller.view.getX() + selectedSlot.getX(), originPoint.y + markDecoView.getY() + controller.view.getY() + selectedSlot.getY());

            if (markDecoView.getScaleX() != 1 || markDecoView.getScaleY() != 1) {
                Matrix matrix = new Matrix();
                matrix.postScale(markDecoView.getScaleX(), markDecoView.getScaleY(), markDecoView.getX() + markDecoView.getWidth() / 2.0F, markDecoView.getY() + markDecoView.getHeight() / 2.0F);
                float[] matrixArray = new float[2];
                matrixArray[0] = originPoint.x;
                matrixArray[1] = originPoint.y;
                matrix.mapPoints(matrixArray);
                originPoint.set(matrixArray[0], matrixArray[1]);
            }


            PopupMenu popupMenuView = new PopupMenu(this.getApplicationContext());

            Rect containerRect = new Rect();
            controller.view.getGlobalVisibleRect(containerRect);

            RectF screenToRectF = new RectF(containerRect);
            Matrix matrix = new Matrix();
            // The menu stays inside the layout view's screen rect shrunk to 90% about its centre.
            matrix.postScale(0.9F, 0.9F, containerRect.centerX(), containerRect.centerY());
            matrix.mapRect(screenToRectF);
            containerRect.set((int) screenToRectF.left, (int) screenToRectF.top, (int) screenToRectF.right, (int) screenToRectF.bottom);

            Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
            // Here the menu gets the total slot count whatever the layout type.
            popupMenuView.setMenuType(this, layout.getType(), layout.getNumberOfSlots(), selectedSlot.getImageKey() == 0);
            popupMenuView.setShowRect(new Rect((int)originPoint.x - 10, (int)originPoint.y - 10, (int)originPoint.x + 10, (int)originPoint.y + 10), containerRect);
            popupMenuView.setDelegate(popupMenuActionHandler);
            popupMenuView.setSlotNumber(slotNumber);

            subviewController.addViewOnPopupMenuLayer(popupMenuView);
            popupMenuView.showAnimate();
        }
    }

    public void showSocialViewManager() {
        // Input is ignored until the share view has appeared, 0.3 later; the share count check
        // then runs before input returns.
        JBCInteraction.beginIgnoringAllEvents();
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (socialViewManager != null) {
                    socialViewManager.getSocialViewable().showShareViewAnimated(new Runnable() {
                        @Override
                        public void run() {
                            checkImageShareCount();
                            JBCInteraction.endIgnoringAllEvents();
                        }
                    });
                }
                else {
                    JBCInteraction.endIgnoringAllEvents();
                }
            }
        }, 0.3f);
    }

    public void showTapHere() {
        subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
    }

    @Override
    public void slotTouchBegin() {
        // Touching a slot blocks the bottom menus and deco interaction until the touch ends.
        mainTouchBlock(true, TouchBlockArea.BottomMenu);
        DecoLayout.setInteractionEnabled(false);
    }

    @Override
    public void slotTouchEnded() {
        mainTouchBlock(false, TouchBlockArea.BottomMenu);
        DecoLayout.setInteractionEnabled(true);
    }

    @Override
    public void socialViewManagerOnEvented(final JBSocialViewManager manager, final JBSocialViewManager.Event event) {
        // Back hides and releases the share view and returns the editor to its normal state,
        // including the shuffle and reset buttons on the Frame page.
        if (event == JBSocialViewManager.Event.BACK) {
            manager.getSocialViewable().hideShareViewAnimated(new Runnable() {
                @Override
                public void run() {
                    manager.releaseSocialViewable();
                }
            });
            socialViewManager = null;
            setToggleEmptyView(false, 0, null);
            bottomMenuController.toggleBottomMenu(true);
            saveMenuController.toggleSaveSizeLayout(false);
            subviewController.hideBlurImageView(controller);

            if (EditActivity.current_main_page == EditMode.Frame) {
                subviewController.setShuffleButtonHidden(false, true);
                subviewController.setAdjustResetButtonHidden(false, true);
            }
        }
        else if (event == JBSocialViewManager.Event.HOME) {
            // 편집 수행 후 선택된 아이템 및 상태 초기화
            socialViewManager = null;
            // Home resets every static picker and menu position, clears deco items, the native
            // background image and the slot, layout and image singletons, tears down this editor
            // and opens MainActivity on magazine or collage.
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

            // 셔플/리셋 비활성화
            SubviewController.setShuffleButtonEnableStatus(false);
            SubviewController.setResetButtonEnableStatus(false);

            // 적용된 레이아웃 비율/크기 값 제거
            DecoParentLayout.cleanRatioValues();

            CollageActivity.currentFramePagePosition = 0;
            CollageActivity.cachedFrameItemPosition = -1;
            CollageActivity.cachedMagazineScrollY = 0;
            CollageActivity.selectedFramePagePosition = 0;
            CollageActivity.selectedFrameItemPosition = -99;
            CollageActivity.selectedMagazineItemPosition = -99;
            CollageActivity.shuffledMagazineItemPosition = -99;

            JNICanvas.nativeClearPhotoBGImage();
            DecoLayout.cleanAllDecoItems(getApplicationContext());
            SlotManager.sharedInstance().reset();
            LayoutManager.sharedInstance().reset();
            ImageManager.sharedInstance().reset();
            cleanUp();
            Intent intent = new Intent(EditActivity.this, MainActivity.class);
            intent.putExtra("start", (CollageActivity.currentMode == CollageActivity.FunctionMode.MAGAZINE) ? "magazine" : "collage");
            startActivity(intent);
            EditActivity.this.finish();
        }
        else if (event == JBSocialViewManager.Event.EDIT) {
        }
        else if (event == JBSocialViewManager.Event.SAVE_COMPLETED) {
            // A completed save shows the share view.
            showSocialViewManager();
        }
    }

    @Override
    public void socialViewManagerViewOnEvented(JBSocialViewManager manager,
            JBSocialViewable.Event event, Map<String, Object> params) {
        // Promotion taps are logged with their target; all events other than SAVED and NONE are
        // logged under SaveMenu.
        if (event == JBSocialViewable.Event.SAVED) {

        }
        else if (event == JBSocialViewable.Event.PROMOTION) {
            JBCLog.logEvent("PromotionPlatform", JBCLog.getParams("SavePortion", "EditorSave"));
            JBCLog.logEvent("PromotionPlatform", JBCLog.getParams("EditorSave", JBSocialSharePromotionView.getLogName((String) params.get("value"))));
        }

        // 로그
        if (event != JBSocialViewable.Event.SAVED && event != JBSocialViewable.Event.NONE) {
            JBCLog.logEvent("SaveMenu", JBCLog.getParams("SaveMenu", event.asLogName()));
        }
    }

    /**
     * Handles bottom sub-menu buttons, ignored during animations or before setup ends. On tablets
     * the stamp shop and the save size layout close first, otherwise the frame sub-menu. Stitch
     * layouts send remove, copy and straighten through startAutoScroll so the target item scrolls
     * into view first.
     */
    public void sub_menu_action(int currentIdInt) {
        if (Common.isAnimationWorking)
            return;
        if (isBackEnabled == false) {
            return;
        }
        Layout layout_type = LayoutManager.sharedInstance().getCurrentLayout();
        Layout.LayoutType layoutType = layout_type.getType();
        SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

        // 이전 뷰는 사라지도록 조건 걸어줌

        if (JBDevice.getScreenType().isTablet()) {
            if (deco_layout.isShownStampShop() == true) {
                deco_layout.setOffStampShop();
            }

            if (saveMenuController.isSaveSizeShown()) {

                setToggleEmptyView(false, 0, null);
                bottomMenuController.toggleBottomMenu(true);
                subviewController.hideBlurImageView(controller);
                saveMenuController.toggleSaveSizeLayout(false);
            }
            else {
                bottomMenuController.closeFrameSubMenu();
            }
        }

        switch (currentIdInt) {
            case R.id.mainSub_Text_text:
                // 텍스트 추가 버튼 클릭
                DecoLayout.text_layout.textAddButton(false);
                // Adding text starts the keyboard height measurement.
                getKeyboardHeight();
                break;
            case R.id.mainSub_Stamp_photoStamp:
                // 사진 스탬프(구멍)
                JBCLog.logEvent("Stickers_All", JBCLog.getParams("Type", "Clipping"));
                // Below API 23 there is no runtime permission check; from 23 on, read permission
                // is requested if missing and the photo stamp screen opens only once it is
                // granted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    onGrantedReadPermission();
                } else {
                    // 마쉬멜로 이상 버전 권한 체크
                    if(!JBFeature.isGrantedPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
                        JBFeature.cacheRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new JBFeature.OnRequestPermissionResult() {
                            @Override
                            public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
                                for (int i = 0; i < permissions.length; i++) {
                                    if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                            onGrantedReadPermission();
                                        }
                                    }
                                }
                            }
                        });
                        JBFeature.performRequestPermissions();
                    } else {
                        onGrantedReadPermission();
                    }
                }
                break;
            case R.id.mainSub_Stamp_stamp:
                // 스탬프 리스트 나오는 버튼
                if (!PopupMenu.isPopupMenuShowing ){
                    JBCLog.logEvent("Stickers_All", JBCLog.getParams("Type", "Sticker"));
                    showStickerCategory();
                }
                break;
            case R.id.mainSub_Stamp_erase:
                if (layoutType == Layout.LayoutType.Stitch) {
                    startAutoScroll(current_main_page, DecoLayout.DecoItemMode.REMOVE);
                }
                else {
                    DecoLayout.stamp_layout.itemRemoveButton();
                    // After a stamp is removed the text selection index is recomputed, since both
                    // share the deco list; text removal does the same for stamps.
                    DecoLayout.text_layout.updateSelectedItemIndex(true);
                }
                break;
            case R.id.mainSub_Stamp_copy:
                JBCLog.logEvent("Stickers_All", JBCLog.getParam("Copy", "StickerCopy"));
                if (layoutType == Layout.LayoutType.Stitch) {
                    startAutoScroll(current_main_page, DecoLayout.DecoItemMode.COPY);
                }
                else {
                    DecoLayout.stamp_layout.itemCopyButton();
                }
                break;
            case R.id.mainSub_Text_erase:
                if (layoutType == Layout.LayoutType.Stitch) {
                    startAutoScroll(current_main_page, DecoLayout.DecoItemMode.REMOVE);
                }
                else {
                    DecoLayout.text_layout.itemRemoveButton();
                    DecoLayout.stamp_layout.updateSelectedItemIndex(true);
                }
                break;
            case R.id.mainSub_Text_copy:
                JBCLog.logEvent("Text_All", JBCLog.getParam("Copy", "TextCopy"));
                if (layoutType == Layout.LayoutType.Stitch) {
                    startAutoScroll(current_main_page, DecoLayout.DecoItemMode.COPY);
                }
                else {
                    DecoLayout.text_layout.itemCopyButton();
                }
                break;
            case R.id.mainSub_Text_straighten:
                    JBCLog.logEvent("Text_All", JBCLog.getParam("Straighten", "TextStraighten"));
                    if (layoutType == Layout.LayoutType.Stitch) {
                        startAutoScroll(current_main_page, DecoLayout.DecoItemMode.STRAIGHTEN);
                    }
                    else {
                        DecoLayout.text_layout.itemHorizontalButton();
                    }
                    break;
            case R.id.mainSub_Frame_frame_text:
                // Frame and background sub buttons open their sub panels by id.
                bottomMenuController.frameSubOn(currentIdInt);
                break;
            case R.id.mainSub_Frame_bg_text:
                bottomMenuController.frameSubOn(currentIdInt);
                break;
        }
    }

    public void sub_menu_listener(View view) {
        // Dispatches the clicked view's id.
        int currentIdInt = view.getId(); // view의 아이디를 int타입으로 저장
        sub_menu_action(currentIdInt);
    }

    /**
     * Renders one slot's filtered preview in the background during apply-to-all. position is the
     * task's number from 1 and slotCount the total, so the task whose position reaches slotCount
     * hides the progress and lifts the touch block.
     */
    private class FilterEffectTask extends AsyncTask<Object, Integer, Bitmap> {
        private int position;
        private int slotCount;
        private SlotView slot;
        private ImageSet imgSet;
		private int filterNumber;

        public FilterEffectTask(int position, int slotCount, SlotView slot, ImageSet imgSet, int filterNumber) {
			this.position = position;
            this.slotCount = slotCount;
            this.slot = slot;
            this.imgSet = imgSet;
			this.filterNumber = filterNumber;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
			// Each filter result waits at least 250 ms from the run's start, 600 ms for stitch
			// layouts.
			int minFilterTime = 250;
			if (controller.layout.getType() == Layout.LayoutType.Stitch) {
				minFilterTime = 600;
			}
            try {
                if (imgSet != null) {
                    // The first task to get here sets the shared start time.
                    if (startTime < 0) {
                        startTime = System.currentTimeMillis();
                    }

                    Bitmap original = imgSet.getPreview();
                    Bitmap effect = null;

                    // Filter numbers above 0 filter a mutable copy of the preview; any other
                    // number leaves effect null.
                    if (this.filterNumber > 0) {
                        JBImage previewImage = FilterService.getService().photoAndNormalPresetFilters.get(filterNumber).getFilteredBitmap(JBImage.createBitmapInfoWithBitmap(original.copy(Bitmap.Config.ARGB_8888, true)));
                        Bitmap effectedBitmap = previewImage.getBitmap();

                        if (effectedBitmap != null) {
                            effect = effectedBitmap;
                        }
                        else {
                            effect = null;
                        }
                    }

                    // The wait is computed once per run: 200 ms for -1, otherwise the minimum time
                    // less the elapsed time, e.g. 100 ms elapsed against 250 gives 150, and 0 once
                    // the minimum has passed.
                    if (waitTime < 0 && imgSet != null) {
                        if (filterNumber == -1) { // 노말일때
                            waitTime = 200;
                        } else {
                            long elapsedTime = System.currentTimeMillis() - startTime;
                            if (elapsedTime < minFilterTime) {
                                waitTime = minFilterTime - elapsedTime;
                            } else {
                                waitTime = 0;
                            }
                        }
                    }

                    if (waitTime > 0) {
                        // wait on the task's own monitor is used as a timed pause.
                        synchronized (this) {
                            try {
                                wait(waitTime);
                            } catch (InterruptedException e) {

                            }

                        }
                    }

                    return effect;
                }
            }
            catch (Exception e) {

            }
            // Any exception gives a null result.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if(imgSet == null){
                return;
            }

			// Filter -1 is named Normal with no category; others take category and name from the
			// preset.
			if (imgSet.getFilterNumber() == -1) { // 노말이면
				imgSet.setFilterCategoryName(null);
				imgSet.setFilterName("Normal");
			}
			else {
				imgSet.setFilterCategoryName(FilterService.getService().photoAndNormalPresetFilters.get(filterNumber).getTheme().name);
				imgSet.setFilterName(FilterService.getService().photoAndNormalPresetFilters.get(filterNumber).name);
			}

            // 필터 적용
            imgSet.setFilteredPreview(result);

            // 콜라주일 때 드로잉 캐시를 끄고 갱신
            if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
                // Collage slots turn drawing cache off and refresh the whole view; other layouts
                // just redraw the slot.
                slot.setDrawingCache(false);
                controller.refreshView();
            }
            else {
                slot.invalidate();
            }

            // 프로그래스 표시
            float progressValue = ((float) (((float)position * (float)100) / (float)slotCount));

            // Progress is position out of slotCount, e.g. 2 of 3 gives 66.
            subviewController.setLoadProgressValue((int)progressValue);

            // 언블록 및 프로그래스 끄기
            Executor executor = new Executor() {
                @Override
                public void execute() {
                    // Only the last task hides the progress after 400 ms, shows the shadows again
                    // and lifts the touch block 450 ms later.
                    if (position >= slotCount) {
                        subviewController.setLoadProgressVisibility(View.INVISIBLE, 400);
                        SlotManager.sharedInstance().setSlotShadowVisible(true);
                        SlotManager.sharedInstance().allSlotInvalidate();

                        // 콜라주일 때 드로잉 캐시를 끄고 갱신
                        if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
                            slot.setDrawingCache(false);
                            controller.refreshView();
                        }

                        mainTouchBlockerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mainTouchBlock(false, TouchBlockArea.ALL);
                            }
                        }, 450);
                    }
                }
            };

            // Stitch layouts scroll to the filtered slot over 400 ms before the final step runs.
            if (controller.layout.getType() == Layout.LayoutType.Stitch) {
                controller.view.stitchScrollTo(-slot.getY(), 400, executor, false);
            }
            else {
                executor.execute();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }


}
