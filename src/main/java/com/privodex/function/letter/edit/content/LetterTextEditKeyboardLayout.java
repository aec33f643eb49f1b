/*
 * Lets the user type letter text into an embedded edit field, sending each change to the edit
 * manager and managing the soft keyboard. onFinishInflate finds the LetterTextEditKeyboardText
 * child and registers this layout as its text and back-key listener, so it must run before the
 * edit callbacks. onCategoryEditStart shows the keyboard, text changes are capped by byte size and
 * passed to mManager, and confirm, cancel or the back key hide the keyboard again.
 */
package com.privodex.function.letter.edit.content;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.privodex.GR;
import com.privodex.R;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.function.letter.edit.LetterTextEditContentLayout;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.util.StringUtil;
import com.privodex.util.UIUtil;

public class LetterTextEditKeyboardLayout extends LetterTextEditContentLayout implements TextWatcher, LetterTextEditKeyboardText.OnBackListener {
    /**
     * Set only in onFinishInflate; it stays null if no child of that type exists, and the methods
     * that check for null then skip their keyboard work.
     */
    protected LetterTextEditKeyboardText mKeyboardText;

    public LetterTextEditKeyboardLayout(Context context) {
        this(context, null);
    }

    public LetterTextEditKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterTextEditKeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Position defaultLayoutPosition() {
        return Position.TOP;
    }

    @Override
    public Position defaultContentPosition() {
        return Position.TOP;
    }

    @Override
    public int defaultBottomHeight() {
        return GR.dimenInt(R.dimen.av_letter_text_edit_content_layout_default_height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each matching child gets this layout as both listeners, and if several match, the last
        // one visited is kept in the field.
        UIUtil.enumerateChild(this, (view, i) -> {
            if (view instanceof LetterTextEditKeyboardText) {
                mKeyboardText = (LetterTextEditKeyboardText) view;
                mKeyboardText.addTextChangedListener(this);
                mKeyboardText.setOnBackListener(this);
            }
        });
    }

    @Override
    public int defaultTopHeight() {
        return GR.dimenInt(R.dimen.av_letter_text_keyboard_height);
    }

    @Override
    public void onCategoryEditInit(LetterText letterText, Time timeLinePosition) {
        mKeyboardText.setText(letterText.getText());
        // Moves the cursor to the end of the loaded text; for example, "abc" gives selection 3.
        mKeyboardText.setSelection(mKeyboardText.length());
    }

    @Override
    public void onCategoryEditStart() {
        if( mKeyboardText != null ) {
            // Captured so the deferred task can tell whether mEditingEventCount changed between
            // this call and the moment the task runs.
            final int editingEventCount = mEditingEventCount;
            // Posting defers the work to a later pass of the view's message queue, and it is
            // dropped when the counter no longer matches.
            mKeyboardText.post(() -> {
                if( editingEventCount == mEditingEventCount ) {
                    // KeyboardText를 포함한 레이아웃이 visible 상태가 되었을 시 열기
                    Context context = mKeyboardText.getContext();
                    if( context instanceof Activity) {
                        Window window = ((Activity) context).getWindow();
                        if( window != null ) {
                            // ADJUST_RESIZE makes the window resize when the keyboard appears, so
                            // this layout stays above it.
                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        }
                    }
                    mKeyboardText.requestFocus();
                    // A second post lets the focus request settle before asking the input method
                    // to show the keyboard.
                    mKeyboardText.post(() -> {
                        InputMethodManager imm = (InputMethodManager) mKeyboardText.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mKeyboardText, InputMethodManager.SHOW_IMPLICIT);
                    });
                }
            });
        }

        mManager.playOptionMap(Time.invalid());
        mManager.setEditingTextAnimationEnable(false);
    }

    @Override
    public void onCategoryEditConfirm() {
        clearKeyboardText();
    }

    @Override
    public void onCategoryEditCancel() {
        clearKeyboardText();
    }

    private void clearKeyboardText() {
        if( mKeyboardText != null ) {
            InputMethodManager imm = (InputMethodManager) mKeyboardText.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not shown explicitly, which
            // matches the SHOW_IMPLICIT request used when editing starts.
            imm.hideSoftInputFromWindow(mKeyboardText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    @Override
    public void onBackKeyPressed() {
        if( mKeyboardText != null ) {
            InputMethodManager imm = (InputMethodManager) mKeyboardText.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mKeyboardText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            // The manager is told about the back press only after the keyboard hide request.
            mManager.editOptionMap(OptionMap.getMap("back-pressed", true));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String text = s.toString();
        // Trims the text to the byte limit given by LetterTextValue.defaultLimitByteCount.
        String limitedText = StringUtil.getLimitedText(text, LetterTextValue.defaultLimitByteCount());

        // The field is rewritten only when trimming changed the text. setText calls this listener
        // again with the shorter text, and the cursor is moved to its end.
        if( !limitedText.contentEquals(s) ) {
            mKeyboardText.setText(limitedText);
            mKeyboardText.setSelection(limitedText.length());
        }

        // While mConfirmed is set, edits are not forwarded, though the length limit above still
        // applies.
        if( !mConfirmed ) {
            mManager.editOptionMap(OptionMap.getMap(
                    "text", limitedText,
                    "render", true
            ));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}

}
