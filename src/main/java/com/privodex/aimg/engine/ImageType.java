package com.privodex.aimg.engine;

public final class ImageType {

    /** Colour channels in pixel order; getValue() is the index the engine reads. */
    public enum Channel {
        RED, GREEN, BLUE, ALPHA;

        public int getValue() { return ordinal(); }
    }
}
