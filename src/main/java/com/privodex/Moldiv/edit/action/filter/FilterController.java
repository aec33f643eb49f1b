/*
 * Drives the photo-filter editing screen: it builds the quick filter strip, two overlay sliders, a
 * favorite button, a hold-to-compare button and a full-size preview view, and renders the chosen
 * filter onto beforeImage. Choosing a filter from the strip, by a horizontal swipe on the image or
 * through favorites goes through changeCurrentFilter, which reloads the theme's functions and the
 * filter's values, then through process, which renders on the background actionQueue and hands the
 * result to a completion on the main thread. Slider callbacks write straight into the shared
 * PresetFunction objects in seekBarFunctions, so the next process call picks them up.
 * initializedActionController must run before the other methods, since it creates the views, the
 * FilterManager and the thumbnail image that they all rely on; destroy releases them.
 */
package com.privodex.Moldiv.edit.action.filter;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.PinkiePie;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalContext;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.edit.action.ActionController;
import com.privodex.Moldiv.edit.action.filter.ui.FilterListLayout;
import com.privodex.Moldiv.main.filter.FilterManager;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.model.Notice;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.CoordController;
import com.privodex.aimg.edit.manager.ActionInfoManager;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.aimg.engine.model.TextureTransform;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.aimg.engine.preset.edit.PresetFunction;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.app.AppThread;
import com.privodex.av.edit.base.FragmentBase;
import com.privodex.ui.SeekBar;
import com.privodex.ui.filter.FilterItemQuickLayout;
import com.privodex.ui.guide.GuideFilterFavoriteTutorialLayout;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuideTutorialLayout;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.ref.RefTextView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.ui.thumbnail.ThumbnailItemButton;
import com.privodex.util.AssetUtil;
import com.privodex.util.PositionUtil;
import com.pelratec.GlobalInteraction;
import com.pelratec.GlobalStateList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class FilterController extends ActionController
		implements SeekBar.OnEventListener,
		FilterListLayout.OnListener,
		FilterItemQuickLayout.OnEventListener {

	private static final String TAG = "FilterController";

	/**
	 * Horizontal distance, in MotionEvent pixel units, a finger must travel before swipeListener
	 * switches filters.
	 */
	private static final float TOUCH_TOLERANCE = 30.0f;

	/**
	 * Quick strip of filter thumbnails in the function bar; it reports clicks, long clicks and
	 * scrolls back through FilterItemQuickLayout.OnEventListener.
	 */
	private com.privodex.Moldiv.edit.action.filter.ui.FilterItemQuickLayout filterItemQuickLayout;

	/**
	 * Full-size preview layered over the image content; process completions draw into it, and it
	 * is set to null in willHide, which is why every completion checks it for null.
	 */
	private ImageView filterView;
	/**
	 * X of the ACTION_DOWN that starts the current swipe, used as the origin for the tolerance
	 * test.
	 */
	private int firstTouchedX;
	/**
	 * Set once a gesture has switched filters, so that one drag switches only one filter; cleared
	 * on ACTION_UP or ACTION_CANCEL.
	 */
	private boolean swipeEvented;

	private FilterListLayout filterListLayout;

	public FilterController(Context context,
			com.privodex.aimg.edit.action.ActionController.OnActionControllerListener onActionControllerListener,
			com.privodex.aimg.edit.action.ActionController.Adapter adapter) {
		super(context, onActionControllerListener, adapter);
	}

	public static String getActionName() { return GlobalResource.getString("filters"); }

	// ----------------------------------------------------------------
	//   Override -> Laf
	// ----------------------------------------------------------------

	private SeekBar primarySeekBar, secondarySeekBar;

	private ImageView favoriteIconView;

	private ImageView originalButton;

	/**
	 * Side of the square favorite button; getSeekBarWidth also subtracts it, so the sliders leave
	 * room for it.
	 */
	public int getFavoriteButtonWidth() {
		return GlobalResource.getPxInt(52);
	}

	/**
	 * Densities up to 2.0 get 65x65 thumbnails and all other densities get 120x120.
	 */
	public AGSize getThumbnailBitmapSize() {
		if (GlobalFeature.getScreenDensity() <= 2.0f) {
			return new AGSize(65, 65);
		}
		if (GlobalFeature.getScreenDensity() <= 3.0f) {
			return new AGSize(120, 120);
		}
		return new AGSize(120, 120);
	}

	@Override
	public void initializedActionController() {

		// The overlay bar starts hidden; tapping the already-selected filter in the strip toggles
		// it.
		shownOverlayBar = false;
		themes = FilterService.getService().themes;

		// [MENU] 필터 모달 (퀵 메뉴)

		RelativeLayout.LayoutParams filterItemQuickLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(97)
		);
		filterItemQuickLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		{
			// The quick layout must have its listener set before createThumbnailItem, so that item
			// events reach this controller.
			filterItemQuickLayout = (com.privodex.Moldiv.edit.action.filter.ui.FilterItemQuickLayout) LayoutInflater.from(context).inflate(R.layout.filter_item_quick, null);
			filterItemQuickLayout.setLayoutParams(filterItemQuickLayoutParams);
			filterItemQuickLayout.eventListener = this;
			filterItemQuickLayout.createThumbnailItem();
			functionBar.addView(filterItemQuickLayout);
		}

		// 섬네일 이미지 생성 및 필터 매니저

		AGSize thumbSize = getThumbnailBitmapSize();

		// The thumbnail is cropped from beforeSmallImage, so that image must already be set by the
		// base class when this runs.
		thumbnailImage = ImageEngine.createResizeOptimizedAndCrop(beforeSmallImage, thumbSize.width, thumbSize.height);
		// processManager must exist before any process call or changeFunctions, because both use
		// it.
		processManager = new FilterManager();
		processManager.processSmoothingCacheAsync(beforeImage, 0, 0.7f);

		// [LAYOUT] 서브 오버레이바의 슬롭 슬라이더

		Rect seekBarLayoutRect = getSeekBarLayoutRect();

		Drawable bar_on = GlobalResource.getDrawable("bar_on");
		Drawable bar_off = GlobalResource.getDrawable("bar_off");

		// Both drawables take bar_on's intrinsic width and the height of the seek-bar layout, so
		// the on and off tracks line up.
		bar_on.setBounds(0, 0, bar_on.getIntrinsicWidth(), seekBarLayoutRect.height());
		bar_off.setBounds(0, 0, bar_on.getIntrinsicWidth(), seekBarLayoutRect.height());

		// No filter is selected yet, so getSeekBarCount returns 2 here and both sliders are laid
		// out for the two-slider case.
		int seekBarCount = getSeekBarCount();

		Rect primarySeekBarRect = getSeekBarRectWithSeekBarPosition(0, seekBarCount);
		RelativeLayout.LayoutParams primarySeekBarLayoutParams = new RelativeLayout.LayoutParams(
				primarySeekBarRect.width(), primarySeekBarRect.height()
		);
		primarySeekBarLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		primarySeekBar = new SeekBar(context, 0, 1.0f, 0);
		// Tags 1 and 2 mark the sliders; the callbacks tell them apart by comparing identity with
		// primarySeekBar.
		primarySeekBar.setTag(1);
		primarySeekBar.setOnEventListener(this);
		primarySeekBar.setProgressDrawable(bar_on, bar_off);
		primarySeekBar.setLayoutParams(primarySeekBarLayoutParams);
		// Both sliders stay GONE until changeSeekBar shows them for the first selected filter.
		primarySeekBar.setVisibility(View.GONE);

		Rect secondarySeekBarRect = getSeekBarRectWithSeekBarPosition(1, seekBarCount);
		RelativeLayout.LayoutParams secondarySeekBarLayoutParams = new RelativeLayout.LayoutParams(
				secondarySeekBarRect.width(), secondarySeekBarRect.height()
		);
		secondarySeekBarLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		secondarySeekBar = new SeekBar(context, 0, 1.0f, 0);
		secondarySeekBar.setTag(2);
		secondarySeekBar.setOnEventListener(this);
		secondarySeekBar.setProgressDrawable(bar_on, bar_off);
		secondarySeekBar.setLayoutParams(secondarySeekBarLayoutParams);
		secondarySeekBar.setVisibility(View.GONE);

		addSeekBar(primarySeekBar);
		addSeekBar(secondarySeekBar);


		// [BUTTON] 서브 오버레이바 즐겨찾기 버튼

		RelativeLayout.LayoutParams favoriteSeekBarLayoutParams = new RelativeLayout.LayoutParams(
				getFavoriteButtonWidth(), getFavoriteButtonWidth()
		);
		favoriteSeekBarLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// Places the favorite button to the right of the secondary slider, one slider padding
		// away, measured with the two-slider layout.
		favoriteSeekBarLayoutParams.setMargins(secondarySeekBarRect.right + getSeekBarWidthPadding(2), 0, 0, 0);
		favoriteIconView = new ImageView(context);
		favoriteIconView.setLayoutParams(favoriteSeekBarLayoutParams);
		favoriteIconView.setBackground(GlobalResource.getDrawable("filter_favorite_off"));
		favoriteIconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads currentFilter at click time, so the button acts on whichever filter is
				// selected when it is tapped.
				favoriteAction(currentFilter);
			}
		});
		seekBarLayout.addView(favoriteIconView);


		// [BUTTON] 탑 메뉴 오른쪽 버튼 (비교)

		topBar.setRightButton(new ImageView(context), new AGSize(
				GlobalResource.getPxInt(36), GlobalResource.getPxInt(36)
		));
		topBar.rightButton.setImageDrawable(GlobalStateList.getStateListDrawable("top_compare_default"));
		topBar.rightButton.setOnTouchListener(topRightButtonTouchListener);
		originalButton = topBar.rightButton;
		// Comparing needs a rendered filter, so the button stays disabled until
		// changeCurrentFilter enables it.
		originalButton.setEnabled(false);


		// [LAYOUT] 필터의 사진 레이어 추가

		ConstraintLayout.LayoutParams contentLayoutParams = ConstraintLayoutHelper.getParentFitParams();

		filterView = new ImageView(context);
		filterView.setLayoutParams(contentLayoutParams);
		filterView.setScaleType(ImageView.ScaleType.FIT_XY);
		// filterView is added on top of the content, so onBeforeShowBitmap can reveal the original
		// underneath by hiding it.
		imageLayout.contentLayout.addView(filterView);


		// [BUTTON] 바텀 메뉴 리스트 버튼

		bottomBar.centerButton.setOnTouchListener(bottomCenterButtonTouchListener);


		createListLayout();


		// [TUTORIAL] 필터 즐겨찾기

		GuideManager guideManager = GuideManager.getManager();

		// The favorite tutorial is built only when a GuideManager exists, and either the
		// always-show flag is set or its key has not been stored yet; it starts hidden and appears
		// after 600 ms.
		if (guideManager != null) {

			if (GuideManager.staticAlwaysShow) {
				initFilterFavoriteTutorialLayout();
				functionBar.postDelayed(() -> {
					showHideFavoriteTutorial(true, true,false);
				}, 600);
			} else {
				boolean didShow =
						guideManager.getBoolValue(GlobalContext.context(),
								GuideFilterFavoriteTutorialLayout.FILTER_FAVORITE_TUTORIAL_KEY);

				if (!didShow) {
					initFilterFavoriteTutorialLayout();
					functionBar.postDelayed(() -> {
						showHideFavoriteTutorial(true, true,false);
					}, 600);

				}
			}
		}

		// The 50 ms one-shot effect is created once and reused by every occurImpact call.
		if (vibrationEffect == null) {
			vibrationEffect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
		}

	}

	// ----------------------------------------------------------------
	//   Override -> Override
	// ----------------------------------------------------------------

	@Override
	public boolean hasAction() {
		// Counts only sliders that are visible (alpha not 0) and not at 0; single-slider mode sets
		// the secondary's alpha to 0, so a value left on it from an earlier filter is ignored.
		return currentFilter != null &&
				((primarySeekBar.getAlpha() != 0 && primarySeekBar.getValue() != 0) ||
				(secondarySeekBar.getAlpha() != 0 && secondarySeekBar.getValue() != 0));
	}

	protected void actionDidOK() {

		// A filter that passes isFreeAfterInstagram but is not obtained cannot be applied; the
		// quick layout shows its dialog and the base OK flow is skipped.
		if (currentFilter != null && (currentFilter.isFreeAfterInstagram() && !currentFilter.isObtained())) {
			filterItemQuickLayout.showDialogFreeInstagram(currentFilter);
		} else {
			super.actionDidOK();
			PinkiePie.DianePie();
		}

	}

	protected void actionDidOKSendEventWithOptions(HashMap options) {

		// The filter name is stored before the base call so that the event the base sends carries
		// it.
		this.name = currentFilter.name;

		super.actionDidOKSendEventWithOptions(options);

	}

	protected void actionSendLog() {
		// The theme and filter names are upper-cased before logging, for example a theme "warm"
		// and a filter "w1" give category "WARM" and filter "W1".
		String category = currentFilter.getTheme().name.toUpperCase();
		String filter = currentFilter.name.toUpperCase();
		String value = "Category";

		HashMap map = new HashMap();
		map.put(category, filter);

		boolean isDetailAdjust = false;
		boolean isSkinSmoothingAdjust = false;

		PresetFunction smoothing = null;

		// DetailAdjust becomes YES as soon as any slider function differs from its default; the
		// last smoothing slider found is kept for its own key.
		for(PresetFunction function : seekBarFunctions){

			if (function.defaultValue != function.value) {
				isDetailAdjust = true;
			}

			if (function.functionType.contains(PresetFunction.FunctionType.SMOOTHING.asString())) {

				// 사진 필터 스무딩
				smoothing = function;

			}
		}

		Map<String, String> map1 = new HashMap<>();
		map1.put(value, category);
		map1.put("AllFilters", filter);
		map1.put("DetailAdjust", isDetailAdjust ? "YES" : "NO");

		// SkinSmoothingAdjust is logged only when the current theme has a smoothing slider, so the
		// key is absent otherwise.
		if (smoothing != null) {
			isSkinSmoothingAdjust = smoothing.defaultValue != smoothing.value;
			map1.put("SkinSmoothingAdjust", isSkinSmoothingAdjust ? "YES" : "NO");
		}

		// A filter in the favorites category is logged under the category "FAVORITES" rather than
		// its theme name.
		if (filterItemQuickLayout.isExistFavoriteCategory(currentFilter)) {
			map1.put(value, "FAVORITES");
		}

		GlobalLog.logEvent("Filters_Edit", map1);
		GlobalLog.logSubEvent("FiltersCategory_Edit", category, filter);

	}

	// ----------------------------------------------------------------
	//   Override -> Life cycle
	// ----------------------------------------------------------------

	@Override
	public void didShow() {
		super.didShow();

		// The swipe listener is attached only while the controller is shown and is removed again
		// in willHide.
		imageLayout.setOnTouchListener(swipeListener);
		// Until the first render arrives, the preview shows the image layout's current bitmap.
		filterView.setImageDrawable(imageLayout.getBitmapDrawable());

		refreshFilterViewLayout();

	}

	@Override
	public void willHide() {
		imageLayout.setOnTouchListener(null);

		super.willHide();

		// In fade mode the seek bar is hidden in willShow; restoring it here leaves it visible for
		// the next controller.
		if (menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade && useSeekBar()) {
			getBarForPosition(getSeekBarPositionType()).setVisibility(View.VISIBLE);
		}

		// After this point filterView is null, and any render completing later skips drawing into
		// it.
		imageLayout.contentLayout.removeView(filterView);
		filterView = null;

	}

	@Override
	public void willShow() {
		super.willShow();

		if (menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade && useSeekBar()) {
			getBarForPosition(getSeekBarPositionType()).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onResume() {
		// The confirmed flag is cleared right after the dialog so that the thank-you dialog
		// appears once per confirmation.
		if (filterItemQuickLayout.isConfirmedInstagramFilter()) {
			showDialogCompleteInstagram();
			filterItemQuickLayout.setConfirmedInstagramFilter(false);
		}
	}

	@Override
	public boolean onDoBackPressed() {
		// While the filter list is on screen, Back goes to onFilterListLayoutClosed instead of the
		// base handling.
		if (filterListLayout.isShown()) {
			onFilterListLayoutClosed(false, 0.0f);
			return true;
		}
		return super.onDoBackPressed();
	}

	@Override
	public void destroy() {
		// The body runs only while destroyed is false, so a second destroy only reaches
		// super.destroy.
		if (!destroyed) {
			if (filterListLayout != null) {
				filterListLayout.removeAllViews();
			}
			frameView.removeView(filterListLayout);

			processManager.release();

			if (thumbnailImage != null) {
				thumbnailImage.release();
			}

			if (currentFunction != null) {
				currentFunction.release();
			}

			if (seekBarFunctions != null) {
				seekBarFunctions.clear();
				seekBarFunctions = null;
			}

			// Each cached thumbnail bitmap is recycled, so no entry may hold null, and no caller
			// may use these bitmaps after destroy.
			if (!thumbBitmapMap.isEmpty()) {
				for (String key : thumbBitmapMap.keySet()) {
					thumbBitmapMap.get(key).recycle();
				}
				thumbBitmapMap.clear();
			}

			filterItemQuickLayout.destroy();
			destroyFavoriteTutorial();
		}
		super.destroy();
	}

	/**
	 * Themes from FilterService, in the order the swipe and flat-index code walk them.
	 */
	private ArrayList<PresetTheme> themes;

	/**
	 * Selected filter; null until the first selection, which several methods use to mean that
	 * nothing is applied yet.
	 */
	private PresetFilter currentFilter;
	private PresetFunction currentFunction;
	private PresetTheme currentTheme;

	/**
	 * Working copies of the current theme's functions with this filter's values; process renders
	 * with this list.
	 */
	private ArrayList<PresetFunction> currentFunctions;
	/**
	 * Subset of currentFunctions bound to the sliders: index 0 drives primarySeekBar and index 1
	 * drives secondarySeekBar.
	 */
	private ArrayList<PresetFunction> seekBarFunctions;

	/**
	 * Texture placement passed to the texture refresh and into the action options; changeValues
	 * sets it to NONE for texture-type functions.
	 */
	private TextureTransform textureTransform;

	private Image thumbnailImage;

	/**
	 * Bitmaps keyed by string; destroy recycles every value and then clears the map.
	 */
	public HashMap<String, Bitmap> thumbBitmapMap = new HashMap<>();

    private FilterManager processManager;

    private void changeCurrentFilter(PresetFilter newCurrentFilter) {

		// 필터의 테마와 테마 변경

		if (currentTheme != newCurrentFilter.getTheme()) {

			// The theme is looked up by name, ignoring case, when there is none yet or the name
			// differs; if no theme matches, currentTheme keeps its old value.
			if (currentTheme == null || !newCurrentFilter.themeName.equalsIgnoreCase(currentTheme.name)) {
				for (PresetTheme theme : themes) {
					if (theme.name.equalsIgnoreCase(newCurrentFilter.themeName)) {
						currentTheme = theme;
						break;
					}
				}
			}

			// In the favorites theme the sliders come from the filter's own theme, because
			// favorites mix filters from several themes.
			if (currentTheme.name.equalsIgnoreCase("favorites")) {
				changeFunctions(newCurrentFilter.theme);
			} else {
				changeFunctions(currentTheme);
			}

		}

		// changeFunctions must run before changeValues, because changeValues edits the freshly
		// copied currentFunctions and seekBarFunctions.
		if (currentFilter != newCurrentFilter) {
			currentFilter = newCurrentFilter;
			changeValues(currentFilter);
		}

		refreshFavoriteIconView(filterItemQuickLayout.isExistFavoriteCategory(newCurrentFilter));

		originalButton.setEnabled(true);

	}

	@Override
    public HashMap<String, Object> getActionOptions() {
        // The filter and each function are passed through copy() into a new list, so later slider
        // moves edit the live list and not the list stored in these options.
        PresetFilter filter = currentFilter.copy();
		ArrayList<PresetFunction> functions = new ArrayList<>();

		for (PresetFunction function : currentFunctions) {
			functions.add(function.copy());
		}

		HashMap options = new HashMap();
        options.put("filter", filter);
        options.put("functions", functions);
		options.put("textureTransform", textureTransform);

		return options;
    }

	@Override
	public String getInAppKey() {
		return "moldiv.iap002.effect";
	}

	@Override
	public String getInAppAccessPointKey() {
		// The access-point key follows the action manager's name: "beauty" gives BeautyFilters and
		// any other name gives EditFilters.
		if (ActionInfoManager.getManager().name.equals("beauty")) {
			return "BeautyFilters";
		} else {
			return "EditFilters";
		}
	}

	@Override
	public int getInAppBannerType() {
		return InAppBanner.Type.FILTER.ordinal();
	}

	@Override
	public int getInAppBannerViewHeight() {
		return GlobalResource.getPxInt(52);
	}

	@Override
	public boolean useInAppBanner() {
		// The banner is needed only for a selected premium filter whose in-app key is not owned.
		return currentFilter != null && currentFilter.isPremium() && !GlobalPayment.ownedFunctionKey(getInAppKey());
	}

	public void changeInAppBannerWithOldUseInAppBanner(boolean oldUseInAppBanner, float duration, Runnable completion) {

		Notice.hideAllNotice();

		// The banner animates only when the need for it changed: before a fade-in it is made
		// visible at alpha 0, and after a fade-out it is set to GONE.
		if (oldUseInAppBanner != useInAppBanner()) {

			shownInAppBanner = useInAppBanner();

			if (shownInAppBanner) {
				subscriptionBannerLayout.setVisibility(View.VISIBLE);
				subscriptionBannerLayout.setAlpha(0);
			}

			GlobalAnimator.animateViews(duration, new GlobalAnimator.AnimatorsCallback() {
				@Override
				public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs, List<Animator> animators) {
					setRefreshSubviewValueHoldersForInApp(vvhs, animators);
					if (shownInAppBanner) {
						vvhs.add(GlobalAnimator.getVVH(subscriptionBannerLayout, GlobalAnimator.getAlphaHolder(1.0f)));
					} else {
						vvhs.add(GlobalAnimator.getVVH(subscriptionBannerLayout, GlobalAnimator.getAlphaHolder(0.0f)));
					}
				}
			}, new Runnable() {
				@Override
				public void run() {
					if (!shownInAppBanner) {
						subscriptionBannerLayout.setVisibility(View.GONE);
					}
					if (completion != null) {
						completion.run();
					}
				}
			});

		} else {

			// With no change the banner, if shown, just pops, and the completion runs at once
			// rather than after an animation.
			if (shownInAppBanner) {
				subscriptionBannerLayout.animatePopWithCompletion(null);
			}

			if (completion != null) {
				completion.run();
			}

		}

	}

	@Override
	public boolean useFunctionBar() {
		return true;
	}

	@Override
	public int getFunctionBarHeight() {
		return GlobalResource.getPxInt(136);
	}

	@Override
	public boolean useSeekBar() {
		return true;
	}

	@Override
	public int getSeekBarCount() {
		// Before any filter is chosen the count is 2, which matches the layout built in
		// initializedActionController.
		return currentFilter == null ? 2 : seekBarFunctions.size();
	}

	@Override
	public CoordController.BarPositionType getSeekBarPositionType() {
		return CoordController.BarPositionType.OVERLAY;
	}

	@Override
	public boolean useOverlayBar() {
		return true;
	}

	@Override
	public int getOverlayBarHeight() {
		return GlobalResource.getPxInt(38);
	}

	@Override
	public int getSeekBarHeight(int count) {
		return GlobalResource.getPxInt(38);
	}

	@Override
	public AGSize getNoticeMargin() {
		AGSize margin = super.getNoticeMargin();
		if (shownInAppBanner) {
			// While the banner is shown, the notice margin height is reduced by getPxInt(20).
			margin.height -= GlobalResource.getPxInt(20);
		}
		return margin;
	}

	@Override
	public int getSeekBarWidth(int count) {
		// The layout width less the gaps between sliders and the favorite button, split evenly;
		// for example width 1000, padding 20, favorite 156 and count 2 give (1000 - 20 - 156) / 2
		// = 412.
		return (getSeekBarLayoutWidth(count) - getSeekBarWidthPadding(count) * (count - 1) - getFavoriteButtonWidth()) / count;
	}

	// ----------------------------------------------------------------
//   Override -> Override
//   ----------------------------------------------------------------

	@Override
	public void onSeekBarReset(SeekBar seekBar) {

		PresetFunction function;

		// Any slider other than primarySeekBar is taken as the second slider function, so this
		// needs two entries in seekBarFunctions whenever the secondary slider can fire.
		if (seekBar == primarySeekBar) {
			function = seekBarFunctions.get(0);
		} else {
			function = seekBarFunctions.get(1);
		}

		function.value = function.defaultValue;

		seekBar.setValue(function.defaultValue);

		// A reset renders synchronously, so it is queued even while other renders are pending.
		process(false, new Image.Runnable() {
			@Override
			public void run(Image image) {

				if (filterView != null) {
					filterView.setImageBitmap(image.getBitmap(true));
				}

				// Indicators are hidden 0.05 s after the reset render lands.
				AppThread.runAsync(new Runnable() {
					@Override
					public void run() {
						Notice.hideAllIndicators();
					}
				}, 0.05f);

			}
		});

		String value = GlobalResource.getString("reset");
		showNotice(value, getNoticeMargin(), getNoticeInsets(), true, true);

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, float progressValue, int intValue, boolean done) {

		PresetFunction function;

		if (seekBar == primarySeekBar) {
			function = seekBarFunctions.get(0);
		} else {
			function = seekBarFunctions.get(1);
		}

		// The function value is updated before rendering, both during a drag and once it has ended.
		function.value = progressValue;

		// The final callback after a drag ends blocks input until the render finishes. It runs
		// non-async, so process always queues it while actionQueue exists and the completion can
		// end the block.
		if (done) {

			GlobalInteraction.beginIgnoringAllEvents();

			// Smoothing is rendered only when the drag ends; a loading indicator is shown over the
			// content frame and is removed in the completion.
			if (function.functionType.equals(PresetFunction.FunctionType.SMOOTHING.asString())) {

				Notice.hideAllNotice();

				RectF contentParentRect = imageLayout.getContentParentRect();
				Rect frame = new Rect();
				contentParentRect.roundOut(frame);

				int indicatorSize = GlobalResource.getPxInt(33);
				Notice.showIndicatingView((ViewGroup) imageLayout.getParent(), frame, indicatorSize, indicatorSize);

				process(false, new Image.Runnable() {
					@Override
					public void run(Image image) {

						if (filterView != null) {
							filterView.setImageBitmap(image.getBitmap(true));
						}
						Notice.hideAllIndicators();

						GlobalInteraction.endIgnoringAllEvents();
					}
				});

			} else {
				process(false, new Image.Runnable() {
					@Override
					public void run(Image image) {
						if (filterView != null) {
							filterView.setImageBitmap(image.getBitmap(true));
						}
						GlobalInteraction.endIgnoringAllEvents();
					}
				});
				Notice.hideAllNotice();
			}

		} else {

			// Updates during a drag render async and may be dropped. Smoothing is not rendered here,
			// only labelled.
			if (!function.functionType.equals(PresetFunction.FunctionType.SMOOTHING.asString())) {
				process(true, new Image.Runnable() {
					@Override
					public void run(Image image) {
						if (filterView != null) {
							filterView.setImageBitmap(image.getBitmap(true));
						}
					}
				});
			}

			String label = GlobalResource.getString(function.localizableName);
			// Formats the label and the integer value, for example label "X" and intValue 35 give
			// "X +35".
			String value = String.format("%1$s +%2$s", label, String.valueOf(intValue));

			showNotice(value);

		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {

		// Notices are hidden only when the callback reports singleEnded.
		if (singleEnded) {
			Notice.hideAllNotice();
		}

	}

	// ----------------------------------------------------------------
//   Override -> 필터 메뉴 클릭에 대한 처리
//   ----------------------------------------------------------------

	protected View toastDesignView;
	protected Toast toast;

	public void makeToast(String value) {

		// clearToast always leaves toast null, so every call builds a new Toast and inflates a
		// fresh design view.
		clearToast();

		if (toast == null) {

			toast = new Toast(context);
			toastDesignView = LayoutInflater.from(context).inflate(com.privodex.R.layout.av_toast, null);

		}

		SingleLineTextView singleLineText = toastDesignView.findViewById(com.privodex.R.id.av_rounded_toast_text);
		RefTextView multiLineText = toastDesignView.findViewById(com.privodex.R.id.av_rounded_toast_multi_line_text);

		// Text with a newline goes to the multi-line view and the single-line view is hidden; any
		// other text does the opposite.
		if (value.contains("\n")) {
			if (multiLineText != null) {
				multiLineText.setText(value);
				multiLineText.setVisibility(View.VISIBLE);
			}
			if (singleLineText != null) {
				singleLineText.setVisibility(View.GONE);
			}
		} else {
			if (singleLineText != null) {
				singleLineText.setText(value);
				singleLineText.setVisibility(View.VISIBLE);
			}
			if (multiLineText != null) {
				multiLineText.setVisibility(View.GONE);
			}
		}

		toast.setGravity(Gravity.BOTTOM, 0, getToastOffsetY());
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastDesignView);
		toast.show();
	}

	public void clearToast() {

		if (toast != null) {
			// The view is made transparent before cancel, so the old toast does not linger visibly
			// while the new one appears.
			toast.getView().setAlpha(0);
			toast.cancel();
			toast = null;
		}

	}

	private int getToastOffsetY() {
		// Stacks the bars below the toast: for example bottom 150 + 14 + function bar 408 = 572,
		// plus the seek-bar layout's height when the overlay bar is shown and getPxInt(64) when
		// the banner is shown.
		int offsetY = bottomBar.getMeasuredHeight() + 14 + functionBar.getMeasuredHeight();
		if (shownOverlayBar) {
			offsetY += seekBarLayout.getMeasuredHeight();
		}
		if (shownInAppBanner) {
			offsetY += GlobalResource.getPxInt(64);
		}
		return offsetY;
	}

	private VibrationEffect vibrationEffect;


	@Override
	public void onFilterQuickCategoryClicked(FilterItemQuickLayout quickLayout, PresetTheme theme) {

	}

	@Override
	public void onFilterListLayoutClicked(int themeIndex, int filterIndex) {

	}

	@Override
	public void onFilterListLayoutClosed(boolean didChangeFilter, float duration) {

	}

	@Override
	public void onFilterListLayoutEnded(boolean visibility) {

	}



	@Override
	public void onFilterQuickItemLongClicked(FilterItemQuickLayout quickLayout, PresetFilter filter) {

		// A long click adds or removes the filter as a favorite and dismisses the favorite
		// tutorial, since the user has now done what it points to.
		favoriteAction(filter);
		removeFavoriteTutorial();

	}

	@Override
	public void onFilterQuickScroll(FilterItemQuickLayout quickLayout) {

		removeFavoriteTutorial();

	}

    @Override
    public void onFilterQuickItemClicked(FilterItemQuickLayout quickLayout, PresetFilter filter) {

		// Tapping the filter that is already selected toggles the overlay bar rather than
		// re-rendering; input is blocked until the 0.3 s animation ends.
		if (currentFilter != null && currentFilter.name.equalsIgnoreCase(filter.name)) {

			shownOverlayBar = !shownOverlayBar;

			GlobalInteraction.beginIgnoringAllEvents();

			// In fade mode the bar must be visible before it fades in; it is made INVISIBLE only
			// after a fade-out completes.
			if (menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade && shownOverlayBar) {
				overlayBar.setVisibility(View.VISIBLE);
			}

			GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
				@Override
				public void animatorsAnimateView(List vvhs, List animators) {
					if (menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade) {
						vvhs.add(GlobalAnimator.getVVH(overlayBar, GlobalAnimator.getAlphaHolder(
								shownOverlayBar ? 1 : 0
						)));
					} else {
						// In slide mode the bar moves to the top of the rectangle it will have in
						// the new state, which is why the flags are passed negated.
						Rect willSetOverlayBarRect = getOverlayBarRect(!shownOverlayBar, !shownBottomBar, !shownInAppBanner);
						vvhs.add(GlobalAnimator.getVVH(overlayBar, GlobalAnimator.getTranslationYHolder(
										willSetOverlayBarRect.top
								)));
					}
				}
			}, new Runnable() {
				@Override
				public void run() {
					if (menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade && !shownOverlayBar) {
						overlayBar.setVisibility(View.INVISIBLE);
					}
					GlobalInteraction.endIgnoringAllEvents();
				}
			});

			// The banner follows the overlay bar so that it stays just above whatever bars remain.
			final Rect rectForBannerView =  getInAppBannerReferenceRectWithNotOverlayBarsHidden(true, !shownOverlayBar, !shownSubOverlayBar);

			if (subscriptionBannerLayout != null) {
				subscriptionBannerLayout.animateTranslationY(
						shownOverlayBar, rectForBannerView.top, 300
				);
			}

		} else {

			// The banner state is read before the filter changes, so
			// changeInAppBannerWithOldUseInAppBanner can tell whether it must animate.
			boolean oldUseInAppBanner = useInAppBanner();

			GlobalInteraction.beginIgnoringAllEvents();

			changeCurrentFilter(filter);
			changeInAppBannerWithOldUseInAppBanner(oldUseInAppBanner, 0.3f, new Runnable() {
				@Override
				public void run() { }
			});

			// A filter change renders synchronously, so it is always queued; the completion lays
			// out the sliders for the new filter and ends the input block.
			process(false, false, new Image.Runnable() {
				@Override
				public void run(Image image) {

					showNoticeFilterAtCenter();
					changeSeekBar(false, null);

					if (image != null && filterView != null) {
						filterView.setImageBitmap(image.getBitmap(true));
					}

					GlobalInteraction.endIgnoringAllEvents();

				}
			});

		}

		// The selected badge is refreshed in both branches.
		filterItemQuickLayout.refreshSelectedItemBadge(filter);

		removeFavoriteTutorial();

    }

	@Override
	public void addedFavoriteFilterItem(FilterItemQuickLayout quickLayout, boolean isRemove) {

		String value = GlobalResource.getString("filters_add_favorites");
		makeToast(value);
	}

	@Override
	public void alertNotAddFavoriteFilterItem(FilterItemQuickLayout quickLayout) {

		String value = GlobalResource.getString("filters_max_favorites");
		makeToast(value);
	}

	// ----------------------------------------------------------------
	//   Action
	// ----------------------------------------------------------------

	private boolean cacheShownOverlayBar = false;


	@Override
	public void onBeforeShowBitmap() {
		super.onBeforeShowBitmap();
		// Hiding filterView uncovers the unfiltered content below it while the compare button is
		// held.
		filterView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onBeforeHideBitmap() {
		super.onBeforeHideBitmap();
		filterView.setVisibility(View.VISIBLE);
	}

	// ----------------------------------------------------------------
//   Action
//   ----------------------------------------------------------------

	private void process(boolean async, Image.Runnable completion) {
		// The two-argument form passes true for sync.
		process(async, true, completion);
	}

	private void process(boolean async, boolean sync, Image.Runnable completion) {

		Image targetImage = beforeImage;

		// Each call takes a new sequence number; an async task whose number is no longer the
		// latest returns without rendering, so during a drag only the newest frame is drawn.
		actionQueueCount++;

		AtomicBoolean refAsync = new AtomicBoolean(async);
		AtomicInteger refActionQueueCount = new AtomicInteger(actionQueueCount);

		Runnable runnable = new Runnable() {
			@Override
			public void run() {

				// Sync tasks always render, whatever their sequence number.
				if (refAsync.get() && refActionQueueCount.get() != actionQueueCount) {
					return;
				}

				AtomicReference<Image> refResultImage = new AtomicReference<>();

				// currentFilter is read when the task runs on the queue, not when process was
				// called, so a task renders whichever filter is current at that moment.
				if (currentFilter.isNormalFilter()) {
					// Normal filter: the source bitmap is used unchanged
					refResultImage.set(new Image(targetImage.getBitmap(false), true));
					// The completion gets the image on the main thread and the image is released
					// right after it returns, so a completion must not keep the Image.
					AppThread.runAsyncOnMain(new Runnable() {
						@Override
						public void run() {

							if (completion != null) {
								completion.run(refResultImage.get());
							}

							if (refResultImage.get() != null) {
								refResultImage.get().release();
							}

						}
					});
					return;
				}

				// Renders from currentFunctions, which the slider callbacks change in place.
				refResultImage.set(processManager.createProcessedImage(targetImage, currentFilter, currentFunctions, true, false));

				AppThread.runAsyncOnMain(new Runnable() {
					@Override
					public void run() {

						if (completion != null) {
							completion.run(refResultImage.get());
						}

						if (refResultImage.get() != null) {
							refResultImage.get().release();
						}

					}
				});

			}
		};

		// With no actionQueue nothing is run and the completion is never called.
		if (actionQueue != null) {

			if (async) {
				// An async task is submitted only when at most one task is queued or running (task
				// count minus completed count); otherwise that frame is dropped, and a later async
				// call or the final sync call renders it.
				if ((int) (actionQueue.getTaskCount() - actionQueue.getCompletedTaskCount()) <= 1) {
					actionQueue.execute(runnable);
				}
			} else {
				actionQueue.execute(runnable);
			}

		}

	}

	/**
	 * Renders a result from the options built by getActionOptions with a temporary FilterManager
	 * that is released before returning; textures are refreshed at ORIGINAL size here, while the
	 * live preview uses PREVIEW.
	 */
	public static Image createProcessedImage(Context context, Image beforeImage, HashMap<String, Object> adjustingOptions, HashMap<String, Object> options) {

		PresetFilter filter = (PresetFilter) options.get("filter");
		ArrayList<PresetFunction> functions = (ArrayList<PresetFunction>) options.get("functions");
		Image maskImage = (Image) options.get("maskImage");
		TextureTransform textureTransform = (TextureTransform) options.get("textureTransform");
        ArrayList<Bitmap> textureBitmaps = null;

		// Texture, light-leak, TTV and film-grain functions each refresh their texture; the
		// returned bitmap list is passed back in, so it builds up across the loop.
		for(PresetFunction function : functions){

			if (function.functionType.equals(PresetFunction.FunctionType.TEXTURE.asString())||
					function.functionType.equals(PresetFunction.FunctionType.LIGHT_LEAK.asString()) ||
					function.functionType.equals(PresetFunction.FunctionType.TTV.asString()) ||
					function.functionType.equals(PresetFunction.FunctionType.FILM_GRAIN.asString())) {

			    textureBitmaps = FilterManager.refreshTextureWithFilter(filter, function, AssetUtil.BitmapType.ORIGINAL, textureTransform, textureBitmaps);

			}
		}

		FilterManager processManager = new FilterManager();
		Image resultImage = processManager.createProcessedImage(beforeImage, filter, functions, false, false);
		processManager.release();

		return resultImage;

	}

	// ----------------------------------------------------------------
	//   changeValues
	// ----------------------------------------------------------------

	private void changeFunctions(PresetTheme theme) {

		// Each theme switch starts from the theme's functions copied at default values; the first
		// one becomes currentFunction.
		currentFunctions = theme.copyFunctionsDefaultValue();
		currentFunction = currentFunctions.get(0);

		seekBarFunctions = theme.sliderFunctionsWithFunctions(currentFunctions);

		// 슬라이더 기능의 밸류 초기화
		for (PresetFunction function : seekBarFunctions) {
			// Slider functions start with empty value dictionaries, and the manager's caches are
			// cleared because they belong to the previous theme.
			function.valueDict.clear();
		}

		processManager.clearCaches(false);

	}

	private void changeValues(PresetFilter filter) {

		// Functions Value, SliderFunctions 변경

		if (currentFilter.useFunctionValues()) {
			// A filter can override a function's default: for example a default of 0.5 with a
			// filter value of 0.6 sets both default and value to 0.6, while a matching default
			// leaves the user's current value as it is.
			for (int i = 0; i < currentFunctions.size(); i++) {

				PresetFunction function = currentFunctions.get(i);
				if (currentFilter.useFunctionValues(function.functionCode)) {

					float targetDefaultValue = currentFilter.getFunctionValueAtFunctionCode(function.functionCode);
					if (function.defaultValue != targetDefaultValue) {
						function.defaultValue = targetDefaultValue;
						function.value = targetDefaultValue;
					}

				}
			}
		}

		// Slider Types 적용: SeekBar에 대응할 기능 정보 생성 (Types가 지정되어 있을 때만!)

		if (currentFilter.useSliderTypes()) {

			ArrayList<PresetFunction> newSeekBarFunctions = currentTheme.sliderFunctionsWithFunctions(currentFunctions, filter.sliderTypeList);

			boolean isChengedSlider = false;

			// The slider set counts as changed when the count differs or any position holds a
			// different function type.
			if (seekBarFunctions.size() != newSeekBarFunctions.size()) {
				isChengedSlider = true;
			}

			if (!isChengedSlider) {
				for (int i = 0; i < newSeekBarFunctions.size(); i++) {
					PresetFunction f1 = newSeekBarFunctions.get(i);
					PresetFunction f2 = seekBarFunctions.get(i);
					if (!f1.functionType.equals(f2.functionType)) {
						isChengedSlider = true;
					}
				}
			}

			// 슬라이더가 변경되었으면, 기존의 기능 밸류 값 유지하기

			if (isChengedSlider) {

				// A new slider function not on the old sliders starts at its default, then takes
				// the value of the last old slider for which isSimilar matches, so a similar
				// adjustment carries over.
				for (PresetFunction newFunction : newSeekBarFunctions) {
					if (seekBarFunctions.indexOf(newFunction) == -1) {
						newFunction.value = newFunction.defaultValue;
						for (PresetFunction oldFunction : seekBarFunctions) {
							if (oldFunction.isSimilar(newFunction.functionType)) {
								newFunction.value = oldFunction.value;
							}
						}
					}
				}

				processManager.clearCaches(false);

				seekBarFunctions = newSeekBarFunctions;

				// Functions that no longer sit on any slider go back to initValue, so a value left
				// by a hidden slider cannot affect the render.
				for (PresetFunction function : currentFunctions) {
					if (newSeekBarFunctions.indexOf(function) == -1) {
						function.value = function.initValue;
					}
				}

			}

		}

		// filter.isResetValues() 에 따른 Value 초기화

		if (currentFilter.isResetValues()) {
			for (PresetFunction function : seekBarFunctions) {
				function.value = function.defaultValue;
			}
		}

		for (PresetFunction function : seekBarFunctions) {

			if (function.functionType.equals(PresetFunction.FunctionType.TEXTURE.asString())) {
			} else if (function.functionType.equals(PresetFunction.FunctionType.LIGHT_LEAK.asString())) {
			} else if (function.functionType.equals(PresetFunction.FunctionType.FILM_GRAIN.asString())) {
			} else if (function.functionType.equals(PresetFunction.FunctionType.TTV.asString())) {
			} else {
			}

		}


		ArrayList<Bitmap> textureBitmaps = null;

		for(PresetFunction function : currentFunctions){

			if (function.functionType.equals(PresetFunction.FunctionType.TEXTURE.asString())||
					function.functionType.equals(PresetFunction.FunctionType.LIGHT_LEAK.asString()) ||
					function.functionType.equals(PresetFunction.FunctionType.FILM_GRAIN.asString()) ||
					function.functionType.equals(PresetFunction.FunctionType.TTV.asString())) {

				// Texture placement is reset to NONE before each texture refresh for the preview.
				textureTransform = TextureTransform.NONE;

				textureBitmaps = FilterManager.refreshTextureWithFilter(currentFilter, function, AssetUtil.BitmapType.PREVIEW, textureTransform, textureBitmaps);

			}

			// 스무딩, 강도, 선명도를 제외한 기능의 캐시 정리

			if (function.functionType.equals(PresetFunction.FunctionType.SMOOTHING.asString())) {

			} else if (function.functionType.equals(PresetFunction.FunctionType.STRENGTH.asString())) {

			} else if (function.functionType.equals(PresetFunction.FunctionType.CLARITY.asString())) {

			} else {

				// Caches are kept for smoothing, strength and clarity and cleared for every other
				// function, so those functions are recomputed with the new values.
				processManager.clearCacheWithFunction(function);
			}

		}

	}

	// ----------------------------------------------------------------
	//   changeSeekBar
	// ----------------------------------------------------------------

	private void changeSeekBar(boolean animated, Runnable completion) {

		// The seek-bar layout is resized first, because the slider rectangles are computed for the
		// current slider count.
		int seekBarCount = getSeekBarCount();

		Rect seekBarLayoutRect = getSeekBarLayoutRect();
		RelativeLayout.LayoutParams seekBarLayoutParams = (RelativeLayout.LayoutParams) seekBarLayout.getLayoutParams();
		seekBarLayoutParams.width = seekBarLayoutRect.width();
		seekBarLayoutParams.height = seekBarLayoutRect.height();
		seekBarLayoutParams.setMargins(seekBarLayoutRect.left, seekBarLayoutRect.top, 0, 0);
		seekBarLayout.setLayoutParams(seekBarLayoutParams);

		float secondaryAlpha;

		// Exactly two slider functions show both sliders; any other count lays out the primary
		// slider alone and hides the secondary with GONE and alpha 0, and seekBarFunctions must
		// hold at least one entry.
		if (seekBarFunctions.size() == 2) {

			PresetFunction primaryFunction = seekBarFunctions.get(0);
			Drawable primaryThumb = GlobalResource.getDrawable(primaryFunction.seekBarThumbName);
			Rect primarySeekBarRect = getSeekBarRectWithSeekBarPosition(0, seekBarCount);
			RelativeLayout.LayoutParams primaryLayoutParams = (RelativeLayout.LayoutParams) primarySeekBar.getLayoutParams();
			primaryLayoutParams.width = primarySeekBarRect.width();
			primaryLayoutParams.setMargins(primarySeekBarRect.left, primarySeekBarRect.top, 0, 0);
			primarySeekBar.setThumb(primaryThumb);
			// Half the thumb's width is used as the offset, so the thumb is centred on the track's
			// ends.
			primarySeekBar.setThumbOffset(primaryThumb.getIntrinsicWidth() / 2);
			// The slider range and position come from the function's minimum, maximum and current
			// value.
			primarySeekBar.updateSeekBarValue(primaryFunction.minimumValue, primaryFunction.maximumValue, primaryFunction.value);
			primarySeekBar.setLayoutParams(primaryLayoutParams);
			primarySeekBar.setVisibility(View.VISIBLE);

			PresetFunction secondaryFunction = seekBarFunctions.get(1);
			Drawable secondaryThumb = GlobalResource.getDrawable(secondaryFunction.seekBarThumbName);
			Rect secondarySeekBarRect = getSeekBarRectWithSeekBarPosition(1, seekBarCount);
			RelativeLayout.LayoutParams secondaryLayoutParams = (RelativeLayout.LayoutParams) secondarySeekBar.getLayoutParams();
			secondaryLayoutParams.width = secondarySeekBarRect.width();
			secondaryLayoutParams.setMargins(secondarySeekBarRect.left, secondarySeekBarRect.top, 0, 0);
			secondarySeekBar.setThumb(secondaryThumb);
			secondarySeekBar.setThumbOffset(secondaryThumb.getIntrinsicWidth() / 2);
			secondarySeekBar.updateSeekBarValue(secondaryFunction.minimumValue, secondaryFunction.maximumValue, secondaryFunction.value);
			secondarySeekBar.setLayoutParams(secondaryLayoutParams);
			secondarySeekBar.setVisibility(View.VISIBLE);

			secondaryAlpha = 1.0f;

		} else {

			PresetFunction primaryFunction = seekBarFunctions.get(0);
			Drawable primaryThumb = GlobalResource.getDrawable(primaryFunction.seekBarThumbName);
			Rect primarySeekBarRect = getSeekBarRectWithSeekBarPosition(0, seekBarCount);
			RelativeLayout.LayoutParams primaryLayoutParams = (RelativeLayout.LayoutParams) primarySeekBar.getLayoutParams();
			primaryLayoutParams.width = primarySeekBarRect.width();
			primaryLayoutParams.setMargins(primarySeekBarRect.left, primarySeekBarRect.top, 0, 0);
			primarySeekBar.setThumb(primaryThumb);
			primarySeekBar.setThumbOffset(primaryThumb.getIntrinsicWidth() / 2);
			primarySeekBar.updateSeekBarValue(primaryFunction.minimumValue, primaryFunction.maximumValue, primaryFunction.value);
			primarySeekBar.setLayoutParams(primaryLayoutParams);
			primarySeekBar.setVisibility(View.VISIBLE);

			Rect secondarySeekBarRect = getSeekBarRectWithSeekBarPosition(1, seekBarCount);
			RelativeLayout.LayoutParams secondaryLayoutParams = (RelativeLayout.LayoutParams) secondarySeekBar.getLayoutParams();
			secondaryLayoutParams.width = secondarySeekBarRect.width();
			secondaryLayoutParams.setMargins(secondarySeekBarRect.left, secondarySeekBarRect.top, 0, 0);
			secondarySeekBar.setLayoutParams(secondaryLayoutParams);
			secondarySeekBar.setVisibility(View.GONE);

			secondaryAlpha = 0.0f;

		}

		// The animated path fades only the sliders whose alpha differs from the target and runs
		// the completion when the animation ends; otherwise alphas are set at once and the
		// completion runs right away.
		if (animated) {

			final float willSetSecondarySliderAlpha = secondaryAlpha;

			GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
				@Override
				public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs, List<Animator> animators) {
					if (1.0f != primarySeekBar.getAlpha()) {
						vvhs.add(GlobalAnimator.getVVH(primarySeekBar, GlobalAnimator.getAlphaHolder(1.0f)));
					}
					if (willSetSecondarySliderAlpha != secondarySeekBar.getAlpha()) {
						vvhs.add(GlobalAnimator.getVVH(secondarySeekBar, GlobalAnimator.getAlphaHolder(willSetSecondarySliderAlpha)));
					}
				}
			}, new Runnable() {
				@Override
				public void run() {
					if (completion != null) {
						completion.run();
					}
				}
			});

		} else {

			primarySeekBar.setAlpha(1.0f);
			secondarySeekBar.setAlpha(secondaryAlpha);

			if (completion != null) {
				completion.run();
			}

		}

	}



	// ----------------------------------------------------------------
	//   RefreshFavoriteIconView
	// ----------------------------------------------------------------

	protected void refreshFavoriteIconView(boolean isFavoriteCategory) {

		if (isFavoriteCategory) {
			favoriteIconView.setBackground(GlobalResource.getDrawable("filter_favorite_on"));
		} else {
			favoriteIconView.setBackground(GlobalResource.getDrawable("filter_favorite_off"));
		}

	}

	// ----------------------------------------------------------------
	//   Favorite Action
	// ----------------------------------------------------------------

	protected void favoriteAction(PresetFilter favoriteFilter) {

		// A filter gated the same way as in actionDidOK shows the dialog instead of being added;
		// otherwise the quick layout adds or removes it as a favorite.
		if (favoriteFilter.isFreeAfterInstagram() && !favoriteFilter.isObtained()) {
			filterItemQuickLayout.showDialogFreeInstagram(favoriteFilter);
		} else {
			filterItemQuickLayout.addOrRemoveFavoriteFilterItem(favoriteFilter, true);
		}

		// The star reflects the current filter after the change, which can differ from the filter
		// that was long-pressed.
		if (currentFilter != null) {
			refreshFavoriteIconView(filterItemQuickLayout.isExistFavoriteCategory(currentFilter));
		}

		// The device vibrates in both branches.
		occurImpact();

	}

	// 인스타광고 필터 적용 후 알림
	private void showDialogCompleteInstagram() {

		String title = GlobalResource.getString("thank_you");

		FragmentBase.showDialog(context, title, null, GlobalResource.getString("ok"), null, null
				, null);

	}


	protected void occurImpact() {

		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		// Vibrates only when the service exists and reports a vibrator.
		if (v != null) {
			boolean isV = v.hasVibrator();
			if (isV) {
				v.vibrate(vibrationEffect);
			}
		}
	}

	private GuideFilterFavoriteTutorialLayout guideFilterFavoriteTutorialLayout;

	private void initFilterFavoriteTutorialLayout() {

		guideFilterFavoriteTutorialLayout = new GuideFilterFavoriteTutorialLayout(context);
		ConstraintLayout.LayoutParams layoutParams = new Constraints.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
		layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
		layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
		layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
		guideFilterFavoriteTutorialLayout.setLayoutParams(layoutParams);
		// The tutorial fills the stage and starts hidden; the delayed call in
		// initializedActionController later shows it.
		stageLayout.addView(guideFilterFavoriteTutorialLayout);

		if (guideFilterFavoriteTutorialLayout != null) {
			showHideFavoriteTutorial(false, false,false);
		}

	}

	private void removeFavoriteTutorial() {

		if (guideFilterFavoriteTutorialLayout != null) {

			String key = GuideFilterFavoriteTutorialLayout.FILTER_FAVORITE_TUTORIAL_KEY;

			boolean needTutorial = GuideTutorialLayout.needsToShowTutorial(key);
			// The tutorial is hidden, marked completed and dropped only while its key still needs
			// showing; otherwise the reference stays until destroyFavoriteTutorial.
			if (needTutorial) {

				guideFilterFavoriteTutorialLayout.showHideLayout(false, false,true);

				GuideTutorialLayout.completeTutorial(key);
				guideFilterFavoriteTutorialLayout = null;

			}

		}

	}

	public void destroyFavoriteTutorial() {

		if (guideFilterFavoriteTutorialLayout != null) {
			guideFilterFavoriteTutorialLayout.destroy();
			guideFilterFavoriteTutorialLayout = null;
		}

	}

	/**
	 * Shows or hides only while the tutorial is still pending.
	 */
	private void showHideFavoriteTutorial(boolean shown, boolean animated, boolean showAgain) {

		if (guideFilterFavoriteTutorialLayout != null) {
			boolean needTutorial = GuideTutorialLayout.needsToShowTutorial(GuideFilterFavoriteTutorialLayout.FILTER_FAVORITE_TUTORIAL_KEY);

			if (needTutorial) {
				guideFilterFavoriteTutorialLayout.showHideLayout(shown, animated, showAgain);
			}
		}

	}


	// ----------------------------------------------------------------
	//   Refresh
	// ----------------------------------------------------------------

	private void refreshFilterViewLayout() {
	}

	private void createListLayout() {

		RelativeLayout.LayoutParams frameLayoutLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
		);

		filterListLayout = new FilterListLayout(context);
		filterListLayout.setLayoutParams(frameLayoutLayoutParams);
		filterListLayout.setOnListener(this);
		// The list layout sits on frameView, and destroy removes it from there.
		frameView.addView(filterListLayout);
	}

	private void thumbnailBarAnimateView(View view) {
		((ThumbnailItemButton) view).getAnimateWithCompletion(view, null).start();
	}

	private void thumbnailBarAnimateView(View view, float buttonWidthRatio, float labelHeightRatio, Runnable completion) {

		((ThumbnailItemButton) view).getAnimateWithCompletion(view, buttonWidthRatio, labelHeightRatio, completion).start();

	}


	// ----------------------------------------------------------------
	//   Switching Swipe
	// ----------------------------------------------------------------

	private void swipeFilter(PresetTheme theme, PresetFilter filter) {

		// Finds the filter's index in the strip as if all themes were one list: for example theme
		// sizes 4 and 5 with the filter at position 2 of the second theme give 4 + 2 = 6; a filter
		// found in no theme gives the total count.
		int index = 0;

		for (PresetTheme reTheme : themes) {
			int i = reTheme.filters.indexOf(filter);
			if (i != -1) {
				index += i;
				break;
			}
			index += reTheme.filters.size();
		}

		// The strip scrolls, selects and animates to that flat index so that it matches the
		// swiped-to filter.
		filterItemQuickLayout.syncMoveScrollToCenter(index, true);
		filterItemQuickLayout.changeSelectedItemWithIndex(index);
		filterItemQuickLayout.animateCategoryItemTogether(filter, index, true);

		boolean oldUseInAppBanner = useInAppBanner();

		changeCurrentFilter(filter);
		changeInAppBannerWithOldUseInAppBanner(oldUseInAppBanner, 0.3f, new Runnable() {
			@Override
			public void run() {

			}
		});

		// Swipe renders are async and can be dropped in favour of a newer swipe.
		process(true, false, new Image.Runnable() {
			@Override
			public void run(Image image) {

				showNoticeFilterAtCenter();
				changeSeekBar(false, null);

				if (filterView != null) {
					filterView.setImageBitmap(image.getBitmap(true));
				}

			}
		});

		//     스와이프로 필터 전환이 일어나면 로그를 전송합니다.
		if (ActionInfoManager.getManager().name.equals("photo")) {
			GlobalLog.logEvent("Filters_Edit", GlobalLog.getParams("Shuffle", "FilterShuffle"));
		} else {
			GlobalLog.logEvent("BeautyFilters", GlobalLog.getParams("Shuffle", "BeautyFiltersShuffle"));
		}

		removeFavoriteTutorial();

	}

	private void showNoticeFilterAtCenter() {

		HashMap options = new HashMap();
		// Tablets get a 600 wide notice, other screens 300, both passed through getPxInt.
		options.put("width", GlobalResource.getPxInt(GlobalFeature.getScreenType().isTablet() ? 600 : 300));
		options.put("height", GlobalResource.getPxInt(60));
		options.put("titleLabelHeight", GlobalResource.getPxInt(40));
		options.put("descriptionLabelHeight", GlobalResource.getPxInt(20));
		options.put("descriptionPosition", 1);
		options.put("titleLabelFont", GlobalResource.getPx(26));
		options.put("descriptionLabelFont", GlobalResource.getPx(17.5f));

		showNoticeAtCenter(currentFilter.name.toUpperCase(), currentFilter.getTheme().name.toUpperCase(), options);
	}


	// ----------------------------------------------------------------
	//   TouchListener
	// ----------------------------------------------------------------

	private View.OnTouchListener topRightButtonTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// Hold to compare: ACTION_DOWN hides the filtered view and ACTION_UP or ACTION_CANCEL
			// shows it again.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					view.setSelected(true);
					onBeforeShowBitmap();

					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:

					view.setSelected(false);
					onBeforeHideBitmap();

					break;
			}

			// Returning true keeps the following move and up events coming to this listener.
			return true;
		}
	};

	private View.OnTouchListener bottomCenterButtonTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					bottomBar.centerButtonDown();
					break;

				case MotionEvent.ACTION_UP:

					bottomBar.centerButtonUp();

					// A click counts only when the finger is lifted inside the button's bounds.
					if (new RectF(0, 0, view.getWidth(), view.getHeight()).contains(event.getX(), event.getY())) {
						bottomBarCenterButtonClicked(view);
					}

					break;
			}

			return true;
		}
	};

	private void bottomBarCenterButtonClicked(View view) {
		if (currentFilter != null) {
			showNoticeFilterAtCenter();
		}
	}

	private View.OnTouchListener swipeListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// Returning false with no filter selected lets the image layout handle the touch
			// itself.
			if (currentFilter == null) {
				return false;
			}

			int action = event.getAction();
			int touchedX = (int) event.getX();

			switch (action) {
				case MotionEvent.ACTION_DOWN: {

					if (swipeEvented) {
						return true;
					}

					firstTouchedX = touchedX;

					break;
				}
				case MotionEvent.ACTION_MOVE: {

					if (swipeEvented) {
						return true;
					}

					float touchedDiff = firstTouchedX - touchedX;
					float absValue = Math.abs(touchedDiff);

					if (absValue > TOUCH_TOLERANCE) {

						swipeEvented = true;

						int currentThemeIndex = themes.indexOf(currentTheme);
						int currentFilterIndex = currentTheme.filters.indexOf(currentFilter);

						// A negative difference means the finger moved right, which selects the
						// previous filter; moving left selects the next one.
						if (touchedDiff < 0) {
							currentFilterIndex--;
						} else {
							currentFilterIndex++;
						}

						// Stepping past either end of a theme wraps into the neighbouring theme:
						// for example before filter 0 of theme 0 comes the last filter of the last
						// theme, and after the last filter of the last theme comes filter 0 of
						// theme 0.
						if (currentFilterIndex < 0) {
							if (currentThemeIndex == 0) {
								currentThemeIndex = themes.size() - 1;
							} else {
								currentThemeIndex--;
							}
							currentFilterIndex = themes.get(currentThemeIndex).filters.size() - 1;
						} else if (currentFilterIndex >= currentTheme.filters.size()) {
							if (currentThemeIndex == themes.size() - 1) {
								currentThemeIndex = 0;
							} else {
								currentThemeIndex++;
							}
							currentFilterIndex = 0;
						}

						if (currentThemeIndex >= themes.size()) {
							currentThemeIndex = 0;
						}

						// The target filter may sit in a different theme from currentTheme;
						// changeCurrentFilter, called from swipeFilter, reloads that theme's
						// functions.
						swipeFilter(themes.get(currentThemeIndex), themes.get(currentThemeIndex).filters.get(currentFilterIndex));

					}

					break;
				}
				case MotionEvent.ACTION_UP: {
					swipeEvented = false;
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					swipeEvented = false;
					break;
				}

			}

			return true;
		}
	};

}
