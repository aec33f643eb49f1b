package com.privodex.support;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.Moldiv.collage.CollageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test-side helpers: a MediaStore with photos made for the run, finding views, touches, idling. */
public class Screens {

    /**
     * The host runs all tests in one process, and Robolectric makes a new application and data dirs per
     * test: points what the program registers once per process (GlobalContext, the store path, the file
     * provider's roots) at them.
     */
    public static void freshProcess() throws Exception {
        GlobalContext.unregister();
        GlobalContext.register(RuntimeEnvironment.getApplication());
        Field storePath = GlobalControl.class.getDeclaredField("defaultStorePath");
        storePath.setAccessible(true);
        storePath.set(null, null);
        GlobalControl.registerApp(GlobalFeature.getAppName());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The start's layout parse runs on its own thread; a test ending before it would leave it half done.
        CollageActivity.loadLayoutXML(RuntimeEnvironment.getApplication());
    }

    /** Sets up the media store with one 64x48 JPEG per colour, inserted in order; returns their content uris. */
    public static Uri[] insertJpegs(int... colors) throws Exception {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri[] uris = new Uri[colors.length];
        for (int i = 0; i < colors.length; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + i + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATE_ADDED, 1000 + i);
            values.put(MediaStore.Images.Media.WIDTH, 64);
            values.put(MediaStore.Images.Media.HEIGHT, 48);
            uris[i] = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (OutputStream out = resolver.openOutputStream(uris[i])) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
        return uris;
    }

    /** The shown views of the given type under root, in tree order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return found;
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** A finger down and up on the view (for views that listen to touches rather than clicks). */
    public static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * A user's tap: a finger down and up at the view's on-screen centre, sent through its window (the activity's
     * or the dialog's), so it reaches whatever view lies on top there. Fails when the view is not shown on screen.
     */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0
                || x < 0 || y < 0 || x >= window.getWidth() || y >= window.getHeight()) {
            throw new AssertionError("not on screen, cannot be tapped: " + view + " centre " + x + "," + y
                    + " window " + window.getWidth() + "x" + window.getHeight());
        }
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The user drags the screen's list, then the view's row, just far enough to bring the whole view on screen (a drag
     * past a list's end would leave its edge stretched, and the next touch would go to the list).
     */
    public static void scrollTo(View view) {
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int dy = Math.min(0, window.getHeight() - 10 - at[1] - view.getHeight()) + Math.max(0, 10 - at[1]);
        if (dy != 0) drag(window, window.getWidth() / 2f, dy < 0 ? window.getHeight() - 40 : 40, 0, dy);
        view.getLocationInWindow(at);
        int dx = Math.min(0, window.getWidth() - 10 - at[0] - view.getWidth()) + Math.max(0, 10 - at[0]);
        if (dx != 0) drag(window, window.getWidth() * (dx < 0 ? 3 : 1) / 4f, at[1] + view.getHeight() / 2f, dx, 0);
    }

    /** A finger put down on the window at x, y, moved by dx, dy over half a second and held there for another (no fling). */
    public static void drag(View window, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x + dx * Math.min(i, 10) / 10, y + dy * Math.min(i, 10) / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets background threads run for about the given real time while the main looper keeps up. */
    public static void idle(long millis) throws InterruptedException {
        for (long i = 0; i < millis; i += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
