/*
 * Holds one mesh grid in either of two forms, PointF lists or flat Float lists, with the grid's
 * column and row counts and the size of the target it maps onto. Each factory fills one form and
 * sets the other to null. The getters turn whichever form exists into primitive float arrays and
 * return null for the absent one. The setters replace only the output side, and Mesh's static
 * methods pass instances straight to native code.
 */
package com.privodex.engine.model.mesh;

import com.privodex.geometry.PointF;
import com.privodex.geometry.Size;

import java.util.ArrayList;

public class MeshData {

    /**
     * The point pair and the float pair are alternatives: each factory leaves one pair null,
     * depending on which one was used.
     */
    public ArrayList<PointF> inputPoints;
    public ArrayList<PointF> outputPoints;

    public ArrayList<Float> inputFloats;
    public ArrayList<Float> outputFloats;

    /**
     * Grid columns and rows; targetPointsCount is their product, computed once at creation and not
     * refreshed if these public fields change later.
     */
    public int targetPointsWidth;
    public int targetPointsHeight;
    public int targetPointsCount;

    public Size targetSize;


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * MeshData를 생성한다.
     *
     * @param inputPoints : input grid의 점들
     * @param outputPoints : output grid의 점들
     * @param targetPointsWidth : grid의 columns 값
     * @param targetPointsHeight : grid의 rows 값
     * @param targetSize : grid에 대응되는 target의 크기
     * @return 생성된 MeshData 객체
     */

    public static MeshData createMeshDataFromPoints(ArrayList<PointF> inputPoints, ArrayList<PointF> outputPoints, int targetPointsWidth, int targetPointsHeight, Size targetSize) {
        // The lists are stored by reference, not copied, so later edits by the caller show up in
        // this MeshData.
        MeshData meshData = new MeshData();

        meshData.inputPoints = inputPoints;
        meshData.outputPoints = outputPoints;

        meshData.inputFloats = null;
        meshData.outputFloats = null;

        meshData.targetPointsWidth = targetPointsWidth;
        meshData.targetPointsHeight = targetPointsHeight;
        // For a 4 by 3 grid this gives 12 points; the product is not compared with the sizes of
        // the lists.
        meshData.targetPointsCount = (targetPointsWidth) * (targetPointsHeight);

        meshData.targetSize = targetSize;

        return meshData;
    }

    /**
     * MeshData를 생성한다.
     *
     * @param inputFloats : input grid의 float 값들
     * @param outputFloats : output grid의 float 값들
     * @param targetPointsWidth : grid의 columns 값
     * @param targetPointsHeight : grid의 rows 값
     * @param targetSize : grid에 대응되는 target의 크기
     * @return 생성된 MeshData 객체
     */

    public static MeshData createMeshDataFromFloats(ArrayList<Float> inputFloats, ArrayList<Float> outputFloats, int targetPointsWidth, int targetPointsHeight, Size targetSize) {
        MeshData meshData = new MeshData();

        meshData.inputFloats = inputFloats;
        meshData.outputFloats = outputFloats;

        meshData.inputPoints = null;
        meshData.outputPoints = null;

        meshData.targetPointsWidth = targetPointsWidth;
        meshData.targetPointsHeight = targetPointsHeight;
        meshData.targetPointsCount = (targetPointsWidth) * (targetPointsHeight);

        meshData.targetSize = targetSize;

        return meshData;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // <editor-fold desc="Utility">
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    private float[] convertToFloatArray(ArrayList<Float> array) {
        // Unboxes each element; a null element in the list throws NullPointerException during
        // unboxing.
        float[] floatArray = new float[array.size()];
        for(int i=0; i < array.size(); i++) {
            floatArray[i] = array.get(i);
        }

        return floatArray;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // </editor-fold>


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // <editor-fold desc="Getter">
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public float[] getInputXPoints() {
        // Splits the points into parallel x and y arrays, where index i in both describes point i;
        // null rather than an empty array is returned when no point list is held, as after
        // createMeshDataFromFloats.
        if (this.inputPoints != null) {
            float[] xPoints = new float[this.inputPoints.size()];
            for(int i=0; i < this.inputPoints.size(); i++) {
                xPoints[i] = (inputPoints.get(i)).x;
            }
            return xPoints;
        }
        return null;
    }

    public float[] getInputYPoints() {
        if (this.inputPoints != null) {
            float[] yPoints = new float[this.inputPoints.size()];
            for(int i=0; i < this.inputPoints.size(); i++) {
                yPoints[i] = (inputPoints.get(i)).y;
            }
            return yPoints;
        }
        return null;
    }

    public float[] getOutputXPoints() {
        if (this.outputPoints != null) {
            float[] xPoints = new float[this.outputPoints.size()];
            for(int i=0; i < this.outputPoints.size(); i++) {
                xPoints[i] = (outputPoints.get(i)).x;
            }
            return xPoints;
        }
        return null;
    }

    public float[] getOutputYPoints() {
        if (this.outputPoints != null) {
            float[] yPoints = new float[this.outputPoints.size()];
            for(int i=0; i < this.outputPoints.size(); i++) {
                yPoints[i] = (outputPoints.get(i)).y;
            }
            return yPoints;
        }
        return null;
    }

    public int getTargetPointsWidth() {
        return targetPointsWidth;
    }

    public int getTargetPointsHeight() {
        return targetPointsHeight;
    }

    /**
     * Reads through targetSize, so a MeshData created with a null size throws NullPointerException
     * here.
     */
    public int getTargetSizeWidth() {
        return targetSize.width;
    }

    public int getTargetSizeHeight() {
        return targetSize.height;
    }

    /**
     * Returns a fresh primitive copy on each call; editing the result does not change inputFloats.
     */
    public float[] getInputFloats() {
        if (inputFloats != null) {
            return convertToFloatArray(inputFloats);
        }
        return null;
    }

    public float[] getOutputFloats() {
        if (outputFloats != null) {
            return convertToFloatArray(outputFloats);
        }
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // </editor-fold>

    public void setOutputPoints(float[] xPoints, float[] yPoints) {
        // Builds a new list instead of editing the old one, so a list shared with the creator is
        // left unchanged; point i takes xPoints[i] and yPoints[i], yPoints must be at least as
        // long as xPoints, and any extra y values are ignored.
        outputPoints = new ArrayList<>();
        for (int i=0; i < xPoints.length; i++) {
            PointF point = new PointF(xPoints[i], yPoints[i]);
            outputPoints.add(point);
        }
    }

    public void setOutputFloats(float[] floats) {
        // Only outputFloats is replaced; outputPoints is left as it was, so a mesh built from
        // points ends up holding both forms.
        outputFloats = new ArrayList<>();
        for (int i=0; i < floats.length; i++) {
            outputFloats.add(floats[i]);
        }
    }

}
