package com.privodex.Moldiv.collage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.StartApp;
import com.privodex.Moldiv.collage.edit.EditActivity;
import com.privodex.Moldiv.gallery.GalleryActivity;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.main.home.HomeView;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.support.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

/** Job 6: collage and magazine from home through the layout list and the gallery to the collage editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void endProcess() {
        GlobalContext.unregister();
    }

    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private Activity next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity home(String command) {
        shadowOf(app).grantPermissions(GlobalControl.getPermissionsForReadImage());
        List<Activity> chain = StartApp.launch();
        HomeView home = find(chain.get(chain.size() - 1).getWindow().getDecorView(), HomeView.class);
        home.homeEvented(home, command, null);
        idle();
        return next();
    }

    private static void tap(AdapterView<?> list, int position) {
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(child, position, list.getItemIdAtPosition(position));
        idle();
    }

    @Test
    public void collageLayoutFilledWithThreePhotosFromTheGalleryOpensInTheEditor() throws Exception {
        Screens.insertJpegs(Color.RED, Color.GREEN, Color.BLUE);
        // The user has seen the collage tutorial (its layout is not among the resources).
        GlobalPreferences.getSharedPreferences(app).edit().putBoolean("collage", true).commit();
        Activity collage = home("collage");
        assertTrue(collage instanceof CollageActivity);
        assertEquals(180, LayoutManager.sharedInstance().numberOfLayout());

        GridView firstPage = find(collage.findViewById(R.id.mainFrameViewPager), GridView.class);
        tap(firstPage, 6);
        assertEquals(Layout.LayoutType.Collage, LayoutManager.sharedInstance().layoutAt(6).getType());
        Activity gallery = next();
        assertTrue(gallery instanceof GalleryActivity);

        tap((AdapterView<?>) gallery.findViewById(R.id.folder_listview), 1);
        GridView photos = gallery.findViewById(R.id.photo_gridview);
        photos.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        photos.layout(0, 0, 480, 800);
        Screens.idle(500);
        for (int i = 0; i < 3; i++) tap(photos, i);
        gallery.findViewById(R.id.cell_apply_button).performClick();
        idle();

        Activity edit = next();
        assertTrue(edit instanceof EditActivity);
        SlotManager slots = SlotManager.sharedInstance();
        assertEquals(3, slots.countImageFilledSlot());
        for (int i = 0; i < 3; i++) assertNotNull(ImageManager.sharedInstance().getImage(slots.getSlot(i).getImageKey()));
    }

    @Test
    public void premiumMagazineIsHeldBackUntilTheFramePackIsBoughtThenOpensInTheEditor() {
        Activity collage = home("magazine");
        ViewGroup items = (ViewGroup) ((ViewGroup) collage.findViewById(R.id.staggered_gridview)).getChildAt(0);
        assertEquals(100, items.getChildCount());

        items.getChildAt(3).performClick();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        GlobalPayment.changeOwned(true, "moldiv.iap001.frame", null);
        items.getChildAt(3).performClick();
        idle();
        assertTrue(next() instanceof EditActivity);
        assertEquals("magazine-4", LayoutManager.sharedInstance().getCurrentLayout().getName());
    }
}
