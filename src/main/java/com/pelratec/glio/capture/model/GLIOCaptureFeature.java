package com.pelratec.glio.capture.model;

/**
 * Holds only nested enums; it has no state or behavior of its own.
 */
public class GLIOCaptureFeature {

    // Shutter status types provided
    public enum ShutterStatus {
        NORMAL,
        STOP
    }

    // Shutter types provided
    public enum ShutterType {
        NONE,
        CAPTURE,
        TIMER,
        SHOP,
        FREE
    }

}
