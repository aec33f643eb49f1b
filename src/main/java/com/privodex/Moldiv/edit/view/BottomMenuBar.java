/*
 * Bottom menu bar whose only change from the library bar is which action type counts as the shop
 * entry; construction and everything else go straight to the parent.
 */
package com.privodex.Moldiv.edit.view;

import android.content.Context;
import android.graphics.Rect;

import com.privodex.aimg.edit.action.model.ActionType;

public class BottomMenuBar extends com.privodex.aimg.edit.view.BottomMenuBar {

    /***********************************************************************************************
     * Constructor
     **********************************************************************************************/

    public BottomMenuBar(Context context, Rect containerRect) {
        super(context, containerRect);
    }

    /***********************************************************************************************
     * * * * * * * * * * * * *  O V E R R I D E   M E T H O D S   * * * * * * * * * * * * * * * * *
     **********************************************************************************************/

    @Override
    protected boolean isShopActionType(ActionType actionType) {
        // Identity comparison with ActionType.SHOP, so a null actionType or any other type gives
        // false.
        return actionType == ActionType.SHOP;
    }

}
