/*
 * A polygon is an ordered list of indices into a pivot point array. getPath and getSmartPath turn
 * it into a closed Android Path or SVGSmartPath by looking up each indexed point and scaling its
 * relative coordinates by width and height.
 */
package com.privodex.Moldiv.layout.model;

import android.graphics.Path;
import android.graphics.PointF;

import com.larvalabs.svgandroid.SVGSmartPath;
import com.larvalabs.svgandroid.SVGSmartPath.pathElementType;

import java.util.ArrayList;

public class Polygon {
    private ArrayList<Integer> points = null;
    
    /**
     * "0,2,3" gives [0, 2, 3], and any non-integer entry makes parseInt throw
     * NumberFormatException.
     */
    public Polygon(String pointsString) {
        String[] elements = pointsString.split(",");
        
        if (elements.length != 0) {
            points = new ArrayList<Integer>();

            for (int i=0 ; i<elements.length ; i++) {
                points.add(Integer.parseInt(elements[i]));
            }
        }
    }
    
    /**
     * Builds a new list, so later edits to either polygon's list do not affect the other, and the
     * source must have non-null points.
     */
    public Polygon(Polygon polygon) {
        ArrayList<Integer> pointSet = new ArrayList<Integer>();

        for (Integer pitem : polygon.getPoints()) {
            pointSet.add(Integer.valueOf(pitem));
        }
        
        this.setPoints(pointSet);
    }

    public ArrayList<Integer> getPoints() {
        return points;
    }

    /**
     * The first point starts the path, the following points add lines, and close joins back to the
     * start. For example, pivot (0.5, 0.25) with width 200 and height 100 lands at (100, 25).
     * Every index must exist in pivotArray.
     */
    public Path getPath(ArrayList<PointF> pivotArray, float width, float height) {
        Path path = new Path();

        for (int i=0 ; i<points.size() ; i++) {
            float x = pivotArray.get(points.get(i)).x * width;
            float y = pivotArray.get(points.get(i)).y * height;

            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }

        path.close();

        return path;
    }

    public SVGSmartPath getSmartPath(ArrayList<PointF> pivotArray, float width, float height) {
        SVGSmartPath path = new SVGSmartPath();
        
        for (int i=0 ; i<points.size() ; i++) {
            float x = pivotArray.get(points.get(i)).x * width;
            float y = pivotArray.get(points.get(i)).y * height;
            
            if (i == 0) {
                path.addElement(pathElementType.MOVE_TO, new PointF(x, y));
            } else {
                path.addElement(pathElementType.LINE_TO, new PointF(x, y));
            }
        }
        
        // Closes the subpath, and the PointF passed with CLOSE is an empty (0,0) point that only
        // fills the argument.
        path.addElement(pathElementType.CLOSE, new PointF());

        return path;
    }

    public void setPoints(ArrayList<Integer> points) {
        this.points = points;
    }
}
