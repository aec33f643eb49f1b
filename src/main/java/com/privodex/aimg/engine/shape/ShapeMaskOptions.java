/*
 * Holds the parameters of a shape mask (start and end RGBA, center and length points, angle,
 * distance bounds, a value, alpha and reverse flags, and two gradient strengths) and converts them
 * to and from a flat 20-float array and a string-keyed map. asArray and setArray share one fixed
 * index order, and asMap and setMap share one key set, so values written by one can be read back
 * by its partner. Booleans travel as 1.0 or 0.0 and are read back with a 0.5 threshold. Every
 * constructor runs init first, so hasAlpha starts true before any arguments are applied.
 */
package com.privodex.aimg.engine.shape;

import com.privodex.ag.geometry.AGPointF;

import java.util.HashMap;
import java.util.Map;

public class ShapeMaskOptions {

    public float startR, startG, startB, startA;
    public float endR, endG, endB, endA;

    public float angle;
    public float distance;
    public float maxDistance;

    /**
     * Both points are allocated up front so that setArray and setMap can write their x and y in
     * place.
     */
    public AGPointF center = new AGPointF();
    public AGPointF length = new AGPointF();

    public float value;
    public boolean hasAlpha;
    public boolean reverse;

    public ShapeMaskOptions() {
        init();
    }

    public ShapeMaskOptions(boolean hasAlpha, boolean reverse) {
        init();

        this.hasAlpha = hasAlpha;
        this.reverse = reverse;
    }

    public ShapeMaskOptions(Map<String, Object> options) {
        init();

        setMap(options);
    }

    public ShapeMaskOptions(float[] options) {
        init();

        setArray(options);
    }

    /**
     * hasAlpha defaults to true while every other field keeps Java's zero or false default; an
     * array or map that carries the flag overrides it.
     */
    private void init() {
        hasAlpha = true;
    }

    public float[] asArray() {
        // The slot order must match setArray: 0-3 start RGBA, 4-7 end RGBA, 8-11 center x,y then
        // length x,y, 12-14 angle, distance, maxDistance, 15 value, 16-17 the two flags, 18-19 the
        // gradient strengths.
        float[] optionsArray = new float[] {
                startR, startG, startB, startA,
                endR, endG, endB, endA,
                center.x, center.y, length.x, length.y,
                angle, distance, maxDistance,
                value,
                hasAlpha ? 1.0f : 0.0f, reverse ? 1.0f : 0.0f,
                gradientInnerStrength, gradientOuterStrength};
        return optionsArray;
    }

    public float gradientInnerStrength;
    public float gradientOuterStrength;

    /**
     * The keys here must match the ones setMap reads; the flags are stored as Float 1.0 or 0.0 so
     * every value has the same type.
     */
    public Map<String, Float> asMap() {
        Map<String, Float> optionsMap = new HashMap<String, Float>();
        optionsMap.put("startR",  startR);
        optionsMap.put("startG",  startG);
        optionsMap.put("startB",  startB);
        optionsMap.put("startA",  startA);

        optionsMap.put("endR",    endR);
        optionsMap.put("endG",    endG);
        optionsMap.put("endB",    endB);
        optionsMap.put("endA",    endA);

        optionsMap.put("centerX", center.x);
        optionsMap.put("centerY", center.y);
        optionsMap.put("lengthX", length.x);
        optionsMap.put("lengthY", length.y);

        optionsMap.put("angle",       angle);
        optionsMap.put("distance",    distance);
        optionsMap.put("maxDistance", maxDistance);

        optionsMap.put("value",    value);
        optionsMap.put("hasAlpha", hasAlpha ? 1.0f : 0.0f);
        optionsMap.put("reverse",  reverse ? 1.0f : 0.0f);
        optionsMap.put("gradientInnerStrength", gradientInnerStrength);
        optionsMap.put("gradientOuterStrength", gradientOuterStrength);

        return optionsMap;
    }

    /**
     * If the array has fewer than 20 slots, indexing throws at the first missing slot and the
     * catch only prints it. Fields before that slot then hold new values and later ones keep their
     * old ones; a 16-slot array, for example, updates everything through value and leaves the
     * flags and gradients as they were.
     */
    public void setArray(float[] options) {
        try {
            startR = options[0];
            startG = options[1];
            startB = options[2];
            startA = options[3];

            endR = options[4];
            endG = options[5];
            endB = options[6];
            endA = options[7];

            center.x = options[8];
            center.y = options[9];
            length.x = options[10];
            length.y = options[11];

            angle       = options[12];
            distance    = options[13];
            maxDistance = options[14];

            value    = options[15];
            // Any value above 0.5 counts as true, so the 1.0 and 0.0 written by asArray read back
            // as true and false.
            hasAlpha = options[16] > 0.5f;
            reverse  = options[17] > 0.5f;
            gradientInnerStrength = options[18];
            gradientOuterStrength = options[19];

        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * The first eighteen keys are required and must hold Float values. A missing key unboxes null,
     * and a Double or Integer fails the cast; either error is caught, which leaves earlier fields
     * updated and later ones untouched.
     */
    public void setMap(Map<String, Object> options) {
        try {
            startR = (Float) options.get("startR");
            startG = (Float) options.get("startG");
            startB = (Float) options.get("startB");
            startA = (Float) options.get("startA");

            endR = (Float) options.get("endR");
            endG = (Float) options.get("endG");
            endB = (Float) options.get("endB");
            endA = (Float) options.get("endA");

            center.x = (Float) options.get("centerX");
            center.y = (Float) options.get("centerY");
            length.x = (Float) options.get("lengthX");
            length.y = (Float) options.get("lengthY");

            angle       = (Float) options.get("angle");
            distance    = (Float) options.get("distance");
            maxDistance = (Float) options.get("maxDistance");

            value    = (Float) options.get("value");
            hasAlpha = ((Float) options.get("hasAlpha")) > 0.5f;
            reverse  = ((Float) options.get("reverse")) > 0.5f;

            // The gradient keys are optional; when absent, the fields keep what they held, which
            // is zero on a freshly built instance.
            if (options.containsKey("gradientInnerStrength")) {
                gradientInnerStrength = (Float) options.get("gradientInnerStrength");
            }
            if (options.containsKey("gradientOuterStrength")) {
                gradientOuterStrength = (Float) options.get("gradientOuterStrength");
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return asMap().toString();
    }

}
