/*
 * Robolectric tests that write a 64x48 JPEG, open it in PhotoEditActivity through a view intent,
 * save it with the top bar's button and then check what the save produced. The @Before method
 * leaves the editor with the subscription prompt closed. Every view search in this file starts
 * from root. Each test then checks the one file that saved() finds in
 * GlobalControl.getStorePath(): by reading it directly, by pressing back and saving again, or by
 * sending it through one of the save view's share buttons.
 */
package com.privodex.support.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.edit.PhotoEditActivity;
import com.privodex.aimg.edit.manager.ActionInfoManager;
import com.privodex.aimg.edit.view.TopMenuBar;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.support.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/** A photo in the editor is saved with its save button, then shared from the save view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {

    /**
     * Created fresh for each test in saveFromTheEditor. share() reads the next activity started
     * from this activity through its shadow.
     */
    private PhotoEditActivity editor;
    /**
     * The decor view of the editor's window, so the searches also reach views laid over the
     * editor, such as the subscription prompt and the save view.
     */
    private View root;

    /**
     * Opens a 64x48 photo in the editor as the gallery does, taps the save button; the subscription prompt that follows
     * a save of a user who is not premium is closed with its close button.
     */
    @Before
    public void saveFromTheEditor() throws Exception {
        Screens.freshProcess();
        Screens.insertJpegs();
        // Grants the image-read permissions before the editor opens, so the photo is opened with
        // read access already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GlobalControl.getPermissionsForReadImage());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        // The 64x48 size reappears in later checks: width and height of the decoded file, the EXIF
        // pixel dimension "64", and the MediaStore height 48.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(90, 120, 160));
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The intent follows a gallery's view request: ACTION_VIEW with data and MIME type, the
        // same file URI in EXTRA_STREAM, and "Gallery" as the subject.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Gallery");
        // setup() takes the activity through create, start and resume, so its window and decor
        // view exist before the next line reads them.
        editor = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        root = editor.getWindow().getDecorView();
        Screens.idle(1500);

        // The save is the view tagged TopMenuBar.ButtonType.SHARE. An enum constant compares
        // correctly with ==. Every view with that tag is tapped.
        for (View view : Screens.views(root, View.class)) {
            if (view.getTag() == TopMenuBar.ButtonType.SHARE) Screens.tap(view);
        }
        Screens.idle(4000);
        List<SubscriptionLayout> prompt = Screens.views(root, SubscriptionLayout.class);
        // A non-premium save must raise exactly one subscription prompt. Its close button is
        // looked up by resource name through GlobalResource.
        assertEquals(1, prompt.size());
        Screens.tap(prompt.get(0).findViewById(GlobalResource.getId("id", "subscription_back_button")));
        Screens.idle(1000);
        // Checks that closing the prompt removed it from the window, so the tests start with only
        // the save view showing.
        assertTrue(Screens.views(root, SubscriptionLayout.class).isEmpty());
    }

    /** Taps the save view's share button with the tag; returns the intent sent. */
    private Intent share(String tag) throws Exception {
        // Every share button whose tag equals the given tag is tapped. Untagged buttons fail
        // equals and are skipped.
        for (SocialShareView.ShareButtonView button : Screens.views(root, SocialShareView.ShareButtonView.class)) {
            if (tag.equals(button.getTag())) Screens.tap(button);
        }
        Screens.idle(0);
        // Robolectric returns null here when no activity was started, and the caller then fails on
        // its first use of the intent.
        return shadowOf(editor).getNextStartedActivity();
    }

    /** The one photo the save put in the store path. */
    private File saved() {
        // listFiles gives null when the store directory is missing, which ends the test with an
        // exception rather than an assertion failure.
        File[] files = new File(GlobalControl.getStorePath()).listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void theSavedPhotoIsAJpegWithExifInTheStorePathAndTheMediaStoreAndMoreSharesIt() throws Exception {
        File file = saved();
        assertTrue(file.getName().endsWith(".jpg"));
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        assertEquals(64, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());
        ExifInterface exif = new ExifInterface(file.getPath());
        assertEquals(GlobalFeature.getAppName(), exif.getAttribute(ExifInterface.TAG_SOFTWARE));
        assertEquals("64", exif.getAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION));
        // EXIF orientation "1" is the normal, unrotated orientation.
        assertEquals("1", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
        assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME));

        Uri stored;
        // Finds the MediaStore row by display name, using the saved file's own name as the bound
        // argument.
        try (Cursor c = editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[]{file.getName()}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("image/jpeg", c.getString(c.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
            assertEquals("Pictures/" + GlobalFeature.getAppName(), c.getString(c.getColumnIndex(MediaStore.Images.Media.RELATIVE_PATH)));
            // IS_PENDING 0 means the row was finished and other apps can see it.
            assertEquals(0, c.getInt(c.getColumnIndex(MediaStore.Images.Media.IS_PENDING)));
            assertEquals(48, c.getInt(c.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
            // The row's content URI is the images collection URI with _ID appended. Shares must
            // carry this URI, not the file path.
            stored = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(c.getColumnIndex(MediaStore.Images.Media._ID)));
        }

        // The "more" button sends a chooser wrapping an ACTION_SEND intent. That intent carries
        // the MediaStore URI and a read-URI grant, so the app the user picks can open the photo.
        Intent chooser = share("more");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(stored, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Back in the editor, the photo's full-size file is gone from the app's cache (which the system may clear) and
     * the user saves again: nothing is written, so the save view goes and a dialog says so.
     */
    @Test
    public void aSaveThatWritesNothingIsNotShownAsSaved() throws Exception {
        // Back is sent as a key down and a key up. After it, the save view must be gone and the
        // editor showing again.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Screens.idle(1000);
        assertTrue(Screens.views(root, SocialSaveView.class).isEmpty());
        // delete() returns true only if the file existed, so this line also checks that the path
        // named a real file.
        assertTrue(new File(ActionInfoManager.getManager().currentAction.getOriginalJPGPath()).delete());

        for (View view : Screens.views(root, View.class)) {
            if (view.getTag() == TopMenuBar.ButtonType.SHARE) Screens.tap(view);
        }
        // Waits as long as the first save did before checking that no save view came back.
        Screens.idle(4000);
        assertTrue(Screens.views(root, SocialSaveView.class).isEmpty());
        // told becomes true if any shown dialog is a still-showing AlertDialog whose title is the
        // storage_error string. String.valueOf turns a null title into "null", so equals does not
        // throw.
        boolean told = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            told |= dialog instanceof AlertDialog && dialog.isShowing()
                    && GlobalResource.getString("storage_error").equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
        }
        assertTrue(told);
        // saved() again requires exactly one file, which proves the second save added none.
        saved();
    }

    @Test
    public void anInstalledAppGetsTheSavedPhoto() throws Exception {
        // A bare PackageInfo under Instagram's package name, registered with the shadow package
        // manager, makes the app treat that app as installed.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = SocialType.INSTAGRAM.getPackageName();
        instagram.applicationInfo = new ApplicationInfo();
        instagram.applicationInfo.packageName = instagram.packageName;
        shadowOf(editor.getPackageManager()).installPackage(instagram);

        Intent send = share("instagram");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent is aimed at that one package instead of going through a chooser.
        assertEquals(instagram.packageName, send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is opened through the content resolver. A decoded height of 48 shows that it
        // is the saved photo.
        try (InputStream in = editor.getContentResolver().openInputStream(stream)) {
            assertEquals(48, BitmapFactory.decodeStream(in).getHeight());
        }
    }
}
