package com.privodex.function.clipping;

import static com.privodex.Moldiv.edit.PhotoEditTest.find;
import static com.privodex.Moldiv.edit.PhotoEditTest.idle;
import static com.privodex.Moldiv.edit.PhotoEditTest.preview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.larvalabs.svgandroid.SVGSmartParser;
import com.privodex.GlobalPreferences;
import com.privodex.Moldiv.edit.PhotoEditActivity;
import com.privodex.Moldiv.edit.PhotoEditTest;
import com.privodex.Moldiv.edit.action.design.sticker.StickerController;
import com.privodex.aimg.edit.action.model.ActionType;
import com.privodex.support.gallery.GalleryActivity;
import com.privodex.ui.StateImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;

/** Job 4: the sticker tool's clipping button → gallery (1005) → ClippingActivity → a shape → a PNG sticker on the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClippingTest {

    @Test
    public void clipAShapeIntoASticker() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        PhotoEditActivity edit = PhotoEditTest.open();
        find(edit.getWindow().getDecorView(), v -> v.getTag() == ActionType.STICKER).performClick();
        idle(1500);
        StickerController sticker = (StickerController) edit.photoEditor.getActionController();
        // the sticker tool's function bar: sticker, clipping, straighten, copy, delete
        ViewGroup bar = (ViewGroup) find(edit.getWindow().getDecorView(), v -> v instanceof ViewGroup && ((ViewGroup) v).getChildCount() == 5
                && ((ViewGroup) v).getChildAt(1) instanceof ImageView && ((ViewGroup) v).getChildAt(1).hasOnClickListeners());
        bar.getChildAt(1).performClick();
        idle(300);
        Intent gallery = app.getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1005, gallery.getIntExtra("requestCode", 0));

        // the gallery's pick for 1005 (GalleryActivity.confirmPhoto): the clipping screen with 1006
        File red = new File(RuntimeEnvironment.getApplication().getFilesDir(), "red.jpg");
        Bitmap redPhoto = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        redPhoto.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(red)) {
            redPhoto.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Uri photo = Uri.fromFile(red);
        Intent pick = new Intent(edit, ClippingActivity.class).setAction(Intent.ACTION_VIEW).setDataAndType(photo, "image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, photo).putExtra("Orientation", 0).putExtra("requestCode", 1006);
        // a user who has closed the clipping tutorial before (its layout, tutorial_clipping_layout, is not in res yet)
        GlobalPreferences.getSharedPreferences(edit).edit().putBoolean("clipping", true).commit();
        ClippingActivity clipping = Robolectric.buildActivity(ClippingActivity.class, pick).setup().get();
        idle(500);
        // shape 4 (circle), then apply
        find(clipping.getWindow().getDecorView(), v -> Integer.valueOf(4).equals(v.getTag()) && v.hasOnClickListeners()).performClick();
        idle(500);
        // apply (the first button of the bottom bar): the circle is cut out into a PNG and the editor is started with it (1009)
        find(clipping.getWindow().getDecorView(), v -> v instanceof StateImageView && v.hasOnClickListeners()).performClick();
        idle(300);
        Intent back = app.getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1009, back.getIntExtra("requestCode", 0));
        Bitmap png = BitmapFactory.decodeFile(back.getData().getPath());
        assertTrue(back.getData().getPath().endsWith(".png"));
        assertEquals(0, Color.alpha(png.getPixel(1, 1)));
        assertEquals(255, Color.alpha(png.getPixel(png.getWidth() / 2, png.getHeight() / 2)));

        // the editor receives it as a new intent, adds the PNG as a sticker, and OK draws it on the photo
        Bitmap before = preview(edit).copy(Bitmap.Config.ARGB_8888, false);
        PhotoEditTest.controller.newIntent(back);
        idle(1000);

        PhotoEditTest.tapOk(edit);
        Bitmap after = preview(edit);
        int changed = 0;
        for (int y = 0; y < after.getHeight(); y++) for (int x = 0; x < after.getWidth(); x++) if (after.getPixel(x, y) != before.getPixel(x, y)) changed++;
        assertTrue("changed " + changed, changed > 0);
        assertTrue(Color.red(after.getPixel(after.getWidth() / 2, after.getHeight() / 2)) > 200);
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
