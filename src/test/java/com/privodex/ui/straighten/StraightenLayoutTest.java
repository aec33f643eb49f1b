/*
 * Robolectric tests of StraightenLayout built on a 1000x800 rect with a square or wide image rect
 * and an 8x8 bitmap. One test sets angles and reads back the degree and the crop scale. The other
 * clicks rotate, flip and reset actions and reads back the turn and flip values.
 */
package com.privodex.ui.straighten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The rotate screen's straighten layout: the crop scale for an angle, quarter turns under flips, and reset. */
@RunWith(RobolectricTestRunner.class)
public class StraightenLayoutTest {

    private StraightenLayout layout(float w, float h) {
        Context c = RuntimeEnvironment.getApplication();
        StraightenLayout s = new StraightenLayout(c, new RectF(0, 0, 1000, 800), new RectF(0, 0, w, h));
        // Every test attaches a bitmap before changing any value.
        s.setStraightenImageView(c, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        return s;
    }

    @Test
    public void anAngleShrinksTheCropSoItStaysInsideTheTurnedImage() {
        StraightenLayout s = layout(400, 400);
        s.setValueChange(45f);
        assertEquals(45f, s.getApplyStraightenDegree(), 0f);
        // For a square image turned 45 degrees, the crop shrinks to 1/(cos 45 + sin 45), about
        // 0.7071, so its corners stay inside the turned image.
        assertEquals(0.7071f, s.getApplyStraightenScale(), 0.01f);
        s.setValueChange(0f);
        assertEquals(1f, s.getApplyStraightenScale(), 0.001f);
        StraightenLayout wide = layout(400, 200);
        // For the wide 400x200 image, turning 10 degrees either way gives the same scale, and that
        // scale is below 1.
        wide.setValueChange(-10f);
        float turned = wide.getApplyStraightenScale();
        wide.setValueChange(10f);
        assertEquals(turned, wide.getApplyStraightenScale(), 0.01f);
        assertTrue(turned < 1f);
    }

    @Test
    public void quarterTurnsWrapAndReverseUnderOneFlipAndResetClearsAll() {
        StraightenLayout s = layout(400, 300);
        // RotateLeft from 0 wraps to 270, so a left turn counts as minus 90 modulo 360.
        s.itemListClickAction(StraightenLayout.StraightenType.RotateLeft);
        assertEquals(270, s.getApplyRotateValue());
        s.itemListClickAction(StraightenLayout.StraightenType.RotateRight);
        assertEquals(0, s.getApplyRotateValue());
        s.itemListClickAction(StraightenLayout.StraightenType.FlipH);
        // After one horizontal flip, RotateLeft turns the other way: 0 becomes 90.
        s.itemListClickAction(StraightenLayout.StraightenType.RotateLeft);
        assertEquals(90, s.getApplyRotateValue());
        s.itemListClickAction(StraightenLayout.StraightenType.FlipV);
        // A second flip, here vertical, restores the normal direction: 90 becomes 0.
        s.itemListClickAction(StraightenLayout.StraightenType.RotateLeft);
        assertEquals(0, s.getApplyRotateValue());
        s.itemListClickAction(StraightenLayout.StraightenType.RotateLeft);
        // Rotating leaves both flip flags set.
        assertTrue(s.getApplyFlipH() && s.getApplyFlipV());
        s.itemListClickAction(StraightenLayout.StraightenType.Reset);
        // Reset's result is checked only after 2 s of main-looper time has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, s.getApplyRotateValue());
        assertFalse(s.getApplyFlipH() || s.getApplyFlipV());
    }
}
