/*
 * Wraps one RefImageView inside a RefConstraintLayout so callers can set its bitmap and constraint
 * layout params through the parent. Each constructor runs init, which gives the layout a generated
 * id when none was set and adds the image view; every setter then forwards to that child.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.lang.Log;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefImageView;

public class CoverImageLayout extends RefConstraintLayout {

    private RefImageView mImageView;


    public CoverImageLayout(Context context) {
        super(context);

        init();
    }

    public CoverImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CoverImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }


    /**
     * Called from each constructor after super, so the child exists before any setter runs.
     */
    protected void init() {

        // If custom id is not set,
        if (getId() == View.NO_ID) {

            // Set generated id.
            setId(generateViewId());
        }

        // Add initial image view.
        mImageView = new RefImageView(getContext());
        addView(mImageView);
    }


    public void setImageBitmap(Bitmap bitmap) {

        mImageView.setImageBitmap(bitmap);
    }


    public void setImageViewLayoutParams(ViewGroup.LayoutParams layoutParams) {

        // Params of any other type are not applied; the call only logs, and the image view keeps
        // its current params.
        if (layoutParams instanceof ConstraintLayout.LayoutParams) {

            setImageViewLayoutParams((ConstraintLayout.LayoutParams) layoutParams);
        }
        else {

            Log.logInfo("setImageViewLayoutParams ERROR");
        }
    }


    /**
     * Java picks this overload at compile time when the argument's static type is
     * ConstraintLayout.LayoutParams.
     */
    public void setImageViewLayoutParams(ConstraintLayout.LayoutParams layoutParams) {

        mImageView.setLayoutParams(layoutParams);
    }
}
