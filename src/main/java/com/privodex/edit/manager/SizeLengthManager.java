/*
 * Picks device-dependent maximum side lengths for previews and thumbnails when it registers.
 * Devices whose large memory class is under 256 MB get 640 and 320. Other devices are graded by
 * screen diagonal in inches and by pixel density, and their lengths are looked up in two tables of
 * six rows by four columns. The results live in public static fields read through the getters, so
 * the defaults of 960 and 480 apply until register runs.
 */
package com.privodex.edit.manager;

import android.app.ActivityManager;
import android.content.Context;

import com.privodex.global.GlobalDevice;

public class SizeLengthManager {

    // Tag
    private static final String TAG = "SizeLengthManager";

    public static int maxThumbnailLength = 480;
    public static int maxPreviewLength = 960;

    /**
     * The row is the diagonal grade 0..5 and the column the density class 0..3; for example, grade
     * 2 with class 3 gives 600.
     */
    private static int getThumbnailLength(int grade, int size) {

        int[][] sizeLengthArray = new int[][]{
                new int[]{320, 320, 480, 480},
                new int[]{320, 480, 480, 480},
                new int[]{320, 480, 480, 600},
                new int[]{320, 480, 600, 600},
                new int[]{320, 600, 600, 600},
                new int[]{320, 600, 600, 600}
        };

        return sizeLengthArray[grade][size];

    }

    /**
     * Same indexing as the thumbnail table; grade 3 with class 2 gives 1280.
     */
    private static int getPreviewLength(int grade, int size) {

        int[][] sizeLengthArray = new int[][]{
                new int[]{640, 640, 720, 960},
                new int[]{640, 720, 960, 1024},
                new int[]{640, 960, 1024, 1280},
                new int[]{640, 1024, 1280, 1600},
                new int[]{640, 1280, 1600, 2048},
                new int[]{640, 1600, 2048, 2048},
        };

        return sizeLengthArray[grade][size];

    }

    public static void register(Context context) {

        setSizeLength(context);

    }

    public static void setSizeLength(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Memory class, in megabytes, for apps that request a large heap.
        int largeMemoryClass = activityManager.getLargeMemoryClass(); // mb

        if (largeMemoryClass < 256) {
            maxPreviewLength = 640;
            maxThumbnailLength = 320;
            return;
        }

        int gradeIndex = 0;
        int sizeIndex = 0;

        context.getResources().getDisplayMetrics();

        // The diagonal in inches comes from content size over per-axis DPI (integer division if
        // both are ints), and ppi is the pixel diagonal over it. For example, 1080x1920 at 420 dpi
        // gives 2.571 and 4.571 inches, a diagonal of about 5.245 and a ppi of about 2203 / 5.245
        // ≈ 420. That is grade 2 and class 2, so the preview length is 1024 and the thumbnail
        // length 480.
        double diagonalInch = Math.sqrt(
                Math.pow(GlobalDevice.getContentSize().width / GlobalDevice.getDisplayMetricsDpi().width, 2.0)
                        + Math.pow(GlobalDevice.getContentSize().height / GlobalDevice.getDisplayMetricsDpi().height, 2.0));
        double ppi = Math.sqrt(Math.pow(GlobalDevice.getContentSize().width, 2.0)
                + Math.pow(GlobalDevice.getContentSize().height, 2.0)) / diagonalInch;

        // Diagonal bands: below 4.05, up to 5.05, up to 5.7, up to 6.95, up to 8.05, then above.
        if (diagonalInch < 4.05) {
            gradeIndex = 0;
        } else if (diagonalInch <= 5.05) {
            gradeIndex = 1;
        } else if (diagonalInch > 5.05 && diagonalInch <= 5.7) {
            gradeIndex = 2;
        } else if (diagonalInch > 5.7 && diagonalInch <= 6.95) {
            gradeIndex = 3;
        } else if (diagonalInch > 6.95 && diagonalInch <= 8.05) {
            gradeIndex = 4;
        } else if (diagonalInch > 8.05) {
            gradeIndex = 5;
        }

        // Density bands: below 250, below 350, below 450, then 450 and above.
        if (ppi < 250) {
            sizeIndex = 0;
        } else if (ppi >= 250 && ppi < 350) {
            sizeIndex = 1;
        } else if (ppi >= 350 && ppi < 450) {
            sizeIndex = 2;
        } else if (ppi >= 450) {
            sizeIndex = 3;
        }

        maxPreviewLength = getPreviewLength(gradeIndex, sizeIndex);
        maxThumbnailLength = getThumbnailLength(gradeIndex, sizeIndex);

    }

    public static int getThumbnailMaxImageLength() {
        return maxThumbnailLength;
    }

    public static int getPreviewMaxImageLength() {
        return maxPreviewLength;
    }

}
