/*
 * Extends the AndroidX FileProvider and pairs files under GlobalControl's temp and store folders
 * with a file URI and a content URI. register resets a legacy folder in the app cache at startup.
 * Each path helper builds a File, and Uris.getUrisFromFile turns it into both URI forms.
 */
package com.privodex.global;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class GlobalFileProvider extends FileProvider {
    private final static String TAG = "GlobalFileProvider";

    /*
        Register
     */

    public static void register(Application application) {
        String legacyPath = application.getCacheDir().getPath() + "/legacy";
        File legacyPathFile = new File(legacyPath);
        if (legacyPathFile.exists()) {
            // delete removes only a file or an empty directory, so a non-empty legacy folder
            // survives and mkdirs then does nothing.
            legacyPathFile.delete();
        }

        if (!legacyPathFile.exists()) {
            legacyPathFile.mkdirs();
        }
    }

    /*
        Uris
     */

    public static class Uris {
        public Uri fileUri;
        public Uri contentUri;

        public static Uris getUrisFromFile(Context context, File file) {
            Uris uris = new Uris();

            uris.fileUri = Uri.fromFile(file);

            // From API 24 the content URI uses the authority packageName + ".file", which must
            // match a provider declared in the manifest or FileProvider throws. Older versions
            // reuse the file URI as the content URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uris.contentUri = FileProvider.getUriForFile(context,
                        context.getApplicationInfo().packageName + ".file", file);
            } else {
                uris.contentUri = uris.fileUri;
            }

            return uris;
        }
    }

    /*
        Cache Files
     */

    public static Uris getCacheUris(Context context, String filename) {
        Uris uris = Uris.getUrisFromFile(context, new File(getCacheFilePath(filename)));
        return uris;
    }

    public static String getCacheFilePath(String filename) {
        return GlobalControl.getTempPath() + "/provider/" + filename;
    }

    public static Uris getCacheUrisFromFilePath(Context context, String filepath) {
        // A plain substring test: any path containing tempPath + "/provider/" anywhere qualifies,
        // and other paths return null.
        if (filepath.contains(GlobalControl.getTempPath() + "/provider/")) {
            return Uris.getUrisFromFile(context, new File(filepath));
        }
        return null;
    }

    /*
        Files
     */

    public static Uris getUris(Context context, String filename) {
        Uris uris = Uris.getUrisFromFile(context, new File(getFilePath(filename)));
        return uris;
    }

    public static String getFilePath(String filename) {
        return GlobalControl.getStorePath() + "/" + filename;
    }

    public static Uris getUrisFromFilePath(Context context, String filepath) {
        // Paths that do not contain the store path return null.
        if (filepath.contains(GlobalControl.getStorePath())) {
            return Uris.getUrisFromFile(context, new File(filepath));
        }
        return null;
    }
}
