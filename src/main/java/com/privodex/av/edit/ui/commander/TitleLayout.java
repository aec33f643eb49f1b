/*
 * A title bar that, after inflation, finds its title text, back button, apply button and undo/redo
 * group among its direct children by id. Back and apply clicks go to one listener together with
 * the clicked view. The undo/redo group keeps its own listener and starts with both buttons
 * disabled. animateButtonShown fades the three controls in or out together, and destroy drops
 * every view reference and the listener.
 */
package com.privodex.av.edit.ui.commander;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.R;
import com.privodex.av.edit.ui.UndoRedoLayout;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.ArrayList;

public class TitleLayout extends RefConstraintLayout {

    private static final String TAG = "TitleLayout";

    // Listener
    public interface OnEventListener {
        void onTitleLayout(TitleLayout layout, View view);
    }

    protected OnEventListener mEventListener;

    protected View mBackButton;
    protected ImageView mApplyButton;
    protected TextView mTitleView;
    protected UndoRedoLayout mUndoRedoLayout;

    public TitleLayout(Context context) {
        super(context, null);
    }

    public TitleLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public TitleLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public void animateButtonShown(boolean shown, boolean animate) {
        // Only alpha changes; the views keep their visibility and still receive touches at alpha
        // 0.
        float alpha = shown ? 1.0f : 0.0f;

        if (animate) {
            ArrayList<Animator> animators = new ArrayList<Animator>();

            // Needs the back button, apply button and undo/redo group to have been found during
            // inflation.
            ObjectAnimator backButtonAlphaAnimator = GlobalAnimator.getObjectAnimator(mBackButton, GlobalAnimator.Property.ALPHA, alpha);
            ObjectAnimator applyButtonAlphaAnimator = GlobalAnimator.getObjectAnimator(mApplyButton, GlobalAnimator.Property.ALPHA, alpha);
            ObjectAnimator undoRedoLayoutAlphaAnimator = GlobalAnimator.getObjectAnimator(mUndoRedoLayout, GlobalAnimator.Property.ALPHA, alpha);

            animators.add(backButtonAlphaAnimator);
            animators.add(applyButtonAlphaAnimator);
            animators.add(undoRedoLayoutAlphaAnimator);

            AnimatorSet animatorSet = new AnimatorSet();
            // All three fades share one 280ms duration and start at the same time.
            animatorSet.setDuration(280);
            animatorSet.playTogether(animators);

            animatorSet.start();

        } else {
            mBackButton.setAlpha(alpha);
            mApplyButton.setAlpha(alpha);
            mUndoRedoLayout.setAlpha(alpha);
        }
    }

    public void destroy() {
        // After this, clicks reach no listener. Methods that use these fields directly, such as
        // animateButtonShown and setApplyButtonDrawable, must not be called.
        mBackButton = null;
        mApplyButton = null;
        mTitleView = null;
        mUndoRedoLayout = null;
        mEventListener = null;
    }

    public TextView getTextView() {
        return mTitleView;
    }

    public UndoRedoLayout getUndoRedoLayout() {
        return mUndoRedoLayout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        for (int i=0; i<getChildCount(); i++) {
            View child = getChildAt(i);

            // Only direct children are checked; the null checks keep the first match for the
            // title, back and apply views.
            if (child.getId() == R.id.av_title_text_view &&
                    child instanceof TextView &&
                    mTitleView == null) {

                mTitleView = (TextView)child;
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
                mTitleView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                continue;
            }

            if (child.getId() == R.id.av_back_button &&
                    mBackButton == null) {

                mBackButton = child;
                mBackButton.setOnClickListener(mClickListener);
                continue;
            }

            if (child.getId() == R.id.av_apply_button &&
                    mApplyButton == null) {

                mApplyButton = (ImageView)child;
                mApplyButton.setOnClickListener(mClickListener);
                continue;
            }

            // With no null check here, a later child with this id replaces an earlier one. Both
            // undo and redo start disabled at half opacity until they are enabled through
            // getUndoRedoLayout().
            if (child.getId() == R.id.av_undoredo_layout) {
                mUndoRedoLayout = (UndoRedoLayout) child;
                mUndoRedoLayout.setRedoButtonEnabled(false);
                mUndoRedoLayout.setUndoButtonEnabled(false);
                continue;
            }
        }
    }

    public void setApplyButtonDrawable(Drawable drawable) {
        mApplyButton.setImageDrawable(drawable);
    }

    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    public void setText(String text) {
        if (mTitleView != null) {
            mTitleView.setText(text);
        }
    }

    /**
     * Hides or shows the whole group, unlike UndoRedoLayout.showUndoRedo, which changes only the
     * two buttons.
     */
    public void setUndoRedoVisibility(int visibility) {
        if (mUndoRedoLayout != null) {
            mUndoRedoLayout.setVisibility(visibility);
        }
    }

    // Listeners

    protected OnClickListener mClickListener = view -> {
        // The clicked view is passed through, so the listener can tell back from apply by
        // comparing the view or its id.
        if (mEventListener != null) {
            mEventListener.onTitleLayout(this, view);
        }
    };
}
