/*
 * A group button that stacks a normal and a selected content view at its full size and cross-fades
 * between them whenever its selected state actually changes, blocking all input during the fade.
 * setContentView installs both views and runs the first fade; setSelected runs later ones through
 * refreshViews. Static helpers give fixed button and label sizes, and getAnimateWithCompletion
 * builds, without starting, a short bounce for any view.
 */
package com.privodex.ui.thumbnail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.ui.ControlViewGroup;

import java.util.List;

public class ThumbnailGroupButton extends ControlViewGroup {

    private static String TAG = "FilterGroupButton";

    /**
     * Compared by reference when ThumbnailBar looks up a group by its item.
     */
    public Object item;
    /**
     * Not read by the static scale helpers, which use getGroupButtonScale instead.
     */
    public static float groupButtonScale;

    /**
     * While false, ThumbnailBar asks its listener to initialise this group before swiping to it.
     */
    public boolean initialized = false;

    private View contentView;
    private View selectedContentView;

    /**
     * Both content views must be set before this runs. Each is measured exactly to this button's
     * measured size and laid out at the origin, so the two overlap.
     */
    public void refreshViews() {

        // Resize & relayout.
        contentView
                .measure(
                        MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY));

        contentView
                .layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());


        // Resize & relayout.
        selectedContentView
                .measure(
                        MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY));

        selectedContentView
                .layout(0, 0, selectedContentView.getMeasuredWidth(), selectedContentView.getMeasuredHeight());

        // Cross-fade between the normal and selected content, blocking input until done.
        GlobalInteraction.beginIgnoringAllEvents();

        // Each completion runnable is the only place that ends the ignore begun above. It also
        // sets the final alphas directly, so they settle at exactly 0 and 1.
        if (isSelected()) {
            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> animatorList) {
                    viewValuesHolderList.add(GlobalAnimator.getVVH(contentView, GlobalAnimator.getAlphaHolder(0.0f)));
                    viewValuesHolderList.add(GlobalAnimator.getVVH(selectedContentView, GlobalAnimator.getAlphaHolder(1.0f)));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    contentView.setAlpha(0.0f);
                    selectedContentView.setAlpha(1.0f);

                    GlobalInteraction.endIgnoringAllEvents();
                }
            });
        } else {
            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> animatorList) {
                    viewValuesHolderList.add(GlobalAnimator.getVVH(contentView, GlobalAnimator.getAlphaHolder(1.0f)));
                    viewValuesHolderList.add(GlobalAnimator.getVVH(selectedContentView, GlobalAnimator.getAlphaHolder(0.0f)));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    contentView.setAlpha(1.0f);
                    selectedContentView.setAlpha(0.0f);

                    GlobalInteraction.endIgnoringAllEvents();
                }
            });
        }
    }

    public static AGSize getGroupButtonSize() {
        // A fixed 62 by 62 square converted to pixels by GlobalResource.getPxInt.
        return new AGSize(GlobalResource.getPxInt(62),
                GlobalResource.getPxInt(62));
    }

    public static AGSize getTextLabelSize(boolean needSubText) {
        // The label matches the button's width and is 12 units tall, or 20 when room for a sub
        // text is needed.
        if (needSubText == false) {
            return new AGSize(GlobalResource.getPxInt(62),
                    GlobalResource.getPxInt(12));
        } else {
            return new AGSize(GlobalResource.getPxInt(62),
                    GlobalResource.getPxInt(20));
        }
    }

    public static float getGroupButtonScale() {
        // Always 1.0, so groupButtonContentScale also always yields 1.0.
        return 1.0f;
    }

    public static float groupButtonContentScale() {
        // Sits halfway between 1 and the button scale, e.g. a scale of 1.4 would give 0.4 / 2 + 1
        // = 1.2.
        return (getGroupButtonScale() - 1.0f) / 2.0f + 1.0f;
    }

    public ThumbnailGroupButton(Context context, AGSize originSize) {
        super(context);

        // Setting the measured size directly gives refreshViews a size to fit the content views to
        // before any layout pass.
        setMeasuredDimension(originSize.width, originSize.height);
    }

    // Animation.
    public Animator getAnimateWithCompletion(final View animatedView, final Runnable runnable) {

        // Bounce up, then settle back.
        Animator[] animators = new Animator[2];

        // The first step lifts the view 12 units up over 150 ms, and the second returns it to 0
        // over 210 ms; they play one after the other for 360 ms in all.
        animators[0] = GlobalAnimator.getObjectAnimator(
                animatedView,
                new PropertyValuesHolder[] {
                        GlobalAnimator.getTranslationYHolder(0.0f, -GlobalResource.getPx(12))
                });

        animators[0].setDuration(150);

        animators[1] = GlobalAnimator.getObjectAnimator(
                animatedView,
                new PropertyValuesHolder[] {
                        GlobalAnimator.getTranslationYHolder(0.0f)
                });

        animators[1].setDuration(210);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animators);
        // The runnable, if given, runs once the whole set ends; the caller must start the returned
        // animator.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });

        return animatorSet;
    }

    public void setContentView(View view, View selectedView) {

        contentView = view;
        if (view != null) {
            addView(view);
        }

        selectedContentView = selectedView;
        if (selectedView != null) {
            addView(selectedView);
        }

        // The first refresh sizes both views and fades them to match the current selection.
        refreshViews();
    }

    @Override
    public void setSelected(boolean selected) {
        boolean wasSelected = isSelected();

        super.setSelected(selected);

        // Only a real change re-runs refreshViews, so repeated calls with the same value start no
        // fade and block no input; the content views must be set before the state first changes.
        if (wasSelected != isSelected()) {
            refreshViews();
        }
    }
}
