/*
 * Base layout for one category's editing panel. It implements both editor callback interfaces with
 * empty hooks for subclasses to override, and wraps those hooks in perform methods that share
 * three flags. setEditing records start and stop transitions and then always reports the current
 * editing state. performConfirm or performCancel closes the session, after which every perform
 * call is ignored until setEditing reopens it. Subclasses may override the default methods to
 * place and size the panel.
 */
package com.privodex.function.letter.edit;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.GR;
import com.privodex.R;
import com.privodex.function.letter.LetterText;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.ui.ref.RefConstraintLayout;

public class LetterTextEditContentLayout extends RefConstraintLayout implements LetterTextEdit.OnCategoryEdit, LetterTextEdit.Callback {

    public enum Position {
        TOP(0),
        BOTTOM(1);

        private int value;

        Position(int value) {
            this.value = value;
        }

        public int asInt() {
            return value;
        }
    }

    protected LetterTextEditManager mManager;

    protected boolean mStarted;
    protected boolean mEditing;
    protected boolean mConfirmed;

    protected int mEditingEventCount;

    protected Position mContentPosition;
    protected Position mLayoutPosition;

    public LetterTextEditContentLayout(Context context) {
        super(context, null);
        init();
    }

    public LetterTextEditContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LetterTextEditContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public int defaultBottomHeight() {
        return GR.dimenInt(R.dimen.av_letter_text_edit_content_layout_default_height);
    }

    public Position defaultContentPosition() {
        return Position.BOTTOM;
    }

    public Position defaultLayoutPosition() {
        return Position.BOTTOM;
    }

    public int defaultTopHeight() {
        return 0;
    }

    public LetterTextEditManager getManager() {
        return mManager;
    }

    /**
     * Called from every constructor, so a subclass override of defaultContentPosition or
     * defaultLayoutPosition runs before that subclass's own fields are initialised.
     */
    protected void init() {
        setFocusable(true);

        mContentPosition = defaultContentPosition();
        mLayoutPosition = defaultLayoutPosition();
    }

    @Override
    public void onCategoryEditCancel() {

    }

    @Override
    public void onCategoryEditConfirm() {

    }

    @Override
    public void onCategoryEditInit(LetterText levelItem, Time clock) {

    }

    @Override
    public void onCategoryEditStart() {
        // do not anything
    }

    @Override
    public void onCategoryEditStop() {
        // do not anything
    }

    @Override
    public void onCategoryEditing(boolean editing) {

    }

    @Override
    public void onTextEditCallback(LetterText currentId, OptionMap levelValues, OptionMap changedValues) {

    }

    @Override
    public void onTextNoticeCallback(OptionMap notice) {

    }

    @Override
    public void onTextPlayingCallback(LetterText currentTextItem, Time clock, OptionMap currentValues) {

    }

    /**
     * Cancel and confirm share one guard: whichever runs first sets mConfirmed, so the other does
     * nothing until setEditing clears the flag again.
     */
    public void performCancel() {
        if (!mConfirmed) {
            mConfirmed = true;
            mEditing = false;

            onCategoryEditCancel();
        }
    }

    public void performConfirm() {
        if (!mConfirmed) {
            mConfirmed = true;
            mEditing = false;

            onCategoryEditConfirm();
        }
    }

    public void performEditStart() {
        if (!mConfirmed) {
            onCategoryEditStart();
        }
    }

    public void performEditStop() {
        if (!mConfirmed) {
            onCategoryEditStop();
        }
    }

    public void performEditing(boolean editing) {
        if (!mConfirmed) {
            onCategoryEditing(editing);
        }
    }

    /**
     * Needs setManager to have been called first. With initialize it passes Time.invalid() to
     * playOptionMap and then disables the editing text animation; otherwise it only re-enables
     * that animation.
     */
    public void refreshTextAnimation(boolean initialize) {
        if (initialize) {
            mManager.playOptionMap(Time.invalid());
            mManager.setEditingTextAnimationEnable(false);
        } else {
            mManager.setEditingTextAnimationEnable(true);
        }
    }

    public void setEditing(boolean editing) {
        // The counter goes up on every call, including calls that change nothing.
        mEditingEventCount ++;

        // A confirmed session reopens on any call. For example, after performConfirm,
        // setEditing(false) clears mConfirmed and fires performEditStop even though mEditing was
        // already false.
        if (mConfirmed || mEditing != editing) {
            mEditing = editing;
            mConfirmed = false;

            if (editing) {
                mStarted = true;
                performEditStart();
            } else {
                performEditStop();
            }
        }

        // Runs after any start or stop, so subclasses receive onCategoryEditing for each
        // setEditing call while the session is open, including repeated values.
        performEditing(editing);
    }

    public void setManager(LetterTextEditManager manager) {
        this.mManager = manager;
    }

}
