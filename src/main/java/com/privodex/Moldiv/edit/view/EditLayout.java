/*
 * Edit layout that sizes its assistant area to the small ad banner height while reporting that the
 * assistant layout is not used.
 */
package com.privodex.Moldiv.edit.view;

import android.content.Context;

import com.privodex.payment.ad.banner.AdNormalSmallBanner;

public class EditLayout extends com.privodex.aimg.edit.view.EditLayout {

    public EditLayout(Context context) {
        super(context);
    }

    // # Set AdLayout size
    @Override
    public int getAssistantLayoutHeight() {
        return AdNormalSmallBanner.getBannerSize().height;
    }

    // # is Sub Edit AdLayout
    @Override
    public boolean useAssistantLayout() {
        return false;
    }
}
