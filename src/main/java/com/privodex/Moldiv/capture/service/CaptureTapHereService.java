/*
 * Shows, hides and removes two tap-here guides on the capture screen through GuideManager, keyed
 * "cameraFilterButton_01" and "cameraLayoutButton". Both guides are anchored to option-layout
 * views under the capture root layout. Showing creates a guide only when none is registered under
 * its key, and otherwise makes the existing one visible; hiding only makes it invisible and keeps
 * it registered. The layout guide is shown or hidden only while GuideManager's stored flag for the
 * filter key is true, so it follows the filter guide. removeAllTapHere finishes both guides
 * through didFinishUsingTapHere.
 */
package com.privodex.Moldiv.capture.service;

import android.content.Context;
import android.view.View;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuideTapHereView;
import com.pelratec.glio.capture.manager.GLIOCaptureViewManager;
import com.pelratec.glio.capture.service.GLIOCaptureTapHereService;

import java.util.HashMap;

public class CaptureTapHereService
        extends GLIOCaptureTapHereService {

    @Override
    public void hideFilterTapHere() {
        // Hiding keeps the guide registered, so a later showFilterTapHere just makes it visible
        // again.
        GuideTapHereView tapHere = GuideManager.getManager().getTapHereView("cameraFilterButton_01");
        if (tapHere != null) {
            tapHere.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideLayoutTapHere() {
        Context context = GLIOCaptureViewManager.getManager().getRootLayout().getContext();

        // Gated on the same filter flag as showLayoutTapHere, so the layout guide is only touched
        // once that flag is true.
        if (GuideManager.getManager().getTapHereBoolValue(context, "cameraFilterButton_01")) {
            GuideTapHereView tapHere = GuideManager.getManager().getTapHereView("cameraLayoutButton");
            if (tapHere != null) {
                tapHere.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void removeAllTapHere(HashMap<String, String> option) {
        // Each guide is finished only if it is registered; a missing one is skipped.
        GuideTapHereView tapHere1 = GuideManager.getManager().getTapHereView("cameraFilterButton_01");
        if (tapHere1 != null) {
            GuideManager.getManager().didFinishUsingTapHere(tapHere1);
        }

        GuideTapHereView tapHere2 = GuideManager.getManager().getTapHereView("cameraLayoutButton");
        if (tapHere2 != null) {
            GuideManager.getManager().didFinishUsingTapHere(tapHere2);
        }
    }

    @Override
    public void showFilterTapHere() {
        Context context = GLIOCaptureViewManager.getManager().getRootLayout().getContext();
        GuideTapHereView tapHere = GuideManager.getManager().getTapHereView("cameraFilterButton_01");
        if (tapHere == null) {
            // Tablets use GuideManager's default placement; phones get a right-pointing arrow and
            // an offset applied in the placement callback.
            if (GlobalFeature.getScreenType().isTablet()) {
                GuideManager.getManager().addTapHere(
                        context,
                        GLIOCaptureViewManager.getManager().getRootLayout(),
                        GLIOCaptureViewManager.getManager().getOptionLayout().getThemeView(),
                        "cameraFilterButton_01");
            }
            else {
                HashMap<String, Object> option = new HashMap();
                option.put("arrowType", "right");

                GuideManager.getManager().addTapHere(
                        context,
                        GLIOCaptureViewManager.getManager().getRootLayout(),
                        GLIOCaptureViewManager.getManager().getOptionLayout().getThemeView(),
                        "cameraFilterButton_01",
                        GuideManager.TapHereType.DEFAULT,
                        option,
                        new GuideManager.Runnable() {
                            @Override
                            public void run(GuideTapHereView tapHere) {
                                // Runs with the added guide so its measured width is known. For a
                                // 100 px wide guide where 21 units convert to 21 px, x moves by
                                // -50 + 21 = -29 px and y moves up by the converted 4 units.
                                int width = tapHere.getMeasuredWidth();
                                AGPointF tapHerePoint = new AGPointF(tapHere.getX(), tapHere.getY());

                                // Shift the guide so its arrow points at the filter button.
                                tapHere.setX(tapHerePoint.x - width / 2 + GlobalResource.getPx(21.0f));
                                tapHere.setY(tapHerePoint.y - GlobalResource.getPx(4.0f));
                            }
                        }
                );
            }
        }
        else {
            // An existing guide is only made visible; its earlier position is kept.
            tapHere.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLayoutTapHere() {
        Context context = GLIOCaptureViewManager.getManager().getRootLayout().getContext();

        // The layout guide appears only once the filter flag is true; otherwise nothing is added
        // or shown.
        if (GuideManager.getManager().getTapHereBoolValue(context, "cameraFilterButton_01")) {
            GuideTapHereView tapHere = GuideManager.getManager().getTapHereView("cameraLayoutButton");

            if (tapHere == null) {
                // Anchored to the option layout's layout view, with default type and no placement
                // offset.
                GuideManager.getManager().addTapHere(
                        context,
                        GLIOCaptureViewManager.getManager().getRootLayout(),
                        GLIOCaptureViewManager.getManager().getOptionLayout().getLayoutView(),
                        "cameraLayoutButton");
            }
            else {
                tapHere.setVisibility(View.VISIBLE);
            }
        }
    }
}
