/*
 * Builds and runs the home screen as a RelativeLayout. A white stage holds a top area and a bottom
 * menu, both sized from the content size. The top area has a promotion image and, when ads are
 * enabled, a native ad banner over it. Menu clicks launch capture, collage or gallery activities,
 * present the shop or settings overlays, or open external apps and web pages. The constructor must
 * call init before initAdView, because the ad view is added into topLayout. A one-shot layout
 * listener then calls viewDidAppear, which may run the splash animation, present the shop once,
 * and add a tap-here guide. Calls to GlobalInteraction.beginIgnoringAllEvents are each paired with
 * an end call in a later completion callback, so input stays blocked while a transition runs.
 */
package com.privodex.Moldiv.main.home.legacy;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.PinkiePie;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.collage.CollageFeature;
import com.privodex.Moldiv.edit.BeautyCaptureActivity;
import com.privodex.Moldiv.edit.PhotoCaptureActivity;
import com.privodex.Moldiv.main.setting.SettingLayout;
import com.privodex.Moldiv.main.shop.ShopUpgradeControl;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdId;
import com.privodex.payment.ad.AdLocation;
import com.privodex.payment.ad.banner.AdNativeMediumBanner;
import com.privodex.payment.inapp.InAppServiceEvent;
import com.privodex.payment.view.PaymentView;
import com.privodex.support.gallery.GalleryActivity;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuideTapHereView;
import com.privodex.util.AssetUtil;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.ui.ControlBaseLayout;
import com.pelratec.glio.capture.GLIOCaptureActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class HomeLegacyView extends RelativeLayout implements HomeLegacyMenuView.OnMenuClickListener,
		ShopView.OnListener,
		AdNativeMediumBanner.OnMainAdCallback {

	/**
	 * Log tag used by the loops that wait for a previous camera activity to be torn down.
	 */
	private static final String TAG = "HomeView";

	/**
	 * Account name appended to both Instagram URIs in the INSTAGRAM menu branch.
	 */
	private final String INSTAGRAM_USER_NAME = "exampleapp";

	/**
	 * Delay passed to AppThread.runAsync before the splash sequence starts, and again inside
	 * viewDidAppearAnimation before the menu buttons animate, so the two delays add up on a cold
	 * start without intro.
	 */
	private static final float SPLASH_ANIMATION_DELAY = 1.0f;

	private static final OptionMap PRIMARY_TAP_HERE_FILM_3_4_VALUE_MAP = OptionMap.getMap(
			"tag", "Film",
			"key", "HOME_TAP_HERE_FILM_3_4",
			"sequence", "image_sequence_taphere_film",
			"title", GlobalResource.getString("tap_here_film")
	);

	/**
	 * Source of every value returned by defaultPrimaryTapHereValueGet; the tap-here key, sequence
	 * and title used for the primary guide all come from this map.
	 */
	private static final OptionMap NONE_VALUE_MAP = OptionMap.getMap(
			"tag", "",
			"key", "",
			"sequence", "",
			"title", ""
	);

	// ----------------------------------------------------------------------------------------- //
	// Typical (Static) Methods
	// ----------------------------------------------------------------------------------------- //

	private static String defaultPrimaryTapHereValueGet(String key) {
		// Unknown keys fall back to an empty string rather than null, so callers can call length()
		// or put the value into params without a null check.
		String value = "";

		if (NONE_VALUE_MAP.containsKey(key)) {
			// The cast assumes every value in the map is a String, which holds for the four
			// entries defined above.
			value = (String) NONE_VALUE_MAP.get(key);
		}

		return value;
	}

	// ----------------------------------------------------------------------------------------- //
	// Private Properties
	// ----------------------------------------------------------------------------------------- //

	private static int bannerCacheIndex = -1;

	/**
	 * Holds the hidden state last computed by refreshButtonsAnimated; it is written only when the
	 * newly computed value differs.
	 */
	private boolean cameraButtonShown;

	/**
	 * Guards one-time work: viewWillAppear shows the splash only while this is false, and
	 * viewDidAppear does its first-appearance setup only once, then sets it to true.
	 */
	private boolean viewDidAppeared;

	/**
	 * Makes release() run its body once even if it is called both explicitly and from finalize.
	 */
	private boolean release = false;

	/**
	 * Set once in the constructor; together they pick one of three paths in viewDidAppear: splash
	 * animation, intro (no splash, shop check right away) or plain return to home.
	 */
	private boolean startApplication, startApplicationWithIntro;

	/**
	 * Static so it survives new instances; stays -1 unless an instance is built with start true,
	 * and logActionEvent sends FirstAction only when it equals 1.
	 */
	private static int launchAppCount = -1;

	/**
	 * Ensures the FirstAction event is logged at most once per instance.
	 */
	private boolean firstActioned;

	/**
	 * Loaded from preferences when the view first appears; while false and premium is not owned,
	 * the shop is presented with the "FirstNotice" access point. The shop close handler sets it
	 * true.
	 */
	private boolean shownFullUpgrade;

	// ----------------------------------------------------------------------------------------- //
	// Views
	// ----------------------------------------------------------------------------------------- //

	private RelativeLayout stageView;

	/**
	 * Created by initSplashView, faded out, removed and set to null by viewDidAppearAnimation; it
	 * exists only during the start-up animation.
	 */
	private ControlBaseLayout splashScreenLayout;

	/**
	 * Sits in topLayout beneath the ad banner; onMainAdLoaded hides it, and closing the shop or
	 * settings shows it again until the ad reloads.
	 */
	private ImageView promotionImageView;

	/**
	 * Exists only when ads were enabled at construction; it is removed and set to null if ads are
	 * disabled when the shop closes, so every use checks for null.
	 */
	private AdNativeMediumBanner adMainView;

	/**
	 * Container for the promotion image and ad banner; it is inserted at index 0 of the stage so
	 * the menu view draws above it.
	 */
	private RelativeLayout topLayout;

	private HomeLegacyMenuView homeLegacyMenuView;

	private ShopView shopView;

	private SettingLayout settingLayout;

	// ----------------------------------------------------------------------------------------- //
	// Rect/Size, Float (Sub Views Properties) - MODULOS START
	// ----------------------------------------------------------------------------------------- //

	private AGSize getStageViewSize() {

		// Recomputed on every call from GlobalFeature.getContentSize, so all layout helpers follow
		// the current content size rather than a cached one.
		AGSize size = new AGSize(GlobalFeature.getContentSize().width,
				GlobalFeature.getContentSize().height);

		return size;
	}

	private Rect getHomeMenuViewBounds(boolean onlyTitle) {

		// Only the vertical origin depends on onlyTitle; the width is the stage width and the
		// height is always the full menu height.
		int originY = getHomeMenuViewOriginY(onlyTitle);

		AGSize stageViewSize = getStageViewSize();

		Rect recevedBounds = new Rect(0, originY, stageViewSize.width,
				originY + getHomeMenuViewHeight());

		return recevedBounds;
	}

	public static int getHomeMenuViewHeight() {

		// Menu height is whatever the ad area leaves. Example: content 1080x1920 with an ad layout
		// height of 810 gives 1920 - 810 = 1110.
		return GlobalFeature.getContentSize().height - getAdLayoutBounds().height();
	}

	private int getHomeMenuViewOriginY(boolean onlyTitle) {

		AGSize stageViewSize = getStageViewSize();

		int originY;

		// With onlyTitle, the menu is pushed down so just its title strip stays on screen;
		// otherwise its top sits directly below the ad area. Continuing the 1080x1920 example, the
		// full origin is 1920 - 1110 = 810.
		if (onlyTitle)
			originY = stageViewSize.height - HomeLegacyMenuType.getHomeTitleHeight();
		else
			originY = stageViewSize.height - getHomeMenuViewHeight();

		return originY;
	}

	// ----------------------------------------------------------------------------------------- //
	// ----------------------------------------------------------------------------------------- //

	public static Rect getAdViewBounds() {

		// Fits a box whose height is 3/4 of its width into the ad layout, centred, keeping the
		// layout height and deriving the width from it.
		Rect actualBounds = getAdLayoutBounds();
		int height = actualBounds.height();

		float ratio = 0.75f;

		// Float equality is used, so any layout that is not exactly 3:4 gets re-centred. Example:
		// layout 1080x590 gives 590/1080 ≈ 0.546, width = round(590/0.75) = 787, and with integer
		// halves 393 and 295 the rect is (147, 0, 933, 590).
		if (((float) actualBounds.height()) / actualBounds.width() != ratio) {

			int width = Math.round(actualBounds.height() / ratio);

			actualBounds = new Rect(
					actualBounds.centerX() - width / 2,
					actualBounds.centerY() - height / 2,
					actualBounds.centerX() + width / 2,
					actualBounds.centerY() + height / 2);
		}
		else if (actualBounds.height() < GlobalResource.getPxInt(250.0f)) {

			// Only the bottom edge moves, so an exact 3:4 layout shorter than 250dp grows downward
			// to 250dp while its top stays put.
			int adjust = GlobalResource.getPxInt(250.0f) - height;

			actualBounds.top += 0;
			actualBounds.bottom += adjust;
		}

		// Returns a copy so callers cannot change the rect this method built.
		return new Rect(actualBounds);
	}

	/**
	 * Ad area height is 3/4 of the content width, unless that leaves less than 280dp below it.
	 */
	public static Rect getAdLayoutBounds() {

		float ratio = 0.75f;

		int adjustValue = Math.round(GlobalFeature.getContentSize().width * ratio);
		int originY = GlobalFeature.getContentSize().height - adjustValue;

		// In that case the heights swap. Example at density 3 on 1080x1400: 1080*0.75 = 810 leaves
		// 590px, which is under 840px, so the ad area becomes 590 high and the menu gets 1400 -
		// 590 = 810.
		if (originY < GlobalResource.getPxInt(280.0f))
			adjustValue = originY;

		return new Rect(0, 0, GlobalFeature.getContentSize().width, adjustValue);
	}

	private float getAnimationDuration() {

		// Base duration for view animations; viewDidAppearAnimation adds 0.2 to it for the fade
		// between the splash and the home content.
		float duration = 0.3f;

		return duration;
	}

	private Rect getSplashIconViewRect() {

		int imageViewSize;

		// Tablets size the icon at 32% of the short side; phones use a fixed 133dp. Example: a
		// phone at density 3 gives 399px, centred on 1080x1920 at (340, 760), using integer halves
		// of 681 and 1521.
		if (GlobalFeature.getScreenType().isTablet()) {

			imageViewSize = (int) (0.32f * GlobalFeature.getContentSize().getShortLength());

		} else {
			imageViewSize = GlobalResource.getPxInt(133.0f);
		}

		int offsetX = (GlobalFeature.getContentSize().width - imageViewSize) / 2;
		int offsetY = (GlobalFeature.getContentSize().height - imageViewSize) / 2;

		Rect recevedBounds = new Rect(offsetX,
				offsetY,
				offsetX + imageViewSize,
				offsetY + imageViewSize);

		return recevedBounds;
	}

	private Bitmap getRandomPromotionBitmap() {

		// The previous index is kept in a static field, so the banner changes between refreshes
		// even across instances; on the first call it is -1, so any draw is accepted.
		int beforeIndex = bannerCacheIndex;
		int random;

		do {
			// Draws until the result differs from the previous pick, so two calls in a row never
			// return the same one of the three asset banners.
			random = new Random().nextInt(3);
			bannerCacheIndex = random;
		} while (beforeIndex == random);

		if (random == 0)
			return AssetUtil.getBitmap("home/home_banner_01.jpg");
		else if (random == 1)
			return AssetUtil.getBitmap("home/home_banner_02.jpg");
		else if (random == 2)
			return AssetUtil.getBitmap("home/home_banner_03.jpg");

		return null;
	}

	// ----------------------------------------------------------------------------------------- //
	// ----------------------------------------------------------------------------------------- //

	private Rect getButtonBounds() {

		AGSize buttonSize = getButtonSize();

		Rect bounds = new Rect(0, 0, buttonSize.width, buttonSize.height);

		return bounds;
	}

	private AGSize getButtonSize() {

		return new AGSize(GlobalResource.getPxInt(55.0f), GlobalResource.getPxInt(55.0f));
	}

	private Point getCameraButtonCenter(boolean hidden) {

		AGSize buttonSize = getButtonSize();

		int x = buttonSize.width / 2 + GlobalResource.getPxInt(5.0f);
		int y;

		if (hidden)
			y = -buttonSize.height / 2;
		else
			y = buttonSize.height / 2 + GlobalResource.getPxInt(5.0f);

		return new Point(x, y);

	}

	private Point getGalleryButtonCenter(boolean hidden) {

		AGSize buttonSize = getButtonSize();
		AGSize stageViewSize = getStageViewSize();

		int x, y;

		if (hidden) {
			x = stageViewSize.width - GlobalResource.getPxInt(5.0f) - buttonSize.width / 2;
			y = -buttonSize.height / 2;
		}
		else {
			x = stageViewSize.width - GlobalResource.getPxInt(5.0f) - buttonSize.width / 2;
			y = buttonSize.height / 2 + GlobalResource.getPxInt(5.0f);
		}

		return new Point(x, y);
	}

	// ----------------------------------------------------------------------------------------- //
	// Sequence Methods
	// ----------------------------------------------------------------------------------------- //

	@Override
	protected void finalize() throws Throwable {

		// Delegates to release(), whose flag keeps a second call from releasing the menu view
		// again.
		release();

		super.finalize();
	}

	public HomeLegacyView(Context context, boolean start, boolean startWithIntro) {

		super(context);

		// These flags must be set before init and before the layout listener fires, because
		// viewDidAppear reads them.
		startApplication = start;
		startApplicationWithIntro = startWithIntro;

		// ---------------------------------- //

		if (startApplication)
			launchAppCount = getAppLaunchCount();

		// ---------------------------------- //

		init();

		// Must run after init: it adds the promotion image and ad view into topLayout, which init
		// creates.
		initAdView();

		// ---------------------------------- //

		ViewTreeObserver observer = HomeLegacyView.this.getViewTreeObserver();

		// Defers the first-appearance logic until the view has been measured, since the splash and
		// tap-here positions depend on real view sizes.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// Removed first thing, so the callback runs only once even though later layouts
				// fire the observer again.
				HomeLegacyView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				// 뷰 사이즈 세팅등이 완료 된 후...

				HomeLegacyView.this.viewDidAppear(true);

				// On the intro path, PinkiePie.DianePie() is not called here.
				if (!startApplicationWithIntro) {

					if (adMainView != null) {
						PinkiePie.DianePie();
					}
				}

			}

		});

		requestLayout();
	}


	private void init() {

		// Each child is created only when its field is null, so calling init again adds no
		// duplicate views.
		if (stageView == null) {

			AGSize stageViewSize = getStageViewSize();

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(stageViewSize.width, stageViewSize.height);

			stageView = new RelativeLayout(getContext());
			stageView.setLayoutParams(layoutParams);
			stageView.setBackgroundColor(Color.WHITE);

			// Children of the stage may draw outside its bounds instead of being clipped at its
			// edge.
			stageView.setClipChildren(false);

			addView(stageView);
		}

		if (topLayout == null) {

			Rect bounds = getAdLayoutBounds();

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(bounds.width(), bounds.height());

			topLayout = new RelativeLayout(getContext());

			stageView.addView(topLayout, 0, layoutParams);
		}

		// HomeMenuView
		if (homeLegacyMenuView == null) {

			Rect bounds = getHomeMenuViewBounds(false);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					bounds.width(), bounds.height());
			// Bottom alignment plus a height of getHomeMenuViewHeight makes the menu fill exactly
			// the space below the ad area.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			homeLegacyMenuView = new HomeLegacyMenuView(getContext(), bounds);
			homeLegacyMenuView.setLayoutParams(layoutParams);
			homeLegacyMenuView.setOnMenuClickListener(this);
			stageView.addView(homeLegacyMenuView);
		}
	}

	private void initAdView() {
		// The promotion image is added before the ad view, so the ad banner stacks above it in
		// topLayout.
		setPromotionImage();

		// Native Ad
		if (AdEngine.isAdEnabled() && adMainView == null) {

			// The ad view receives two rects: the full top area as its background bounds and the
			// centred 3:4 box from getAdViewBounds for the ad itself.
			Rect adViewBounds = getAdViewBounds();
			Rect backgroundBounds = getAdLayoutBounds();

			// Ad unit ids are resolved from a string resource for the native placement.
			List<AdId> adIds =
					AdEngine.getAdmobAdIds(GlobalResource.getString("advertise_main_admob"),
							AdLocation.NATIVE);

			adMainView = new AdNativeMediumBanner(getContext(), adIds, backgroundBounds,adViewBounds);


			adMainView.setOnMainAdCallback(this);
			topLayout.addView(adMainView);

		}
	}


	private void initSplashView() {

		// Built only once; viewDidAppearAnimation sets the field back to null after removing the
		// layout, so a later call would build a fresh splash.
		if (splashScreenLayout == null) {

			splashScreenLayout = new ControlBaseLayout(getContext());
			splashScreenLayout.setBackgroundColor(Color.WHITE);
			splashScreenLayout.setViewAlignment(ControlBaseLayout.ViewAlignment.CENTER);
			// Touches on the splash are consumed by noneListener, so menu buttons underneath
			// cannot be tapped during the animation.
			splashScreenLayout.setOnTouchListener(noneListener);

			Rect rect = getSplashIconViewRect();

			ViewGroup.LayoutParams imageViewLayoutParams = new ViewGroup.LayoutParams(rect.width(), rect.height());

			ImageView splashIconView = new ImageView(getContext());
			splashIconView.setImageDrawable(GlobalResource.getDrawable("cover"));
			splashIconView.setLayoutParams(imageViewLayoutParams);

			splashScreenLayout.addView(splashIconView);

			// Added to this view after the stage, so it draws over the whole home screen.
			addView(splashScreenLayout);
		}
	}

	// ----------------------------------------------------------------------------------------- //
	// ----------------------------------------------------------------------------------------- //

	private void initTapHereDelaying(float delay, final String key) {

		// A null or empty key means there is no guide to add, so the method returns without
		// scheduling anything.
		if (key == null || key.length() == 0)
			return;

		try {
			// Runs on the main thread after the delay; if a guide with this key already exists it
			// is just made visible again instead of being added twice.
			AppThread.runAsync(new Runnable() {

				@Override
				public void run() {

					if (GuideManager.getManager() == null)
						return;

					GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView(key);

					// 이미 있으면 다시 보이기
					if (tapHereView != null) {
						tapHereView.setVisibility(View.VISIBLE);

						return;
					}
					else {

						HashMap<String, Object> params = new HashMap<>();

						if (key == defaultPrimaryTapHereValueGet("key")) {
							params.put("stillImageResourceName", defaultPrimaryTapHereValueGet("sequence"));
							params.put("nameLabelTitleName", defaultPrimaryTapHereValueGet("title"));
						}

						// Tablets get larger guide, label, arrow and shadow sizes; the label width
						// is 90% of the content width in both cases.
						params.put("nameLabelTextColor", Color.parseColor("#595959"));

						if (GlobalFeature.getScreenType().isTablet()) {
							params.put("size", new AGSize(GlobalResource.getPxInt(100.0f), GlobalResource.getPxInt(100.0f)));
							params.put("nameLabelFontSize", GlobalResource.getPxInt(11.0f));
							params.put("wrapViewSize", new Size(GlobalResource.getPxInt(100.0f), GlobalResource.getPxInt(100.0f)));
							params.put("tapHereContentViewSize",  new Size(GlobalResource.getPxInt(89.0f), GlobalResource.getPxInt(95.0f)));
							params.put("textLabelSize", new Size((int)(GlobalResource.getPxInt(89.0f) * 0.9f), GlobalResource.getPxInt(16.0f)));
							params.put("arrowViewSize", new Size(GlobalResource.getPxInt(11.0f), GlobalResource.getPxInt(6.0f)));
							params.put("arrowShadowLayoutSize", new Size(GlobalResource.getPxInt(20.0f), GlobalResource.getPxInt(20.0f)));
						}
						else {
							params.put("size", new AGSize(GlobalResource.getPxInt(84.0f), GlobalResource.getPxInt(89.0f)));
							params.put("nameLabelFontSize", GlobalResource.getPxInt(9.35f));
							params.put("wrapViewSize", new Size(GlobalResource.getPxInt(84.0f), GlobalResource.getPxInt(89.0f)));
							params.put("tapHereContentViewSize",  new Size(GlobalResource.getPxInt(75.0f), GlobalResource.getPxInt(80.0f)));
							params.put("textLabelSize", new Size((int)(GlobalResource.getPxInt(75.0f) * 0.9f), GlobalResource.getPxInt(14.0f)));
							params.put("arrowViewSize", new Size(GlobalResource.getPxInt(9.0f), GlobalResource.getPxInt(5.0f)));
							params.put("arrowShadowLayoutSize", new Size(GlobalResource.getPxInt(17.0f), GlobalResource.getPxInt(17.0f)));
						}

						// The guide is hosted in the first button layout and points at the EDIT
						// button; the callback then shifts it down by 12dp on tablets or 15dp on
						// phones from its placed position.
						GuideManager.getManager().addTapHere(getContext(),
								homeLegacyMenuView.buttonLayoutList.get(0),
								homeLegacyMenuView.getButtonWithType(HomeLegacyMenuType.EDIT),
								key,
								GuideManager.TapHereType.IMAGE_SEQUENCE,
								params,
								new GuideManager.Runnable() {

									@Override
									public void run(GuideTapHereView tapHereView) {
										AGPointF position = new AGPointF(tapHereView.getX(), tapHereView.getY());

										if (GlobalFeature.getScreenType().isTablet()) {
											position.y += GlobalResource.getPxInt(12.0f);
											tapHereView.setY(position.y);
										}
										else {
											position.y += GlobalResource.getPxInt(15.0f);
											tapHereView.setY(position.y);
										}
									}

								});
					}
				}

			}, AppThread.Type.MAIN, delay);
		}
		catch (Exception e) {
			// Exceptions thrown while scheduling are printed and not rethrown, so the home screen
			// keeps working without the guide.
			e.printStackTrace();
		}


	}

	private void initTapHereImmediately() {

		if (GuideManager.getManager() == null)
			return;

		GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView("videolabReleaseTapHere");

		if (tapHereView == null) {

			HashMap<String, Object> params = new HashMap<>();

			params.put("alphaAnimation", false);

			HomeLegacyMenuVideoLabTapHereLayout customTapHereView = (HomeLegacyMenuVideoLabTapHereLayout) LayoutInflater.from(getContext()).inflate(R.layout.home_menu_videolab_taphere_layout, null);

			params.put("customView", customTapHereView);

			float width = ((HomeLegacyMenuButton) homeLegacyMenuView.getButtonWithType(HomeLegacyMenuType.VIDEO_LAB)).getWidth() / GlobalFeature.getScreenDensity();

			if (GlobalFeature.getScreenType().isTablet()) {
				params.put("size", new AGSize(GlobalResource.getPxInt(width), GlobalResource.getPxInt(26.0f)));
			}
			else {
				params.put("size", new AGSize(GlobalResource.getPxInt(width), GlobalResource.getPxInt(20.0f)));
			}

			GuideManager.getManager().addTapHere(getContext(),
					homeLegacyMenuView.buttonLayoutList.get(0),
					homeLegacyMenuView.getButtonWithType(HomeLegacyMenuType.VIDEO_LAB),
					"videolabReleaseTapHere",
					GuideManager.TapHereType.CUSTOM,
					params,
					new GuideManager.Runnable() {

						@Override
						public void run(GuideTapHereView tapHereView) {
							AGPointF position = new AGPointF(tapHereView.getX(), tapHereView.getY());

							if (GlobalFeature.getScreenType().isTablet()) {
								position.y += GlobalResource.getPx(15.0f);
								tapHereView.setY(position.y);
							}
							else {
								position.y += GlobalResource.getPx(12.0f);
								tapHereView.setY(position.y);
							}
						}

					});
		}
		else {
			tapHereView.setVisibility(View.VISIBLE);
		}
	}


	private boolean isShopActionIconShown() {

		// The shop icon is hidden when premium is owned, or when the countdown for its duration is
		// not available and countDownBefore() is true; in all other cases it is shown.
		boolean isIconShown = true;

		if (GlobalPayment.ownedPremium())
			isIconShown = false;
		else if (!GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())
				&& GlobalPayment.countDownBefore())
			isIconShown = false;

		return isIconShown;
	}

	private void setPromotionImage() {

		// Creates the image view only; its bitmap is set later by refreshPromotionImageView.
		if (promotionImageView == null) {
			Rect bounds = getAdLayoutBounds();

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(bounds.width(), bounds.height());

			promotionImageView = new ImageView(getContext());
			promotionImageView.setLayoutParams(layoutParams);

			topLayout.addView(promotionImageView);
		}

	}

	private void loadAd(boolean animated) {

		if (AdEngine.isAdEnabled()) {

			if(adMainView != null) {
				PinkiePie.DianePie();
			}

			adMainView.setBackgroundColor(Color.TRANSPARENT);
		}

	}

	private void showInAppShopView(String accessPoint) {

		// Input stays blocked until the shop's completable runs, which ends the ignoring.
		GlobalInteraction.beginIgnoringAllEvents();

		GuideManager guideManager = GuideManager.getManager();

		if (guideManager != null) {
			// The primary tap-here guide is hidden while the shop is open; the close handler makes
			// it visible again.
			GuideTapHereView tapHereView = guideManager.getTapHereView(defaultPrimaryTapHereValueGet("key"));
			if (tapHereView != null) {
				tapHereView.setVisibility(View.INVISIBLE);
			}
		}

		HashMap<String, String> params = new HashMap<String, String>();
		// The access point records where the shop was opened from, such as "HomeShop",
		// "HomeShopBag", "HomeRemoveAd" or "FirstNotice".
		params.put("accessPoint", accessPoint);

		ShopView.Completable completable = new ShopView.Completable() {

			@Override
			public void complete(ShopView inAppShopView) {
				GlobalInteraction.endIgnoringAllEvents();
			}

		};

		// Stored so onBackPressed and the close callback can reach the open shop; the dismiss
		// callback sets it back to null.
		shopView = ShopView.presentInAppShopView(this, params, null, completable);
		shopView.setOnListener(this);
	}


	// ----------------------------------------------------------------------------------------- //
	// OnListener
	// ----------------------------------------------------------------------------------------- //

	@Override
	public void onInAppShopViewPurchased(View inAppShopView, String[] productIdentifiers) {

	}

	@Override
	public void onInAppShopViewClosed(View inAppShopView) {

		// Closing the shop first shows a new banner and refreshes the video lab menu item, then
		// stores the shown flags, updates the ad and dismisses.
		refreshPromotionImageView();

		refreshVideoLabHomeMenuView();

		GlobalInteraction.beginIgnoringAllEvents();

		// 설정에 값 저장.
		SharedPreferences preference = GlobalPreferences.getSharedPreferences(getContext());
		SharedPreferences.Editor editor = preference.edit();

		if (isShopActionIconShown()) {

			// The dated key marks the shop as shown today; shownEventFullUpgrade reads it while an
			// in-app event is active, so the shop can appear again on another day.
			String currentTime = getShopActionDateString();

			editor.putBoolean("shownFullUpgradeAtFirst_" + currentTime, true);
		}

		// The undated key marks the first notice as shown at all; viewDidAppear reads it on later
		// launches.
		editor.putBoolean("shownFullUpgradeAtFirst", true);
		editor.apply();

		if (adMainView != null) {

			// If ads are now disabled, the banner is removed and the field is set to null, so
			// later null checks skip all ad work.
			if (!AdEngine.isAdEnabled()) {

				topLayout.removeView(adMainView);

				adMainView = null;
			} else {
				PinkiePie.DianePie();
			}

			// The promotion image is shown again even when the ad stays; onMainAdLoaded hides it
			// once the ad has loaded.
			promotionImageView.setVisibility(View.VISIBLE);
		}

		ShopView.dismissInAppShopView((ShopView) inAppShopView, null, new Runnable() {

			@Override
			public void run() {

				// Cleared inside the dismiss callback, so onBackPressed stops routing to the shop
				// only after the dismissal has finished.
				shopView = null;

				GlobalInteraction.endIgnoringAllEvents();

				GuideTapHereView tapHereView;

				tapHereView = GuideManager.getManager().getTapHereView(defaultPrimaryTapHereValueGet("key"));

				if (tapHereView != null) {
					tapHereView.setVisibility(View.VISIBLE);
				}
				else if (startApplication) {
					if (!startApplicationWithIntro) {
					}
				}

				shownFullUpgrade = true;
			}

		});

		// The menu is refreshed so its layout matches the new ad state.
		homeLegacyMenuView.refreshViewsForAd();
	}

	// ----------------------------------------------------------------------------------------- //
	// OnListener
	// ----------------------------------------------------------------------------------------- //

	@Override
	public void onMainAdLoaded() {

		// 이미지 숨기기
		if (promotionImageView != null) {
			// A loaded ad replaces the promotion image, so the image is hidden instead of removed
			// and can be shown again later.
			promotionImageView.setVisibility(View.INVISIBLE);
		}

		if (adMainView != null) {
			// The ad view gets a white background once content is present.
			adMainView.setBackgroundColor(Color.WHITE);
		}
	}

	@Override
	public void onMainAdClicked() {
	}

	@Override
	public void onMenuClick(HomeLegacyMenuView view, HomeLegacyMenuType menuType) {

		// Every click is logged before it is handled, which lets FirstAction record the first
		// button used after the first launch of a version.
		logActionEvent(menuType);

		if (menuType == HomeLegacyMenuType.CONTENT_ALBUM) {

		}
		else if (menuType == HomeLegacyMenuType.CONTENT_CAMERA) {

		}
		else if (menuType == HomeLegacyMenuType.TITLE_MOLDIV) {

			// nothing

		}
		else if (menuType == HomeLegacyMenuType.EDIT) {

				// The EDIT branch needs the guide manager: it hides the primary guide, then opens
				// the gallery only after the read-image permission flow succeeds.
				if (GuideManager.getManager() != null) {

					GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView(defaultPrimaryTapHereValueGet("key"));
					if (tapHereView != null) {

						GuideManager.getManager().hideTapHere(tapHereView);
					}

					Runnable permissionRunnable = new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(getContext(), GalleryActivity.class);
							// The gallery is opened with request code -1 and brought to the front
							// if an instance already exists.
							intent.putExtra("requestCode", -1);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

							GlobalControl.startActivity(intent);
							GlobalControl.overridePendingTransition(GlobalResource.getId("anim", "control_activity_right_in"),
									GlobalResource.getId("anim", "control_activity_left_out"));
						}
					};

					GlobalControl.performCheckPermissionsFlow(GlobalControl.getPermissionsForReadImage(), permissionRunnable);
				}
		}
		else if (menuType == HomeLegacyMenuType.CLASSIC) {

			// The collage mode is a static setting read by CollageActivity, so it must be set
			// before the activity starts; home then finishes itself.
			CollageActivity.changeCurrentMode(CollageActivity.FunctionMode.CLASSIC);

			GlobalControl.startActivity(new Intent(getContext(), CollageActivity.class));
			CollageFeature.activityLaunch();

			GlobalControl.finishActivity();

			GlobalControl.overridePendingTransition(GlobalResource.getId("anim", "control_activity_right_in"),
					GlobalResource.getId("anim", "control_activity_left_out"));

		}
		else if (menuType == HomeLegacyMenuType.MAGAZINE) {

			CollageActivity.changeCurrentMode(CollageActivity.FunctionMode.MAGAZINE);

			GlobalControl.startActivity(new Intent(getContext(), CollageActivity.class));
			CollageFeature.activityLaunch();

			GlobalControl.finishActivity();

			GlobalControl.overridePendingTransition(GlobalResource.getId("anim", "control_activity_right_in"),
					GlobalResource.getId("anim", "control_activity_left_out"));

		}
		else if (menuType == HomeLegacyMenuType.BEAUTY) {

			// Input stays blocked across the wait, so a second tap cannot launch a second capture
			// activity.
			GlobalInteraction.beginIgnoringAllEvents();

			AppThread.runAsync(new Runnable() {

				@Override
				public void run() {

					// 이전 카메라 액티비티가 정리될 때까지 대기
					while ( GLIOCaptureActivity.getInitializeCheckCount() > 0 ) {
						// Polls every 0.1 on a new thread until the previous capture activity has
						// finished tearing down, then starts the beauty capture on the main
						// thread.
						Log.i(TAG, "WAIT DESTROY CAMERA ACTIVITY : " + GLIOCaptureActivity.getInitializeCheckCount());
						AppThread.sleepCurrentThreadUnException(0.1f);
					}

					AppThread.runAsyncOnMain(new Runnable() {

						@Override
						public void run() {

							GlobalControl.startActivity(new Intent(getContext(), BeautyCaptureActivity.class));

							GlobalControl.finishActivity();

							GlobalControl.overridePendingTransition(GlobalResource.getId("anim", "control_activity_right_in"),
									GlobalResource.getId("anim", "control_activity_left_out"));

							GlobalInteraction.endIgnoringAllEvents();

						}

					});

				}

			}, AppThread.Type.NEW);
		}
		else if (menuType == HomeLegacyMenuType.CAMERA) {

				GlobalInteraction.beginIgnoringAllEvents();

				AppThread.runAsync(new Runnable() {

					@Override
					public void run() {

						// Same wait as the BEAUTY branch, with the photo capture activity started
						// once the count reaches zero.
						while ( GLIOCaptureActivity.getInitializeCheckCount() > 0 ) {
							Log.i(TAG, "WAIT DESTROY CAMERA ACTIVITY : " + GLIOCaptureActivity.getInitializeCheckCount());
							AppThread.sleepCurrentThreadUnException(0.1f);
						}

						AppThread.runAsyncOnMain(new Runnable() {

							@Override
							public void run() {

								GlobalControl.startActivity(new Intent(getContext(), PhotoCaptureActivity.class));

								GlobalControl.finishActivity();

								GlobalControl.overridePendingTransition(GlobalResource.getId("anim", "control_activity_right_in"),
										GlobalResource.getId("anim", "control_activity_left_out"));

								GlobalInteraction.endIgnoringAllEvents();
							}

						});

					}

				}, AppThread.Type.NEW);
		}
		else if (menuType == HomeLegacyMenuType.TITLE_SETTING) {

				GlobalInteraction.beginIgnoringAllEvents();

				GlobalLog.logEvent("Home", GlobalLog.getParams(
						"Route", "Home",
						"MainMenu",  "HomeSetting"
				));

				GuideTapHereView tapHereView;

				// The primary guide is hidden while settings are open; onSettingLayoutClosed shows
				// it again.
				tapHereView = GuideManager.getManager().getTapHereView(defaultPrimaryTapHereValueGet("key"));
				if (tapHereView != null) {
					tapHereView.setVisibility(View.INVISIBLE);
				}

				HashMap<String, String> params = new HashMap<>();
				params.put("route", "Home");
				params.put("type", SettingLayout.ViewType.HOME.asString());

				// Settings are presented in the parent view group; only the second completable
				// ends the input blocking begun above.
				settingLayout = SettingLayout.presentSettingLayout((ViewGroup) getParent(), params, new SettingLayout.Completable() {

					@Override
					public void complete(SettingLayout settingLayout) {

					}

				}, new SettingLayout.Completable() {

					@Override
					public void complete(SettingLayout settingLayout) {
						GlobalInteraction.endIgnoringAllEvents();
					}

				});

				// Callbacks are forwarded to this view's public handlers, which also close
				// settings or open the shop from settings.
				settingLayout.setCallback(new SettingLayout.Callback() {

					@Override
					public void settingLayoutChanged(SettingLayout settingLayout, HashMap params) {
						onSettingLayoutChanged(settingLayout, params);
					}

					@Override
					public void settingLayoutClosed(SettingLayout settingLayout) {
						onSettingLayoutClosed(settingLayout);
					}

					@Override
					public void settingLayoutShopOpened(SettingLayout settingLayout) {
						onSettingLayoutShopOpened(settingLayout);
					}

				});
		}
		else if (menuType == HomeLegacyMenuType.SHOP || menuType == HomeLegacyMenuType.TITLE_SHOP
				|| menuType == HomeLegacyMenuType.TITLE_NO_AD) {

				// The three shop buttons differ only in access point; only the title bag button
				// also logs a home event.
				if (menuType == HomeLegacyMenuType.SHOP) {
					showInAppShopView("HomeShop");
				}
				else if (menuType == HomeLegacyMenuType.TITLE_SHOP) {
					showInAppShopView("HomeShopBag");

					GlobalLog.logEvent("Home", GlobalLog.getParams(
							"Route", "Home",
							"MainMenu", "HomeShopBag"
					));
				}
				else {
					showInAppShopView("HomeRemoveAd");
				}
		}
		else if (menuType == HomeLegacyMenuType.ROOKIE_CAM || menuType == HomeLegacyMenuType.PICSPLAY
				|| menuType == HomeLegacyMenuType.VIDEO_LAB) {

				// The outer condition limits menuType to these three values, so the empty package
				// name in the final else is not reached.
				String packageName;
				if (menuType == HomeLegacyMenuType.ROOKIE_CAM) {
					packageName = GlobalFeature.getRookieCamPackageName();
				}
				else if (menuType == HomeLegacyMenuType.PICSPLAY) {
					packageName = GlobalFeature.getPicsPlayPackageName();
				}
				else if (menuType == HomeLegacyMenuType.VIDEO_LAB) {
					packageName = GlobalFeature.getVideoLabPackageName();
				}
				else
					packageName = "";

				Uri installPath = Uri.parse(GlobalFeature.getAppPath(packageName));

				// 로그 분석을 위해 분기 여부와 상관없이 쌓아야함
				if (menuType == HomeLegacyMenuType.ROOKIE_CAM) {

					GlobalLog.logEvent("PromotionPlatform", GlobalLog.getParams(
							"Route", "Home",
							"Home", "RookieCam"
					));

				}
				else if (menuType == HomeLegacyMenuType.PICSPLAY) {

					GlobalLog.logEvent("PromotionPlatform", GlobalLog.getParams(
							"Route", "Home",
							"Home", "PicsPlay"
					));
				}
				else if (menuType == HomeLegacyMenuType.VIDEO_LAB) {

					GlobalLog.logEvent("PromotionPlatform", GlobalLog.getParams(
							"Route", "Home",
							"Home", "MoldivVideoLab"
					));

					// Opening the video lab dismisses its release guide.
					GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView("videolabReleaseTapHere");

					if (tapHereView != null)
						GuideManager.getManager().hideTapHere(tapHereView);

				}

				if (installPath != null) {

					// If the package is not installed, its install path is opened with
					// ACTION_VIEW; otherwise the installed app is launched through its launch
					// intent.
					if (!GlobalFeature.getInstalledPackage(packageName)) {

						GlobalControl.startActivityExternal(new Intent(Intent.ACTION_VIEW, installPath));
					}
					else {

						GlobalControl.startActivityExternal(getContext().getPackageManager().getLaunchIntentForPackage(packageName));
					}

				}
		}
		else if (menuType == HomeLegacyMenuType.INSTAGRAM) {

			Uri uri = Uri.parse("http://instagram.com/_u/" + INSTAGRAM_USER_NAME);
			Uri likeUri = Uri.parse("http://instagram.com/" + INSTAGRAM_USER_NAME);

			// The first intent is restricted to the Instagram app package; the web intent is
			// passed along as the alternative for startActivityCatchIntentExternal.
			Intent likeIntent = new Intent(Intent.ACTION_VIEW, uri);
			Intent webIntent = new Intent(Intent.ACTION_VIEW, likeUri);

			likeIntent.setPackage("com.instagram.android");

			GlobalControl.startActivityCatchIntentExternal(likeIntent, webIntent);

		}

	}

	public void onSettingLayoutChanged(SettingLayout settingLayout, HashMap params) {

	}

	public void onSettingLayoutClosed(SettingLayout settingLayout) {

		// Mirrors the shop close path: new banner, video lab refresh, ad reload if enabled,
		// promotion image shown, then dismissal with input blocked until it finishes.
		refreshPromotionImageView();

		refreshVideoLabHomeMenuView();

		if (adMainView != null) {

			if (AdEngine.isAdEnabled()) {
				PinkiePie.DianePie();
			}

			promotionImageView.setVisibility(View.VISIBLE);
		}

		GlobalInteraction.beginIgnoringAllEvents();

		SettingLayout.dismissSettingLayout(settingLayout, null, new Runnable() {

			@Override
			public void run() {

				GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView(defaultPrimaryTapHereValueGet("key"));

				if (tapHereView != null) {
					tapHereView.setVisibility(View.VISIBLE);
				}

				// Cleared only after the dismissal finishes, so onBackPressed keeps routing to
				// settings until then.
				HomeLegacyView.this.settingLayout = null;

				GlobalInteraction.endIgnoringAllEvents();
			}

		});

	}

	public void onSettingLayoutShopOpened(SettingLayout settingLayout) {

		// The shop opens over settings without animation; settings are dismissed only once the
		// shop's video is prepared, and input stays blocked until the shop animation completes.
		GlobalInteraction.beginIgnoringAllEvents();

		// Reads this.settingLayout, so settings must still be open and the field not yet null when
		// this runs.
		this.settingLayout.willDismiss();

		HashMap<String, String> options = new HashMap<>();
		options.put("accessPoint", "HomeSettings");
		options.put("ignoreBackground", "true");

		shopView = ShopView.presentInAppShopViewWithoutAnimation((ViewGroup)getParent(), options, null, null);
		shopView.setOnListener(this);
		shopView.setVideoCallback(new ShopUpgradeControl.VideoStateCallback() {

			@Override
			public void videoPrepared() {

				HashMap<String, String> settingLayoutDismissParams = new HashMap<>();
				settingLayoutDismissParams.put("ignoreBackground", "true");


				SettingLayout.dismissSettingLayout(HomeLegacyView.this.settingLayout, settingLayoutDismissParams, new Runnable() {

					@Override
					public void run() {
						HomeLegacyView.this.settingLayout = null;
					}

				});

				final HashMap<String, String> shopViewPresentParams = new HashMap<String, String>();
				shopViewPresentParams.put("accessPoint", "HomeSettings");
				shopViewPresentParams.put("ignoreBackground", "true");

				// The shop animation starts 0.15 after settings begin dismissing, and its
				// completion clears the video callback so this sequence runs once.
				AppThread.runAsync(new Runnable() {

					@Override
					public void run() {
						ShopView.animateInAppShopView(shopView, shopViewPresentParams, new ShopView.Completable() {

							@Override
							public void complete(ShopView inAppShopView) {
								shopView.setVideoCallback(null);

								GlobalInteraction.endIgnoringAllEvents();
							}

						});
					}

				}, AppThread.Type.MAIN, 0.15f);

			}

		});

	}

	public void refreshPromotionImageView() {

		// Each refresh picks a banner different from the previous one.
		if (promotionImageView != null) {
			promotionImageView.setImageBitmap(getRandomPromotionBitmap());
		}
	}

	private String getShopActionDateString() {

		// Builds a string for today's local midnight, so every call on the same day yields the
		// same preference key suffix.
		Calendar currentCalendar = Calendar.getInstance();

		Date currentDate = currentCalendar.getTime();

		// 오늘 자정 기준 날짜
		currentCalendar.setTime(currentDate);
		currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
		currentCalendar.set(Calendar.MINUTE, 0);
		currentCalendar.set(Calendar.SECOND, 0);
		currentCalendar.set(Calendar.MILLISECOND, 0);

		Date zeroDate = currentCalendar.getTime();

		return zeroDate.toString();
	}


	public boolean onBackPressed() {

			// Back is handled in priority order: open settings, then the open shop, then a
			// standalone payment view. True means the press was consumed.
			if (settingLayout != null && settingLayout.isShown()) {
				settingLayout.backButton();
				return true;
			}

			if (shopView != null && shopView.isShown()) {
				// When a payment view is on top of the shop, only the payment view is closed;
				// otherwise the shop itself is closed.
				if (PaymentView.sharedView() != null)
					shopView.onPaymentViewClosed(PaymentView.sharedView());
				else
					onInAppShopViewClosed(shopView);

				return true;
			}

			if (PaymentView.sharedView() != null) {
				if (shopView != null)
					shopView.onPaymentViewClosed(PaymentView.sharedView());
				else
					PaymentView.sharedView().onBackPressed();

				return true;
			}

		return false;
	}

	public void onResume() {

		// The ad is resumed before viewWillAppear, which shows the splash only before the first
		// appearance.
		if (adMainView != null) {
			adMainView.resume();
		}

		viewWillAppear(true);

		refreshPromotionImageView();

		// The video lab item is not refreshed on resume for the intro path.
		if (!startApplicationWithIntro) {
			refreshVideoLabHomeMenuView();
		}
	}

	public void onPause() {

		if (adMainView != null) {
			adMainView.pause();
		}
	}

	public void onDestroy() {

		if (adMainView != null) {
			adMainView.destroy();
		}

	}

	public void release() {

		// Guarded by the flag so the menu view is released at most once.
		if (!release) {

			release = true;

			// ================================= //
			// Layouts
			// ================================= //

			if (homeLegacyMenuView != null)
				homeLegacyMenuView.release();

		}

	}

	// ----------------------------------------------------------------------------------------- //
	// Refresh Methods
	// ----------------------------------------------------------------------------------------- //

	private void refreshButtonsAnimated(float contentHeight) {

		boolean hidden;
		if (contentHeight == HomeLegacyMenuType.getHomeTitleHeight())
			hidden = true;
		else
			hidden = false;

		if (cameraButtonShown != hidden) {

			cameraButtonShown = hidden;

		}

	}

	private void refreshHomeMenuViewShown() {

		Rect newBounds = getHomeMenuViewBounds(!homeLegacyMenuView.shown);

		if (homeLegacyMenuView.shown)
			homeLegacyMenuView.refreshViewsForColor(newBounds.centerY());

		GlobalInteraction.beginIgnoringAllEvents();

		GlobalAnimator.animateView(homeLegacyMenuView, getAnimationDuration(),
				new GlobalAnimator.AnimatorCallback() {

					@Override
					public void animatorAnimateView(View view,
													List<PropertyValuesHolder> propertyValuesHolders) {

						homeLegacyMenuView.setBounds(getHomeMenuViewBounds(false), false);

					}

				}, new Runnable() {

					@Override
					public void run() {

						if (!homeLegacyMenuView.shown)
							homeLegacyMenuView.refreshViewsForColor(newBounds.centerY());

						GlobalInteraction.endIgnoringAllEvents();
					}

				});

		refreshButtonsAnimated(stageView.getHeight() - newBounds.centerY());

	}

	private void refreshVideoLabHomeMenuView() {
		// Does nothing before init has created the menu view.
		if (homeLegacyMenuView != null) {
			homeLegacyMenuView.refreshVideoLabVideo();
		}
	}

	private void viewDidAppearAnimation(final Runnable completion) {

		// Input is blocked only until the splash delay ends; the button animations that follow
		// accept input.
		GlobalInteraction.beginIgnoringAllEvents();

		AppThread.runAsync(new Runnable() {

			@Override
			public void run() {

				GlobalInteraction.endIgnoringAllEvents();

				final List<HomeLegacyMenuButton> buttonList = homeLegacyMenuView.getFirstPageButtons();

				// Buttons animate in rows of three with a growing delay: indexes 0-2 start at 0,
				// 3-5 at 0.2, 6-8 at 0.4.
				float roundDelay = 0.0f;

				for (int i = 0; i < buttonList.size(); i++) {

					final HomeLegacyMenuButton button = buttonList.get(i);

					AppThread.runAsync(new Runnable() {

						@Override
						public void run() {

							button.animateRoundView(new Runnable() {

								@Override
								public void run() {

									// Identity check on the last button in the list, so completion
									// runs once, when the last button's animation ends.
									if (buttonList.get(buttonList.size() - 1) == button) {

										if (completion != null)
											completion.run();

										AppThread.runAsync(new Runnable() {

											@Override
											public void run() {

											}

										}, 0.3f);


									}

								}

							}, HomeLegacyMenuButton.AnimationType.START);

						}

					}, roundDelay);

					// 한 줄(3개)마다 지연 증가
					if (i % 3 == 2)
						roundDelay += 0.2f;

				}
			}

		}, SPLASH_ANIMATION_DELAY);

		// Runs at the same time as the delayed button work: fades topLayout and the menu in, fades
		// the splash out, then removes it.
		GlobalAnimator.animateViews(getAnimationDuration() + 0.2f,
				new GlobalAnimator.AnimatorsCallback() {

					@Override
					public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolders,
													 List<Animator> animators) {

						viewValuesHolders.add(GlobalAnimator.getVVH(topLayout, GlobalAnimator.getAlphaHolder(1.0f)));
						viewValuesHolders.add(GlobalAnimator.getVVH(homeLegacyMenuView,
								GlobalAnimator.getAlphaHolder(1.0f)));
						viewValuesHolders.add(GlobalAnimator.getVVH(splashScreenLayout,
								GlobalAnimator.getAlphaHolder(0.0f)));

					}

				}, new Runnable() {

					@Override
					public void run() {

						// Removal is guarded by a parent check, and the field is always set to
						// null afterwards.
						if (splashScreenLayout.getParent() != null)
							removeView(splashScreenLayout);

						splashScreenLayout = null;

					}

				});

	}

	// ----------------------------------------------------------------------------------------- //
	// ----------------------------------------------------------------------------------------- //

	public void viewWillAppearAnimation() {

		// Starts both areas fully transparent so viewDidAppearAnimation can fade them to 1; the
		// splash must exist before that animation refers to it.
		topLayout.setAlpha(0.0f);
		homeLegacyMenuView.setAlpha(0.0f);

		initSplashView();
	}

	public void viewWillAppear(boolean animated) {

		// The splash is used only on a fresh start without intro and only before the first
		// appearance.
		if (!viewDidAppeared && startApplication && !startApplicationWithIntro) {
			viewWillAppearAnimation();
		}


	}

	public void viewDidAppear(boolean animated) {

		// Work in this block runs only on the first call; later calls just set the flag again.
		if (!viewDidAppeared) {

			homeLegacyMenuView.setVisibility(View.VISIBLE);

			final Runnable inAppRunnable = new Runnable() {

				@Override
				public void run() {

					SharedPreferences preferences = GlobalPreferences.getSharedPreferences(getContext());
					// The saved first-notice flag is the default; while the shop icon is shown,
					// the per-day event flag from shownEventFullUpgrade replaces it.
					shownFullUpgrade = preferences.getBoolean("shownFullUpgradeAtFirst", false);

					if (isShopActionIconShown()) {

						// The in-app event is started only when one is available for this context.
						boolean available = InAppServiceEvent.availableInAppEvent(getContext()) != null;

						if (available)
							InAppServiceEvent.inAppEventStart(getContext());

						shownFullUpgrade = shownEventFullUpgrade();
					}

					// The "FirstNotice" shop is presented 0.5 after this check, with input blocked
					// until it has been presented.
					if (!shownFullUpgrade && !GlobalPayment.ownedPremium()) {

						GlobalInteraction.beginIgnoringAllEvents();

						AppThread.runAsync(new Runnable() {

							@Override
							public void run() {

									showInAppShopView("FirstNotice");

									homeLegacyMenuView.decreaseAnimationIconPattern();

									GlobalInteraction.endIgnoringAllEvents();
							}

						}, AppThread.Type.MAIN, 0.5f);


					}

				}

			};

			// With intro, the shop check runs now and the guide is added after 0.3. Without intro,
			// both wait for the splash animation to finish. A plain return only adds the guide.
			if (startApplication) {

				if (startApplicationWithIntro) {
					inAppRunnable.run();
					initTapHereDelaying(0.3f, defaultPrimaryTapHereValueGet("key"));
				}
				else {

					AppThread.runAsync(new Runnable() {

						@Override
						public void run() {

							viewDidAppearAnimation(new Runnable() {

								@Override
								public void run() {
									inAppRunnable.run();
									initTapHereDelaying(0.0f, defaultPrimaryTapHereValueGet("key"));
								}

							});

						}

					}, SPLASH_ANIMATION_DELAY);
				}

			}
			else {
				initTapHereDelaying(0.3f, defaultPrimaryTapHereValueGet("key"));

			}

		}

		// Set outside the block, so even repeated calls leave the flag true.
		viewDidAppeared = true;
	}

	// ----------------------------------------------------------------------------------------- //


	private void logActionEvent(HomeLegacyMenuType menuType) {
		// Menu types without a log string are not logged at all.
		String actionString = menuType.asStringForFlurry();
		if (actionString != null) {
			// FirstAction is sent only on the first launch of this version and only by a starting
			// instance, once per instance.
			if (launchAppCount == 1 && startApplication) {
				if (!firstActioned) {

					firstActioned = true;

					GlobalLog.logEvent("FirstAction", GlobalLog.getParams(
							"FirstAction", actionString));

				}
			}
			// Title shop, title setting and title logo clicks skip the generic home event; the
			// title shop and setting branches log their own events.
			if (menuType != HomeLegacyMenuType.TITLE_SHOP && menuType != HomeLegacyMenuType.TITLE_SETTING
					&& menuType != HomeLegacyMenuType.TITLE_MOLDIV) {
				GlobalLog.logEvent("Home", GlobalLog.getParams(
						"MainMenu", actionString));
			}
		}
	}

	private boolean shownEventFullUpgrade() {

		// The saved first-notice value is returned unless an in-app event is active, in which case
		// the flag for today decides.
		boolean show = shownFullUpgrade;

		if (InAppServiceEvent.getEventType() != InAppServiceEvent.InAppServiceEventType.NONE) {

			String currentTime = getShopActionDateString();

			SharedPreferences preferences = GlobalPreferences.getSharedPreferences(getContext());

			show = preferences.getBoolean("shownFullUpgradeAtFirst_" + currentTime, false);
		}

		return show;
	}

	private int getAppLaunchCount() {

		SharedPreferences preferences = GlobalPreferences.getSharedPreferences(getContext());

		// The counter is stored per version name and defaults to 1. The first launch of a version
		// returns 1 and stores 2, the next returns 2 and stores 3.
		int launchCount = preferences.getInt("Version_" + GlobalFeature.getAppPackageVersionName(), 1);

		setAppLaunchCount(launchCount);

		return launchCount;
	}

	private void setAppLaunchCount(int version) {

		SharedPreferences preferences = GlobalPreferences.getSharedPreferences(getContext());

		SharedPreferences.Editor editor = preferences.edit();
		// Pre-increments the passed count before saving; commit writes synchronously, so the new
		// count is stored before the constructor continues.
		editor.putInt("Version_" + GlobalFeature.getAppPackageVersionName(), ++version);
		editor.commit();

	}

	/**
	 * Returns true for every event, consuming all touches on the view it is attached to.
	 */
	private OnTouchListener noneListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// 터치 안먹게 하기 때문에 애니메이션 되는 화면에서 클릭되지 않는다.
			return true;
		}

	};

}
