/*
 * Checks that GlobalResource finds the app's strings, ids and colors by name once a context is
 * registered, and that GlobalStateList builds a color background whose current color follows the
 * view's state.
 */
package com.privodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GlobalResourceTest {

    @Test
    public void looksUpTheAppsResourcesByName() {
        // Lookups go through the registered context, so it must be registered first.
        GlobalContext.register(RuntimeEnvironment.getApplication());

        assertEquals("Moldiv", GlobalResource.getString("app_name"));
        assertEquals(com.privodex.Moldiv.R.drawable.filter_basic_03, GlobalResource.getId("drawable", "filter_basic_03"));
        assertNotEquals(0, GlobalResource.getColor("ad_facebook_call_to_action_color"));
        // An unknown name answers 0 rather than throwing.
        assertEquals(0, GlobalResource.getId("drawable", "no_such_drawable"));
    }

    @Test
    public void aColorBackgroundShowsThePressedAndSelectedColorsOfAnEnabledView() {
        // As the asserts below show, the fourth color is used when pressed, the third when
        // selected and the second for an enabled view with neither.
        Drawable background = com.pelratec.GlobalStateList.getColorStateList(Color.GRAY, Color.BLACK, Color.BLUE, Color.RED);

        // Enabled and pressed together picks the pressed color.
        background.setState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed});
        assertEquals(Color.RED, ((ColorDrawable) background.getCurrent()).getColor());
        background.setState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected});
        assertEquals(Color.BLUE, ((ColorDrawable) background.getCurrent()).getColor());
        background.setState(new int[]{android.R.attr.state_enabled});
        assertEquals(Color.BLACK, ((ColorDrawable) background.getCurrent()).getColor());
    }
}
