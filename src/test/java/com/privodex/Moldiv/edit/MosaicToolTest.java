package com.privodex.Moldiv.edit;

import static com.privodex.Moldiv.edit.PhotoEditTest.find;
import static com.privodex.Moldiv.edit.PhotoEditTest.idle;
import static com.privodex.Moldiv.edit.PhotoEditTest.preview;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.aimg.edit.action.model.ActionType;
import com.privodex.function.paint.PaintCanvas;
import com.privodex.support.Screens;
import com.privodex.ui.badge.BadgeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The photo editor's Mosaic tool on the default 320x470 screen: a finger stroke across the photo, OK. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MosaicToolTest {

    @Test
    public void strokeAcrossTheMiddleMosaicsABand() throws Exception {
        Bitmap stripes = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 640; x++) for (int y = 0; y < 480; y++) stripes.setPixel(x, y, x / 4 % 2 == 0 ? Color.BLACK : Color.WHITE);
        PhotoEditActivity activity = PhotoEditTest.open(stripes);
        View root = activity.getWindow().getDecorView();
        Bitmap plain = preview(activity).copy(Bitmap.Config.ARGB_8888, false);
        PhotoEditTest.openTool(activity, ActionType.MOSAIC);
        assertNotNull(activity.photoEditor.getActionController());

        // a finger put down at the photo's left edge, moved across its middle and lifted at its right edge
        View canvas = find(root, v -> v instanceof PaintCanvas);
        int[] at = new int[2];
        canvas.getLocationInWindow(at);
        float y = at[1] + canvas.getHeight() / 2f, x0 = at[0] + canvas.getWidth() * 0.05f, x1 = at[0] + canvas.getWidth() * 0.95f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        idle(100);
        for (int i = 1; i <= 20; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 20, y, 0));
            idle(30);
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y, 0));
        idle(1000);
        PhotoEditTest.tapOk(activity);
        assertNull(activity.photoEditor.getActionController());

        // the middle row's stripes are gone (a near-grey run), the top and bottom rows keep theirs
        Bitmap edited = preview(activity);
        int w = plain.getWidth(), h = plain.getHeight();
        assertTrue(stripeSwing(plain, h / 2) > 200);
        assertTrue("middle " + stripeSwing(edited, h / 2), stripeSwing(edited, h / 2) < 100);
        for (int row : new int[]{1, h - 2}) {
            for (int x = 0; x < w; x++) {
                int p = plain.getPixel(x, row), q = edited.getPixel(x, row);
                assertTrue(row + "," + x + " " + Integer.toHexString(p) + " " + Integer.toHexString(q), Math.abs(Color.green(p) - Color.green(q)) < 8);
            }
        }
    }

    /** A stroke, undo, and the next finger down: while that stroke is drawn off the main thread, a frame still draws the undone state. */
    @Test
    public void nextStrokeAfterUndoKeepsTheShownStateDrawable() throws Exception {
        PhotoEditActivity activity = PhotoEditTest.open();
        View root = activity.getWindow().getDecorView();
        PhotoEditTest.openTool(activity, ActionType.MOSAIC);
        View canvas = find(root, v -> v instanceof PaintCanvas);
        PhotoEditTest.drag(canvas, 0.1f, 0.9f);
        idle(500);
        Screens.tap(((ViewGroup) find(root, v -> v instanceof BadgeView).getParent()).getChildAt(0));
        idle(500);

        int[] at = new int[2];
        canvas.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + canvas.getWidth() / 2f, at[1] + canvas.getHeight() / 2f, 0));
        Thread.sleep(1000);
        canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The largest green-channel difference between neighbours across the middle half of the row. */
    private static int stripeSwing(Bitmap b, int row) {
        int swing = 0;
        for (int x = b.getWidth() / 4; x < b.getWidth() * 3 / 4 - 1; x++) swing = Math.max(swing, Math.abs(Color.green(b.getPixel(x, row)) - Color.green(b.getPixel(x + 1, row))));
        return swing;
    }
}
