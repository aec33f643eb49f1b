package com.pelratec.glio.camera;

import android.content.Context;

/**
 * Adapter used when the camera may not be opened (permission denied): the base adapter's
 * behaviour, with no device behind it.
 */
public class GLIOCameraApiBlankAdapter extends GLIOCameraApiAdapter {

    public GLIOCameraApiBlankAdapter(Context context) {
        super(context);
    }
}
