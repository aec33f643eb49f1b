package com.privodex.support.web;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Builds the URLs of downloadable content from the registered host, and their cache keys.
 */
public class WebFeature {

    private static String hostPath;

    public static void registerHostPath(String path) {
        hostPath = path;
    }

    public static URL cacheURL(String subPath) throws MalformedURLException {
        return new URL(hostPath + "/" + subPath);
    }

    /**
     * The last path segment up to its first dot, so ".../a/thumb.zip" gives "thumb".
     */
    public static String cacheKeyFromURL(URL url) {
        String[] segments = url.getPath().split("/");
        return segments[segments.length - 1].split("\\.")[0];
    }
}
