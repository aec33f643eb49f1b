/*
 * Builds file and content URIs for files in the app's temp "provider" folder and its store folder,
 * and recreates a "legacy" directory in the cache dir. The path helpers join GlobalControl's temp
 * or store path with a file name. The ...FromFilePath variants return null unless the path
 * contains the matching root. Uris.getUrisFromFile pairs a file Uri with a FileProvider content
 * Uri whose authority is the package name plus ".file".
 */
package com.privodex;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class GlobalFileProvider extends FileProvider {

    private final static String TAG = "GlobalFileProvider";

    /**
     * Get Uri
     */
    public static String getCacheFilePath(String filename) {
        return GlobalControl.getTempPath() + "/provider/" + filename;
    }

    public static Uris getCacheUris(Context context, String filename) {
        return Uris.getUrisFromFile(context, new File(getCacheFilePath(filename)));
    }

    public static Uris getCacheUrisFromFilePath(Context context, String filePath) {

        // This is a substring test, not a prefix test: any path containing the temp path followed
        // by "/provider/" passes, and all others return null.
        if (filePath.contains(GlobalControl.getTempPath() + "/provider/")) {
            return Uris.getUrisFromFile(context, new File(filePath));
        }

        return null;
    }

    public static String getFilePath(String filename) {
        return GlobalControl.getStorePath() + "/" + filename;
    }

    public static Uris getUris(Context context, String filename) {
        return Uris.getUrisFromFile(context, new File(getFilePath(filename)));
    }

    public static Uris getUrisFromFilePath(Context context, String filePath) {

        // Matches on the store path alone, with no trailing slash, so any path containing that
        // text is accepted.
        if (filePath.contains(GlobalControl.getStorePath())) {
            return Uris.getUrisFromFile(context, new File(filePath));
        }

        return null;
    }

    /**
     * Get Uris Model
     */
    public static class Uris {
        public Uri fileUri = null;
        public Uri contentUri = null;

        public static Uris getUrisFromFile(Context context, File file) {
            Uris uris = new Uris();
            uris.fileUri = Uri.fromFile(file);
            // FileProvider.getUriForFile throws IllegalArgumentException if no provider is
            // registered under this authority or the file lies outside its configured paths.
            uris.contentUri = FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".file", file);
            return uris;
        }
    }

    public static void register() {

        String provider = GlobalContext.context().getCacheDir().getPath() + "/legacy";
        File providerFile = new File(provider);

        // File.delete removes a plain file or an empty directory but fails on a non-empty one. In
        // that case exists stays true and mkdirs is skipped, leaving the old contents.
        if (providerFile.exists()) providerFile.delete();

        if (!providerFile.exists()) providerFile.mkdirs();
    }

}
