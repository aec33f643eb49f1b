/*
 * Theme button that cross-fades between two thumbnail views built from a preset theme's normal and
 * selected image names. setTheme must run before any selection change, because it creates both
 * child views that refreshViews measures, lays out and animates. Each refresh blocks all input
 * while a 0.3 alpha fade runs, and the fade's completion pins the final alphas and unblocks input.
 * setSelected triggers a refresh only when the selection actually changes.
 */
package com.privodex.Moldiv.collage.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.thumbnail.ThumbnailThemeView;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.ui.ControlViewGroup;

import java.util.List;

public class FilterThemeButton extends ControlViewGroup {

	private static String TAG = "FilterThemeButton";

	private PresetTheme theme;

	private ThumbnailThemeView themeView;

	public static float themeButtonScale;

	public static float getThemeButtonScale() {
		return 1.0f;
	}

	public static AGSize getThemeButtonSize() {

		return new AGSize(GlobalResource.getPxInt(62.0f), GlobalResource.getPxInt(62.0f));
	}

	/**
	 * The result moves half as far from 1 as the button scale: a scale of 1.4 would give 1.2, and
	 * the fixed 1.0 gives 1.0.
	 */
	public static float themeButtonContentScale() {

		return (getThemeButtonScale() - 1.0f) / 2.0f + 1.0f;
	}

	/**
	 * Two-line labels get a 20-unit strip instead of 12; the width is 62 units either way.
	 */
	public static AGSize getTextLabelSize(boolean useTwoLine) {

		if (!useTwoLine) {
			return new AGSize(GlobalResource.getPxInt(62.0f), GlobalResource.getPxInt(12.0f));
		}
		else {
			return new AGSize(GlobalResource.getPxInt(62.0f), GlobalResource.getPxInt(20.0f));
		}
	}

	private ThumbnailThemeView selectedThemeView;

	AGSize viewSize;

	/**
	 * Setting the measured size directly means getMeasuredWidth and getMeasuredHeight already hold
	 * the given size when refreshViews sizes the children.
	 */
	public FilterThemeButton(Context context, AGSize inViewSize) {
        super(context);

		viewSize = inViewSize;

		setMeasuredDimension(viewSize.width, viewSize.height);
    }

	public void refreshViews() {

		// Both children are forced to exactly this button's measured size and placed at the
		// origin, so they overlap completely.
		themeView.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
						  View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));
		themeView.layout(0, 0, themeView.getMeasuredWidth(), themeView.getMeasuredHeight());

		selectedThemeView.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
								  View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));
		selectedThemeView.layout(0, 0, selectedThemeView.getMeasuredWidth(), selectedThemeView.getMeasuredHeight());

		// Paired with endIgnoringAllEvents in each completion below; if a completion never ran,
		// input would stay blocked.
		GlobalInteraction.beginIgnoringAllEvents();

		if (isSelected()) {
			GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
				@Override
				public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewsAndValues, List<Animator> animations) {

					viewsAndValues.add(GlobalAnimator.getVVH(themeView, GlobalAnimator.getAlphaHolder(0.0f)));
					viewsAndValues.add(GlobalAnimator.getVVH(selectedThemeView, GlobalAnimator.getAlphaHolder(1.0f)));
				}
			}, new Runnable() {
				@Override
				public void run() {

					// Explicit final alphas guarantee the end state whatever the animator left
					// behind.
					themeView.setAlpha(0.0f);
					selectedThemeView.setAlpha(1.0f);

					GlobalInteraction.endIgnoringAllEvents();
				}
			});
		}
		else {
			GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
				@Override
				public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewsAndValues, List<Animator> animations) {

					viewsAndValues.add(GlobalAnimator.getVVH(themeView, GlobalAnimator.getAlphaHolder(1.0f)));
					viewsAndValues.add(GlobalAnimator.getVVH(selectedThemeView, GlobalAnimator.getAlphaHolder(0.0f)));
				}
			}, new Runnable() {
				@Override
				public void run() {

					themeView.setAlpha(1.0f);
					selectedThemeView.setAlpha(0.0f);

					GlobalInteraction.endIgnoringAllEvents();
				}
			});

		}
	}

	public PresetTheme getTheme() {
		return theme;
	}

	public void setTheme(PresetTheme themeSource, Context context) {

        if (theme != null) {
            theme = null;
        }
        
        theme = themeSource;

		// Child views are created only on the first call; later calls replace the stored theme but
		// keep the views built from the first theme's image names.
		if (themeView == null) {
			themeView = new ThumbnailThemeView(context, viewSize);
			themeView.setClipChildren(true);
			themeView.initWithThemeName(theme.imageName, theme.imageTextName, false, getThemeButtonScale());
			addView(themeView);
		}

		if (selectedThemeView == null) {
			selectedThemeView = new ThumbnailThemeView(context, viewSize);
			selectedThemeView.setClipChildren(true);
			selectedThemeView.initWithThemeName(theme.imageOnName, theme.imageTextOnName, true, getThemeButtonScale());
			addView(selectedThemeView);
		}

		// Runs the fade at once, so a new unselected button fades the normal view to full alpha
		// and the selected view to zero.
		refreshViews();
    }

	/**
	 * 부드러운 업다운 애니메이션 함수
	 * @param targetView
	 * @param completion
	 * @return upDownAnimator
	 */
	public Animator getAnimateWithCompletion(View targetView, final Runnable completion) {
		// UP DOWN
		Animator 	upAnimator = GlobalAnimator.getObjectAnimator(
				targetView,
				GlobalAnimator.getTranslationYHolder(0.0f, -GlobalResource.getPx(12.0f)));
		upAnimator.setDuration(150);

		Animator 	downAnimator = GlobalAnimator.getObjectAnimator(
				targetView,
				GlobalAnimator.getTranslationYHolder(0.0f));
		downAnimator.setDuration(210);

		AnimatorSet upDownAnimator = new AnimatorSet();
		// The down step animates from wherever the up step ended back to zero, giving a 12-unit
		// hop that the caller must start.
		upDownAnimator.playSequentially(upAnimator, downAnimator);
		upDownAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (completion != null) {
					completion.run();
				}
			}
		});

		return upDownAnimator;
	}

	@Override
	public void setSelected(boolean selected) {

		// Comparing the state before and after avoids restarting the fade, and the input block,
		// when the state is set to what it already was.
		boolean beforeState = isSelected();

		super.setSelected(selected);

		if (beforeState != isSelected()) {
			refreshViews();
		}
	}
}
