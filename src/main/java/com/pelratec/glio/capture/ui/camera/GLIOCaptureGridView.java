/*
 * A full-size layout that holds one grid child filling it. setUseGrid shows or hides the grid's
 * lines, and showAnimatedWithCompletion fades the whole layout in from 0 to full alpha over 200
 * ms, then runs an optional callback.
 */
package com.pelratec.glio.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;

public class GLIOCaptureGridView extends RelativeLayout {

    private final String TAG = "JBGLCaptureGridView";


    private GLIOCaptureNeoGridView gridView;

    public boolean useGrid;

    public GLIOCaptureGridView(Context context) {
        super(context);

        initView(context);
    }

    public void initView(Context context) {
        // The same MATCH_PARENT params object serves both this layout and the grid child, so both
        // fill their parent.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        gridView = new GLIOCaptureNeoGridView(context);
        gridView.setLayoutParams(layoutParams);
        addView(gridView);

        // The grid is shown once here; after that, only its lines are toggled through
        // setLinesHidden.
        gridView.show();
    }

    public void setUseGrid(boolean useGrid) {
        this.useGrid = useGrid;
        // The flag is inverted: useGrid true means the lines are not hidden.
        gridView.setLinesHidden(!useGrid);
    }

    /**
     * Alpha always starts at 0, even if the view is already visible. Android also calls
     * onAnimationEnd after cancel(), so the callback runs then too. A null runnable is skipped.
     */
    public void showAnimatedWithCompletion(final Runnable runnable) {
        Animator animator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, 0, 1);
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        animator.start();
    }

}
