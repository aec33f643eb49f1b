/*
 * Fills the same capability description from camera2 CameraCharacteristics: camera count from the
 * CameraManager, white-balance, flash and autofocus modes, autofocus region count, minimum focus
 * distance, exposure compensation range and step, and the auto-exposure region count.
 * initCachedValue runs with the facing flag before any of these are read.
 */
package com.pelratec.glio.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Range;

public class GLIOCameraApiTwoFeature extends GLIOCameraApiFeature {

    /**
     * CONSTRUCTOR
     */

    public GLIOCameraApiTwoFeature(CameraManager cameraManager, CameraCharacteristics cameraCharacteristics,
                                   boolean isFrontFacing) {

        initCachedValue(isFrontFacing);

        // Only CameraAccessException from getCameraIdList is caught; if it is thrown, every field
        // after it keeps what initCachedValue or its defaults left.
        try {

            /**
             * GENERAL
             */

            // CAMERA ID COUNT
            cameraIdCount = cameraManager.getCameraIdList().length;

            /**
             * WHITE BALANCE
             */

            setSupportedWhiteBalanceModeList(
                    cameraCharacteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES));

            /**
             * FLASH
             */

            // SUPPORTED FLASH MODE
            setSupportedFlashModeList(
                    cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE).booleanValue());

            /**
             * FOCUS
             */

            // SUPPORTED FOCUS MODE
            int[] supportedFocusMode = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            Float reportedMinimumFocusDistance = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            // A missing minimum focus distance is treated as 0, which camera2 uses for a
            // fixed-focus lens.
            float minimumFocusDistance = reportedMinimumFocusDistance != null ? reportedMinimumFocusDistance.floatValue() : 0f;

            setSupportedFocusModeList(supportedFocusMode,
                    cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF).intValue(), minimumFocusDistance);

            /**
             * EXPOSURE
             */

            Range<Integer> exposureRange = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);

            deviceMinExposure       = exposureRange.getLower();
            deviceMaxExposure       = exposureRange.getUpper();
            // The compensation range counts steps of this size, so a range of -12..12 with a step
            // of 1/6 spans -2 to +2 EV.
            deviceExposureStep      = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP).floatValue();

            /**
             * METERING
             */

            maxNumberMeteringArea   = cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE).intValue();

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

    }

}
