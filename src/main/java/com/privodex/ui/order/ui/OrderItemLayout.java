/*
 * A ConstraintLayout for a single item in the order scroll view, carrying a string-keyed data map.
 * Construction ensures an id, creates the map and an empty ConstraintSet, runs the initViews and
 * initConstraintSet hooks, then applies the set. clone builds a new item through OrderFeature with
 * the same extended-class key and copies size, data and selection.
 */
package com.privodex.ui.order.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.ui.order.OrderFeature;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.HashMap;

public class OrderItemLayout extends RefConstraintLayout {

    private static final String TAG = OrderItemLayout.class.getSimpleName();

    // 멤버 변수 ------------------------------------------------------------------------------------
    
    protected ConstraintSet mSet;

    protected HashMap<String, Object> mItemData;
    
    protected String mExtendedClassKey = null;


    // Constructor Method -------------------------------------------------------------------------- 

    public OrderItemLayout(Context context) {
        super(context);
        init();
    }

    public OrderItemLayout(Context context, String extendedClassKey) {
        super(context);
        mExtendedClassKey = extendedClassKey;
        init();
    }


    // Setting Methods ----------------------------------------------------------------------------- 

    public void setItemData(String key, Object object) {

        // Replaces any existing value for the key.
        mItemData.put(key, object);
    }

    public void setItemData(HashMap<String, Object> data) {

        if (data != null) {

            // Merges into the existing map, overwriting matching keys; null input is ignored.
            mItemData.putAll(data);
        }
    }


    // 초기화 함수 ---------------------------------------------------------------------------------

    private void init() {

        // ID 생성 --------------------------------------------------

        if (getId() == View.NO_ID) {

            setId(View.generateViewId());
        }


        // Data 생성 --------------------------------------------------

        mItemData = new HashMap<>();


        // ConstraintSet 생성 --------------------------------------------------

        mSet = new ConstraintSet();


        // View 생성 --------------------------------------------------

        initViews();


        // ConstraintSet 설정 --------------------------------------------------

        initConstraintSet();

        mSet.applyTo(this);
    }

    protected void initViews() {
    }

    protected void initConstraintSet() {
    }


    // 복사 함수 -----------------------------------------------------------------------------------

    @Override
    public OrderItemLayout clone() {

        // Uses the current measured size, which is 0 by 0 before the item has been laid out.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(OrderItemLayout.this.getWidth(), OrderItemLayout.this.getHeight());

        OrderItemLayout orderItemLayout = OrderFeature.feature().getOrderItemLayout(getContext(), mExtendedClassKey);
        orderItemLayout.setLayoutParams(layoutParams);
        // Entries are copied into the new item's own map, but the values themselves are shared
        // references.
        orderItemLayout.setItemData(mItemData);
        orderItemLayout.setSelected(this.isSelected());

        return orderItemLayout;
    }
    
    // Getting Methods -----------------------------------------------------------------------------

    public HashMap<String, Object> getItemData() {

        // Returns the live map, so changes made by callers alter this item's data.
        return mItemData;
    }

}
