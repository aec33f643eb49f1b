/*
 * Converts between a List<Float> and a float[] of the same length, element by element and in
 * order.
 */
package com.privodex.util;

import java.util.ArrayList;
import java.util.List;

public class ConvertUtil {

    public static float[] toFloatArray(List<Float> values) {

        float[] floats = new float[values.size()];

        for (int i=0; i<values.size(); i++) {
            // Unboxing a null element throws NullPointerException.
            floats[i] = values.get(i);
        }

        return floats;

    }

    public static List<Float> toFloatList(float[] values) {

        List<Float> floats = new ArrayList<Float>(values.length);

        for (int i=0; i<values.length; i++) {
            floats.add(values[i]);
        }

        return floats;

    }

}
