package com.privodex.Moldiv.collage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.privodex.GlobalControl;
import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.StartApp;
import com.privodex.Moldiv.collage.edit.EditActivity;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.gallery.GalleryActivity;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.main.home.content.button.HomeContentButton;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.support.Screens;
import com.privodex.support.social.SocialSaveView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A collage, by a user's taps on the default screen (320x470) and a 720x1280 phone: home, collage, layout collage-7,
 * the gallery, three photos, the editor showing them; a premium magazine held back behind the purchase prompt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {

    public static final String PHONE = "w360dp-h640dp-xhdpi";

    /** Taps the view (Screens.tap) and lets its animations run. */
    public static void tap(View view) {
        Screens.tap(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The frame tab, text, frame again (the frame tab's background button is then on screen), that button. */
    public static void openBackgroundPanel(Activity edit) {
        tap(edit.findViewById(R.id.menu_text));
        tap(edit.findViewById(R.id.menu_frame));
        String backgroundSelect = GlobalResource.getString("collage_background_select");
        List<TextView> titles = Screens.views(edit.getWindow().getDecorView(), TextView.class);
        titles.removeIf(title -> !backgroundSelect.contentEquals(title.getText()));
        assertEquals(1, titles.size());
        tap((View) titles.get(0).getParent());
    }

    /** The Back key, through the activity. */
    public static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The host starting the activity the program asked for. */
    public static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        Screens.idle(1000);
        return activity;
    }

    public static <T extends View> T shown(Activity activity, Class<T> type) {
        List<T> found = Screens.views(activity.getWindow().getDecorView(), type);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The tests of a class share one process: ends the collage session an earlier test left open, as the app does
     * when the user leaves the editor (which lets go of its deco layer) and the collage screens.
     */
    public static void freshCollageSession() throws Exception {
        Screens.freshProcess();
        DecoLayout.deco_item_layout = null;
        CollageFeature.activityLaunch();
        CollageFeature.activityClear(RuntimeEnvironment.getApplication());
    }

    /** A started app's home, the start's purchase prompt closed with the Back key if it came up, the command tapped. */
    static Activity home(String command) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(GlobalControl.getPermissionsForReadImage());
        List<Activity> chain = StartApp.launch();
        Activity home = chain.get(chain.size() - 1);
        if (shown(home, SubscriptionLayout.class) != null) {
            back(home);
            // Closing it plays the menu's first-appearance scroll (at 0.5 s and 0.95 s), which ends as the
            // screen draws its frames (Robolectric draws none by itself).
            Screens.idle(2000);
            screen(home);
        }
        for (HomeContentButton button : Screens.views(home.getWindow().getDecorView(), HomeContentButton.class)) {
            if (button.getItem().getName().equals(command)) tap(button);
        }
        return next();
    }

    /** Save, the first size row (LOW): the JPEG of the size the row names, saved in the store. */
    public static File saveAtTheFirstSize(Activity edit) {
        tap(edit.findViewById(R.id.menu_save));
        ViewGroup choices = edit.findViewById(R.id.save_size_layout);
        TextView low = choices.getChildAt(0).findViewById(R.id.save_size_text);
        Matcher size = Pattern.compile("LOW \\((\\d+)X(\\d+)\\)").matcher(low.getText());
        assertTrue(low.getText().toString(), size.find());
        int width = Integer.parseInt(size.group(1)), height = Integer.parseInt(size.group(2));
        tap(low);
        StartApp.idleUntil(() -> savedFile(width, height) != null && shown(edit, SocialSaveView.class) != null);
        File file = savedFile(width, height);
        assertNotNull("no JPEG of " + low.getText() + " in the store", file);
        return file;
    }

    /** The store's JPEG of the size (the store also keeps the camera's shots). */
    private static File savedFile(int width, int height) {
        File[] files = new File(GlobalControl.getStorePath()).listFiles((dir, name) -> name.endsWith(".jpg"));
        for (File file : files == null ? new File[0] : files) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            if (bounds.outWidth == width && bounds.outHeight == height) return file;
        }
        return null;
    }

    /** The window as drawn. */
    public static Bitmap screen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pixels of about the colour (each channel within 40) in the image. */
    public static int pixels(Bitmap image, int color) {
        int n = 0;
        for (int y = 0; y < image.getHeight(); y += 2) {
            for (int x = 0; x < image.getWidth(); x += 2) {
                int p = image.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(color)) < 40 && Math.abs(Color.green(p) - Color.green(color)) < 40
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 40) n++;
            }
        }
        return n;
    }

    /**
     * Home, collage, layout collage-7 (photos laid over each other), the gallery's folder, a red square, a thin green
     * upright and a thin blue flat photo (each keeps most of itself uncovered), apply: the editor.
     */
    public static Activity collageEditorWithThreePhotos() throws Exception {
        freshCollageSession();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE}, widths = {64, 16, 64}, heights = {64, 64, 16};
        Uri[] uris = Screens.insertJpegs(colors);
        for (int i = 0; i < 3; i++) {
            Bitmap photo = Bitmap.createBitmap(widths[i], heights[i], Bitmap.Config.ARGB_8888);
            photo.eraseColor(colors[i]);
            ContentResolver store = RuntimeEnvironment.getApplication().getContentResolver();
            try (OutputStream out = store.openOutputStream(uris[i])) {
                photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            ContentValues size = new ContentValues();
            size.put(MediaStore.Images.Media.WIDTH, widths[i]);
            size.put(MediaStore.Images.Media.HEIGHT, heights[i]);
            store.update(uris[i], size, null, null);
        }
        // The user has seen the collage tutorial.
        GlobalPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("collage", true).commit();
        Activity collage = home("collage");
        assertTrue(collage instanceof CollageActivity);
        assertEquals(180, LayoutManager.sharedInstance().numberOfLayout());

        tap(Screens.views(collage.findViewById(R.id.mainFrameViewPager), GridView.class).get(0).getChildAt(6));
        Activity gallery = next();
        assertTrue(gallery instanceof GalleryActivity);
        tap(((ViewGroup) gallery.findViewById(R.id.folder_listview)).getChildAt(1));
        Screens.idle(500);
        ViewGroup photos = gallery.findViewById(R.id.photo_gridview);
        // Photos stored in the same second come in any order: the user picks them by what they show.
        for (int color : colors) {
            View shows = null;
            for (int i = 0; i < photos.getChildCount(); i++) {
                View cell = photos.getChildAt(i);
                Bitmap drawn = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
                cell.draw(new Canvas(drawn));
                if (pixels(drawn, color) > 50) shows = cell;
            }
            tap(shows);
        }
        tap(gallery.findViewById(R.id.cell_apply_button));

        Activity edit = next();
        assertTrue(edit instanceof EditActivity);
        // The photos load on the editor's threads and are laid out as collage items.
        StartApp.idleUntil(() -> Screens.views(edit.getWindow().getDecorView(), CollageControlView.class).size() == 3);
        assertEquals("collage-7", LayoutManager.sharedInstance().getCurrentLayout().getName());
        assertEquals(3, SlotManager.sharedInstance().countImageFilledSlot());
        return edit;
    }

    private void collageEditorShowsThePhotos() throws Exception {
        Activity edit = collageEditorWithThreePhotos();
        Bitmap drawn = screen(edit);
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) assertTrue(pixels(drawn, color) > 50);
        // The main menu is on screen, no tool's panel over it.
        assertTrue(edit.findViewById(R.id.menu_save).isShown());
        assertFalse(edit.findViewById(R.id.filter_bottom_menu).isShown());
        assertFalse(edit.findViewById(R.id.rotate_bottom_menu).isShown());
        assertFalse(edit.findViewById(R.id.filter_apply_layout).isShown());
    }

    @Test
    public void collageOfThreePhotosOpensInTheEditorOnTheDefaultScreen() throws Exception {
        collageEditorShowsThePhotos();
    }

    @Test
    @Config(qualifiers = PHONE)
    public void collageOfThreePhotosOpensInTheEditorOnAPhone() throws Exception {
        collageEditorShowsThePhotos();
    }

    private void premiumMagazineIsHeldBackUntilBought() throws Exception {
        freshCollageSession();
        Activity collage = home("magazine");
        ViewGroup items = (ViewGroup) ((ViewGroup) collage.findViewById(R.id.staggered_gridview)).getChildAt(0);
        assertEquals(100, items.getChildCount());

        // magazine-4 is premium: the tap opens nothing, the way to the purchase prompt comes up and leads to it.
        tap(items.getChildAt(3));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        SubscriptionBannerLayout banner = shown(collage, SubscriptionBannerLayout.class);
        assertNotNull("no way to the purchase prompt", banner);
        tap(banner);
        assertNotNull(shown(collage, SubscriptionLayout.class));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        GlobalPayment.changeOwned(true, "moldiv.iap001.frame", null);
        try {
            back(collage);
            assertNull(shown(collage, SubscriptionLayout.class));
            tap(items.getChildAt(3));
            assertTrue(next() instanceof EditActivity);
            assertEquals("magazine-4", LayoutManager.sharedInstance().getCurrentLayout().getName());
        } finally {
            GlobalPayment.changeOwned(false, "moldiv.iap001.frame", null);
        }
    }

    @Test
    public void premiumMagazineIsHeldBackUntilBoughtOnTheDefaultScreen() throws Exception {
        premiumMagazineIsHeldBackUntilBought();
    }

    @Test
    @Config(qualifiers = PHONE)
    public void premiumMagazineIsHeldBackUntilBoughtOnAPhone() throws Exception {
        premiumMagazineIsHeldBackUntilBought();
    }
}
