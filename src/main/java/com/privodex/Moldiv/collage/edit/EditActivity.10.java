package com.privodex.Moldiv.collage.edit;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.edit.sub.BackgroundListAdapter;
import com.privodex.Moldiv.collage.edit.sub.BgIndexList;
import com.privodex.Moldiv.collage.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.collage.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.app.AppThread;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.support.social.SocialViewManager;
import com.privodex.ui.TutorialLayout;
import com.privodex.util.BitmapResourceManager;
import com.privodex.util.Executor;
import com.privodex.util.IntentUtil;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.ControlIntent;
import com.pelratec.control.app.ControlActivity;
import java.util.List;

public class EditActivity extends ControlActivity
implements SlotManager.SlotManagerDelegate, LayoutViewController.LayoutViewControllerDelegate, SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate,
		   DecoLayoutDelegate, EditArea, WrapView.WrapViewEventDelegate, SaveMenuController.SaveMenuDelegate,
		   TextInfoDelegate, EmptyViewDelegate, SubviewController.OnSubButtonClickListener, StampLayout.UpgradeStampDelegate, SocialViewManager.OnEventListener, FilterThemeLayout.EventListener,
		   SubscriptionLayout.OnSubscriptionEventListener, TutorialLayout.OnCloseListener {
	
	// Toggle 3 main menu mode.
	public static enum EditMode { Frame, Text, Stamp }
	public static enum DetailEditMode { None, Filter, Rotate }
	public static enum TouchBlockArea { ALL, BottomMenu }
	
	/**
	 * Static, so the current page is shared by every EditActivity instance and outlives any single
	 * one.
	 */
	public static EditMode current_main_page = EditMode.Frame;
	
	public static SubviewController subviewController = null; // Sub-view controller.
	
	private IntentUtil intent_util;
	
	private boolean isBackEnabled = false;
	
	public LayoutViewController controller = null; // Layout view controller.
	
	private BottomMenuController bottomMenuController = null; // Bottom menu view controller.
	
	private SaveMenuController saveMenuController = null;
	
	private DetailEditMode currentDetailEditMode = DetailEditMode.None;
	/**
	 * Starts on the frame menu, matching current_main_page's initial Frame.
	 */
	private int currentSubMenuID = R.id.menu_frame;
	
	private RelativeLayout edit_activity_base_layout;
	private TextView text_info;
	private DecoLayout deco_layout;
	
	private long startTime = -1L;
	private long waitTime = -1L;

	private SubscriptionBannerLayout subscriptionBannerLayout;
	private SubscriptionLayout subscriptionLayout;

	private FilterThemeLayout filterListLayout;

	private boolean isResume = false;
	
	@Override
	public void onFilterEffectTypeButtonClick(int mode) {
		Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
		
		final SlotManager slotManager = SlotManager.sharedInstance();
		final int slotCount = layout.getNumberOfSlots();
		final int imageFilledSlotCount = LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout();

		final SlotView selectedSlot = slotManager.getCurrentSelectedSlot();
		// The selected slot must exist and hold a loaded image. Otherwise the calls below throw
		// before any touch block is set.
		final int imageKey = selectedSlot.getImageKey();
		final ImageSet image = ImageManager.sharedInstance().getImage(imageKey);
		final int filterNumber = image.getFilterNumber();
		final float filterOpacity = image.getFilterOpacity();
		final float filterOpacityDefaultValue = image.getFilterOpacityDefaultValue();
		
		// Touch stays blocked through the zoom-out. In single mode the zoom-out callback lifts it.
		mainTouchBlock(true, TouchBlockArea.ALL);
		
		currentDetailEditMode = DetailEditMode.None;
		refreshBackgroundColor(DetailEditMode.None, true);

		// filterNumber is used directly as a list index, so it must be within the preset list's
		// range.
		PresetFilter preset = FilterService.getService().photoAndNormalPresetFilters.get(filterNumber);

		String t = preset.getTheme().name; // theme title.

		// A favourite preset is logged under FAVORITES in addition to its own theme category
		// below.
		if (filterListLayout.filterItemQuickLayout.isExistFavoriteCategory(preset)) {
			GlobalLog.logEvent("Filters_Collage", GlobalLog.getParams("Category", "FAVORITES"));
		}

		GlobalLog.logEvent("Filters_Collage", GlobalLog.getParams("Category", t));
		GlobalLog.logEvent("Filters_Collage", GlobalLog.getParams("AllFilters", preset.name));

		if (filterOpacity != filterOpacityDefaultValue) {
			GlobalLog.logEvent("Filters_Collage", GlobalLog.getParams("DetailAdjust", "YES"));
		} else {
			GlobalLog.logEvent("Filters_Collage", GlobalLog.getParams("DetailAdjust", "NO"));
		}

		// These four themes are logged under a separate beauty-category event, all others under
		// the general one.
		if (t.equalsIgnoreCase("NATURAL")  || t.equalsIgnoreCase("ELEGANCE") || t.equalsIgnoreCase("SEXY") || t.equalsIgnoreCase("CUTE")) {
			GlobalLog.logEvent("BeautyFiltersCategory_Collage", GlobalLog.getParams(t, preset.name));
		} else {
			GlobalLog.logEvent("FiltersCategory_Collage", GlobalLog.getParams(t, preset.name));
		}

		if (mode == R.id.filter_effect_type_single) {
			GlobalLog.logEvent("Filters_Collage", GlobalLog.getParams("Apply", "One"));

			zoomOutSelectedSlot(true, new Executor() {
				@Override
				public void execute() {
					mainTouchBlock(false, TouchBlockArea.ALL);
				}
			});

		} else if (mode == R.id.filter_effect_type_all) {
			GlobalLog.logEvent("Filters_Collage", GlobalLog.getParams("Apply", "All"));
			slotManager.setSlotShadowVisible(false);
			slotManager.allSlotInvalidate();

			zoomOutSelectedSlot(false, new Executor() {
				@Override
				public void execute() {
					subviewController.setLoadProgressValue(0);
					subviewController.setLoadProgressVisibility(View.VISIBLE);

					// Resets the timing fields to -1, their unset value, before a new batch of
					// tasks starts.
					startTime = -1;
					waitTime = -1;

					int count = 1;

					// Apply the selected slot's filter to every other slot holding an image.
					for (int i = 0; i < slotCount; i++) {
						SlotView slot = slotManager.getSlot(i);

						int imageKey = slot.getImageKey();
						ImageSet image = ImageManager.sharedInstance().getImage(imageKey);
						// Skips the selected slot, which already has this filter, and empty slots.
						if (selectedSlot != slot && image != null) {
							// Opacity is copied only for a real filter (number >= 0). A negative
							// number still overwrites each slot's filter number but leaves its
							// opacity as it was.
							if (filterNumber >= 0) {
								image.setFilterOpacity(filterOpacity);
							}
							image.setFilterNumber(filterNumber);
							// Tasks are numbered from 1 and the total excludes the selected slot.
							// With 4 filled slots, the three other slots get tasks 1/3, 2/3 and
							// 3/3. This assumes the selected slot holds an image; otherwise the
							// total is one too small.
							new FilterEffectTask(count, imageFilledSlotCount - 1, slot, image, filterNumber).execute("");
							count++;
						}
					}
				}
			});

		}
		
		// The filter list is released only once the switch back to the main bottom menu has
		// finished.
		bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main, new Runnable() {
			@Override
			public void run() {
				filterListLayout.release();
			}
		});
	}
	
	@Override
	public void onFilterMenuButtonClick(BottomMenuController.FilterButtonEvent filterButtonEvent) {
		if (filterButtonEvent == BottomMenuController.FilterButtonEvent.Ok) { // Touch OK button.

			// The Instagram check runs before the premium check, so a filter that is free after
			// Instagram never opens the subscription screen.
			if (filterListLayout.isFreeAfterInstagram()) {
				filterListLayout.showDialogFreeInstagram();
			} else if (filterListLayout.isCurrentFilterPremium() && !GlobalPayment.ownedFunctionKey("moldiv.iap002.effect")) {
				// 프리미엄 필터 구매하기
				String layoutTag = LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine ? "MagazineFilters" : "CollageFilters";
				createAndShowSubscriptionLayout(layoutTag, "moldiv.iap002.effect");
			} else {
				int totalSlotCount = LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout();

				// With a single filled slot, the single/all choice is skipped and the filter is
				// applied straight away.
				if (totalSlotCount == 1) {
					onFilterEffectTypeButtonClick(R.id.filter_effect_type_single);
				} else {
					bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.FilterApply);
				}

				subviewController.setAdjustResetButtonEnabled(true);
			}

		} else if (filterButtonEvent == BottomMenuController.FilterButtonEvent.Cancel) { // Touch cancel button.
			onFilterCancel();
		}

		destroyFavoriteTutorial();
	}

	@Override
	public void onFilterOpacitySliderBegin(SeekBar seekbar) {
		mainTouchBlock(true, TouchBlockArea.ALL);
	}
	
	@Override
	public void onFilterOpacitySliderChanged(SeekBar seekbar, int progress, boolean fromUser) {
		if (fromUser) {
			// Change selected slot filter opacity.
			SlotView slot = SlotManager.sharedInstance().getCurrentSelectedSlot();
			int imageKey = slot.getImageKey();
			// Slider progress is divided by 100, so progress 75 gives opacity 0.75.
			ImageManager.sharedInstance().getImage(imageKey).setFilterOpacity((float) progress / 100.f);
			
			slot.invalidate();
		}
	}
	
	@Override
	public void onFilterOpacitySliderEnd(SeekBar seekbar) {
		mainTouchBlock(false, TouchBlockArea.ALL);
	}	

	private boolean isFilterCompareOn;

	@Override
	public void onFilterCompareTouched(boolean isOn) {
		// Filter compare mode change touched.
		
		if (isOn) this.isFilterCompareOn = true;
		else this.isFilterCompareOn = false;
		
		if (isFilterCompareOn) {
			setTextInfo(GlobalResource.getString("original"), TextPosition.Bottom);
			fadeInTextView();
		} else {
			text_info.setText("");
			// View.setAlpha does not exist before API 11, so older devices hide the text with a
			// fully transparent colour.
			if (Common.API_VERSION < 11) {
				text_info.setTextColor(Color.argb(0, 255, 255, 255));
			} else {
				text_info.setAlpha(0);
			}
			text_info.invalidate();
		}
		// Touch stays blocked for as long as compare is held and is released when it turns off.
		mainTouchBlock(isOn, TouchBlockArea.ALL);
		SlotView slot = SlotManager.sharedInstance().getCurrentSelectedSlot();
		slot.setCompare(isOn);
		slot.redraw();
	}
	
	@Override
	public void onFilterProgressChanged(SeekBar seekbar, float value, int progress, boolean fromUser, boolean reset) {
		// Filter progress changed.
		fadeInTextView();
		
		if (reset) {
			setTextInfo(GlobalResource.getString("reset"), TextPosition.Bottom);
		} else {
			setTextInfo(String.format("%1$s : %2$d", GlobalResource.getString("general_opacity1"), progress), TextPosition.Bottom);
		}
		
		// The label fades out only after a user drag or a reset. Programmatic changes leave it
		// shown.
		if (fromUser || reset) fadeOutTextView(400);
	}

	@Override
	public void onFilterSeekBarAnimation(final boolean isAdjustButton, int visibility) {
		if (subscriptionBannerLayout != null) {
			// The banner moves 38 dp: up for the adjust button, down otherwise. The move is
			// relative to its current translation, so unpaired calls accumulate.
			float pxDistance = GlobalResource.getPxInt(38);

			if (isAdjustButton) {
				pxDistance = -pxDistance;
			}

			final float fromYPoint = subscriptionBannerLayout.getTranslationY();
			final float toYPoint = fromYPoint + pxDistance;

			GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
				@Override
				public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> listViewHolders, List<Animator> listAnimators) {
					if (isAdjustButton) {
						listViewHolders.add(GlobalAnimator.getVVH(subscriptionBannerLayout, GlobalAnimator.getTranslationYHolder(fromYPoint, toYPoint)));
					} else {
						listViewHolders.add(GlobalAnimator.getVVH(subscriptionBannerLayout, GlobalAnimator.getTranslationYHolder(fromYPoint, toYPoint)));
					}
				}
			});
		}
	}

	@Override
	public void onFrameBannerClick() {
		String layoutTag = LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine ? "MagazinesShuffle" : "FramesShuffle";
		createAndShowSubscriptionLayout(layoutTag, "moldiv.iap001.frame");
	}

	@Override
	public void onFrameSubMenuClick(int button_id) {
		sub_menu_action(button_id);
	}

	public void onInAppSubscriptionLayoutClosed() {
		// Events stay ignored during the dismiss animation. They are enabled again only after the
		// layout is destroyed, removed and the field set to null.
		GlobalInteraction.beginIgnoringAllEvents();
		subscriptionLayout.dismiss(new Runnable() {
			@Override
			public void run() {
				subscriptionLayout.destroy();
				edit_activity_base_layout.removeView(subscriptionLayout);
				subscriptionLayout = null;
				GlobalInteraction.endIgnoringAllEvents();
			}
		});
	}
	
	@Override
	public void onLayoutBaseTouchDown() {
		mainTouchBlock(true, TouchBlockArea.ALL);
	}
	
	@Override
	public void onLayoutBaseTouchUp() {
		mainTouchBlock(false, TouchBlockArea.ALL);
		
		// Lifting a finger from the layout base always ends slot switch mode.
		SlotManager.sharedInstance().setSlotSwitchMode(false, 0);
		
		if (GlobalFeature.getScreenType().isTablet() && deco_layout.isShownStampShop()) {
			deco_layout.setOffStampShop();
		}
		
		if (saveMenuController.isSaveSizeShown()) {
			setToggleEmptyView(false, 0, null);
			bottomMenuController.toggleBottomMenu(true);
			subviewController.hideBlurImageView(controller);
			saveMenuController.toggleSaveSizeLayout(false);
		}
		
		bottomMenuController.closeFrameSubMenu();
	}
	
	@Override
	public void onMainMenuButtonClick(int menuID) {
		if (GlobalFeature.getScreenType().isTablet()) {
			if (saveMenuController.isSaveSizeShown()) {
				bottomMenuController.toggleBottomMenu(true);
				subviewController.hideBlurImageView(controller);
				saveMenuController.toggleSaveSizeLayout(false);
			}
		}
		
		// Tapping the menu that is already current does nothing. Nothing reacts until
		// isBackEnabled is true.
		if (currentSubMenuID != menuID) {
			if (isBackEnabled) {
				SlotManager.sharedInstance().setSlotSwitchMode(false, 0);
				
				setOffSubLayoutForTablet(menuID);
				
				EditMode sub_main_page = EditMode.Frame;

				Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
				String layoutTag = currentLayout.getType() == Layout.LayoutType.Magazine ? "Magazine" : "Collage";

				if (subscriptionBannerLayout != null) {
					if (subscriptionBannerLayout.isShown()) {
						if (menuID == R.id.menu_frame || menuID == R.id.menu_text) {
							hideInAppBanner(true);
						}
					} else {
						if (menuID == R.id.menu_stamp && hasPremiumSticker()) {
							showInAppBanner(true);
						}
					}
				}
				
				if (menuID == R.id.menu_toMain) {
					// Leaving while an animation runs is ignored, and the rest of the handler is
					// skipped too.
					if (Common.isAnimationWorking) return;
					
					GlobalLog.logEvent(layoutTag, GlobalLog.getParams("Menu", "Back"));
					
					backToMainActivity();
					
				} else if (menuID == R.id.menu_frame) {
					GlobalLog.logEvent(layoutTag, GlobalLog.getParams("Menu", "Edit"));
					
					sub_main_page = EditMode.Frame;
				} else if (menuID == R.id.menu_text) {
					GlobalLog.logEvent(layoutTag, GlobalLog.getParams("Menu", "Text"));
					
					sub_main_page = EditMode.Text;
					
					DecoLayout.text_layout.setInactiveSubButtons();

					if (currentLayout.getType() == Layout.LayoutType.Stitch) {
						startAutoScroll(EditMode.Text, DecoLayout.DecoItemMode.SCROLL);
					}
				} else if (menuID == R.id.menu_stamp) {
					GlobalLog.logEvent(layoutTag, GlobalLog.getParams("Menu", "Sticker"));

					sub_main_page = EditMode.Stamp;

					if (DecoLayout.stamp_layout.checkHasStampItem()) {
						DecoLayout.stamp_layout.setActiveSubButtons();
					} else {
						DecoLayout.stamp_layout.setInactiveSubButtons();
					}
					
					if (currentLayout.getType() == Layout.LayoutType.Stitch) {
						startAutoScroll(EditMode.Stamp, DecoLayout.DecoItemMode.SCROLL);
					}
				} else if (menuID == R.id.menu_save) {
					// Saving is held behind the subscription screen while a banner exists and a
					// premium sticker is in use.
					if (subscriptionBannerLayout != null && hasPremiumSticker()) {
						String tag = currentLayout.getType() == Layout.LayoutType.Magazine ? "MagazineSticker" : "CollageSticker";
						createAndShowSubscriptionLayout(tag, "moldiv.iap006.sticker");
					} else {
						GlobalLog.logEvent(layoutTag, GlobalLog.getParams("Menu", "Save"));

						bottomMenuController.toggleBottomMenu(false);
						subviewController.showBlurImageView(this, controller);
						saveMenuController.toggleSaveSizeLayout(true);
					}
				}
				
				// Only frame, text and stamp change the selected tab. Back and save leave
				// currentSubMenuID untouched.
				if (menuID == R.id.menu_frame || menuID == R.id.menu_text || menuID == R.id.menu_stamp) {
					if (currentSubMenuID == R.id.menu_frame && menuID != R.id.menu_frame) {
						subviewController.setShuffleButtonHidden(true, true);
						subviewController.setAdjustResetButtonHidden(true, true);
					} else if (menuID == R.id.menu_frame) {
						subviewController.setShuffleButtonHidden(false, true);
						subviewController.setAdjustResetButtonHidden(false, true);
					}
					
					((ImageView)findViewById(currentSubMenuID)).setSelected(false);
					((ImageView)findViewById(menuID)).setSelected(true);
					
					naviToggle(menuID);
					
					int before_menu_id = currentSubMenuID;
					currentSubMenuID = menuID;
					
					current_main_page = sub_main_page;
					
					if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
						if (menuID == R.id.menu_frame) {
							// In magazine layouts, returning to frame passes 0 as the target menu
							// instead of the frame ID.
							bottomMenuController.startAnimationMainSubMenu(before_menu_id, 0);
						} else {
							bottomMenuController.startAnimationMainSubMenu(before_menu_id, menuID);
						}
						
						bottomMenuController.refreshLayoutViewScale(false, 250, true);
					} else {
						bottomMenuController.startAnimationMainSubMenu(before_menu_id, menuID);
					}
					
					subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);

				}
			}
		}
	}

	@Override
	public void onMakeToast(String text) {
		makeToast(text);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		int requestCode = ControlIntent.Util.getRequestCode(intent);
		
		// 1009 and 1011 return an image in EXTRA_STREAM. 1005 and 1010 only set the closing
		// transition.
		if (requestCode == 1009 || requestCode == 1011) {
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			
			final Uri uri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
			
			if (requestCode == 1009) {
				// Clipped image comes back as a new stamp.
				AppThread.runAsync(new Runnable() {
					@Override
					public void run() {
						DecoLayout.stamp_layout.addClippingStamp(uri.getPath());
					}
				}, 0.3f);
				// The clipped stamp path returns here so it never reaches the background handling
				// below.
				return;
			}
			
			// Picked image becomes the photo background.
			PictureInfo info;
			if (uri.toString().startsWith("file://")) {
				int degree = BitmapLoader.Exif.getDegree(uri);
				String path = uri.getPath();
				info = new PictureInfo("", "", 0L, path, degree);
			} else {
				info = intent_util.setGalleryInfo(uri);
			}
			
			ImageSet set = setPreviewBitmapForBG(info);
			// A null image set means no background preview was made, so the crop UI is not shown.
			if (set != null) {
				showPhotoBGCropUI(set);
			}
		} else if (requestCode == 1005 || requestCode == 1010) {
			overridePendingTransition(GlobalResource.getId("anim", "activity_hold"), GlobalResource.getId("anim", "activity_toptobottom"));
		}
	}

	@Override
	public void onPatternCategoryClick(int category) {}

	@Override
	public void onPatternItemClick(int category, int page, int position) {
		// Flat index from page and position. With a page size of N, page 2 position 3 gives 2N +
		// 3. Tablets use their own page size.
		int index = (GlobalFeature.getScreenType().isTablet() ? BackgroundListAdapter.SINGLE_PAGE_COUNT_TABLET : BackgroundListAdapter.SINGLE_PAGE_COUNT) * page + position;
		
		// Category 100 holds the basic patterns, the others the premium ones.
		if (category == 100) {
			Bitmap bitmap = BitmapResourceManager.loadBitmapNonScale(BgIndexList.basic_bg_pattern_list[index].intValue());
			// Basic patterns pass -1 in place of a premium index.
			controller.changeLayoutBackground(Layout.LayoutBGType.Pattern, bitmap, -1, "Pattern " + (index + 1));
		} else {
			Bitmap bitmap = BitmapResourceManager.loadBitmapNonScale(BgIndexList.premium_bg_pattern_list[index].intValue());
			// Premium patterns keep their own index for the layout, but their names continue after
			// the basic ones. With 10 basic patterns, premium index 0 is named "Pattern 11".
			controller.changeLayoutBackground(Layout.LayoutBGType.Pattern, bitmap, index, "Pattern " + (index + 1 + BgIndexList.basic_bg_pattern_list.length));
		}
		
		controller.refreshBackground();
		subviewController.setAdjustResetButtonEnabled(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (GlobalFeature.getScreenType().isTablet()) {
			// Only tablets set this flag on pause. Phones leave it unchanged.
			isResume = true;
		}
	}
	
}
