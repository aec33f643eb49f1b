/*
 * Horizontal strip of picker item cells, each 60 units square with 1-unit spacing. A long press
 * and a tap that starts a selection each give a 50 ms vibration. A tap inside a selected item's
 * delete area removes that item; every other tap goes to onItemClick.
 */
package com.privodex.support.picker.ui.order.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.lang.Log;
import com.privodex.ui.order.ui.OrderItemLayout;
import com.privodex.ui.order.ui.OrderScrollView;
import com.privodex.util.PositionUtil;

public class PickerOrderScrollView extends OrderScrollView {

    /*
    vibration feedback impact
     */
    protected VibrationEffect mVibrationEffect;

    /*
     * getter default
     */
    @Override
    public int getItemSpacingLength() {
        // Spacing between cells; the sizes below assume each cell is laid out at 60 units.
        return GlobalResource.getPxInt(1);
    }

    @Override
    public int getScrollLeftMarginLength() {
        return GlobalResource.getPxInt(3);
    }

    @Override
    public int getItemLayoutWidth() {
        // Matches the 60-unit scroll view height in PickerOrderContentLayout and the 7 + 53 image
        // layout in PickerOrderItemLayout.
        return GlobalResource.getPxInt(60);
    }

    @Override
    public int getItemLayoutHeight() {
        return GlobalResource.getPxInt(60);
    }

    /*
    Constructure and init
     */
    public PickerOrderScrollView(Context context) {
        super(context);
    }

    public PickerOrderScrollView(Context context, String styleName) {
        super(context, styleName);
    }

    @Override
    protected void init() {
        super.init();

        // vibration feedback impact (android8.0 +)
        if (mVibrationEffect == null) {
            // 50 ms one-shot; -1 is VibrationEffect.DEFAULT_AMPLITUDE. The null check keeps an
            // existing effect if init runs again.
            mVibrationEffect = VibrationEffect.createOneShot(50, -1);
        }
    }

    /*
    occur impact feedback
     */
    protected void occurImpact() {
        // vibrator service
        Vibrator mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        // public API over 26
        // vibrate
        if (mVibrator != null && mVibrator.hasVibrator()) {
            // 0.05 seconds duration
            mVibrator.vibrate(mVibrationEffect);
        }
    }

    @Override
    public void onItemLongPressed() {
        // The base long-press handling runs before the vibration.
        super.onItemLongPressed();

        // impact feedback generate
        occurImpact();
    }

    @Override
    public void onItemSingleTapped(View view, MotionEvent e) {
        PickerOrderItemLayout itemLayout = (PickerOrderItemLayout) view;
        // The delete area's bounds in window coordinates are used for the hit test below.
        Rect deleteLayoutRect = PositionUtil.getRectInWindow(itemLayout.mOrderItemDeleteLayout);

        // delete tap
        if (deleteLayoutRect.contains((int) e.getX(), (int) e.getY()) && itemLayout.isSelected()) {
            // remove item
            removeItemLayout(getItemLayoutIndex(view), false);

            // reset scroll state
            if (getScrollViewState() == State.SELECTED) resetScrollViewState();

        } else {
            // Vibrates only when the strip is not already in the SELECTED state.
            if (getScrollViewState() != State.SELECTED) {
                // impact feedback generate
                occurImpact();

                Log.a("picker item selected");
            }

            // Every tap that is not a delete is handed to onItemClick.
            onItemClick(view);
        }
    }

    /*
        selected item selection
         */
    @Override
    public void setSelectedState(View selected) {
        //selected state reset
        resetScrollViewState();

        //select selected item
        mSelectedItemLayout = (OrderItemLayout) selected;
        // resetScrollViewState runs first, then the new item is stored and marked selected, and
        // the state is set to SELECTED last.
        mSelectedItemLayout.setSelected(true);

        //selection state
        setState(State.SELECTED);
    }
}
