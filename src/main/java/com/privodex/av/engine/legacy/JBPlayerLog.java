/*
 * Static logging helpers: a microsecond time formatter, a path from a Uri, and a once-per-second
 * log gate.
 */
package com.privodex.av.engine.legacy;

import android.content.Context;
import android.net.Uri;

import com.privodex.lang.Log;

import java.util.Locale;

public class JBPlayerLog {

    /**
     * Shared by every tag, so a message under one tag also suppresses other tags for that second.
     */
    private static long lastPrinted = 0;

    /** Microseconds as m:ss.SSS, e.g. 61500000 gives "1:01.500". */
    public static String getUsTimeString(long us) {
        long ms = us / 1000;
        return String.format(Locale.US, "%d:%02d.%03d", ms / 60000, (ms / 1000) % 60, Math.abs(ms % 1000));
    }

    public static String getPathFromUri(Context context, Uri uri) {
        // Falls back to the whole Uri string when it has no path.
        return (uri == null) ? null : (uri.getPath() != null ? uri.getPath() : uri.toString());
    }

    /** Prints at most once a second; calls inside that window are dropped. */
    public static void logPerSecString(String tag, String str) {
        long current = System.currentTimeMillis();
        if (current - lastPrinted > 1000) {
            Log.i(tag, str);
            lastPrinted = current;
        }
    }
}
