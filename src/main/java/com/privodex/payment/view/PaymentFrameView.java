/*
 * A payment view sized to a portrait content frame that, when presented, just adds itself to the
 * parent; purchases do nothing and release uses the base behaviour.
 */
package com.privodex.payment.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.privodex.GlobalFeature;
import com.privodex.lang.OptionMap;

public class PaymentFrameView extends PaymentView {

    public PaymentFrameView(Context context) {
        super(context);

        // Set frame.
        final Rect frame = new Rect(0, 0, GlobalFeature.getContentSize().getShortLength(), GlobalFeature.getContentSize().getLongLength());
        setLayoutParams(new ViewGroup.LayoutParams(frame.width(), frame.height()));
    }

    @Override
    public void present(ViewGroup superView, OptionMap options, final Runnable completion) {
        // Options are ignored, and completion runs synchronously right after the view is added.
        superView.addView(this);

        if (completion != null) {
            completion.run();
        }
    }

    @Override
    public void purchase() {

    }

    @Override
    public void purchase(String productId) {

    }

    @Override
    public void release(final Runnable completion) {
        super.release(completion);
    }
}
