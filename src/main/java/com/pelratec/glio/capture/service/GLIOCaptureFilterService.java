package com.pelratec.glio.capture.service;

import com.privodex.aimg.edit.service.FilterBaseService;
import com.pelratec.glio.capture.model.GLIOCaptureTheme;
import com.pelratec.glio.capture.util.GLIOCaptureThemeParser;

/**
 * GLIO camera capture filter service.
 */
public class GLIOCaptureFilterService extends FilterBaseService<GLIOCaptureTheme> {

    private final String TAG = GLIOCaptureFilterService.class.getSimpleName();

    /** Share GLIOCaptureFilterService class. */
    private static GLIOCaptureFilterService sharedInstance;

    /** Get share GLIOCaptureFilterService class. */
    public static GLIOCaptureFilterService getService() {
        // Created lazily on the first call; every later call returns that same instance, since
        // this class never clears it.
        if ( sharedInstance == null ) {
            sharedInstance = new GLIOCaptureFilterService();
        }
        return sharedInstance;
    }

    public GLIOCaptureFilterService() {
        super();
    }

    /**
     * Init theme with theme json file name.
     */
    public void setTheme(String themeJsonName) {
        // Replaces the inherited themes wholesale with what the parser returns for this name, so
        // earlier themes are dropped.
        themes = GLIOCaptureThemeParser.parse(themeJsonName);
    }

}
