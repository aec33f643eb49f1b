/*
 * Chooses the maximum edge lengths for preview and thumbnail images from the device's memory class
 * and screen. Devices with a large memory class under 256 get fixed small values. Other devices
 * get values looked up in two tables indexed by screen diagonal bucket and pixel density bucket.
 * The lengths keep their defaults of 960 and 480 until register or setSizeLength runs.
 */
package com.privodex.aimg.edit.manager;

import android.app.ActivityManager;
import android.content.Context;

import com.privodex.GlobalFeature;

public class SizeLengthManager {

    private static final String TAG = "SizeLengthManager";

    public static int maxPreviewLength = 960;
    public static int maxThumbnailLength = 480;

    //==============================================================================================
    //
    //  Primary Methods
    //
    //==============================================================================================

    private static int getThumbnailLength(int sizeIndex, int densityIndex) {

        // Rows are the screen diagonal buckets (0 to 5) and columns the density buckets (0 to 3);
        // for example, row 3, column 2 gives 600.
        int[][] thumbnailLengths = new int[][] {
                new int[] {320, 320, 480, 480},
                new int[] {320, 480, 480, 480},
                new int[] {320, 480, 480, 600},
                new int[] {320, 480, 600, 600},
                new int[] {320, 600, 600, 600},
                new int[] {320, 600, 600, 600},
        };

        return thumbnailLengths[sizeIndex][densityIndex];
    }

    private static int getPreviewLength(int sizeIndex, int densityIndex) {

        // Laid out the same way as the thumbnail table; row 3, column 2 gives 1280.
        int[][] thumbnailLengths = new int[][] {
                new int[] {640, 640, 720, 960},
                new int[] {640, 720, 960, 1024},
                new int[] {640, 960, 1024, 1280},
                new int[] {640, 1024, 1280, 1600},
                new int[] {640, 1280, 1600, 2048},
                new int[] {640, 1600, 2048, 2048},
        };

        return thumbnailLengths[sizeIndex][densityIndex];
    }

    //==============================================================================================
    //
    //  Register Methods
    //
    //==============================================================================================

    public static void register(Context context) {

        setSizeLength(context);
    }

    //==============================================================================================
    //
    //  Get & Set Methods
    //
    //==============================================================================================

    public static void setSizeLength(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // When the large memory class is below 256, screen metrics are skipped and the smallest
        // lengths are used.
        if (activityManager.getLargeMemoryClass() < 256) {

            maxPreviewLength = 640;
            maxThumbnailLength = 320;
        }

        else {
            context.getResources().getDisplayMetrics();

            // Screen diagonal in inches
            double size = Math.sqrt(
                    Math.pow(GlobalFeature.getContentSize().width / GlobalFeature.getDisplayMetricsDpi().width, 2) +
                    Math.pow(GlobalFeature.getContentSize().height / GlobalFeature.getDisplayMetricsDpi().height, 2)
            );

            // Pixels per inch along the diagonal
            double density = Math.sqrt(
                    Math.pow(GlobalFeature.getContentSize().width, 2) +
                    Math.pow(GlobalFeature.getContentSize().height, 2)
            ) / size;

            // Example: a 6.1 inch diagonal falls into bucket 3 and 400 pixels per inch into bucket
            // 2, giving a preview length of 1280 and a thumbnail length of 600. A NaN diagonal
            // matches no size branch, so bucket 0 remains.
            int sizeIndex = 0;
            int densityIndex = 3;

            if (size < 4.05) {
                sizeIndex = 0;
            }
            else if (size >= 4.05 && size <= 5.05) {
                sizeIndex = 1;
            }
            else if (size > 5.05 && size <= 5.7) {
                sizeIndex = 2;
            }
            else if (size > 5.7 && size <= 6.95) {
                sizeIndex = 3;
            }
            else if (size > 6.95 && size <= 8.05) {
                sizeIndex = 4;
            }
            else if (size > 8.05) {
                sizeIndex = 5;
            }

            if (density < 250) {
                densityIndex = 0;
            }
            else if (density >= 250 && density < 350) {
                densityIndex = 1;
            }
            else if (density >= 350 && density < 450) {
                densityIndex = 2;
            }
            else if (density >= 450) {
                densityIndex = 3;
            }
            else {
                densityIndex = 0;
            }

            maxPreviewLength = getPreviewLength(sizeIndex, densityIndex);
            maxThumbnailLength = getThumbnailLength(sizeIndex, densityIndex);
        }
    }

    public static int getPreviewMaxImageLength() {

        return maxPreviewLength;
    }

    public static int getThumbnailMaxImageLength() {

        return maxThumbnailLength;
    }
}
