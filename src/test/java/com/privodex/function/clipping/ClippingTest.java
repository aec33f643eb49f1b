package com.privodex.function.clipping;

import static com.privodex.Moldiv.edit.PhotoEditTest.find;
import static com.privodex.Moldiv.edit.PhotoEditTest.idle;
import static com.privodex.Moldiv.edit.PhotoEditTest.preview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.larvalabs.svgandroid.SVGSmartParser;
import com.privodex.Moldiv.StartApp;
import com.privodex.Moldiv.edit.PhotoEditActivity;
import com.privodex.Moldiv.edit.PhotoEditTest;
import com.privodex.R;
import com.privodex.aimg.edit.action.model.ActionType;
import com.privodex.support.Screens;
import com.privodex.support.gallery.GalleryActivity;
import com.privodex.support.gallery.ui.GalleryAlbumListItemLayout;
import com.privodex.support.gallery.ui.GalleryPhotoListItemLayout;
import com.privodex.ui.StateImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;


/** The sticker tool's clipping button → gallery (1005) → a photo → ClippingActivity → a shape → a PNG sticker on the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClippingTest {

    @Before
    public void freshProcess() throws Exception {
        Screens.freshProcess();
    }

    @Test
    public void clipAShapeIntoASticker() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        Screens.insertJpegs(Color.RED);
        PhotoEditActivity edit = PhotoEditTest.open();
        View root = edit.getWindow().getDecorView();
        PhotoEditTest.openTool(edit, ActionType.STICKER);
        // the sticker tool's function bar: sticker, clipping, straighten, copy, delete
        ViewGroup bar = (ViewGroup) find(root, v -> v instanceof ViewGroup && ((ViewGroup) v).getChildCount() == 5
                && ((ViewGroup) v).getChildAt(1) instanceof ImageView && ((ViewGroup) v).getChildAt(1).hasOnClickListeners());
        Screens.tap(bar.getChildAt(1));
        idle(300);
        Intent galleryIntent = app.getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
        assertEquals(1005, galleryIntent.getIntExtra("requestCode", 0));

        // the gallery (1005): the album, then its photo, which opens the clipping screen with 1006
        View galleryRoot = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().get().getWindow().getDecorView();
        idle(1500);
        Screens.tap(Screens.views(galleryRoot, GalleryAlbumListItemLayout.class).get(0));
        StartApp.idleUntil(() -> Screens.views(galleryRoot, GalleryPhotoListItemLayout.class).stream().anyMatch(GalleryPhotoListItemLayout::isBitmapLoaded));
        Screens.tap(Screens.views(galleryRoot, GalleryPhotoListItemLayout.class).get(0));
        idle(500);
        Intent pick = app.getNextStartedActivity();
        assertEquals(ClippingActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1006, pick.getIntExtra("requestCode", 0));
        ActivityController<ClippingActivity> clippingController = Robolectric.buildActivity(ClippingActivity.class, pick).setup();
        ClippingActivity clipping = clippingController.get();
        View clipRoot = clipping.getWindow().getDecorView();
        idle(1000);
        // the first visit shows the clipping tutorial; its close button dismisses it
        Screens.tap(find(clipRoot, v -> v.getId() == R.id.tutorial_close_image_view));
        idle(1000);
        // shape 4 (circle), then apply (the first button of the bottom bar): the circle is cut out into a PNG and the
        // editor is started with it (1009)
        tapWhileHintPulses(find(clipRoot, v -> Integer.valueOf(4).equals(v.getTag()) && v.hasOnClickListeners()));
        tapWhileHintPulses(find(clipRoot, v -> v instanceof StateImageView && v.hasOnClickListeners()));
        Intent back = app.getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1009, back.getIntExtra("requestCode", 0));
        // the clipping screen has finished itself; the host destroys it, which ends its hint
        assertTrue(clipping.isFinishing());
        clippingController.pause().stop().destroy();
        Bitmap png = BitmapFactory.decodeFile(back.getData().getPath());
        assertTrue(back.getData().getPath().endsWith(".png"));
        assertEquals(0, Color.alpha(png.getPixel(1, 1)));
        assertEquals(255, Color.alpha(png.getPixel(png.getWidth() / 2, png.getHeight() / 2)));

        // the editor receives it as a new intent, adds the PNG as a sticker, and OK draws it on the photo
        Bitmap before = preview(edit).copy(Bitmap.Config.ARGB_8888, false);
        PhotoEditTest.controller.newIntent(back);
        idle(2000);

        PhotoEditTest.tapOk(edit);
        Bitmap after = preview(edit);
        int changed = 0;
        for (int y = 0; y < after.getHeight(); y++) for (int x = 0; x < after.getWidth(); x++) if (after.getPixel(x, y) != before.getPixel(x, y)) changed++;
        assertTrue("changed " + changed, changed > 0);
        assertTrue(Color.red(after.getPixel(after.getWidth() / 2, after.getHeight() / 2)) > 200);
    }

    /** A user's tap at the view's on-screen centre through its window, as Screens.tap, after which the looper runs for
     *  a while rather than until it is empty: once a shape is chosen, the stroke tab's tap-here hint pulses without end. */
    private static void tapWhileHintPulses(View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        assertTrue("not on screen: " + view, view.isShown() && x >= 0 && y >= 0 && x < window.getWidth() && y < window.getHeight());
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    @Test
    public void everyClippingShapeParsesInsideItsBox() {
        assertEquals(11, ClippingFigureSVGList.figure_svg_list.length);
        for (String figure : ClippingFigureSVGList.figure_svg_list) {
            RectF bounds = new RectF();
            SVGSmartParser.parsePath(figure).computeBounds(bounds, false);
            assertTrue(bounds.toString(), bounds.width() > 50 && bounds.left > -5 && bounds.right < 105 && bounds.bottom < 105);
        }
        RectF square = new RectF();
        SVGSmartParser.parsePath(ClippingFigureSVGList.figure_svg_list[5]).computeBounds(square, false);
        assertEquals(5.5, square.left, 0.01);
        assertEquals(5.5, square.top, 0.01);
        assertEquals(94.5, square.right, 0.01);
        assertEquals(94.5, square.bottom, 0.01);
    }
}
