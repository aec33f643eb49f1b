/*
 * Extends the trimmer layout with a dimming view laid over the base layout between the two
 * handles. The dimming view stays hidden until showHideDimmedView(true) is called. init runs the
 * parent setup first and then builds the dimmed view, which is added to mBaseLayout and anchored
 * to it, so the parent must have created mBaseLayout by then. It also supplies its own handle
 * drawables and lets subclasses give the overlay a background through getBackgroundDrawable.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GlobalResource;

public class TrimmerAddonLayout extends TrimmerLayout {

    // 뷰

    protected View mDimmedLayout;

    public TrimmerAddonLayout(@NonNull Context context) {
        super(context);
    }

    public TrimmerAddonLayout(@NonNull Context context, int handleWidth) {
        super(context, handleWidth);
    }

    public TrimmerAddonLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TrimmerAddonLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 초기 설정

    @Override
    protected void init(AttributeSet attrs, int defStyle) {
        super.init(attrs, defStyle);
        initDimmedView();
    }

    // 초기 설정 : 디밍 뷰

    protected void initDimmedView() {
        mDimmedLayout = new View(getContext());
        mDimmedLayout.setId(View.generateViewId());
        mDimmedLayout.setBackground(getDimmedViewBackgroundDrawable());
        // Starts GONE, so it takes no space and draws nothing until showHideDimmedView(true) is
        // called.
        mDimmedLayout.setVisibility(GONE);
        mBaseLayout.addView(mDimmedLayout);

        int trimmerHandleWidth = getHandleWidth();

        // A width and height of 0 mean match constraints, so the size comes from the anchors
        // below: with a 300 px base and a 17 px handle width, the view spans 266 px and leaves
        // both handle areas uncovered.
        ConstraintLayout.LayoutParams dimmedLayoutParams = new Constraints.LayoutParams(0, 0);
        dimmedLayoutParams.leftToLeft = mBaseLayout.getId();
        dimmedLayoutParams.leftMargin = trimmerHandleWidth;
        dimmedLayoutParams.rightToRight = mBaseLayout.getId();
        dimmedLayoutParams.rightMargin = trimmerHandleWidth;
        dimmedLayoutParams.topToTop = mBaseLayout.getId();
        dimmedLayoutParams.bottomToBottom = mBaseLayout.getId();
        mDimmedLayout.setLayoutParams(dimmedLayoutParams);
    }

    // 초기 설정 : 오버레이 영역

    @Override
    protected void initOverlayLayout() {
        super.initOverlayLayout();

        // 오버레이 배경
        if (mOverlayLayout != null && getBackgroundDrawable() != null) {
            mOverlayLayout.setBackground(getBackgroundDrawable());
        }
    }

    // 설정 값

    protected Drawable getBackgroundDrawable() {
        return null;
    }

    @Override
    public Drawable getHandleLeftDrawable() {
        return GlobalResource.getDrawable("trimmer_multi_1");
    }

    @Override
    public Drawable getHandleRightDrawable() {
        return GlobalResource.getDrawable("trimmer_multi_2");
    }

    protected Drawable getDimmedViewBackgroundDrawable() {
        return GlobalResource.getDrawable("av_trimmer_dimmed_drawable");
    }

    // 설정

    public void showHideDimmedView(boolean show) {
        if (show) {
            mDimmedLayout.setVisibility(VISIBLE);
        } else {
            mDimmedLayout.setVisibility(GONE);
        }
    }
}
