/*
 * Shows a fixed watermark image inside an inflated constraint layout and sends rotation requests
 * to that inner image alone.
 */
package com.privodex.ui.watermark;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;

public class WatermarkImageView extends RefConstraintLayout {

    /** Layout */
    //******************************
    protected ImageView mImageView;


    // Constructor
    // //////////////////////////////////////////////////////////////

    public WatermarkImageView(Context context) {
        super(context);
    }

    public WatermarkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatermarkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        // IMAGE VIEW
        ///////////////////////////////////////////////////////
        mImageView = findViewById(R.id.watermark_image);
        // The inner image is found here, so setRotation can be used only after inflation finishes.
        mImageView.setImageResource(R.drawable.watermark);

    }


    @Override
    public void setRotation(float rotation) {
        // The rotation is applied to the inner image, not to this layout, and the scale depends on
        // its sign. setRotation(45) rotates the image and doubles its size, while 0 or -30 rotates
        // it at scale 1.
        mImageView.setRotation(rotation);
        if (rotation > 0) {
            mImageView.setScaleX(2);
            mImageView.setScaleY(2);
        }
        else {
            mImageView.setScaleY(1);
            mImageView.setScaleX(1);
        }
    }

}
