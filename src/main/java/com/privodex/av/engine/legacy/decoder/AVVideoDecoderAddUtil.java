/*
 * passCheck reads the clock, discards the value, and returns false for any arguments.
 */
package com.privodex.av.engine.legacy.decoder;

public class AVVideoDecoderAddUtil {

    public static boolean passCheck(AVVideoDecoder avVideoDecoder, long input, boolean recoverMode) {
        System.currentTimeMillis();
        return false;
    }

}
