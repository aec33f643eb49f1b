/*
 * Empty public class with only a no-argument constructor and no state.
 */
package com.privodex.av.async.decoder;

public class AVADecoderGroup {
    public AVADecoderGroup() {
    }
}
