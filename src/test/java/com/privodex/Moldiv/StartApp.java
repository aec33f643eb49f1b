package com.privodex.Moldiv;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.StoreStandIn;
import com.privodex.support.Screens;
import com.privodex.Moldiv.intro.IntroActivity;
import com.privodex.Moldiv.intro.manager.IntroViewManager;
import com.privodex.Moldiv.others.Common;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric, as the host runs it: the Application from the manifest, then the
 * package's MAIN/LAUNCHER intent, following each activity the app starts (on the intro, the user pages to the
 * last page and taps start); the update check reads a stand-in store page (StoreStandIn) naming an older
 * version. Run: mvn -q test-compile surefire:test -Dtest=StartApp
 * Writes target/start/{first,second}-launch.txt (activity chain and the last screen's view tree) and .png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {

    private static StoreStandIn storePage;

    @BeforeClass
    public static void startStoreStandIn() throws Exception {
        storePage = new StoreStandIn("0.0.1");
    }

    @AfterClass
    public static void stopStoreStandIn() throws Exception {
        storePage.close();
    }

    @Test
    public void start() throws Exception {
        File dir = new File("target/start");
        dir.mkdirs();
        report(launch(), new File(dir, "first-launch"));
        report(launch(), new File(dir, "second-launch"));
        // The application's start reads the store page on its own thread.
        idleUntil(() -> !storePage.requests.isEmpty());
    }

    /** Launches the app from its launcher intent and follows the started activities; returns chain + last. */
    public static List<Activity> launch() {
        setUpNativeGraphics();
        // The app's heap limit, read by the Application from Runtime.maxMemory, is here the test JVM's (3 GB): the
        // device the host plays gives an app a phone's 256 MB, which sizes the collage items for its screen.
        Common.MAX_MEMORY = 256;
        // Robolectric answers "removed" for the shared storage state, which a phone has mounted: the collage slot
        // menu's Album and Camera check it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> chain = new ArrayList<>();
        while (next != null && next.getComponent() != null && chain.size() < 8) {
            Activity activity;
            try {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            chain.add(activity);
            idle();
            if (activity instanceof IntroActivity) {
                IntroViewManager intro = IntroViewManager.getManager();
                // The user swipes to the last page (a swipe that lands while the pager still settles only stops it).
                View pager = intro.getViewPager();
                for (int swipe = 0; swipe < 20 && intro.getViewPager().getCurrentItem() < intro.getViewPagerAdapter().getCount() - 1; swipe++) {
                    Screens.drag(pager.getRootView(), pager.getWidth() * 0.9f, pager.getHeight() / 2f, -pager.getWidth() * 0.7f, 0);
                }
                idle();
                Screens.tap(intro.getCircleView());
                idle();
            }
            next = shadowOf(app).getNextStartedActivity();
        }
        return chain;
    }

    /**
     * Robolectric's native graphics set up their JNI constants once, at first use, through a JNIEnv kept in one
     * global: threads coming at once the first time swap each other's JNIEnv and the JVM aborts ("JniConstants:
     * Class not found"). The app's thumbnail threads do (home, gallery, picker): set them up first, on this thread.
     */
    public static void setUpNativeGraphics() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Lets background threads run for the given real time while the main looper keeps up. */
    static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background threads run, the main looper keeping up, until the condition holds (at most 10 s); then idles. */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) idle(100);
        idle();
    }

    static void report(List<Activity> chain, File base) throws Exception {
        Activity last = chain.get(chain.size() - 1);
        try (PrintWriter out = new PrintWriter(base.getPath() + ".txt")) {
            for (Activity a : chain) out.println("activity " + a.getClass().getName());
            tree(last.getWindow().getDecorView(), "", out);
        }
        View root = last.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(base.getPath() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    static void tree(View v, String indent, PrintWriter out) {
        out.println(indent + v.getClass().getName() + ((v.getId() >>> 24) == 0x7f ? " #" + v.getResources().getResourceEntryName(v.getId()) : "") + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tree(((ViewGroup) v).getChildAt(i), indent + "  ", out);
        }
    }
}
