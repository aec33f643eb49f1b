package com.privodex.Moldiv.edit;

import android.Manifest;
import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.TextLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.edit.sub.BackgroundListAdapter;
import com.privodex.Moldiv.edit.sub.BgIndexList;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Util.BitmapResourceManager;
import com.privodex.Util.Executor;
import com.privodex.Util.Intent_function;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.engine.preset.JBPresetFilter;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.social.ui.JBSocialViewManager;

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
		ShopView.OnListener {

	public enum TouchBlockArea { ALL, BottomMenu };
	public enum EditMode { Frame, Text, Stamp };
	public enum DetailEditMode { None, Filter, Rotate };

	private boolean isBackEnabled = false;

	/**
	 * Static, so the current page is shared by every instance and outlives the activity.
	 */
	public static EditMode current_main_page = EditMode.Frame; // 현재 Main page를 static으로 선언함
	private DecoLayout deco_layout;
	private Intent_function intent_function;

	// Controllers
	public LayoutViewController controller = null;
	private BottomMenuController bottomMenuController = null;
	private SaveMenuController saveMenuController = null;

	public static SubviewController subviewController = null;
	private FilterThemeLayout filterListLayout;

	// Mode and submenu
	private DetailEditMode currentDetailEditMode = DetailEditMode.None;
	private int currentSubMenuID = R.id.menu_frame;

	private ShopView shopView;

	private InAppBanner inAppBanner;
	private boolean inAppBannerHidden;

	private boolean isResume;
	private long startTime = -1;
	private long waitTime = -1;

	@Override
	protected void onPause() {
		super.onPause();

		// The resume flag is only set on tablets.
		if (JBDevice.getScreenType().isTablet()) {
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

				Intent galleryIntent = intent_function.getGalleryIntent();
				startActivityForResult(galleryIntent, 1004003);
			}
		};

		// Gallery open
		if (!JBFeature.isGrantedPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {

			// The callback is registered before the request is performed. The gallery opens only
			// on a grant; a denial does nothing.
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

	@Override
	public void onPatternItemClick(int position, int itemSelectedPosition, int clicked) {

		final int spc = (JBDevice.getScreenType().isTablet()) ? BackgroundListAdapter.SINGLE_PAGE_COUNT_TABLET : BackgroundListAdapter.SINGLE_PAGE_COUNT;

		// Flat index across pages: the page index times the items per page plus the item clicked
		// on that page. With 8 items per page, page 2, item 3 gives 19.
		int pos = itemSelectedPosition * spc + clicked;

		// Position 100 picks from the basic list; any other position picks from the premium list.
		if (position == 100) {

			Bitmap bitmap = BitmapResourceManager.loadBitmapNonScale(BgIndexList.basic_bg_pattern_list[pos]);
			controller.changeLayoutBackground(Layout.LayoutBGType.Pattern, bitmap, -1, "Pattern " + ( pos + 1 ));

		} else {

			Bitmap bitmap = BitmapResourceManager.loadBitmapNonScale(BgIndexList.premium_bg_pattern_list[pos]);
			// Premium labels continue after the basic ones: with 10 basic patterns, premium pos 0
			// is labelled "Pattern 11". Only premium passes pos as the index; basic passes -1.
			controller.changeLayoutBackground(Layout.LayoutBGType.Pattern, bitmap, pos, "Pattern " + ( pos + 1 + BgIndexList.basic_bg_pattern_list.length ));
		}
		controller.refreshBackground();

		subviewController.setAdjustResetButtonEnabled(true);
	}

	// Layout touch actions
	@Override
	public void onLayoutBaseTouchDown() {

		// Paired with the unblock in onLayoutBaseTouchUp.
		mainTouchBlock(true, TouchBlockArea.ALL);
	}

	@Override
	public void onLayoutBaseTouchUp() {

		mainTouchBlock(false, TouchBlockArea.ALL);
		SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

		if (JBDevice.getScreenType().isTablet()) {
			if (deco_layout.isShownStampShop()) {
				deco_layout.setOffStampShop();
			}
		}

		// Touching the layout also closes an open save-size panel and brings the bottom menu back.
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

		sub_menu_action(id);
	}

	@Override
	public void onFrameBannerClick() {

		String logName;
		Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
		// The log name depends on the layout type; both paths open the shop for the frame product.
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

		// The tablet save-size close above runs before these early returns, so tapping the current
		// menu still dismisses it.
		if (!isBackEnabled)
			return;

		// sticker slot switching options set off
		SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

		setOffSubLayoutForTablet(viewid);

		// Taken before currentSubMenuID changes, so the old button can be unselected and the
		// animation can start from the old page.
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
				if (DecoLayout.stamp_layout.checkHasStampItem()) {
					DecoLayout.stamp_layout.setActiveSubButtons();
				} else {
					DecoLayout.stamp_layout.setInactiveSubButtons();
				}

				if (currentLayout.getType() == Layout.LayoutType.Stitch) {
					startAutoScroll(EditMode.Stamp, DecoLayout.DecoItemMode.SCROLL);
				}
			}
			break;

			case R.id.menu_text : {

				JBCLog.logEvent(category, JBCLog.getParams("Menu", "Text"));
				requestMode = EditMode.Text;
				DecoLayout.text_layout.setInactiveSubButtons();

				if (currentLayout.getType() == Layout.LayoutType.Stitch) {
					startAutoScroll(EditMode.Text, DecoLayout.DecoItemMode.SCROLL);
				}
			}
			break;

			case R.id.menu_save : {

				JBCLog.logEvent(category, JBCLog.getParams("Menu", "Save"));

				bottomMenuController.toggleBottomMenu(false);
				subviewController.showBlurImageView(this, controller);
				saveMenuController.toggleSaveSizeLayout(true);
				return;
			}

			// Save and back return before the highlight and mode update below, so currentSubMenuID
			// keeps the previous page. Back is ignored while an animation is running.
			case R.id.menu_toMain : {

				if (Common.isAnimationWorking) {
					return;
				}
				JBCLog.logEvent(category, JBCLog.getParams("Menu", "Back"));
				backToMainActivity();
				return;
			}

			// Unknown ids return here, so requestMode is always set before it is used below.
			default :
				return;
		}

		if (viewid == R.id.menu_frame ||
				viewid == R.id.menu_text ||
				viewid == R.id.menu_stamp) {

			// Shuffle and adjust-reset exist only on the frame page: they are hidden when leaving
			// it and shown again when returning.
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

			currentSubMenuID = viewid;
			current_main_page = requestMode;

			Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
			if (layout.getType() == Layout.LayoutType.Magazine) {

				// main sub menu animation
				if (viewid == R.id.menu_frame) {
					// Going back to frame passes 0 as the target instead of the frame id.
					bottomMenuController.startAnimationMainSubMenu(prevMainPage, 0);
				} else {
					bottomMenuController.startAnimationMainSubMenu(prevMainPage, viewid);
				}

				// layout animation
				bottomMenuController.refreshLayoutViewScale(false, 250L, true);

			} else { // collage layout의 경우 subAnimation만 사용하도록 함

				bottomMenuController.startAnimationMainSubMenu(prevMainPage, viewid);
			}

			subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
		}
	}

	// Filter alpha bar animation
	@Override
	public void onFilterSeekBarAnimation(boolean isOn, int filterListHeight) {

		// Skipped once the banner has been removed after purchase, because inAppBanner is null by
		// then.
		if (!inAppBannerHidden) {

			Animator translationYAnimator;
			if (isOn) {
				// Moves the banner back to 0 when the bar shows, or down by the filter list height
				// when it hides.
				translationYAnimator = JBAnimator.getObjectAnimator(inAppBanner, JBAnimator.Property.TRANSLATION_Y, 0f);
			} else {
				translationYAnimator = JBAnimator.getObjectAnimator(inAppBanner, JBAnimator.Property.TRANSLATION_Y, filterListHeight);
			}

			translationYAnimator.setDuration(300);
			translationYAnimator.start();
		}
	}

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

		// Blocks all touches. The single-slot path unblocks in its completion callback.
		mainTouchBlock(true, TouchBlockArea.ALL);

		// Leave detail edit mode
		currentDetailEditMode = DetailEditMode.None;

		JBPresetFilter selectedPreset = FilterService.getService().photoAndNormalPresetFilters.get(currentFilterID);
		String category = selectedPreset.getTheme().name;
		JBCLog.logEvent("Filters_Collage", JBCLog.getParams("Category", category));
		JBCLog.logEvent("Filters_Collage", JBCLog.getParams("AllFilters", selectedPreset.name));
		// Exact float comparison: any opacity that differs from the default, however slightly,
		// logs as YES.
		JBCLog.logEvent("Filters_Collage", JBCLog.getParams("DetailAdjust", (currentFilterOpacity != defaultFilterOpacity) ? "YES" : "NO"));
		// These four themes are logged under the beauty event; every other theme goes to the
		// general one.
		if (category.equalsIgnoreCase("NATURAL") || category.equalsIgnoreCase("ELEGANCE") || category.equalsIgnoreCase("SEXY") || category.equalsIgnoreCase("CUTE")) {
			JBCLog.logEvent("BeautyFiltersCategory_Collage", JBCLog.getParams(category, selectedPreset.name));
		} else {
			JBCLog.logEvent("FiltersCategory_Collage", JBCLog.getParams(category, selectedPreset.name));
		}

		int id = tag;
		switch (id) {
			case R.id.filter_effect_type_all : {

				JBCLog.logEvent("Filters_Collage", JBCLog.getParams("Apply", "All"));

				SlotManager.sharedInstance().setSlotShadowVisible(false);
				SlotManager.sharedInstance().allSlotInvalidate();

				zoomOutSelectedSlot(false, new Executor() {
					@Override
					public void execute() {

						subviewController.setLoadProgressValue(0);
						subviewController.setLoadProgressVisibility(View.VISIBLE);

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

							// Opacity is copied only for a real filter id, but the filter number
							// is always copied, including negative ids.
							if (currentFilterID >= 0) {
								imageSet.setFilterOpacity(currentFilterOpacity);
							}
							imageSet.setFilterNumber(currentFilterID);

							// count starts at 1 and only grows for slots that get a task, so with
							// 4 filled slots the three others run as tasks 1, 2 and 3 of a total
							// of 3 (filled count minus the selected slot). Empty slots are skipped
							// without using a number.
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
						mainTouchBlock(false, TouchBlockArea.ALL);
					}
				});

			} break;
		}

		// Runs for both apply types; the filter list is released by the runnable passed to the
		// menu change.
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

				// A premium filter that is not owned opens the shop. The break skips the shuffle
				// and reset changes below.
				if (filterListLayout.isCurrentFilterPremium() && !JBCInAppService.getOwnedInApp("moldiv.iap002.effect")) {

					createAndShowShopView("Filters", "moldiv.iap002.effect");
					break;

				} else {

					// With only one filled slot there is nothing to choose, so it applies to that
					// slot directly.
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

		// Paired with the unblock in onFilterOpacitySliderEnd.
		mainTouchBlock(true, TouchBlockArea.ALL);
	}

	@Override
	public void onFilterOpacitySliderChanged(SeekBar seekBar, int progress, boolean fromUser) {

		if (fromUser) {

			int key  = SlotManager.sharedInstance().getCurrentSelectedSlot().getImageKey();
			SlotView currentSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
			ImageSet imageSet = ImageManager.sharedInstance().getImage(key);

			// Progress 0..100 maps to opacity 0..1; for example, 75 gives 0.75. Only changes made
			// by the user are applied.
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
		setTextInfo(String.format("%1$s : %2$d", JBResource.getString("filter_opacity"), progress), TextInfoDelegate.TextPosition.Bottom);

		if (ended) {
			// The text stays visible while dragging and fades out 700 ms after the drag ends.
			fadeOutTextView(700);
		}
	}

	@Override
	public void onInAppViewClosed(final JBCAbstractInAppView inAppView) {

		inAppView.release(new Runnable() {

			@Override
			public void run() { }
		});
	}

	@Override
	public void onInAppViewPurchased(final JBCAbstractInAppView shopView, final String sku) {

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

		// All events stay ignored until the dismissal completes. The listener is cleared before
		// the reference is dropped.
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

		// Each product is checked on its own. The banner is removed only while it is still
		// attached to a ViewGroup parent.
		if (JBCInAppService.getOwnedInApp("moldiv.iap002.effect") && (inAppBanner != null && inAppBanner.getParent() != null && inAppBanner.getParent() instanceof ViewGroup)) {

			((ViewGroup) inAppBanner.getParent()).removeView(inAppBanner);
			inAppBanner = null;
			// Keeps onFilterSeekBarAnimation from animating the removed banner.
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

}
