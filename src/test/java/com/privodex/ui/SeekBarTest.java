/*
 * Robolectric tests of SeekBar set up like an exposure bar: range -1 to 1, default 0, laid out
 * 240x40. Each listener callback is recorded as a string in events, so a test can compare the
 * exact order of callbacks. Touches are dispatched straight to the view, and the main looper is
 * idled to deliver callbacks that come later.
 */
package com.privodex.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The value bar as the photo editor's value controllers set it up and the user drags and double-taps it. */
@RunWith(RobolectricTestRunner.class)
public class SeekBarTest {

    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in each
     * test.
     */
    private final List<String> events = new ArrayList<>();

    private SeekBar exposureBar() {
        SeekBar bar = new SeekBar(RuntimeEnvironment.getApplication(), 0, 1, 0);
        bar.updateSeekBarValue(-1.0f, 1.0f, 0);
        // Measuring and laying out at exactly 240 px makes touch x map onto the range: x 120 is
        // the centre (value 0), x 180 is 0.5 and x 240 is 1.0.
        bar.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 240, 40);
        bar.setOnEventListener(new SeekBar.OnEventListener() {
            public void onProgressChanged(SeekBar s, float value, int intValue, boolean done) { events.add("value " + value + " " + intValue + " " + done); }
            public void onStartTrackingTouch(SeekBar s) { events.add("start"); }
            public void onStopTrackingTouch(SeekBar s, boolean singleEnded) { events.add("stop " + singleEnded); }
            public void onSeekBarReset(SeekBar s) { events.add("reset"); }
        });
        return bar;
    }

    private static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // y 20 is the bar's vertical middle. Down time and event time are equal.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, 20, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void valuesMapOntoProgressBothWaysAndResetReturnsTheDefault() {
        SeekBar bar = exposureBar();
        // Progress runs over 0..65536: the default 0 in -1..1 sits at the midpoint 32768, and 0.5
        // gives 32768 + 16384 = 49152. The int value is value times 100, cut toward zero: -0.357
        // gives -35.7, which becomes -35, not -36.
        assertEquals(32768, bar.getProgress());
        bar.setValue(0.5f);
        assertEquals(49152, bar.getProgress());
        assertEquals(50, bar.getIntValue());
        bar.setValue(-0.357f);
        assertEquals(-35, bar.getIntValue());
        bar.setProgress(16384);
        assertEquals(-0.5f, bar.getValue(), 1e-6f);
        bar.resetSeekBarValue();
        assertEquals(0f, bar.getValue(), 0f);
        assertEquals(32768, bar.getProgress());
        // With the range 0..3.6, 1.8 is the midpoint, so progress is 32768, give or take 1 for
        // float rounding.
        bar.updateSeekBarValue(0.0f, 3.60f, 0);  // ColorController's hue bar
        bar.setValue(1.8f);
        assertEquals(32768, bar.getProgress(), 1);
    }

    @Test
    public void aDragReportsTheValueAndASingleReleaseEndsItLater() {
        SeekBar bar = exposureBar();
        // Down at the centre, 150 ms later a move to the right end, then up.
        touch(bar, MotionEvent.ACTION_DOWN, 120);
        idle(150);
        touch(bar, MotionEvent.ACTION_MOVE, 240);
        touch(bar, MotionEvent.ACTION_UP, 240);
        assertEquals(1.0f, bar.getValue(), 0f);
        // The final "stop true" arrives only after this idle, which shows that stopping after a
        // single release is delayed.
        idle(250);
        List<String> expected = new ArrayList<>();
        expected.add("start");
        expected.add("value 1.0 100 false");
        expected.add("value 1.0 100 false");
        expected.add("value 1.0 100 true");
        expected.add("stop true");
        assertEquals(expected, events);
    }

    @Test
    public void aQuickSecondTapResetsAndCancelsTheDelayedStop() {
        SeekBar bar = exposureBar();
        bar.setValue(0.5f);
        // Two down/up pairs with no idle between them make a quick second tap at x 180.
        for (int i = 0; i < 2; i++) {
            touch(bar, MotionEvent.ACTION_DOWN, 180);
            touch(bar, MotionEvent.ACTION_UP, 180);
        }
        idle(300);
        // Exactly five events: start, an event not checked here, start, stop false, then reset.
        // The delayed "stop true" from the first release never comes, even after the 300 ms idle.
        assertEquals(SeekBar.TouchEventType.RESET, bar.getTouchEventType());
        assertEquals("start", events.get(0));
        assertEquals("start", events.get(2));
        assertEquals("stop false", events.get(3));
        assertEquals("reset", events.get(4));
        assertEquals(5, events.size());
    }
}
