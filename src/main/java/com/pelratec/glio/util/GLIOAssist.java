/*
 * Static wrappers that let GLIO code call the shared GL utilities with GLIO model types. Transform
 * modes are switched onto GLTransformMode in toGL, fill modes are matched by constant name, and
 * the rest pass their arguments straight through. loadTexture does its own GL work and needs a GL
 * context current on the calling thread.
 */
package com.pelratec.glio.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.view.View;

import com.pelratec.glio.model.GLIOFillMode;
import com.pelratec.glio.model.GLIOTransformMode;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilShader;

import java.nio.FloatBuffer;

/**
 * GL helpers of the GLIO engine, in its own model types; the work is done by GLUtil.
 */
public class GLIOAssist {

    public static int loadProgram(String vertexShader, String fragmentShader) {
        return GLUtilShader.loadProgram(vertexShader, fragmentShader);
    }

    /**
     * Uploads the bitmap into a new linear-filtered, edge-clamped texture and returns its id.
     */
    public static int loadTexture(Bitmap bitmap) {
        // A one-element array, because glGenTextures writes the new names into an array;
        // textures[0] is the one created.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Linear filtering for both shrinking and enlarging, and clamping on both axes so samples
        // at the edge do not wrap to the opposite side.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Level 0 with border 0; the bitmap's own size and pixel format decide the texture's.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Unbinding keeps later GL_TEXTURE_2D calls from altering this texture. The caller gets
        // the only copy of the id, and nothing here deletes the texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }

    public static FloatBuffer getNativeByteBuffer(float[] array) {
        return GLUtil.getNativeByteBuffer(array);
    }

    public static FloatBuffer getTextureCoordinatesForTransformMode(GLIOTransformMode transformMode) {
        // The mode goes through toGL first, so a mode that toGL does not list reads as no
        // transform.
        return GLUtil.getTextureCoordinatesForTransformMode(toGL(transformMode));
    }

    public static FloatBuffer getTextureCoordinatesForTransformMode(GLIOTransformMode transformMode, int pictureRotation) {
        // Same as the one-argument form, but also hands pictureRotation to GLUtil.
        return GLUtil.getTextureCoordinatesForTransformMode(toGL(transformMode), pictureRotation);
    }

    public static FloatBuffer getTextureCoordinatesForFill(GLIOFillMode fillMode, float viewSizeW, float viewSizeH, FloatBuffer naturalCoordBuffer, float textureSizeW, float textureSizeH) {
        // Fill modes convert by name: GLFillMode.valueOf throws IllegalArgumentException for a
        // GLIOFillMode constant with no same-named GLFillMode.
        return GLUtil.getTextureCoordinatesForFill(GLFillMode.valueOf(fillMode.name()), viewSizeW, viewSizeH, naturalCoordBuffer, textureSizeW, textureSizeH);
    }

    /**
     * True for the modes that turn the picture a quarter, so width and height swap.
     */
    public static boolean needSwapTransformMode(GLIOTransformMode transformMode) {
        // Must stay in step with toGL: these are exactly the modes that toGL maps to a left or
        // right quarter turn, while ROTATE_UPDOWN keeps the sizes.
        switch (transformMode) {
            case ROTATE_LEFT:
            case ROTATE_RIGHT:
            case ROTATE_RIGHT_FLIP_VERTICAL_AXIS:
            case ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS:
                return true;
            default:
                return false;
        }
    }

    /**
     * This and the point conversions below pass every argument to the same-named GLUtil method and
     * return its point.
     */
    public static AGPointF getGLNormalizedPointWithPoint(AGPointF point, View view, float previewRatio, boolean recWindow) {
        return GLUtil.getGLNormalizedPointWithPoint(point, view, previewRatio, recWindow);
    }

    public static AGPointF getPointWithNormalizedPoint(AGPointF point, View view, float previewRatio, boolean recWindow) {
        return GLUtil.getPointWithNormalizedPoint(point, view, previewRatio, recWindow);
    }

    public static AGPointF getViewNormalizedPointWithPoint(AGPointF point, View view, float previewRatio, boolean recWindow) {
        return GLUtil.getViewNormalizedPointWithPoint(point, view, previewRatio, recWindow);
    }

    public static AGPointF getViewNormalizedPointWithPointForFaceDetected(AGPointF point, View view, float previewRatio, boolean recWindow) {
        return GLUtil.getViewNormalizedPointWithPointForFaceDetected(point, view, previewRatio, recWindow);
    }

    public static void setViewNormalizedPoint(AGPointF point, View targetView, View onView, float previewRatio) {
        GLUtil.setViewNormalizedPoint(point, targetView, onView, previewRatio);
    }

    private static GLTransformMode toGL(GLIOTransformMode transformMode) {
        // Names differ between the two enums (ROTATE_UPDOWN becomes ROTATE_UP_DOWN, and the _AXIS
        // forms drop that suffix), so each case is written out. An unlisted mode falls to NONE,
        // and a null mode throws NullPointerException at the switch.
        switch (transformMode) {
            case ROTATE_LEFT: return GLTransformMode.ROTATE_LEFT;
            case ROTATE_RIGHT: return GLTransformMode.ROTATE_RIGHT;
            case ROTATE_UPDOWN: return GLTransformMode.ROTATE_UP_DOWN;
            case FLIP_VERTICAL_AXIS: return GLTransformMode.FLIP_VERTICAL;
            case FLIP_HORIZONTAL_AXIS: return GLTransformMode.FLIP_HORIZONTAL;
            case ROTATE_RIGHT_FLIP_VERTICAL_AXIS: return GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL;
            case ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS: return GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL;
            default: return GLTransformMode.NONE;
        }
    }
}
