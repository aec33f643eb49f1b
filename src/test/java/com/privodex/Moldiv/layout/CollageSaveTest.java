package com.privodex.Moldiv.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.Moldiv.StartApp;
import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator.SaveQuality;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.ag.geometry.AGSize;
import com.privodex.support.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/** Job 7 for collages: the save size of each choice, and the saved file (JPEG, PNG when clipped) with EXIF in the media store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageSaveTest {

    private static String size(Layout layout, SaveQuality quality, int viewWidth, int viewHeight) {
        AGSize size = LayoutSaveImageCreator.saveImageSizeFor(layout, quality, new AGSize(viewWidth, viewHeight));
        return size.width + "x" + size.height;
    }

    @Test
    public void eachSaveChoiceHasItsSizeAndTheLayoutsShape() throws Exception {
        Screens.freshProcess();
        CollageActivity.loadLayoutXML(StartApp.launch().get(0));

        LayoutManager layouts = LayoutManager.sharedInstance();
        Layout layout = layouts.layoutAt(0);
        assertEquals(1f, layout.getRatio(), 0f);
        assertEquals("2560x2560", size(layout, SaveQuality.High, 600, 600));
        assertEquals("2048x2048", size(layout, SaveQuality.Medium, 600, 600));
        assertEquals("1200x1200", size(layout, SaveQuality.Low, 600, 600));
        // A tall layout (height over width 4:3) keeps the choice's edge as its height, a wide one as its width.
        try {
            layout.setRatio(4f / 3f);
            assertEquals("900x1200", size(layout, SaveQuality.Low, 600, 800));
            layout.setRatio(3f / 4f);
            assertEquals("2048x1536", size(layout, SaveQuality.Medium, 800, 600));
        } finally {
            layout.setRatio(1f);
        }

        // A stitch keeps the shape on screen within the choice's pixel count.
        Layout stitch = layouts.layoutAt(7);
        assertEquals(Layout.LayoutType.Stitch, stitch.getType());
        assertEquals("1414x2828", size(stitch, SaveQuality.Medium, 1000, 2000));
    }

    @Test
    public void aSavedCollageIsAJpegWithExifInTheStoreAndAClippedOneAPng() throws Exception {
        Screens.freshProcess();
        Screens.insertJpegs();
        List<Activity> chain = StartApp.launch();
        Activity home = chain.get(chain.size() - 1);
        Bitmap image = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff336699);

        Uri jpeg = LayoutSaveImageCreator.saveImage(home, image, GlobalControl.getStorePath(), "collage.jpg");
        File file = new File(GlobalControl.getStorePath(), "collage.jpg");
        assertEquals(90, BitmapFactory.decodeFile(file.getPath()).getHeight());
        ExifInterface exif = new ExifInterface(file.getPath());
        assertEquals(GlobalFeature.getAppName(), exif.getAttribute(ExifInterface.TAG_SOFTWARE));
        assertEquals("120", exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
        try (Cursor c = home.getContentResolver().query(jpeg, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Pictures/" + GlobalFeature.getAppName(), c.getString(c.getColumnIndex(MediaStore.Images.Media.RELATIVE_PATH)));
            assertEquals(120, c.getInt(c.getColumnIndex(MediaStore.Images.Media.WIDTH)));
        }

        Uri png = LayoutSaveImageCreator.saveImage(home, image, GlobalControl.getStorePath(), "clipped.png");
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(new File(GlobalControl.getStorePath(), "clipped.png"))) {
            in.read(head);
        }
        assertEquals("PNG", new String(head, 1, 3));
        try (Cursor c = home.getContentResolver().query(png, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("image/png", c.getString(c.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
        }
    }
}
