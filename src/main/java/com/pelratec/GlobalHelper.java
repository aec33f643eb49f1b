/*
 * Registers the application with GlobalFeature, using the package name as both identifier and name
 * unless the caller supplies them.
 */
package com.pelratec;

import android.app.Application;

import com.privodex.GlobalFeature;

public class GlobalHelper {

    public static void register(Application application) {
        register(application, application.getPackageName(), application.getPackageName());
    }

    public static void register(Application application, String applicationId, String applicationName) {

        //----------------------------------------------------------------
        // Global Feature
        //----------------------------------------------------------------

        GlobalFeature.registerApp(applicationId, applicationName, null, null, 0);

    }
}
