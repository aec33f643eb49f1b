/*
 * Test-harness activity. On create it registers the application with GlobalContext, makes a test
 * folder under GlobalControl's temp path, calls onCreateBeforePermission, and then asks for
 * external storage permissions. onCreateAfterPermission runs at once if read access is already
 * granted, or later from onRequestPermissionsResult once it is. copyAsset copies a bundled asset
 * into the test folder so tests can open it by file path.
 */
package com.privodex.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.privodex.GlobalContext;
import com.privodex.GlobalControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppTestActivity extends AppLtrActivity {

    public static String defaultStoragePath() {

        return GlobalControl.getTempPath() + "/test";
    }

    public static String defaultFilePath(String filename) {

        return defaultStoragePath() + "/" + filename;
    }

    /**
     * Copies only when the target is missing, so an existing file is returned untouched. The path
     * is returned even if the copy failed, and the folder must already exist, which
     * onCreateTempDirectory provides.
     */
    public static String copyAsset(String assetName, Context context) {

        AssetManager assetManager = context.getAssets();

        String fileDestination = defaultFilePath(assetName);

        File file = new File(fileDestination);
        if(!file.exists()) {

            try (InputStream in = assetManager.open(assetName);
                 OutputStream out = new FileOutputStream(file)) {

                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at end of stream, which ends the loop.
                while((read = in.read(buffer)) > 0){
                    out.write(buffer, 0, read);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fileDestination;
    }

    /** TEST FIELDS */

    public final int PERMISSION = 1;
    /**
     * Request code used by requestForPermission. onRequestPermissionsResult handles only
     * PERMISSION (1), so a result for 128 triggers nothing.
     */
    public final int EXTERNAL_REQUEST = 128;
    public final String EXTERNAL_PERMS[] = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /** TEST METHODS */

    public boolean checkPermissions() {

        // Every permission in EXTERNAL_PERMS must be granted; the first missing one makes this
        // return false.
        for (int i = 0; i < EXTERNAL_PERMS.length; i++) {
            if (!hasPermission(EXTERNAL_PERMS[i])) return false;
        }
        return true;
    }

    private boolean hasPermission(String permission) {

        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, permission));
    }

    private void onCreateTempDirectory() {

        File file = new File(defaultStoragePath());
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    protected void onCreateBeforePermission() {
    }

    protected void onCreateAfterPermission() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalContext.register(getApplication());

        onCreateTempDirectory();

        onCreateBeforePermission();

        // onCreateAfterPermission runs either now, through this runnable, or later from
        // onRequestPermissionsResult.
        performCheckPermissions(() -> onCreateAfterPermission());
    }

    public boolean requestForPermission() {

        if (!checkPermissions()) {
            requestPermissions(EXTERNAL_PERMS, EXTERNAL_REQUEST);
            return false;
        }
        return true;
    }

    public void performCheckPermissions(Runnable runnable) {

        // Only read access decides the branch; write access is asked for but not checked here.
        if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {

            shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);

            requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION);

        } else {

            // On the request path the runnable is not kept; onRequestPermissionsResult calls
            // onCreateAfterPermission directly instead.
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case PERMISSION:

                // Uses the current grant state instead of grantResults; if read access is still
                // denied, nothing is called.
                boolean passed = hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                for (int i = 0; i < permissions.length; i++) {

                    String permission = permissions[i];

                    if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {

                        passed &= hasPermission(permission);

                    }
                }
                if (passed) {
                    onCreateAfterPermission();
                    return;
                }
                break;
        }
    }
}
