/*
 * Shows a check image that switches between an off state and a selected state whose image depends
 * on the subscription type. The image view is found among the children after inflation, and both
 * setSelected and setType redraw it through refreshImage.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class SubscriptionSelectIcon extends RefConstraintLayout {

    private ImageView icon;
    private boolean mIsSelected;

    private SubscriptionLayout.SubscriptionType mType;

    public SubscriptionSelectIcon(Context context) {
        super(context);
    }

    public SubscriptionSelectIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionSelectIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Drawable getNormalImage() {
        return GlobalResource.getDrawable("iap_check_off");
    }

    private Drawable getSelectedImage() {
        // NORMAL and EVENT have their own images; any other value, including an unset null type,
        // falls back to the yearly one.
        if (mType == SubscriptionLayout.SubscriptionType.NORMAL) {
            return GlobalResource.getDrawable("iap_check");
        }
        else if (mType == SubscriptionLayout.SubscriptionType.EVENT) {
            return GlobalResource.getDrawable("iap_check_onetime_event");
        }

        return GlobalResource.getDrawable("iap_check_yearly");
    }

    private void refreshImage() {
        if (mIsSelected) {
            icon.setBackground(getSelectedImage());
        }
        else {
            icon.setBackground(getNormalImage());
        }
    }

    public void doAnimate() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Takes any ImageView child; if several exist, the last one visited is kept.
        UIUtil.enumerateChild(this, ((childView, id) -> {
            if (childView instanceof ImageView) {
                icon = ((ImageView) childView);
            }
        }));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Only redraws on an actual change; while icon is null the flag is left untouched, so the
        // same state can still be applied later.
        if (icon != null &&
                mIsSelected != selected) {

            mIsSelected = selected;
            refreshImage();
        }
    }

    /**
     * Redraws immediately, so icon must already be set by onFinishInflate.
     */
    public void setType(SubscriptionLayout.SubscriptionType type) {
        mType = type;
        refreshImage();
    }
}
