/*
 * Drives the collage editor with user taps and checks what a save writes. It also checks the
 * save-size rule and the PNG path of the image writer. The shared editor scenario is a private
 * method run by two tests, one per screen configuration. Helpers such as
 * collageEditorWithThreePhotos, tap, back, shown and pixels come statically from CollageTest. The
 * size test calls LayoutSaveImageCreator.saveImageSizeFor directly on layouts loaded from the
 * layout XML. The PNG test calls saveImage directly with a launched home activity, so neither of
 * those two goes through the editor's screens.
 */
package com.privodex.Moldiv.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.StartApp;
import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.collage.edit.sub.BgIndexList;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator.SaveQuality;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.ag.geometry.AGSize;
import com.privodex.support.Screens;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.support.social.SocialShareView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import static com.privodex.Moldiv.collage.CollageTest.*;

/**
 * Saving a collage, by a user's taps on the default screen and a 720x1280 phone: the editor's background
 * changed, save, a size picked, the JPEG of that size in the store and the media store, the save/share view; the
 * size of each choice and the PNG a clipped layout is saved as.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageSaveTest {

    /**
     * Picks the third pattern on the background pager's current page and saves at the first size.
     * It then checks the file's pixels, its EXIF software tag, its media store row and the prompts
     * that follow. It expects a fresh editor from collageEditorWithThreePhotos and leaves the
     * save/share view open.
     */
    private void collageWithANewBackgroundIsSavedAtThePickedSize() throws Exception {
        Activity edit = collageEditorWithThreePhotos();
        // The frame tab, text, frame again: the frame tab's background button is on screen.
        openBackgroundPanel(edit);
        ViewPager patterns = edit.findViewById(R.id.bg_viewPager);
        // The pager's current child is cast to a GridView of pattern cells. Child 2 is its third
        // cell, which is why the expected color below reads index 2 of basic_bg_pattern_list.
        tap(((GridView) patterns.getChildAt(patterns.getCurrentItem())).getChildAt(2));
        // The pattern resource's top-left pixel is taken as its color. The check below passes only
        // if that exact color shows up widely in the saved JPEG.
        int background = BitmapFactory.decodeResource(edit.getResources(), BgIndexList.basic_bg_pattern_list[2]).getPixel(0, 0);
        back(edit);

        File file = saveAtTheFirstSize(edit);
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // Each of the four colors must be counted more than 500 times by pixels in the decoded
        // file. The first three are the fixed colors the three-photo editor is checked against.
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE, background}) assertTrue(pixels(saved, color) > 500);
        assertEquals(GlobalFeature.getAppName(), new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_SOFTWARE));
        // The media store row is looked up by the saved file's display name. moveToFirst fails the
        // test if no row was inserted.
        try (Cursor c = edit.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[]{file.getName()}, null)) {
            assertTrue(c.moveToFirst());
            // The row must sit under Pictures/<app name>, and its width column must equal the
            // decoded bitmap's width.
            assertEquals("Pictures/" + GlobalFeature.getAppName(), c.getString(c.getColumnIndex(MediaStore.Images.Media.RELATIVE_PATH)));
            assertEquals(saved.getWidth(), c.getInt(c.getColumnIndex(MediaStore.Images.Media.WIDTH)));
        }
        // Unpaid, the first save brings up the purchase prompt; closing it shows the save/share view.
        assertNotNull(shown(edit, SubscriptionLayout.class));
        back(edit);
        assertNull(shown(edit, SubscriptionLayout.class));
        assertNotNull(shown(edit, SocialShareView.class));
    }

    @Test
    public void collageWithANewBackgroundIsSavedAtThePickedSizeOnTheDefaultScreen() throws Exception {
        collageWithANewBackgroundIsSavedAtThePickedSize();
    }

    @Test
    @Config(qualifiers = PHONE)
    public void collageWithANewBackgroundIsSavedAtThePickedSizeOnAPhone() throws Exception {
        collageWithANewBackgroundIsSavedAtThePickedSize();
    }

    /**
     * Formats the size saveImageSizeFor picks for a layout, a quality and an on-screen view size
     * as "WxH", so the expectations read as plain strings.
     */
    private static String size(Layout layout, SaveQuality quality, int viewWidth, int viewHeight) {
        AGSize size = LayoutSaveImageCreator.saveImageSizeFor(layout, quality, new AGSize(viewWidth, viewHeight));
        return size.width + "x" + size.height;
    }

    @Test
    public void eachSaveChoiceHasItsSizeAndTheLayoutsShape() throws Exception {
        // freshProcess, then loadLayoutXML with the first activity of the launch chain, fills the
        // LayoutManager that layoutAt reads from.
        Screens.freshProcess();
        CollageActivity.loadLayoutXML(StartApp.launch().get(0));

        LayoutManager layouts = LayoutManager.sharedInstance();
        Layout layout = layouts.layoutAt(0);
        assertEquals(1f, layout.getRatio(), 0f);
        // For a square layout in a 600x600 view, High gives a 2560 edge, Medium 2048 and Low 1200,
        // each square.
        assertEquals("2560x2560", size(layout, SaveQuality.High, 600, 600));
        assertEquals("2048x2048", size(layout, SaveQuality.Medium, 600, 600));
        assertEquals("1200x1200", size(layout, SaveQuality.Low, 600, 600));
        // A tall layout (height over width 4:3) keeps the choice's edge as its height, a wide one as its width.
        try {
            // Here the ratio is height over width. At 4/3 with Low, the height is 1200 and the
            // width is 1200*3/4 = 900. At 3/4 with Medium, the width is 2048 and the height is
            // 2048*3/4 = 1536.
            layout.setRatio(4f / 3f);
            assertEquals("900x1200", size(layout, SaveQuality.Low, 600, 800));
            layout.setRatio(3f / 4f);
            assertEquals("2048x1536", size(layout, SaveQuality.Medium, 800, 600));
        } finally {
            // The layout comes from the shared LayoutManager instance, so its ratio is put back to
            // 1 even when an assertion above fails.
            layout.setRatio(1f);
        }

        // A stitch keeps the shape on screen within the choice's pixel count.
        Layout stitch = layouts.layoutAt(7);
        assertEquals(Layout.LayoutType.Stitch, stitch.getType());
        // 1414x2828 keeps the 1:2 shape of the 1000x2000 view, and 1414*2828 = 3,998,792 pixels.
        assertEquals("1414x2828", size(stitch, SaveQuality.Medium, 1000, 2000));
    }

    @Test
    public void aClippedCollageIsSavedAsAPngInTheStore() throws Exception {
        Screens.freshProcess();
        // insertJpegs fills the media store before the launch, and the last activity of the chain
        // is used as the context for the save.
        Screens.insertJpegs();
        List<Activity> chain = StartApp.launch();
        Activity home = chain.get(chain.size() - 1);
        Bitmap image = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff336699);

        // An opaque 120x90 bitmap filled with one color is written straight through saveImage
        // under a .png name. The returned Uri is kept for the media store check.
        Uri png = LayoutSaveImageCreator.saveImage(home, image, GlobalControl.getStorePath(), "clipped.png");
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(new File(GlobalControl.getStorePath(), "clipped.png"))) {
            in.read(head);
        }
        // A PNG file starts with byte 0x89 followed by the ASCII letters PNG, so bytes 1 to 3 are
        // compared.
        assertEquals("PNG", new String(head, 1, 3));
        // The returned Uri is queried directly, and its MIME type column must say image/png.
        try (Cursor c = home.getContentResolver().query(png, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("image/png", c.getString(c.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
        }
    }
}
