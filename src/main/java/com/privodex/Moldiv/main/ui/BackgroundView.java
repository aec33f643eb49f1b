/*
 * Keeps one shared, mostly opaque black view that swallows every touch, so it can sit behind other
 * content as a dimming backdrop. addBackgroundView builds the view on first use, or detaches it
 * from its old parent, then sizes it and adds it to the given parent. setBackgroundViewAlpha fades
 * it. removeBackgroundView detaches it and clears the shared reference, so the next add builds a
 * new one.
 */
package com.privodex.Moldiv.main.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalFeature;

public class BackgroundView {

    private static final String TAG = BackgroundView.class.getSimpleName();


    // Shared instance.
    public static View sharedView = null;


    // Consumes every touch so views below the background stay untouched.
    private static View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    };


    public static View addBackgroundView(ViewGroup parentView){

        // Side of a square larger than the content's diagonal. For a 1080 by 1920 content size
        // this is sqrt(1080² + 2·1920²) = sqrt(8539200) ≈ 2922.
        int cornerSize = (int)(Math.sqrt(Math.pow(GlobalFeature.getContentSize().width, 2) + 2 * Math.pow(GlobalFeature.getContentSize().height, 2)));

        if (sharedView == null) {
            sharedView = new View(parentView.getContext());
            // Alpha 0xE5 is 229 of 255, about 90% opaque. The view then starts at alpha 0 and
            // stays invisible until setBackgroundViewAlpha raises it.
            sharedView.setBackgroundColor(Color.argb(0xE5, 0x00, 0x00, 0x00));
            sharedView.setAlpha(0.0f);
        }
        else if (sharedView.getParent()!= null&& sharedView.getParent() instanceof ViewGroup) {
            ((ViewGroup) sharedView.getParent()).removeView(sharedView);
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(cornerSize, cornerSize);
        sharedView.setLayoutParams(layoutParams);
        sharedView.setOnTouchListener(touchListener);

        parentView.addView(sharedView);

        return sharedView;
    }


    public static void removeBackgroundView() {

        if (sharedView != null && sharedView.getParent()!= null && sharedView.getParent() instanceof ViewGroup) {
            ((ViewGroup) sharedView.getParent()).removeView(sharedView);
            // The reference is cleared only when the view had a parent; a view that was never
            // attached is kept for reuse.
            sharedView = null;
        }
    }


    public static void setBackgroundViewAlpha(float alpha) {

        if (sharedView != null) {
            sharedView.setAlpha(alpha);
        }
    }
}
