/*
 * Starts the base test activity through Robolectric's full create, start and resume cycle, then
 * checks two side effects: its default storage path exists as a directory, and the last permission
 * request asked for read and then write external storage.
 */
package com.privodex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The test-screen base makes its folder and asks for storage access. */
@RunWith(RobolectricTestRunner.class)
public class AppTestActivityTest {

    @Test
    public void opensWithItsTestFolderAndAsksForStorageAccess() {
        // setup() drives the activity to resumed, so the folder and the permission request have to
        // exist by the time get() returns.
        AppTestActivity activity = Robolectric.buildActivity(AppTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppTestActivity.class)).setup().get();

        assertTrue(new File(AppTestActivity.defaultStoragePath()).isDirectory());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
