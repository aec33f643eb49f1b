package com.privodex.support.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.StartApp;
import com.privodex.Moldiv.edit.PhotoEditActivity;
import com.privodex.Moldiv.main.home.content.button.HomeContentButton;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.SubscriptionLayoutTest;
import com.privodex.support.Screens;
import com.privodex.support.gallery.ui.GalleryAlbumListItemLayout;
import com.privodex.support.gallery.ui.GalleryPhotoListItemLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Home → support gallery (photos from MediaStore) → a tap opens the photo editor with that photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryPickTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        Screens.freshProcess();
    }

    @After
    public void notPremium() {
        GlobalPayment.clearOwned(GlobalPayment.getPremiumYearlyKey());
    }

    /** Photos made for the run, newest last: the store stamps each with the second it was added in, set apart here. */
    private Uri[] photos(int... colors) throws Exception {
        Uri[] uris = Screens.insertJpegs(colors);
        for (int i = 0; i < uris.length; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATE_ADDED, 1000 + i);
            app.getContentResolver().update(uris[i], values, null, null);
        }
        return uris;
    }

    /** Starts the app, taps the home button whose item has the name, and opens the gallery it starts. */
    private GalleryActivity openGallery(String itemName) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        List<Activity> chain = StartApp.launch();
        SubscriptionLayoutTest.closeStartPrompt(chain.get(chain.size() - 1));
        for (HomeContentButton button : Screens.views(chain.get(chain.size() - 1).getWindow().getDecorView(), HomeContentButton.class)) {
            if (button.getItem().getName().equals(itemName)) {
                Screens.scrollTo(button);
                Screens.tap(button);
                break;
            }
        }
        Screens.idle(0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(-1, intent.getIntExtra("requestCode", 0));
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    /** Opens the only album and taps its first photo once the thumbnails have loaded. */
    private void pickFirstPhoto(GalleryActivity gallery, String albumTitle, int count) throws Exception {
        View root = gallery.getWindow().getDecorView();
        List<GalleryAlbumListItemLayout> albums = Screens.views(root, GalleryAlbumListItemLayout.class);
        assertEquals(1, albums.size());
        List<TextView> texts = Screens.views(albums.get(0), TextView.class);
        assertEquals(albumTitle, texts.get(0).getText().toString());
        assertEquals(String.valueOf(count), texts.get(1).getText().toString());
        Screens.tap(albums.get(0));
        // The album's photos load their thumbnails in the background.
        StartApp.idleUntil(() -> Screens.views(root, GalleryPhotoListItemLayout.class).stream().filter(GalleryPhotoListItemLayout::isBitmapLoaded).count() == count);
        List<GalleryPhotoListItemLayout> cells = Screens.views(root, GalleryPhotoListItemLayout.class);
        assertEquals(count, cells.size());
        // The grid reuses its cells in any order; each is tagged with the list position it shows.
        GalleryPhotoListItemLayout first = cells.stream().filter(cell -> Integer.valueOf(0).equals(cell.getTag())).findFirst().get();
        assertTrue(first.isBitmapLoaded());
        Screens.tap(first);
        Screens.idle(500);
    }

    @Test
    public void homeEditListsTheStorePhotosAndAPickOpensTheEditorAfterTheNoticeForAUserWhoIsNotPremium() throws Exception {
        Uri newest = photos(0xff0000ff, 0xffff0000)[1];
        GalleryActivity gallery = openGallery("edit");
        pickFirstPhoto(gallery, "PICTURES", 2);

        // The first pick of a user who is not premium shows the subscription notice; its close button goes on.
        List<SubscriptionLayout> notice = Screens.views(gallery.getWindow().getDecorView(), SubscriptionLayout.class);
        assertEquals(1, notice.size());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The close button fades in after the notice has slid up.
        Screens.idle(2500);
        Screens.tap(notice.get(0).findViewById(GlobalResource.getId("id", "subscription_back_button")));
        Screens.idle(500);
        assertTrue(Screens.views(gallery.getWindow().getDecorView(), SubscriptionLayout.class).isEmpty());

        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, edit.getAction());
        Uri stream = edit.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(edit.getData(), stream);
        assertEquals(Long.parseLong(newest.getLastPathSegment()), edit.getIntExtra(GalleryActivity.INTENT_ID, -1));
        assertEquals(0, edit.getIntExtra("Orientation", -1));
        assertEquals("Gallery", edit.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(edit.getStringExtra("action"));
        // The editor gets a copy of the picked (newest) photo.
        Bitmap copy = BitmapFactory.decodeFile(stream.getPath());
        assertEquals(64, copy.getWidth());
        assertEquals(0xff, copy.getPixel(32, 24) >> 16 & 0xff, 8);
    }

    @Test
    public void aQuickMenuPickOfAPremiumUserOpensTheEditorAtOnceWithTheTool() throws Exception {
        GlobalPayment.changeOwned(true, GlobalPayment.getPremiumYearlyKey(), null);
        Screens.insertJpegs(0xff00ff00);
        GalleryActivity gallery = openGallery("filter");
        pickFirstPhoto(gallery, "PICTURES", 1);

        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("filter", edit.getStringExtra("action"));
    }
}
