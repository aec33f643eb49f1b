/*
 * Fills the collage editor with three photos, opens the frame tab's background panel and picks the
 * gallery's first photo, hands the gallery's answer to the running editor as a new intent, applies
 * the crop screen, then checks that the layout area shows clearly more of that photo's colour than
 * before.
 */
package com.privodex.Moldiv.collage;

import static com.privodex.Moldiv.collage.CollageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.others.Common;
import com.privodex.support.Screens;
import com.privodex.support.gallery.GalleryActivity;
import com.privodex.support.gallery.ui.GalleryAlbumListItemLayout;
import com.privodex.support.gallery.ui.GalleryPhotoListItemLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;


/** A photo as the collage's background, by a user's taps on the default screen (320x470). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollagePhotoBackgroundTest {

    @Test
    public void aPhotoPickedForTheBackgroundIsCroppedAndApplied() throws Exception {
        Activity edit = collageEditorWithThreePhotos();
        // Drawn before any change, as the baseline the last assertion compares with.
        Bitmap before = drawn(edit.findViewById(R.id.layout_area));
        // The frame tab's background panel, its photo button: the gallery.
        openBackgroundPanel(edit);
        tap(edit.findViewById(R.id.bg_photo_bg_button));
        // The photo button asks the host to start the gallery; the test builds that activity
        // itself from the intent.
        Intent galleryIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        View gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().get().getWindow().getDecorView();
        Screens.idle(500);
        Screens.tap(Screens.views(gallery, GalleryAlbumListItemLayout.class).get(0));
        Screens.idle(500);
        Screens.tap(Screens.views(gallery, GalleryPhotoListItemLayout.class).get(0));
        Screens.idle(500);
        // The gallery hands the photo back to the running editor.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1011, back.getIntExtra("requestCode", 0));
        // onNewIntent is protected on Activity, so it is called by reflection on the editor
        // already running rather than building a second one.
        ReflectionHelpers.callInstanceMethod(Activity.class, edit, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, back));
        Screens.idle(1500);

        // The crop screen shows the photo (its colour the screen's most) above its bar; apply.
        Bitmap crop = screen(edit);
        int color = Color.RED;
        // The gallery's first photo is one of the three; the colour counted most is its colour,
        // e.g. green at 12000 against red at 300 makes it green.
        for (int c : new int[]{Color.GREEN, Color.BLUE}) if (pixels(crop, c) > pixels(crop, color)) color = c;
        // pixels samples every second pixel both ways, so 10000 counted stand for about 40000
        // drawn.
        assertTrue(pixels(crop, color) > 10000);
        assertTrue(edit.findViewById(R.id.photo_bg_crop_straigten_slider).isShown());
        tap(edit.findViewById(R.id.photo_bg_crop_menu_apply));
        // A draw lets the animations started by apply step, since Robolectric draws no frames by
        // itself.
        screen(edit);
        Screens.idle(1000);
        assertNull(edit.findViewById(R.id.photo_bg_crop_menu_apply));
        // The collage lies on the photo.
        Bitmap after = drawn(edit.findViewById(R.id.layout_area));
        assertTrue(pixels(after, color) > pixels(before, color) + 5000);
    }

    /** The view as drawn. */
    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
