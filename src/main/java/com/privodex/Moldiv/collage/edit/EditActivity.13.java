package com.privodex.Moldiv.collage.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.collage.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.aimg.engine.Image;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.support.social.SocialViewManager;
import com.privodex.ui.TutorialLayout;
import com.privodex.util.Executor;
import com.pelratec.control.app.ControlActivity;

/**
 * 	
 *	Activity for editing frame, stamp, text
 * 
 */
public class EditActivity extends ControlActivity implements 
		SlotManager.SlotManagerDelegate, LayoutViewController.LayoutViewControllerDelegate, 
		SpoidIndicatorDelegate, 
		BottomMenuController.BottomMenuControllerDelegate,
		DecoLayoutDelegate,
		EditArea, WrapView.WrapViewEventDelegate, SaveMenuController.SaveMenuDelegate,
		TextInfoDelegate,
		EmptyViewDelegate, SubviewController.OnSubButtonClickListener, StampLayout.UpgradeStampDelegate
		, SocialViewManager.OnEventListener, FilterThemeLayout.EventListener
		, SubscriptionLayout.OnSubscriptionEventListener
        , TutorialLayout.OnCloseListener
{

    // 메인 상태
    public static EditMode current_main_page = EditMode.Frame;
    public static SubviewController			subviewController 			= null;

    private DecoLayout						deco_layout;
    private SubscriptionBannerLayout        subscriptionBannerLayout;

    public LayoutViewController 			controller					= null;


    private BottomMenuController			bottomMenuController 		= null;
    private SaveMenuController				saveMenuController 			= null;

    private ImageView                       mainTouchBlockerView        = null;

    private long 	startTime 				= -1;
    private long 	waitTime 				= -1;

	private boolean isBackEnabled = false;

	public void sub_menu_action(int buttonId) {
		// Ignored while an animation runs or before back handling is enabled.
		if (Common.isAnimationWorking || !isBackEnabled) return;

		Layout.LayoutType type = LayoutManager.sharedInstance().getCurrentLayout().getType();
		// Any slot switch mode is turned off before handling a button.
		SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

		// 태블릿일 때 열려있는 스탬프 샵, 저장 크기 메뉴, 프레임 하위 메뉴 닫기
		if (GlobalFeature.getScreenType().isTablet()) {
			// On tablets, open panels are closed first so they do not stay over the new action.
			if (deco_layout.isShownStampShop()) {
				deco_layout.setOffStampShop();
			}
			if (saveMenuController.isSaveSizeShown()) {
				setToggleEmptyView(false, 0.0F, null);
				bottomMenuController.toggleBottomMenu(true);
				subviewController.hideBlurImageView(controller);
				saveMenuController.toggleSaveSizeLayout(false);
			}
			else {
				bottomMenuController.closeFrameSubMenu();
			}
		}

		int bottomBarSubFrameButtonId = bottomMenuController.getBottomBarSubFrameButtonId();
		int bottomBarSubBgButtonId = bottomMenuController.getBottomBarSubBgButtonId();

		if (buttonId == bottomBarSubFrameButtonId) {
			bottomMenuController.frameSubOn(buttonId);
		}
		else if (buttonId == bottomBarSubBgButtonId) {
			bottomMenuController.frameSubOn(buttonId);
		}
		else if (buttonId == R.id.mainSub_Text_text) {
			DecoLayout.text_layout.initTextControlView();
			DecoLayout.text_layout.toggleKeyboard(true);
		}
		else if (buttonId == R.id.mainSub_Text_straighten) {
			GlobalLog.logEvent("Text_All", GlobalLog.getParam("Straighten", "TextStraighten"));
			// Stitch layouts hand the action to an auto scroll with the matching item mode instead
			// of acting on the item directly.
			if (type == Layout.LayoutType.Stitch) {
				startAutoScroll(current_main_page, DecoLayout.DecoItemMode.STRAIGHTEN);
			}
			else {
				DecoLayout.text_layout.itemHorizontalButton();
			}
		}
		else if (buttonId == R.id.mainSub_Text_copy) {
			GlobalLog.logEvent("Text_All", GlobalLog.getParam("Copy", "TextCopy"));
			if (type == Layout.LayoutType.Stitch) {
				startAutoScroll(current_main_page, DecoLayout.DecoItemMode.COPY);
			}
			else {
				DecoLayout.text_layout.itemCopyButton();
			}
		}
		else if (buttonId == R.id.mainSub_Text_erase) {
			if (type == Layout.LayoutType.Stitch) {
				startAutoScroll(current_main_page, DecoLayout.DecoItemMode.REMOVE);
			}
			else {
				DecoLayout.text_layout.itemRemoveButton();
				// After removing a text item, the stamp layout's selected index is refreshed as
				// well.
				DecoLayout.stamp_layout.updateSelectedItemIndex(true);
			}
		}
		else if (buttonId == R.id.mainSub_Stamp_stamp) {
			// Ignored while a popup menu is already showing.
			if (!PopupMenu.isPopupMenuShowing) {
				GlobalLog.logEvent("Stickers_All", GlobalLog.getParams("Type", "Sticker"));
				showStickerCategory();
			}
		}
		else if (buttonId == R.id.mainSub_Stamp_photoStamp) {
			// 권한 확인 후 포토스탬프용 갤러리 열기
			Runnable openGallery = new Runnable() {
				@Override
				public void run() {
					GlobalLog.logEvent("Stickers_All", GlobalLog.getParams("Type", "Clipping"));
					setClippingOptions();
					Intent intent = new Intent(EditActivity.this, com.privodex.support.gallery.GalleryActivity.class);
					// The gallery is told the request code and this class name, presumably so its
					// result can be routed back here.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("requestCode", 1005);
					intent.putExtra("returnClassName", EditActivity.this.getClass().getName());
					GlobalControl.startActivity(intent);
					overridePendingTransition(R.anim.push_up_in, R.anim.hold_activity);
				}
			};
			// The gallery opens only after read-image permission is granted.
			GlobalControl.performCheckPermissionsFlow(GlobalControl.getPermissionsForReadImage(), openGallery);
		}
		else if (buttonId == R.id.mainSub_Stamp_straighten) {
			GlobalLog.performSafety(new Runnable() {
				@Override
				public void run() {
					GlobalLog.logEvent("Stickers_All", GlobalLog.getParams("Straighten", "StickerStraighten"));
				}
			});
			if (type == Layout.LayoutType.Stitch) {
				startAutoScroll(current_main_page, DecoLayout.DecoItemMode.STRAIGHTEN);
			}
			else {
				DecoLayout.stamp_layout.itemHorizontalButton();
			}
		}
		else if (buttonId == R.id.mainSub_Stamp_copy) {
			GlobalLog.performSafety(new Runnable() {
				@Override
				public void run() {
					GlobalLog.logEvent("Stickers_All", GlobalLog.getParams("Copy", "StickerCopy"));
				}
			});
			if (type == Layout.LayoutType.Stitch) {
				startAutoScroll(current_main_page, DecoLayout.DecoItemMode.COPY);
			}
			else {
				DecoLayout.stamp_layout.itemCopyButton();
			}
			// 구독 배너가 보이면 닫기
			SubscriptionBannerLayout banner = this.subscriptionBannerLayout;
			// The banner field may be null, so it is checked before use.
			if (banner != null && banner.isShown()) {
				this.subscriptionBannerLayout.animatePopWithCompletion(null);
			}
		}
		else if (buttonId == R.id.mainSub_Stamp_erase) {
			if (type == Layout.LayoutType.Stitch) {
				startAutoScroll(current_main_page, DecoLayout.DecoItemMode.REMOVE);
			}
			else {
				DecoLayout.stamp_layout.itemRemoveButton();
				// After removing a stamp, the text layout's selected index is refreshed as well.
				DecoLayout.text_layout.updateSelectedItemIndex(true);
			}
		}
	}

	/**
	 * Click handler for the sub menu buttons; the view's id selects the action.
	 */
	public void sub_menu_listener(View view) {
		sub_menu_action(view.getId());
	}

    public enum EditMode {
	    Frame, // 프레임
	    Text, // 텍스트
	    Stamp, // 스탬프 / 포토스탬프
	}

    public enum DetailEditMode {
	    None, // 일반일 때
	    Filter, // Filter 모드일 때
	    Rotate, // 사진 회전
    }
    
    public enum TouchBlockArea {
        ALL, // 모든 메뉴
        BottomMenu, // 하단 메뉴
    }

	/**
	 * Applies a preset filter to one slot's preview off the UI thread and advances the shared
	 * loading progress. position is 1-based, since the last slot is reached when position equals
	 * slotCount.
	 */
	private class FilterEffectTask extends AsyncTask<Object, Integer, Bitmap> {
		private int position 		= -1;
		private int slotCount 		= -1;
		private SlotView slot		= null;
		private ImageSet imgSet		= null;
		private int filterNumber 	= -1;
		
		public FilterEffectTask(int position, int slotCount, SlotView slot, ImageSet imgSet, int filterNumber) {
			this.position 		= position;
			this.slotCount 		= slotCount;
			this.slot			= slot;
			this.imgSet 		= imgSet;
			this.filterNumber	= filterNumber;
		}
		
		// 백그라운드에서 실행되는 부분
		@Override
		protected Bitmap doInBackground(Object... arg0) {
			// Stitch layouts use a longer minimum per-task loading time (600 ms) than the others
			// (250 ms).
			int requestTime = controller.layout.getType() == Layout.LayoutType.Stitch ? 600 : 250;
			Bitmap filteredPreviewBitmap;
			try {
				if (imgSet != null) {
					// 로딩 시작 시간 저장
					if(startTime < 0) startTime = System.currentTimeMillis();

					Bitmap previewBitmap = imgSet.getPreview();
					
					// Only positive filter numbers get a filtered preview; 0 and -1 both leave it
					// null.
					if (filterNumber > 0) {
						// 프리뷰에 필터 적용
						Image previewImage = new Image(previewBitmap);
						Image filteredPreviewImage = FilterService.getService().photoAndNormalPresetFilters.get(filterNumber).createFiltered(previewImage);
						filteredPreviewBitmap = filteredPreviewImage.getBitmap(true);
						previewImage.release();
						filteredPreviewImage.release();
					} else {
						// 필터 없음일 경우 null 저장
						filteredPreviewBitmap = null;
					}

					// 한 슬롯이 다 돌아갔을때 로딩을 더 보여주며 기다려야하는지에 대한 계산
					if(waitTime < 0 && imgSet != null){
						if(filterNumber == -1){
							waitTime = 200;
						} else {
							long elapsedTime = System.currentTimeMillis() - startTime;
							if(elapsedTime < requestTime){
								// 부족한 만큼 기다림
								waitTime = requestTime - elapsedTime;
							}
							else {
								waitTime = 0;
							}
						}
					}

					if(waitTime > 0){
						// Object.wait needs this task's monitor; an interrupt just ends the wait
						// early.
						synchronized (this){
							try {
								this.wait(waitTime);
							} catch(InterruptedException e) {

							}
						}
					}

				}
				else{
					filteredPreviewBitmap = null;
				}
			}
			catch(Exception e){
				filteredPreviewBitmap = null;
			}
			
			return filteredPreviewBitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap filteredPreviewBitmap) {
			if (this.imgSet == null) return;
			
			// 이미지셋에 로딩된 미리보기 삽입
			if(this.imgSet.getFilterNumber() == -1) {
				this.imgSet.setFilterCategoryName(null);
				this.imgSet.setFilterName("Original");
			}
			else {
				this.imgSet.setFilterCategoryName(FilterService.getService().photoAndNormalPresetFilters.get(this.filterNumber).getTheme().name);
				this.imgSet.setFilterName(FilterService.getService().photoAndNormalPresetFilters.get(filterNumber).name);
			}
			this.imgSet.setFilteredPreview(filteredPreviewBitmap);
			
			// 캐시 삭제
			if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
				// Collage slots drop their drawing cache and the whole layout is refreshed; other
				// layouts only redraw the slot.
				slot.setDrawingCache(false);
				
				// 콜라주 모드일 때 레이아웃과 함께 화면 전체 리프레시
				controller.refreshView();
			}
			else {
				// 슬롯에 새로운 필터가 적용되었다는 것을 반영
				slot.invalidate();
			}
			
			// 로딩 프로그레스 
			float progress = this.position * 100.0F / this.slotCount;

			// 로딩 바 값 넣기
			subviewController.setLoadProgressValue((int) progress);

			Executor executor = new Executor() {
				@Override
				public void execute() {
					// Only the task for the last slot (position equal to slotCount) finishes the
					// loading sequence.
					if (position >= slotCount) {
						// 로딩 프로그레스 안 보이게
						subviewController.setLoadProgressVisibility(View.INVISIBLE, 400);
						
						// 그림자 다시 나타나게
						SlotManager.sharedInstance().setSlotShadowVisible(true);
						SlotManager.sharedInstance().allSlotInvalidate();
						
						// 드로잉 캐시 초기화
						if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
							slot.setDrawingCache(false);
							
							// 콜라주 모드일 때 레이아웃과 함께 화면 전체 리프레시
							controller.refreshView();
						}
						
						// 터치 차단 해제, 로딩이 한 템포 멈춘 듯한 느낌을 줌
						mainTouchBlockerView.postDelayed(new Runnable() {
							@Override
							public void run() {
								mainTouchBlock(false, TouchBlockArea.ALL);
							}
						}, 450);
					}
				}
			};

			// 스티치 모드일 경우 스크롤
			if(controller.layout.getType() == Layout.LayoutType.Stitch){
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
