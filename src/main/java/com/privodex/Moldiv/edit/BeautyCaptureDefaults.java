/*
 * Sets up the beauty camera's defaults by filling the inherited map in an instance initializer, so
 * each new object carries the full set. The entries are read by key and cover UI, slider and
 * service class names given as strings, smoothing, the default filter, icons, the camera position,
 * and analytics route names. The two overrides turn on a separate inner store named "beauty".
 */
package com.privodex.Moldiv.edit;

import com.privodex.GlobalResource;
import com.pelratec.glio.camera.GLIOCameraDefaults;

/**
 * MOLDIV beauty camera defaults implementation.
 */

public class BeautyCaptureDefaults extends GLIOCameraDefaults
{
    private static final String TAG = "BeautyCaptureDefaults";

    {
        // Same MainActivity that BeautyCaptureActivity returns to on cancel and back.
        map.put("homeActivityClass", "com.privodex.Moldiv.main.MainActivity");

        // user interface
        map.put("themeButtonClass", "com.privodex.Moldiv.capture.ui.CaptureThemeButton");
        map.put("filterButtonClass", "com.privodex.Moldiv.capture.ui.CaptureFilterButton");
        map.put("themeNormalButtonClass", "com.privodex.Moldiv.capture.ui.CaptureThemeNormalButton");
        map.put("themeShuffleButtonClass", "com.privodex.Moldiv.capture.ui.CaptureThemeShuffleButton");

        // smoothing
        map.put("availableSmoothing", true);

        // filters
        map.put("defaultFilterName", "LOVELY");

        // slider view
        map.put("filterSliderViewClass", "com.privodex.Moldiv.capture.ui.CaptureBeautyFilterSliderView");
        map.put("valueNoticeFormat", "%1$s %2$s");
        // The label is resolved from resources once, when this object is constructed.
        map.put("valueNoticeString-SMOOTHING", GlobalResource.getString("general_skin_smoothing"));
        map.put("whiteBalanceSliderViewClass", "com.privodex.Moldiv.capture.ui.CaptureBeautyWhiteBalanceSliderView");
        map.put("smoothingSliderViewClass", "com.privodex.Moldiv.edit.view.CaptureBeautySmoothingSeekBarView");

        // preview
        map.put("previewControllerClass", "CapturePreviewController");

        // icon
        map.put("filterIconImageName", "camera_moldiv_beautyfilter");
        // The label of this cancel button is logged as "Gallery" and renamed to "Cancel" by the
        // log service.
        map.put("cancelIconImageName", "camera_moldiv_cancel");

        // store
        map.put("storeSaveOriginal", false);

        // classes
        map.put("logServiceClass", "com.privodex.Moldiv.edit.BeautyCaptureLogService");
        map.put("premiumServiceClass", "com.privodex.Moldiv.capture.service.CapturePremiumService");
        map.put("settingServiceClass", "com.privodex.Moldiv.capture.service.CaptureSettingService");
        map.put("tapHereServiceClass", "com.privodex.Moldiv.capture.service.CaptureTapHereService");

        // camera
        map.put("defaultCameraPosition", 1);

        // seekbar
        map.put("defaultSeekBarClass", "com.privodex.Moldiv.edit.view.BeautySeekBar");

        // analytics
        map.put("promotionPlatformRoute", "Save");
        // The analytics route names match the event names used by BeautyCaptureLogService.
        map.put("saveMenuRoute", "BeautyCamera");
        map.put("cameraPreviewRoomRoute", "BeautyCameraPreviewRoom");
    }

    @Override
    public boolean getInnerUseStoreName()
    {
        // Enables the inner store name returned below.
        return true;
    }

    @Override
    public String getInnerStoreName()
    {
        // The inner store name used when getInnerUseStoreName returns true.
        return "beauty";
    }

}
