/*
 * Wraps a native curve built from control points. The constructors split the points into parallel
 * x and y float arrays, pass them with a count to nativeCreateFromValues, and hand the returned
 * long to NativeObject.init. destroy frees that native curve through its stored address and then
 * runs the base-class cleanup. The nested Channel type only groups four Curve references.
 */
package com.privodex.aimg.engine.model;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.lang.NativeObject;

import java.util.List;

/** Graph.
 */
public class Curve extends NativeObject {

    /**
     * Channel is a non-static inner class, so creating one requires an enclosing Curve instance.
     */
    public class Channel {
        public Curve red;
        public Curve green;
        public Curve blue;
        public Curve total;
    }

    native private static long nativeCreateFromValues(float[] setX, float[] setY, int pointsNumber);
    native private static void nativeDestroy(long addr);

    //////////////////////////////////////////////////
    // Constructor
    //////////////////////////////////////////////////

    /** Constructor.
     *
     */
    public Curve(List<AGPointF> points) {

        float setX[] = new float[points.size()];
        float setY[] = new float[points.size()];

        for (int i = 0; i < points.size(); i++) {
            AGPointF point = points.get(i);
            setX[i] = point.x;
            setY[i] = point.y;
        }

        // For a three-point list, setX and setY each have length 3 and the count passed is 3; an
        // empty list passes two empty arrays and 0.
        super.init(nativeCreateFromValues(setX, setY, points.size()));


    }

    /** Constructor.
     *
     */
    public Curve(float[] setX, float[] setY, int pointsNumber) {
        // Here pointsNumber is passed as given and is not checked against the lengths of the
        // arrays.
        super.init(nativeCreateFromValues(setX, setY, pointsNumber));
    }

    //////////////////////////////////////////////////
    // Override Method From NativeObject
    //////////////////////////////////////////////////

    /** Destroy native addr.
     *
     */
    @Override
    public void destroy() {
        // The stored address is read and passed on before super.destroy runs.
        nativeDestroy(this.initializedAddress);
        super.destroy();
    }

}
