/*
 * Theme button that stacks two thumbnail views, one for the normal look and one for the selected
 * look, and cross-fades them when selection changes. setTheme must run first, because it creates
 * both views; refreshViews then lays each one out at the button's measured size and animates their
 * alpha with a duration argument of 0.3. Each refresh calls
 * GlobalInteraction.beginIgnoringAllEvents and calls endIgnoringAllEvents when the fade ends.
 */
package com.privodex.Moldiv.capture.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.thumbnail.ThumbnailThemeView;
import com.privodex.ag.geometry.AGSize;
import com.pelratec.GlobalInteraction;
import com.pelratec.glio.capture.model.GLIOCaptureTheme;
import com.pelratec.glio.capture.ui.theme.GLIOCaptureThemeButton;

import java.util.List;

public class CaptureThemeButton extends GLIOCaptureThemeButton {

    private static String TAG = "CaptureThemeButton";

    private ThumbnailThemeView themeView;
    private ThumbnailThemeView selectedThemeView;
    /**
     * The one size passed to both thumbnail views.
     */
    AGSize viewSize;

    /**
     * The thumbnails are not created here. Until setTheme runs, refreshViews would hit null views
     * and throw.
     */
    public CaptureThemeButton(Context context, AGSize viewSize) {
        super(context);

        this.viewSize = viewSize;
    }

    //region [ Override Methods ]
    @Override
    public void refreshViews() {

        // Each begin here is paired with the end call in the animation listener below.
        GlobalInteraction.beginIgnoringAllEvents();

        // Both views are measured EXACTLY to the button's measured size and laid out at the
        // origin, so they overlap fully. Before the button's first measure they get zero size.
        themeView.measure(
                View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));

        themeView.layout(
                0,
                0,
                themeView.getMeasuredWidth(),
                themeView.getMeasuredHeight());

        selectedThemeView.measure(
                View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));

        selectedThemeView.layout(
                0,
                0,
                selectedThemeView.getMeasuredWidth(),
                selectedThemeView.getMeasuredHeight());

        Animator animator;

        // When selected, the normal view fades to 0 and the selected view to 1; when not selected,
        // the reverse.
        if (this.isSelected()) {
            animator = GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> holders, List<Animator> animators) {
                    holders.add(GlobalAnimator.ViewValuesHolder.get(themeView, GlobalAnimator.getAlphaHolder(0)));
                    holders.add(GlobalAnimator.ViewValuesHolder.get(selectedThemeView, GlobalAnimator.getAlphaHolder(1)));
                }
            });
        } else {
            animator = GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> holders, List<Animator> animators) {
                    holders.add(GlobalAnimator.ViewValuesHolder.get(themeView, GlobalAnimator.getAlphaHolder(1)));
                    holders.add(GlobalAnimator.ViewValuesHolder.get(selectedThemeView, GlobalAnimator.getAlphaHolder(0)));
                }
            });
        }

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                GlobalInteraction.endIgnoringAllEvents();
            }
        });

        animator.start();
    }

    @Override
    public void setSelected(boolean selected) {
        // The old state is recorded so the refresh and its event block run only on a real change.
        // For example, calling setSelected(true) twice animates once.
        boolean wasSelected = this.isSelected();

        super.setSelected(selected);

        if (wasSelected != this.isSelected())
            refreshViews();
    }

    public void setTheme(GLIOCaptureTheme captureTheme, Context context) {
        super.setTheme(captureTheme);

        // Each view is created only on the first call; later calls reuse the existing views.
        if (themeView == null) {
            themeView = new ThumbnailThemeView(context, viewSize);
            // The false and true flags, together with the plain and "On" image names, tell the
            // normal and selected thumbnails apart.
            themeView.initWithThemeName(captureTheme.imageName, captureTheme.imageTextName, false, getThemeButtonScale());
            addView(themeView);
        }

        if (selectedThemeView == null) {
            selectedThemeView = new ThumbnailThemeView(context, viewSize);
            selectedThemeView.initWithThemeName(captureTheme.imageOnName, captureTheme.imageTextOnName, true, getThemeButtonScale());
            addView(selectedThemeView);
        }

        refreshViews();
    }
    //endregion

    //region [ Static Methods ]
    public static float themeButtonContentScale() {
        // Halves the distance of the scale from 1. For example, a scale of 1.5 gives 1.25 and a
        // scale of 1.0 stays 1.0.
        return ((getThemeButtonScale() - 1) / 2f) + 1;
    }

    public static float themeButtonPadding() {
        // Rounded down. For example, if getPxInt(8) is 24 and the content scale is 1.25, the
        // padding is 30.
        return (float) Math.floor(GlobalResource.getPxInt(8) * themeButtonContentScale());
    }
    //endregion
}
