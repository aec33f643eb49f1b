/*
 * Holds the placement and gesture state of one sticker stamp: its drawable or resource index,
 * bitmap size, bounding rectangle, rotation and scale values, and fade alpha. Both constructors
 * build a rectangle the size of the bitmap. The rectangle is centered on the bitmap's own center,
 * or, for the index form with needRandom, on a random point inside the bitmap's width and height.
 * Only unrandomized stamps get their corner angle and half-diagonal computed. copyStamp builds a
 * randomized copy and then carries the rotation, scale and path values over.
 */
package com.privodex.Moldiv.deco.sticker.stamp;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.format.Time;

import java.util.Random;

public class Stamp {

    public int bitmapIdx = 0;

    public int childPosition;
    public String groupName;
    public float basicDegree;

    public float bmW, bmH;

    public float startAngle;
    public float curAngle;

    public Drawable bitmap;
    public boolean isPhotoStamp;

    public RectF rect;
    public float curX, curY;
    public float scale = 1f;
    public float startDistance;
    public float startDegree;
    public float startScale;
    public float bmCenterY;
    public float bmCenterX;

    public int remove_alpha;
    public String  path;

    public float multiDegree;
    public float multiScale;
    public int stamp_index;

    public Stamp(Drawable bitmap, int bitmapW, int bitmapH, boolean isPhotoStamp, boolean needRandom) {
        this.bitmap = bitmap;
        this.isPhotoStamp = isPhotoStamp;

        bmW = bitmapW;
        bmH = bitmapH;

        // Integer division runs before the float store, so an odd width such as 101 gives a center
        // of 50, not 50.5.
        bmCenterX = bitmapW/2;
        bmCenterY = bitmapH/2;

        // this stamp is always placed at its center, even when needRandom is set
        int imageX = bitmapW / 2;
        int imageY = bitmapH / 2;

        rect = new RectF(imageX - (bmCenterX),
                imageY - (bmCenterY),
                imageX + (bmCenterX),
                imageY + (bmCenterY));

        curX = rect.centerX();
        curY = rect.centerY();

        if (needRandom == false) {
            // Angle in degrees from the top-right corner to the center; for a 100 by 100 bitmap
            // this is atan2(50, -50) = 135, which also becomes basicDegree.
            startAngle = (float) Math.toDegrees((float) Math.atan2(curY - rect.top, curX - rect.right));
            basicDegree = startAngle;

            float tempX = Math.abs(rect.centerX() - rect.right);
            float tempY = Math.abs(rect.centerY() - rect.top);
            // Half the diagonal, the center-to-corner distance: for 100 by 100 it is sqrt(2500 +
            // 2500), about 70.7. Randomized stamps leave these three fields at 0.
            startDistance = (float) Math.sqrt((tempX * tempX) + (tempY * tempY));
        }

        if (needRandom == true) {
            // Randomized stamps start fully transparent, the others fully opaque.
            remove_alpha = 0;
        } else {
            remove_alpha = 255;
        }
    }

    public Stamp(int bitmapIdx, int bitmapW, int bitmapH, boolean isPhotoStamp, boolean needRandom) {
        this.bitmapIdx = bitmapIdx;
        this.isPhotoStamp = isPhotoStamp;

        bmW = bitmapW;
        bmH = bitmapH;

        bmCenterX = bitmapW/2;
        bmCenterY = bitmapH/2;

        // randomInt returns 0 to max - 1, so a random center stays within the bitmap's own width
        // and height.
        int imageX = (needRandom)?randomInt(bitmapW):(bitmapW / 2);
        int imageY = (needRandom)?randomInt(bitmapH):(bitmapH / 2);

        rect = new RectF(imageX - (bmCenterX),
                imageY - (bmCenterY),
                imageX + (bmCenterX),
                imageY + (bmCenterY));

        curX = rect.centerX();
        curY = rect.centerY();

        if (needRandom == false) {
            startAngle = (float) Math.toDegrees((float) Math.atan2(curY - rect.top, curX - rect.right));
            basicDegree = startAngle;

            float tempX = Math.abs(rect.centerX() - rect.right);
            float tempY = Math.abs(rect.centerY() - rect.top);
            startDistance = (float) Math.sqrt((tempX * tempX) + (tempY * tempY));
        }

        if (needRandom == true) {
            remove_alpha = 0;
        } else {
            remove_alpha = 255;
        }
    }
    private static Random randomGenerator;

    /**
     * Seeds one shared generator from the current time on first use, and later calls from every
     * stamp draw from it. Random.nextInt throws for a max of 0 or less.
     */
    private static int randomInt(int max) {
        if (randomGenerator == null) {
            Time now = new Time();
            now.setToNow();

            randomGenerator = new Random(now.toMillis(false));
        }
        return randomGenerator.nextInt(max);
    }

    public Stamp copyStamp() {
        // The copy goes through the randomized constructor with index -1, so it gets a new random
        // position, alpha 0 and no drawable. Only the angle, scale, distance and path fields below
        // are carried over.
        Stamp newStamp = new Stamp(-1,(int) bmW, (int) bmH, isPhotoStamp,true);

        newStamp.curAngle = this.curAngle;

        newStamp.startAngle = this.startAngle;
        newStamp.basicDegree = this.basicDegree;
        newStamp.startDegree = this.startDegree;
        newStamp.multiDegree = this.multiDegree;
        newStamp.scale = this.scale;
        newStamp.startScale = this.startScale;
        newStamp.multiScale = this.multiScale;
        newStamp.startDistance = this.startDistance;
        newStamp.path = this.path;

        return newStamp;
    }

    public void setPhotoStampPath(String photoPath){
        this.path = photoPath;
    }
}
