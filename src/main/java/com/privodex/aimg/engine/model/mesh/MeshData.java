/*
 * Holds one mesh in one of two forms, flat float lists or point lists, along with a target grid
 * size and a target image size. Each factory fills one form and sets the other to null. The
 * getters turn the lists into primitive arrays and return null for the absent form, splitting
 * points into separate x and y arrays in list order. The output setters rebuild only the chosen
 * output list from arrays, leaving the input data and the other output form as they were.
 */
package com.privodex.aimg.engine.model.mesh;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGSize;

import java.util.ArrayList;

/**
 * Description :
 * Mesh data for interpolate distort-rendering
 *
 */

public class MeshData {
    /**
     * The factories set only one of the float or point pairs; the other pair stays null.
     */
    public ArrayList<Float> inputFloats;
    public ArrayList<AGPointF> inputPoints;
    public ArrayList<Float> outputFloats;
    public ArrayList<AGPointF> outputPoints;

    public int targetPointsWidth;
    public int targetPointsHeight;
    /**
     * Computed once as width times height at creation, and not updated if either value changes
     * later.
     */
    public int targetPointsCount;
    public AGSize targetSize;


    /**
     * Unboxes each element, so a null Float in the list throws NullPointerException.
     */
    private float[] convertToFloatArray(ArrayList<Float> fixedList) {
        float[] resultList = new float[fixedList.size()];

        for (int i = 0; i < fixedList.size(); i++) {
            resultList[i] = fixedList.get(i);
        }

        return resultList;
    }

    public static MeshData createMeshDataFromFloats(ArrayList<Float> inputFloats, ArrayList<Float> outputFloats, int targetPointsWidth, int targetPointsHeight, AGSize targetSize) {
        MeshData result = new MeshData();

        // The lists are stored by reference, not copied, so later changes made by the caller show
        // up here.
        result.inputFloats = inputFloats;
        result.outputFloats = outputFloats;

        result.inputPoints = null;
        result.outputPoints = null;

        result.targetPointsWidth = targetPointsWidth;
        result.targetPointsHeight = targetPointsHeight;
        // For a 4 by 3 grid this is 12; the int product can overflow for very large grids.
        result.targetPointsCount = targetPointsWidth * targetPointsHeight;
        result.targetSize = targetSize;

        return result;
    }

    public static MeshData createMeshDataFromPoints(ArrayList<AGPointF> inputPoints, ArrayList<AGPointF> outputPoints, int targetPointsWidth, int targetPointsHeight, AGSize targetSize) {
        MeshData result = new MeshData();

        result.inputFloats = null;
        result.outputFloats = null;

        result.inputPoints = inputPoints;
        result.outputPoints = outputPoints;

        result.targetPointsWidth = targetPointsWidth;
        result.targetPointsHeight = targetPointsHeight;
        result.targetPointsCount = targetPointsWidth * targetPointsHeight;
        result.targetSize = targetSize;

        return result;
    }

    public float[] getInputFloats() {
        if (inputFloats != null) {
            return convertToFloatArray(inputFloats);
        } else {
            return null;
        }
    }

    /**
     * The x and y getters each build a new array from the same list, so index i in both refers to
     * the same point.
     */
    public float[] getInputXPoints() {
        if (inputPoints != null) {
            float[] resultX = new float[inputPoints.size()];

            for (int i = 0; i < inputPoints.size(); i++) {
                resultX[i] = inputPoints.get(i).x;
            }

            return resultX;
        } else {
            return null;
        }
    }

    public float[] getInputYPoints() {
        if (inputPoints != null) {
            float[] resultY = new float[inputPoints.size()];

            for (int i = 0; i < inputPoints.size(); i++) {
                resultY[i] = inputPoints.get(i).y;
            }

            return resultY;
        } else {
            return null;
        }
    }

    public float[] getOutputFloats() {
        if (outputFloats != null) {
            return convertToFloatArray(outputFloats);
        } else {
            return null;
        }
    }

    public float[] getOutputXPoints() {
        if (outputPoints != null) {
            float[] resultX = new float[outputPoints.size()];

            for (int i = 0; i < outputPoints.size(); i++) {
                resultX[i] = outputPoints.get(i).x;
            }

            return resultX;
        } else {
            return null;
        }
    }

    public float[] getOutputYPoints() {
        if (outputPoints != null) {
            float[] resultY = new float[outputPoints.size()];

            for (int i = 0; i < outputPoints.size(); i++) {
                resultY[i] = outputPoints.get(i).y;
            }

            return resultY;
        } else {
            return null;
        }
    }

    public int getTargetPointsWidth() {
        return targetPointsWidth;
    }

    public int getTargetPointsHeight() {
        return targetPointsHeight;
    }

    /**
     * targetSize is read without a null check, so a MeshData created with a null size throws
     * NullPointerException here.
     */
    public int getTargetSizeWidth() {
        return targetSize.width;
    }

    public int getTargetSizeHeight() {
        return targetSize.height;
    }

    /**
     * Replaces outputFloats with a new list built from the array and leaves outputPoints as it
     * was, so both output forms can be non-null afterwards.
     */
    public void setOutputFloats(float[] floats) {
        outputFloats = new ArrayList<>();

        for (int i = 0; i < floats.length; i++) {
            outputFloats.add(floats[i]);
        }
    }

    /**
     * The length comes from x: a shorter y throws ArrayIndexOutOfBoundsException, and extra y
     * values are ignored.
     */
    public void setOutputPoints(float[] x, float[] y) {
        outputPoints = new ArrayList<>();

        for (int i = 0; i < x.length; i++) {
            AGPointF point = new AGPointF(x[i], y[i]);
            outputPoints.add(point);
        }
    }
}
