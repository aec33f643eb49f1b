package com.privodex.Moldiv.collage;

import static com.privodex.Moldiv.collage.CollageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.privodex.GlobalPreferences;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.StartApp;
import com.privodex.Moldiv.collage.edit.EditActivity;
import com.privodex.Moldiv.gallery.GalleryActivity;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.support.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.time.Duration;

/**
 * An empty collage slot's menu, by a user's taps on the default screen (320x470): Album fills slot 0 from the gallery,
 * Camera fills slot 1 with the system camera's shot (played here), save keeps both where they were.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageSlotPhotoTest {

    @Test
    public void emptySlotsTakeAPhotoFromTheAlbumAndTheCamera() throws Exception {
        Activity edit = fourSlotEditor(Color.RED);
        assertEquals("polygon-4", LayoutManager.sharedInstance().getCurrentLayout().getName());
        assertEquals(0, SlotManager.sharedInstance().countImageFilledSlot());

        // Slot 0, Album: the gallery's folder, the red photo, apply; the editor comes back with its menu on slot 0.
        slotMenuButton(edit, 0, 0);
        Activity gallery = next();
        assertTrue(gallery instanceof GalleryActivity);
        tap(((ViewGroup) gallery.findViewById(R.id.folder_listview)).getChildAt(1));
        Screens.idle(500);
        tap(((ViewGroup) gallery.findViewById(R.id.photo_gridview)).getChildAt(0));
        tap(gallery.findViewById(R.id.cell_apply_button));
        edit = next();
        StartApp.idleUntil(() -> SlotManager.sharedInstance().countImageFilledSlot() == 1);
        closeMenu(edit);
        assertTrue(pixels(inSlot(edit, 0), Color.RED) > 500);

        // Slot 1, Camera: the system camera writes its shot where asked and answers OK.
        slotMenuButton(edit, 1, 1);
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1004002, camera.requestCode);
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        try (OutputStream out = edit.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        StartApp.idleUntil(() -> SlotManager.sharedInstance().countImageFilledSlot() == 2);
        assertTrue(pixels(inSlot(edit, 1), Color.BLUE) > 500);

        // Saved: red top left, blue top right, the empty bottom slots hold no photo.
        Bitmap saved = BitmapFactory.decodeFile(saveAtTheFirstSize(edit).getPath());
        int w = saved.getWidth(), h = saved.getHeight();
        assertTrue(pixels(Bitmap.createBitmap(saved, 0, 0, w / 2, h / 2), Color.RED) > 500);
        assertTrue(pixels(Bitmap.createBitmap(saved, w / 2, 0, w / 2, h / 2), Color.BLUE) > 500);
        Bitmap bottom = Bitmap.createBitmap(saved, 0, h / 2, w, h / 2);
        assertEquals(0, pixels(bottom, Color.RED) + pixels(bottom, Color.BLUE));
    }

    @Test
    public void aCameraThatAnswersWithoutItsShotOnAPhoneWithNoPhotosLeavesTheSlotEmpty() throws Exception {
        // The phone holds no photo, and the camera app answers OK without writing its shot where asked.
        Activity edit = fourSlotEditor();
        slotMenuButton(edit, 1, 1);
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(1004002, camera.requestCode);
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Screens.idle(500);
        assertFalse(edit.isFinishing());
        assertEquals(0, SlotManager.sharedInstance().countImageFilledSlot());
    }

    /** A phone holding photos of the given colours; the collage home's fourth layout opened in the editor. */
    private static Activity fourSlotEditor(int... photos) throws Exception {
        freshCollageSession();
        Screens.insertJpegs(photos);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The user has seen the collage tutorial.
        GlobalPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("collage", true).commit();
        Activity collage = home("collage");
        tap(Screens.views(collage.findViewById(R.id.mainFrameViewPager), GridView.class).get(0).getChildAt(3));
        Activity edit = next();
        assertTrue(edit instanceof EditActivity);
        return edit;
    }

    /** A tap on the slot, then on its menu's button (Album 0, Camera 1). */
    private static void slotMenuButton(Activity edit, int slot, int button) throws Exception {
        tap(SlotManager.sharedInstance().getSlot(slot));
        PopupMenu menu = shown(edit, PopupMenu.class);
        assertNotNull("no menu on slot " + slot, menu);
        tap(Screens.views(menu, ImageView.class).get(button));
        Screens.idle(500);
    }

    /** The user closes the menu by a tap outside it (the menu layer takes it: the save button under it does nothing). */
    private static void closeMenu(Activity edit) {
        assertNotNull("no menu", shown(edit, PopupMenu.class));
        tap(edit.findViewById(R.id.menu_save));
        assertNull(shown(edit, PopupMenu.class));
    }

    /**
     * The slot's area of the window, drawn after a second of frames: view animations (the slot's blink) step only as
     * the window draws, and Robolectric draws no frames by itself. As in CollageFilterTest, the menus faded out stay in
     * their layer's list of fading views, which on a device the next frame empties.
     */
    private static Bitmap inSlot(Activity edit, int slot) {
        ((ViewGroup) edit.findViewById(R.id.popup_menu_layer)).clearDisappearingChildren();
        Bitmap drawn = screen(edit);
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawn = screen(edit);
        }
        View view = SlotManager.sharedInstance().getSlot(slot);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return Bitmap.createBitmap(drawn, at[0], at[1], view.getWidth(), view.getHeight());
    }
}
