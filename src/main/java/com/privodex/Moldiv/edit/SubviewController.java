/*
 * Drives the edit screen's secondary controls: the shuffle and adjust-reset buttons, the bottom
 * and sub menus, the load progress bar, an optional in-app banner, a screenshot view, a blurred
 * full-screen copy of the layout and two blinking "tap here" hints. The constructor binds views by
 * id and wires clicks that forward to an OnSubButtonClickListener. Shuffle and reset are
 * serialized by static in-progress flags, and only the Executor handed to that listener clears
 * them. showBlurImageView captures the layout through makeBlurLayoutImage and zooms the blurred
 * bitmap to cover the screen behind a dim layer; refreshBlurImageViewPosition re-fits it, and
 * hideBlurImageView animates it back and removes both views. Most setters first check the current
 * layout type through LayoutManager and return early on views that cleanUp has cleared.
 */
package com.privodex.Moldiv.edit;

import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Image.JBImage;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.layout.BaseView;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Util;
import com.privodex.util.Executor;
import com.privodex.util.OSVersionException;
import com.privodex.util.SystemStringSize;
import com.privodex.util.animation.AnimationCreator;
import com.privodex.util.animation.BlinkingAnimation;
import com.privodex.util.animation.ViewAlphaAnimation;
import com.privodex.util.animation.ViewScaleTranslateAnimation;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;

import java.util.List;

public class SubviewController {
	
	/**
	 * Static, so one shuffle or reset in flight blocks the buttons of every instance. Each flag is
	 * set by its button's click handler and cleared only when the listener runs the Executor it
	 * was handed.
	 */
	private static boolean shuffleInProgress = false;
	private static boolean resetInProgress = false;
	
	/**
	 * Number of shuffles since the last resetShuffleCount. It is incremented before each listener
	 * call, so the first shuffle reports 1.
	 */
	private int shuffleCount = 0;
	
	/**
	 * Enable states are static and outlive any instance, so they can be read before the buttons
	 * exist or after cleanUp. The instance setters below store them even when the button reference
	 * is null.
	 */
	private static boolean shuffleButtonEnableStatus;
	private static boolean adjustResetButtonEnableStatus;
	
	private ImageView shuffleButton = null;
	private ImageView adjustResetButton = null;
	private ImageView shuffleTouchBlockView = null;
	private LinearLayout main_bottom_menu = null;
	private View main_sub_menu = null;
	private ProgressBar load_progress;
	private RelativeLayout popupMenuLayer = null;
	/**
	 * Created by showBlurImageView and added to the base layout. It is null when no blur layer is
	 * shown, and then refreshBlurImageViewPosition and setBlurImageViewVisibility return early.
	 */
	private ImageView blurImageView = null;
	/**
	 * Absolute position the blur view had over the layout before zooming. hideBlurImageView
	 * animates back to it and then resets both values to 0.
	 */
	private float originalBlurImageViewX = 0, originalBlurImageViewY = 0;
	/**
	 * Dim layer placed just above the blur view. Tapping it forwards to the activity's save-menu
	 * back handling.
	 */
	private View blackView = null;
	private ImageView screenShotView = null;
	
	private InAppBanner inAppBanner;
	/**
	 * True from creation until showInAppBanner runs, and true again once the hide animation
	 * finishes. It decides whether showing fades in from scratch or only replays the banner's own
	 * animation.
	 */
	private boolean inAppBannerHidden;
	
	/**
	 * One-shot flag consumed by the next showTapHere call, which then returns without showing the
	 * hint.
	 */
	private boolean skipNextTapHere = false;
	private TextView frameTapHere = null;
	
	private TextView shuffleTapHere = null;
	private Animation shuffleTapBlinkAnimation = null;
	/**
	 * Offsets subtracted from the shuffle button's left and bottom edges to place the shuffle
	 * hint. initShuffleTapHere sets them per screen type.
	 */
	private float shuffleTapLeftCorrection = 0;
	private float shuffleTapTopCorrection = 0;
	
	private OnSubButtonClickListener subButtonClickListener = null;
	
	//--------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------
	
	/**
	 * 생성자
	 * 
	 * @param theActivity activity instance
	 */
	public SubviewController(Activity theActivity, OnSubButtonClickListener theListener) {
		// The listener is stored first because every click handler below calls into it. All views
		// are looked up by id, so the activity's content layout must already be set when this
		// runs.
		this.subButtonClickListener = theListener;
		
		//----------------------------------------------
		// View 셋팅
		//----------------------------------------------
		
		this.shuffleTouchBlockView = (ImageView) theActivity.findViewById(R.id.main_shuffle_touch_block);
		// Tapping the touch-block view only replays the in-app banner animation. It is ignored
		// while Common.isAnimationWorking is true.
		this.shuffleTouchBlockView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(Common.isAnimationWorking) return;
				
				// Passes no completion, so nothing runs after the banner animation; with no banner
				// the call does nothing.
				refreshInAppBanner(null);

			}
		});
		
		this.shuffleButton = (ImageView) theActivity.findViewById(R.id.main_shuffle);
		this.shuffleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Any running animation flagged in Common, a pending reset or a pending shuffle
				// drops the tap. A tap during an unfinished shuffle is discarded, not queued.
				if(Common.isAnimationWorking) return;
				
				if(resetInProgress) return;
				if(shuffleInProgress) return;
				
				// Set before calling out, so a second tap that arrives before the listener
				// responds is rejected. The completion passed in shuffleButtonAction clears it.
				shuffleInProgress = true;
				
				// 셔플 버튼 누르면 사용한 것으로 간주하고 Tap 표시 더이상 안보여줌
				Common.editor.putBoolean("isShuffleTapHereUsed", true);
				// The persisted preference makes initShuffleTapHere and showShuffleTapHere return
				// early from now on, so the hint does not come back in later sessions either.
				Common.editor.commit();
				
				hideShuffleTapHere();
				// The hint is hidden before the shuffle starts, so it is gone while the listener
				// works.
				shuffleButtonAction();
			}
		});
		
		this.adjustResetButton = (ImageView) theActivity.findViewById(R.id.main_reset);
		this.adjustResetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Reset uses the same three guards as shuffle, so neither button can start while
				// the other's completion is pending.
				if(Common.isAnimationWorking) return;
				
				if(resetInProgress) return;
				if(shuffleInProgress) return;
				
				// Locks both buttons until the listener runs the Executor below. If the listener
				// never runs it, shuffle and reset stay blocked, because the flag is static and
				// nothing else clears it.
				resetInProgress = true;
				
				subButtonClickListener.onAdjustResetButtonClick(new Executor() {
					
					@Override
					public void execute() {
                        resetInProgress = false;
					}
				});
			}
		});
		
		// These views may be missing after cleanUp, so the menu, progress and screenshot setters
		// check for null before use.
		this.main_bottom_menu = (LinearLayout) theActivity.findViewById(R.id.main_bottom_menu);
		this.main_sub_menu = (View) theActivity.findViewById(R.id.menu_sub_layout);
		
		this.load_progress = (ProgressBar) theActivity.findViewById(R.id.load_progress);
		this.popupMenuLayer = (RelativeLayout) theActivity.findViewById(R.id.popup_menu_layer);
		
		this.screenShotView = (ImageView) theActivity.findViewById(R.id.screenshotView);
		
		// frameBanner_listener is already assigned here, because instance field initializers run
		// before the constructor body.
		this.initInAppView(theActivity);
	}
	
	//--------------------------------------------------------------------------
	// initInAppView
	//--------------------------------------------------------------------------
	
	private void initInAppView(Activity activity) {
		
        // In-app 배너 삽입
		inAppBannerHidden = true;
		// The banner is built only when neither of the two listed in-app products is owned.
		// Otherwise inAppBanner stays null and the banner methods skip their view work, though
		// showInAppBanner still clears the hidden flag.
		if ( !JBCInAppService.getOwnedInApp("moldiv.iap004.full")  &&
             !JBCInAppService.getOwnedInApp("moldiv.iap001.frame") ) {

            // The banner type chosen here also sets the height read on the next line.
            inAppBanner = InAppBanner.getBanner(activity, InAppBanner.Type.LAYOUT);
            int bannerHeight = InAppBanner.getBannerHeight(InAppBanner.Type.LAYOUT);
            RelativeLayout.LayoutParams inAppBannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight);
            // Full width, fixed height from InAppBanner, pinned to the bottom of the base layout.
            // It is added invisible, and showInAppBanner reveals it.
            inAppBannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            inAppBanner.setLayoutParams(inAppBannerParams);
            inAppBanner.setVisibility(View.INVISIBLE);
            inAppBanner.setOnClickListener(frameBanner_listener);

            // RelativeLayout에 배너 추가
            RelativeLayout editActivityBaseLayout = (RelativeLayout) activity.findViewById(R.id.edit_activity_base_layout);
            editActivityBaseLayout.addView(inAppBanner);

        }

	}

	//--------------------------------------------------------------------------
	// Global method
	//--------------------------------------------------------------------------
	
	/**
	 * 셔플 버튼 활성화 상태 리턴
	 *
	 * @return 셔플 버튼 활성화 상태
	 */
	public static boolean getShuffleButtonEnableStatus() {
		// Returns the static value last stored by setShuffleButtonEnabled or
		// setShuffleButtonEnableStatus. If only the static setter was used, this can differ from
		// the button view's actual enabled state.
		return SubviewController.shuffleButtonEnableStatus;
	}
	
	/**
	 * 셔플 버튼 활성화 상태 셋팅
	 *
	 * @param newStatus 새로운 상태값
	 */
	public static void setShuffleButtonEnableStatus(boolean newStatus) {
		// Stores the status without touching the button view or checking the layout type, unlike
		// setShuffleButtonEnabled.
		SubviewController.shuffleButtonEnableStatus = newStatus;
	}
	
	/**
	 * 초기화 버튼 활성화 상태 리턴
	 *
	 * @return 초기화 버튼 활성화 상태
	 */
	public static boolean getAdjustResetButtonEnableStatus() {
		// Returns the static value last stored by setAdjustResetButtonEnabled or
		// setResetButtonEnableStatus.
		return SubviewController.adjustResetButtonEnableStatus;
	}
	
	/**
	 * 초기화 버튼 활성화 상태 셋팅
	 *
	 * @param newStatus 새로운 상태값
	 */
	public static void setResetButtonEnableStatus(boolean newStatus) {
		// Stores the status only, with no layout-type check and no change to the button view.
		SubviewController.adjustResetButtonEnableStatus = newStatus;
	}
	
	/**
	 * 초기화 진행 상태 리턴
	 *
	 * @return 초기화 진행 중인지에 대한 상태
	 */
	public static boolean getResetInProgress() {
		// True between a reset button tap and the listener running its completion; other code can
		// use this to wait or refuse.
		return SubviewController.resetInProgress;
	}
	
	/**
	 * 셔플 진행 상태 리턴
	 *
	 * @return 셔플 진행 중인지에 대한 상태
	 */
	public static boolean getShuffleInProgress() {
		// True between a shuffle button tap and the listener running its completion.
		return SubviewController.shuffleInProgress;
	}
	
	
	//--------------------------------------------------------------------------
	// Private method
	//--------------------------------------------------------------------------
	
	private void makeBlurLayoutImage(final Activity theActivity, final LayoutViewController layoutViewController, final BlurBitmapCallback theCallback) {
		
		//----------------------------------------------
		// 레이아웃 이미지 생성
		//----------------------------------------------
		
		LayoutSaveImageCreator.createSaveImage(layoutViewController.layout, LayoutSaveImageCreator.SaveQuality.Thumbnail, layoutViewController.getViewSizeForSave(), theActivity, null, new LayoutSaveImageCreator.SaveCallback() {
			
			// Receives a thumbnail-quality render of the layout. Each intermediate bitmap below is
			// recycled as soon as its successor exists, and only the final blurred bitmap reaches
			// the callback, which then owns it.
			@Override
			public void onSaveFinished(Bitmap theResultBitmap) {
				
				//----------------------------------------------
				// View 새로고침
				//----------------------------------------------
				
				if(layoutViewController.layout.getType() == Layout.LayoutType.Collage) {
					// Only collage layouts refresh their view after the save render; the inner
					// area is read after that.
					layoutViewController.refreshView();
				}
				
				//----------------------------------------------
				// 비트맵 자르기 정보 셋팅
				//----------------------------------------------
				
				// 뷰의 좌표계 구하기
				Rect viewRect = layoutViewController.view.getInnerArea();
				
				// The inner area size is used only by the stitch crop below, to keep the on-screen
				// aspect ratio.
				int viewWidth = viewRect.width();
				int viewHeight = viewRect.height();
				
				//----------------------------------------------
				// Outside clipped 영역이 필요한 경우
				//----------------------------------------------
				
				// blurImageView size를 고려해서 resultBitmap에 Clipped 타일배경을 추가한다
				if(layoutViewController.layout.isOutsideClipped()) {
					
					// The tile background is painted across the whole bitmap first and the render
					// is drawn on top. Transparent parts of the render therefore show the
					// repeating tile in the blurred result.
					Bitmap tileBackgroundBitmap = BitmapFactory.decodeResource(theActivity.getResources(), R.drawable.main_bg);
					BitmapShader backgroundShader = new BitmapShader(tileBackgroundBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					
					Paint bgFillOutsidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					bgFillOutsidePaint.setShader(backgroundShader);
					
					// Outside clipped 타일배경 saveBitmap 사이즈만큼 생성
					Bitmap outsideClippedBGBitmap	= Bitmap.createBitmap(theResultBitmap.getWidth(), theResultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas outsideClippedBGCanvas	= new Canvas(outsideClippedBGBitmap);
					
					// Outside clipped 타일배경 전체 그리기
					outsideClippedBGCanvas.drawPaint(bgFillOutsidePaint);
					
					// 합성할 타일배경 위에 원본 비트맵 그리기
					outsideClippedBGCanvas.drawBitmap(theResultBitmap, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
					
					// 합성하기 위해 사용한 배경 비트맵 회수
					tileBackgroundBitmap.recycle();
					tileBackgroundBitmap = null;
					
					// resultBitmap 회수
					theResultBitmap.recycle();
					// The original render is recycled here. Later steps must use theResultBitmap,
					// which now points to the composite.
					theResultBitmap= null;
					
					// outsideClippedResultBitmap로 resultBitmap 셋팅
					theResultBitmap = outsideClippedBGBitmap;
					
				}
				
				//----------------------------------------------
				// Stitch 영역이 필요한 경우
				//----------------------------------------------
				
				if(layoutViewController.layout.getType() == Layout.LayoutType.Stitch) {
					
					//----------------------------------------------
					// SlotView 영역의 비율, Bitmap 영역 비율 구하기
					//----------------------------------------------

					// baseView 높이 오프셋 비율
					float baseViewOffsetPercent = layoutViewController.view.getStitchRelativeOffsetY2();
					
					// 최종 비트맵 영역 사이즈
					int canvasWidth		= theResultBitmap.getWidth();
					// Height that keeps the view's aspect ratio at the bitmap's width. For
					// example, a 600-wide bitmap for a 300x500 view gives (600/300)*500 = 1000.
					int canvasHeight 	= (int) ((((float) canvasWidth) / ((float) viewWidth)) * ((float) viewHeight));
					
					//----------------------------------------------
					// 최종 thumbBitmap 레이아웃 뷰에 맞게 자르기
					//----------------------------------------------
					
					// 크기만큼 새로운 비트맵 생성
					Bitmap croppedResultBitmap 	= Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
					// The full render is drawn shifted vertically by its height times the stitch
					// offset ratio, so only the band that falls inside the cropped canvas is kept.
					// For example, a 3000-high render with a ratio of -0.2 is drawn 600 px higher,
					// dropping its top 600 rows.
					Canvas resultCanvas			= new Canvas(croppedResultBitmap);
					
					// 최종 자르기 사용하기 위해 자르기 포인트 계산하여 분할된 비트맵 그리기
					resultCanvas.drawBitmap(theResultBitmap, 0, theResultBitmap.getHeight() * baseViewOffsetPercent, new Paint());

					// 사용한 비트맵 회수
					theResultBitmap.recycle();
					theResultBitmap = null;
					
					// croppedResultBitmap resultBitmap으로 대입
					theResultBitmap = croppedResultBitmap;
					
					
				}
				
				//----------------------------------------------
				// 비트맵 resize 작업
				//----------------------------------------------
				
				// Resize
				Bitmap resizedResultBitmap = JBImage.resizeByRatio(theResultBitmap, 0.5f);
				
				// 원본 비트맵 회수
				theResultBitmap.recycle();
				// Recycling the source here relies on resizeByRatio, called with a 0.5 ratio,
				// returning a separate bitmap.
				theResultBitmap = null;
				
				//----------------------------------------------
				// 비트맵 Blur 작업
				//----------------------------------------------
				
				// Blur
				Bitmap blurredResultBitmap = JBImage.createBlurImage(resizedResultBitmap, 0.03f);
				
				// resize 비트맵 회수
				resizedResultBitmap.recycle();
				// The same applies to createBlurImage, called with 0.03: the resized bitmap is
				// recycled once the blurred copy exists.
				resizedResultBitmap = null;
				
				//----------------------------------------------
				// 비트맵 Blur 작업 결과 callback 호출
				//----------------------------------------------
				
				theCallback.onFinishCreateBlurBitmap(blurredResultBitmap);
				
			}
		});
		
	}
	
	//--------------------------------------------------------------------------
	// Public method
	//--------------------------------------------------------------------------
	
	/**
	 * 팝업 메뉴 레이어에 팝업메뉴를 붙이는 메소드
	 *
	 * @param theMenu 붙일 PopupMenu
	 */
	public void addViewOnPopupMenuLayer(final PopupMenu theMenu) {
		
		// Without a layer, for example after cleanUp, the menu is not attached anywhere.
		if(popupMenuLayer != null) {
			popupMenuLayer.addView(theMenu);
		}
		
	}
	
	/**
	 * 현재 객체를 사용 안함에 따라 관련된 인스턴스들 해제하는 메소드
	 */
	public void cleanUp() {
		
		// Drops the views found in the constructor and the listener. The blur view, dim view,
		// banner, tap hints and static flags are left as they are.
		main_bottom_menu = null;
		main_sub_menu = null;
		load_progress = null;
		popupMenuLayer = null;
		screenShotView = null;
		shuffleTouchBlockView = null;
		shuffleButton = null;
		adjustResetButton = null;
		subButtonClickListener = null;
		
	}
	
	/**
	 * Stitch 레이아웃을 전환하면서 블러 셔플 효과를 주는 메소드 (애니메이션 결과 전달)
	 * 
	 * @param theActivity activity instance
	 * @param layoutViewController layoutViewController instance
	 */
	public void refreshBlurImageViewPosition(final Activity theActivity, final LayoutViewController layoutViewController) {
		
		//----------------------------------------------
		// blurImageView null 체크
		//----------------------------------------------
		
		if(blurImageView == null) return;
		
		//----------------------------------------------
		// blurImageView 위치 셋팅
		//----------------------------------------------
		
		// Stitch 인지 아닌지에 따라 blurImageView 채울 이미지 동적 결정
		if(layoutViewController.layout.getType() == Layout.LayoutType.Stitch) {
			
			// Stitch layouts are recaptured and re-blurred here before the blur view is placed
			// over the inner area and the cover zoom is reapplied.
			final WrapView wrapView = layoutViewController.wrapView;
			final BaseView baseView = layoutViewController.view;
			
			final Rect viewRect = baseView.getInnerArea();
			
			// 관련 부모뷰 조상, 자손 가져오기
			RelativeLayout wrapViewParent = (RelativeLayout) layoutViewController.wrapView.getParent();
			
			// 스티치는 blurImageView 가 baseView 의 루트 위치에 위치해야 하므로 baseView 의 하위 viewRect 만큼 재조정한다.
			float absPosX = wrapViewParent.getX() + wrapView.getX() + baseView.getX() + viewRect.left;
			// Absolute position of the inner area, summed through the parent chain: the wrap
			// view's parent, the wrap view and the base view, each by getX/getY, plus the inner
			// rect's top-left.
			float absPosY = wrapViewParent.getY() + wrapView.getY() + baseView.getY() + viewRect.top;
			
			// 너비높이 값
			final int widthForCapture = viewRect.width();
			final int heightForCapture = viewRect.height();
			
			// 레이아웃 캡처하여 blur 비트맵 뷰에 셋팅
			this.makeBlurLayoutImage(theActivity, layoutViewController, new BlurBitmapCallback() {
				
				@Override
				public void onFinishCreateBlurBitmap(Bitmap theBitmap) {
					// Runs when the capture finishes; blurImageView must still be set at that
					// point.
					blurImageView.setImageBitmap(theBitmap);
				}
				
			});
			
			// 기본 사이즈와 위치 셋팅
			RelativeLayout.LayoutParams blurImgParams = new RelativeLayout.LayoutParams(widthForCapture, heightForCapture);		
			this.blurImageView.setLayoutParams(blurImgParams);
			this.blurImageView.setX(absPosX);
			this.blurImageView.setY(absPosY);
			
			// 확대 비율
			RelativeLayout ancestor = (RelativeLayout) theActivity.findViewById(R.id.edit_activity_base_layout);
			
			float zoomX = ancestor.getWidth() / ((float) widthForCapture);
			float zoomY = ancestor.getHeight() / ((float) heightForCapture);
			// Cover scale: the larger of the two fit ratios, so both dimensions fill the base
			// layout, plus 1%. For example, a 1080x1920 base and a 900x900 capture give zoomX 1.2,
			// zoomY about 2.133 and zoomScale about 2.155.
			float zoomScale = Math.max(zoomX, zoomY) * 1.01f;

			// Translation that puts the view's center on the base layout's center. With the
			// numbers above, transX = 540 - 450 = 90 and transY = 960 - 450 = 510.
			float transX = (ancestor.getWidth() / 2.0f) - (widthForCapture / 2.0f);
			float transY = (ancestor.getHeight() / 2.0f) - (heightForCapture / 2.0f);

			this.originalBlurImageViewX = absPosX;
			this.originalBlurImageViewY = absPosY;
			this.blurImageView.setScaleX(zoomScale);
			this.blurImageView.setScaleY(zoomScale);

			// setTranslationX/Y replace the translation that setX/setY wrote, so the view ends up
			// at the centered position. absPos is kept only in the original fields, for
			// hideBlurImageView.
			this.blurImageView.setTranslationX(transX);
			this.blurImageView.setTranslationY(transY);
			
		} else {
			
			// Other layout types keep the current blurred bitmap and only recompute size, original
			// position, cover scale and centering.
			final WrapView wrapView = layoutViewController.wrapView;
			final BaseView baseView = layoutViewController.view;
			
			final Rect viewRect = baseView.getInnerArea();
			
			// 관련 부모뷰 조상, 자손 가져오기
			RelativeLayout wrapViewParent = (RelativeLayout) layoutViewController.wrapView.getParent();
			
			// 스티치는 blurImageView 가 baseView 의 루트 위치에 위치해야 하므로 baseView 의 하위 viewRect 만큼 재조정한다.
			float absPosX = wrapViewParent.getX() + wrapView.getX() + baseView.getX() + viewRect.left;
			float absPosY = wrapViewParent.getY() + wrapView.getY() + baseView.getY() + viewRect.top;
			
			// 너비높이 값
			final int widthForCapture = viewRect.width();
			final int heightForCapture = viewRect.height();
			
			// 기본 사이즈와 위치 셋팅
			RelativeLayout.LayoutParams blurImgParams = new RelativeLayout.LayoutParams(widthForCapture, heightForCapture);		
			this.blurImageView.setLayoutParams(blurImgParams);
			
			// 확대 비율
			RelativeLayout ancestor = (RelativeLayout) theActivity.findViewById(R.id.edit_activity_base_layout);
			
			float zoomX = ancestor.getWidth() / ((float) widthForCapture);
			float zoomY = ancestor.getHeight() / ((float) heightForCapture);
			float zoomScale = Math.max(zoomX, zoomY) * 1.01f;
			
			float transX = (ancestor.getWidth() / 2.0f) - (widthForCapture / 2.0f);
			float transY = (ancestor.getHeight() / 2.0f) - (heightForCapture / 2.0f);
			
			this.originalBlurImageViewX = absPosX;
			this.originalBlurImageViewY = absPosY;
			this.blurImageView.setScaleX(zoomScale);
			this.blurImageView.setScaleY(zoomScale);
			
			this.blurImageView.setTranslationX(transX);
			this.blurImageView.setTranslationY(transY);
			
		}
		
	}
	
	/**
	 * Shuffle 버튼의 enabled 설정 메소드
	 *
	 * @param isEnabled 설정할 enabled 값 (true, false)
	 */
	public void setShuffleButtonEnabled(boolean isEnabled) {
		
		// 현재 레이아웃 가져와서 비교
		Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
		// Only basic layout types have a shuffle button. For others the method returns without
		// storing anything.
		Layout.LayoutType currentLayoutType = currentLayout.getType();
		
		if(!Layout.isBasicLayoutType(currentLayoutType)) return; // Shuffle 버튼을 가질 수 없는 레이아웃인 경우 return
		
		// Enable 상태 저장
		SubviewController.shuffleButtonEnableStatus = isEnabled;
		
		// 메인 액티비티가 생성되어 있을 경우만 실행
		if(shuffleButton != null) {
			shuffleButton.setEnabled(isEnabled);
		}
		
	}
	
	/**
	 * Reset 버튼의 enabled 설정 메소드
	 *
	 * @param isEnabled 설정할 enabled 값 (true, false)
	 */
	public void setAdjustResetButtonEnabled(boolean isEnabled) {
		
		// 현재 레이아웃 가져와서 비교
		Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
		Layout.LayoutType currentLayoutType = currentLayout.getType();

		// Returns only when the type is not basic and is Magazine. Every other type stores the
		// state and updates the button if it exists.
		if(Layout.isBasicLayoutType(currentLayoutType) || currentLayoutType != Layout.LayoutType.Magazine) {
			// Reset 버튼 설정 가능한 레이아웃
		} else {
			return; // Reset 버튼을 가질 수 없는 레이아웃인 경우 return
		}
		
		// Enable 상태 저장
		SubviewController.adjustResetButtonEnableStatus = isEnabled;
		
		// 메인 액티비티가 생성되어 있을 경우만 실행
		if(adjustResetButton != null) {
			adjustResetButton.setEnabled(isEnabled);
		}
		
	}
	
	/**
	 * Shuffle Button 의 visibility 설정 메소드
	 *
	 * @param isHidden 설정할 Visibility 값 (true == INVISIBLE, false == VISIBLE)
	 * @param isAnimated animation 사용 여부값 (true == use animation, false == not use animation)
	 */
	public void setShuffleButtonHidden(boolean isHidden, boolean isAnimated) {
		// Delegates with showTap true, so showing the button also tries to show the shuffle hint.
		this.setShuffleButtonHidden(isHidden, isAnimated, true);
	}

    public void setShuffleButtonHidden(final boolean isHidden, boolean isAnimated, final boolean showTap) {

        // 레이아웃 타입 비교 및 visibility 설정 불가 레이아웃이면 return 처리
        Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
        // Availability comes from LayoutManager.isShuffleAvailable, not from the basic-type test
        // used by setShuffleButtonEnabled.
        if( !LayoutManager.sharedInstance().isShuffleAvailable(currentLayout) ) return;

        if (shuffleButton != null) {
            // Anim이 아닐 경우 visibility 바로 셋팅
            int theVisibility = isHidden ? View.INVISIBLE : View.VISIBLE;

            // Returning when the visibility already matches also skips the hint update, so
            // repeated show calls do not restart its blinking.
            if (shuffleButton.getVisibility() == theVisibility) {
                return;
            }

            // Visibility is switched before any fade. The alpha written just below is the fade's
            // starting value.
            shuffleButton.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);

            if (isAnimated) {

                ViewAlphaAnimation alphaAnimation;

                if (isHidden) {
                    shuffleButton.setAlpha(1f);
                    alphaAnimation = new ViewAlphaAnimation(shuffleButton, 0);
                } else {
                    shuffleButton.setAlpha(0f);
                    alphaAnimation = new ViewAlphaAnimation(shuffleButton, 1);
                }

                alphaAnimation.setDuration(200);
                // The hint follows the button: it is hidden when the 200 ms fade-out ends, and
                // shown after the fade-in only when showTap is true.
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        if (isHidden) {
                            hideShuffleTapHere();
                        } else {
                            if (showTap) showShuffleTapHere();
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                shuffleButton.startAnimation(alphaAnimation);

            } else {
                // Without animation the hint is updated at once, under the same rules.
                if (isHidden) {
                    hideShuffleTapHere();
                } else {
                    if (showTap) showShuffleTapHere();
                }
            }

        }

    }
	
	/**
	 * AdjustReset 버튼의 visibility 설정 메소드
	 *
	 * @param isHidden 설정할 Visibility 값 (true == INVISIBLE, false == VISIBLE)
	 * @param isAnimated animation 사용 여부값 (true == use animation, false == not use animation)
	 */
	public void setAdjustResetButtonHidden(boolean isHidden, boolean isAnimated) {
		
		// 레이아웃 타입 비교 및 visibility 설정 불가 레이아웃이면 return 처리
		Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
		// Uses isAdjustResetAvailable, a separate test from the layout-type condition in
		// setAdjustResetButtonEnabled.
		if(!LayoutManager.sharedInstance().isAdjustResetAvailable(currentLayout)) return;
		
		if ( adjustResetButton != null) {
			
			// Anim이 아닐 경우 visibility 바로 셋팅
			int theVisibility = isHidden ? View.INVISIBLE : View.VISIBLE;
			
			if(adjustResetButton.getVisibility() == theVisibility) {
				return;
			}
			
			// Same order as the shuffle button: set visibility, then fade over 200 ms from the
			// opposite alpha. There is no hint and no end listener here.
			adjustResetButton.setVisibility(theVisibility);
			
			if(isAnimated) {
				
				ViewAlphaAnimation alphaAnimation;
				
				if(isHidden) {
					adjustResetButton.setAlpha(1.0f);
					alphaAnimation = new ViewAlphaAnimation(adjustResetButton, 0);
				} else {
					adjustResetButton.setAlpha(0.0f);
					alphaAnimation = new ViewAlphaAnimation(adjustResetButton, 1);
				}
				
				alphaAnimation.setDuration(200);
				
				adjustResetButton.startAnimation(alphaAnimation);
				
			}
			
		}
		
	}
	
	/**
	 * 핵심 메소드 - 전환시 Shuffle 터치 블락용 View 의 setVisibility 를 set 하는 메소드
	 *
	 * @param isOn 설정할 visibility true == VISIBLE / false == GONE
	 */
	public void setShuffleTouchBlockOn(boolean isOn) {
		if(shuffleTouchBlockView != null) {
			// Off uses GONE. On makes the view visible, so its click handler from the constructor
			// receives taps.
			shuffleTouchBlockView.setVisibility(isOn ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * LoadProgress Layout Params 를 set 하는 메소드
	 *
	 * @param theLayoutParams 설정할 LayoutParams
	 */
	public void setLoadProgressParam(RelativeLayout.LayoutParams theLayoutParams) {
		if(this.load_progress != null) {
			// Replaces the bar's layout params entirely; after cleanUp nothing happens.
			this.load_progress.setLayoutParams(theLayoutParams);
		}
	}
	
	/**
	 * LoadProgress 의 TranslationY 값 set 하는 메소드
	 *
	 * @param theTransY 설정할 TransY
	 */
	public void setLoadProgressTranslationY(float theTransY) {
		this.load_progress.setTranslationY(theTransY);
	}
	
	/**
	 * LoadProgress 의 value 값을 set 하는 메소드
	 *
	 * @param theValue 설정할 progress value
	 */
	public void setLoadProgressValue(int theValue) {
		this.load_progress.setProgress(theValue);
	}
	
	/**
	 * LoadProgress 의 가시성 set 하는 메소드
	 *
	 * @param visibility 설정할 visibility 값 (View.VISIBLE, View.INVISIBLE, View.GONE)
	 */
	public void setLoadProgressVisibility(final int visibility) {
		// A delay of 0 makes the overload below apply the visibility at once.
		setLoadProgressVisibility(visibility, 0);
	}
	
	/**
	 * LoadProgress 의 가시성 set 하는 메소드
	 *
	 * @param visibility 설정할 visibility 값 (View.VISIBLE, View.INVISIBLE, View.GONE)
	 * @param delayMills 지연 밀리세컨드
	 */
	public void setLoadProgressVisibility(final int visibility, int delayMills) {
		if(load_progress == null) return;
		
		// A delay of 0 applies at once. Any other value posts the change to the progress bar's
		// queue, so an immediate call made in the meantime is overridden when the delayed one
		// fires.
		if(delayMills == 0) {
			load_progress.setVisibility(visibility);
		} else {
			load_progress.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					load_progress.setVisibility(visibility);
				}
			}, delayMills);
		}
		
	}
	
	/**
	 * MainBottomMenu 의 가시성 set 하는 메소드
	 *
	 * @param isHidden 설정할 visibility 값 (true == INVISIBLE, false == VISIBLE)
	 * @param isAnimated animation 사용 여부 (true == use animation, false == not use animation)
	 */
	public void setMainBottomMenuHidden(final boolean isHidden, final boolean isAnimated) {
		
		// Bottom menu null 체크
		if(this.main_bottom_menu == null) return;
		
		if(isAnimated) {
			
			if(isHidden) {
				
				// Hiding slides the menu down by its own height, with 0.3 passed to JBAnimator as
				// the duration, then sets INVISIBLE in the end runnable.
				JBAnimator.animateView(this.main_bottom_menu, 0.3F, new JBAnimator.AnimatorCallback() {
					
					@Override
					public void animatorAnimateView(View target, List<PropertyValuesHolder> propertyValuesHolderList) {
						propertyValuesHolderList.add(JBAnimator.getTranslationYHolder(main_bottom_menu.getHeight()));
					}
				}, new Runnable() {
					
					@Override
					public void run() {
						main_bottom_menu.setVisibility(View.INVISIBLE);
					}
				});
				
			} else {
				
				// Showing makes the menu visible first, so the slide from its height back to 0 can
				// be seen.
				this.main_bottom_menu.setVisibility(View.VISIBLE);
				
				JBAnimator.animateView(this.main_bottom_menu, 0.3F, new JBAnimator.AnimatorCallback() {
					
					@Override
					public void animatorAnimateView(View target, List<PropertyValuesHolder> propertyValuesHolderList) {
						propertyValuesHolderList.add(JBAnimator.getTranslationYHolder(main_bottom_menu.getHeight(), 0));
					}
				});
				
			}
			
		} else {
			// Without animation only the visibility is switched.
			this.main_bottom_menu.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
		}
		
	}
	
	/**
	 * MainSubMenuLayout 의 가시성을 set 하는 메소드
	 *
	 * @param isHidden 설정할 visibility 값 (true == GONE, false == VISIBLE)
	 * @param isAnimated animation 사용 여부 (true == use animation, false == not use animation)
	 */
	public void setMainSubMenuHidden(final boolean isHidden, boolean isAnimated) {
		
		// MainSubMenuLayout null 체크
		if(this.main_sub_menu == null) return;
		
		if(isAnimated) {
			
			Animation menuAreaHideAnimation;
			
			if(isHidden) {
				
				// Hiding uses GONE, set only when the 600 ms animation ends, so the menu keeps its
				// space until then.
				menuAreaHideAnimation = AnimationCreator.createMenuAreaHideAnimation(600, new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						main_sub_menu.setVisibility(View.GONE);
					}
					
				});
				
			} else {
				
				// The menu is made visible before the show animation starts, so it is laid out and
				// drawn while animating.
				this.main_sub_menu.setVisibility(View.VISIBLE);
				
				menuAreaHideAnimation = AnimationCreator.createMenuAreaShowAnimation(600, null);
				
			}
			
			this.main_sub_menu.startAnimation(menuAreaHideAnimation);
			
		} else {
			this.main_sub_menu.setVisibility(isHidden ? View.GONE : View.VISIBLE);
		}
		
	}
	
	/**
	 * ScreenShotView 의 이미지를 set 하는 메소드
	 *
	 * @param theBitmap 설정할 bitmap
	 */
	public void setScreenShotViewImage(Bitmap theBitmap) {
		
		if(this.screenShotView != null) {
			// Has no effect after cleanUp has cleared the view.
			this.screenShotView.setImageBitmap(theBitmap);
		}
		
	}
	
	/**
	 * ScreenShotView 의 visibility 를 set 하는 메소드
	 *
	 * @param theVisibility 설정할 visibility 값
	 */
	public void setScreenShotViewVisibility(int theVisibility) {
		
		if(this.screenShotView != null) {
			this.screenShotView.setVisibility(theVisibility);
		}
		
	}
	
	/**
	 * blurImageView Visibility set 하는 메소드
	 *
	 * @param visibility 설정할 Visibility 값
	 */
	public void setBlurImageViewVisibility(int visibility) {
		
		if(blurImageView == null) return;
		
		this.blurImageView.setVisibility(visibility);
		
	}

	public void skipNextTapHere() {

		skipNextTapHere = true;

	}

	public void refreshInAppBanner(Runnable completion) {

		if(inAppBanner != null) {
			// animate receives the completion. With no banner, the completion never runs.
			inAppBanner.animate(completion);
		}

	}

	public void showInAppBanner() {

		if(inAppBanner != null) {

			inAppBanner.setVisibility(View.VISIBLE);

			// The first show after creation or after a hide fades in from alpha 0 while scaling
			// from 0.95 to 1, with 0.15 as the duration. A banner already shown only replays its
			// own animate.
			if(inAppBannerHidden) {

				inAppBanner.setAlpha(0);

				JBAnimator.animateView(inAppBanner, 0.15f, new JBAnimator.AnimatorCallback() {
					@Override
					public void animatorAnimateView(View target, List<PropertyValuesHolder> propertyValuesHolderList) {
						propertyValuesHolderList.addAll(JBAnimator.getScaleXYHolder(0.95f, 0.95f, 1, 1));
						propertyValuesHolderList.add(JBAnimator.getAlphaHolder(1));
					}
				});

			} else {
				inAppBanner.animate(null);
			}

		}

		// Cleared even when there is no banner, so isInAppBannerShown then reports true.
		inAppBannerHidden = false;

	}

    public void hideInAppBanner() {
        hideInAppBanner(null);
    }

    public void hideInAppBanner(final Runnable completion) {

        if(inAppBanner != null) {

			// Reverse of the show: scale from 1 to 0.95 and alpha to 0. The hidden flag and
			// INVISIBLE are set only when the animation ends, before the optional completion runs.
			JBAnimator.animateView(inAppBanner, 0.15f, new JBAnimator.AnimatorCallback() {
				@Override
				public void animatorAnimateView(View target, List<PropertyValuesHolder> propertyValuesHolderList) {
					propertyValuesHolderList.addAll(JBAnimator.getScaleXYHolder(1, 1, 0.95f, 0.95f));
					propertyValuesHolderList.add(JBAnimator.getAlphaHolder(0));
				}
			}, new Runnable() {
				@Override
				public void run() {
                    inAppBannerHidden = true;
                    inAppBanner.setVisibility(View.INVISIBLE);
                    if (completion != null) completion.run();
				}
			});

        }

    }

	public void removeInAppBanner() {

		// The reference is cleared only when the banner is attached to a ViewGroup; a detached
		// banner stays referenced.
		if(inAppBanner != null && inAppBanner.getParent() != null && inAppBanner.getParent() instanceof ViewGroup) {
			((ViewGroup) inAppBanner.getParent()).removeView(inAppBanner);
			inAppBanner = null;
		}

	}

	public boolean isInAppBannerShown() {
		return !inAppBannerHidden;
	}

	/**
	 * blurImageView 레이아웃 셋팅 메소드
	 *
	 * @param activity activity instance
	 */
	public void showBlurImageView(final Activity activity, final LayoutViewController layoutViewController) {
		
		//----------------------------------------------
		// 생성할 wrapView 에 대한 관련 뷰 가져오기
		//----------------------------------------------
		
		final WrapView wrapView = layoutViewController.wrapView;
		final BaseView baseView = layoutViewController.view;
		
		final Rect viewRect = baseView.getInnerArea();
		
		// 관련 부모뷰 조상, 자손 가져오기
		RelativeLayout wrapViewParent = (RelativeLayout) layoutViewController.wrapView.getParent();
		
		// Same inner-area position as in refreshBlurImageViewPosition, so the blur view starts
		// exactly over the layout.
		float absPosX = wrapViewParent.getX() + wrapView.getX() + baseView.getX() + viewRect.left;
		float absPosY = wrapViewParent.getY() + wrapView.getY() + baseView.getY() + viewRect.top;
		final int widthForCapture = viewRect.width();
		final int heightForCapture = viewRect.height();
		
		//----------------------------------------------
		// blurImageView 생성
		//----------------------------------------------
		
		// blurImageView 생성 & 비트맵 뷰에 셋팅
		this.blurImageView = new ImageView(activity);
		
		// 레이아웃 캡처 후 블러된 비트맵 데이터 블러이미지 뷰에 셋팅
		this.makeBlurLayoutImage(activity, layoutViewController, new BlurBitmapCallback() {
			
			@Override
			public void onFinishCreateBlurBitmap(Bitmap theBitmap) {
				// Sets the image on whatever blurImageView holds when the capture finishes. Size,
				// position and animation are set below without waiting for it.
				SubviewController.this.blurImageView.setImageBitmap(theBitmap);
			}
			
		});
		
		
		// 기본 사이즈와 위치 셋팅
		RelativeLayout.LayoutParams blurImageParams = new RelativeLayout.LayoutParams(widthForCapture, heightForCapture);		
		this.blurImageView.setLayoutParams(blurImageParams);
		this.blurImageView.setX(absPosX);
		this.blurImageView.setY(absPosY);
		// The starting scale copies the wrap view's scale, so before zooming the blur matches the
		// layout as drawn.
		this.blurImageView.setScaleX(layoutViewController.wrapView.getScaleX());
		this.blurImageView.setScaleY(layoutViewController.wrapView.getScaleY());

		//----------------------------------------------
		// Blur Animation 효과
		//----------------------------------------------
		
		// 확대 비율
		RelativeLayout ancestor = (RelativeLayout) activity.findViewById(R.id.edit_activity_base_layout);
		View bottomMenu = (View) activity.findViewById(R.id.save_layout);
		
		this.blackView = new View(activity);
		// Alpha 85 of 255, about one third black.
		this.blackView.setBackgroundColor(Color.argb(85, 0, 0, 0));
		this.blackView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		this.blackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the dim layer goes through the activity's save-menu back action instead
				// of removing the blur directly.
				EditActivity.globalAccess.saveMenuBackClicked();
			}
		});
		
		// Insertion order builds the z-order. The dim view goes just below save_layout, then the
		// blur view goes just below the dim view, so the save menu stays on top and the blur shows
		// dimmed.
		ancestor.addView(this.blackView, ancestor.indexOfChild(bottomMenu));
		ancestor.addView(this.blurImageView, ancestor.indexOfChild(this.blackView));
		
		// wrapView 확대 비율
		float zoomX = ancestor.getWidth() / ((float) widthForCapture);
		float zoomY = ancestor.getHeight() / ((float) heightForCapture);
		// Same cover zoom and centering as in refreshBlurImageViewPosition; the originals stored
		// next are what hideBlurImageView returns to.
		float zoomScale = Math.max(zoomX, zoomY) * 1.01f;

		float transX = (ancestor.getWidth() / 2.0f) - (widthForCapture / 2.0f);
		float transY = (ancestor.getHeight() / 2.0f) - (heightForCapture / 2.0f);

		this.originalBlurImageViewX = absPosX;
		this.originalBlurImageViewY = absPosY;
		
		// 배경 까만 뷰 애니메이션
		ViewAlphaAnimation blackViewAlphaAnimation = new ViewAlphaAnimation(this.blackView, 1);
		blackViewAlphaAnimation.setDuration(400);
		// Both 400 ms animations start together: the dim view fades to 1 while the blur view
		// scales and moves to the centered position.
		this.blackView.startAnimation(blackViewAlphaAnimation);
		
		// blurImageView 애니메이션
		ViewScaleTranslateAnimation scaleTranslateAnimBlur = new ViewScaleTranslateAnimation(this.blurImageView, zoomScale, zoomScale, transX, transY);
		scaleTranslateAnimBlur.setDuration(400);
		this.blurImageView.startAnimation(scaleTranslateAnimBlur);
		
	}
	
	/**
	 * Blur layer 의 blurImageView 를 초기값 위치로 애니메이션 처리 메소드
	 *
	 * @param layoutViewController layoutViewController instance
	 */
	public void hideBlurImageView(LayoutViewController layoutViewController) {
		
		//----------------------------------------------
		// 배경 까만 뷰 애니메이션
		//----------------------------------------------
		
		ViewAlphaAnimation blackViewAlphaAnimation = new ViewAlphaAnimation(blackView, 0);
		// Takes 450 ms. Common.isAnimationWorking is held from the start until the end of this
		// fade, blocking the button handlers in the meantime.
		blackViewAlphaAnimation.setDuration(450);
		blackViewAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				Common.isAnimationWorking = true;				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// 배경 까만 뷰 제거
				if(blackView != null) {
					
					// Removal and clearing of the field are posted to the view's queue rather than
					// done inside the animation end callback.
					blackView.post(new Runnable() {
						
						@Override
						public void run() {
							((RelativeLayout) blackView.getParent()).removeView(blackView);
							blackView = null;
						}
					});
					
				}
				
				Common.isAnimationWorking = false;
				
			}
		});
		this.blackView.startAnimation(blackViewAlphaAnimation);
		
		//----------------------------------------------
		// blurImageView scale, translate 초기화 애니메이션
		//----------------------------------------------
		
		ViewScaleTranslateAnimation scaleTranslateAnimBlur = new ViewScaleTranslateAnimation(blurImageView, layoutViewController.wrapView.getScaleX(), layoutViewController.wrapView.getScaleY(), this.originalBlurImageViewX, this.originalBlurImageViewY);
		
		// 다시 위치를 조정하기 위해 변수 초기화
		this.originalBlurImageViewX = 0;
		// The target was captured into the animation first, so zeroing the stored origin here does
		// not affect it.
		this.originalBlurImageViewY = 0;
		
		scaleTranslateAnimBlur.setDuration(450);
		// The blur view is removed only after its reverse animation ends, again through a posted
		// runnable. After that, refreshBlurImageViewPosition and setBlurImageViewVisibility return
		// early.
		scaleTranslateAnimBlur.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				//---------------------------------------------
				// 최종 처리되고 나면 blurImageView 제거
				//---------------------------------------------
				
				if(blurImageView != null) {
					
					blurImageView.post(new Runnable() {
						
						@Override
						public void run() {
							((RelativeLayout) blurImageView.getParent()).removeView(blurImageView);
							blurImageView = null;							
						}
					});
					
				}
				
			}
		});
		this.blurImageView.startAnimation(scaleTranslateAnimBlur);
		
	}

	public void showTapHere(final Context theContext, final LayoutViewController layoutViewController, boolean theOpenState, EditActivity.EditMode theEditMode) {

		//--------------------------------------------------
		// 예외처리
		//--------------------------------------------------

		// 다음 탭 스킵인 경우 스킵 처리 및 해제 후 return
		if(skipNextTapHere) {
			// The skip flag is consumed before any other check, so it suppresses exactly one call
			// even if that call would have returned anyway. After it, the hint appears only for an
			// open frame editor in Frame mode whose current layout has no image-filled slot.
			skipNextTapHere = false;
			return;
		}

		// 프레임 편집 오픈창이 아닌 경우 return
		if(!theOpenState) return;

		// Frame 모드가 아닌 경우 return
		if(theEditMode != EditActivity.EditMode.Frame) return;

		// 프레임 편집 오픈 상태이지만, 이미 이미지가 넣어져 있는 경우
		if(LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 0) return;

		//--------------------------------------------------
		// Tap Here 생성, LayoutView 에 삽입
		//--------------------------------------------------

		if(frameTapHere == null) {

			// Created once and added invisible to the wrap view. hideTapHere removes it and clears
			// the field, so the next call builds a new one.
			frameTapHere = new TextView(theContext);
			frameTapHere.setVisibility(View.INVISIBLE);
			frameTapHere.setText(theContext.getString(R.string.tap_here));
			frameTapHere.setTextColor(Color.WHITE);
			frameTapHere.setGravity(Gravity.CENTER);
			frameTapHere.setBackgroundResource(R.drawable.frame_tap);
			layoutViewController.wrapView.addView(frameTapHere);

		}

		//----------------------------------------------
		// Global layout listener 사용하여 뷰 설정 변경
		//----------------------------------------------

		frameTapHere.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// Each listener removes itself, so it runs for one layout pass. After
				// setEditTapHereSize, a second one-shot listener waits for the next pass before
				// reading width and height.
				OSVersionException.removeOnGlobalLayoutListener(frameTapHere, this);

				SystemStringSize.setEditTapHereSize(frameTapHere, theContext);

				// hideTapHere can clear the field between layout passes, so it is checked again
				// before use.
				if(frameTapHere == null) return;

				frameTapHere.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						OSVersionException.removeOnGlobalLayoutListener(frameTapHere, this);

						Rect frameTapHereRect = new Rect();
						float frameTapLeft = 0;
						float frameTapTop = 0;

						if(frameTapHere == null) return;
						frameTapHere.getGlobalVisibleRect(frameTapHereRect);

						int distanceLeftTapHere = frameTapHere.getWidth();
						int distanceTopTapHere = frameTapHere.getHeight();

						if(layoutViewController.layout.getType() != Layout.LayoutType.Collage) {

							Rect viewerAreaRect = new Rect();
							layoutViewController.wrapView.getGlobalVisibleRect(viewerAreaRect);

							// Template rect the size of the hint, centered horizontally on the
							// base view's origin with its top two thirds of the hint height above
							// it. Offsetting it by a slot's position plus center moves that
							// placement onto the slot's center. For example, a 200x90 hint, a view
							// at (40,60) and a slot at (0,0) with center (150,150) give left 90,
							// top 150, right 290, bottom 240.
							Rect slot1Rect = new Rect((int) (layoutViewController.view.getX() - (distanceLeftTapHere / 2.0f)), (int) (layoutViewController.view.getY() - ((distanceTopTapHere * 2) / 3.0f)), (int) ((layoutViewController.view.getX() - (distanceLeftTapHere / 2.0f)) + distanceLeftTapHere), (int) ((layoutViewController.view.getY() - ((distanceTopTapHere * 2) / 3.0f)) + distanceTopTapHere));

							Rect outsideRect = null;

							// 뷰 영역 안에 들어오는 첫 슬롯 중심 위치를 찾는다
							for(int i = 0; i < layoutViewController.layout.getNumberOfSlots(); i++) {

								outsideRect = new Rect(slot1Rect);
								SlotView slotVIew = SlotManager.sharedInstance().getSlot(i);
								PointF slotCenter = slotVIew.getCenterPoint();
								outsideRect.offset((int)(slotVIew.getX() + slotCenter.x), (int)(slotVIew.getY() + slotCenter.y));

								// Stops at the first slot whose hint rect fits inside the wrap
								// view's visible rect. If none fits, the rect built for the last
								// slot is kept.
								if(viewerAreaRect.contains(outsideRect)) {
									break;
								}

							}

							frameTapHereRect = outsideRect;

							frameTapLeft = frameTapHereRect.left;
							frameTapTop = frameTapHereRect.top;

						} else {

							// Collage uses the same two-thirds-up offset, centered on the middle
							// of the base view.
							frameTapLeft = (layoutViewController.view.getX() - (distanceLeftTapHere / 2.0f)) + (layoutViewController.view.getWidth() / 2.0f);
							frameTapTop = (layoutViewController.view.getY() - ((distanceTopTapHere * 2) / 3.0f)) + (layoutViewController.view.getHeight() / 2.0f);

						}

                        frameTapHere.setX(frameTapLeft);
                        frameTapHere.setY(frameTapTop);
                        // The hint starts transparent. The 600 ms fade-in holds
                        // Common.isAnimationWorking, then hands over to a BlinkingAnimation if the
                        // hint still exists.
                        frameTapHere.setAlpha(0);

                        ViewAlphaAnimation alphaAnimation = new ViewAlphaAnimation(frameTapHere, 1);
                        alphaAnimation.setDuration(600);

                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                Common.isAnimationWorking = true;
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                if(frameTapHere != null) {
                                    BlinkingAnimation blinkingAnimation = new BlinkingAnimation(frameTapHere);
                                    frameTapHere.startAnimation(blinkingAnimation);
                                }

                                Common.isAnimationWorking = false;

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        frameTapHere.startAnimation(alphaAnimation);

					}
				});

			}
		});

	}

    public void hideTapHere() {

        if(frameTapHere == null) return;

        // The blink is cleared before the view is detached and the field is nulled.
        frameTapHere.clearAnimation();
        frameTapHere.setVisibility(View.GONE);

        ViewGroup parent = (ViewGroup) frameTapHere.getParent();
        if(parent != null) parent.removeView(frameTapHere);

        frameTapHere = null;

    }

	@SuppressWarnings("deprecation")
	public void initShuffleTapHere(Activity activity) {

		// Once the shuffle button has been used, the hint is never built. shuffleTapHere stays
		// null, so show and hide do nothing.
		if(Common.pref.getBoolean("isShuffleTapHereUsed", false)) return;

		final Context context = activity.getApplicationContext();

		shuffleTapHere = new TextView(context);
		shuffleTapHere.setText(activity.getString(R.string.tap_here));
		shuffleTapHere.setTextColor(Color.WHITE);
		shuffleTapHere.setGravity(Gravity.CENTER);
		shuffleTapHere.setBackgroundResource(R.drawable.shuffle_tap);
		shuffleTapHere.setVisibility(View.INVISIBLE);

		RelativeLayout bottom_area = (RelativeLayout) activity.findViewById(R.id.edit_activity_base_layout);
		ImageView emptyView = (ImageView) activity.findViewById(R.id.empty_view);
		// Inserted at the index of empty_view in the base layout, so it sits just below that view
		// in drawing order.
		bottom_area.addView(shuffleTapHere, bottom_area.indexOfChild(emptyView));

		shuffleTapHere.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				OSVersionException.removeOnGlobalLayoutListener(shuffleTapHere, this);

				SystemStringSize.setEditTapHereSize(shuffleTapHere, context);

			}

		});

		shuffleTapBlinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blinking);

		// Tablets get smaller values (2 and 1) than phones (8 and 4), both passed through
		// Util.changePixelToDip.
		if(JBDevice.getScreenType().isTablet()) {
			shuffleTapLeftCorrection = Util.changePixelToDip(context, 2);
			shuffleTapTopCorrection = Util.changePixelToDip(context, 1);
		} else {
			shuffleTapLeftCorrection = Util.changePixelToDip(context, 8);
			shuffleTapTopCorrection = Util.changePixelToDip(context, 4);
		}

	}

	public void showShuffleTapHere() {

		// Each guard makes the call a no-op: hint already used, not initialized, shuffle button
		// missing or not visible, or no image-filled slot in the current layout.
		if(Common.pref.getBoolean("isShuffleTapHereUsed", false)) return;

		if(shuffleTapHere == null) return;

		if(shuffleTapBlinkAnimation == null) return;

		if(shuffleButton == null) return;

		if(shuffleButton.getVisibility() != View.VISIBLE) return;

		if(LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() <= 0) return;

		// Places the hint's top-left at the button's left and bottom edges, pulled left and up by
		// the corrections, so it sits just under the button.
		float shuffleButtonX = shuffleButton.getLeft() - shuffleTapLeftCorrection;
		float shuffleButtonY = shuffleButton.getBottom() - shuffleTapTopCorrection;

		shuffleTapHere.setX(shuffleButtonX);
		shuffleTapHere.setY(shuffleButtonY);
		shuffleTapHere.setVisibility(View.VISIBLE);
		// Alpha is 0 here, and the BlinkingAnimation started next drives what is drawn.
		shuffleTapHere.setAlpha(0);

		BlinkingAnimation blinkingAnimation = new BlinkingAnimation(shuffleTapHere);
		shuffleTapHere.startAnimation(blinkingAnimation);

	}

	public void hideShuffleTapHere() {

		if(shuffleTapHere == null) return;

		shuffleTapHere.clearAnimation();
		// INVISIBLE keeps the view attached, so showShuffleTapHere can reuse it.
		shuffleTapHere.setVisibility(View.INVISIBLE);

	}

	public void resetShuffleCount() {

		// After this, the next shuffle reports 1 again.
		shuffleCount = 0;

	}

	public void shuffleButtonAction() {

		shuffleCount++;

		// Passes the updated count. The Executor releases the static shuffleInProgress flag that
		// the click handler set.
		subButtonClickListener.onShuffleButtonClick(shuffleCount, new Executor() {

			@Override
			public void execute() {
				shuffleInProgress = false;
			}
		});

	}

    //--------------------------------------------------------------------------
    // Listener
    //--------------------------------------------------------------------------

    private View.OnClickListener frameBanner_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Banner taps go straight to the listener; no in-progress or animation check applies.
            subButtonClickListener.onFrameBannerClick();

        }
    };

    //--------------------------------------------------------------------------
    // Listener
    //--------------------------------------------------------------------------

    /**
	 * Inner interface : 서브 버튼 관련 listener
	 */
	public static interface OnSubButtonClickListener {

		/**
		 * Implementations must run theCompletion when the shuffle finishes, or the shuffle and
		 * reset buttons stay blocked.
		 */
		public void onShuffleButtonClick(int shuffleCount, Executor theCompletion);

		/**
		 * Same contract for reset: running theCompletion clears resetInProgress.
		 */
		public void onAdjustResetButtonClick(Executor theCompletion);

		public void onFrameBannerClick();
		
	}
	
	/**
	 * Inner interface : 비트맵 blurred callback 셋팅하는 listener
	 */
	public static interface BlurBitmapCallback {
		
		/**
		 * Receives the final blurred bitmap from makeBlurLayoutImage; the intermediate bitmaps are
		 * already recycled by then.
		 */
		public void onFinishCreateBlurBitmap(Bitmap theBitmap);
		
	}
	
}
