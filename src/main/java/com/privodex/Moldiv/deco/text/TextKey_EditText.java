/*
 * Extends EditText so that a Back key press is reported to a registered delegate before the input
 * method receives it. The default handling then still runs.
 */
package com.privodex.Moldiv.deco.text;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class TextKey_EditText extends EditText {
	
	private EditTextKeyDelegate editTextKeyListener;

	public TextKey_EditText(Context context) {
		super(context);
	}
	
	/**
	 * Only this XML-inflation constructor hides the text by setting it transparent.
	 */
	public TextKey_EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This applies only when the view is inflated from XML.
		setTextColor(Color.TRANSPARENT);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event){
		// Only the down action of Back is forwarded. setOnKeyPreImeListener must be called before
		// the first Back press, because the listener is used without a null check.
		if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
			
			editTextKeyListener.onKeyPreImeListener(keyCode, event);
			
		}
		// The result of the superclass method is always returned, so the delegate cannot consume
		// the event.
		return super.onKeyPreIme(keyCode, event);
	}

	public void setOnKeyPreImeListener(EditTextKeyDelegate listener){
		this.editTextKeyListener = listener;
	}

	public interface EditTextKeyDelegate {
		void onKeyPreImeListener(int keyCode, KeyEvent event);
	}
	
}
