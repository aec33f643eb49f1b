/*
 * Picks camera preview and picture dimensions whose shape matches the on-screen view. Each
 * candidate's long-to-short ratio from getCaptureRatio is compared with viewWidth/viewHeight
 * within TOLERANCE. The capture search keeps the longest matching size under a limit, and the
 * preview search keeps the matching size whose long side is nearest a target. getSizeList converts
 * both Android size types into the AGSize lists these methods take, and isPictureCaptureSize
 * quickly checks that both lists contain any ratio match.
 */
package com.pelratec.glio.capture.model;

import android.hardware.Camera;
import android.util.Log;
import android.util.Size;

import com.privodex.ag.geometry.AGSize;

import java.util.ArrayList;
import java.util.List;

public class GLIOCaptureSize {

    public static String TAG = "CaptureSize";

    /**
     * Absolute ratio gap allowed: 1280x720 (1.7778) matches a 1920x1080 view (1.7778), but
     * 1440x1080 (1.3333) does not.
     */
    public static float TOLERANCE = 0.05f;

    public int previewWidth = 0;
    public int previewHeight = 0;
    public int captureWidth = 0;
    public int captureHeight = 0;


    public static GLIOCaptureSize getCaptureAndPreviewSize(List<AGSize> previewSizes, List<AGSize> pictureSizes, int maxPictureRatio, int minPreviewRatio, int viewWidth, int viewHeight) {
        // For positive sizes getCaptureRatio is always long over short, so at least 1. A portrait
        // view such as 1080x1920 (0.5625) therefore matches nothing and yields null, so pass the
        // longer view side as viewWidth. A zero viewHeight gives Infinity or NaN, which also
        // matches nothing.
        float viewRatio = (float) viewWidth / (float) viewHeight;

        int matchedPictureLongLength = 0;
        // Starts at the largest int so that the first ratio-matching preview is always taken.
        int matchedPreviewLongLength = Integer.MAX_VALUE;

        GLIOCaptureSize targetSize = new GLIOCaptureSize();

        // Check capture size.
        for (int index = 0; index < pictureSizes.size(); index ++) {
            // Keep the largest capture size matching the view ratio and below the length limit.
            final AGSize captureSize = pictureSizes.get(index);

            // The comparisons are strict: a size whose long side equals maxPictureRatio is
            // rejected, and between two matches with the same long side the first one seen wins.
            if (Math.abs(viewRatio - getCaptureRatio(captureSize)) < TOLERANCE &&
                    captureSize.getLongLength() < maxPictureRatio &&
                    matchedPictureLongLength < captureSize.getLongLength()) {
                matchedPictureLongLength = captureSize.getLongLength();

                targetSize.captureWidth = captureSize.width;
                targetSize.captureHeight = captureSize.height;
            }
        }

        // Check preview size.
        int targetCaptureLength = Math.max(targetSize.captureWidth, targetSize.captureHeight);
        for (int index = 0; index < previewSizes.size(); index ++) {

            // Keep the preview size matching the view ratio whose long length is closest to the target.
            final AGSize previewSize = previewSizes.get(index);

            if (Math.abs(viewRatio - getCaptureRatio(previewSize)) < TOLERANCE) {
                // Distance from the target: with minPreviewRatio 1280, a 1280x720 candidate scores
                // 0 and 1920x1080 scores 640, so 1280x720 is kept; equal scores keep the earlier
                // size.
                int frameLength = Math.abs(previewSize.getLongLength() - minPreviewRatio);

                if (matchedPreviewLongLength > frameLength) {
                    matchedPreviewLongLength = frameLength;

                    targetSize.previewWidth = previewSize.width;
                    targetSize.previewHeight = previewSize.height;
                }
            }
        }

        Log.i(TAG, "-----");
        Log.i(TAG, "ratio:" + viewRatio);
        Log.i(TAG, "w:" + targetSize.captureWidth + " | h:" + targetSize.captureHeight);
        Log.i(TAG, "w:" + targetSize.previewWidth + " | h:" + targetSize.previewHeight);
        Log.i(TAG, "-----");

        // Returns null only when neither side matched; one side can still be zero, so callers must
        // check isCaptureEmpty and isPreviewEmpty themselves.
        return (targetSize.isEmpty() ? null : targetSize);
    }

    private static float getCaptureRatio(AGSize captureSize) {
        // A square size counts as portrait and gives ratio 1; a zero short side gives Infinity, or
        // NaN for 0x0, and such sizes never match.
        boolean isLandscapeMode = captureSize.width > captureSize.height;

        float longLength = (isLandscapeMode ? captureSize.width : captureSize.height);
        float shortLength = (isLandscapeMode ? captureSize.height : captureSize.width);

        return (longLength / shortLength);
    }

    /**
     * Runs the same capture search as getCaptureAndPreviewSize without the preview pass;
     * previewWidth and previewHeight stay 0, so the null check uses isCaptureEmpty alone.
     */
    public static GLIOCaptureSize getOnlyCaptureSize(List<AGSize> pictureSizes, int maxPictureRatio, int viewWidth, int viewHeight) {
        float viewRatio = (float) viewWidth / (float) viewHeight;

        int matchedPictureLongLength = 0;

        GLIOCaptureSize targetSize = new GLIOCaptureSize();

        // Check capture size.
        for (int index = 0; index < pictureSizes.size(); index ++) {
            // Keep the largest capture size matching the view ratio and below the length limit.
            final AGSize captureSize = pictureSizes.get(index);

            if (Math.abs(viewRatio - getCaptureRatio(captureSize)) < TOLERANCE &&
                    captureSize.getLongLength() < maxPictureRatio &&
                    matchedPictureLongLength < captureSize.getLongLength()) {
                matchedPictureLongLength = captureSize.getLongLength();

                targetSize.captureWidth = captureSize.width;
                targetSize.captureHeight = captureSize.height;
            }
        }

        Log.i(TAG, "-----");
        Log.i(TAG, "ratio:" + viewRatio);
        Log.i(TAG, "w:" + targetSize.captureWidth + " | h:" + targetSize.captureHeight);
        Log.i(TAG, "-----");

        return (targetSize.isCaptureEmpty() ? null : targetSize);
    }

    /**
     *
     * Convert from android.hardware.Camera.Size to AGSize type.
     *
     * @param cameraSizes
     * @return
     */
    public static List<AGSize> getSizeList(List<Camera.Size> cameraSizes) {
        List<AGSize> newSizeList = new ArrayList<>();
        // Keeps the camera's order, which matters because the pickers let the earlier size win
        // ties.
        for (Camera.Size size : cameraSizes) {
            newSizeList.add(new AGSize(size.width, size.height));
        }
        return newSizeList;
    }

    /**
     *
     * Convert from android.util.Size to AGSize type.
     *
     * @param cameraSizes
     * @return
     */
    public static List<AGSize> getSizeList(Size[] cameraSizes) {
        List<AGSize> newSizeList = new ArrayList<>();
        for (Size size : cameraSizes) {
            newSizeList.add(new AGSize(size.getWidth(), size.getHeight()));
        }
        return newSizeList;
    }

    public static boolean isPictureCaptureSize(List<AGSize> previewSizes, List<AGSize> pictureSizes, int viewWidth, int viewHeight) {

        // Each loop breaks on its first match, so both counts end as 0 or 1. No length limit is
        // checked here, so a true result does not guarantee that getCaptureAndPreviewSize finds a
        // capture size.
        int matchedPictureCount = 0;
        int matchedPreviewCount = 0;

        float viewRatio = ((float) viewWidth / (float) viewHeight);

        // Check whether any preview size matches the view ratio.
        for (int index = 0; index < previewSizes.size(); index ++) {

            final AGSize previewSize = previewSizes.get(index);

            if (Math.abs(viewRatio - getCaptureRatio(previewSize)) < TOLERANCE) {
                matchedPreviewCount ++;
                break;
            }
        }

        // Check whether any picture size matches the view ratio.
        for (int index = 0; index < pictureSizes.size(); index ++) {

            final AGSize captureSize = pictureSizes.get(index);

            if (Math.abs(viewRatio - getCaptureRatio(captureSize)) < TOLERANCE) {
                matchedPictureCount ++;
                break;
            }
        }

        return (matchedPreviewCount != 0 && matchedPictureCount != 0);
    }

    /**
     *
     * Get capture size.
     *
     * @return
     */
    public AGSize getCaptureSize() {
        // Builds a new AGSize on each call; it is 0x0 when no capture size was chosen.
        return new AGSize(captureWidth, captureHeight);
    }

    /**
     *
     * Get preview size.
     *
     * @return
     */
    public AGSize getPreviewSize() {
        return new AGSize(previewWidth, previewHeight);
    }

    /**
     *
     * Return empty status for capture size.
     *
     * @return
     */
    public boolean isCaptureEmpty() {
        return (captureWidth == 0 || captureHeight == 0);
    }

    /**
     *
     * Return empty status for all size.
     *
     * @return
     */
    public boolean isEmpty() {
        // True only when both sides are unset, which is the one case getCaptureAndPreviewSize
        // turns into null.
        return isPreviewEmpty() && isCaptureEmpty();
    }

    /**
     *
     * Return empty status for preview size.
     *
     * @return
     */
    public boolean isPreviewEmpty() {
        return (previewWidth == 0 || previewHeight == 0);
    }

}
