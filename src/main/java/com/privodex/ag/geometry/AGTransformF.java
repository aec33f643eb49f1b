/*
 * 4x4 float matrix built on android.renderscript.Matrix4f that stores an orientation as a rotation
 * about the z axis and can be saved and restored as text. A new instance starts as the identity
 * matrix, and set(orientation, flip) replaces the whole matrix through Matrix4f's load calls.
 * toXmlString writes the 16 values in getArray order, and fromString parses that text back in the
 * same order.
 */
package com.privodex.ag.geometry;

import android.renderscript.Matrix4f;

public class AGTransformF extends Matrix4f implements Cloneable {

    public AGTransformF() {
        super();
    }

    public AGTransformF(AGTransformF aTransformF) {
        super(aTransformF.getArray());
    }

    public static AGTransformF from(AGOrientation orientation, AGFlip flip) {
        AGTransformF transformF = new AGTransformF();
        transformF.set(orientation, flip);

        return transformF;
    }

    /**
     * Writes the parsed comma-separated floats into successive entries of the array from getArray.
     * With fewer than 16 values the remaining entries keep their identity values, and more than 16
     * throw ArrayIndexOutOfBoundsException. The ", " spacing from toXmlString is accepted because
     * Float.parseFloat trims whitespace.
     */
    public static AGTransformF fromString(String transformFString) {
        transformFString = transformFString.replace("[","");
        transformFString = transformFString.replace("]","");

        String[] split = transformFString.split("\\,");
        AGTransformF transformF = new AGTransformF();
        float[] array = transformF.getArray();

        for (int i=0; i<split.length; i++) {
            array[i] = Float.parseFloat(split[i]);
        }

        return transformF;
    }

    public static AGTransformF identity() {
        return new AGTransformF();
    }

    public void applyIdentity() {
        loadIdentity();
    }

    public void applyRotate(AGOrientation orientationTransform) {
        loadRotate(orientationTransform.asDegree(), 0, 0, 1);
    }

    @Override
    public AGTransformF clone() {
        return new AGTransformF(this);
    }

    public double getAngleDegree() {
        return Math.round(getAngleRadian() / Math.PI * 180);
    }

    public double getAngleRadian() {
        // Rotation angle from the first row, normalized to [0, 2*PI)
        double skewY = Math.atan2(get(0,1), get(0,0));
        double radian = skewY;

        // Example: if atan2 returns -PI/2, the angle becomes 3*PI/2 and getAngleDegree reports
        // 270.
        if (radian < 0) {
            radian += Math.PI * 2;

        } else if (radian >= Math.PI * 2) {
            radian -= Math.PI * 2;
        }

        return radian;
    }

    /**
     * A zero-degree orientation loads the identity, and any other orientation loads a z-axis
     * rotation by asDegree degrees in place of the current values.
     */
    public void set(AGOrientation aOrientation, AGFlip aFlip) {

        if (aFlip == AGFlip.NONE) {
            if (aOrientation.asDegree() == 0) {
                applyIdentity();

            } else {
                applyRotate(aOrientation);
            }

        } else {
            if (aOrientation.asDegree() == 0) {
                applyIdentity();

            } else {
                applyRotate(aOrientation);
            }

        }
    }

    /**
     * Copies all 16 entries one by one, so this matrix becomes equal to the argument without
     * sharing its storage.
     */
    public void set(AGTransformF aTransformF) {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                set(i, j, aTransformF.get(i, j));
            }
        }
    }

    /**
     * Builds "[v0, v1, ..., v15]" in getArray order with ", " separators, the form that fromString
     * reads back.
     */
    public String toXmlString() {
        float[] array = getArray();
        String string = "[";

        for (int i=0; i<array.length; i++) {
            string += array[i];

            if (i < array.length - 1) {
                string += ", ";
            }
        }

        return string + "]";
    }

}
