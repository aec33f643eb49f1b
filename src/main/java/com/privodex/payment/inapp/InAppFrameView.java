/*
 * A minimal in-app view that sizes itself to the app's content area and attaches itself to the
 * given parent when presented. Both purchase calls do nothing, and release defers to the base
 * class.
 */
package com.privodex.payment.inapp;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.privodex.GlobalFeature;

import java.util.HashMap;

public class InAppFrameView extends AbstractInAppView{

    private final String TAG = "JBCInAppFrameView";

    public InAppFrameView(Context context) {
        super(context);

        // The short side becomes the width and the long side the height; for example, content of
        // 1920 by 1080 gives a 1080 wide, 1920 high view.
        Rect displayRect = new Rect(0, 0, GlobalFeature.getContentSize().getShortLength(), GlobalFeature.getContentSize().getLongLength());
        this.setLayoutParams(new ViewGroup.LayoutParams(displayRect.width(), displayRect.height()));
    }

    @Override
    public void present(ViewGroup topView,
                        HashMap<String, String> params,
                        Runnable initDone) {
        // params and initDone are not used here; the view is only added to topView.
        topView.addView(this);
    }


    @Override
    public void purchase() {
    }

    @Override
    public void purchase(String productKey) {
    }

    @Override
    public void release(Runnable completion) {
        super.release(completion);
    }

}
