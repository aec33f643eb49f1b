package com.privodex.aimg.engine;

import com.privodex.aimg.engine.filter.Filter;

import java.util.ArrayList;

/**
 * Static entry point that loads shared engine data once and applies named filters to bitmaps.
 */
public class Engine {

    private static final String TAG = "Engine";

    public static EngineData engineData;
    public static boolean isInitEngine;

    /**************************************************************************************************
     PROPERTY
     ***************************************************************************************************/

    // Engine
    public static boolean isInitEngine() {
        return isInitEngine;
    }

    /**************************************************************************************************
     INIT
     ***************************************************************************************************/

    public static synchronized void initEngine() {

        if (!isInitEngine()) {

            // Engine 데이터 로딩 작업이 실행된다.
            engineData = EngineData.getEngineData();

            // The flag is set only after loading succeeds; a call made while the data is loading
            // waits on the lock and does not start a second load.
            isInitEngine = true;

        }
    }

    /**************************************************************************************************
     FILTER
     ***************************************************************************************************/

    public static BitmapInfo filteredBitmapInfo(BitmapInfo bitmapInfo, String filterName) {

        // Engine 데이터 초기화를 시작한다.
        initEngine();

        // The list holds one filter per map in filterMapList, in the same order, each looked up by
        // the same name.
        ArrayList<Filter> filterList = new ArrayList<>();

        for (int i = 0; i < engineData.filterMapList.size(); i++) {
            filterList.add(engineData.filterMapList.get(i).get(filterName));
        }

        BitmapInfo filteredBitmapInfo = ImageLegacyEngine.filteredImageWithImage(filterList, bitmapInfo);

        return filteredBitmapInfo;

    }

    public static BitmapInfo texturedBitmapInfo(BitmapInfo bitmapInfo, String texturePathOrData) {
        return bitmapInfo;
    }


}
