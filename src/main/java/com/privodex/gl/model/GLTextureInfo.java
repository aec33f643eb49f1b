/*
 * Holds texture defaults for GLES 3.0 code. Options starts with linear filtering, edge clamping
 * and 8-bit RGBA storage, and its fields can be changed afterwards. isTexture tells a texture id
 * apart from the NO_TEXTURE_ID marker.
 */
package com.privodex.gl.model;

import android.opengl.GLES30;

public class GLTextureInfo
{
    public static final int NO_TEXTURE_ID = -1;

    // Class

    public static class Options
    {
        public int minFilter;
        public int magFilter;
        public int wrapS;
        public int wrapT;
        public int internalFormat;
        public int format;
        public int type;

        // Initialize

        public Options()
        {
            this.initDefaultTextureOptions();
        }

        // Private Method

        private void initDefaultTextureOptions()
        {
            this.minFilter = GLES30.GL_LINEAR;
            this.magFilter = GLES30.GL_LINEAR;
            this.wrapS = GLES30.GL_CLAMP_TO_EDGE;
            this.wrapT = GLES30.GL_CLAMP_TO_EDGE;
            this.internalFormat = GLES30.GL_RGBA;
            this.format = GLES30.GL_RGBA;
            this.type = GLES30.GL_UNSIGNED_BYTE;
        }
    }

    // Public Static Method

    public static boolean isTexture(int textureId)
    {
        // Only -1 counts as absent; 0 and every other value count as a texture.
        if (textureId != NO_TEXTURE_ID)
            return true;
        else
            return false;
    }

}
