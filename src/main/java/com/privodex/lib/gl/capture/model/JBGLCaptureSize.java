/*
 * Picks camera capture and preview resolutions that match a requested aspect ratio. Sizes are
 * compared by long side over short side within TOLERANCE, so portrait and landscape entries match
 * alike. Capture takes the largest long side strictly below a cap, and preview takes the long side
 * closest to a target. The getSizeList overloads turn Camera.Size lists or android.util.Size
 * arrays into JBSize lists for these methods. isPictureCaptureSize checks that both lists contain
 * at least one match.
 */
package com.privodex.lib.gl.capture.model;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;
import java.util.List;

public class JBGLCaptureSize {

    public static String TAG = "CaptureSize";
    /**
     * Absolute tolerance on the ratio difference: for 16:9 (1.778), 1.75 passes with a difference
     * of 0.028, while 1.7 fails.
     */
    public static float TOLERANCE = 0.05f;

    public int previewWidth;
    public int previewHeight;
    public int captureWidth;
    public int captureHeight;


    /**
     * A zero dimension means "nothing chosen", which the isEmpty checks depend on.
     */
    public JBGLCaptureSize() {
        this.previewWidth = this.previewHeight = 0;
        this.captureWidth = this.captureHeight = 0;
    }

    /*
     *
     *  Maximum value setted by target resoultion and aspect ratio
     *
     */

    public static JBGLCaptureSize getCaptureAndPreviewSize(List<JBSize> previewSizes, List<JBSize> captureSizes,
                                                           int maxCaptureLength, int maxPreviewLength,
                                                           int ratioWidth, int ratioHeight) {

        // getCaptureRatio is always at least 1, so the larger number must come first: 4,3 can
        // match, while 3,4 gives 0.75 and never falls within tolerance.
        float ratio = (float) ratioWidth / (float) ratioHeight;

        JBGLCaptureSize minSize = new JBGLCaptureSize();
        int maxCaptureValue = 0;

        for (int i = 0; i < captureSizes.size(); i++) {
            JBSize size = captureSizes.get(i);

            // The long side must be strictly below the cap and beat the best so far, so ties keep
            // the first entry. With a 4:3 ratio, a cap of 4000 and sizes 4000x3000 and 3264x2448,
            // 4000 is excluded and 3264x2448 wins.
            if (Math.abs(ratio - getCaptureRatio(size)) < TOLERANCE &&
                    (Integer)size.getLongLength() < maxCaptureLength && maxCaptureValue < (Integer)size.getLongLength()) {

                maxCaptureValue = (Integer)size.getLongLength();

                minSize.captureWidth = (Integer)size.width;
                minSize.captureHeight = (Integer)size.height;
            }
        }

        int target4PreviewLength = Math.max(minSize.captureWidth, minSize.captureHeight);
        int minDiff4PreviewSize = Integer.MAX_VALUE;
        for (int j = 0; j < previewSizes.size(); j++) {
            JBSize size = previewSizes.get(j);

            if (Math.abs(ratio - getCaptureRatio(size)) < TOLERANCE) {
                // The preview may be above or below maxPreviewLength: for a target of 1920, a 2048
                // long side (difference 128) beats 1440 (difference 480).
                int diffLength = Math.abs((Integer)size.getLongLength() - maxPreviewLength);

                if (minDiff4PreviewSize > diffLength) {
                    minDiff4PreviewSize = diffLength;

                    minSize.previewWidth = (Integer)size.width;
                    minSize.previewHeight = (Integer)size.height;
                }
            }
        }

        Log.i(TAG, "-----");
        Log.i(TAG, "ratio:" + ratio);
        Log.i(TAG, "w:" + minSize.captureWidth + " | h:" + minSize.captureHeight);
        Log.i(TAG, "w:" + minSize.previewWidth + " | h:" + minSize.previewHeight);
        Log.i(TAG, "-----");

        // null is returned only when both preview and capture are empty, so a returned object can
        // still have zero capture or zero preview fields.
        if (minSize.isEmpty()) {
            return null;
        } else {
            return minSize;
        }
    }

    /**
     * Dividing the long side by the short one makes 1920x1080 and 1080x1920 both give 1.778.
     */
    private static float getCaptureRatio(JBSize<Integer> size) {
        if (size.width > size.height) {
            return (float)size.width / (float)size.height;
        } else {
            return (float)size.height / (float)size.width;
        }
    }

    /**
     * A capture-only variant with the same selection rule; the preview fields stay 0, and null
     * means no capture size matched.
     */
    public static JBGLCaptureSize getOnlyCaptureSize(List<JBSize> captureSizes, int maxCaptureLength, int ratioWidth, int ratioHeight) {

        float ratio = (float) ratioWidth / (float) ratioHeight;

        JBGLCaptureSize minSize = new JBGLCaptureSize();
        int maxCaptureValue = 0;

        for (int i = 0; i < captureSizes.size(); i++) {
            JBSize size = captureSizes.get(i);

            if (Math.abs(ratio - getCaptureRatio(size)) < TOLERANCE &&
                    (Integer)size.getLongLength() < maxCaptureLength && maxCaptureValue < (Integer)size.getLongLength()) {

                maxCaptureValue = (Integer)size.getLongLength();

                minSize.captureWidth = (Integer)size.width;
                minSize.captureHeight = (Integer)size.height;
            }
        }

        Log.i(TAG, "-----");
        Log.i(TAG, "ratio:" + ratio);
        Log.i(TAG, "w:" + minSize.captureWidth + " | h:" + minSize.captureHeight);
        Log.i(TAG, "-----");

        if (minSize.isCaptureEmpty()) {
            return null;
        } else {
            return minSize;
        }


    }

    public static List<JBSize> getSizeList(List<Camera.Size> sizes) {
        List<JBSize> newList = new ArrayList<JBSize>();

        for (Camera.Size size : sizes) {
            newList.add(new JBSize(size.width, size.height));
        }

        return newList;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<JBSize> getSizeList(Size[] sizes) {
        List<JBSize> newList = new ArrayList<JBSize>();

        for (Size size : sizes) {
            newList.add(new JBSize(size.getWidth(), size.getHeight()));
        }

        return newList;
    }

    /**
     * Checks only the ratio in each list, with no length cap, so a true result does not guarantee
     * that getCaptureAndPreviewSize finds a size under its limits.
     */
    public static boolean isPictureCaptureSize(List<JBSize> previewSizes, List<JBSize> captureSizes, int ratioWidth, int ratioHeight) {

        float ratio = (float) ratioWidth / (float) ratioHeight;
        boolean matchForPreview = false;

        for (int i = 0; i < previewSizes.size(); i++) {
            JBSize size = previewSizes.get(i);

            if (Math.abs(ratio - getCaptureRatio(size)) < TOLERANCE) {
                matchForPreview = true;
                break;
            }
        }

        boolean matchForCapture = false;

        for (int i = 0; i < captureSizes.size(); i++) {
            JBSize size = captureSizes.get(i);

            if (Math.abs(ratio - getCaptureRatio(size)) < TOLERANCE) {
                matchForCapture = true;
                break;
            }
        }

        return matchForPreview && matchForCapture;
    }

    /**
     * Builds a new JBSize on each call, so changing the returned object does not alter these
     * fields.
     */
    public JBSize<Integer> getCaptureSize() {
        return new JBSize(this.captureWidth, this.captureHeight);
    }

    public JBSize<Integer> getPreviewSize() {
        return new JBSize(this.previewWidth, this.previewHeight);
    }

    public boolean isCaptureEmpty() {
        return this.captureWidth == 0 || this.captureHeight == 0;
    }

    public boolean isEmpty() {
        return isPreviewEmpty() && isCaptureEmpty();
    }

    public boolean isPreviewEmpty() {
        return this.previewWidth == 0 || this.previewHeight == 0;
    }
}
