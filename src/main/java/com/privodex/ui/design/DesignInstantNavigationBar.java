/*
 * A navigation bar inflated from XML, whose back button, confirm button and content layout are
 * looked up by id once inflation ends. Touch listeners on the two buttons report a finger lift to
 * one OnNavigationItemClickListener. The bar's own onTouchEvent consumes what reaches it.
 * animateShown fades the whole bar over 280 ms. A fade-out posts mHideRunnable to make the bar
 * invisible 285 ms later, just after the fade ends, and the next animateShown call cancels that
 * pending hide.
 */
package com.privodex.ui.design;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.R;
import com.privodex.ui.SelectedImageView;

import java.util.ArrayList;

public class DesignInstantNavigationBar extends ConstraintLayout {

    protected SelectedImageView mBackButton;
    protected SelectedImageView mConfirmButton;
    protected FrameLayout mContentLayout;

    protected OnNavigationItemClickListener mClickListener;

    // Posted by a hide and removed by the next animateShown call.
    private final Runnable mHideRunnable = () -> setVisibility(View.INVISIBLE);

    public DesignInstantNavigationBar(Context context) {
        super(context);
    }

    public DesignInstantNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DesignInstantNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mBackButton = findViewById(R.id.av_design_navigation_back_button);
        if (mBackButton != null) {
            mBackButton.setOnTouchListener(mBackButtonTouchListener);
        }

        mConfirmButton = findViewById(R.id.av_design_navigation_confirm_button);
        if (mConfirmButton != null) {
            mConfirmButton.setOnTouchListener(mConfirmButtonTouchListener);
        }

        mContentLayout = findViewById(R.id.av_design_navigation_content_layout);
    }

    /**
     * Drops the view references and the listener. setConfirmButtonEnabled and animateShown use
     * mConfirmButton, so they must not be called afterwards.
     */
    public void destroy() {
        mBackButton = null;
        mConfirmButton = null;
        mContentLayout = null;
        mClickListener = null;
    }

    public FrameLayout getContentLayout() {
        return mContentLayout;
    }

    public void setItemClickListener(OnNavigationItemClickListener onNavigationItemClickListener) {
        this.mClickListener = onNavigationItemClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // consume all touch events
        return true;
    }

    /**
     * Expects the confirm button found in onFinishInflate. View passes events to an
     * OnTouchListener only while the view is enabled, so disabling the button stops confirm
     * callbacks.
     */
    public void setConfirmButtonEnabled(boolean enabled) {
        mConfirmButton.setEnabled(enabled);
    }

    public void animateShown(boolean shown) {
        animateShown(shown, true);
    }

    public void animateShown(boolean shown, boolean enabled) {

        final float alpha = (shown) ? 1.f : 0.f;

        // Cancelling first means a fade-out started earlier cannot turn a re-shown bar invisible
        // partway through its fade-in.
        removeCallbacks(mHideRunnable);

        setConfirmButtonEnabled(enabled);

        if (shown) {
            // Made visible before the fade-in starts so the alpha change can be seen. When hiding,
            // the bar stays visible until the posted runnable runs.
            setVisibility(View.VISIBLE);
        }

        ArrayList<Animator> animatorArrayList = new ArrayList<>();
        animatorArrayList.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, alpha));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(280);
        animatorSet.playTogether(animatorArrayList);
        animatorSet.start();

        if (!shown) {
            postDelayed(mHideRunnable, 285);
        }
    }

    /**
     * Fires on ACTION_UP wherever the finger is lifted. Returning true consumes the gesture, so
     * the button's own onTouchEvent and any click handling in it do not run.
     */
    private OnTouchListener mBackButtonTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (mClickListener != null) {
                    mClickListener.onNavigationBackButtonClicked(view);
                }
            }
            return true;
        }
    };

    /**
     * Same rule as the back button, reporting to onNavigationConfirmButtonClicked instead.
     */
    private OnTouchListener mConfirmButtonTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (mClickListener != null) {
                    mClickListener.onNavigationConfirmButtonClicked(view);
                }
            }
            return true;
        }
    };

    public interface OnNavigationItemClickListener {
        void onNavigationBackButtonClicked(View view);

        void onNavigationConfirmButtonClicked(View view);
    }

}
