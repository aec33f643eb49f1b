/*
 * Tracks downloads per cache key in a shared, locked map of listener lists. The first request for
 * a key starts a background task that clears the key's directory, streams the URL into a file
 * named after its last path segment, unzips zip files and then writes the expiry stamp. Progress
 * and the final result are posted to the main thread with a copy of the listener list. A failure
 * deletes the partial directory before the listeners are told.
 */
package com.privodex.support.web;

import com.privodex.app.AppThread;
import com.privodex.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads content into WebCacheString's directory for its cache key; a zip is extracted there.
 * The "expired.timestamp" file is written last: it marks a complete entry and holds the time after
 * which clearExpiredCachces removes it. Listeners are called on the main thread.
 */
public class WebCache {

    private static final String TIMESTAMP_FILE = "expired.timestamp";
    /**
     * Thirty days, or 2,592,000,000 ms. The L suffix keeps the product in long, because this
     * exceeds the int maximum of 2,147,483,647.
     */
    private static final long EXPIRE_MILLIS = 30L * 24 * 60 * 60 * 1000;

    public interface WebCacheRequestListener {
        void webCacheRequestProgress(String cacheKey, double progress);
        void webCacheRequestCompleted(String filePath, String cacheKey);
        void webCacheRequestFailed(URL url, String cacheKey, Exception exception);
    }

    /**
     * Requests in flight by cache key; a second request for the same key joins the first.
     */
    private static final Map<String, List<WebCacheRequestListener>> requests = new HashMap<>();

    /**
     * Must run after WebCacheString.initialize, which sets the root path.
     */
    public static void initialize() {
        new File(WebCacheString.rootPath()).mkdirs();
    }

    public static boolean existCacheKey(String cacheKey) {
        // Only a finished entry has the stamp, so a directory still downloading, or left by a
        // failure, reads as absent here. existCachePath checks a single file regardless.
        return new File(WebCacheString.directoryPath(cacheKey), TIMESTAMP_FILE).exists();
    }

    public static boolean existCachePath(String cacheKey, String fileName) {
        return new File(WebCacheString.directoryPath(cacheKey), fileName).exists();
    }

    public static void deleteCacheDirectory(String cacheKey) {
        deleteRecursive(new File(WebCacheString.directoryPath(cacheKey)));
    }

    public static void clearExpiredCachces() {
        File[] directories = new File(WebCacheString.rootPath()).listFiles();
        // listFiles gives null when the root is missing or cannot be read.
        if (directories == null) {
            return;
        }
        // A missing or unreadable stamp reads as 0, so such a directory is always older than now
        // and gets removed.
        long now = System.currentTimeMillis();
        for (File directory : directories) {
            // Entries without a timestamp were never completed.
            if (readExpireTime(new File(directory, TIMESTAMP_FILE)) < now) {
                deleteRecursive(directory);
            }
        }
    }

    public static void requestDownloadCache(final URL url, final String cacheKey, WebCacheRequestListener listener) {
        // The first request for a key creates the list and goes on to start the download. Later
        // requests only join the list and return.
        synchronized (requests) {
            List<WebCacheRequestListener> listeners = requests.get(cacheKey);
            if (listeners != null) {
                listeners.add(listener);
                return;
            }
            listeners = new ArrayList<>();
            listeners.add(listener);
            requests.put(cacheKey, listeners);
        }

        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    String directoryPath = download(url, cacheKey);
                    finish(cacheKey, directoryPath, null, url);
                } catch (Exception e) {
                    // The directory has no stamp yet, so it is removed whole before the failure
                    // reaches the listeners.
                    deleteCacheDirectory(cacheKey);
                    finish(cacheKey, null, e, url);
                }
            }
        }, AppThread.Type.NEW);
    }

    private static String download(URL url, final String cacheKey) throws Exception {
        File directory = new File(WebCacheString.directoryPath(cacheKey));
        // Clears any older content for the key so that old and new files never mix.
        deleteRecursive(directory);
        directory.mkdirs();

        // The file takes the last path segment: ".../a/thumb.zip" is saved as "thumb.zip".
        String[] segments = url.getPath().split("/");
        File file = new File(directory, segments[segments.length - 1]);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode() + " " + url);
            }
            // The length is -1 when the server does not send it; then no progress is reported.
            final long length = connection.getContentLengthLong();
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[16384];
                long total = 0;
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    total += count;
                    if (length > 0) {
                        // For example, 8192 of 32768 bytes gives 0.25. Each chunk posts its own
                        // main-thread task.
                        final double progress = (double) total / length;
                        progress(cacheKey, progress);
                    }
                }
            }
        } finally {
            connection.disconnect();
        }

        if (file.getName().toLowerCase().endsWith(".zip")) {
            ZipUtil.unzip(file.getPath(), true);
        }

        // Written only after the download and unzip succeed. writeLong stores the 8 bytes that
        // readExpireTime reads back.
        try (RandomAccessFile timestamp = new RandomAccessFile(new File(directory, TIMESTAMP_FILE), "rw")) {
            timestamp.writeLong(System.currentTimeMillis() + EXPIRE_MILLIS);
        }
        return directory.getPath();
    }

    private static void progress(final String cacheKey, final double progress) {
        final List<WebCacheRequestListener> listeners;
        synchronized (requests) {
            // The entry still exists here, because only finish removes it. Copying under the lock
            // keeps later joins from changing the list while it is iterated.
            listeners = new ArrayList<>(requests.get(cacheKey));
        }
        AppThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                for (WebCacheRequestListener listener : listeners) {
                    listener.webCacheRequestProgress(cacheKey, progress);
                }
            }
        });
    }

    private static void finish(final String cacheKey, final String filePath, final Exception exception, final URL url) {
        final List<WebCacheRequestListener> listeners;
        synchronized (requests) {
            // Removing the entry ends the joining; a later request for the key starts a new
            // download.
            listeners = requests.remove(cacheKey);
        }
        AppThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                for (WebCacheRequestListener listener : listeners) {
                    if (exception == null) {
                        listener.webCacheRequestCompleted(filePath, cacheKey);
                    } else {
                        listener.webCacheRequestFailed(url, cacheKey, exception);
                    }
                }
            }
        });
    }

    private static long readExpireTime(File file) {
        try (RandomAccessFile timestamp = new RandomAccessFile(file, "r")) {
            return timestamp.readLong();
        } catch (Exception e) {
            // A missing file or one shorter than 8 bytes counts as expired.
            return 0;
        }
    }

    /**
     * Children go first because a directory is only deleted once it is empty. listFiles is null
     * for plain files, which are deleted directly.
     */
    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
