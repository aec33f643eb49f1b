/*
 * Specialises the zoomable layout for bitmaps by adding one stretched image view to the parent's
 * content layout. The parent's init runs first, then this override adds the image view.
 * setImageBitmap sets the parent's content size to the bitmap's pixel size before showing the
 * bitmap.
 */
package com.privodex.ui.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.helper.ConstraintLayoutHelper;

public class ImageZoomLayout extends ZoomLayout {

    public ImageView imageView;

    /**
     * Constructor
     */
    public ImageZoomLayout(Context context, float maximumScale, float minimumDPIScale, float minimumScale) {
        super(context, maximumScale, minimumDPIScale, minimumScale);
    }


    /**
     * Constructor
     */
    public ImageZoomLayout(Context context, AGSize contentSize, float minimumDPIScale, float maximumScale) {
        super(context, contentSize, minimumDPIScale, maximumScale);
    }

    /**
     * Constructor
     */
    public ImageZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     */
    public ImageZoomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Constructor
     */
    public ImageZoomLayout(Context context) {
        super(context);
    }



    // Initialize
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void init(Context context, float minimumScale, AGSize contentSize, float minimumDPIScale, float maximumScale) {
        // The parent's init runs before contentLayout is used below to hold the image view.
        super.init(context, minimumScale, contentSize, minimumDPIScale, maximumScale);

        // Layout
        //=====================================================================

        ConstraintLayout.LayoutParams contentLayoutParams = ConstraintLayoutHelper.getParentFitParams();

        // ImageView
        this.imageView = new ZoomImageView(context);
        // FIT_XY stretches the bitmap to exactly the content layout's bounds, so the drawn aspect
        // ratio follows the content layout rather than the bitmap's own ratio.
        this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.imageView.setLayoutParams(contentLayoutParams);
        this.contentLayout.addView(this.imageView);

    }

    @Override
    protected void init(AGSize contentSize) {
        super.init(contentSize);

    }


    // Utils
    // //////////////////////////////////////////////////////////////

    public BitmapDrawable getBitmapDrawable() {
        Drawable drawable = this.imageView.getDrawable();
        // Returns null both when no drawable is set and when the drawable is of another kind, such
        // as a vector or color drawable.
        if (drawable != null && drawable instanceof BitmapDrawable)
            return ((BitmapDrawable)drawable);
        return null;
    }

    public Bitmap getImageBitmap() {
        Drawable drawable = this.imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable)
            return (((BitmapDrawable)drawable).getBitmap());
        return null;
    }

    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // The content size is updated before the image, so for a 1920 by 1080 bitmap it
            // becomes 1920 by 1080. A null bitmap clears the image but leaves the previous content
            // size in place.
            this.setContentSize(new AGSize(bitmap.getWidth(), bitmap.getHeight()));
        }

        this.imageView.setImageBitmap(bitmap);
    }

}
