/*
 * Groups capture filters under a named theme with image names and premium flags. getFilters
 * returns the list itself, so callers add and change the theme's filters through it.
 */
package com.privodex.lib.gl.capture.model;

import java.util.ArrayList;

public class JBGLCaptureTheme {

    public String name;

    public String imageName;
    public String imageOnName;
    public String imageTextName;
    public String imageTextOnName;

    public String thumbImageName;

    public boolean premium;
    public boolean freeWithReview;

    private ArrayList<JBGLCaptureFilter> mFilters = new ArrayList<JBGLCaptureFilter>();

    public ArrayList<JBGLCaptureFilter> getFilters() {
        return this.mFilters;
    }

}
