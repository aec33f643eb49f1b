/*
 * Starts the app twice from the launcher and checks the chain of activities each time: the first
 * start shows the intro and records that it was shown, and a later start skips it.
 */
package com.privodex.Moldiv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.Moldiv.intro.IntroActivity;
import com.privodex.Moldiv.main.MainActivity;
import com.privodex.support.store.StoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The program's two starts from the launcher, the first through the intro guide. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Reduces the launched activities to their classes so the chain can be compared with a plain
     * list.
     */
    private static List<Class<?>> classes(List<Activity> chain) {
        List<Class<?>> list = new ArrayList<>();
        for (Activity activity : chain) list.add(activity.getClass());
        return list;
    }

    @Test
    public void firstLaunchGoesThroughTheIntroToHomeAndSetsIntroSkip() {
        List<Activity> chain = StartApp.launch();

        assertEquals(Arrays.asList(LaunchActivity.class, IntroActivity.class, MainActivity.class), classes(chain));
        // IntroSkip is 1 once the intro has been passed.
        assertEquals(1, GlobalPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).getInt("IntroSkip", 0));
    }

    @Test
    public void laterLaunchOfAUserWhoIsNotPremiumReachesHomeThroughTheAppOpenAdPath() {
        StartApp.launch();
        // MainActivity marks its first appearance 1.8 s after it shows, on a background thread.
        for (int i = 0; i < 50 && !StoreService.service().getBoolean(LaunchActivity.FIRST_APPEAR_KEY); i++) {
            StartApp.idle(100);
        }
        // The first start must have recorded MainActivity's first appearance; the loop above idles
        // up to 50 times 100 ms for it.
        assertTrue(StoreService.service().getBoolean(LaunchActivity.FIRST_APPEAR_KEY));
        // The user owns no premium product, which decides the path the second start takes.
        assertFalse(GlobalPayment.ownedPremium());

        // The second start reaches MainActivity straight from LaunchActivity.
        assertEquals(Arrays.asList(LaunchActivity.class, MainActivity.class), classes(StartApp.launch()));
    }
}
