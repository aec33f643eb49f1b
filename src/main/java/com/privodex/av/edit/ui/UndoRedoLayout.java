/*
 * Hosts an undo and a redo button found among its inflated children and reports clicks on its
 * children to one listener. After inflation it picks up the first child with each button id, makes
 * it visible and sets its icon, then attaches a shared click listener to every enumerated child.
 * The enable setters dim a disabled button to half opacity and record the state in flags that the
 * getters return. showUndoRedo hides both buttons without removing them from the layout.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.ArrayList;

public class UndoRedoLayout extends RefConstraintLayout {

    // Listener
    public interface OnEventListener {
        /**
         * The view passed is the clicked child itself, so it can be compared with getUndoButton()
         * or getRedoButton().
         */
        void onUndoRedoLayout(UndoRedoLayout layout, View view);
    }

    private OnEventListener mEventListener;

    private SelectedImageView mUndoButton;
    private SelectedImageView mRedoButton;
    private boolean mUndoEnable;
    private boolean mRedoEnable;

    /**
     * Children that already carry mClickListener, so running the enumeration again does not
     * register or list the same view twice.
     */
    private ArrayList<View> titleViews = new ArrayList<>();

    public UndoRedoLayout(Context context) {
        super(context);
    }

    public UndoRedoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UndoRedoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Get

    public View getRedoButton() {
        return mRedoButton;
    }

    public boolean getRedoEnable() {
        return mRedoEnable;
    }

    public View getUndoButton() {
        return mUndoButton;
    }

    public boolean getUndoEnable() {
        return mUndoEnable;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewTagEnumerable() {
            @Override
            public void enumerateView(View view, int currentIndex, String identifier) {
                // The null checks keep the first child found with each id; later children with the
                // same id are left untouched.
                if (view.getId() == R.id.av_undo_button &&
                        mUndoButton == null) {
                    mUndoButton = (SelectedImageView) view;
                    mUndoButton.setVisibility(View.VISIBLE);
                    mUndoButton.setImageDrawable(GlobalResource.getDrawable("top_undo"));

                } else if (view.getId() == R.id.av_redo_button &&
                        mRedoButton == null) {
                    mRedoButton = (SelectedImageView) view;
                    mRedoButton.setVisibility(View.VISIBLE);
                    mRedoButton.setImageDrawable(GlobalResource.getDrawable("top_redo"));
                }
            }
        });

        // Every child the enumeration visits gets the shared click listener, the two buttons
        // included.
        UIUtil.enumerateChild(this, (UIUtil.UIUtilViewEnumerable) (view, currentIndex) -> {
            if (!titleViews.contains(view)) {
                view.setOnClickListener(mClickListener);
                titleViews.add(view);
            }
        });
    }

    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    // Undo, Redo Button
    public void setRedoButtonEnabled(boolean enabled) {
        float opacity = enabled ? 1f : 0.5f;

        if (mRedoButton != null) {
            mRedoButton.setAlpha(opacity);
            mRedoButton.setEnabled(enabled);
        }

        // Stored even when the button has not been found yet, so getRedoEnable reports the
        // requested state before inflation finishes; onFinishInflate does not apply this flag to
        // the button afterwards.
        mRedoEnable = enabled;
    }

    public void setUndoButtonEnabled(boolean enabled) {
        float opacity = enabled ? 1f : 0.5f;

        if (mUndoButton != null) {
            mUndoButton.setAlpha(opacity);
            mUndoButton.setEnabled(enabled);
        }

        mUndoEnable = enabled;
    }

    public void showUndoRedo(boolean show) {
        if (show) {
            if (mUndoButton != null) {
                mUndoButton.setVisibility(View.VISIBLE);
            }

            if (mRedoButton != null) {
                mRedoButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (mUndoButton != null) {
                // INVISIBLE rather than GONE keeps the buttons' space in the layout, so
                // neighbouring views do not shift.
                mUndoButton.setVisibility(View.INVISIBLE);
            }

            if (mRedoButton != null) {
                mRedoButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    // Listeners
    private View.OnClickListener mClickListener = view -> {
        if (mEventListener != null) {
            mEventListener.onUndoRedoLayout(this, view);
        }
    };
}
