package com.privodex.Moldiv.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.privodex.GlobalContext;
import com.privodex.HostGLES20Shadow;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.support.Screens;
import com.privodex.ui.quick.QuickItemLayout;
import com.pelratec.glio.capture.manager.GLIOCaptureThemeManager;
import com.pelratec.glio.capture.manager.GLIOCaptureViewManager;
import com.pelratec.glio.capture.model.GLIOCaptureFilter;
import com.pelratec.glio.capture.ui.theme.GLIOCaptureThemeLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/** The photo camera's favourite filters: the category the filter bar keeps them in (a camera per test class). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostGLES20Shadow.class)
public class PhotoCaptureFavoritesTest {

    @After
    public void endProcess() {
        GlobalContext.unregister();
    }

    @Test
    public void theFavouriteIconBesideAFiltersSliderAddsItToTheFavouritesCategory() throws Exception {
        Activity capture = PhotoCaptureTest.openCamera();
        // The user opens the filter list, picks MONO, taps it again for its sliders and taps the favourite icon
        // that ends the slider row.
        Screens.tap(GLIOCaptureViewManager.getManager().getOptionLayout().getThemeView());
        Screens.idle(1000);
        for (int tap = 0; tap < 2; tap++) {
            for (QuickItemLayout<?, ?> item : Screens.views(capture.getWindow().getDecorView(), QuickItemLayout.class)) {
                if (((GLIOCaptureFilter) item.getItem()).name.equals("MONO")) Screens.tap(item);
            }
            Screens.idle(500);
        }
        GLIOCaptureThemeLayout themeLayout = GLIOCaptureViewManager.getManager().getThemeLayout();
        List<ImageView> row = Screens.views(themeLayout.seekBarLayout, ImageView.class);
        Screens.tap(row.get(row.size() - 1));
        Screens.idle(500);

        // MONO now leads the favourites category, next to the seeded LOVELY; the monotone theme keeps its two filters.
        List<PresetTheme> themes = themeLayout.filterItemQuickLayout.themes();
        assertEquals("FAVORITES", themes.get(1).name);
        assertEquals(Arrays.asList("MONO", "LOVELY"), Arrays.asList(themes.get(1).filters.get(0).name, themes.get(1).filters.get(1).name));
        assertEquals(2, themes.get(2).filters.size());
        assertTrue(themeLayout.filterItemQuickLayout.isExistFavoriteCategory(GLIOCaptureThemeManager.getManager().getCurrentFilter()));
    }
}
