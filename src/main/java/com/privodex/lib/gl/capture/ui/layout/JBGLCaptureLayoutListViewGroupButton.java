/*
 * A relative layout holding an image view, a list of layout buttons, and an open flag and key that
 * callers set. setDrawable and setImage both feed the same image view. release drops the bitmap
 * and empties the button list.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class JBGLCaptureLayoutListViewGroupButton extends RelativeLayout {
    
    // Data
    public ArrayList<JBGLCaptureLayoutButton> buttons;
    public boolean opened;
    public String key;

    // Image View
    public ImageView imageView;
    
    
    public JBGLCaptureLayoutListViewGroupButton(Context context) {

        super(context);
        
        // Initializes objects.
        initContent(context);
    }
    
    private void initContent(Context context) {

        // Initializes children buttons.
        buttons = new ArrayList<JBGLCaptureLayoutButton>();
        
        // Initializes ImageView.
        imageView = new ImageView(context);
    }
    
    /**
     * Passing null to setImage removes the image view's bitmap. The list object itself is kept, so
     * buttons is still non-null after release and can be refilled.
     */
    public void release() {

        setImage(null);
        
        buttons.clear();
    }
    
    public void setDrawable(Drawable drawable) {

        imageView.setImageDrawable(drawable);
    }
    
    public void setImage(Bitmap image) {

        imageView.setImageBitmap(image);
    }
    
}
