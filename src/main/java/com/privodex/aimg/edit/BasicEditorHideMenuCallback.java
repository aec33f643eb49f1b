package com.privodex.aimg.edit;

import android.animation.Animator;

import com.privodex.GlobalAnimator;

import java.util.List;

/**
 * Animator callback that marks the top and bottom bars as hidden and refreshes both with that state.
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
		editor.topMenuBar.setShownViews(false);
		editor.bottomMenuBar.setShownViews(false);

		animators.addAll(editor.topMenuBar.getRefreshViewValueHolders());
		animators.addAll(editor.bottomMenuBar.getRefreshViewValueHolders());
	}
}
