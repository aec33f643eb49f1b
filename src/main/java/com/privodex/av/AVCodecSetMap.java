/*
 * Maps MIME types to AVCodecSet entries; putMimeType adds a new entry only when the type is
 * absent, so existing entries are kept.
 */
package com.privodex.av;

import java.util.HashMap;

/**
 * class that manages codecs
 */

public class AVCodecSetMap extends HashMap<String, AVCodecSet> {


    public AVCodecSet getCodecSet(String mimeType) {
        return get(mimeType);
    }

    public void putMimeType(String mimeType) {
        if (!containsKey(mimeType)) {
            put(mimeType, new AVCodecSet(mimeType));
        }
    }
}
