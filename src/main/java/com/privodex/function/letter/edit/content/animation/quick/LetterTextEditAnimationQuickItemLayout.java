/*
 * One cell of the animation quick picker. setItem shows the item's static front image at once,
 * then loads its AnimationDrawable on the executor supplied by the scroll view and swaps it in on
 * the main thread. mDrawableItemLoadingIndex works as a generation counter: it is bumped on each
 * reset and when the cell is removed from the list. A background load applies its result only if
 * the counter still equals the value captured when the load started, so a recycled cell does not
 * show a stale animation. setExecutorService must run before setItem, which submits to it.
 */
package com.privodex.function.letter.edit.content.animation.quick;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.app.AppThread;
import com.privodex.function.letter.edit.content.ui.LetterTextEditTypeButton;
import com.privodex.preset.letter.LetterTextAnimationPresetGroup;
import com.privodex.preset.letter.LetterTextAnimationPresetItem;
import com.privodex.ui.quick.QuickItemLayout;
import com.privodex.util.UIUtil;

import java.util.concurrent.ExecutorService;

public class LetterTextEditAnimationQuickItemLayout extends QuickItemLayout<LetterTextAnimationPresetGroup, LetterTextAnimationPresetItem> {

    /**
     * Found by id in onFinishInflate and null until then; setSelected and showHideFreeImageView
     * check for null.
     */
    private LetterTextEditTypeButton mAnimationTypeButton;

    /**
     * Selection is held here, and isSelected reports this value instead of View's own selected
     * state.
     */
    protected boolean mSelected;
    protected ExecutorService mExecutorService;
    protected AnimationDrawable mDrawable;
    /**
     * Each background load compares this value with the one it captured, so any increment
     * invalidates loads already in flight.
     */
    protected int mDrawableItemLoadingIndex;
    /**
     * Name of the item whose drawable is shown or loading; non-null means a load has begun for
     * mItem.
     */
    protected String mDrawableItemName;

    public LetterTextEditAnimationQuickItemLayout(Context context) {
        super(context);
    }

    public LetterTextEditAnimationQuickItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterTextEditAnimationQuickItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int id) {
                if ((view instanceof LetterTextEditTypeButton) && (id == GlobalResource.getId("id", "av_letter_text_edit_animation_quick_item"))) {
                    mAnimationTypeButton = (LetterTextEditTypeButton) view;
                }
            }
        });
    }

    @Override
    public void onQuickItemLayoutRemoved() {
        super.onQuickItemLayoutRemoved();

        // Invalidates any pending load so its result is not applied to a cell that has left the
        // list.
        mDrawableItemLoadingIndex++;
    }

    protected void resetDrawable() {
        if (mDrawable != null) {
            // The running animation is stopped before the reference is dropped.
            mDrawable.stop();
            mDrawable = null;
        }

        mDrawableItemLoadingIndex++;
    }

    public void setExecutorService(ExecutorService executorService) {
        mExecutorService = executorService;
    }

    @Override
    public void setItem(LetterTextAnimationPresetItem item) {
        // Captured before super.setItem replaces mItem, so a rebind of the same item can be
        // detected.
        LetterTextAnimationPresetItem previousItem = mItem;

        super.setItem(item);

        // Same item already loaded.
        if ((previousItem == item) && (mDrawableItemName != null)) {
            return;
        }

        final String itemName = item.getName();

        // Reset using drawable.
        resetDrawable();

        mDrawableItemName = itemName;
        // The static frame is shown immediately so the cell is not blank while the animation
        // loads.
        mAnimationTypeButton.setImageDrawable(item.getFrontDrawable());

        // Example: the counter is 4 when the load is submitted; if the cell is removed (counter 5)
        // before the load finishes, both checks below fail and the drawable is dropped.
        final int drawableItemLoadingIndex = mDrawableItemLoadingIndex;

        // Load Animation Drawable in background
        Runnable runnable = () -> {
            // mItem is read when the task runs; if the cell was rebound to another item since,
            // resetDrawable has moved the counter and the result is discarded.
            final AnimationDrawable animationDrawable = mItem.getAnimationDrawable();

            // Valid Index and Valid Animation Drawable.
            if ((animationDrawable != null) && (drawableItemLoadingIndex == mDrawableItemLoadingIndex)) {
                AppThread.runAsyncOnMain(() -> {
                    // Checked again on the main thread, because the cell can be reset between the
                    // background check and this callback.
                    if (drawableItemLoadingIndex == mDrawableItemLoadingIndex) {
                        mAnimationTypeButton.setImageDrawable(animationDrawable);
                        mDrawable = animationDrawable;
                        animationDrawable.start();
                    }
                });
            }
        };

        // With the scroll view's single-thread executor, loads run one at a time in submission
        // order.
        mExecutorService.submit(runnable);
    }

    @Override
    public void setSelected(boolean selected) {
        // Only the inner button's selected state is changed; the value stored here backs
        // isSelected.
        mSelected = selected;

        if (mAnimationTypeButton != null) {
            if (selected) {
                mAnimationTypeButton.setSelected(true);
            } else {
                mAnimationTypeButton.setSelected(false);
            }
        }

    }

    public void showHideFreeImageView(boolean visible) {
        if (mAnimationTypeButton != null) {
            mAnimationTypeButton.showHideFreeImageView(visible);
        }
    }

}
