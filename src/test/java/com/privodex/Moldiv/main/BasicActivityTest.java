/*
 * Launches BasicActivity by an explicit intent through Robolectric's setup and lets the main
 * looper run. It then checks where the legacy home menu sits and how its two arrow views page its
 * buttonLayoutViewPager.
 */
package com.privodex.Moldiv.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.privodex.Moldiv.main.home.legacy.HomeLegacyMenuView;
import com.privodex.support.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old home, opened by intent after the application's start (its device set-up). */
@RunWith(RobolectricTestRunner.class)
public class BasicActivityTest {

    @Test
    public void theMenuSitsAtTheBottomAndItsArrowsPageBetweenTheTwoMenuPages() throws Exception {
        BasicActivity activity = Robolectric.buildActivity(BasicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BasicActivity.class)).setup().get();
        Screens.idle(1500);

        HomeLegacyMenuView menu = Screens.views(activity.getWindow().getDecorView(), HomeLegacyMenuView.class).get(0);
        int[] at = new int[2];
        menu.getLocationInWindow(at);
        // The menu's bottom edge in window coordinates must equal 470, the default screen's
        // height, so the menu ends at the screen's bottom.
        assertEquals(470, at[1] + menu.getHeight());
        // The arrows are the menu's last two views: left, then right.
        View left = menu.getChildAt(menu.getChildCount() - 2), right = menu.getChildAt(menu.getChildCount() - 1);
        // On page 0 the left arrow is hidden. Paging right hides the right arrow, and paging back
        // left shows it again.
        assertEquals(View.INVISIBLE, left.getVisibility());

        Screens.tap(right);
        Screens.idle(500);
        assertEquals(1, menu.buttonLayoutViewPager.getCurrentItem());
        assertEquals(View.INVISIBLE, right.getVisibility());

        Screens.tap(left);
        Screens.idle(500);
        assertEquals(0, menu.buttonLayoutViewPager.getCurrentItem());
        assertEquals(View.VISIBLE, right.getVisibility());
        // The activity must still be running after the arrow taps.
        assertFalse(activity.isFinishing());
    }
}
