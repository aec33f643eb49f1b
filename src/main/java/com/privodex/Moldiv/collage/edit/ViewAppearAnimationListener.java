package com.privodex.Moldiv.collage.edit;

import android.view.animation.Animation;

import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.others.Common;

/**
 * Sets Common.isAnimationWorking for the length of an appear animation, and at the end hands the
 * stored layout to EditActivity.afterViewAppear before clearing the flag.
 */
class ViewAppearAnimationListener implements Animation.AnimationListener {

    final EditActivity editActivity;
    final Layout currentLayout;

    ViewAppearAnimationListener(final EditActivity editActivity, final Layout layout) {
        this.editActivity = editActivity;
        this.currentLayout = layout;
    }

    @Override public void onAnimationStart(Animation animation) {
        Common.isAnimationWorking = true;
    }
    @Override public void onAnimationEnd(Animation animation) {
        // afterViewAppear runs while the flag is still true, so handlers that check it, such as
        // the save-size touch listener, keep ignoring input until it returns.
        editActivity.afterViewAppear(currentLayout);
        Common.isAnimationWorking = false;
    }
    @Override public void onAnimationRepeat(Animation animation) {}
}
