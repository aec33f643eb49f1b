/*
 * Constraint-layout container for the subscription policy area that adds no behavior of its own.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.ui.ref.RefConstraintLayout;

public class SubscriptionPolicyLayout extends RefConstraintLayout {

    /**
     * Each constructor only forwards to RefConstraintLayout, so this view can be created in code
     * or from XML.
     */
    public SubscriptionPolicyLayout(@NonNull Context context) {
        super(context);
    }

    public SubscriptionPolicyLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionPolicyLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
