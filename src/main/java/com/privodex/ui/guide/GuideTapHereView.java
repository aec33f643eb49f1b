/*
 * The base hint view. It copies its options, reads its key from them, and lets subclasses build
 * their content through initSubviews during construction. show fades alpha from 0 to 1 and, if
 * requested, then starts a pulse that loops forever. hideWithCompletion stops both animations,
 * fades to 0 and runs the callback. release cancels whichever animators are still held and is what
 * ends the endless loop.
 */
package com.privodex.ui.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

import com.privodex.GlobalAnimator;
import com.pelratec.control.ui.ControlViewGroup;

import java.util.HashMap;
import java.util.List;

/**
 * 기본 알파 애니메이션을 제공하는 TapHere 뷰입니다. 상속을 통해 하위 뷰 구성과 애니메이션을 변경할 수 있습니다.
 */
public class GuideTapHereView extends ControlViewGroup {
    protected final static String TAG = "JBTapHereView";

    protected String key;

    /**
     * The looping pulse; it restarts itself from its own end listener.
     */
    protected AnimatorSet animatorSet;

    /**
     * The fade-in started by show, held so that release can cancel it.
     */
    private Animator fadeInAnimator;

    protected HashMap<String, Object> detailOptions;

    public GuideTapHereView(Context context, HashMap<String, Object> options) {
        super(context);

        if (options == null) {
            this.detailOptions = new HashMap<>();
        } else {
            // A shallow copy, so later changes to the caller's map do not affect this view; the
            // values themselves are shared.
            this.detailOptions = (HashMap<String, Object>) options.clone();
        }

        // The key stays null when the "key" option is missing. GuideManager.addTapHere always
        // supplies it.
        if (this.detailOptions.containsKey("key")) {
            this.key = (String) this.detailOptions.get("key");
        }

        // Called from this constructor, so it runs before a subclass constructor's body and before
        // field initialisers declared in the subclass.
        this.initSubviews();
    }

    public String getKey() {
        return this.key;
    }

    public void setTapHereContentOffset(float x, float y, float scale) {
        return;
    }

    protected void initSubviews() {
        return;
    }

    public void release() {
        if (this.fadeInAnimator != null) {
            // Listeners are removed before cancel, because cancel fires onAnimationEnd, which
            // would otherwise start the pulse or restart the loop.
            this.fadeInAnimator.removeAllListeners();
            this.fadeInAnimator.cancel();
            this.fadeInAnimator = null;
        }
        if (this.animatorSet != null) {
            this.animatorSet.removeAllListeners();
            this.animatorSet.cancel();
            this.animatorSet = null;
        }
    }

    public void show() {
        this.show(true);
    }

    public void show(final boolean alphaAnimation) {
        this.setAlpha(0f);
        Animator animator = GlobalAnimator.animateView(this, 0.5f, new GlobalAnimator.AnimatorCallback() {
            @Override public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getAlphaHolder(1f));
            }
        });
        this.fadeInAnimator = animator;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // The pulse starts only after the fade-in ends, and only when alphaAnimation was
                // requested.
                if (alphaAnimation) {
                    startAnimation();
                }
            }
        });

        animator.start();
    }

    public void hideWithCompletion(final Runnable completion) {
        // Stops the pulse first, so its self-restarting listener cannot compete with the fade-out.
        this.release();
        final float progress = 0.3f;
        Animator animator = GlobalAnimator.animateView(GuideTapHereView.this, progress, new GlobalAnimator.AnimatorCallback() {
            @Override public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getAlphaHolder(0f));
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


    public void startAnimation() {
        // One pulse cycle goes from 1 to 0.5 over 1000 ms, back from 0.5 to 1 over 1000 ms, then
        // holds at 1 for 100 ms, for 2100 ms in total.
        ObjectAnimator alphaAnim1 = GlobalAnimator.getObjectAnimator(GuideTapHereView.this, GlobalAnimator.Property.ALPHA, 1f, 0.5f);
        alphaAnim1.setDuration(1000);

        ObjectAnimator alphaAnim2 = GlobalAnimator.getObjectAnimator(GuideTapHereView.this, GlobalAnimator.Property.ALPHA, 1f, 1f);
        alphaAnim2.setDuration(100);

        ObjectAnimator alphaAnim3 = GlobalAnimator.getObjectAnimator(GuideTapHereView.this, GlobalAnimator.Property.ALPHA, 0.5f, 1f);
        alphaAnim3.setDuration(1000);

        if (this.animatorSet != null) {
            this.animatorSet.removeAllListeners();
            this.animatorSet.cancel();
            this.animatorSet = null;
        }

        this.animatorSet = new AnimatorSet();
        this.animatorSet.playSequentially(alphaAnim1, alphaAnim3, alphaAnim2);
        this.animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                // Restarting on end makes the pulse loop until release removes this listener.
                GuideTapHereView.this.animatorSet.start();
            }
        });
        this.animatorSet.start();
    }


}
