/*
 * Wraps a small close image inside an inflated constraint layout and lets callers pin that image
 * to the bottom-start or bottom-end corner of a frame view with given margins. onFinishInflate
 * must run first, because it looks up both the image view and the frame that the margin methods
 * read.
 */
package com.privodex.ui.watermark;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;

public class WatermarkCloseButton extends RefConstraintLayout {

    /** Layout */
    //******************************
    protected ImageView mImageView;

    /** Main Layout */
    //******************************
    protected RefConstraintLayout frameLayout;


    // Constructor
    // //////////////////////////////////////////////////////////////

    public WatermarkCloseButton(Context context) {
        this(context, null, 0);
    }

    public WatermarkCloseButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkCloseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        // IMAGE VIEW
        ///////////////////////////////////////////////////////
        mImageView = findViewById(R.id.watermark_image_view);
        // The drawable is resolved by name at runtime through GlobalResource instead of through a
        // compiled R constant.
        int drawableId = GlobalResource.getId("drawable", "watermark_close");
        mImageView.setImageResource(drawableId);


        // LAYOUT
        ///////////////////////////////////////////////////////
        frameLayout = findViewById(R.id.button_frame);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    
    // Utils
    // //////////////////////////////////////////////////////////////
    
    public void setImageViewBottomMargin(int bottomMargin) {
        // Each call builds fresh LayoutParams, so earlier constraints on the image are dropped.
        // The image is fixed at 15 by 15 after GlobalResource.getPxInt conversion.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                GlobalResource.getPxInt(15),
                GlobalResource.getPxInt(15)
        );
        layoutParams.startToStart = frameLayout.getId();
        layoutParams.bottomToBottom = frameLayout.getId();

        // Only the bottom margin is set, so the image's start edge stays flush with the frame.
        layoutParams.setMargins(0, 0, 0, bottomMargin);

        mImageView.setLayoutParams(layoutParams);
    }

    public void setImageViewHorizontalMargin(int horizontalMargin, int bottomMargin) {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                GlobalResource.getPxInt(15),
                GlobalResource.getPxInt(15)
        );
        layoutParams.endToEnd = frameLayout.getId();
        layoutParams.bottomToBottom = frameLayout.getId();

        // The horizontal value goes into the right margin slot and spaces the image from the
        // frame's end edge. For example, (8, 4) puts the image 8 in from the end and 4 up from the
        // bottom.
        layoutParams.setMargins(0, 0, horizontalMargin, bottomMargin);

        mImageView.setLayoutParams(layoutParams);
    }
}
