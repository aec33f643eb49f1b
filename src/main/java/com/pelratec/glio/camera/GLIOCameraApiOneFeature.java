/*
 * Describes a legacy Camera's capabilities from the Parameters passed in: camera count, supported
 * white-balance, flash and focus modes, and focus and metering area limits. initCachedValue runs
 * first with the facing flag, and the adapter builds this object in open() once its sizes and
 * frame rate are set.
 */
package com.pelratec.glio.camera;

import android.hardware.Camera;

public class GLIOCameraApiOneFeature extends GLIOCameraApiFeature {

    /**
     * CONSTRUCTOR
     */
    
    public GLIOCameraApiOneFeature(Camera camera, Camera.Parameters cameraParameter, boolean isFrontFacing) {

        initCachedValue(isFrontFacing);

        /**
         * GENERAL
         */

        // CAMERA ID COUNT
        cameraIdCount = Camera.getNumberOfCameras();

        /**
         * WHITE BALANCE
         */

        setSupportedWhiteBalanceModeList(cameraParameter.getSupportedWhiteBalance());

        /**
         * FLASH
         */

        setSupportedFlashModeList(cameraParameter.getSupportedFlashModes());

        /**
         * FOCUS
         */

        setSupportedFocusModeList(cameraParameter.getSupportedFocusModes(), cameraParameter.getMaxNumFocusAreas());

        /**
         * METERING
         */

        maxNumberMeteringArea       = cameraParameter.getMaxNumMeteringAreas();

    }

}
