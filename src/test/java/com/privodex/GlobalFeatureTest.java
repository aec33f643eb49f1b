/*
 * Checks which screen type GlobalFeature reports for three screen configurations, each set through
 * Robolectric qualifiers on the test method.
 */
package com.privodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The screen type registered with the app's context, from the screen's shortest side and its diagonal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GlobalFeatureTest {

    @Before
    public void registerThisApplication() {
        // Unregisters first so a context left from an earlier test cannot answer instead of this
        // one.
        GlobalContext.unregister();
        GlobalContext.register(RuntimeEnvironment.getApplication());
    }

    @After
    public void unregister() {
        GlobalContext.unregister();
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void aScreenOf800dpIsATablet() {
        // 800 dp at mdpi is 5 in on the shortest side.
        assertEquals(GlobalFeature.ScreenType.TABLET, GlobalFeature.getScreenType());
        assertTrue(GlobalFeature.getScreenType().isTablet());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void aSixInchPhoneIsAPhablet() {
        // At 160 dp per inch, 411 x 891 dp is about 2.57 x 5.57 in, a diagonal of about 6.1 in.
        assertEquals(GlobalFeature.ScreenType.PHABLET, GlobalFeature.getScreenType());
        assertTrue(GlobalFeature.getScreenType().isPhone());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    public void aSmallScreenIsAMiniPhone() {
        // 320 x 470 dp is 2.0 x 2.94 in, a diagonal of about 3.55 in.
        assertEquals(GlobalFeature.ScreenType.MINI_PHONE, GlobalFeature.getScreenType());
    }
}
