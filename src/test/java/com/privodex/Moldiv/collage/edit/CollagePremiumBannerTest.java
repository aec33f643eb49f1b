package com.privodex.Moldiv.collage.edit;

import static com.privodex.Moldiv.collage.CollageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.support.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The premium banner, by an unpaid user's taps in the collage editor: a premium pick brings up the banner, the banner's tap
 * brings up the purchase prompt, and the premium item stays locked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollagePremiumBannerTest {

    /**
     * Taps the editor's banner at its on-screen centre through the window, once it is seen: it and every parent
     * visible and opaque, its centre inside the window (as Screens.tap, whose isShown check the banner answers from
     * its own shown flag).
     */
    public static void tapBanner(Activity activity) {
        SubscriptionBannerLayout banner = shown(activity, SubscriptionBannerLayout.class);
        assertNotNull("no way to the purchase prompt", banner);
        for (View v = banner; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            assertEquals("hidden: " + v, View.VISIBLE, v.getVisibility());
            assertEquals("transparent: " + v, 1f, v.getAlpha(), 0.01f);
        }
        Rect seen = new Rect();
        assertTrue(banner.getGlobalVisibleRect(seen));
        int[] at = new int[2];
        banner.getLocationInWindow(at);
        float x = at[0] + banner.getWidth() / 2f, y = at[1] + banner.getHeight() / 2f;
        assertTrue("centre off screen", seen.contains((int) x, (int) y));
        long t = SystemClock.uptimeMillis();
        banner.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        banner.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void premiumBackgroundBringsUpThePurchasePromptAndIsNotKept() throws Exception {
        Activity edit = collageEditorWithThreePhotos();
        // The frame tab's background button, the premium patterns, the first one.
        openBackgroundPanel(edit);
        tap(edit.findViewById(R.id.bg_pattern_premium));
        ViewPager patterns = edit.findViewById(R.id.bg_viewPager);
        tap(((GridView) patterns.getChildAt(patterns.getCurrentItem())).getChildAt(0));
        Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
        assertEquals(Layout.LayoutBGType.Pattern, layout.getBackgroundType());

        tapBanner(edit);
        assertNotNull(shown(edit, SubscriptionLayout.class));
        back(edit);
        assertNull(shown(edit, SubscriptionLayout.class));
        // Closing the panel unpaid drops the premium pattern.
        back(edit);
        assertEquals(Layout.LayoutBGType.Color, layout.getBackgroundType());
    }

    /**
     * A colour taken from the strip (a free background) starts the banner's 0.3 s fade-out; a premium pattern picked
     * within it (a grid cell's click comes about 120 ms after the finger lifts) brings the banner back.
     */
    @Test
    public void aPremiumPatternPickedWhileTheBannerFadesOutBringsItBack() throws Exception {
        Activity edit = collageEditorWithThreePhotos();
        openBackgroundPanel(edit);
        ViewPager patterns = edit.findViewById(R.id.bg_viewPager);
        tap(edit.findViewById(R.id.bg_pattern_premium));
        tap(((GridView) patterns.getChildAt(patterns.getCurrentItem())).getChildAt(0));

        // Robolectric runs an asked-for frame at once, which ends any fade as soon as it starts; for the two quick
        // taps, frames come with the clock as on a device.
        ShadowChoreographer.setPaused(true);
        Screens.tap(edit.findViewById(R.id.bg_spoidview));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Screens.tap(((GridView) patterns.getChildAt(patterns.getCurrentItem())).getChildAt(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        tapBanner(edit);
        assertNotNull(shown(edit, SubscriptionLayout.class));
    }
}
