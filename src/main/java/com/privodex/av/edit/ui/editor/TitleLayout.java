/*
 * Drives the editor's top bar: after inflation it finds the title text, back button, save button
 * and undo/redo layout by id, and becomes the undo/redo layout's listener. Every child reported by
 * UIUtil.enumerateChild gets the same click listener, and both those clicks and undo/redo events
 * reach one OnEventListener callback with the touched view, so the listener tells buttons apart by
 * view. The bar fades by alpha, and showUndoRedo swaps the title with the undo/redo controls.
 */
package com.privodex.av.edit.ui.editor;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.R;
import com.privodex.av.edit.ui.UndoRedoLayout;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class TitleLayout extends RefConstraintLayout implements UndoRedoLayout.OnEventListener {

    //===============================================================================
    // MARK: - Interface
    //===============================================================================

    public interface OnEventListener {
        void onTitleLayout(TitleLayout layout, View target);
    }

    //===============================================================================
    // MARK: - Property Field
    //===============================================================================

    private boolean mSaveEnable;

    private TextView mTitleView;
    private UndoRedoLayout mUndoRedoLayout;

    private View mBackButton;
    private View mSaveButton;

    private OnEventListener mEventListener;

    /**
     * Views that already have mClickListener, so repeated enumeration does not register a view
     * twice.
     */
    private ArrayList<View> titleViews = new ArrayList<>();

    //===============================================================================
    // MARK: - Initialization
    //===============================================================================

    public TitleLayout(Context context) {

        super(context, null);

    }

    public TitleLayout(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public TitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

    }

    //===============================================================================
    // MARK: - Get, Set
    //===============================================================================

    public TextView getTitleView() {
        return mTitleView;
    }

    public UndoRedoLayout getUndoRedoLayout() {
        return mUndoRedoLayout;
    }

    public boolean getSaveEnable() { return mSaveEnable; }

    //===============================================================================
    // MARK: - Override
    //===============================================================================

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Text View.
        UIUtil.enumerateChild(this, (view, index, tag) -> {
            // For each id only the first match is kept; the title is styled at 18 dip in the
            // regular weight.
            if (view.getId() == R.id.av_title_text_view && view instanceof TextView) {
                if (mTitleView == null) {
                    mTitleView = (TextView) view;

                    // 폰트 설정.
                    mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18); // 18dp
                    mTitleView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                }
            } else if (view.getId() == R.id.av_back_button) {
                if (mBackButton == null) {
                    mBackButton = view;
                }
            } else if (view.getId() == R.id.av_save_button) {
                if (mSaveButton == null) {
                    mSaveButton = view;
                }
            } else if (view.getId() == R.id.av_undoredo_layout) {
                if (mUndoRedoLayout == null) {
                    // Assumes the view with this id is an UndoRedoLayout; the cast fails
                    // otherwise.
                    mUndoRedoLayout = (UndoRedoLayout) view;
                    mUndoRedoLayout.setOnEventListener(this);
                }
            }
        });

        //-----------------------------------------------------------------------------
        // 타이틀 뷰.
        //-----------------------------------------------------------------------------

        // 모든 자식 뷰에 클릭 리스너 설정.
        UIUtil.enumerateChild(this, (view, index) -> {
            if (!titleViews.contains(view)) {
                view.setOnClickListener(mClickListener);
                titleViews.add(view);
            }
        });

        // 저장 버튼 활성화.
        setSaveButtonEnabled(true);
    }

    //===============================================================================
    // MARK: - Event
    //===============================================================================

    @Override
    public void onUndoRedoLayout(UndoRedoLayout layout, View target) {

        // Undo/redo targets go through the same callback as title bar clicks.
        if (mEventListener != null) {
            mEventListener.onTitleLayout(this, target);
        }

    }

    //===============================================================================
    // MARK: - Event(Listener)
    //===============================================================================

    private View.OnClickListener mClickListener = v -> {
        if (mEventListener != null) {
            mEventListener.onTitleLayout(this, v);
        }
    };

    //===============================================================================
    // MARK: - Action
    //===============================================================================

    public void setSaveButtonEnabled(boolean enabled) {

        // Disabled save shows at half alpha.
        float alpha = enabled ? 1.0f : 0.5f;

        if (mSaveButton != null) {
            mSaveButton.setAlpha(alpha);
        }

        // 저장.
        mSaveEnable = enabled;
    }

    //===============================================================================
    // MARK: - View
    //===============================================================================

    public void showHideLayout(boolean shown, final Runnable completion) {

        // Short form that always animates.
        showHideLayout(shown, true, completion);
    }

    /**
     * Changes only alpha, never visibility, so a hidden bar is transparent but still takes space
     * and receives touches. The completion runs after the fade, or at once when not animated.
     */
    public void showHideLayout(boolean shown, boolean animated, final Runnable completion) {

        // 애니메이션을 사용할 경우.
        if (animated) {
            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> holders, List<Animator> animators) {

                    // 보일 경우.
                    if (shown) {
                        holders.add(GlobalAnimator.getVVH(TitleLayout.this, GlobalAnimator.getAlphaHolder(1.0f)));

                    } else {
                        holders.add(GlobalAnimator.getVVH(TitleLayout.this, GlobalAnimator.getAlphaHolder(0.0f)));
                    }
                }

            }, new Runnable() {
                @Override
                public void run() {

                    // 완료 블럭 호출.
                    if (completion != null) {
                        completion.run();
                    }
                }
            });

        } else {

            // 보일 경우.
            if (shown) {
                setAlpha(1.0f);

            } else {
                setAlpha(0.0f);
            }

            // 완료 블럭 호출.
            if (completion != null) {
                completion.run();
            }
        }
    }

    /**
     * INVISIBLE keeps the hidden view's space, so swapping title and undo/redo does not shift the
     * other buttons.
     */
    public void showUndoRedo(boolean show) {

        if (show) {

            if (mTitleView != null) {
                mTitleView.setVisibility(View.INVISIBLE);
            }

            if (mUndoRedoLayout != null) {
                mUndoRedoLayout.setVisibility(View.VISIBLE);
            }

        } else {

            if (mTitleView != null) {
                mTitleView.setVisibility(View.VISIBLE);
            }

            if (mUndoRedoLayout != null) {
                mUndoRedoLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    //===============================================================================
    // MARK: - Listener
    //===============================================================================

    public void setOnEventListener(OnEventListener listener) {
        // Passing null stops forwarding of clicks and undo/redo events.
        mEventListener = listener;
    }

    //===============================================================================

}
