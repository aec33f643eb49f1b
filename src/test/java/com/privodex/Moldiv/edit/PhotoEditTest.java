package com.privodex.Moldiv.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalPayment;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.edit.action.arrange.crop.CropLayout;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.main.sub.HorizontalListView;
import com.privodex.Moldiv.main.text.TextEditButton;
import com.privodex.aimg.edit.action.ActionController;
import com.privodex.aimg.edit.action.model.ActionInfo;
import com.privodex.aimg.edit.action.model.ActionType;
import com.privodex.aimg.edit.action.view.BottomMenuBar;
import com.privodex.aimg.edit.manager.ActionInfoManager;
import com.privodex.aimg.edit.manager.ImageManager;
import com.privodex.aimg.edit.manager.StoreManager;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.function.text.TextViewManager;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.support.Screens;
import com.privodex.ui.quick.QuickItemLayout;
import com.privodex.ui.straighten.StraightenLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** One photo from the gallery through the editor's tools, each confirmed with the tool's OK button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditTest {

    /** Runs the main looper's due tasks for the given clock time, one at a time (idleFor can spin on the clipping screen's frames), letting background threads work. */
    public static void idle(long ms) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        while (SystemClock.uptimeMillis() < end) {
            Thread.sleep(5);
            long next = looper.getNextScheduledTaskTime().toMillis();
            if (next != 0 && next <= end) looper.runOneTask();
            else looper.idleFor(Duration.ofMillis(Math.min(15, end - SystemClock.uptimeMillis())));
        }
    }

    public static ActivityController<PhotoEditActivity> controller;

    /** A small JPEG, opened with the intent GalleryActivity.confirmPhoto builds. */
    public static PhotoEditActivity open() throws Exception {
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(90, 120, 160));
        return open(photo);
    }

    /** The photo as a JPEG, opened with the intent GalleryActivity.confirmPhoto builds. */
    public static PhotoEditActivity open(Bitmap photo) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class);
        intent.setType("image/jpeg");
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Gallery");
        intent.putExtra("com.privodex.PhotoEditActivity.ID", 1);
        intent.putExtra("Orientation", 0);
        intent.putExtra("SharedKey", "gallery");
        controller = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup();
        idle(1500);
        return controller.get();
    }

    public static View find(View v, java.util.function.Predicate<View> test) {
        if (v.isShown() && test.test(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View t = find(((ViewGroup) v).getChildAt(i), test);
            if (t != null) return t;
        }
        return null;
    }

    public static Bitmap preview(PhotoEditActivity activity) {
        return activity.photoEditor.getPreviewImage().getBitmap(false);
    }

    static int centre(PhotoEditActivity activity) {
        Bitmap b = preview(activity);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    public static void tapOk(PhotoEditActivity activity) throws Exception {
        Screens.tap(((BottomMenuBar) find(activity.getWindow().getDecorView(), v -> v instanceof BottomMenuBar)).okButton);
        idle(2500);
    }

    /** A finger put down at fraction from of the view's width, moved in steps to fraction to, held there a moment (so
     *  nothing flings) and lifted, through the window. */
    public static void drag(View v, float from, float to) throws Exception {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f;
        View window = v.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + from * v.getWidth(), y, 0));
        idle(150);
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, at[0] + (from + (to - from) * i / 10) * v.getWidth(), y, 0));
            idle(30);
        }
        for (int i = 0; i < 4; i++) {
            idle(50);
            window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, at[0] + to * v.getWidth(), y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + to * v.getWidth(), y, 0));
        idle(300);
    }

    /** Swipes the editor's tool bar until the tool's button is on screen, then taps it. */
    public static void openTool(PhotoEditActivity activity, ActionType type) throws Exception {
        View button = find(activity.getWindow().getDecorView(), v -> v.getTag() == type);
        View bar = (View) button.getParent().getParent();
        int[] at = new int[2];
        for (int i = 0; i < 10; i++) {
            button.getLocationInWindow(at);
            if (at[0] >= 0 && at[0] + button.getWidth() <= bar.getWidth()) break;
            if (at[0] < 0) drag(bar, 0.2f, 0.8f);
            else drag(bar, 0.8f, 0.2f);
        }
        Screens.tap(button);
        idle(1500);
    }

    /** Keys typed on the device's keyboard, sent through the activity to the focused field. */
    static void type(PhotoEditActivity activity, String text) {
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) activity.dispatchKeyEvent(key);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Back key, pressed and released through the activity. */
    public static void back(PhotoEditActivity activity) throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(1000);
    }

    @After
    public void notPremium() {
        GlobalPayment.clearOwned("moldiv.iap002.effect");
        GlobalPayment.clearOwned(GlobalPayment.getPremiumNormalKey());
    }

    @Test
    public void editOnePhoto() throws Exception {
        PhotoEditActivity activity = open();
        View root = activity.getWindow().getDecorView();

        // brightness slid three quarters of the way up raises the pixel
        int start = centre(activity);
        openTool(activity, ActionType.EXPOSURE);
        drag(activity.photoEditor.getActionController().getSeekBarAtIndex(0), 0.5f, 0.75f);
        tapOk(activity);
        int bright = centre(activity);
        assertTrue(Integer.toHexString(start) + " " + Integer.toHexString(bright), Color.blue(bright) > Color.blue(start) + 10);

        // a premium filter: OK shows the subscription screen and keeps the photo
        openTool(activity, ActionType.FILTER);
        ActionController filter = activity.photoEditor.getActionController();
        PresetFilter pencil = FilterService.getService().themes.get(1).filters.get(0);
        assertTrue(pencil.premium);
        // the user finds it by the name under its thumbnail
        View pencilName = find(root, v -> v instanceof TextView && "Pencil".contentEquals(((TextView) v).getText()));
        assertSame(pencil, ((QuickItemLayout<?, ?>) pencilName.getParent().getParent()).getItem());
        Screens.tap(pencilName);
        idle(1000);
        tapOk(activity);
        assertSame(filter, activity.photoEditor.getActionController());
        assertNotNull(find(root, v -> v instanceof SubscriptionLayout));
        assertEquals(bright, centre(activity));
        // ...the user becomes premium (the test's own call) and OK applies the colour pencil: a flat colour turns pale
        back(activity);
        GlobalPayment.changeOwned(true, filter.getInAppKey(), null);
        tapOk(activity);
        assertNull(activity.photoEditor.getActionController());
        int pencilled = centre(activity);
        assertTrue(Integer.toHexString(bright) + " " + Integer.toHexString(pencilled), Color.red(pencilled) > Color.red(bright) + 40);

        // rotate right turns 64 x 48 into 48 x 64, crop 1:1 makes it square
        int w = preview(activity).getWidth(), h = preview(activity).getHeight();
        openTool(activity, ActionType.ROTATE);
        Screens.tap(find(root, v -> v.getTag() == StraightenLayout.StraightenType.RotateRight));
        tapOk(activity);
        assertEquals(h, preview(activity).getWidth());
        assertEquals(w, preview(activity).getHeight());
        openTool(activity, ActionType.CROP);
        Screens.tap(find(root, v -> Integer.valueOf(1).equals(v.getTag())));
        tapOk(activity);
        assertEquals(preview(activity).getWidth(), preview(activity).getHeight());

        // text: the tool opens the keyboard on a new item; HELLO typed on the keyboard, coloured with the second colour
        // of the colour tab (black) and applied with the check button darkens the middle of the photo only
        deviceFontsAndKeyboard(activity);
        Bitmap plain = preview(activity).copy(Bitmap.Config.ARGB_8888, false);
        openTool(activity, ActionType.TEXT);
        idle(1500);
        type(activity, "HELLO");
        idle(500);
        Screens.tap(find(root, v -> v.getTag() == TextViewManager.TabMenuType.COLOR));
        idle(500);
        Screens.tap(find(root, v -> v instanceof TextEditButton && Integer.valueOf(1).equals(v.getTag())));
        idle(500);
        Screens.tap(find(root, v -> v instanceof ImageView && v.getParent() instanceof TextViewManager && v.getX() > 0 && v.getY() == 0));
        idle(2000);
        tapOk(activity);
        assertNull(activity.photoEditor.getActionController());
        int w4 = plain.getWidth() / 4, h4 = plain.getHeight() / 4, darker = 0, outside = 0;
        for (int y = 0; y < plain.getHeight(); y++) for (int x = 0; x < plain.getWidth(); x++) {
            int p = preview(activity).getPixel(x, y), q = plain.getPixel(x, y);
            if (p == q) continue;
            if (x < w4 || x >= 3 * w4 || y < h4 || y >= 3 * h4) outside++;
            else if (Color.red(p) + Color.green(p) + Color.blue(p) < Color.red(q) + Color.green(q) + Color.blue(q) - 90) darker++;
        }
        assertTrue(darker + " " + outside, darker > 2 && outside == 0);
    }

    /** What a device has and the test host lacks: Roboto fonts in /system/fonts, which the text tool lists (copied
     *  from Robolectric's device fonts), and a soft keyboard that takes 250 px of the screen while shown. */
    static void deviceFontsAndKeyboard(PhotoEditActivity activity) throws Exception {
        Path fonts = Paths.get(System.getProperty("robolectric.nativeruntime.fontdir"));
        Files.createDirectories(Paths.get("/system/fonts"));
        try (DirectoryStream<Path> roboto = Files.newDirectoryStream(fonts, "Roboto-*")) {
            for (Path f : roboto) Files.copy(f, Paths.get("/system/fonts", f.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        View root = activity.getWindow().getDecorView();
        int h = root.getHeight();
        shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).setSoftInputVisibilityHandler(shown -> {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(shown ? h - 250 : h);
            root.requestLayout();
        });
    }

    /** A sticker of category 4, where premium categories start: OK shows the subscription screen for a user who is not
     *  premium; after the test's own call makes the user premium, OK draws the flower in the centre. */
    @Test
    public void premiumStickerCategory() throws Exception {
        PhotoEditActivity activity = open();
        View root = activity.getWindow().getDecorView();
        openTool(activity, ActionType.STICKER);
        // the first button of the tool's function bar opens the sticker categories
        Screens.tap(((ViewGroup) find(root, v -> v instanceof RelativeLayout && ((ViewGroup) v).getChildAt(0) instanceof ImageView
                && ((ViewGroup) v.getParent()).getChildCount() == 1)).getChildAt(0));
        idle(1500);
        AdapterView<?> categories = (AdapterView<?>) find(root, v -> v instanceof HorizontalListView);
        Screens.tap(categories.getChildAt(4));
        idle(1500);
        // the premium category brings up the way to the purchase prompt over the grid
        View banner = find(root, v -> v instanceof SubscriptionBannerLayout && v.getParent() instanceof StickerCategoryLayout);
        assertTrue(banner.getVisibility() == View.VISIBLE && banner.getAlpha() == 1 && banner.getHeight() > 0);
        Screens.tap(banner);
        assertNotNull(find(root, v -> v instanceof SubscriptionLayout));
        back(activity);
        // the second sticker (the grid's first cell is measured before it is attached, so its window place reads 0,0)
        AdapterView<?> stickers = (AdapterView<?>) find(root, v -> v instanceof GridView);
        Screens.tap(stickers.getChildAt(1));
        idle(1500);
        tapOk(activity);
        assertNotNull(activity.photoEditor.getActionController());
        assertNotNull(find(root, v -> v instanceof SubscriptionLayout));
        back(activity);
        GlobalPayment.changeOwned(true, GlobalPayment.getPremiumNormalKey(), null);
        tapOk(activity);
        assertNull(activity.photoEditor.getActionController());
        int flower = centre(activity);
        assertTrue(Integer.toHexString(flower), Color.red(flower) > 200 && Color.blue(flower) < 110);
    }

    /** HSL: tapping the third colour button selects it and only it (the red one, selected on opening, is let go). */
    @Test
    public void hslColourButtonSelectsOnlyItself() throws Exception {
        PhotoEditActivity activity = open();
        View root = activity.getWindow().getDecorView();
        openTool(activity, ActionType.HSL);
        View red = find(root, v -> v instanceof ImageView && Integer.valueOf(0).equals(v.getTag()));
        View third = find(root, v -> v instanceof ImageView && Integer.valueOf(2).equals(v.getTag()) && v.getParent() == red.getParent());
        assertTrue(red.isSelected());
        Screens.tap(third);
        idle(500);
        assertTrue(third.isSelected());
        assertFalse(red.isSelected());
    }

    /** The photo's full-size file gone from the app's cache (which the system may clear) before an edit: the edit's
     *  full-size run ends instead of waiting for the file for ever, so the editor's later image jobs still run. */
    @Test
    public void anEditWhoseSourceFileIsGoneStillEnds() throws Exception {
        PhotoEditActivity activity = open();
        StoreManager.getManager().runSyncOnStoreQueue(null);
        assertTrue(new File(ActionInfoManager.getManager().currentAction.getOriginalJPGPath()).delete());
        openTool(activity, ActionType.EXPOSURE);
        drag(activity.photoEditor.getActionController().getSeekBarAtIndex(0), 0.5f, 0.75f);
        tapOk(activity);
        ImageManager.getManager().imageQueue.submit(() -> { }).get(20, TimeUnit.SECONDS);
        idle(500);
        assertNull(activity.photoEditor.getActionController());
    }

    @Test
    public void cancelKeepsThePhoto() throws Exception {
        PhotoEditActivity activity = open();
        int start = centre(activity);
        openTool(activity, ActionType.EXPOSURE);
        drag(activity.photoEditor.getActionController().getSeekBarAtIndex(0), 0.5f, 0.9f);
        Screens.tap(((BottomMenuBar) find(activity.getWindow().getDecorView(), v -> v instanceof BottomMenuBar)).cancelButton);
        idle(1500);
        assertNull(activity.photoEditor.getActionController());
        assertEquals(start, centre(activity));
    }

    /** A purchase made in the editor takes the shop button off the tool bar; the next tool takes its place, with no gap. */
    @Test
    public void aPurchaseTakesTheShopButtonOffWithoutAGap() throws Exception {
        PhotoEditActivity activity = open();
        View root = activity.getWindow().getDecorView();
        float shopX = find(root, v -> v.getTag() == ActionType.SHOP).getX();
        GlobalPayment.changeOwned(true, GlobalPayment.getPremiumNormalKey(), null);
        activity.photoEditor.onPurchaseSuccess();
        idle(500);
        assertNull(find(root, v -> v.getTag() == ActionType.SHOP));
        assertEquals(shopX, find(root, v -> v.getTag() == ActionType.SQUARE).getX(), 0.5f);
    }

    /** Free crop: the bottom-right handle dragged onto the top-left one leaves a small rect at the photo's top edge;
     *  the 1:1 ratio then fits a square inside the photo (the fit once shrank and restarted there for ever). */
    @Test
    public void cropRatioAfterASmallRectAtTheEdge() throws Exception {
        PhotoEditActivity activity = open();
        View root = activity.getWindow().getDecorView();
        openTool(activity, ActionType.CROP);
        CropLayout crop = (CropLayout) find(root, v -> v instanceof CropLayout);
        // where the handles are drawn, in the crop view
        java.lang.reflect.Field target = CropLayout.class.getDeclaredField("targetRect");
        target.setAccessible(true);
        RectF handles = new RectF((RectF) target.get(crop));
        int[] at = new int[2];
        crop.getLocationInWindow(at);
        Screens.drag(root, at[0] + handles.right, at[1] + handles.bottom, handles.left - handles.right, handles.top - handles.bottom);
        Rect small = crop.getOriginalRect();
        assertTrue(small.toString(), small.width() < 64 / 4 && small.height() < 48 / 4);
        Screens.tap(find(root, v -> Integer.valueOf(1).equals(v.getTag())));
        Rect square = crop.getOriginalRect();
        assertTrue(square.toString(), square.width() > 0 && Math.abs(square.width() - square.height()) <= 1
                && square.left >= 0 && square.top >= 0 && square.right <= 64 && square.bottom <= 48);
    }

    /** With the history full, each confirmed edit (as the editor adds it, the oldest making way) still gets a file
     *  index of its own, so it does not overwrite the previous edit's photo. */
    @Test
    public void aFullHistoryGivesEachNewEditItsOwnFile() {
        ActionInfoManager history = new ActionInfoManager("history");
        for (int i = 0; i <= ActionInfoManager.getMaxActionCount() + 1; i++) {
            int last = history.currentAction == null ? -1 : history.currentAction.getFileIndex();
            history.addAction(ActionInfo.newAction(), null);
            if (history.isMaxActions()) history.removeActionAtFirstIndex();
            assertNotEquals(last, history.currentAction.getFileIndex());
        }
    }
}
