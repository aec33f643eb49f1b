package com.privodex.support.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalMetadata;
import com.privodex.Moldiv.StartApp;
import com.privodex.support.Screens;

import org.apache.sanselan.Sanselan;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/** Job 7: an edited photo is saved as PhotoEditor saves it, then shared from the save view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {

    private Activity home;

    @Before
    public void startHome() throws Exception {
        Screens.freshProcess();
        Screens.insertJpegs();
        List<Activity> chain = StartApp.launch();
        home = chain.get(chain.size() - 1);
    }

    /** Saves as PhotoEditor does: metadata of the source photo, a time-stamped JPEG in the store path. */
    private Uri[] save(Bitmap bitmap) throws Exception {
        File source = new File(home.getCacheDir(), "source.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        GlobalMetadata metadata = new GlobalMetadata(Sanselan.getMetadata(source), 1500000000000L, 0, null);
        String outputPath = GlobalControl.getStorePath() + "/" + GlobalControl.getTimeStampName() + ".jpg";
        final Uri[] uris = new Uri[]{Uri.fromFile(new File(outputPath)), null};
        metadata.saveBitmapAndMetadata(bitmap, outputPath, new GlobalMetadata.OnSaveListener() {
            @Override
            public void onSaveComplete(Uri uri) {
                uris[0] = uri;
            }

            @Override
            public void onSaveError(GlobalMetadata.SaveError saveError) {
                throw new AssertionError(saveError);
            }
        }, () -> uris[1] = Uri.fromFile(new File(outputPath)));
        return uris;
    }

    /** Shows the share panel of a completed save and taps the button with the tag; returns the intent sent. */
    private Intent share(Bitmap thumbnail, Uri savedUri, String tag) throws Exception {
        ViewGroup parent = home.findViewById(android.R.id.content);
        SocialSaveView saveView = new SocialSaveView(home, parent, SocialSaveView.Mode.SAVE_COMPLETED_WITHOUT_PROGRESS);
        saveView.setProcessedThumbnailWithoutProcess(thumbnail, new RectF(0, 0, parent.getWidth(), parent.getHeight()));
        saveView.setShareEditButtonMode(SocialSaveView.EditButtonMode.THUMBNAIL);
        SocialViewManager manager = new SocialViewManager(parent, saveView, thumbnail);
        manager.setListener(new SocialViewManager.OnEventListener() {
            public void socialViewManagerOnEvented(SocialViewManager m, SocialViewManager.Event event) { }
            public void socialViewManagerViewOnEvented(SocialViewManager m, SocialViewable.Event event, java.util.Map<String, Object> info) { }
        });
        manager.setOriginalBitmap(home, null, savedUri, null);
        saveView.showShareViewAnimated(null);
        Screens.idle(0);
        for (SocialShareView.ShareButtonView button : saveView.shareView.buttonViewList) {
            if (tag.equals(button.getTag())) saveView.shareView.onShareButtonView(button);
        }
        Screens.idle(0);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void aSavedPhotoIsAJpegWithExifInTheStorePathAndTheMediaStoreAndMoreSharesIt() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff00ff00);
        Uri[] uris = save(bitmap);

        File file = new File(uris[1].getPath());
        assertEquals(GlobalControl.getStorePath(), file.getParent());
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(300, saved.getWidth());
        assertEquals(200, saved.getHeight());
        ExifInterface exif = new ExifInterface(file.getPath());
        assertEquals(GlobalFeature.getAppName(), exif.getAttribute(ExifInterface.TAG_SOFTWARE));
        assertEquals("300", exif.getAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION));
        assertEquals("1", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
        assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME));

        assertEquals(MediaStore.AUTHORITY, uris[0].getAuthority());
        try (Cursor c = home.getContentResolver().query(uris[0], null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("image/jpeg", c.getString(c.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
            assertEquals("Pictures/" + GlobalFeature.getAppName(), c.getString(c.getColumnIndex(MediaStore.Images.Media.RELATIVE_PATH)));
            assertEquals(0, c.getInt(c.getColumnIndex(MediaStore.Images.Media.IS_PENDING)));
            assertEquals(200, c.getInt(c.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
            // The source photo has no EXIF date, so the time given to its metadata is the taken date.
            assertEquals(1500000000000L, c.getLong(c.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));
        }

        Intent chooser = share(bitmap, uris[0], "more");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uris[0], send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aSaveKnownByItsFileGoesToAnInstalledAppThroughTheFileProvider() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Uri file = save(bitmap)[1];
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = SocialType.INSTAGRAM.getPackageName();
        instagram.applicationInfo = new ApplicationInfo();
        instagram.applicationInfo.packageName = instagram.packageName;
        shadowOf(home.getPackageManager()).installPackage(instagram);

        Intent send = share(bitmap, file, "instagram");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(instagram.packageName, send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.privodex.Moldiv.file/", stream.toString().substring(0, 35));
        try (InputStream in = home.getContentResolver().openInputStream(stream)) {
            assertEquals(30, BitmapFactory.decodeStream(in).getHeight());
        }
    }
}
