/*
 * Carries GLES20 texture parameter defaults and a -1 sentinel for "no texture". isTexture only
 * tests against that sentinel, so any other id, zero included, counts as a texture.
 */
package com.pelratec.glio.model;

import android.opengl.GLES20;

public class GLIOTextureInfo {

    public static final int NO_TEXTURE_ID = -1;

    public static boolean isTexture(int id) {
        return id != NO_TEXTURE_ID;
    }

    public static class Options {

        /**
         * Each new Options starts with linear filtering, edge clamping and RGBA unsigned-byte
         * pixels; the fields are public and can be changed afterwards.
         */
        public int minFilter, magFilter, wrapS, wrapT, internalFormat, format, type;

        public Options() {
            this.initDefaultTextureOptions();
        }

        private void initDefaultTextureOptions () {

            minFilter       = GLES20.GL_LINEAR;
            magFilter       = GLES20.GL_LINEAR;

            wrapS           = GLES20.GL_CLAMP_TO_EDGE;
            wrapT           = GLES20.GL_CLAMP_TO_EDGE;

            internalFormat  = GLES20.GL_RGBA;
            format          = GLES20.GL_RGBA;

            type            = GLES20.GL_UNSIGNED_BYTE;
        }

    }
}
