/*
 * Adapts capture analytics for the beauty camera. Each method copies the incoming map, renames
 * keys or values, and sends the result to GlobalLog under a beauty-specific event name, leaving
 * the caller's map unchanged. First-action events are dropped.
 */
package com.privodex.Moldiv.edit;

import com.privodex.GlobalLog;
import com.pelratec.glio.capture.service.GLIOCaptureLogService;

import java.util.HashMap;
import java.util.Map;

/**
 * MOLDIV beauty capture log service class.
 */

public class BeautyCaptureLogService extends GLIOCaptureLogService
{
    @Override
    public void logEventCameraBasic(Map<String, String> param)
    {
        // Works on a copy so the caller's map is not modified.
        Map<String, String> logParam = new HashMap<>(param);

        if (logParam.containsKey("Camera"))
        {
            // The checks run in order, but each new value (Filters, Settings, Cancel, ImageRatio)
            // matches no later check, so at most one rename happens.
            if (logParam.get("Camera").equals("Filter"))
                logParam.put("Camera", "Filters");

            if (logParam.get("Camera").equals("Setting"))
                logParam.put("Camera", "Settings");

            // Turns the "Gallery" cancel label set by BeautyCaptureActivity into "Cancel".
            if (logParam.get("Camera").equals("Gallery"))
                logParam.put("Camera", "Cancel");

            if (logParam.get("Camera").equals("Collage"))
                logParam.put("Camera", "ImageRatio");
        }

        GlobalLog.logEvent("BeautyCamera", logParam);
    }

    @Override
    public void logEventPreviewRoom(Map<String, String> param)
    {
        Map<String, String> logParam = new HashMap<>(param);

        // Delete is reported as Back for this preview room.
        if (logParam.containsKey("Preview") && logParam.get("Preview").equals("Delete"))
            logParam.put("Preview", "Back");

        GlobalLog.logEvent("BeautyCameraPreviewRoom", logParam);
    }

    @Override
    public void logEventCameraFilter(Map<String, String> param)
    {
        Map<String, String> logParam = new HashMap<>(param);

        if (logParam.containsKey("FilterPack"))
        {
            // Moves the value from FilterPack to FiltersCategory, so only the new key is logged.
            logParam.put("FiltersCategory", logParam.get("FilterPack"));
            logParam.remove("FilterPack");
        }

        GlobalLog.logEvent("BeautyCameraFilters", logParam);
    }

    @Override
    public void logEventCameraFilterPack(Map<String, String> param)
    {
        // Passed through unchanged under the beauty category event name.
        GlobalLog.logEvent("BeautyCameraFiltersCategory", param);
    }

    @Override
    public void logEventFirstAction(Map<String, String> param)
    {
        // Records nothing, so first-action events are not logged for this camera.
        return;
    }

    @Override
    public void logEventCameraCollage(Map<String, String> param) {
        String value;

        // "Default" maps to Rectangular and any other value to Square; for example, All=Default
        // logs ImageRatio=Rectangular.
        if (param.get("All").equals("Default"))
        {
            value = "Rectangular";
        }
        else
        {
            value = "Square";
        }

        Map<String, String> logParam = new HashMap<>();

        logParam.put("ImageRatio", value);

        // Logged under BeautyCamera with key ImageRatio, the same name that logEventCameraBasic
        // gives the Collage button.
        GlobalLog.logEvent("BeautyCamera", logParam);
    }
}
