package com.pelratec.glio.capture.model;

import com.privodex.aimg.engine.preset.edit.PresetTheme;

import java.util.ArrayList;

public class GLIOCaptureTheme extends PresetTheme {

    /**
     *
     * Name of the thumbnail image.
     *
     */
    public String thumbImageName;

    public boolean freeWithReview;

    /**
     *
     * Return new init GLIOCaptureTheme instance having filter array.
     *
     */
    public GLIOCaptureTheme() {
        // Each theme starts with an empty, mutable filter list rather than null.
        this.filters = new ArrayList<>();
    }

}
