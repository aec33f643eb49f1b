/*
 * A container that fills its parent and hosts a grid child view. Callers can turn the grid's lines
 * on or off, and the container can fade itself in, running an optional callback when the fade
 * ends.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;

public class JBGLCaptureGridView extends RelativeLayout {

    private final String TAG = "JBGLCaptureGridView";

    //region [Variable] UI

    private JBGLCaptureNeoGridView gridView;

    //endregion

    //region [Variable] Setting

    public boolean useGrid;

    //endregion

    //region [Initialization]

    public JBGLCaptureGridView(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        // Separate params objects make both this view and the grid child fill the parent.
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lps);

        gridView = new JBGLCaptureNeoGridView(context);
        gridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(gridView);
        // The grid child is shown once here; afterwards setUseGrid only toggles its lines.
        gridView.show();
    }

    //endregion

    //region [Interface]

    public void setUseGrid(boolean useGrid) {
        this.useGrid = useGrid;
        // Lines are hidden when the flag is false, and the flag is also kept in the public field.
        gridView.setLinesHidden(!useGrid);
    }

    public void showAnimatedWithCompletion(final Runnable completion) {

        // Fades from fully transparent to opaque over 200 ms, starting from 0 whatever the view's
        // current alpha is.
        Animator animator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 0.0f, 1.0f);
        animator.setDuration(200L);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // onAnimationEnd also runs after a cancel, so the completion runs whether the fade
                // finished or was cancelled; a null completion is skipped.
                if (completion != null) {
                    completion.run();
                }

            }
        });
        animator.start();
    }

    //endregion
}
