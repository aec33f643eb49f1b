package com.privodex.support.web;

import android.content.Context;

import java.io.File;

/**
 * Paths inside the web cache: one directory per cache key under the app's files directory.
 */
public class WebCacheString {

    private static String rootPath;

    public static void initialize(Context context) {
        rootPath = context.getFilesDir().getPath() + "/WebCache";
    }

    public static String rootPath() {
        return rootPath;
    }

    public static String directoryPath(String cacheKey) {
        return rootPath + "/" + cacheKey;
    }

    /**
     * Null while the file is not in the cache.
     */
    public static String filePath(String cacheKey, String fileName) {
        File file = new File(directoryPath(cacheKey), fileName);
        return file.exists() ? file.getPath() : null;
    }
}
