package com.privodex;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * The host device's part that Robolectric leaves empty: a device always has an ANDROID_ID, which the
 * app reads at start (robolectric.properties registers this shadow for every test).
 */
@Implements(Settings.Secure.class)
public class HostDeviceShadow extends ShadowSettings.ShadowSecure {

    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        String value = ShadowSettings.ShadowSecure.getString(resolver, name);
        if (value == null && Settings.Secure.ANDROID_ID.equals(name)) {
            value = "5f1e0a3c9b7d2468";
            ShadowSettings.ShadowSecure.putString(resolver, name, value);
        }
        return value;
    }
}
