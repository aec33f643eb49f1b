package com.privodex.Moldiv.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalPayment;
import com.privodex.Moldiv.edit.action.design.sticker.StickerController;
import com.privodex.Moldiv.edit.action.filter.FilterController;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.aimg.edit.action.ActionController;
import com.privodex.aimg.edit.action.model.ActionType;
import com.privodex.aimg.edit.action.view.BottomMenuBar;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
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

        // a sticker (first of the first category) drawn onto the photo
        Bitmap plain = preview(activity).copy(Bitmap.Config.ARGB_8888, false);
        apply(activity, ActionType.STICKER, c -> ((StickerController) c).onStickerCategoryItemClicked(0, 0));
        Bitmap stickered = preview(activity);
        int changed = 0;
        for (int y = 0; y < stickered.getHeight(); y++) for (int x = 0; x < stickered.getWidth(); x++) if (stickered.getPixel(x, y) != plain.getPixel(x, y)) changed++;
        assertTrue(changed > 0);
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
