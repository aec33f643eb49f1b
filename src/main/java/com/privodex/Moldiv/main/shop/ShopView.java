/*
 * Builds and runs an in-app shop overlay: a scroll view holding an upgrade control, the
 * purchasable pack controls and two app banners, under a fixed navigation bar. The static present
 * methods create the view and call init, which sizes it, builds the content through setOptions and
 * initOptions, and adds it to the parent at alpha 0. After 0.05 s on the main thread, the view
 * slides up on phones or fades in elsewhere, then didPresent and the targeted item animation run.
 * Pack purchases go through GlobalPayment and the upgrade through a PaymentView. On success,
 * controls switch to the purchased look and animate while GlobalInteraction ignores input.
 * dismissInAppShopView reverses the entrance, then releases the view and removes it.
 */
package com.privodex.Moldiv.main.shop;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalAnimator.AnimatorCallback;
import com.privodex.GlobalAnimator.AnimatorsCallback;
import com.privodex.GlobalAnimator.ViewValuesHolder;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.MoldivInfo;
import com.privodex.Moldiv.main.ui.BackgroundView;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.payment.billing.BillingEvent;
import com.privodex.payment.view.PaymentView;
import com.privodex.ui.ScrollView;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.text.TextLabel;
import com.privodex.util.PositionUtil;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.ui.ControlViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.privodex.GlobalAnimator.getAlphaHolder;
import static com.privodex.GlobalAnimator.getTranslationYHolder;
import static com.privodex.GlobalAnimator.getVVH;

/**
 * Registers itself as the PaymentView listener so the upgrade purchase flow reports back here,
 * while onListener receives purchase and close events for the host.
 */
public class ShopView extends RelativeLayout implements PaymentView.OnPaymentViewListener {

	private static final String TAG = "ShopView";

	/**
	 * Handed the ShopView twice in a present cycle: as initCompletion right after init adds the
	 * view to its parent, and as presentCompletion once the entrance animation ends.
	 */
	public interface Completable {
		void complete(ShopView shopView);
	}
	public View viewController;	// not use

	/**
	 * Every purchase report in this class carries a single key: the pack key for pack purchases,
	 * or the product id reported by the PaymentView for the upgrade.
	 */
	public interface OnListener {
		void onInAppShopViewPurchased(View view, String[] purchasedKeys);
		void onInAppShopViewClosed(View view);
	}

	public OnListener onListener;
	/**
	 * Guard flag so release() does its work only once, even when finalize calls it again after
	 * dismissInAppShopView already did.
	 */
	private boolean release = false;

	/**
	 * Set in init: the parent's measured size on phones, or GlobalResource.getPxInt(450) by
	 * getPxInt(720) on other screens. The scroll view and navigation rects are derived from it.
	 */
	private AGSize shopViewSize;
	/**
	 * Non-null only while the upgrade payment view is shown. onBackPressed forwards to it in that
	 * state, and the payment callbacks reset it to null.
	 */
	private PaymentView paymentView;

	//

	private ScrollView scrollView;
	private RelativeLayout itemViewLayout;
	private LinearLayout scrollViewContentLayout;
	private ShopUpgradeControl upgradeView;
	/**
	 * Holds the pack controls in the order initOptions added them, with unowned packs first and
	 * owned packs after; getItemControl and nowPurchasedControls search it.
	 */
	private ArrayList<ShopItemControl> itemViews;
	private ShopAppBannersTitleControl appBannersTitleControl;
	private ShopAppBannerControl videoLabAppBanner;
	private ShopAppBannerControl rookieCamAppBanner;
	private ControlViewGroup navigationBar;
	private ShopAppBannerControl picsPlayAppBanner;
	private View navigationBarBackgroundView;


	/**
	 * Keeps the caller's map by reference, so setOptions and release clear the caller's own map.
	 */
	private HashMap<String, String> options;

	/**
	 * Stays null unless the options contain "accessPoint". It is passed as the route value in
	 * every shop log event.
	 */
	private String accessPoint;

	// Constructor and Initialization

	public ShopView(Context context) {
		super(context);
	}

	/**
	 * Runs the entrance animation for a view built by presentInAppShopViewWithoutAnimation,
	 * matching what presentInAppShopView does after init. On phones, alpha is set back to 1,
	 * because init left it at 0, and the view slides from its measured height to translation 0.
	 * Elsewhere, the shop and the shared background fade to alpha 1 over 0.4 s.
	 */
	public static void animateInAppShopView(final ShopView shopView, final HashMap<String, String> options, final Completable presentCompletion) {

		if (GlobalFeature.getScreenType().isPhone()) {

			// Scheduled on the main thread 0.05 s later, so the animation starts after init has
			// added the view to its parent.
			AppThread.runAsync(new Runnable() {
				@Override
				public void run() {
					shopView.setAlpha(1);

					GlobalAnimator.animateViews(0.4f, new AnimatorsCallback() {
						@Override
						public void animatorsAnimateView(List<ViewValuesHolder> vvhs, List<Animator> relAnimators) {
							vvhs.add(getVVH(shopView, getTranslationYHolder(shopView.getMeasuredHeight(), 0)));
						}
					}, new Runnable() {
						@Override
						public void run() {
							if (presentCompletion != null) {
								presentCompletion.complete(shopView);
							}
							
							// didPresent starts the upgrade video only after the view is fully on
							// screen; willPresent prepared it during init.
							shopView.didPresent();
							// A missing "targetInAppKey" yields null here, which makes
							// animateItemView run the upgrade view's first-show animation instead
							// of an item bounce.
							shopView.animateItemView(options.get("targetInAppKey"));
						}
					});
				}
			}, AppThread.Type.MAIN, 0.05f);

		} else {

			AppThread.runAsync(new Runnable() {
				@Override
				public void run() {
					// Boolean.parseBoolean returns false for null, so when the option is missing
					// the background is faded as well.
					final boolean ignoreBackground = Boolean.parseBoolean(options.get("ignoreBackground"));

					GlobalAnimator.animateViews(0.4f, new AnimatorsCallback() {
						@Override
						public void animatorsAnimateView(List<ViewValuesHolder> vvhs, List<Animator> relAnimators) {
							vvhs.add(getVVH(shopView, getAlphaHolder(1)));

							if (!ignoreBackground && BackgroundView.sharedView != null) {
								vvhs.add(getVVH(BackgroundView.sharedView, getAlphaHolder(1)));
							}
						}
					}, new Runnable() {
						@Override
						public void run() {
							if (presentCompletion != null) {
								presentCompletion.complete(shopView);
							}

							shopView.didPresent();
							shopView.animateItemView(options.get("targetInAppKey"));
						}
					});
				}
			}, AppThread.Type.MAIN, 0.05f);

		}

	}

	/**
	 * Plays the animation that prepareAnimateItemView set up in init: a small bounce of the
	 * targeted pack control, or the first-show animation of the upgrade view when no key is given.
	 * Input is ignored from the start until that animation's completion callback ends it.
	 */
	private void animateItemView(String targetInAppKey) {

		if (targetInAppKey != null) {
			final ShopItemControl control = getItemControl(targetInAppKey);

			GlobalInteraction.beginIgnoringAllEvents();

			AppThread.runAsync(new Runnable() {
				@Override
				public void run() {
					control.animate(ShopItemControl.AnimationType.SMALL_BOUNCE, new Runnable() {
						@Override
						public void run() {
							GlobalInteraction.endIgnoringAllEvents();
						}
					});
				}
			}, AppThread.Type.MAIN, 0.075f);

		} else {

			GlobalInteraction.beginIgnoringAllEvents();

			AppThread.runAsync(new Runnable() {
				@Override
				public void run() {
					upgradeView.animate(ShopUpgradeControl.AnimationType.FIRST_SHOW, new Runnable() {
						@Override
						public void run() {
							GlobalInteraction.endIgnoringAllEvents();
						}
					});
				}
			}, AppThread.Type.MAIN, 0.075f);

		}

	}

	/**
	 * Staggers the scroll and bounce of each newly purchased control, then plays the accessory
	 * animations. Bounces start at 0.3, 0.55, 0.8 s and so on. After the loop, completeDelay is
	 * 0.3 + 0.25·n. Adding the bounce duration d plus 0.15 minus 0.25 makes every accessory start
	 * at 0.3 + 0.25·(n−1) + d + 0.15, which is 0.15 s after the last bounce ends. For n = 2 that
	 * is 0.55 + d + 0.15.
	 */
	private void animatePurchasedControls(final ArrayList<ShopItemControl> controls) {

		float completeDelay = 0.3f;

		if (!controls.isEmpty()) {

			for (final ShopItemControl control : controls) {
				AppThread.runAsync(new Runnable() {
					@Override
					public void run() {
						GlobalAnimator.animateView(scrollView, 0.2f, new AnimatorCallback() {
							@Override
							public void animatorAnimateView(View view, List<PropertyValuesHolder> pvhs) {
								// Places the control in visible coordinates: _y is the top of the
								// item layout within its parent, and subtracting scrollY gives the
								// control's on-screen top and bottom.
								final int _y = (int) PositionUtil.getRectFOnParent(itemViewLayout).top;
								int startY = _y + control.getTop() - scrollView.getScrollY();
								int endY = _y + control.getBottom() - scrollView.getScrollY();

								// Scrolls only when the control is hidden under the navigation bar
								// or runs past the bottom. For example, with a measured height of
								// 800 and endY of 950, the scroll holder gets 150.
								if (startY < getNavigationBarHeight()) {
									pvhs.add(GlobalAnimator.getScrollYHolder(control.getTop() + upgradeView.getHeight()));

								} else if (endY > getMeasuredHeight()) {
									pvhs.add(GlobalAnimator.getScrollYHolder(endY - getMeasuredHeight()));
								}
							}
						});

						control.animate(ShopItemControl.AnimationType.NO_BACKGROUND_BOUNCE, null);
					}
				}, AppThread.Type.MAIN, completeDelay);

				// Each later control starts 0.25 s after the one before it.
				completeDelay += 0.25;
			}

		}

		// Also runs when the list is empty, but then the loop below schedules nothing.
		// prepareAnimatePurchasedControls also skips beginIgnoringAllEvents for an empty list, so
		// ignore and end stay balanced.
		completeDelay += (ShopItemControl.animationDuration(ShopItemControl.AnimationType.NO_BACKGROUND_BOUNCE) + 0.15) - 0.25;

		for (final ShopItemControl control : controls) {
			AppThread.runAsync(new Runnable() {
				@Override
				public void run() {
					control.animate(ShopItemControl.AnimationType.ACCESSORY_VIEW, new Runnable() {
						@Override
						public void run() {

							// Only the last control's accessory callback ends event ignoring,
							// matching the single beginIgnoringAllEvents in
							// prepareAnimatePurchasedControls. The test compares references, not
							// keys.
							if (controls.get(controls.size() - 1) == control) {
								GlobalInteraction.endIgnoringAllEvents();
							}

						}
					});

				}
			}, AppThread.Type.MAIN, completeDelay);
		}

	}

	/**
	 * Handles a single pack purchase. It does nothing if the control already shows the purchased
	 * look. Otherwise it switches the control, scrolls it into view 0.3 s later, and chains a
	 * normal bounce into the accessory animation. Input stays ignored until the accessory
	 * animation's callback.
	 */
	private void animatePurchasedItemView(String targetInAppKey) {

		final ShopItemControl control = getItemControl(targetInAppKey);

		if (control.viewType != ShopItemControl.ViewType.PURCHASED) {

			control.refreshSubviews(ShopItemControl.ViewType.PURCHASED);
			control.prepareAnimate(ShopItemControl.AnimationType.NORMAL_BOUNCE);
			control.prepareAnimate(ShopItemControl.AnimationType.ACCESSORY_VIEW);

			GlobalInteraction.beginIgnoringAllEvents();

			AppThread.runAsync(new Runnable() {
				@Override
				public void run() {
					GlobalAnimator.animateView(scrollView, 0.2f, new AnimatorCallback() {
						@Override
						public void animatorAnimateView(View view, List<PropertyValuesHolder> pvhs) {
							final int _y = (int) PositionUtil.getRectFOnParent(itemViewLayout).top;
							int startY = _y + control.getTop() - scrollView.getScrollY();
							int endY = _y + control.getBottom() - scrollView.getScrollY();

							if (startY < getNavigationBarHeight()) {
								pvhs.add(GlobalAnimator.getScrollYHolder(control.getTop() + upgradeView.getHeight()));

							} else if (endY > getMeasuredHeight()) {
								pvhs.add(GlobalAnimator.getScrollYHolder(endY - getMeasuredHeight()));
							}
						}
					});

					control.animate(ShopItemControl.AnimationType.NORMAL_BOUNCE, new Runnable() {
						@Override
						public void run() {
							control.animate(ShopItemControl.AnimationType.ACCESSORY_VIEW, new Runnable() {
								@Override
								public void run() {
									GlobalInteraction.endIgnoringAllEvents();
								}
							});
						}
					});

				}
			}, AppThread.Type.MAIN, 0.3f);

		}

	}

	/**
	 * Same two steps as the premium path, but without refreshing the upgrade view first.
	 */
	private void animatePurchasedItemViews() {

		final ArrayList<ShopItemControl> controls = nowPurchasedControls();

		prepareAnimatePurchasedControls(controls);
		animatePurchasedControls(controls);

	}

	/**
	 * The list must be collected before prepareAnimatePurchasedControls, because that call sets
	 * each control to PURCHASED and nowPurchasedControls would then return nothing. The controls
	 * animate only after the upgrade view has finished its own change to the purchased look.
	 */
	private void animatePurchasedPremiumPack() {

		final ArrayList<ShopItemControl> controls = nowPurchasedControls();

		prepareAnimatePurchasedControls(controls);

		upgradeView.refreshSubviewsAnimated(ShopUpgradeControl.ViewType.PURCHASED, new Runnable() {
			@Override
			public void run() {
				animatePurchasedControls(controls);
			}
		});

	}

	/**
	 * Builds, initializes and adds the view at alpha 0 without running any animation. The caller
	 * shows it later through animateInAppShopView.
	 */
	public static ShopView presentInAppShopViewWithoutAnimation(ViewGroup parentView, HashMap<String, String> options, Completable initCompletion, Completable presentCompletion) {

		if (GlobalFeature.getScreenType().isPhone()) {

			ShopView view = new ShopView(parentView.getContext());
			view.init(parentView, options, initCompletion);

			return view;

		} else {

			// On non-phone screens, the dimming background is added to the parent before the shop
			// view is created and added.
			final boolean ignoreBackground = Boolean.parseBoolean(options.get("ignoreBackground"));

			if (!ignoreBackground) {
				BackgroundView.addBackgroundView(parentView);
			}

			ShopView view = new ShopView(parentView.getContext());
			view.init(parentView, options, initCompletion);

			return view;

		}

	}

	/**
	 * Builds and initializes the view, then schedules the entrance animation. It returns the view
	 * at once, while the view is still at alpha 0 or not yet slid in.
	 */
	public static ShopView presentInAppShopView(final ViewGroup parentView, final HashMap<String, String> options, final Completable initCompletion, final Completable presentCompletion) {

		if (GlobalFeature.getScreenType().isPhone()) {

			final ShopView view = new ShopView(parentView.getContext());
			view.init(parentView, options, initCompletion);

			AppThread.runAsync(new Runnable() {
				@Override
				public void run() {
					view.setAlpha(1);

					GlobalAnimator.animateViews(0.4f, new AnimatorsCallback() {
						@Override
						public void animatorsAnimateView(List<ViewValuesHolder> vvhs, List<Animator> relAnimators) {
							// The slide distance here is the parent's measured height; on phones
							// this equals the view height, because init sized the view to the
							// parent.
							vvhs.add(getVVH(view, getTranslationYHolder(parentView.getMeasuredHeight(), 0)));
						}
					}, new Runnable() {
						@Override
						public void run() {
							if (presentCompletion != null) {
								presentCompletion.complete(view);
							}

							view.didPresent();
							view.animateItemView(options.get("targetInAppKey"));
						}
					});
				}
			}, AppThread.Type.MAIN, 0.05f);

			return view;

		} else {

			final boolean ignoreBackground = Boolean.parseBoolean(options.get("ignoreBackground"));

			if (!ignoreBackground) {
				BackgroundView.addBackgroundView(parentView);
			}

			final ShopView view = new ShopView(parentView.getContext());
			view.init(parentView, options, initCompletion);

			AppThread.runAsync(new Runnable() {
				@Override
				public void run() {
					GlobalAnimator.animateViews(0.4f, new AnimatorsCallback() {
						@Override
						public void animatorsAnimateView(List<ViewValuesHolder> vvhs, List<Animator> relAnimators) {
							vvhs.add(getVVH(view, getAlphaHolder(1)));

							if (!ignoreBackground && BackgroundView.sharedView != null) {
								vvhs.add(getVVH(BackgroundView.sharedView, getAlphaHolder(1)));
							}
						}
					}, new Runnable() {
						@Override
						public void run() {
							if (presentCompletion != null) {
								presentCompletion.complete(view);
							}

							view.didPresent();
							view.animateItemView(options.get("targetInAppKey"));
						}
					});
				}
			}, AppThread.Type.MAIN, 0.05f);

			return view;

		}

	}

	/**
	 * Reverses the entrance animation. On phones the view slides down by its measured height over
	 * 0.4 s; elsewhere it and the background fade to 0 over 0.35 s. willRelease first pauses the
	 * upgrade video. The phone path never reads options, while the other path treats null options
	 * as "fade and remove the background".
	 */
	public static void dismissInAppShopView(final ShopView view, HashMap<String, String> options, final Runnable completeBlock) {


		if (GlobalFeature.getScreenType().isPhone()) {

			view.willRelease();

			GlobalAnimator.animateViews(0.4f, new AnimatorsCallback() {
				@Override
				public void animatorsAnimateView(List<ViewValuesHolder> vvhs, List<Animator> relAnimators) {
					vvhs.add(getVVH(view, getTranslationYHolder(view.getMeasuredHeight())));
				}
			}, new Runnable() {
				@Override
				public void run() {
					// completeBlock is delayed 0.05 s, so it runs after the view has been released
					// and removed from its parent below.
					AppThread.runAsync(new Runnable() {
						@Override
						public void run() {
							if (completeBlock != null) {
								completeBlock.run();
							}

						}
					}, AppThread.Type.MAIN, 0.05f);

					// release clears options, the controls and onListener before removal, so no
					// listener callback can reach the host after dismissal.
					view.release();
					view.didRelease();

					((ViewGroup) view.getParent()).removeView(view);
				}
			});

		} else {

			final boolean ignoreBackground = options != null ? Boolean.parseBoolean(options.get("ignoreBackground")) : false;

			view.willRelease();

			GlobalAnimator.animateViews(0.35f, new AnimatorsCallback() {
				@Override
				public void animatorsAnimateView(List<ViewValuesHolder> vvhs, List<Animator> relAnimators) {
					vvhs.add(getVVH(view, getAlphaHolder(0)));

					if (!ignoreBackground && BackgroundView.sharedView != null) {
						vvhs.add(getVVH(BackgroundView.sharedView, getAlphaHolder(0)));
					}
				}
			}, new Runnable() {
				@Override
				public void run() {
					AppThread.runAsync(new Runnable() {
						@Override
						public void run() {
							if (completeBlock != null) {
								completeBlock.run();
							}

						}
					}, AppThread.Type.MAIN, 0.05f);

					view.release();
					view.didRelease();

					((ViewGroup) view.getParent()).removeView(view);

					// The background is removed only when it was managed here, mirroring the
					// condition used when it was added.
					if (!ignoreBackground) {
						BackgroundView.removeBackgroundView();
					}

				}
			});

		}


	}

	private void showIndicator() {

	}

	/**
	 * Called at the end of init, so the video is prepared while the view is still invisible;
	 * didPresent starts playback after the entrance animation.
	 */
	private void willPresent() {
		upgradeView.prepareVideo();
	}

	private void didPresent() {
		upgradeView.playVideo();
	}

	/**
	 * Called at the start of dismissal, so the video stops before the exit animation runs.
	 */
	private void willRelease() {
		upgradeView.didEnterBackground();
	}

	private void didRelease() {

	}

	/**
	 * Default display order of the four pack keys. The overload taking a target key reorders this
	 * list.
	 */
	public ArrayList<String> getInAppKeys() {

		ArrayList<String> inAppKeys = new ArrayList<String>();
		inAppKeys.add("moldiv.iap001.frame");
		inAppKeys.add("moldiv.iap002.effect");
		inAppKeys.add("moldiv.iap006.sticker");
		inAppKeys.add("moldiv.iap003.background");

		return inAppKeys;

	}

	/**
	 * Fills the vertical content layout from top to bottom: a black spacer, the upgrade view, the
	 * pack list, the banners title and two app banners. It requires initScrollView to have created
	 * scrollView, scrollViewContentLayout and upgradeView. itemViewY keeps a running offset that
	 * only feeds the rects given to the banner constructors.
	 */
	private void initOptions() {

		itemViews = new ArrayList<ShopItemControl>();

		scrollView.addView(scrollViewContentLayout);

		// Disable No.1

		View disable = new View(getContext());

		// The spacer has the navigation bar's height, so the first real content starts below the
		// bar drawn on top of the scroll view.
		disable.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getNavigationBarHeight()));
		disable.setBackgroundColor(Color.BLACK);

		scrollViewContentLayout.addView(disable);

		int itemViewY = getNavigationBarHeight();

		// Animation View
		
		Rect upgradeViewRect = getUpgradeViewRect();

		LinearLayout.LayoutParams upgradeViewLayoutParams = new LinearLayout.LayoutParams(upgradeViewRect.width(), upgradeViewRect.height());

		upgradeView.setLayoutParams(upgradeViewLayoutParams);
		scrollViewContentLayout.addView(upgradeView);

		itemViewY += upgradeView.getMeasuredHeight();

		// Packages

		Rect scrollViewRect = getScrollViewRect();

		AGSize itemViewSize = ShopItemControl.itemControlSize(scrollViewRect);

		// Puts the targeted pack first, so its control is at the top of the list when it bounces.
		ArrayList<String> inAppKeys = getInAppKeys(options.get("targetInAppKey"));

		LinearLayout.LayoutParams itemViewLayoutLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		itemViewLayout = new RelativeLayout(getContext());
		itemViewLayout.setLayoutParams(itemViewLayoutLayoutParams);

		int itemViewLayoutHeight = 0;


		// first pass adds unowned packs, second pass adds owned packs
		for (int i = 0; i < 2; i++) {
			for (int index = 0; index < inAppKeys.size(); index++) {

				String inAppKey = inAppKeys.get(index);

				ShopItemControl itemView = null;

				RelativeLayout.LayoutParams itemViewLayoutParams = new RelativeLayout.LayoutParams(itemViewSize.width, itemViewSize.height);

				if (i == 0 && !GlobalPayment.ownedFunctionKey(inAppKey)) {
					itemView = new ShopItemControl(getContext(), new Rect(0, 0, itemViewSize.width, itemViewSize.height), inAppKey);
					itemView.setOptions(getOptionsForInAppKey(inAppKey));
				} else if (i == 1 && GlobalPayment.ownedFunctionKey(inAppKey)) {
					itemView = new ShopItemControl(getContext(), new Rect(0, 0, itemViewSize.width, itemViewSize.height), inAppKey);
					itemView.setOptions(getOptionsForInAppKey(inAppKey), ShopItemControl.ViewType.PURCHASED);
				}

				if (itemView != null) {

					// A generated id is needed so the next control can be placed BELOW this one in
					// the RelativeLayout.
					itemView.setId(GlobalControl.generateViewId());

					if (itemViewLayout.getChildCount() > 0) {
						itemViewLayoutParams.addRule(RelativeLayout.BELOW, itemViewLayout.getChildAt(itemViewLayout.getChildCount() - 1).getId());
					}

					itemView.setClipChildren(false);
					itemView.setLayoutParams(itemViewLayoutParams);
					// Owned packs get no click listener; itemViewClickListener also checks
					// ownership again at click time.
					if (!GlobalPayment.ownedFunctionKey(itemView.inAppKey)) {
						itemView.setOnClickListener(itemViewClickListener);
					}

					itemViewLayout.addView(itemView);
					itemViews.add(itemView);

					itemViewLayoutHeight += itemViewSize.height;
				}

			}
		}

        // Set explicitly to the sum of the item heights, for example 4 × item height when all
        // packs are shown.
        itemViewLayout.getLayoutParams().height = itemViewLayoutHeight;

		scrollViewContentLayout.addView(itemViewLayout);

		itemViewY += itemViewLayoutHeight;

		itemViewY += getPrivoDexAppsMarginTop();

		AGSize appBannersTitleViewSize = ShopAppBannersTitleControl.appBannersTitleViewSize(scrollViewRect);

		LinearLayout.LayoutParams appBannersTitleViewParams = new LinearLayout.LayoutParams(appBannersTitleViewSize.width, appBannersTitleViewSize.height);
		appBannersTitleViewParams.setMargins(0, getPrivoDexAppsMarginTop(), 0, 0);

		appBannersTitleControl = new ShopAppBannersTitleControl(getContext(), new Rect(0, itemViewY, appBannersTitleViewSize.width, appBannersTitleViewSize.height + itemViewY));

		appBannersTitleControl.setLayoutParams(appBannersTitleViewParams);
		appBannersTitleControl.setOnClickListener(appBannersTitleControlClickListener);
		scrollViewContentLayout.addView(appBannersTitleControl);

		itemViewY += appBannersTitleViewSize.height;

		// Annex App Banners

		AGSize appBannerControlSize = ShopAppBannerControl.appBannerControlSize(scrollViewRect);

		LinearLayout.LayoutParams appBannerControlParams = new LinearLayout.LayoutParams(appBannerControlSize.width, appBannerControlSize.height);

		// Moldiv Video Lab Banner

		videoLabAppBanner = new ShopAppBannerControl(getContext(), new Rect(0, itemViewY, appBannerControlSize.width, appBannerControlSize.height + itemViewY));
		HashMap<String, String> videoLabAppBannerControlOptions = new HashMap<String, String>();
		videoLabAppBannerControlOptions.put("title", GlobalResource.getString("settings_moldiv_videolab_name"));
		videoLabAppBannerControlOptions.put("subTitle", GlobalResource.getString("settings_moldiv_videolab"));
		videoLabAppBannerControlOptions.put("iconImageName", "iap_videolab_i");
		videoLabAppBannerControlOptions.put("packageName", GlobalFeature.getVideoLabPackageName());

		videoLabAppBanner.setOptions(videoLabAppBannerControlOptions);
		videoLabAppBanner.name = "MoldivVideoLab";

		videoLabAppBanner.setOnClickListener(appBannerControlClickListener);
		videoLabAppBanner.setLayoutParams(appBannerControlParams);
		scrollViewContentLayout.addView(videoLabAppBanner);

		itemViewY+=appBannerControlSize.height;

		// Rookie Cam Banner

		LinearLayout.LayoutParams rookieCamAppBannerControlLayoutParam = new LinearLayout.LayoutParams(appBannerControlSize.width, appBannerControlSize.height);

		rookieCamAppBanner = new ShopAppBannerControl(getContext(), new Rect(0, itemViewY, appBannerControlSize.width, appBannerControlSize.height + itemViewY));
		HashMap<String, String> rookieCamAppBannerControlOptions = new HashMap<String, String>();
		rookieCamAppBannerControlOptions.put("title", GlobalResource.getString("settings_rookie_cam_name"));
		rookieCamAppBannerControlOptions.put("subTitle", GlobalResource.getString("settings_rookie_cam"));
		rookieCamAppBannerControlOptions.put("shortSubTitle", GlobalResource.getString("settings_rookie_cam_short"));
		rookieCamAppBannerControlOptions.put("additionalTitle", GlobalResource.getString("rookie_cam_downloads"));
		rookieCamAppBannerControlOptions.put("iconImageName", "iap_rookiecam_i");
		rookieCamAppBannerControlOptions.put("packageName", GlobalFeature.getRookieCamPackageName());

		rookieCamAppBanner.setOptions(rookieCamAppBannerControlOptions);
		rookieCamAppBanner.name = "RookieCam";

		rookieCamAppBanner.setOnClickListener(appBannerControlClickListener);
		rookieCamAppBanner.setLayoutParams(rookieCamAppBannerControlLayoutParam);
		scrollViewContentLayout.addView(rookieCamAppBanner);

		itemViewY+=appBannerControlSize.height;


		// The access point is logged once when the content is built, and it is kept for the
		// purchase-try and purchase-done events.
		if (options.containsKey("accessPoint")) {
			accessPoint = options.get("accessPoint");

			GlobalLog.performSafety(new Runnable() {
				@Override
				public void run() {
					GlobalLog.logEvent("Shop", GlobalLog.getParams("Route", accessPoint));
				}
			});
		}

	}

	/**
	 * Order matters: initScrollView must come before setOptions, because initOptions uses the
	 * scroll view and upgrade view. Alpha 0 keeps the view hidden until an entrance animation.
	 * prepareAnimateItemView needs the pack controls to exist. Finally, the layout params are
	 * replaced to suit the parent's layout type.
	 */
	private void init(final ViewGroup parentView, final HashMap<String, String> options, final Completable initCompletion) {

		if (GlobalFeature.getScreenType().isPhone()) {

			shopViewSize = new AGSize(parentView.getMeasuredWidth(), parentView.getMeasuredHeight());

			initScrollView();

			setOptions(options);

			setAlpha(0);
			parentView.addView(this);

			if (initCompletion != null) {
				initCompletion.complete(this);
			}

			willPresent();

			if (options.containsKey("targetInAppKey")) {
				prepareAnimateItemView(options.get("targetInAppKey"));
			}

		} else {

			// Non-phone screens get a fixed panel, centered by the layout call below.
			shopViewSize = new AGSize(GlobalResource.getPxInt(450), GlobalResource.getPxInt(720));

			initScrollView();

			setOptions(options);

			setAlpha(0);

			// Centers the panel. For example, if the parent is 1000 px wide and the panel is 450
			// px wide, translationX is (1000 − 450) / 2 = 275.
			int translationX = (parentView.getMeasuredWidth() - shopViewSize.width) / 2;
			int translationY = (parentView.getMeasuredHeight() - shopViewSize.height) / 2;

			layout(translationX, translationY, translationX + shopViewSize.width, translationY + shopViewSize.height);
			parentView.addView(this);

			if (initCompletion != null) {
				initCompletion.complete(this);
			}

			willPresent();

			if (options.containsKey("targetInAppKey")) {
				prepareAnimateItemView(options.get("targetInAppKey"));
			}

		}

		ViewGroup.LayoutParams shopViewParams;

		// A RelativeLayout parent centers the panel by rule, and a ConstraintLayout parent gets
		// params from ConstraintLayoutHelper. Any other parent gets plain width and height only.
		if (parentView instanceof RelativeLayout) {
			shopViewParams = new RelativeLayout.LayoutParams(shopViewSize.width, shopViewSize.height);
			((RelativeLayout.LayoutParams) shopViewParams).addRule(RelativeLayout.CENTER_IN_PARENT);

		} else if (parentView instanceof ConstraintLayout) {
			shopViewParams = ConstraintLayoutHelper.getParentFitParams(shopViewSize.width, shopViewSize.height);

		} else {
			shopViewParams = new ViewGroup.LayoutParams(shopViewSize.width, shopViewSize.height);
		}

		setLayoutParams(shopViewParams);
		setBackgroundColor(Color.BLACK);

	}

	/**
	 * Puts the control into the starting state of the animation that animateItemView plays later.
	 * Both methods must take the same key.
	 */
	private void prepareAnimateItemView(String targetInAppKey) {

		if (targetInAppKey != null) {
			getItemControl(targetInAppKey).prepareAnimate(ShopItemControl.AnimationType.SMALL_BOUNCE);
		} else {
			upgradeView.prepareAnimate(ShopUpgradeControl.AnimationType.FIRST_SHOW);
		}

	}

	/**
	 * Switches every control to the purchased look and sets the start state of both animations. It
	 * begins ignoring input only when the list is non-empty; the last accessory animation in
	 * animatePurchasedControls ends it.
	 */
	private void prepareAnimatePurchasedControls(final ArrayList<ShopItemControl> controls) {

		if (!controls.isEmpty()) {

			GlobalInteraction.beginIgnoringAllEvents();

			for (ShopItemControl control : controls) {
				control.refreshSubviews(ShopItemControl.ViewType.PURCHASED);
				control.prepareAnimate(ShopItemControl.AnimationType.NO_BACKGROUND_BOUNCE);
				control.prepareAnimate(ShopItemControl.AnimationType.ACCESSORY_VIEW);
			}

		}

	}

	/**
	 * Linear search that returns the first control with an equal key, or null when none matches.
	 */
	private ShopItemControl getItemControl(String targetInAppKey) {

		for (ShopItemControl control : itemViews) {
			if (control.inAppKey.equals(targetInAppKey)) {
				return control;
			}
		}

		return null;

	}

	private void setControlSelected(boolean selected, String targetInAppKey) {
		getItemControl(targetInAppKey).setSelected(selected);
	}

	/**
	 * Clears the previous map, which is the caller's own object, before storing the new one and
	 * building the content from it.
	 */
	private void setOptions(HashMap options) {

		if (this.options != null) {
			this.options.clear();
			this.options = null;
		}

		if (options != null) {
			this.options = options;
			initOptions();
		}

	}

	// Intent Event

	private View.OnClickListener upgradeViewClickListener = new View.OnClickListener() {
		// Opens the upgrade payment only while premium is not owned, so clicks on an owned upgrade
		// do nothing.
		@Override
		public void onClick(View v) {

			if (!GlobalPayment.ownedPremium()) {
				upgradeViewClicked(upgradeView);
			}

		}
	};

	private View.OnClickListener itemViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ShopItemControl control = (ShopItemControl) v;

			if (!GlobalPayment.ownedFunctionKey(control.inAppKey)) {
				itemViewClicked(control);
			}

		}
	};

	private OnClickListener backButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			backButton(v);
		}
	};

	private OnClickListener appBannerControlClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			appBannerControl((ShopAppBannerControl)v);
		}
	};

	private OnClickListener appBannersTitleControlClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			appBannersTitleControl((ShopAppBannersTitleControl)v);
		}
	};

	// Event

	private void upgradeViewClicked(final ShopUpgradeControl control) {

		GlobalLog.performSafety(new Runnable() {
			@Override
			public void run() {
				GlobalLog.logEvent("Shop", GlobalLog.getParams("RoutePurchaseTry", accessPoint, "ItemPurchaseTry", "UpgradePack"));
			}
		});

		if (upgradeView != null && upgradeView.videoPlayer != null ) upgradeView.videoPlayer.pause();
		paymentView = PaymentView.newView("upgrade", getContext());
		paymentView.setTag(1);
		paymentView.setAccessPoint("Shop");
		paymentView.setOnPaymentViewListener(this);
		paymentView.present((ViewGroup) getParent(), null, null);

	}

	/**
	 * Logs the attempt and starts the pack purchase. Event code 0 is the only case handled. On
	 * success it logs, notifies onListener at once, and animates only after the purchase dialog
	 * closes. The animation covers the whole premium set if the purchase left premium owned,
	 * otherwise the one pack.
	 */
	private void itemViewClicked(final ShopItemControl control) {

		final String flurryName = getFlurryPackName(control.inAppKey);

		GlobalLog.logEvent("Shop", GlobalLog.getParams("RoutePurchaseTry", accessPoint, "ItemPurchaseTry", flurryName));

		GlobalPayment.purchase(control.inAppKey, new BillingEvent.OnEventListener() {

			@Override
			public void onEvent(BillingEvent event) {

				if (event.getCode() == 0) {

					GlobalLog.logEvent("Shop", GlobalLog.getParams("RoutePurchaseDone", accessPoint, "ItemPurchaseDone", flurryName));
					GlobalLog.logEvent("ShopPurchaseRoute", GlobalLog.getParams(getFlurryShopPurchaseRoute(flurryName), accessPoint));

					GlobalPayment.showPurchaseDialog(new Runnable() {
						@Override
						public void run() {
							if (GlobalPayment.ownedPremium()) {
								animatePurchasedPremiumPack();
							} else {
								animatePurchasedItemView(control.inAppKey);
							}
						}
					});

					if (onListener != null) {
						onListener.onInAppShopViewPurchased(ShopView.this, new String[]{control.inAppKey});
					}

				}

			}

		});

	}

	/**
	 * Opens the path from GlobalFeature in an external activity.
	 */
	private void appBannersTitleControl(ShopAppBannersTitleControl control) {

		GlobalControl.startActivityExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getCreatedByPrivoDexPath())));

	}

	/**
	 * Always logs the banner tap. When packageName is set, a GET banner opens the promotion path
	 * for that package's mode; any other type launches the installed app through the package
	 * manager.
	 */
	private void appBannerControl(ShopAppBannerControl control) {

		GlobalLog.logEvent("PromotionPlatform", GlobalLog.getParams("Route", "Shop", "Shop", control.name));

		if (control.packageName != null) {

			Intent intent = null;

			if (control.getType() == ShopAppBannerControl.Type.GET) {

				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
						MoldivInfo.getPromotionBannerPath(
								GlobalFeature.PackageMode.asMode(control.packageName))));

			} else {

				intent = getContext().getPackageManager().getLaunchIntentForPackage(control.packageName);

			}

			GlobalControl.startActivityExternal(intent);

		}

	}

	/**
	 * Resets the upgrade countdown and asks the host to close; the host is expected to call
	 * dismissInAppShopView.
	 */
	private void backButton(View v) {

		upgradeView.resetCountDownTimer();

		if (onListener != null) {
			onListener.onInAppShopViewClosed(this);
		}

	}

	// changeTitleBackgroundOpacityWithOffset

	public void changeTitleBackgroundOpacityWithOffset(float contentOffSet) {
		float outOfOpacity = ((float)getNavigationBarHeight() - contentOffSet) / (float)getNavigationBarHeight();

		if (outOfOpacity < 0.7f) {
			outOfOpacity = 0.7f;
		}

		navigationBarBackgroundView.setAlpha(outOfOpacity);
	}

	// Override

	@Override
	protected void finalize() throws Throwable {
		this.release();
		super.finalize();
	}

	// Getter

	public AGSize getNavigationBackButtonSize() {
		return new AGSize(GlobalResource.getPxInt(37), getNavigationButtonHeight());
	}

	public int getNavigationBarHeight() {
		return GlobalResource.getPxInt(48);
	}

	public int getNavigationFontSize() {
		if (GlobalFeature.getScreenType().isTablet()) {
			return GlobalResource.getPxInt(18);
		} else {
			return GlobalResource.getPxInt(16);
		}
	}

	public int getNavigationButtonHeight() {
		if (GlobalFeature.getScreenType().isTablet()) {
			return GlobalResource.getPxInt(42);
		} else {
			return GlobalResource.getPxInt(37);
		}
	}

	public String getNavigationCenterButtonTitle() {
		return GlobalResource.getString("iap_shop");
	}

	/**
	 * Builds the display options for a pack control: image, title, subtitle and accessory type.
	 * The frames pack uses the DISCOUNT accessory and the others use NORMAL. An unknown key
	 * returns null.
	 */
	public HashMap getOptionsForInAppKey(String inAppKey) {

		HashMap options = new HashMap();

		if (inAppKey.equals("moldiv.iap002.effect")) {

			options.put("imageName", "iap_filter_thumb");
			options.put("title", GlobalResource.getString("iap_filters_pack"));
			options.put("subTitle", GlobalResource.getString("iap_filters_pack_description"));
			options.put("accessoryViewType", ShopItemControl.ViewType.NORMAL.name());

		} else if (inAppKey.equals("moldiv.iap001.frame")) {

			options.put("imageName", "iap_frame_thumb");
			options.put("title", GlobalResource.getString("iap_frames_pack"));
			options.put("subTitle", GlobalResource.getString("iap_frames_pack_description"));
			options.put("accessoryViewType", ShopItemControl.ViewType.DISCOUNT.name());

		} else if (inAppKey.equals("moldiv.iap006.sticker")) {

			options.put("imageName", "iap_sticker_thumb");
			options.put("title", GlobalResource.getString("iap_stickers_pack"));
			options.put("subTitle", GlobalResource.getString("iap_stickers_pack_description"));
			options.put("accessoryViewType", ShopItemControl.ViewType.NORMAL.name());

		} else if (inAppKey.equals("moldiv.iap003.background")) {

			options.put("imageName", "iap_pattern_thumb");
			options.put("title", GlobalResource.getString("iap_background_pack"));
			options.put("subTitle", GlobalResource.getString("iap_background_pack_description"));
			options.put("accessoryViewType", ShopItemControl.ViewType.NORMAL.name());

		} else {

			return null;

		}

		return options;

	}

	public Rect getScrollViewRect() {
		return new Rect(0, 0, shopViewSize.width, shopViewSize.height);
	}

	/**
	 * When scrolled down, returns the full control size. Otherwise scrollY is 0 or negative; with
	 * 0, the rect is (0, 0, w, h), the same as the first branch.
	 */
	public Rect getUpgradeViewRect() {
		
		AGSize upgradeControlSize = ShopUpgradeControl.upgradeControlSize(getScrollViewRect());
		
		if (scrollView.getScrollY() > 0) {
			return new Rect(0, 0, upgradeControlSize.width, upgradeControlSize.height);
		}
		
		return new Rect(0, scrollView.getScrollY(), upgradeControlSize.width, upgradeControlSize.height - scrollView.getScrollY());
	}

	public Rect getNavigationRect() {
		return new Rect(0, 0, shopViewSize.width, getNavigationBarHeight());
	}

	public int getPrivoDexAppsMarginTop() {
		if (GlobalFeature.getScreenType().isTablet()) {
			return GlobalResource.getPxInt(14);
		} else {
			return GlobalResource.getPxInt(12);
		}
	}

	/**
	 * Maps a pack key to the name used in log events, or null for an unknown key.
	 * getFlurryShopPurchaseRoute then maps that name to its route event key.
	 */
	private String getFlurryPackName(String key) {
		if (key.equals("moldiv.iap002.effect")) {
			return "FiltersPack";
		} else if (key.equals("moldiv.iap001.frame")) {
			return "FramesPack";
		} else if (key.equals("moldiv.iap003.background")) {
			return "PatternsPack";
		} else if (key.equals("moldiv.iap006.sticker")) {
			return "StickersPack";
		} else {
			return null;
		}
	}

	private String getFlurryShopPurchaseRoute(String packName) {
		if (packName.equals("FiltersPack")) {
			return "FiltersPackRoute";
		} else if (packName.equals("FramesPack")) {
			return "FramesPackRoute";
		} else if (packName.equals("PatternsPack")) {
			return "PatternsPackRoute";
		} else if (packName.equals("StickersPack")) {
			return "StickersPackRoute";
		} else {
			return null;
		}
	}

	/**
	 * With a target key that is in the list, returns the target followed by the rest in default
	 * order. For example, "moldiv.iap003.background" gives background, frame, effect, sticker. An
	 * unknown or null target returns the default order.
	 */
	private ArrayList<String> getInAppKeys(String firstTargetKey) {

		// 무조건 타겟 결과를 첫 번째로

		if (firstTargetKey != null) {

			ArrayList<String> keys = new ArrayList<String>();

			ArrayList<String> inAppKeys = getInAppKeys();

			for (String key : inAppKeys) {
				if (firstTargetKey.equals(key)) {

					keys.add(firstTargetKey);

					for (String otherKey : inAppKeys) {
						if (!firstTargetKey.equals(otherKey)) {
							keys.add(otherKey);
						}
					}

					return keys;
				}
			}

			return inAppKeys;
		}

		return getInAppKeys();

	}

	/**
	 * Collects the controls whose current look is not PURCHASED, whatever their ownership.
	 */
	private ArrayList<ShopItemControl> getUnknownedItemViews() {

		ArrayList<ShopItemControl> controls = new ArrayList<ShopItemControl>();

		for (ShopItemControl control : itemViews) {
			if (control.viewType != ShopItemControl.ViewType.PURCHASED) {
				controls.add(control);
			}
		}

		return controls;

	}

	/**
	 * Returns controls that GlobalPayment reports as owned but that still show the unpurchased
	 * look, meaning they were just bought. A premium purchase can return several.
	 */
	private ArrayList<ShopItemControl> nowPurchasedControls() {

		ArrayList<ShopItemControl> controls = new ArrayList<ShopItemControl>();

		for (ShopItemControl control : itemViews) {

			if (control != null && control.viewType != ShopItemControl.ViewType.PURCHASED && GlobalPayment.ownedFunctionKey(control.inAppKey)) {
				controls.add(control);
			}

		}

		return controls;

	}

	// Setter

	public void setOnListener(OnListener onListener) {
		this.onListener = onListener;
	}

	/**
	 * Builds the bar contents. The back button is centered vertically: a bar of 48 and a button of
	 * 37 give a margin of (48 − 37) / 2 = 5 by integer division. The title label is measured
	 * exactly to the bar so its text bounds can center it horizontally.
	 */
	private ControlViewGroup getNavigationItem() {

		Rect navigationRect = getNavigationRect();
		AGSize navigationBackButtonSize = getNavigationBackButtonSize();

		// Back Button

		RelativeLayout.LayoutParams backButtonLayoutParams = new RelativeLayout.LayoutParams(navigationBackButtonSize.width, navigationBackButtonSize.height);

		ImageButton backButtonView = new ImageButton(getContext());
		backButtonView.setLayoutParams(backButtonLayoutParams);
		backButtonView.setImageDrawable(GlobalResource.getDrawable("iap_back"));
		backButtonView.setBackgroundColor(Color.TRANSPARENT);
		backButtonView.setOnClickListener(backButtonListener);

		int buttonMarginTop = (navigationRect.height() - navigationBackButtonSize.height) / 2;
		backButtonView.layout(0, buttonMarginTop, navigationBackButtonSize.width, buttonMarginTop + navigationBackButtonSize.height);

		// Title Label

		TextLabel navigationTitleLabel = new TextLabel(getContext());

		navigationTitleLabel.measure(View.MeasureSpec.makeMeasureSpec(navigationRect.width(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(navigationRect.height(), View.MeasureSpec.EXACTLY));

		navigationTitleLabel.setText(getNavigationCenterButtonTitle());
		navigationTitleLabel.setTextSize(getNavigationFontSize());
		navigationTitleLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

		Rect titleTextBounds = navigationTitleLabel.getTextMeasuredBounds();

		int titleLabelX = (navigationRect.width() - titleTextBounds.width()) / 2;
		int titleLabelY = 0;

		// Tablets shift the title down by one converted pixel.
		if (GlobalFeature.getScreenType().isTablet()) {
			titleLabelY = GlobalResource.getPxInt(1);
		}

		navigationTitleLabel.layout(titleLabelX, titleLabelY, titleLabelX + titleTextBounds.width(), navigationRect.height());	// 타이틀 위반드시 탭에서만 1적용

		RelativeLayout.LayoutParams navigationItemViewLayoutParams = new RelativeLayout.LayoutParams(navigationRect.width(), navigationRect.height());

		ControlViewGroup navigationItemView = new ControlViewGroup(getContext());
		navigationItemView.setLayoutParams(navigationItemViewLayoutParams);
		navigationItemView.addView(navigationTitleLabel);
		navigationItemView.addView(backButtonView);

		return navigationItemView;

	}

	/**
	 * Creates the scroll view and its content layout; initOptions adds the content layout later.
	 * The navigation background and bar are added after the scroll view, so they draw above it.
	 * The scroll listener drives the background alpha through
	 * changeTitleBackgroundOpacityWithOffset. The upgrade view is created here, but it is placed
	 * in the content by initOptions.
	 */
	private void initScrollView() {

		Rect scrollRect = getScrollViewRect();

		RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(scrollRect.width(), scrollRect.height());

		scrollView = new ScrollView(getContext());
		scrollView.setLayoutParams(scrollViewParams);
		scrollView.setClipChildren(true);
		scrollView.setClipToPadding(false);
		scrollView.setBackgroundColor(getScrollViewBackgroundColor());
		scrollView.setOnScrollListener(new ScrollView.OnScrollListener() {
			@Override
			public void onScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt) {
				changeTitleBackgroundOpacityWithOffset(t);
			}

			@Override
			public void onScrollStarted() {

			}

			@Override
			public void onScrollEnded() {

			}

		});
		addView(scrollView);

		RelativeLayout.LayoutParams contentViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		scrollViewContentLayout = new LinearLayout(getContext());
		scrollViewContentLayout.setLayoutParams(contentViewParams);
		scrollViewContentLayout.setOrientation(LinearLayout.VERTICAL);
		scrollViewContentLayout.setClipChildren(false);
		scrollViewContentLayout.setGravity(Gravity.CENTER);
		scrollViewContentLayout.setBackgroundColor(getScrollViewBackgroundColor());

		Rect navigationRect = getNavigationRect();

		RelativeLayout.LayoutParams navigationParams = new RelativeLayout.LayoutParams(navigationRect.width(), navigationRect.height());

		navigationBarBackgroundView = new View(getContext());
		navigationBarBackgroundView.setLayoutParams(navigationParams);
		navigationBarBackgroundView.setBackgroundColor(Color.BLACK);
		addView(navigationBarBackgroundView);

		navigationBar = getNavigationItem();
		navigationBar.setLayoutParams(navigationParams);
		addView(navigationBar);

		upgradeView = new ShopUpgradeControl(this.getContext(), scrollRect);
		upgradeView.setOnClickListener(upgradeViewClickListener);

	}

	private int getScrollViewBackgroundColor() {
		return Color.parseColor("#f2f2f2");
	}

	/**
	 * Always reports the back press as consumed. While the payment view is open it receives the
	 * back press; otherwise the host is asked to close the shop.
	 */
	public boolean onBackPressed() {

		upgradeView.resetCountDownTimer();

		if (paymentView != null) {
			paymentView.onBackPressed();
		} else if (onListener != null) {
			onListener.onInAppShopViewClosed(this);
		}

		return true;
	}

	/**
	 * Releases the payment view, then resumes the upgrade video and detaches the payment view.
	 * Clearing the field sends later back presses to onListener again.
	 */
	@Override
	public void onPaymentViewClosed(PaymentView paymentView) {

		this.paymentView.release(new Runnable() {
			@Override
			public void run() {

				if (upgradeView != null && upgradeView.videoPlayer != null ) {
					upgradeView.videoPlayer.start();
				}

				if (ShopView.this.paymentView.getParent() != null && ShopView.this.paymentView.getParent() instanceof ViewGroup) {
					((ViewGroup)ShopView.this.paymentView.getParent()).removeView(ShopView.this.paymentView);
				}

				ShopView.this.paymentView = null;

			}
		});

	}

	/**
	 * Logs the upgrade purchase, notifies the host and resumes the video. After the payment view
	 * is released, it shows the purchase dialog and then animates the premium pack and any newly
	 * owned packs.
	 */
	@Override
	public void onPaymentViewPurchased(PaymentView paymentView, String productId) {

		GlobalLog.logEvent("Shop", GlobalLog.getParams("RoutePurchaseDone", accessPoint, "ItemPurchaseDone", "UpgradePack"));

		if (onListener != null) {
			onListener.onInAppShopViewPurchased(this, new String[] { productId });
		}

		if (upgradeView != null && upgradeView.videoPlayer != null ) {
			upgradeView.videoPlayer.start();
		}

		this.paymentView.release(new Runnable() {
			@Override
			public void run() {

				GlobalPayment.showPurchaseDialog(new Runnable() {
					@Override
					public void run() {
						animatePurchasedPremiumPack();
					}
				});

				ShopView.this.paymentView = null;

			}
		});

	}

	/**
	 * Does its work once: it clears the options map, releases the upgrade and pack controls,
	 * empties itemViews and drops onListener so no further callbacks reach the host.
	 */
	public void release() {

		if (!release) {

			release = true;

			if (options != null) {
				options.clear();
				options = null;
			}

			if (upgradeView != null) {
				upgradeView.release();
			}

			for (ShopItemControl control : itemViews) {
				control.release();
			}

			itemViews.clear();
			onListener = null;

		}

	}

	/**
	 * Requires init to have run, since upgradeView is created in initScrollView.
	 */
	public void setVideoCallback(ShopUpgradeControl.VideoStateCallback videoCallback) {
		upgradeView.setVideoStateCallback(videoCallback);
	}

}
