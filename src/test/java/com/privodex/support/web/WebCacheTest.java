/*
 * Robolectric test of WebFeature's URL and key helpers and of WebCache's entries under
 * files/WebCache. A file placed in an entry's directory by hand is not reported by existCacheKey
 * and is deleted by clearExpiredCachces. An entry written by requestDownloadCache from a local
 * HttpServer is still there after the clear. The test waits for the download by polling the
 * listener's result while idling the main looper.
 */
package com.privodex.support.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;

/** The web cache's paths (registered at app start): one directory per cache key; incomplete entries are cleared. */
@RunWith(RobolectricTestRunner.class)
public class WebCacheTest {

    @Test
    public void entriesLiveUnderTheKeyDirectoryAndOnlyCompletedOnesSurviveTheClear() throws Exception {
        String root = RuntimeEnvironment.getApplication().getFilesDir() + "/WebCache";
        // cacheURL puts the CDN host in front of the relative path. The cache key is the file name
        // without its extension: "heart.png" becomes "heart".
        URL url = WebFeature.cacheURL("sticker/thumb/heart.png");
        assertEquals("https://cdn.photo-host.example/sticker/thumb/heart.png", url.toString());
        assertEquals("heart", WebFeature.cacheKeyFromURL(url));

        // An interrupted entry (no timestamp) is not in the cache and goes at the next clear.
        assertEquals(root + "/heart", WebCacheString.directoryPath("heart"));
        // filePath gives null while the file is missing, even though directoryPath already names
        // the directory.
        assertNull(WebCacheString.filePath("heart", "heart.png"));
        new File(root + "/heart").mkdirs();
        assertTrue(new File(root + "/heart/heart.png").createNewFile());
        // Once the file exists, filePath returns it, yet existCacheKey on the next line still
        // answers false for the key.
        assertEquals(root + "/heart/heart.png", WebCacheString.filePath("heart", "heart.png"));
        assertFalse(WebCache.existCacheKey("heart"));
        WebCache.clearExpiredCachces();
        assertFalse(new File(root + "/heart").exists());

        // A finished download stays.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The declared length of 3 matches the three bytes written below and the file length
            // checked at the end.
            exchange.sendResponseHeaders(200, 3);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[]{1, 2, 3});
            }
        });
        server.start();
        // A one-element array lets the anonymous listener hand back a result. A failure stores the
        // exception text, so the assertion shows why it failed.
        String[] done = new String[1];
        WebCache.requestDownloadCache(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/s/heart.png"), "heart", new WebCache.WebCacheRequestListener() {
            public void webCacheRequestProgress(String cacheKey, double progress) { }
            public void webCacheRequestCompleted(String filePath, String cacheKey) { done[0] = filePath; }
            public void webCacheRequestFailed(URL u, String cacheKey, Exception exception) { done[0] = exception.toString(); }
        });
        // Up to 50 rounds of a 50 ms sleep plus a main-looper idle, about 2.5 s in all. The sleep
        // gives the download time to run, and the idle runs anything it posted to the main looper.
        for (int i = 0; i < 50 && done[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        server.stop(0);
        // Completion reports the key's directory, not the file inside it.
        assertEquals(root + "/heart", done[0]);
        assertTrue(WebCache.existCacheKey("heart"));
        WebCache.clearExpiredCachces();
        assertEquals(3, new File(WebCacheString.filePath("heart", "heart.png")).length());
    }
}
