/*
 * Callbacks for placing a text label at a chosen position and fading it in, or out after a delay.
 */
package com.privodex.Moldiv.edit.sub;

public interface TextInfoDelegate {
	
     public void setTextInfo(String text, TextPosition position);
     public void fadeInTextView();
     public void fadeOutTextView(int delay);
     
     public enum TextPosition {
              Center, Top, Bottom
     };
}
