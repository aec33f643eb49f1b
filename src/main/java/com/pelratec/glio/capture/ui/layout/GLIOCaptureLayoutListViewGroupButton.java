/*
 * Holds a group of layout buttons under a string key, together with one image view and an opened
 * flag.
 */
package com.pelratec.glio.capture.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class GLIOCaptureLayoutListViewGroupButton extends RelativeLayout {

	public String key;
	
	public ArrayList<GLIOCaptureLayoutButton> buttons;
	
	public ImageView imageView;
	
	public boolean opened;
	
	public GLIOCaptureLayoutListViewGroupButton(Context context) {
		super(context);
		
		initContent(context);
	}
	
	private void initContent(Context context) {
		
		this.buttons = new ArrayList<GLIOCaptureLayoutButton>();
		this.imageView = new ImageView(context);
	}
	
	/**
	 * Clears the image by passing null to setImageBitmap, then empties the button list.
	 */
	public void release() {
		setImage(null);
		
		buttons.clear();
	}
	
	public void setDrawable(Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}
	
	public void setImage(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}
}
