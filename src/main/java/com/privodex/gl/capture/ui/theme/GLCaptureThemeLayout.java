/*
 * Stacks three layers aligned to the bottom: the theme list at the bottom, the slider overlay
 * above it and, when the filter in-app purchase is not owned, a purchase banner above that. The
 * layout's height is forced to the sum of the three, and the upper two start hidden, pushed down
 * behind the list by translation. Two flags drive showing and hiding, seekBarLayout.shown and
 * filterInAppBannerShown. Callers set them, and showHideSeekBarAndInAppBannerWithAnimated then
 * turns them into one parallel animation after cancelling any previous run. List item clicks and
 * closing the layout go to one external callback.
 */
package com.privodex.gl.capture.ui.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privodex.geometry.Size;
import com.privodex.gl.capture.manager.GLCaptureThemeManager;
import com.privodex.gl.capture.model.GLCaptureFilter;
import com.privodex.gl.capture.service.GLCapturePremiumService;
import com.privodex.GlobalAnimator;
import com.privodex.global.GlobalControl;
import com.privodex.global.GlobalResource;

import java.util.ArrayList;

public class GLCaptureThemeLayout extends RelativeLayout {

	private final String TAG = "JBGLCaptureThemeLayout";

	/**
	 * Read from resources when the instance is created and used as the list background.
	 */
	private final int LAYOUT_BG_COLOR = GlobalResource.getColor("capture_theme_layout");

	// 외부 콜백
	private GLCaptureThemeListLayout.ThemeListLayoutCallback listLayoutCallback;

	public boolean filterInAppBannerShown = false;

	private Size themeLayoutSize;
	private Size listLayoutSize;
	private Size seekBarLayoutSize;
	private Size filterInAppBannerLayoutSize;

	// 필터 리스트가 보여지고 있는지 여부
	public boolean shown = false;

	// 테마 레이아웃
	public GLCaptureThemeListScrollView themeListLayout;

	// 테마 SeekBar Layout
	public GLCaptureSeekBarView seekBarLayout;

	// 테마 유료 인앱 배너 Layout
	public RelativeLayout filterInAppBannerLayout;
	public View filterInAppBanner;

	// 현재 애니메이션
	private AnimatorSet animatorSet = null;

	// 생성자
	public GLCaptureThemeLayout(Context context, Size listSize) {

		super(context);

		initThemeLayout(context, listSize);

		// Children draw in insertion order, so the list, added last, covers the slider overlay and
		// the banner as they slide down behind it.
		addView(filterInAppBannerLayout);
		addView(seekBarLayout);
		addView(themeListLayout);

		// 완전히 숨긴다.
		seekBarLayout.setVisibility(View.INVISIBLE);
		// Translating by its own height moves the slider overlay down until its top lines up with
		// the list's top, where the list covers it.
		seekBarLayout.setTranslationY(seekBarLayoutSize.height);

		filterInAppBannerLayout.setVisibility(View.INVISIBLE);
		// The banner drops by both heights, so its top also lines up with the list's top.
		filterInAppBannerLayout.setTranslationY(seekBarLayoutSize.height + filterInAppBannerLayoutSize.height);

	}

	private void initThemeLayout(Context context, Size listLayoutSize) {


		this.listLayoutSize = listLayoutSize;
		this.seekBarLayoutSize = new Size(this.listLayoutSize.width, (int)GlobalResource.getDimension("capture_filter_seekbar_height"));
		this.filterInAppBannerLayoutSize = new Size(this.listLayoutSize.width, GLCapturePremiumService.getService().getInAppBannerHeight(GLCapturePremiumService.InAppType.FILTER));
		// Example: a list 100 high, a slider row of 40 and a banner of 60 give a total height of
		// 200.
		this.themeLayoutSize = new Size(this.listLayoutSize.width, this.listLayoutSize.height + this.seekBarLayoutSize.height + this.filterInAppBannerLayoutSize.height);

		LayoutParams listParams = new LayoutParams(this.listLayoutSize.width, this.listLayoutSize.height);
		listParams.addRule(CENTER_HORIZONTAL);
		listParams.addRule(ALIGN_PARENT_BOTTOM);

		themeListLayout = new GLCaptureThemeListScrollView(context, new GLCaptureThemeListLayout(context));
		themeListLayout.setLayoutParams(listParams);
		// IDs are generated before the ABOVE rules reference them; the slider overlay sits above
		// the list, and the banner sits above the slider overlay.
		themeListLayout.setId(GlobalControl.generateViewId());
		themeListLayout.setBackgroundColor(LAYOUT_BG_COLOR);

		LayoutParams seekLayoutParams = new LayoutParams(seekBarLayoutSize.width, seekBarLayoutSize.height);
		seekLayoutParams.addRule(CENTER_HORIZONTAL);
		seekLayoutParams.addRule(RelativeLayout.ABOVE, themeListLayout.getId());

		seekBarLayout = new GLCaptureSeekBarView(context);
		seekBarLayout.setLayoutParams(seekLayoutParams);
		seekBarLayout.setId(GlobalControl.generateViewId());

		LayoutParams inAppParams = new LayoutParams(filterInAppBannerLayoutSize.width, filterInAppBannerLayoutSize.height);
		inAppParams.addRule(CENTER_HORIZONTAL);
		inAppParams.addRule(RelativeLayout.ABOVE, seekBarLayout.getId());

		filterInAppBannerLayout = new RelativeLayout(context);
		filterInAppBannerLayout.setLayoutParams(inAppParams);

		// The banner view is created only when the filter purchase is not owned; otherwise the
		// container stays empty, though its height is still reserved.
		if (GLCapturePremiumService.getService().getOwnedInApp(GLCapturePremiumService.InAppType.FILTER) == false) {
			filterInAppBanner = GLCapturePremiumService.getService().getInAppBanner(context, GLCapturePremiumService.InAppType.FILTER);
			filterInAppBanner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			filterInAppBannerLayout.addView(filterInAppBanner);
		}

	}

	// override. 높이를 전체 레이아웃 높이로 맞춘다.
	@Override
	public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {

		// Whatever height the caller passes is replaced, so the layout always spans the list, the
		// slider overlay and the banner.
		params.height = themeLayoutSize.height;
		super.setLayoutParams(params);

	}

	public void setOnListItemClickListener(GLCaptureThemeListLayout.ThemeListLayoutCallback callback) {

		listLayoutCallback = callback;
		// The same callback is also kept here for closeTheme.
		themeListLayout.setOnListItemClickListener(listLayoutCallback);

	}

	public void closeTheme() {

		// Without a registered callback, closing does nothing.
		if (listLayoutCallback != null) {

			listLayoutCallback.themeLayoutClosed(this);

		}

	}

	/**
	 * Sets the slider flag to false and reruns the combined animation, so the banner also moves to
	 * match its current flag.
	 */
	public void hideSeekBarViewWithAnimated(boolean animated, Runnable onCompletion) {

		showHideSeekBarViewWithAnimated(animated, false, onCompletion);

	}

	public boolean nowFilterInAppBannerShown() {

		GLCaptureFilter filter = GLCaptureThemeManager.getManager().getCurrentFilter();
		return nowFilterInAppBannerShownWithFilter(filter);
	}

	public boolean nowFilterInAppBannerShownWithFilter(GLCaptureFilter filter) {

		// True only for a premium filter while the filter purchase is not owned; filter must not
		// be null.
		if (filter.premium && GLCapturePremiumService.getService().getOwnedInApp(GLCapturePremiumService.InAppType.FILTER) == false) {
			return true;
		}

		return false;
	}

	public void refreshThemeLayoutCurrentButton() {

		setThemeListScrollContentOffset(false, null);

	}

	public void refreshViewsForPurchased() {

		try {
			// Refreshes every group view that is a theme view, then the child views of the opened
			// group, which is found through the Integer tag on that group's view.
			for (int i = 0; i < themeListLayout.listLayout.groupDetailList.size(); i++) {
				View view = themeListLayout.listLayout.groupDetailList.get(i).groupView;
				if (view instanceof GLCaptureThemeView) {
					((GLCaptureThemeView) view).refreshViews();
				}
			}

			View themeView = themeListLayout.listLayout.getOpenedGroupView();
			int groupNumber = (Integer) themeView.getTag();
			ArrayList<View> filterView = themeListLayout.listLayout.groupDetailList.get(groupNumber).childList;

			for (int i = 0; i < filterView.size(); i++) {
				((GLCaptureFilterView) filterView.get(i)).refreshViews();
			}



		} catch (Exception e) {

			// Any failure while walking the list is printed and ignored, so the banner flag and
			// layout below are still updated.
			e.printStackTrace();

		}

		// Recomputed from the current filter, so once the purchase is owned the banner flag
		// becomes false.
		filterInAppBannerShown = nowFilterInAppBannerShown();

		if (GLCaptureThemeLayout.this.shown) {

			// Applied without animation, and only while the theme list is marked shown; otherwise
			// the stored flag is used by the next show or hide call.
			showHideSeekBarAndInAppBannerWithAnimated(false, null);

		}

	}

	public void release() {

		removeAllViews();
	}

	public void setThemeListScrollContentOffset(boolean animated, Runnable onCompletion) {

		themeListLayout.scrollToSelectedChild(animated, onCompletion);

	}
	
	public void showHideSeekBarAndInAppBannerWithAnimated(boolean animated, Runnable onCompletion) {

		// Turns the two shown flags into hide flags for the four-argument overload.
		boolean hideInAppBannerView = !filterInAppBannerShown;
		boolean hideSeekBarView = !(seekBarLayout.shown);
		showHideSeekBarAndInAppBannerWithAnimated(animated, hideInAppBannerView, hideSeekBarView, onCompletion);

	}

	public void showHideSeekBarAndInAppBannerWithAnimated(boolean animated, boolean hideInAppBannerView, boolean hideSeekBarView, Runnable onCompletion) {

		// 현재 애니메이션 취소
		if (animatorSet != null) {
			// Listeners are removed before cancelling, so ending the old set does not run its
			// completion callback.
			animatorSet.removeAllListeners();
			animatorSet.cancel();
		}

		animatorSet = new AnimatorSet();

		// Both helpers receive hide flags in a parameter named show: true slides the view out and
		// makes it INVISIBLE, and false slides it to rest and makes it VISIBLE.
		Animator seekAnimation = seekBarViewAnimatorWithThemeView(seekBarLayout, hideSeekBarView);
		Animator iapLayoutAnimation = filterInAppBannerAnimatorWithThemeView(filterInAppBannerLayout, hideInAppBannerView, hideSeekBarView);

		// Both animations run in parallel under one shared duration.
		animatorSet.play(seekAnimation).with(iapLayoutAnimation);
		animatorSet.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {

				super.onAnimationEnd(animation);

				// Without animation the completion has already run before start.
				if (onCompletion != null && animated) {

					onCompletion.run();

				}

				// Cleared when finished, so the next call finds nothing to cancel.
				animatorSet = null;

			}

		});
		
		if (animated == true) {

			animatorSet.setDuration(300);

		} else {

			animatorSet.setDuration(0);

			if (onCompletion != null) {

				onCompletion.run();

			}

		}

		animatorSet.start();

	}

	/**
	 * Stores the requested slider visibility, then animates both layers from the current flags, so
	 * the banner keeps its own flag.
	 */
	public void showHideSeekBarViewWithAnimated(boolean animated, boolean show, Runnable onCompletion) {

		seekBarLayout.shown = show;

		showHideSeekBarAndInAppBannerWithAnimated(animated, onCompletion);

	}

	/**
	 * Here, show carries the banner's hide flag and showSeekBarView carries the slider's hide
	 * flag.
	 */
	private Animator filterInAppBannerAnimatorWithThemeView(final View layout, boolean show, boolean showSeekBarView) {

		Animator animator;

		if (show == true) {

			// The hidden position is the list height plus the slider height, read from the
			// measured sizes at call time.
			final int hiddenTranslationY = themeListLayout.getMeasuredHeight() + seekBarLayout.getMeasuredHeight();

			// A banner that is currently shown slides down and then goes INVISIBLE; one that is
			// not shown gets a 1-to-1 alpha animator that changes nothing on screen and only snaps
			// it to the hidden position at the end.
			if (show == layout.isShown()) {
				animator = GlobalAnimator.getObjectAnimator(layout, GlobalAnimator.Property.TRANSLATION_Y, hiddenTranslationY);
				animator.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {

						layout.setVisibility(View.INVISIBLE);

					}

				});
			} else {
				animator = GlobalAnimator.getObjectAnimator(layout, GlobalAnimator.Property.ALPHA, 1, 1);
				animator.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {

						layout.setVisibility(View.INVISIBLE);
						layout.setTranslationY(hiddenTranslationY);

					}

				});
			}

		} else {

			// When the slider overlay is being hidden, the banner rests one slider height lower,
			// taking the overlay's place just above the list; otherwise it rests at 0, above the
			// slider overlay.
			if (showSeekBarView) {
				animator = GlobalAnimator.getObjectAnimator(layout, GlobalAnimator.Property.TRANSLATION_Y, seekBarLayout.getMeasuredHeight());
			} else {
				animator = GlobalAnimator.getObjectAnimator(layout, GlobalAnimator.Property.TRANSLATION_Y, 0);
			}

			animator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationStart(Animator animation) {

					// Made VISIBLE at the start so the slide-in itself can be seen.
					layout.setVisibility(View.VISIBLE);

				}

			});

		}

		return animator;

	}

	private Animator seekBarViewAnimatorWithThemeView(final View layout, boolean show) {

		Animator animator;

		if (show == true) {

			// The hidden position is the overlay's own measured height, which puts its top at the
			// list's top.
			final int hiddenTranslationY = seekBarLayout.getMeasuredHeight();

			// Same two cases as for the banner: slide out when currently shown, otherwise snap to
			// the hidden position after a no-op alpha animator.
			if (show == layout.isShown()) {
				animator = GlobalAnimator.getObjectAnimator(layout, GlobalAnimator.Property.TRANSLATION_Y	, hiddenTranslationY);
				animator.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {

						layout.setVisibility(View.INVISIBLE);

					}

				});
			} else {
				animator = GlobalAnimator.getObjectAnimator(layout, GlobalAnimator.Property.ALPHA, 1, 1);
				animator.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {

						layout.setVisibility(View.INVISIBLE);
						layout.setTranslationY(hiddenTranslationY);

					}

				});
			}

		} else {

			// Slides back to its laid-out position just above the list.
			animator = GlobalAnimator.getObjectAnimator(layout, GlobalAnimator.Property.TRANSLATION_Y, 0);
			animator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationStart(Animator animation) {

					layout.setVisibility(View.VISIBLE);

				}

			});

		}

		return animator;
	}
}
