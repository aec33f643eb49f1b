/*
 * Supplies the photo camera's configuration to the GLIO capture code as key/value entries in the
 * inherited map: UI classes, the default filter, icon names, services and logging routes, plus a
 * store name. PhotoCaptureActivity installs an instance in onPreCreate.
 */
package com.privodex.Moldiv.edit;

import com.pelratec.glio.camera.GLIOCameraDefaults;

public class PhotoCaptureDefaults extends GLIOCameraDefaults {
    private static final String TAG = "PhotoCaptureDefaults";

    public PhotoCaptureDefaults() {
        super();

        // Class entries are plain strings, so renaming or moving a named class needs a matching
        // edit here; the compiler does not link them.
        map.put("homeActivityClass", "com.privodex.Moldiv.main.MainActivity");

        map.put("themeButtonClass", "com.privodex.Moldiv.capture.ui.CaptureThemeButton");
        map.put("filterButtonClass", "com.privodex.Moldiv.capture.ui.CaptureFilterButton");
        map.put("themeNormalButtonClass", "com.privodex.Moldiv.capture.ui.CaptureThemeNormalButton");
        map.put("themeShuffleButtonClass", "com.privodex.Moldiv.capture.ui.CaptureThemeShuffleButton");

        map.put("defaultFilterName", "LOVELY");
        map.put("filterSliderViewClass", "com.privodex.Moldiv.capture.ui.CaptureFilterSliderView");
        // Positional format with two string arguments; for example, "A" and "B" give "A B".
        map.put("valueNoticeFormat", "%1$s %2$s");

        map.put("layoutButtonClass", "com.privodex.Moldiv.capture.ui.CaptureLayoutButton");
        // Stored as a String array, unlike the single-string values.
        map.put("layoutKeys", new String[]{"Basic", "Square"});

        map.put("whiteBalanceSliderViewClass", "com.privodex.Moldiv.capture.ui.CaptureWhiteBalanceSliderView");
        map.put("smoothingSliderViewClass", "com.privodex.Moldiv.capture.ui.CaptureSmoothingSeekBarView");

        // Unlike the other class entries, this one is a bare name without a package.
        map.put("previewControllerClass", "CapturePreviewController");
        map.put("filterIconImageName", "camera_moldiv_filter");
        map.put("cancelIconImageName", "camera_moldiv_cancel");

        // Stored as a Boolean, so the map mixes strings, arrays and booleans.
        map.put("storeSaveOriginal", false);

        // Points at PhotoCaptureLogService, whose overrides rename camera event values before
        // logging.
        map.put("logServiceClass", "com.privodex.Moldiv.edit.PhotoCaptureLogService");
        map.put("premiumServiceClass", "com.privodex.Moldiv.capture.service.CapturePremiumService");
        map.put("settingServiceClass", "com.privodex.Moldiv.capture.service.CaptureSettingService");
        map.put("tapHereServiceClass", "com.privodex.Moldiv.capture.service.CaptureTapHereService");

        map.put("promotionPlatformRoute", "Save");
        map.put("saveMenuRoute", "ProCamera");
        map.put("cameraPreviewRoomRoute", "ProCameraPreviewRoom");
    }

    /**
     * Together with getInnerUseStoreName this gives the store name "photo" and turns its use on.
     */
    @Override
    public String getInnerStoreName() {
        return "photo";
    }

    @Override
    public boolean getInnerUseStoreName() {
        return true;
    }
}
