/*
 * Root of the picker screen. When inflation finishes, it first adds an order layout that fills the
 * whole root. It then walks its children to find the title layout, or inflate it from a stub, and
 * to find the grid container. The tab layout and ViewPager2 getters read straight from that
 * container, so they rely on onFinishInflate having found it.
 */
package com.privodex.support.picker.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.privodex.support.picker.PickerFeature;
import com.privodex.ui.order.OrderFeature;
import com.privodex.ui.order.OrderLayout;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class PickerRootLayout extends RefConstraintLayout {

    private static final String TAG = "PickerRootLayout";

    protected PickerGridContainerLayout mContainerLayout;
    protected OrderLayout mOrderLayout;
    protected PickerTitleLayout mTitleLayout;

    public PickerGridContainerLayout getContainerLayout() {
        return mContainerLayout;
    }

    public OrderLayout getOrderLayout(){
        return mOrderLayout;
    }

    public TabLayout getTabLayout(){
        // Throws a NullPointerException if no PickerGridContainerLayout child was found during
        // inflation.
        return mContainerLayout.mTabLayout;
    }

    public PickerTitleLayout getTitleLayout() {
        return mTitleLayout;
    }

    public ViewPager2 getViewPager() {
        return mContainerLayout.mViewPager;
    }

    // CONSTRUCTOR

    public PickerRootLayout(Context context) {
        super(context, null);
    }

    public PickerRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerRootLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // SETUP

    public void initOrderLayout() {

        // Add order layout
        OrderLayout orderLayout = OrderFeature.feature().getOrderLayout(getContext(), "PICKER");
        // The view is added before the constraint set is built, because constraints can only be
        // applied to a view that is already a child.
        addView(mOrderLayout = orderLayout);

        // Set constraints
        ConstraintSet set = new ConstraintSet();
        // Cloning copies the current constraints of every child, so applying the set keeps the
        // other children as they were. The set pins all four edges of the order layout to the
        // parent with match-constraint size, so it covers the whole root.
        set.clone(PickerRootLayout.this);
        set.connect(orderLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(orderLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(orderLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(orderLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.constrainWidth(orderLayout.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainHeight(orderLayout.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.applyTo(PickerRootLayout.this);
    }


    // LIFE CYCLE

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Initiate order layout
        initOrderLayout();

        // Assign sub views
        UIUtil.enumerateChild(this, (view, stub, index, tag) -> {

            // The null checks make the first match for each field win. If no title layout has been
            // found yet and the current child is a stub, the stub gets the feature's title layout
            // resource and is inflated in its place.
            if (mTitleLayout == null) {

                if (view instanceof PickerTitleLayout) {
                    mTitleLayout = (PickerTitleLayout) view;
                } else if (stub != null) {
                    stub.setLayoutResource(PickerFeature.feature().getTitleLayoutId());
                    // The inflated root is cast directly, so the feature's title layout resource
                    // must have a PickerTitleLayout as its root view.
                    mTitleLayout = (PickerTitleLayout) stub.inflate();
                }

            }

            if (mContainerLayout == null) {
                if (view instanceof PickerGridContainerLayout) mContainerLayout = (PickerGridContainerLayout) view;
            }

        });

    }
}
