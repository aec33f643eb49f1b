package com.privodex.Moldiv.edit;

import static org.junit.Assert.assertEquals;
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
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalPayment;
import com.privodex.Moldiv.edit.action.filter.FilterController;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.main.sub.HorizontalListView;
import com.privodex.Moldiv.main.text.TextEditButton;
import com.privodex.aimg.edit.action.ActionController;
import com.privodex.aimg.edit.action.model.ActionType;
import com.privodex.aimg.edit.action.view.BottomMenuBar;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.function.text.TextViewManager;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.ui.SeekBar;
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
import java.util.function.Consumer;

/** Job 3: one photo from the gallery through the editor's tools, each confirmed with the tool's OK button. */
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
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(90, 120, 160));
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
        ((BottomMenuBar) find(activity.getWindow().getDecorView(), v -> v instanceof BottomMenuBar)).okButton.performClick();
        idle(2500);
    }

    /** Opens the tool from the editor, lets the test set it, then taps the tool's OK button. */
    public static ActionController apply(PhotoEditActivity activity, ActionType type, Consumer<ActionController> set) throws Exception {
        activity.photoEditor.presentActionController(type);
        idle(1500);
        ActionController controller = activity.photoEditor.getActionController();
        set.accept(controller);
        idle(500);
        tapOk(activity);
        return controller;
    }

    @After
    public void notPremium() {
        GlobalPayment.clearOwned("moldiv.iap002.effect");
        GlobalPayment.clearOwned(GlobalPayment.getPremiumNormalKey());
    }

    @Test
    public void editOnePhoto() throws Exception {
        PhotoEditActivity activity = open();

        // brightness +0.5 raises the pixel
        int start = centre(activity);
        apply(activity, ActionType.EXPOSURE, c -> ((SeekBar) c.getSeekBarAtIndex(0)).setValue(0.5f));
        int bright = centre(activity);
        assertTrue(Color.blue(bright) > Color.blue(start) + 10);

        // a premium filter: OK shows the subscription screen and keeps the photo
        PresetFilter pencil = FilterService.getService().themes.get(1).filters.get(0);
        assertTrue(pencil.premium);
        ActionController filter = apply(activity, ActionType.FILTER, c -> ((FilterController) c).onFilterQuickItemClicked(null, pencil));
        assertSame(filter, activity.photoEditor.getActionController());
        assertNotNull(find(activity.getWindow().getDecorView(), v -> v instanceof SubscriptionLayout));
        assertEquals(bright, centre(activity));
        // ...the user becomes premium (the test's own call) and OK applies the colour pencil: a flat colour turns pale
        activity.onBackPressed();
        idle(1000);
        GlobalPayment.changeOwned(true, filter.getInAppKey(), null);
        tapOk(activity);
        assertNull(activity.photoEditor.getActionController());
        int pencilled = centre(activity);
        assertTrue(Integer.toHexString(bright) + " " + Integer.toHexString(pencilled), Color.red(pencilled) > Color.red(bright) + 40);

        // rotate right turns 64 x 48 into 48 x 64, crop 1:1 makes it square
        int w = preview(activity).getWidth(), h = preview(activity).getHeight();
        apply(activity, ActionType.ROTATE, c -> find(activity.getWindow().getDecorView(), v -> v.getTag() == StraightenLayout.StraightenType.RotateRight).performClick());
        assertEquals(h, preview(activity).getWidth());
        assertEquals(w, preview(activity).getHeight());
        apply(activity, ActionType.CROP, c -> find(activity.getWindow().getDecorView(), v -> Integer.valueOf(1).equals(v.getTag())).performClick());
        assertEquals(preview(activity).getWidth(), preview(activity).getHeight());

        // text: the tool opens the keyboard on a new item; HELLO typed into its field, coloured with the second colour
        // of the colour tab (black) and applied with the check button darkens the middle of the photo only
        deviceFontsAndKeyboard(activity);
        View root = activity.getWindow().getDecorView();
        Bitmap plain = preview(activity).copy(Bitmap.Config.ARGB_8888, false);
        find(root, v -> v.getTag() == ActionType.TEXT).performClick();
        idle(3000);
        ((EditText) find(root, v -> v instanceof EditText)).append("HELLO");
        idle(500);
        find(root, v -> v.getTag() == TextViewManager.TabMenuType.COLOR).performClick();
        idle(500);
        find(root, v -> v instanceof TextEditButton && Integer.valueOf(1).equals(v.getTag())).performClick();
        idle(500);
        touch(find(root, v -> v instanceof ImageView && v.getParent() instanceof TextViewManager && v.getX() > 0 && v.getY() == 0));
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

    /** A finger put down and lifted on the view's centre. */
    static void touch(View v) {
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
    }

    /** A sticker of category 4, where premium categories start: OK shows the subscription screen for a user who is not
     *  premium; after the test's own call makes the user premium, OK draws the flower in the centre. */
    @Test
    public void premiumStickerCategory() throws Exception {
        PhotoEditActivity activity = open();
        View root = activity.getWindow().getDecorView();
        find(root, v -> v.getTag() == ActionType.STICKER).performClick();
        idle(1500);
        // the first button of the tool's function bar opens the sticker categories
        ((ViewGroup) find(root, v -> v instanceof RelativeLayout && ((ViewGroup) v).getChildAt(0) instanceof ImageView
                && ((ViewGroup) v.getParent()).getChildCount() == 1)).getChildAt(0).performClick();
        idle(1500);
        AdapterView<?> categories = (AdapterView<?>) find(root, v -> v instanceof HorizontalListView);
        categories.performItemClick(categories.getChildAt(4), 4, 4);
        AdapterView<?> stickers = (AdapterView<?>) find(root, v -> v instanceof GridView);
        stickers.performItemClick(stickers.getChildAt(0), 0, 0);
        idle(1500);
        tapOk(activity);
        assertNotNull(activity.photoEditor.getActionController());
        assertNotNull(find(root, v -> v instanceof SubscriptionLayout));
        activity.onBackPressed();
        idle(1000);
        GlobalPayment.changeOwned(true, GlobalPayment.getPremiumNormalKey(), null);
        tapOk(activity);
        assertNull(activity.photoEditor.getActionController());
        int flower = centre(activity);
        assertTrue(Integer.toHexString(flower), Color.red(flower) > 200 && Color.blue(flower) < 110);
    }

    @Test
    public void cancelKeepsThePhoto() throws Exception {
        PhotoEditActivity activity = open();
        int start = centre(activity);
        find(activity.getWindow().getDecorView(), v -> v.getTag() == ActionType.EXPOSURE).performClick();
        idle(1500);
        ((SeekBar) activity.photoEditor.getActionController().getSeekBarAtIndex(0)).setValue(0.8f);
        ((BottomMenuBar) find(activity.getWindow().getDecorView(), v -> v instanceof BottomMenuBar)).cancelButton.performClick();
        idle(1500);
        assertNull(activity.photoEditor.getActionController());
        assertEquals(start, centre(activity));
    }
}
