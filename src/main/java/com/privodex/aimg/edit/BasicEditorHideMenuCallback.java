package com.privodex.aimg.edit;

import android.animation.Animator;

import com.privodex.GlobalAnimator;

import java.util.List;

/**
 * Animator callback that marks the top bar as hidden and refreshes both bars with that state.
 */
class BasicEditorHideMenuCallback extends GlobalAnimator.AnimatorsCallback
{
	final BasicEditor editor;

	BasicEditorHideMenuCallback(final BasicEditor basicEditor)
	{
		editor = basicEditor;
	}

	@Override
	public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> animators, List<Animator> animatings)
	{
		// Only the top bar's state changes; the bottom bar refreshes to its current state.
		editor.topMenuBar.setShownViews(false);

		animators.addAll(editor.topMenuBar.getRefreshViewValueHolders());
		animators.addAll(editor.bottomMenuBar.getRefreshViewValueHolders());
	}
}
