package com.privodex.gl.util;

import android.opengl.GLES20;

import com.privodex.lang.Log;

/**
 * Compiles and links shader programs on the calling thread, which must have a GL context current.
 */
public class GLUtilShader {

    private static final String TAG = GLUtilShader.class.getSimpleName();

    /**
     * Returns the linked program id, or 0 when a shader fails to compile or the program to link;
     * the log says why.
     */
    public static int loadProgram(String vertexText, String fragmentText) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexText);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentText);
        if (vertexShader == 0 || fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);

        // The program keeps the compiled code; the shader objects are no longer needed.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String text) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, text);
        GLES20.glCompileShader(shader);

        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static class ExtUtil {

        /**
         * Makes a fragment shader read its inputTexture from an external (OES) texture.
         */
        public static String fragmentTextOESInputTexture(String fragmentText) {
            return "#extension GL_OES_EGL_image_external : require\n"
                    + fragmentText.replace("uniform sampler2D inputTexture;", "uniform samplerExternalOES inputTexture;");
        }
    }
}
