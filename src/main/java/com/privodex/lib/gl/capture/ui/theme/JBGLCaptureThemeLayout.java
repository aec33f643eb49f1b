/*
 * Builds the bottom theme panel: a scrolling theme list pinned to the bottom, a seek bar panel
 * above it, and a purchase banner above that. The banner is filled only when the filter purchase
 * is not owned. The seek bar panel and banner start INVISIBLE and slid down behind the list, which
 * draws over them because it is added last. Showing or hiding either one goes through a single
 * AnimatorSet, so a new request cancels the one in flight. The flags filterInAppBannerShown and
 * seekBarLayout.shown decide where each view ends up.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

public class JBGLCaptureThemeLayout extends RelativeLayout {
	
	@SuppressWarnings("unused")
	private final String TAG = "JBGLCaptureThemeLayout";
	
	private JBSize<Integer> listLayoutSize;
	private JBSize<Integer> seekBarLayoutSize;
	/**
	 * Its height comes from the premium service's banner height for the filter type, and is 0 only
	 * if the service says so.
	 */
	private JBSize<Integer> filterInAppBannerLayoutSize;
	
	/**
	 * Total panel height. For example, a 300-pixel list, a 120-pixel seek bar and a 150-pixel
	 * banner give 570. setLayoutParams forces this height.
	 */
	private JBSize<Integer> themeLayoutSize;
	
	/**
	 * Cached result of nowFilterInAppBannerShown. It is refreshed in refreshViewsForPurchased, not
	 * on every filter change.
	 */
	public boolean filterInAppBannerShown = false;
	
	public boolean shown = false;
	
	/**
	 * Non-null only while an animation is running. The end listener clears it.
	 */
	private AnimatorSet animatorSet = null;
	
	public JBGLCaptureThemeListScrollView themeListLayout;
	
	private JBGLCaptureThemeListLayout.ThemeListLayoutCallback listLayoutCallback;
	
	public JBGLCaptureSeekBarView seekBarLayout;
	public RelativeLayout filterInAppBannerLayout;
	public View filterInAppBanner;
	
	private final int LAYOUT_BG_COLOR = JBResource.getColor("capture_theme_layout");
	
	/***********************************************
	 * Constructor
	 ***********************************************/
	
	public JBGLCaptureThemeLayout(Context context, JBSize<Integer> viewSize) {
		super(context);
		
		// Must run before the addView calls, which need the three child views it creates.
		initThemeLayout(context, viewSize);
		
		// The list is added last so it draws over the seek bar and banner while they are slid down
		// behind it.
		addView(filterInAppBannerLayout);
		addView(seekBarLayout);
		addView(themeListLayout);
		
		seekBarLayout.setVisibility(View.INVISIBLE);
		// The panel starts hidden one seek-bar height down, so its top lines up with the list's
		// top, under the list.
		seekBarLayout.setTranslationY(seekBarLayoutSize.height);
		
		filterInAppBannerLayout.setVisibility(View.INVISIBLE);
		// The banner sits above the seek bar panel, so it must drop both heights to reach the same
		// hidden position.
		filterInAppBannerLayout.setTranslationY(seekBarLayoutSize.height + filterInAppBannerLayoutSize.height);
		
	}
	
	/***********************************************
	 * Init
	 ***********************************************/
	
	private void initThemeLayout(Context context, JBSize<Integer> viewSize) {
		
		this.listLayoutSize = viewSize;
		
		seekBarLayoutSize = new JBSize<Integer>(
				listLayoutSize.width,
				(int)(JBResource.getDimension("capture_filter_seekbar_height")));
		
		filterInAppBannerLayoutSize = new JBSize<Integer>(
				listLayoutSize.width,
				(int)(JBGLCapturePremiumService.getService().getInAppBannerHeight(JBGLCapturePremiumService.InAppType.FILTER)));
		
		themeLayoutSize = new JBSize<Integer>(
				listLayoutSize.width,
				listLayoutSize.height + seekBarLayoutSize.height + filterInAppBannerLayoutSize.height);
		
		
		// ThemeListLayout
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
				listLayoutSize.width,
				listLayoutSize.height);
		
        listParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        // The list needs an id before the seek bar params below can reference it with ABOVE.
        themeListLayout = new JBGLCaptureThemeListScrollView(context, new JBGLCaptureThemeListLayout(context));
        themeListLayout.setLayoutParams(listParams);
        themeListLayout.setId(JBFeature.generateViewId());
        themeListLayout.setBackgroundColor(LAYOUT_BG_COLOR);
		
        
        // SeekBarLayout
		RelativeLayout.LayoutParams seekBarParams = new RelativeLayout.LayoutParams(
				seekBarLayoutSize.width, 
				seekBarLayoutSize.height);
		
		seekBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// This chain stacks the views bottom-up: list at the bottom, seek bar above the list,
		// banner above the seek bar.
		seekBarParams.addRule(RelativeLayout.ABOVE, themeListLayout.getId());
		
		seekBarLayout = new JBGLCaptureSeekBarView(context);
		seekBarLayout.setLayoutParams(seekBarParams);
		seekBarLayout.setId(JBFeature.generateViewId());
		
		
		// InAppBanner
		RelativeLayout.LayoutParams inAppParams = new RelativeLayout.LayoutParams(
				filterInAppBannerLayoutSize.width, 
				filterInAppBannerLayoutSize.height);
		
		inAppParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		inAppParams.addRule(RelativeLayout.ABOVE, seekBarLayout.getId());
		
		filterInAppBannerLayout = new RelativeLayout(context);
		filterInAppBannerLayout.setLayoutParams(inAppParams);
		
		// When the purchase is owned, filterInAppBanner stays null and the banner layout stays
		// empty.
		if (!JBGLCapturePremiumService.getService().getOwnedInApp(JBGLCapturePremiumService.InAppType.FILTER)) {
			filterInAppBanner = JBGLCapturePremiumService.getService().getInAppBanner(context, JBGLCapturePremiumService.InAppType.FILTER);
			filterInAppBanner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			filterInAppBannerLayout.addView(filterInAppBanner);
		}

	}
	
	/***********************************************
	 * Public
	 ***********************************************/
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		
		// Any height the caller passes is replaced by the total of the list, seek bar and banner
		// heights, so all three stacked children fit. params must be non-null.
		params.height = themeLayoutSize.height;
		super.setLayoutParams(params);
		
	}
	
	/**
	 * Asks the theme manager for the current filter and applies the rule below to it.
	 */
	public boolean nowFilterInAppBannerShown() {
		
		JBGLCaptureFilter filter = JBGLCaptureThemeManager.getManager().getCurrentFilter();
		
		return nowFilterInAppBannerShownWithFilter(filter);
	}
	
	public boolean nowFilterInAppBannerShownWithFilter(JBGLCaptureFilter filter) {
		
		// True only for a premium filter whose purchase is not owned. A free filter or an owned
		// purchase gives false. filter must be non-null.
		if (filter.premium) {
			
			JBGLCapturePremiumService service = JBGLCapturePremiumService.getService();
			
			if (!service.getOwnedInApp(JBGLCapturePremiumService.InAppType.FILTER)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Scrolls the list back to its selected entry without animation or callback.
	 */
	public void refreshThemeLayoutCurrentButton() {
		setThemeListScrollContentOffset(false, null);
	}
	
	public void refreshViewsForPurchased() {

		try {
			
			// Refreshes every group view that is a theme view, then only the filter views of the
			// currently open group. Its index comes from that group view's tag. Any failure on the
			// way is printed and skipped, so the banner update below still runs.
			for (int i = 0; i < themeListLayout.listLayout.groupDetailList.size(); i++) {
				
				View themeView = themeListLayout.listLayout.groupDetailList.get(i).groupView;
				if (themeView instanceof JBGLCaptureThemeView) {
					((JBGLCaptureThemeView) themeView).refreshViews();
				}
			}
			
			int groupIndex = (Integer) themeListLayout.listLayout.currentGroupView.getTag();
			
			ArrayList<View> filterList = themeListLayout.listLayout.groupDetailList.get(groupIndex).childList;
			for (int i = 0; i < filterList.size(); i++) {
				((JBGLCaptureFilterView) filterList.get(i)).refreshViews();
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Re-evaluated after a purchase, so an owned filter no longer reserves banner space.
		filterInAppBannerShown = nowFilterInAppBannerShown();
		
		// Only repositions views if the panel is on screen, and does it instantly, with no
		// completion callback.
		if (shown) {
			showHideSeekBarAndInAppBannerWithAnimated(false, null);
		}
	}
	
	public void hideSeekBarViewWithAnimated(boolean animated, Runnable completeProcess) {
		showHideSeekBarViewWithAnimated(animated, false, completeProcess);
	}
	
	public void showSeekBarViewWithAnimated(boolean animated, Runnable completeProcess) {
		showHideSeekBarViewWithAnimated(animated, true, completeProcess);
	}
	
	public void showHideSeekBarViewWithAnimated(boolean animated, boolean isShow, Runnable completeProcess) {
		
		// Stores the wanted seek bar state before animating, because the next method reads it back
		// from seekBarLayout.shown.
		seekBarLayout.shown = isShow;
		showHideSeekBarAndInAppBannerWithAnimated(animated, completeProcess);
		
	}
	
	public void showHideSeekBarAndInAppBannerWithAnimated(boolean animated, Runnable completeProcess) {
		
		// The animators take a true flag as "move out of sight", so each state is negated here.
		// shown = true becomes false, which slides the view into place.
		boolean showInApp = !filterInAppBannerShown;
		
		boolean showSeekBar = !seekBarLayout.shown;

		showHideSeekBarAndInAppBannerWithAnimated(animated, showInApp, showSeekBar, completeProcess);
	}

	public void showHideSeekBarAndInAppBannerWithAnimated(final boolean animated, final boolean isShowInApp, 
			final boolean isShowSeekBar, final Runnable completeProcess) {
		
		// Listeners are removed before cancelling so the cancelled run's end callback neither runs
		// its completion nor clears the field. A pending completion of an interrupted animated run
		// therefore never runs.
		if (animatorSet != null) {
			animatorSet.removeAllListeners();
			animatorSet.cancel();
		}

		animatorSet = new AnimatorSet();
		
		Animator seekBarAnimation = seekBarViewAnimatorWithThemeView(seekBarLayout, isShowSeekBar);
		Animator inAppAnimation = filterInAppBannerAnimatorWithThemeView(filterInAppBannerLayout, isShowInApp, isShowSeekBar);
		
		// Both views move together, with the same duration.
		animatorSet.play(seekBarAnimation).with(inAppAnimation);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				
				// In the animated case the completion runs here, when the set ends. The instant
				// case has already run it, so it runs once either way.
				if (animated && completeProcess != null) {
					completeProcess.run();
				}
				
				animatorSet = null;
			}
			
		});
		
		if (animated) {
			animatorSet.setDuration(300);
		} else {
			// Zero duration jumps straight to the end values. The completion runs before start,
			// while views still have their old positions.
			animatorSet.setDuration(0);
			
			if (completeProcess != null) {
				completeProcess.run();
			}
		}
		
		animatorSet.start();
	}
	
	/**
	 * A true isShow moves the view out of sight and leaves it INVISIBLE, and false slides it to
	 * translation 0 and makes it VISIBLE as the slide begins. The offset is the measured height,
	 * which is 0 before the first layout pass.
	 */
	private Animator seekBarViewAnimatorWithThemeView(final View view, boolean isShow) {
		
		Animator animation;
		
		if (isShow) {
			
			final int seekBarHeight = seekBarLayout.getMeasuredHeight();
			
			// isShow differs from isShown when the view is already off screen. Then a
			// constant-alpha animation does nothing visible, and its end handler just snaps the
			// view to the hidden offset.
			if (isShow != view.isShown()) {
				
				animation = JBAnimator.getObjectAnimator(view, JBAnimator.Property.ALPHA, 1, 1);
				animation.addListener(new AnimatorListenerAdapter() {
					
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						
						view.setVisibility(View.INVISIBLE);
						view.setTranslationY(seekBarHeight);
					}
					
				});
				
			} else {
				
				// Visible view: slides down by its own height behind the list, then becomes
				// INVISIBLE.
				animation = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, seekBarHeight);
				animation.addListener(new AnimatorListenerAdapter() {
					
					@Override
					public void onAnimationEnd(Animator animation) {
						view.setVisibility(View.INVISIBLE);
					}
					
				});
				
			}
			
		} else {
			
			animation = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, 0);
			animation.addListener(new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					view.setVisibility(View.VISIBLE);
				}
				
			});
			
		}
		
		return animation;
	}
	
	/**
	 * Same direction rule as the seek bar animator. When hiding, the banner drops by the list plus
	 * seek bar heights. When showing, it goes to translation 0 above a visible seek bar. If the
	 * seek bar is moving out, it drops by one seek-bar height so it rests directly on the list.
	 */
	private Animator filterInAppBannerAnimatorWithThemeView(final View view, boolean isShow, boolean seekIsShow) {
		
		Animator animation;
		
		if (isShow) {
			
			// Uses measured heights, so before layout both are 0 and the banner does not move.
			final int filterInAppBannerHeight = themeListLayout.getMeasuredHeight() + seekBarLayout.getMeasuredHeight();
			
			if (isShow != view.isShown()) {
				
				animation = JBAnimator.getObjectAnimator(view, JBAnimator.Property.ALPHA, 1, 1);
				animation.addListener(new AnimatorListenerAdapter() {
					
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						
						view.setVisibility(View.INVISIBLE);
						view.setTranslationY(filterInAppBannerHeight);
					}
					
				});
				
			} else {
				
				animation = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, filterInAppBannerHeight);
				animation.addListener(new AnimatorListenerAdapter() {
					
					@Override
					public void onAnimationEnd(Animator animation) {
						view.setVisibility(View.INVISIBLE);
					}
					
				});
				
			}
			
		} else {
			
			if (seekIsShow) {
				animation = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, seekBarLayout.getMeasuredHeight());
				
			} else {
				animation = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, 0);
			}
			
			animation.addListener(new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					view.setVisibility(View.VISIBLE);
				}
				
			});
			
		}
		
		return animation;
	}
	
	/**
	 * The callback is also kept so closeTheme can report closing to the same listener.
	 */
	public void setOnListItemClickListener(JBGLCaptureThemeListLayout.ThemeListLayoutCallback listener) {
		this.listLayoutCallback = listener;
		themeListLayout.setOnListItemClickListener(listener);
	}
	
	public void setThemeListScrollContentOffset(boolean animated, Runnable completeProcess) {
		themeListLayout.scrollToSelectedChild(animated, completeProcess);
	}
	
	/**
	 * Only notifies the listener, and does nothing if none is set. It does not hide any views
	 * itself.
	 */
	public void closeTheme() {
		
		if (listLayoutCallback != null) {
			listLayoutCallback.themeLayoutClosed(this);
		}

	}
	
	/**
	 * Detaches all three children. After this, methods that use them act on views no longer shown
	 * in this layout.
	 */
	public void release() {
		removeAllViews();
	}
	
}
