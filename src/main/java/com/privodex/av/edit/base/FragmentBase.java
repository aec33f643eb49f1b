/*
 * Builds a fragment's root as a full-size FrameLayout, created once per instance, and runs
 * subclass hooks in a fixed order. initBaseLayout and initFinalizeFront run during onCreateView.
 * initFinalize and then initFinalizeBack run on the first layout change of that root. If no layout
 * change arrives within 100 ms, the root is sized to its parent by hand. Static helpers build
 * AlertDialogs whose cancel action falls back to the button runnables.
 */
package com.privodex.av.edit.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.privodex.GlobalResource;
import com.privodex.app.AppFragment;
import com.privodex.util.UIUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class FragmentBase extends AppFragment {

    public static String defaultTransitionName() {
        return "base";
    }

    /**
     * Shows the builder as a new dialog and turns off all-caps on the positive (-1) and negative
     * (-2) buttons. It also stops outside touches from cancelling, so only the back key or a
     * button closes the dialog. A null builder does nothing.
     */
    public static void showCapitalizedDialog(AlertDialog.Builder builder) {
        if (builder != null) {
            AlertDialog dialog = builder.show();
            dialog.getButton(-1).setAllCaps(false);
            dialog.getButton(-2).setAllCaps(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * A button is added when its text or its runnable is given, using the "ok" or "cancel" string
     * when the text is null. The dialog is shown only when showUpperCasedDialog is true. The
     * builder is returned either way, so a caller can show it itself.
     */
    public static AlertDialog.Builder showDialog(Context context, CharSequence title, CharSequence message, boolean showUpperCasedDialog, CharSequence positiveText, CharSequence negativeText, final Runnable positiveRunnable, final Runnable negativeRunnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (positiveText != null || positiveRunnable != null) {
            if (positiveText == null) {
                positiveText = GlobalResource.getString("ok");
            }
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveRunnable != null) {
                        positiveRunnable.run();
                    }
                    dialog.dismiss();
                }
            });
            // With no negative text and no negative runnable, cancelling the dialog counts as
            // confirming it.
            if (negativeText == null && negativeRunnable == null) {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (positiveRunnable != null) {
                            positiveRunnable.run();
                        }
                    }
                });
            }
        }
        if (negativeText != null || negativeRunnable != null) {
            if (negativeText == null) {
                negativeText = GlobalResource.getString("cancel");
            }
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeRunnable != null) {
                        negativeRunnable.run();
                    }
                    dialog.dismiss();
                }
            });
            // Only a negative runnable sets a cancel listener here; negative text alone leaves
            // cancelling without a callback.
            if (negativeRunnable != null) {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (negativeRunnable != null) {
                            negativeRunnable.run();
                        }
                    }
                });
            }
        }
        builder.create();
        if (showUpperCasedDialog) {
            showCapitalizedDialog(builder);
        }
        return builder;
    }

    /**
     * Passes showUpperCasedDialog as true, so this overload always shows the dialog.
     */
    public static void showDialog(Context context, CharSequence title, CharSequence message, CharSequence positiveText, CharSequence negativeText, Runnable positiveRunnable, Runnable negativeRunnable) {
        showDialog(context, title, message, true, positiveText, negativeText, positiveRunnable, negativeRunnable);
    }

    protected FrameLayout mBaseLayout;
    /**
     * True from the first view creation until the first onResume clears it.
     */
    protected boolean mFirstResumed;
    /**
     * Guards onCreateViewFinalize so initFinalize and initFinalizeBack run at most once per
     * instance.
     */
    protected boolean mCreateViewFinalized;

    public FrameLayout getBaseLayout() {
        return mBaseLayout;
    }

    /**
     * Hook for subclasses to fill the empty base layout; it runs before initFinalizeFront.
     */
    protected void initBaseLayout(LayoutInflater inflater, FrameLayout containerLayout) {
    }

    protected void initFinalizeFront() {
    }

    protected void initFinalizeBack() {
    }

    protected void initFinalize() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same layout is returned on later onCreateView calls, so the init hooks run only once
        // per fragment instance.
        if (mBaseLayout == null) {
            // Takes the container's context, so container must be non-null on the first call.
            mBaseLayout = new FrameLayout(container.getContext());
            mBaseLayout.setTransitionName(defaultTransitionName());
            mBaseLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFirstResumed = true;
            initBaseLayout(inflater, mBaseLayout);
            initFinalizeFront();
        }
        return mBaseLayout;
    }

    /**
     * Called from the layout listener in onViewCreated; repeat calls do nothing once the flag is
     * set.
     */
    protected void onCreateViewFinalize() {
        if (!mCreateViewFinalized) {
            mCreateViewFinalized = true;
            initFinalize();
            initFinalizeBack();
        }
    }

    public boolean dispatchBackPressed() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Finalize Create View
        // - Need to reapply size when no layout change happened.
        AtomicBoolean onLayoutChanged = new AtomicBoolean(false);
        mBaseLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Marks that a real layout pass happened, so the delayed fallback below does
                // nothing. The listener then removes itself, so only the first change triggers
                // finalization.
                onLayoutChanged.set(true);
                onCreateViewFinalize();
                mBaseLayout.removeOnLayoutChangeListener(this);
            }
        });
        // The null check covers the fragment being destroyed within the 100 ms, since onDestroy
        // clears mBaseLayout; a layout without a parent is skipped.
        mBaseLayout.postDelayed(() -> {
            if (!onLayoutChanged.get() && mBaseLayout != null) {
                ViewGroup parentViewGroup = UIUtil.getParentViewGroup(mBaseLayout);
                if (parentViewGroup == null) {
                    return;
                }
                try {
                    // Forces the layout to exactly the parent's measured width and height and
                    // places it at the origin; an IllegalStateException here is logged and
                    // ignored.
                    mBaseLayout.measure(View.MeasureSpec.makeMeasureSpec(parentViewGroup.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(parentViewGroup.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
                    mBaseLayout.layout(0, 0, mBaseLayout.getMeasuredWidth(), mBaseLayout.getMeasuredHeight());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirstResumed) {
            mFirstResumed = false;
        }
    }

    @Override
    public void onDestroy() {
        // A later onCreateView on this instance would build a new layout and rerun initBaseLayout
        // and initFinalizeFront, while mCreateViewFinalized stays true.
        mBaseLayout = null;
        super.onDestroy();
    }

}
