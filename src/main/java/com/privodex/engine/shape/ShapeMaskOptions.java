/*
 * Holds the parameters of a shape mask and converts them to and from a 20-float array and a
 * string-keyed map. The parameters are the start and end RGBA color, a center point, a length
 * point, angle, distance, maxDistance, value, two flags and two gradient strengths. Both encodings
 * write the flags as 1 or 0 and read them back as true when above 0.5, so asArray output fits
 * setArray and the asMap keys match what setMap reads. The setters catch and print any exception,
 * so fields assigned before a failure keep their new values.
 */
package com.privodex.engine.shape;

import com.privodex.geometry.PointF;

import java.util.HashMap;
import java.util.Map;

public class ShapeMaskOptions {

    public float startR, startG, startB, startA;
    public float endR, endG, endB, endA;
    public PointF center = new PointF();
    public PointF length = new PointF();
    public float angle;
    public float distance;
    public float maxDistance;
    public float value;

    public float gradientInnerStrength;
    public float gradientOuterStrength;

    public boolean hasAlpha;
    public boolean reverse;

    {
        // Instance initializer: runs before every constructor body, so hasAlpha starts true unless
        // a setter or the two-flag constructor overwrites it.
        hasAlpha = true;
    }

    public ShapeMaskOptions(Map<String, Object> map) {
        setMap(map);
    }

    public ShapeMaskOptions(float[] values) {
        setArray(values);
    }

    public ShapeMaskOptions(boolean hasAlpha, boolean reverse) {
        this.hasAlpha = hasAlpha;
        this.reverse = reverse;
    }

    public ShapeMaskOptions() {
    }

    /**
     * Index layout shared with setArray: 0-3 start color, 4-7 end color, 8-11 center and length,
     * 12-15 angle, distance, maxDistance and value, 16-17 the flags, 18-19 the gradient strengths.
     */
    public float[] asArray() {
        return new float[] {
                startR, startG, startB, startA,
                endR, endG, endB, endA,
                center.x, center.y, length.x, length.y,
                angle, distance, maxDistance, value,
                (hasAlpha ? 1f : 0f), (reverse ? 1f : 0f),
                gradientInnerStrength, gradientOuterStrength,
        };
    }

    public Map<String, Float> asMap() {
        Map<String, Float> map = new HashMap<>();

        map.put("startR", startR);
        map.put("startG", startG);
        map.put("startB", startB);
        map.put("startA", startA);
        map.put("endR", endR);
        map.put("endG", endG);
        map.put("endB", endB);
        map.put("endA", endA);
        map.put("centerX", center.x);
        map.put("centerY", center.y);
        map.put("lengthX", length.x);
        map.put("lengthY", length.y);
        map.put("angle", angle);
        map.put("distance", distance);
        map.put("maxDistance", maxDistance);
        map.put("value", value);
        map.put("hasAlpha", (hasAlpha ? 1f : 0f));
        map.put("reverse", (reverse ? 1f : 0f));
        map.put("gradientInnerStrength", gradientInnerStrength);
        map.put("gradientOuterStrength", gradientOuterStrength);

        return map;
    }

    /**
     * Needs at least 20 elements. An 18-element array sets every field through reverse, then index
     * 18 throws and is caught, so both gradient strengths keep their previous values; a null array
     * changes nothing.
     */
    public void setArray(float[] values) {
        try {
            startR = values[0];
            startG = values[1];
            startB = values[2];
            startA = values[3];
            endR = values[4];
            endG = values[5];
            endB = values[6];
            endA = values[7];
            center.x = values[8];
            center.y = values[9];
            length.x = values[10];
            length.y = values[11];
            angle = values[12];
            distance = values[13];
            maxDistance = values[14];
            value = values[15];
            // The 0.5 threshold turns the 1f/0f written by asArray back into true/false.
            hasAlpha = values[16] > 0.5f;
            reverse = values[17] > 0.5f;
            gradientInnerStrength = values[18];
            gradientOuterStrength = values[19];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMap(Map<String, Object> map) {
        try {
            // Each cast unboxes a Float: a Double or Integer value throws ClassCastException and a
            // missing key throws NullPointerException. Both are caught below, so every later field
            // keeps its old value.
            startR = (float)map.get("startR");
            startG = (float)map.get("startG");
            startB = (float)map.get("startB");
            startA = (float)map.get("startA");
            endR = (float)map.get("endR");
            endG = (float)map.get("endG");
            endB = (float)map.get("endB");
            endA = (float)map.get("endA");
            center.x = (float)map.get("centerX");
            center.y = (float)map.get("centerY");
            length.x = (float)map.get("lengthX");
            length.y = (float)map.get("lengthY");
            angle = (float)map.get("angle");
            distance = (float)map.get("distance");
            maxDistance = (float)map.get("maxDistance");
            value = (float)map.get("value");

            float hasAlphaNum = (float)map.get("hasAlpha");
            hasAlpha = hasAlphaNum > 0.5f;

            reverse = (float)map.get("reverse") > 0.5f;

            // Only the gradient strengths are optional; an absent key keeps the current value,
            // which is 0 on a new instance.
            if (map.containsKey("gradientInnerStrength")) {
                gradientInnerStrength = (float)map.get("gradientInnerStrength");
            }

            if (map.containsKey("gradientOuterStrength")) {
                gradientOuterStrength = (float)map.get("gradientOuterStrength");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Entry order follows HashMap iteration, not field order.
        return asMap().toString();
    }
}
