package com.privodex.Moldiv.edit;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.collage.edit.SaveMenuController;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.TextLayout;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.text.TextSeekbarSpoidView_Indicator;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.FontHistoryListener;
import com.privodex.Moldiv.edit.sub.PhotoBGCropUIController;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.gallery.GalleryActivity;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Moldiv.others.Util;
import com.privodex.Util.Intent_function;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.others.JBFeature;
import com.privodex.social.ui.JBSocialViewManager;
import java.util.Random;

/**
 * This screen edits the current layout's slots, decorations, filters and rotation. It acts as the
 * delegate for the menus, slots and deco layouts it hosts.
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
	public static EditMode current_main_page = EditMode.Frame;
	private boolean isBackEnabled = false;
	
	public static int cachedStitchViewOffset = 1;
	public static EditActivity globalAccess;
	public LayoutViewController controller = null;


	private BottomMenuController bottomMenuController = null;

	private SaveMenuController saveMenuController = null;
	
	private FontHistoryListener fontHistoryListener = null;
	
	private RelativeLayout edit_activity_base_layout;
	public static String previousLayoutName = new String("Empty");
	private RelativeLayout edit_navi_frame_layout;
	private RelativeLayout edit_navi_text_layout;
	private RelativeLayout edit_navi_stamp_layout;

	public static SubviewController subviewController = null;
	
	private DetailEditMode currentDetailEditMode = DetailEditMode.None;
	private int currentSubMenuID = R.id.menu_frame;
	private int curID;
	
	private long startTime = -1;
	private long waitTime = -1;
	
	private TextView text_info;
	private int remove_alpha = 255;
	private Random randomGenerator = null;
	
	private ImageView mainTouchBlockerView = null;
	private boolean mainTouchBlocked = false;
	int completedSlotAnimationCounter = 0;
	
	private TextSeekbarSpoidView_Indicator spoid_indicator;
	
	private RelativeLayout layout_area;
	
	public static boolean shouldStitchScroll = true;
	
	private DecoLayout deco_layout;
	private StickerCategoryLayout stickerCategoryLayout;
	private FilterThemeLayout filterListLayout;
	private RelativeLayout filterListWrapperLayout;
	private RelativeLayout collage_tutorial_layout;
	private ImageView collage_tutorial_close;
	
	private ImageView empty_view;
	private boolean isCollageFirst;
	private boolean isPictureLoadFirst;
	
	private Intent_function intent_function;

    /* Social */
    private JBSocialViewManager socialViewManager;

    /* Store */
    private ShopView shopView;

    /* In App Banner */
    private InAppBanner inAppBanner;
    private boolean inAppBannerHidden;

	/**
	 * These fields are static because autoScrollHandler is static and has no activity instance to
	 * read from.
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
			// controllerForAutoScroll is used here without a null check, so whoever sets
			// grabbedItem must set it first and keep it set while grabbedItem is non-null.
			if (!finishAutoScroll && grabbedItem != null) {
				Point scrolled = controllerForAutoScroll.requestScrollBy(new Point(0, scrollValue));
				// The item moves by the amount actually scrolled, not by scrollValue, so when the
				// layout scrolls less than requested the item moves by that smaller amount.
				grabbedItem.scrollBy((float) -scrolled.x, (float) -scrolled.y);
				autoScrollHandler.sendEmptyMessageDelayed(0, 20);
			} else {
				// Stopping clears every shared field, including finishAutoScroll itself, so the
				// next auto scroll starts from a clean state.
				finishAutoScroll = false;
				controllerForAutoScroll = null;
				grabbedItem = null;
				scrollValue = 0;
			}
		}
	};
	
	public enum EditMode {
		Frame,
		Text,
		Stamp
	}
	
	public enum DetailEditMode {
		None,
		Filter,
		Rotate
	}

    private PopupMenu.PopupMenuActionHandler popupMenuActionHandler = new PopupMenu.PopupMenuActionHandler() {
		
		@Override
		public void cancelled() {
			// Single taps are re-enabled here just as in onButtonUp, so a dismissed menu leaves
			// slots tappable again.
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
			if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine){
				logCategory = "Magazine";
			} else {
				logCategory = "Collage";
			}
			
			SlotManager.sharedInstance().setSlotSingleTapEnabled(true);
			switch (tag) {

			case REMOVE:
                JBCLog.logEvent(logCategory, JBCLog.getParams("PopupMenu2", "Remove"));
                // This counts filled slots before the image below is removed.
                subviewController.setShuffleButtonEnabled(
                        LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 1);
				SlotView slot = SlotManager.sharedInstance().getSlot(slotNum);
				CollageControlView collageSlot = slot.getCollageSlot();
				// The collage item is detached from its parent and from the deco items, and then
				// the stamp and text selection indexes are refreshed.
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

				// Removing the last image of a stitch layout leaves nothing to edit. The cached
				// frame positions and both managers are reset, the activity goes back to main, and
				// the method returns so no tap hints are shown.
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
				
				// The clip height is read before removal so the deco layout can scroll using the
				// before and after heights.
				final float clipHeightBefore = DecoParentLayout.clipRect.height();
				SlotManager.sharedInstance().removeImageFromSlot(slotNum);
				slot.invalidate();
				
				// The after-height is valid only once the slot, empty slots, view, offset and clip
				// area have been refreshed in this order. Layout types other than stitch and
				// collage keep the emptied slot in place.
				if(type == Layout.LayoutType.Stitch){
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

				// Without SD card access only a dialog is shown and the gallery is not opened.
				if(!Util.CheckSDCardState()){
					createDialog(Common.DialogIndex.SDCard).show();
					break;
				}

				SlotView currentSelected = SlotManager.sharedInstance().getCurrentSelectedSlot();

				if(currentSelected != null && currentSelected.getImageKey() != 0){
					JBCLog.logEvent(logCategory, JBCLog.getParams("PopupMenu2", "Albums"));
				} else {
					JBCLog.logEvent(logCategory, JBCLog.getParams("PopupMenu1", "Albums"));
				}

				// LoadGallery runs 100 ms later on this thread instead of inside the button
				// callback.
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

                boolean canExecuteCameraDirectly = true;

                // Both missing permissions are queued and then requested together in one call.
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
							// The camera opens only if every returned permission is granted, so
							// partial or full denial does nothing. An empty result also passes,
							// because 0 equals 0.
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
				// This returns, not breaks, when no slot is selected. Either way nothing else
				// follows in this method.
				if(SlotManager.sharedInstance().getCurrentSelectedSlot() == null){
					return;
				}
				JBCLog.logEvent(logCategory, JBCLog.getParams("PopupMenu2", "Filters"));
				SlotView fslot = SlotManager.sharedInstance().getCurrentSelectedSlot();
				
				// Filter state and offset/zoom are saved before zoomInSelectedSlot changes the
				// slot.
				fslot.saveFilterState();
				fslot.saveOffsetAndZoom();
				
				currentDetailEditMode = DetailEditMode.Filter;
				
				int imageKey = fslot.getImageKey();
				ImageSet imageSet = ImageManager.sharedInstance().getImage(imageKey);

				// Opacity is stored as a fraction and the slider takes a whole percent. The cast
				// truncates, so 0.756 becomes 75.
				bottomMenuController.setFilterOpacitySliderValue(
						(int) (imageSet.getFilterOpacity() *100));
				
				zoomInSelectedSlot();

				filterListLayout.initShuffleButton(edit_activity_base_layout);
				
				bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Filter, new Runnable() {
					@Override
					public void run() {
						filterListLayout.showHideShuffleButton(true);
					}
				});

                filterListLayout.prepareThemeList();
				
				// The filter name "None" is matched ignoring case, and the opacity slider is
				// hidden at once without animation.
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
				currentDetailEditMode  = DetailEditMode.Rotate;
				
				SlotView slot2 = SlotManager.sharedInstance().getCurrentSelectedSlot();

				// Rotation state and offset/zoom are saved before zoomInSelectedSlot changes the
				// slot.
				slot2.saveRotateState();
				slot2.saveOffsetAndZoom();

				float innerDegree = slot2.getInnerDegree();

				bottomMenuController.setRotateInnerDegreeSliderValue(innerDegree);
				
				zoomInSelectedSlot();
				
				bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Rotate);
				
				break;

			case SWITCH:
				JBCLog.logEvent(logCategory, JBCLog.getParams("PopupMenu2", "Switch"));
				if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Shape){
					// shape layouts always switch their first two slots, whatever slotNum is
					SlotView slot1 = SlotManager.sharedInstance().getSlot(0);
					SlotView slot3 = SlotManager.sharedInstance().getSlot(1);
					SlotManager.sharedInstance().switchSlot(slot1, slot3);
					
				} else {
					// For other layouts, slotNum becomes the source of a switch that waits for a
					// second slot.
					SlotManager.sharedInstance().setSlotSwitchMode(true, slotNum);
				}
				break;
			default:
				break;
			}
		}
	};

	private static Bitmap cachedScreenShot;

	private ViewTreeObserver.OnGlobalLayoutListener getKeyboardHeightListener = null;
	private boolean keyboardHeightListenerCalled = false;
	private final int LIMIT_GET_KEYBOARD_SIZE_COUNT = 5;
	private int chanceGetKeyboardH = 0;
	public static int keyboard_h;

	private boolean isFilterCompareOn = false;
	
	private RelativeLayout zoomWrapView = null;

	private PhotoBGCropUIController photoBGCropUIController = null;

	private View.OnClickListener collage_tutorial_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleCollageTutorialAnimation(false);
			// commit writes the flag synchronously, so it is already stored when isCollageFirst is
			// cleared.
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
			// Starting from 255 in steps of 10, alpha reaches 5 after 25 messages. The 26th
			// message clamps it to 0 and clears the text, and the next one hides the view. A new
			// fade needs remove_alpha above 0 again, or the first message only hides the view.
			if (remove_alpha > 0) {
				remove_alpha = remove_alpha - 10;
				if (remove_alpha < 0) {
					remove_alpha = 0;
					text_info.setText("");
				}
				// View.setAlpha only exists from API 11, so older versions fade the text colour's
				// alpha instead.
				if (Common.API_VERSION < 11) {
					text_info.setTextColor(Color.argb(remove_alpha, 255, 255, 255));
				} else {
					text_info.setAlpha(remove_alpha / 255.0f);
				}
				text_info.invalidate();
				// No delay is given, so the steps run back to back on each pass of the message
				// queue.
				EditActivity.this.fadeout_text_handler.sendEmptyMessage(0);
			} else {
				text_info.setVisibility(View.INVISIBLE);
			}
		}
	};

	private boolean isResume = false;
	private int refreshZoomedSlotPositionCounter = 0;

	/**
	 * Opens the gallery for the given slot and finishes this activity. If storage read permission
	 * is missing, it is requested first.
	 */
	private void LoadGallery(final int finalSlotNumber){

		final Runnable permissionCompletion = new Runnable() {
			@Override
			public void run() {
				Intent it = new Intent(getApplicationContext(), GalleryActivity.class);
				it.putExtra("ReturnActivity", EditActivity.class.getName());
				it.putExtra("ApplyActivity", EditActivity.class.getName());
				it.putExtra("SelectedSlot", finalSlotNumber);
				// cleanUp runs before finish. The transition is set after startActivity and finish
				// so it applies to this switch.
				startActivity(it);
				cleanUp();
				EditActivity.this.finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.hold_activity);
			}
		};

		if(!JBFeature.isGrantedPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			// The result callback is registered when the request is queued, so the later
			// performRequestPermissions call takes no callback.
			JBFeature.cacheRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new JBFeature.OnRequestPermissionResult() {
				@Override
				public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
					for(int i = 0; i < permissions.length; i++) {

						// The gallery opens once for each granted READ_EXTERNAL_STORAGE entry in
						// the result. On denial it does not open.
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

}
