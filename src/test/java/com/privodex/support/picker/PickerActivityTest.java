/*
 * Drives the video editor's clip picker under Robolectric with native graphics. Photos are
 * inserted into a fake MediaStore and the picker activity is built; the test waits until the
 * grid's thumbnails load, then taps grid items, the OK button, the preview button or the delete
 * corners. It checks the started intents, the editor's clip track and PickerService's selection.
 * The picker field is set by openPicker or by the denial test and read by the helpers, so those
 * must run first. The static openEditorOnPickedPhoto reuses the same steps on an instance it
 * builds itself. Two tests check threads: the order strip auto-scrolls on the main thread, and
 * picked assets load off the caller's thread.
 */
package com.privodex.support.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.Moldiv.StartApp;
import com.privodex.aimg.engine.GlideApp;
import com.privodex.av.edit.EditActivity;
import com.privodex.av.edit.EditorBase;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.support.Screens;
import com.privodex.support.picker.ui.PickerGridItemLayout;
import com.privodex.support.picker.ui.PickerPreviewItemLayout;
import com.privodex.support.picker.ui.order.PickerOrderLayout;
import com.privodex.support.picker.ui.order.ui.PickerOrderItemLayout;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.order.gesture.OrderAutoScrollHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Video editor: the clip picker lists the device's photos; the picked ones, on OK, open the video editor as its clips. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostOsShadow.class)
public class PickerActivityTest {

    /**
     * Robolectric gives each test a new application. This is read when the instance is built, so
     * an instance made by openEditorOnPickedPhoto gets the current one.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PickerActivity picker;
    /**
     * Filled by insertPhotos; its length is the grid count loadedGrid waits for.
     */
    private Uri[] photos;

    @Before
    public void freshProcess() throws Exception {
        // Points the process-wide registrations at this test's application and data directories.
        Screens.freshProcess();
        StartApp.setUpNativeGraphics();
        // With the Choreographer paused, frame callbacks run as the main looper's clock is
        // advanced, by Screens.idle or tap, rather than at once.
        ShadowChoreographer.setPaused(true);
    }

    /** Image loads still running when a test ends would read after the host has dropped the media store. */
    @After
    public void stopImageLoads() {
        GlideApp.tearDown();
    }

    /** The picker on two photos made for the run, once its grid has loaded; returns the grid's items. */
    private List<PickerGridItemLayout> openPicker() throws Exception {
        // Both permissions are granted before the activity is built, so its setup loads the grid
        // instead of asking, as the denial test does.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        insertPhotos();
        // setup() takes the activity through create, start and resume.
        picker = Robolectric.buildActivity(PickerActivity.class, new Intent(app, PickerActivity.class)).setup().get();
        return loadedGrid();
    }

    /** Two photos made for the run. */
    private void insertPhotos() throws Exception {
        // What the device's media provider fills in from the file, and the picker's queries select by; the grid
        // lists the newest first, and the provider stamps each insert with its second: photos[0] is made newest.
        photos = Screens.insertJpegs(Color.RED, Color.BLUE);
        for (int i = 0; i < photos.length; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            values.put(MediaStore.MediaColumns.SIZE, 1000);
            // Both photos go into the same bucket, which fits the gallery tests' single-album
            // setup.
            values.put(MediaStore.MediaColumns.BUCKET_ID, 1);
            // photos[0] gets 2000 and photos[1] gets 1999, so photos[0] is the newest and comes
            // first in the grid.
            values.put(MediaStore.MediaColumns.DATE_ADDED, 2000 - i);
            app.getContentResolver().update(photos[i], values, null, null);
        }
    }

    /** The picker's grid items, once their thumbnails have loaded. */
    private List<PickerGridItemLayout> loadedGrid() throws Exception {
        // The grid's MediaStore query and its thumbnails load in the background.
        StartApp.idleUntil(() -> Screens.views(picker.getWindow().getDecorView(), PickerGridItemLayout.class).stream().filter(PickerGridItemLayout::isThumbnailLoaded).count() == photos.length);
        // Searched again after the wait; the items come in tree order.
        return Screens.views(picker.getWindow().getDecorView(), PickerGridItemLayout.class);
    }

    /** The test host's run: the picker on two photos, the first picked and OK tapped; the editor the host then starts. */
    public static EditActivity openEditorOnPickedPhoto() throws Exception {
        PickerActivityTest test = new PickerActivityTest();
        // Of the @Before steps, only setUpNativeGraphics is run here: no Screens.freshProcess and
        // no paused Choreographer.
        StartApp.setUpNativeGraphics();
        return test.pickAndOpenEditor(test.openPicker());
    }

    private EditActivity pickAndOpenEditor(List<PickerGridItemLayout> items) throws Exception {
        // The first grid item is photos[0], the newest.
        Screens.tap(items.get(0));
        Screens.idle(500);
        // The cast reaches the picker's OK button on the order layout.
        Screens.tap(((PickerOrderLayout) picker.getRootLayout().getOrderLayout()).getPickerOkButton());
        Screens.idle(500);
        // Robolectric only records the start, so the editor is built below from the recorded
        // intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, next).setup().get();
        Screens.idle(500);
        return editor;
    }

    @Test
    public void picksPhotosAndOpensTheEditorWithThem() throws Exception {
        List<PickerGridItemLayout> items = openPicker();
        assertEquals(2, items.size());
        EditActivity editor = pickAndOpenEditor(items);
        // The editor's first fragment holds the clip track.
        EditorBase base = (EditorBase) editor.getSupportFragmentManager().getFragments().get(0);
        assertEquals(1, base.getTrack().getClips().size());
        // One clip whose asset id is the id of photos[0], the item tapped first.
        assertEquals(ContentUris.parseId(photos[0]), ((AssetClip) base.getTrack().getClips().get(0)).getAsset().id);
    }

    @Test
    public void aUserWhoDeniesStorageAndThenAllowsItInTheSettingsGetsThePhotos() throws Exception {
        // No permissions are granted here, so building the picker makes it request them.
        insertPhotos();
        // The user has denied storage before, so the picker asks again; the user denies once more.
        for (String permission : new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}) {
            // A rationale of true is what marks an earlier denial.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        picker = Robolectric.buildActivity(PickerActivity.class, new Intent(app, PickerActivity.class)).setup().get();
        // The request the picker made during setup.
        ShadowActivity.PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The callback is called directly with every requested permission denied.
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        // The app's own page in the settings opens; there the user allows storage and comes back.
        ShadowActivity.IntentForResult settings = shadowOf(picker).getNextStartedActivityForResult();
        // The denial opens the app's own details page in the settings, for a result.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        // Granted before the result comes back, as if the user allowed storage there.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // The result is CANCELED, and the grid is still expected to load, so the permission check
        // on return does not go by the result code.
        shadowOf(picker).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        // Both thumbnails load once the settings page returns.
        assertEquals(2, loadedGrid().stream().filter(PickerGridItemLayout::isThumbnailLoaded).count());
    }

    @Test
    public void previewOpensOnTheTappedPhoto() throws Exception {
        // The second item, photos[1], so the preview's position has to be 1 rather than the
        // default 0.
        Screens.tap(openPicker().get(1).getPreviewButton());
        Intent preview = shadowOf(app).getNextStartedActivity();
        PickerPreviewActivity activity = Robolectric.buildActivity(PickerPreviewActivity.class, preview).setup().get();
        // The preview shows a page for every photo, not only the tapped one.
        StartApp.idleUntil(() -> Screens.views(activity.getWindow().getDecorView(), PickerPreviewItemLayout.class).size() == photos.length);
        assertEquals(1, preview.getIntExtra("selected_asset_position", -1));
        assertEquals(2, Screens.views(activity.getWindow().getDecorView(), PickerPreviewItemLayout.class).size());
    }

    @Test
    public void aSecondPickedPhotoDeletedWhileTheFirstLeavesIsDeletedToo() throws Exception {
        List<PickerGridItemLayout> items = openPicker();
        Screens.tap(items.get(0));
        // Both photos are picked, so two order items appear.
        Screens.tap(items.get(1));
        Screens.idle(500);
        // Each picked photo is selected, then its delete corner tapped; the second while the first still animates out.
        for (PickerOrderItemLayout picked : Screens.views(picker.getWindow().getDecorView(), PickerOrderItemLayout.class)) {
            Screens.tap(picked);
            // The second ConstraintLayout in tree order under the order item is the delete corner
            // that is tapped.
            Screens.tap(Screens.views(picked, ConstraintLayout.class).get(1));
        }
        // Two seconds let both removal animations finish before the checks.
        Screens.idle(2000);
        assertEquals(0, PickerService.service().selectedItemList.size());
        assertEquals(0, Screens.views(picker.getWindow().getDecorView(), PickerOrderItemLayout.class).size());
    }

    @Test
    public void theOrderStripScrollsItselfOnTheUiThreadDuringADragAtItsEdge() throws Exception {
        // A plain activity hosts the strip alone, with no picker.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Thread> scrollThreads = new CopyOnWriteArrayList<>();
        HorizontalScrollView strip = new HorizontalScrollView(activity) {
            @Override
            public void scrollTo(int x, int y) {
                // Records the thread of every scroll the helper makes.
                scrollThreads.add(Thread.currentThread());
                super.scrollTo(x, y);
            }
        };
        View items = new View(activity);
        // The content is far wider than the window, so the strip has room to scroll right.
        items.setMinimumWidth(5000);
        strip.addView(items);
        activity.setContentView(strip);
        // Lets the strip be laid out before the auto-scroll starts.
        Screens.idle(100);
        OrderAutoScrollHelper autoScroll = new OrderAutoScrollHelper(strip);
        autoScroll.startAutoScroll(OrderAutoScrollHelper.State.RIGHT);
        // About 300 ms of real time while the main looper runs, so scrolls from any thread are
        // recorded.
        Screens.idle(300);
        autoScroll.stopAutoScroll();
        // The set must be exactly the main thread, so the test also fails if no scroll was
        // recorded.
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), new HashSet<>(scrollThreads));
    }

    @Test
    public void thePickedPhotosLoadOffTheCallersThread() throws Exception {
        // A photo is picked first, so the selection has an asset to load.
        Screens.tap(openPicker().get(0));
        Screens.idle(500);
        List<Thread> loadThreads = new CopyOnWriteArrayList<>();
        // The callback only records which thread it ran on.
        PickerService.service().loadAssetItemList(picker, (service, assets) -> loadThreads.add(Thread.currentThread()));
        // Waits until the callback has run at least once.
        StartApp.idleUntil(() -> !loadThreads.isEmpty());
        assertNotEquals(Thread.currentThread(), loadThreads.get(0));
    }
}
