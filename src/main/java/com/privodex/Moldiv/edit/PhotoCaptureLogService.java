/*
 * Adapts the capture framework's analytics calls to this app's event names and sends them through
 * GlobalLog.logEvent. Most overrides copy or rebuild the parameter map before renaming keys or
 * values, so the caller's map stays unchanged. First-action events are dropped.
 */
package com.privodex.Moldiv.edit;

import com.privodex.GlobalLog;
import com.pelratec.glio.capture.service.GLIOCaptureLogService;

import java.util.HashMap;
import java.util.Map;

public class PhotoCaptureLogService extends GLIOCaptureLogService {

    /**
     * Records nothing, so the first-action log in PhotoCaptureActivity has no effect while this
     * service is in use.
     */
    @Override
    public void logEventFirstAction(Map<String, String> param) {

    }

    @Override
    public void logEventCameraFilterPack(Map<String, String> param) {
        // 카타로그 분석 이벤트
        String catalog = param.keySet().iterator().next();
        // The pack name is the map's first key. An empty map throws NoSuchElementException, and
        // with several keys the chosen key depends on the map's iteration order.
        String eventName;

        // Matched case-insensitively, so "cute" or "Natural" go to ProCameraFiltersCategory_02 and
        // anything else goes to _01.
        if(catalog.toUpperCase().equals("NATURAL") || catalog.toUpperCase().equals("ELEGANCE")
                || catalog.toUpperCase().equals("SEXY") || catalog.toUpperCase().equals("CUTE")) {
            eventName = "ProCameraFiltersCategory_02";
        } else {
            eventName = "ProCameraFiltersCategory_01";
        }

        GlobalLog.logEvent(eventName, param);
    }

    @Override
    public void logEventCameraBasic(Map<String, String> param) {
        // 파라미터값 수정
        Map<String, String> newParam = new HashMap<>(param);
        // The checks run one after another on the copy, and no new value matches a later test, so
        // a value is renamed at most once; for example, "Gallery" becomes "Cancel".
        if(newParam.containsKey("Camera")) {
            if (newParam.get("Camera").equals("Filter")) {
                newParam.put("Camera", "Filters");
            }
            if (newParam.get("Camera").equals("Setting")) {
                newParam.put("Camera", "Settings");
            }
            if (newParam.get("Camera").equals("Gallery")) {
                newParam.put("Camera", "Cancel");
            }
        }

        GlobalLog.logEvent("ProCamera", newParam);
    }

    @Override
    public void logEventCameraFilter(Map<String, String> param) {
        Map<String, String> newParam = new HashMap<>(param);

        // Renames the key FilterPack to FiltersCategory and keeps its value; other keys pass
        // through unchanged.
        if(newParam.containsKey("FilterPack")) {
            newParam.put("FiltersCategory", newParam.get("FilterPack"));
            newParam.remove("FilterPack");
        }

        GlobalLog.logEvent("ProCameraFilters", newParam);
    }

    @Override
    public void logEventCameraCollage(Map<String, String> param){
        Map<String, String> newParam = new HashMap<>();
        // Builds a fresh map holding only Collage, set to the value under All, or null if All is
        // absent.
        newParam.put("Collage", param.get("All"));
        GlobalLog.logEvent("ProCamera", newParam);
    }

    @Override
    public void logEventPreviewRoom(Map<String, String> param) {
        // 파라미터값 수정
        Map<String, String> newParam = new HashMap<>(param);
        // Only "Delete" is rewritten, to "Back"; other Preview values pass through.
        if(newParam.containsKey("Preview")) {
            if (newParam.get("Preview").equals("Delete")) {
                newParam.put("Preview", "Back");
            }
        }

        GlobalLog.logEvent("ProCameraPreviewRoom", newParam);
    }
}
