/*
 * Runs a one-time reset of static editor state shared across the collage screens, and pairs each
 * launch with at most one clear. activityLaunch and activityClear only act when two static
 * counters are in step, so repeated calls in a row are ignored. activityClear resets the
 * bottom-menu positions, the cached EditActivity values and the subview buttons, then resets the
 * deco, slot, layout and image singletons.
 */
package com.privodex.Moldiv.collage;

import android.content.Context;

import com.privodex.Moldiv.collage.edit.BottomMenuController;
import com.privodex.Moldiv.collage.edit.EditActivity;
import com.privodex.Moldiv.collage.edit.SubviewController;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.others.ImageManager;

public class CollageFeature {

    private static String TAG = "CollageFeature";

    /**
     * The two counters are either equal (idle) or launch is one ahead (active); no other state is
     * reachable through these methods.
     */
    private static int staticLaunchCount = 0;
    private static int staticClearCount = 0;

    /**
     * Only counts a launch when the previous one was cleared. Example: from 0/0 a launch gives
     * 1/0, and a second launch stays at 1/0.
     */
    public static void activityLaunch() {

        if (staticLaunchCount == staticClearCount) {
            staticLaunchCount += 1;
        }

    }

    /**
     * Only acts when a launch is pending. From 1/0 it moves to 1/1 and resets everything; a second
     * clear at 1/1 does nothing.
     */
    public static void activityClear(Context context) {

        if (staticLaunchCount == staticClearCount + 1) {
            staticClearCount += 1;

            BottomMenuController.selectedBgPagePosition = 0;
            BottomMenuController.isPremiumPage = false;

            BottomMenuController.free_item_position = -1;
            BottomMenuController.premium_item_position = -1;
            BottomMenuController.free_page_position = 0;
            BottomMenuController.premium_page_position = 0;
            BottomMenuController.free_page_selected_position = 0;
            BottomMenuController.premium_page_selected_position = 0;

            EditActivity.cachedStitchViewOffset = 1;
            EditActivity.previousLayoutName = "Empty";

            SubviewController.setShuffleButtonEnableStatus(false);
            SubviewController.setResetButtonEnableStatus(false);

            // The shared deco, sticker, slot, layout and image state is released here, after the
            // menu statics are reset; the next editing session starts from these defaults.
            DecoParentLayout.cleanRatioValues();
            StickerCategoryLayout.releaseSharedCategoryLayout();
            DecoLayout.cleanAllDecoItems(context);
            SlotManager.sharedInstance().reset();
            LayoutManager.sharedInstance().reset();
            ImageManager.sharedInstance().reset();

        }

    }

}
