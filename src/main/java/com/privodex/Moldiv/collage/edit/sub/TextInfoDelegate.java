/*
 * Callback contract for showing a positioned text message and fading it in or out.
 */
package com.privodex.Moldiv.collage.edit.sub;

public interface TextInfoDelegate {
	
	public enum TextPosition {
		Center, Top, Bottom
	}

	public void setTextInfo(String text, TextPosition textPosision);
	public void fadeInTextView();
	public void fadeOutTextView(int time);
	
}
