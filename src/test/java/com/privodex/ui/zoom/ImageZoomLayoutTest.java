/*
 * Robolectric tests of ImageZoomLayout holding a 400x200 bitmap on a 400x400 canvas, together with
 * AGRect's fit helper. The view is attached to a real activity and re-laid out after each scale
 * change, so contentLayout's bounds show the fitted, zoomed picture. Double taps are dispatched as
 * down/up pairs and checked after idling the main looper.
 */
package com.privodex.ui.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The editor's zoomable image: the picture fits the canvas, scales stay in range about the center, a double tap zooms in and out. */
@RunWith(RobolectricTestRunner.class)
public class ImageZoomLayoutTest {

    private ImageZoomLayout zoom() {
        // The view is hosted in a set-up activity, so it is attached to a window as in the editor.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageZoomLayout zoom = new ImageZoomLayout(activity);
        zoom.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        activity.setContentView(zoom);
        relayout(zoom);
        return zoom;
    }

    /**
     * requestLayout before measure and layout makes the new scale show up in the children's
     * bounds.
     */
    private static void relayout(View v) {
        v.requestLayout();
        v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 400, 400);
    }

    private static Rect bounds(View v) {
        return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so each call is a single quick tap.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void theImageFitsTheCanvasAndScalesStayInRangeAboutTheCenter() {
        ImageZoomLayout zoom = zoom();
        // The 400x200 picture fills the width and is centred on the height: top (400 - 200) / 2 =
        // 100, bottom 300.
        assertEquals(new Rect(0, 100, 400, 300), bounds(zoom.contentLayout));
        zoom.setScale(2f);
        relayout(zoom);
        // Scale 2 about the centre (200,200) gives 800x400: left 200 - 400 = -200, right 600, top
        // 0, bottom 400.
        assertEquals(new Rect(-200, 0, 600, 400), bounds(zoom.contentLayout));
        assertEquals(new RectF(-200, 0, 600, 400), zoom.getContentRect());
        zoom.setScale(10f);
        // Scales are held to the range 1 to 3: 10 becomes 3 and 0.2 becomes 1.
        assertEquals(3f, zoom.getScale(), 0f);
        zoom.setScale(0.2f);
        assertEquals(1f, zoom.getScale(), 0f);
        // Inside the 400x400 rect at (10,20), the picture fits as 400x200 and is centred on the
        // height: top 20 + 100 = 120, bottom 320.
        assertEquals(new RectF(10, 120, 410, 320), zoom.getFitParentRect(new Rect(10, 20, 410, 420)));
    }

    @Test
    public void aSizeFitsInsideAWideOrATallRectCentredOnTheSpareAxis() {
        // AGRect takes x, y, width, height. A 50x50 size grows to 200x200 to fill the height 200
        // and is centred across: left 10 + (400 - 200) / 2 = 110.
        assertEquals(new Rect(110, 20, 310, 220), new AGRect(10, 20, 400, 200).getInnerFitRect(new AGSize(50, 50)).toRect());
        // In the tall 200x400 rect, a 200x100 size fills the width and is centred on the height:
        // top (400 - 100) / 2 = 150.
        assertEquals(new Rect(0, 150, 200, 250), new AGRect(0, 0, 200, 400).getInnerFitRect(new AGSize(200, 100)).toRect());
    }

    @Test
    public void aDoubleTapZoomsToTheMaximumAndAnotherBackToTheMinimum() {
        ImageZoomLayout zoom = zoom();
        tap(zoom, 200, 200);
        tap(zoom, 200, 200);
        // One second of idling lets the zoom finish before the scale is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3f, zoom.getScale(), 1e-4f);
        tap(zoom, 200, 200);
        tap(zoom, 200, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, zoom.getScale(), 1e-4f);
    }

    @Test
    public void turningOffTwoFingerGesturesKeepsTheDoubleTapAndEachFlagAnswersForItself() {
        ImageZoomLayout zoom = zoom();
        // Turning off double touch leaves the double-tap zoom working, and each of the flags
        // reports only its own state.
        zoom.setDoubleTouchEnabled(false);
        tap(zoom, 200, 200);
        tap(zoom, 200, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3f, zoom.getScale(), 1e-4f);
        assertTrue(zoom.isTotalTouchEnabled() && zoom.isSingleTouchEnabled());
        assertFalse(zoom.isDoubleTouchEnabled());
        zoom.setSingleTouchEnabled(false);
        assertFalse(zoom.isSingleTouchEnabled());
    }
}
