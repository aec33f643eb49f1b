/*
 * Acts as the editor's root container: a ConstraintLayout that takes the fixed transition name
 * "root" and puts a full-size background view behind its other children. The background view is
 * added in the constructor, before any inflated children, so it is drawn beneath them. Its colour
 * comes from refStyle, and it is set only in onFinishInflate, so layouts built in code without
 * inflation keep an uncoloured background.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.Constraints;

import com.privodex.ui.ref.RefConstraintLayout;

public class RootLayout extends RefConstraintLayout {

    private View mBackgroundView;

    public RootLayout(Context context) {
        super(context, null);
        init(context);
    }

    public RootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        setTransitionName(RootLayout.defaultTransitionName());

        mBackgroundView = new View(context);
        mBackgroundView.setLayoutParams(new Constraints.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mBackgroundView);

    }

    public View getBackgroundView() {
        return mBackgroundView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mBackgroundView.setBackgroundColor(refStyle.color);

    }

    /**
     * Shared so another screen can use the same name to match this view in a transition.
     */
    public static String defaultTransitionName() {
        return "root";
    }

}
