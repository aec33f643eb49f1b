package com.privodex.Moldiv.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.GlobalContext;
import com.privodex.HostGLES20Shadow;
import com.privodex.R;
import com.privodex.support.Screens;
import com.privodex.ui.filter.FilterItemQuickItemLayout;
import com.pelratec.glio.capture.manager.GLIOCaptureThemeManager;
import com.pelratec.glio.capture.manager.GLIOCaptureViewManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The photo camera's filter bar: each filter's cell shows its thumbnail and name and takes a tap (a camera per test class). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostGLES20Shadow.class)
public class PhotoCaptureFilterBarTest {

    @After
    public void endProcess() {
        GlobalContext.unregister();
    }

    @Test
    public void aTapOnAFilterCellInTheFilterBarSelectsThatFilter() throws Exception {
        Activity capture = PhotoCaptureTest.openCamera();
        View screen = capture.getWindow().getDecorView();

        // The user opens the filter bar and taps the cell that reads Mono under its thumbnail.
        Screens.tap(GLIOCaptureViewManager.getManager().getOptionLayout().getThemeView());
        Screens.idle(1000);
        FilterItemQuickItemLayout mono = null;
        for (FilterItemQuickItemLayout cell : Screens.views(screen, FilterItemQuickItemLayout.class)) {
            for (TextView name : Screens.views(cell, TextView.class)) {
                if (name.getText().toString().equals("Mono")) mono = cell;
            }
        }
        assertNotNull(((ImageView) mono.findViewById(R.id.ui_filter_thumbnail_secondary_view)).getDrawable());
        Screens.tap(mono);
        Screens.idle(500);

        // The camera takes MONO, names it over the picture and marks its cell, and only its cell, selected.
        assertEquals("MONO", GLIOCaptureThemeManager.getManager().getCurrentFilterName());
        assertEquals("MONO", GLIOCaptureViewManager.getManager().getFilterNameLabelView().getText());
        int selected = 0;
        for (FilterItemQuickItemLayout cell : Screens.views(screen, FilterItemQuickItemLayout.class)) {
            if (cell.findViewById(R.id.ui_filter_thumbnail_selected_layout).isShown()) selected++;
        }
        assertEquals(1, selected);
        assertTrue(mono.findViewById(R.id.ui_filter_thumbnail_selected_layout).isShown());
    }
}
