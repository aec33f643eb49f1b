package com.privodex.Moldiv.edit;

import static com.privodex.Moldiv.edit.PhotoEditTest.find;
import static com.privodex.Moldiv.edit.PhotoEditTest.idle;
import static com.privodex.Moldiv.edit.PhotoEditTest.preview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.privodex.Moldiv.edit.action.design.doubleexposure.DoubleExposureCanvas;
import com.privodex.aimg.edit.action.model.ActionType;
import com.privodex.aimg.edit.action.view.BottomMenuBar;
import com.privodex.support.Screens;
import com.privodex.support.gallery.GalleryActivity;
import com.privodex.support.gallery.ui.GalleryAlbumListItemLayout;
import com.privodex.support.gallery.ui.GalleryPhotoListItemLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;

/** The photo editor's Double exposure tool on the default 320x470 screen: a second photo picked in the gallery the
 *  tool opens is drawn over the first, OK applies the blend, cancel leaves the picture as it was. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoubleExposureTest {

    @Test
    public void aSecondPhotoShowsOverTheFirstOkAppliesItCancelKeepsThePicture() throws Exception {
        Screens.freshProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // the store's photo: portrait, green over magenta
        Uri uri = Screens.insertJpegs(Color.GREEN)[0];
        Bitmap second = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        second.eraseColor(Color.MAGENTA);
        for (int y = 0; y < 32; y++) for (int x = 0; x < 48; x++) second.setPixel(x, y, Color.GREEN);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri, "wt")) {
            second.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ContentValues size = new ContentValues();
        size.put(MediaStore.Images.Media.WIDTH, 48);
        size.put(MediaStore.Images.Media.HEIGHT, 64);
        RuntimeEnvironment.getApplication().getContentResolver().update(uri, size, null, null);
        // the edited photo: 640x480 in four quarters, red, blue / yellow, white
        Bitmap first = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        int[] quarters = {Color.RED, Color.BLUE, Color.YELLOW, Color.WHITE};
        for (int y = 0; y < 480; y++) for (int x = 0; x < 640; x++) first.setPixel(x, y, quarters[(y / 240) * 2 + x / 320]);
        PhotoEditActivity activity = PhotoEditTest.open(first);

        // the picked photo covers the first: its green shows at the top left, its magenta at the bottom right
        pickInTheGallery(activity);
        assertTrue(Integer.toHexString(shown(activity, -1)), isGreen(shown(activity, -1)));
        assertTrue(Integer.toHexString(shown(activity, 1)), isMagenta(shown(activity, 1)));
        PhotoEditTest.tapOk(activity);
        assertNull(activity.photoEditor.getActionController());
        Bitmap blended = preview(activity).copy(Bitmap.Config.ARGB_8888, false);
        assertTrue(Integer.toHexString(blended.getPixel(160, 120)), isGreen(blended.getPixel(160, 120)));
        assertTrue(Integer.toHexString(blended.getPixel(480, 360)), isMagenta(blended.getPixel(480, 360)));

        // opened again: the tool bar's cancel and the discard prompt's OK close it, the picture stays as it was
        pickInTheGallery(activity);
        Screens.tap(((BottomMenuBar) find(activity.getWindow().getDecorView(), v -> v instanceof BottomMenuBar)).cancelButton);
        Screens.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        idle(1500);
        assertNull(activity.photoEditor.getActionController());
        assertTrue(blended.sameAs(preview(activity)));
    }

    /** Double exposure from the tool bar, the gallery it starts, the album, its photo; the editor gets the gallery's
     *  intent as the host brings the editor, stopped under the gallery, back to the front (REORDER_TO_FRONT: onNewIntent,
     *  then restart), and the gallery, which finishes itself, is stopped and destroyed. */
    private static void pickInTheGallery(PhotoEditActivity activity) throws Exception {
        PhotoEditTest.openTool(activity, ActionType.DOUBLE_EXPOSURE);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1003, pick.getIntExtra("requestCode", 0));
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup();
        PhotoEditTest.controller.pause().stop();
        View root = gallery.get().getWindow().getDecorView();
        Screens.idle(500);
        Screens.tap(Screens.views(root, GalleryAlbumListItemLayout.class).get(0));
        Screens.idle(500);
        Screens.tap(Screens.views(root, GalleryPhotoListItemLayout.class).get(0));
        Screens.idle(500);
        Intent back = shadowOf(gallery.get()).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags());
        assertEquals(1004, back.getIntExtra("requestCode", 0));
        assertTrue(gallery.get().isFinishing());
        gallery.pause();
        PhotoEditTest.controller.newIntent(back).restart().resume();
        gallery.stop().destroy();
        idle(6000);
    }

    /** The window's pixel 20 px up-left (-1) or down-right (1) of the centre of the photo on the tool's canvas. */
    private static int shown(PhotoEditActivity activity, int side) {
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        View canvas = find(root, v -> v instanceof DoubleExposureCanvas);
        int[] at = new int[2];
        canvas.getLocationInWindow(at);
        return screen.getPixel(at[0] + canvas.getWidth() / 2 + 20 * side, at[1] + canvas.getHeight() / 2 + 20 * side);
    }

    private static boolean isGreen(int c) {
        return Color.green(c) > 200 && Color.red(c) < 60 && Color.blue(c) < 60;
    }

    private static boolean isMagenta(int c) {
        return Color.red(c) > 200 && Color.blue(c) > 200 && Color.green(c) < 60;
    }
}
