/*
 * Stores one detected face as eye, mouth and bounds positions in two forms: rotated values in the
 * -1000..1000 detector space, and the same values mapped to 0..1. The main constructor rotates
 * each point about the origin, normalizes it, and then stretches the normalized bounds vertically
 * by roiRatio. The copy constructor shares the source's point and rect objects rather than copying
 * them.
 */
package com.privodex.gl.model;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Random;

/**
 * GLFaceInfo holds the detected face landmarks and bounds.
 *
 */
public class GLFaceInfo
{
    // Variables
    private static String TAG = "GLFaceInfo";

    public int id = -1;
    public PointF leftEye = new PointF(0.0f, 0.0f);
    public PointF rightEye = new PointF(0.0f, 0.0f);
    public PointF mouth = new PointF(0.0f, 0.0f);
    public RectF bounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    public Point leftEyeRaw = new Point(0, 0);
    public Point rightEyeRaw = new Point(0, 0);
    public Point mouthRaw = new Point(0, 0);
    public Rect boundsRaw = new Rect(0, 0, 0, 0);
    public int score = -1;


    // Intializer
    public GLFaceInfo() { }

    /**
     * Input coordinates lie in -1000..1000. orientation is a rotation in degrees about the origin,
     * e.g. 90 maps (100, 0) to (0, 100).
     */
    public GLFaceInfo(int id, Point leftEyePoint, Point rightEyePoint,
                      Point mouthPoint, Rect boundsRect, int score, float roiRatio, int orientation)
    {
        Point   leftEyePointFV = new Point();
        Point   rightEyePointFV = new Point();
        Point   mouthPointFV = new Point();
        Rect    boundsRectFV = new Rect();

        // Converts degrees to radians. At 90 the sine is 1 and the cosine nearly 0, so the int
        // cast turns (100, 0) into (0, 100).
        double  rotation = (double) orientation / 180 * Math.PI;

        double  rotationSin = Math.sin(rotation);
        double  rotationCos = Math.cos(rotation);

        // A null landmark stays (0, 0), which later normalizes to (0.5, 0.5); a null boundsRect
        // likewise becomes a zero-size box at 0.5.
        if (leftEyePoint != null)
        {
            leftEyePointFV.x = (int) (leftEyePoint.x * rotationCos - leftEyePoint.y * rotationSin);
            leftEyePointFV.y = (int) (leftEyePoint.x * rotationSin + leftEyePoint.y * rotationCos);
        }

        if (rightEyePoint != null)
        {
            rightEyePointFV.x = (int) (rightEyePoint.x * rotationCos - rightEyePoint.y * rotationSin);
            rightEyePointFV.y = (int) (rightEyePoint.x * rotationSin + rightEyePoint.y * rotationCos);
        }

        if (mouthPoint != null)
        {
            mouthPointFV.x = (int) (mouthPoint.x * rotationCos - mouthPoint.y * rotationSin);
            mouthPointFV.y = (int) (mouthPoint.x * rotationSin + mouthPoint.y * rotationCos);
        }

        // Only the box center is rotated, so width and height are kept, and a tall box stays tall
        // at 90 degrees. halfWidth uses int division, so a width of 201 gives 100.
        if (boundsRect != null)
        {
            double centerX, centerY, centerXFV, centerYFV, halfWidth, halfHeight;

            centerX = boundsRect.centerX();
            centerY = boundsRect.centerY();
            halfWidth = boundsRect.width() / 2;
            halfHeight = boundsRect.height() / 2;

            centerXFV = (int) (centerX * rotationCos - centerY * rotationSin);
            centerYFV = (int) (centerX * rotationSin + centerY *rotationCos);

            boundsRectFV.left = (int) (centerXFV - halfWidth);
            boundsRectFV.right = (int) (centerXFV + halfWidth);
            boundsRectFV.top = (int) (centerYFV - halfHeight);
            boundsRectFV.bottom = (int) (centerYFV + halfHeight);
        }

        // An id of -1 is replaced by a random value in 0..999, which can repeat across faces.
        if (id != -1)
            this.id = id;
        else
        {
            this.id = new Random().nextInt(1000);
        }

        // NOTE: x, y range is -1000~1000;
        this.leftEye = new PointF((leftEyePointFV.x + 1000) / 2000f, (leftEyePointFV.y + 1000) / 2000f);
        this.rightEye = new PointF((rightEyePointFV.x + 1000) / 2000f, (rightEyePointFV.y + 1000) / 2000f);
        this.mouth = new PointF((mouthPointFV.x + 1000) / 2000f, (mouthPointFV.y + 1000) / 2000f);

        this.bounds = new RectF(
                (boundsRectFV.left + 1000) / 2000f, (boundsRectFV.top + 1000) / 2000f,
                (boundsRectFV.right + 1000) / 2000f, (boundsRectFV.bottom + 1000) / 2000f);

        // Expand ROI option.
        float newWidth, newHeight;
        float centerX, centerY;

        centerX = this.bounds.centerX();
        centerY = this.bounds.centerY();
        newWidth = this.bounds.width();
        // Only the height is scaled. For example, bounds spanning 0.45..0.55 by 0.4..0.6 with
        // roiRatio 1.5 keep their width and grow to 0.35..0.65 about the same center.
        newHeight = this.bounds.height() * roiRatio;

        // Set new ROI.
        this.bounds.set(centerX - (newWidth/2), centerY - (newHeight/2),
                centerX + (newWidth/2), centerY + (newHeight/2));

        // The raw fields keep the rotated, unnormalized values without the roiRatio stretch.
        this.leftEyeRaw = leftEyePointFV;
        this.rightEyeRaw = rightEyePointFV;
        this.mouthRaw = mouthPointFV;
        this.boundsRaw = boundsRectFV;

        this.score = score;
    }

    /**
     * Copies references, so changing one face's bounds in place also changes the other's. A null
     * faceInfo throws NullPointerException.
     */
    public GLFaceInfo(GLFaceInfo faceInfo)
    {
        this.id = faceInfo.id;

        this.leftEye = faceInfo.leftEye;
        this.rightEye = faceInfo.rightEye;
        this.mouth = faceInfo.mouth;
        this.bounds = faceInfo.bounds;

        this.leftEyeRaw = faceInfo.leftEyeRaw;
        this.rightEyeRaw = faceInfo.rightEyeRaw;
        this.mouthRaw = faceInfo.mouthRaw;
        this.boundsRaw = faceInfo.boundsRaw;

        this.score = faceInfo.score;
    }

}
