/*
 * Holds one detected face: eye, mouth and bounding-box positions normalized to 0..1, the same
 * points rotated but still on the -1000..1000 raw scale, a score and an id. The main constructor
 * rotates each raw point about the origin by the orientation angle, then shifts and halves the
 * range into 0..1, then stretches the box height around its centre. The copy constructor shares
 * the other instance's point and rect objects instead of copying them.
 */
package com.pelratec.glio.model;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Random;

public class GLIOFaceInfo {

    private static String TAG = "GLFaceInfo";

    /**
     * -1 marks an unset id; the main constructor never keeps -1 but swaps in a random value.
     */
    public int id = -1;

    public PointF leftEye = new PointF(0, 0);
    public PointF rightEye = new PointF(0, 0);
    public PointF mouth = new PointF(0, 0);
    public RectF bounds = new RectF(0, 0, 0, 0);

    /**
     * After the main constructor these hold the rotated values on the -1000..1000 scale, not the
     * arguments passed in.
     */
    public Point leftEyeRaw = new Point(0, 0);
    public Point rightEyeRaw = new Point(0, 0);
    public Point mouthRaw = new Point(0, 0);
    public Rect boundsRaw = new Rect(0, 0, 0, 0);

    public int score = -1;

    public GLIOFaceInfo() {
    }

    // Raw coordinates are in the -1000..1000 range; they are rotated by the orientation and mapped to 0..1
    public GLIOFaceInfo(int id, Point leftEyeRaw, Point rightEyeRaw, Point mouthRaw, Rect boundsRaw, int score, float heightMultiply, int orientation) {

        Point convertLeftEyeRaw = new Point();
        Point convertRightEyeRaw = new Point();
        Point convertMouthRaw = new Point();

        Rect convertBoundsRaw = new Rect();

        // Orientation is in degrees. For example, 90 gives sin 1 and cos near 0, so raw (0, -500)
        // rotates to (500, 0) and later normalizes to (0.75, 0.5).
        double rotation = (orientation / 180.0) * Math.PI;
        double sin = Math.sin(rotation);
        double cos = Math.cos(rotation);

        // A null point leaves its converted point at (0, 0), which normalizes to the centre (0.5,
        // 0.5).
        if (leftEyeRaw != null) {
            convertLeftEyeRaw.x = (int)((cos * leftEyeRaw.x) - (sin * leftEyeRaw.y));
            convertLeftEyeRaw.y = (int)((sin * leftEyeRaw.x) + (cos * leftEyeRaw.y));
        }

        if (rightEyeRaw != null) {
            convertRightEyeRaw.x = (int)((cos * rightEyeRaw.x) - (sin * rightEyeRaw.y));
            convertRightEyeRaw.y = (int)((sin * rightEyeRaw.x) + (cos * rightEyeRaw.y));
        }

        if (mouthRaw != null) {
            convertMouthRaw.x = (int)((cos * mouthRaw.x) - (sin * mouthRaw.y));
            convertMouthRaw.y = (int)((sin * mouthRaw.x) + (cos * mouthRaw.y));
        }

        if (boundsRaw != null) {
            // Only the box centre is rotated; width and height keep their unrotated sizes even at
            // 90 degrees. The halves use integer division, so a width of 101 gives 50 on each
            // side.
            double cx = boundsRaw.centerX(), cy = boundsRaw.centerY(), wd2 = boundsRaw.width() / 2, hd2 = boundsRaw.height() / 2;
            double rotatedCx = (int) ((cos * cx) - (sin * cy));
            double rotatedCy = (int) ((sin * cx) + (cos * cy));
            convertBoundsRaw.left = (int) (rotatedCx - wd2);
            convertBoundsRaw.right = (int) (rotatedCx + wd2);
            convertBoundsRaw.top = (int) (rotatedCy - hd2);
            convertBoundsRaw.bottom = (int) (rotatedCy + hd2);
        }

        if (id != -1) {
            this.id = id;
        } else {
            // Random ids fall in 0..999.
            this.id = (new Random()).nextInt(1000);
        }

        this.leftEye    = new PointF((convertLeftEyeRaw.x + 1000) / 2000f , (convertLeftEyeRaw.y + 1000) / 2000f);
        this.rightEye   = new PointF((convertRightEyeRaw.x + 1000) / 2000f , (convertRightEyeRaw.y + 1000) / 2000f);
        this.mouth      = new PointF((convertMouthRaw.x + 1000) / 2000f , (convertMouthRaw.y + 1000) / 2000f);

        this.bounds     = new RectF(
                (convertBoundsRaw.left + 1000) / 2000f , (convertBoundsRaw.top + 1000) / 2000f,
                (convertBoundsRaw.right + 1000) / 2000f , (convertBoundsRaw.bottom + 1000) / 2000f
        );

        float centerX = bounds.centerX();
        float centerY = bounds.centerY();

        float width = bounds.width();
        // heightMultiply scales the normalized height about the unchanged centre: height 0.2 with
        // 1.5 becomes 0.3, moving top and bottom out by 0.05 each.
        float height = bounds.height() * heightMultiply;

        bounds.set(
                centerX - (width / 2.0f),
                centerY - (height / 2.0f),
                centerX + (width / 2.0f),
                centerY + (height / 2.0f)
        );

        this.leftEyeRaw     = convertLeftEyeRaw;
        this.rightEyeRaw    = convertRightEyeRaw;
        this.mouthRaw       = convertMouthRaw;

        this.boundsRaw      = convertBoundsRaw;
        this.score          = score;
    }

    public GLIOFaceInfo(GLIOFaceInfo faceInfo) {
        this.id          = faceInfo.id;
        this.leftEye     = faceInfo.leftEye;
        this.rightEye    = faceInfo.rightEye;
        this.mouth       = faceInfo.mouth;
        this.bounds      = faceInfo.bounds;
        this.leftEyeRaw  = faceInfo.leftEyeRaw;
        this.rightEyeRaw = faceInfo.rightEyeRaw;
        this.mouthRaw    = faceInfo.mouthRaw;
        this.boundsRaw   = faceInfo.boundsRaw;
        this.score       = faceInfo.score;
    }
}
