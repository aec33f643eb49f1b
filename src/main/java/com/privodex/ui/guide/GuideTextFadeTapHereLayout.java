/*
 * A default hint variant whose text uses a regular-weight typeface and whose looping pulse
 * animates only the text view, so the rest of the hint stays fully opaque.
 */
package com.privodex.ui.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;

import java.util.HashMap;

public class GuideTextFadeTapHereLayout extends GuideDefaultTapHereView {

    public GuideTextFadeTapHereLayout(Context context, HashMap<String, Object> options) {
        super(context, options);
    }


    @Override
    protected void initSubviews() {
        // Calls super first so that textView exists before its typeface is set.
        super.initSubviews();

        this.textView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
    }

    @Override
    public void startAnimation() {
        // One cycle holds the text at 1 for 100 ms, fades it to 0.25 over 1000 ms, then brings it
        // back to 1 over 1000 ms, for 2100 ms in total.
        ObjectAnimator alphaAnim1 = GlobalAnimator.getObjectAnimator(this.textView, GlobalAnimator.Property.ALPHA, 1f, 1f);
        alphaAnim1.setDuration(100);

        ObjectAnimator alphaAnim3 = GlobalAnimator.getObjectAnimator(this.textView, GlobalAnimator.Property.ALPHA, 1f, 0.25f);
        alphaAnim3.setDuration(1000);

        ObjectAnimator alphaAnim2 = GlobalAnimator.getObjectAnimator(this.textView, GlobalAnimator.Property.ALPHA, 0.25f, 1f);
        alphaAnim2.setDuration(1000);

        if (this.animatorSet != null) {
            this.animatorSet.removeAllListeners();
            this.animatorSet.cancel();
            this.animatorSet = null;
        }

        this.animatorSet = new AnimatorSet();
        this.animatorSet.playSequentially(alphaAnim1, alphaAnim3, alphaAnim2);
        this.animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                // Restarts on end, so the text keeps pulsing until release clears the listeners
                // and cancels the set.
                GuideTextFadeTapHereLayout.this.animatorSet.start();
            }
        });
        this.animatorSet.start();
    }

}
