/*
 * Static media helpers: one opens an extractor with its first matching track selected, the other
 * checks whether any decoder on the device handles a MIME type.
 */
package com.privodex.av.engine.legacy;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import java.io.IOException;

public class MediaUtils {

    /** An extractor over the descriptor (or else the uri) with its first track whose MIME starts with mimePrefix selected. */
    public static MediaExtractor createMediaExtractorForMimeType(Context context, Uri uri, AssetFileDescriptor afd, String mimePrefix) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            if (afd != null) {
                extractor.setDataSource(afd);
            } else {
                extractor.setDataSource(context, uri, null);
            }
        } catch (IOException e) {
            // Releases the extractor when the source cannot be opened, then rethrows, so a failed
            // call does not hold on to it.
            extractor.release();
            throw e;
        }
        // When no track matches, the extractor is still returned, with no track selected.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                break;
            }
        }
        return extractor;
    }

    public static boolean hasDecoder(String mimeType) {
        // Only regular codecs are listed; encoders are skipped, and MIME types are compared
        // case-insensitively.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) return true;
            }
        }
        return false;
    }
}
