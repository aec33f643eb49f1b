/*
 * Runs the image engines on tiny solid or two-toned bitmaps under Robolectric's native graphics
 * mode, so the pixel work really runs on the host JVM. Each test builds its input with filled,
 * wraps it in Image where the engine takes one, and reads single pixels back through at. Channels
 * are compared within tolerances wherever filtering or rounding moves them. Apart from colour
 * work, the tests check crop and rotate sizes, a JPEG round trip through the app cache, the
 * collage canvas's draw calls, path clipping and offsetting, loading a missing file, and a blurred
 * screenshot of a small view.
 */
package com.privodex.aimg.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import com.larvalabs.svgandroid.SVGSmartPath;
import com.privodex.Moldiv.others.JNICanvas;
import com.privodex.aimg.engine.model.BlendMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The pixel engines the edit, clipping and collage jobs call (JBEngine, MoldivLibrary, JBSupport) on small bitmaps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEngineTest {

    /**
     * Makes a w by h ARGB_8888 bitmap with every pixel set to color; callers then overwrite single
     * pixels to make edges or dots.
     */
    static Bitmap filled(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Returns one packed ARGB pixel from the bitmap the image gives for getBitmap(false), so
     * assertions can take single channels out of it.
     */
    private static int at(Image image, int x, int y) {
        return image.getBitmap(false).getPixel(x, y);
    }

    @Test
    public void colourOperationsChangeThePixelAsTheToolSays() {
        Image grey = new Image(filled(4, 4, Color.rgb(100, 100, 100)));
        // Grey at 100 must rise clearly past 110 for +0.5 and drop below 90 for -0.5; the margin
        // of 10 allows for however strongly the engine scales the change.
        assertTrue(Color.red(at(ImageEngine.createBrightness(grey, 0.5f), 1, 1)) > 110);
        assertTrue(Color.red(at(ImageEngine.createBrightness(grey, -0.5f), 1, 1)) < 90);

        // the shipped MONO filter's table turns red into a grey
        int mono = at(ImageEngine.createLookup(new Image(filled(4, 4, Color.RED)), "mono.png"), 2, 2);
        // A grey has near-equal channels, so each neighbouring pair only has to differ by less
        // than 8, which allows for rounding in the lookup.
        assertTrue(Math.abs(Color.red(mono) - Color.green(mono)) < 8 && Math.abs(Color.green(mono) - Color.blue(mono)) < 8);
        // at strength 0 the table leaves the colour alone
        assertEquals(Color.RED, at(ImageEngine.createLookup(new Image(filled(4, 4, Color.RED)), "mono.png", 0f), 2, 2));
    }

    @Test
    public void blurAveragesAndBlendModesMixTwoPixels() {
        Bitmap half = filled(16, 16, Color.BLACK);
        for (int y = 0; y < 16; y++) for (int x = 8; x < 16; x++) half.setPixel(x, y, Color.WHITE);
        // The left half is black and the right half white, so a blur of radius 6 must pull the
        // boundary pixel at column 8 into the middle range, away from both 0 and 255.
        int edge = Color.red(at(ImageEngine.createBlur(new Image(half), 6), 8, 8));
        assertTrue(edge > 40 && edge < 215);

        Image base = new Image(filled(2, 2, Color.rgb(128, 128, 128)));
        Image top = new Image(filled(2, 2, Color.rgb(128, 128, 128)));
        // With 128 on both layers, multiply gives 128*128/255 ≈ 64 and screen gives 255 -
        // 127*127/255 ≈ 191; at opacity 0.5 the result is (128+64)/2 = 96. The delta of 1 absorbs
        // rounding.
        assertEquals(64, Color.red(at(ImageEngine.createBlend(base, top, BlendMode.MULTIPLY, 1f), 0, 0)), 1);
        assertEquals(191, Color.red(at(ImageEngine.createBlend(base, top, BlendMode.SCREEN, 1f), 0, 0)), 1);
        // half opacity: halfway between the base and the multiplied pixel
        assertEquals(96, Color.red(at(ImageEngine.createBlend(base, top, BlendMode.MULTIPLY, 0.5f), 0, 0)), 1);
    }

    @Test
    public void cropHasTheSizeAskedAndJpegSaveKeepsIt() {
        Bitmap src = filled(10, 8, Color.BLUE);
        src.setPixel(2, 1, Color.RED);
        // The crop corners are (2,1) and (7,5), so the result is 7-2 = 5 wide and 5-1 = 4 high,
        // and the red pixel planted at (2,1) lands at the crop's origin.
        Image crop = ImageEngine.createCrop(new Image(src), 2, 1, 7, 5);
        assertEquals(5, crop.getWidth());
        assertEquals(4, crop.getHeight());
        assertEquals(Color.RED, at(crop, 0, 0));
        // A 90 degree turn swaps the sides, so the 5x4 crop becomes 4 wide.
        assertEquals(4, ImageEngine.createRotate(crop, 90).getWidth());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
        // The save reports success through its boolean. Decoding the file back checks only the
        // size, because JPEG at quality 95 still changes colours.
        assertTrue(ImageIO.saveImageToJPEG(crop, file.getPath(), 95));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(5, saved.getWidth());
        assertEquals(4, saved.getHeight());
    }

    @Test
    public void collageEngineBlursAndDrawsTheTargetOnTheCanvas() {
        Bitmap dot = filled(15, 15, Color.BLACK);
        dot.setPixel(7, 7, Color.WHITE);
        // A single white pixel sits in the middle of a black 15x15 square; after a blur of 0.3 the
        // centre must lose some brightness and its right neighbour must gain some.
        Bitmap blurred = com.privodex.Moldiv.engine.ImageEngine.createBlurImage(dot, 0.3f);
        assertTrue(Color.red(blurred.getPixel(7, 7)) < 255 && Color.red(blurred.getPixel(8, 7)) > 0);

        // The canvas calls share native state, so they run in order: set the canvas, set the
        // target, draw, read back, then clear both so no state is left for later tests.
        JNICanvas.nativeSetCanvas(filled(6, 6, Color.WHITE));
        JNICanvas.nativeSetTargetImage(filled(2, 2, Color.RED));
        JNICanvas.nativeDrawTargetImage(3, 1);
        Bitmap canvas = JNICanvas.nativeGetCanvasBitmap();
        JNICanvas.nativeClearTargetItem();
        JNICanvas.nativeClearCanvas();
        // The 2x2 red target drawn at (3,1) covers x 3..4 and y 1..2, so (4,2) is red while (2,2),
        // just left of it, keeps the white canvas.
        assertEquals(Color.RED, canvas.getPixel(4, 2));
        assertEquals(Color.WHITE, canvas.getPixel(2, 2));
    }

    @Test
    public void clippingTwoSquaresGivesTheirOverlap() {
        // The squares (0,0)-(10,10) and (5,5)-(15,15) share exactly (5,5)-(10,10), and the clipped
        // path's bounds must equal that.
        SVGSmartPath overlap = new SVGSmartPath(new RectF(0, 0, 10, 10)).createClippedPath(new SVGSmartPath(new RectF(5, 5, 15, 15)));
        assertEquals(new RectF(5, 5, 10, 10), overlap.getBoundsF());
        // An offset of 2 grows the square outward, so left moves from 0 to -2 and right from 10 to
        // 12.
        RectF grown = new SVGSmartPath(new RectF(0, 0, 10, 10)).createOffsetPath(2).getBoundsF();
        assertEquals(-2, grown.left, 0.01);
        assertEquals(12, grown.right, 0.01);
    }

    @Test
    public void aMissingPhotoWithAnOrientationLoadsAsNothing() {
        // The file is never created, so asking for it with orientation 90 must give null instead
        // of throwing.
        assertNull(BitmapLoader.getBitmap(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").getPath(), 90));
    }

    @Test
    @Config(qualifiers = "w320dp-h400dp-mdpi")
    public void aSmallScreensBlurredBackgroundIsStillDrawable() {
        // The qualifier sets a 320x400 dp screen at mdpi; the view itself is laid out at 32x40 px.
        View view = new View(RuntimeEnvironment.getApplication());
        view.setBackgroundColor(Color.WHITE);
        view.layout(0, 0, 32, 40);
        // The 13s and 0.5 are passed as they stand. The returned shot must not be recycled and
        // must keep the view's 32 px width.
        Bitmap shot = ImageLegacyEngine.getBlurredScreenShot(RuntimeEnvironment.getApplication(), view, 13, 13, 13, 0.5f);
        assertFalse(shot.isRecycled());
        assertEquals(32, shot.getWidth());
    }
}
