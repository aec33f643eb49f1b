/*
 * Records whether each tutorial, identified by a string key, has been completed, by storing a
 * boolean through GuideManager. It is also a base layout for tutorial screens that shows or hides
 * itself, either at once or by fading its alpha, and can then remove itself from its parent.
 * mAnimator holds the fade that is running, so each new showHideLayout call or destroy can stop it
 * first.
 */
package com.privodex.ui.guide;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalContext;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.List;

public abstract class GuideTutorialLayout extends RefConstraintLayout {

    /**
     * Stores true under key. Nothing happens when GuideManager has no manager instance.
     */
    public static void completeTutorial(String key) {
        GuideManager manager = GuideManager.getManager();
        if (manager != null) {
            manager.setBoolValue(GlobalContext.context(), true, key);
        }
    }

    /**
     * Returns true whenever the static always-show switch is on. Otherwise it returns the inverse
     * of the stored completion flag, and false when there is no manager, so a missing manager
     * hides every tutorial.
     */
    public static boolean needsToShowTutorial(String key) {
        if (!GuideManager.staticAlwaysShow) {
            GuideManager manager = GuideManager.getManager();
            if (manager != null) {
                return !manager.getBoolValue(GlobalContext.context(), key);
            }
            return false;
        }
        return true;
    }

    /**
     * The fade started by the last animated showHideLayout call. A new call replaces it and
     * destroy clears it.
     */
    protected Animator mAnimator;

    public abstract int getTutorialLayoutId();

    public GuideTutorialLayout(Context context) {
        this(context, null);
    }

    public GuideTutorialLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideTutorialLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void destroy() {
        if (mAnimator != null) {
            // end() rather than cancel() moves the animation to its final value before the
            // reference is dropped.
            mAnimator.end();
            mAnimator = null;
        }
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void showHideLayout(boolean show, boolean animated) {
        showHideLayout(show, animated, false);
    }

    public void showHideLayout(boolean show, boolean animated, boolean postRemover) {
        showHideLayout(show, animated, postRemover, 0.3F);
    }

    public void showHideLayout(final boolean show, boolean animated, boolean postRemover, float animateDuration) {

        float alpha = show ? 1.0F : 0.0F;
        int visibility = show ? View.VISIBLE : View.GONE;

        // The view is already in the target state, for example a hide request on a view at alpha 0
        // and GONE. No animation starts, but a requested removal from the parent still happens.
        if ((getAlpha() == alpha) && (getVisibility() == visibility)) {
            if (postRemover && getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            return;
        }

        if (mAnimator != null) {
            // Listeners are removed before cancel so that the old fade's end callback cannot set
            // its visibility or detach the view after this call has reversed direction.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }

        if (animated) {
            // Showing sets VISIBLE before the fade so the rise in alpha can be seen. Hiding keeps
            // the view visible until the end callback sets GONE and, if asked, removes it.
            if (show) {
                setVisibility(visibility);
            }

            float toAlpha = alpha;
            mAnimator = GlobalAnimator.animateView(this, animateDuration, new GlobalAnimator.AnimatorCallback() { public void animatorAnimateView(View v, List<PropertyValuesHolder> animators) {

                animators.add(GlobalAnimator.getAlphaHolder(toAlpha));
            }}, () -> {
                if (!show) {
                    setVisibility(visibility);

                    if (postRemover && getParent() != null) {
                        ((ViewGroup) getParent()).removeView(this);
                    }
                }
            });
        }
        else {
            // Without animation, alpha, visibility and removal are applied at once, in that order.
            setAlpha(alpha);
            setVisibility(visibility);
            if (postRemover && getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
    }
}
