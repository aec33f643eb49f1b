package com.privodex;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * The host's GPU beside the EGL stand-in: Robolectric's GLES20 leaves the driver's strings empty,
 * which a device's driver always answers once a context is current.
 */
@Implements(GLES20.class)
public class HostGLES20Shadow extends ShadowGLES20 {

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_EXTENSIONS ? "" : "Robolectric Host";
    }
}
