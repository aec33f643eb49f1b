/*
 * Holds per-letter render state: an opacity, a model matrix and a view-projection matrix, each a
 * 16-float array used with android.opengl.Matrix. The first constructor call builds a shared
 * view-projection, and every instance copies it into its own array. getResetList reuses and resets
 * entries from an existing list and creates new ones for the rest.
 */
package com.privodex.gl.render.letter;

import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterValue {

    public static GLRenderLetterValue get() {
        return new GLRenderLetterValue();
    }

    public static List<GLRenderLetterValue> getResetList(List<GLRenderLetterValue> list, int count) {

        List<GLRenderLetterValue> returnList = new ArrayList<GLRenderLetterValue>();

        GLRenderLetterValue value;

        for (int i = 0; i < count; i++) {
            // With a list of 3 and count 5, entries 0–2 are reset and reused and entries 3–4 are
            // new. With count 1, only the first is kept. A null list gives all new values.
            if (list != null && i < list.size()) {
                value = list.get(i);
                value.reset();
                value.resetProjection();

                returnList.add(value);
            } else {
                returnList.add(get());
            }
        }

        return returnList;
    }

    /*
        staticViewProjection
     */

    public static float[] staticViewProjection;

    /*
        values
     */

    // Opacity (from 0.0 to 1.0)
    public float opacity;

    // Model matrix
    public float[] model;

    // View Projection matrix
    public float[] viewProjection;

    /*
        Init
     */

    private GLRenderLetterValue() {

        // Built lazily by the first instance, so resetProjection and getResetList always find it
        // filled.
        if (staticViewProjection == null) {
            staticViewProjection = new float[16];

            float viewingAngleValue = 45.0f;

            // The distance at which a plane spanning -1..1 fills a 45° field: 1/tan(22.5°) ≈
            // 2.414, so farSize ≈ 2414.
            float screenDist = (float) (1.0f / Math.tan(viewingAngleValue / 2.0 * Math.PI / 180.0));
            float nearSize = 0.1f;
            float farSize = screenDist * 1000.0f;

            float[] persM = new float[16];
            float[] lookAtM = new float[16];

            Matrix.setIdentityM(persM, 0);
            Matrix.perspectiveM(persM, 0, viewingAngleValue, 1, nearSize, farSize);

            Matrix.setIdentityM(lookAtM, 0);
            // The camera sits at (0,0,screenDist) on the z axis, looks at the origin and has +y
            // up.
            Matrix.setLookAtM(lookAtM, 0, 0.0f, 0.0f, screenDist, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);

            // Computes perspective × lookAt, so a vertex is transformed by the view first and then
            // by the projection.
            Matrix.multiplyMM(staticViewProjection, 0, persM, 0, lookAtM, 0);
        }

        model = new float[16];
        viewProjection = new float[16];

        reset();
        resetProjection();
    }

    public void reset() {
        opacity = 1.0f;

        resetModel();
    }

    public void resetModel() {

        // Use the identity matrix to pass along the vertices.
        model[0] = 1;
        model[1] = 0;
        model[2] = 0;
        model[3] = 0;
        model[4] = 0;
        model[5] = 1;
        model[6] = 0;
        model[7] = 0;
        model[8] = 0;
        model[9] = 0;
        model[10] = 1;
        model[11] = 0;
        model[12] = 0;
        model[13] = 0;
        model[14] = 0;
        model[15] = 1;
    }

    public void resetProjection() {
        for (int i = 0; i < 16; i++) {
            // Copies values instead of sharing the array, so changing one instance's
            // viewProjection leaves the static array and other instances unchanged.
            viewProjection[i] = staticViewProjection[i];
        }
    }

}
