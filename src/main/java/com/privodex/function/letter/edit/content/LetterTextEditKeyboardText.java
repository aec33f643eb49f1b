/*
 * An edit field that reports back-key presses to an OnBackListener before the input method handles
 * them, letting the owning layout react when back is pressed with the keyboard open.
 */
package com.privodex.function.letter.edit.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.R;
import androidx.appcompat.widget.AppCompatEditText;

public class LetterTextEditKeyboardText extends AppCompatEditText {

    /**
     * Null until setOnBackListener is called, and while null no back events are reported.
     */
    private OnBackListener mBackListener;

    public LetterTextEditKeyboardText(Context context) {
        this(context, null);
    }

    public LetterTextEditKeyboardText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public LetterTextEditKeyboardText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        if( mBackListener != null ) {
            // Only ACTION_DOWN is reported, so one press notifies once and not again on ACTION_UP.
            // The event still goes to super, so the default back handling continues.
            if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                mBackListener.onBackKeyPressed();
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnBackListener(OnBackListener backListener) {
        mBackListener = backListener;
    }

    public interface OnBackListener {
        void onBackKeyPressed();
    }

}
