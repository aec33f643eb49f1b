/*
 * Base hint view that fades itself in and out and can pulse its alpha in an endless loop. The
 * constructor copies the option map, takes its "key" entry, and then calls the initSubviews hook
 * for subclass content. show fades from transparent to opaque and, when asked, hands over to
 * startAnimation, whose animator set restarts itself on every end until release or a new
 * startAnimation cancels it.
 */
package com.privodex.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

import com.pelratec.control.ui.ControlViewGroup;
import com.privodex.GlobalAnimator;

import java.util.HashMap;
import java.util.List;

public class GuideTapHereView extends ControlViewGroup {

	protected static final String TAG = "JBTapHereView";

	protected String key;
	protected HashMap<String, Object> detailOptions;
	protected AnimatorSet animatorSet;

	public GuideTapHereView(Context context, HashMap<String, Object> detailOptions) {
		super(context);

		if (detailOptions == null) {
			this.detailOptions = new HashMap<String, Object>();
		}
		else {
			// Shallow copy, so later puts into the caller's map do not reach this view.
			this.detailOptions = (HashMap<String, Object>)detailOptions.clone();
		}

		// Without a "key" entry the key stays null.
		if (this.detailOptions.containsKey("key")) {
			this.key = (String) this.detailOptions.get("key");
		}

		initSubviews();
	}

	public String getKey() {
		return key;
	}

	/**
	 * Fades to fully transparent over 0.3 and runs completion once that fade ends.
	 */
	public void hideWithCompletion(final Runnable completion) {
		Animator animator = GlobalAnimator.animateView(GuideTapHereView.this, 0.3f, new GlobalAnimator.AnimatorCallback() {

			@Override
			public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
				holders.add(GlobalAnimator.getAlphaHolder(0.0f));
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				if (completion != null) {
					completion.run();
				}
			}
		});
		animator.start();
	}

	protected void initSubviews () {

	}

	public void release() {
		if (animatorSet != null) {
			// Listeners are removed before cancel because cancelling ends the set, and the loop
			// listener would otherwise restart it.
			animatorSet.removeAllListeners();
			animatorSet.cancel();
			animatorSet = null;
		}
	}

	public void show() {
		this.show(true);
	}

	public void show(final boolean alphaAnimation) {
		// Starts from alpha 0 whatever the current alpha is, then animates to 1 over 0.5.
		setAlpha(0.0f);
		Animator animator = GlobalAnimator.animateView(this, 0.5f, new GlobalAnimator.AnimatorCallback() {

			@Override
			public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
				holders.add(GlobalAnimator.getAlphaHolder(1.0f));
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				if (alphaAnimation) {
					startAnimation();
				}
			}
		});
		animator.start();
	}

	public void startAnimation() {

		// One cycle takes alpha from 1.0 to 0.5 over 1000 ms, back to 1.0 over 1000 ms, then holds
		// at 1.0 for 100 ms, 2100 ms in all.
		ObjectAnimator fadeout = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, 1.0f, 0.5f);
		fadeout.setDuration(1000);

		ObjectAnimator intermittency = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, 1.0f, 1.0f);
		intermittency.setDuration(100);

		ObjectAnimator restoration = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, 0.5f, 1.0f);
		restoration.setDuration(1000);

		// Drops any running loop the same way release does, so calling this again replaces the
		// loop rather than adding a second one.
		if (animatorSet != null) {
			animatorSet.removeAllListeners();
			animatorSet.cancel();
			animatorSet = null;
		}

		animatorSet = new AnimatorSet();
		animatorSet.playSequentially(fadeout, restoration, intermittency);
		// Loop the blinking sequence
		animatorSet.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// Restarts the whole sequence, so the pulse repeats until the listeners are
				// removed.
				animatorSet.start();
			}

		});

		animatorSet.start();
	}

}
