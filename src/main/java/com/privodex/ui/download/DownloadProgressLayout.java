/*
 * A download progress layout built from inflated XML. onFinishInflate walks its children to style
 * a CircularProgressBar and to hook the cancel text view to a DownloadProgressListener. Each child
 * added to the layout resets it to transparent and invisible and starts a 300 ms fade-in. An
 * animated hide through showHideProgressLayout posts mHideRunnable, which after 300 ms sets the
 * view GONE and detaches it from its parent. The setProgressingValue overloads record the value
 * and push it to the progress bar.
 */
package com.privodex.ui.download;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.progress.CircularProgressBar;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefTextView;
import com.privodex.util.UIUtil;

import java.util.ArrayList;

public class DownloadProgressLayout extends RefConstraintLayout {

    protected CircularProgressBar mCircularProgressBar;
    protected RefTextView mCancelTextView;

    /**
     * Holds the argument exactly as last passed: an int call stores e.g. 50, while a float call
     * stores 0.5. Its scale therefore depends on the overload used.
     */
    protected float mProgressingValue;

    protected DownloadProgressListener mListener;

    /**
     * Replaced by each animated showHideProgressLayout call, and removed at the start of the next
     * call that is not skipped.
     */
    protected Runnable mHideRunnable;

    public DownloadProgressLayout(Context context) {
        super(context);
    }

    public DownloadProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getProgressingValue() {
        return mProgressingValue;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The callback styles any CircularProgressBar it is handed, keeping the last one visited.
        // It wires only the RefTextView with the cancel id.
        UIUtil.enumerateChild(DownloadProgressLayout.this, new UIUtil.UIUtilViewTagEnumerable() {
            @Override
            public void enumerateView(View view, int depth, String tag) {

                if (view instanceof CircularProgressBar) {
                    mCircularProgressBar = (CircularProgressBar) view;
                    // Both rings use the same width, 12 converted by GR.pxInt. Text colour and
                    // size are set even though showText is false.
                    mCircularProgressBar.setProgressStrokeWidth(GR.pxInt(12.f));
                    mCircularProgressBar.setProgressColor(Color.WHITE);
                    mCircularProgressBar.setBackgroundStrokeWidth(GR.pxInt(12.f));
                    mCircularProgressBar.setBackgroundStrokeColor(GlobalResource.getColor("ui_save_progress_circular_progress_bar_background_color"));
                    mCircularProgressBar.useRoundedCorners(false);
                    mCircularProgressBar.showText(false);
                    mCircularProgressBar.drawBackground(true);
                    mCircularProgressBar.setTextColor(Color.WHITE);
                    mCircularProgressBar.setTextSize(55.f);
                }

                if (view instanceof RefTextView) {
                    if (view.getId() == R.id.ui_progress_cancel_text_view) {
                        mCancelTextView = (RefTextView) view;
                        mCancelTextView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mListener != null) {
                                    mListener.onDownloadCancelClicked(v);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Consumes touches that reach the layout, so they are not handled by views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Runs for every child added, including during inflation. Resetting to alpha 0 and INVISIBLE
     * defeats the early return below, since the target for shown is alpha 1 and VISIBLE, so the
     * fade-in restarts.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);

        setAlpha(0.f);
        setVisibility(View.INVISIBLE);

        showHideProgressLayout(true, true);
    }

    public void showHideProgressLayout(boolean shown, boolean animated) {

        final float alpha = (shown) ? 1.f : 0.f;
        final int visibility = (shown) ? View.VISIBLE : View.GONE;

        // Skips when the view is already in the target state, e.g. a hide while at alpha 0 and
        // GONE. Note that the hidden target is GONE, not INVISIBLE.
        if (getAlpha() == alpha && getVisibility() == visibility) {
            // 이미 적용 되어 있는 경우
            return;
        }

        // A hide still pending from an earlier call is dropped, so it cannot remove the layout
        // again or remove it after it was shown again.
        removeCallbacks(mHideRunnable);

        if (animated) {
            if (shown) {
                setVisibility(visibility);
            }

            ArrayList<Animator> animatorArrayList = new ArrayList<>();
            animatorArrayList.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, alpha));

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.playTogether(animatorArrayList);
            animatorSet.start();

            // Captures shown. For a show, the runnable does nothing but is still posted so a later
            // call can cancel it. For a hide, it sets GONE and removes the layout from its parent,
            // which must be a ViewGroup.
            mHideRunnable = () -> {
                if (!shown) {
                    setVisibility(visibility);
                    ((ViewGroup) getParent()).removeView(this);
                }
            };
            postDelayed(mHideRunnable, 300);

        } else {
            // Applied at once with no fade, and the layout is not detached from its parent even
            // when hiding.
            setAlpha(alpha);
            setVisibility(visibility);
        }
    }

    public void setProgressingValue(int progressingValue) {
        mProgressingValue = progressingValue;
        // Passed to the bar unchanged, with no scaling.
        mCircularProgressBar.setProgress(progressingValue);
    }

    public void setProgressingValue(double progressingValue) {
        mProgressingValue = (float) progressingValue;
        // Treated as a fraction: 0.429 becomes 42, because the int cast truncates.
        mCircularProgressBar.setProgress((int) (progressingValue * 100.d));
    }

    public void setProgressingValue(float progressingValue) {
        mProgressingValue = progressingValue;
        mCircularProgressBar.setProgress((int) (progressingValue * 100.f));
    }

    public void setListener(DownloadProgressListener listener) {
        this.mListener = listener;
    }

    public interface DownloadProgressListener {
        void onDownloadCancelClicked(View view);
    }
}
