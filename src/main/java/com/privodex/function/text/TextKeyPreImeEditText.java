/*
 * Edit text that hands the Back key to a registered callback before the input method handles it,
 * and swallows every pre-IME key while GlobalInteraction reports that events are being ignored.
 */
package com.privodex.function.text;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.pelratec.GlobalInteraction;

public class TextKeyPreImeEditText extends EditText {
	
	private static final String TAG = "JBTextKeyPreImeEditText";
	
	private EventCallback eventCallback;
	
	public TextKeyPreImeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Text is invisible when the view is built from layout attributes; the plain constructor
		// keeps the default color.
		setTextColor(Color.TRANSPARENT);
	}
	
	public TextKeyPreImeEditText(Context context) {
		super(context);
	}
	
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    	
    	// Returning true consumes the key, so no key reaches the input method here while events
    	// are ignored.
    	if (GlobalInteraction.isIgnoringOtherEvents() ||
    		GlobalInteraction.isIgnoringTouchEvents()) {
			return true;
    	}
    	
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
        	// Only a Back key-down goes to the callback, and its return value decides whether the
        	// key is consumed; setEventCallback must have been called first.
        	return eventCallback.onKeyPreImeCallback(keyCode, event);
        }
        
        return super.onKeyPreIme(keyCode, event);
    }
    
    public interface EventCallback {
    	public boolean onKeyPreImeCallback(int keyCode, KeyEvent event);
    }
    
    public void setEventCallback( EventCallback eventCallback ) {
    	this.eventCallback = eventCallback;
    }
    
}
