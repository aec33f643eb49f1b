/*
 * Maps seven AVPlayerCommand.Type constants, by ordinal, to the numbers 1 through 7; any type not
 * listed keeps 0.
 */
package com.privodex.av.engine.legacy;

class AVPlayer$3 {
    /**
     * Sized by the number of enum constants, so every ordinal indexes inside the array.
     */
    static final int[] $SwitchMap$com$privodex$av$engine$legacy$AVPlayerCommand$Type = new int[AVPlayerCommand.Type.values().length];

    static {
        // Each assignment has its own try so that, if a constant is missing from the enum at run
        // time, the NoSuchFieldError is swallowed and the remaining entries still get filled.
        try {
            $SwitchMap$com$privodex$av$engine$legacy$AVPlayerCommand$Type[AVPlayerCommand.Type.CHANGE_SET.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$privodex$av$engine$legacy$AVPlayerCommand$Type[AVPlayerCommand.Type.CHANGE_UPDATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$privodex$av$engine$legacy$AVPlayerCommand$Type[AVPlayerCommand.Type.CONTROL_SEEK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$privodex$av$engine$legacy$AVPlayerCommand$Type[AVPlayerCommand.Type.CONTROL_PLAY_PAUSE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$privodex$av$engine$legacy$AVPlayerCommand$Type[AVPlayerCommand.Type.REFRESH_FRAME.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$privodex$av$engine$legacy$AVPlayerCommand$Type[AVPlayerCommand.Type.REFRESH_PASSRANGE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            // For example, if GET_CACHING_BITMAP had ordinal 6, slot 6 would hold 7.
            $SwitchMap$com$privodex$av$engine$legacy$AVPlayerCommand$Type[AVPlayerCommand.Type.GET_CACHING_BITMAP.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
