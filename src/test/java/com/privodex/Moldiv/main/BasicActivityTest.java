package com.privodex.Moldiv.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.privodex.HostGLES20Shadow;
import com.privodex.Moldiv.main.home.legacy.HomeLegacyMenuTopButton;
import com.privodex.Moldiv.main.home.legacy.HomeLegacyMenuView;
import com.privodex.lib.others.JBDevice;
import com.privodex.support.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 13 (older screen): the old home, opened after the device set-up its application made (JBDevice). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGLES20Shadow.class)
public class BasicActivityTest {

    @Test
    public void showsTheLegacyHomeMenuWithItsTopButtonsAndPages() throws Exception {
        JBDevice.register(RuntimeEnvironment.getApplication());
        BasicActivity activity = Robolectric.buildActivity(BasicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BasicActivity.class)).setup().get();
        Screens.idle(1500);

        View root = activity.getWindow().getDecorView();
        assertEquals(1, Screens.views(root, HomeLegacyMenuView.class).size());
        assertEquals(4, Screens.views(root, HomeLegacyMenuTopButton.class).size());
        assertEquals(1, Screens.views(root, ViewPager.class).size());
        assertFalse(activity.isFinishing());
    }
}
