/*
 * Picks store-specific links from one compile-time store constant. Because curMarketType is fixed,
 * each getter always takes the same branch, and store types with no branch of their own get the
 * final default market link.
 */
package com.privodex.Moldiv.others;

public class MarketValues {

    public enum MarketType {
        TEST,
        GOOGLE,
        NAVER,
        TSTORE,
        AMAZON,
        SAMSUNG,
        AppFree,
        SmartPass
    }

    /**
     * Changing this constant switches the link both getters return; TEST, GOOGLE and the store
     * types not tested in a getter fall through to its last return.
     */
    public static final MarketType curMarketType = MarketType.TSTORE;

    public static String getPicsPlayLink() {

        if (curMarketType == MarketType.AMAZON)
            return "amzn://apps/android?p=com.privodex.fxfree";
        else if (curMarketType == MarketType.TSTORE)
            return "http://tsto.re/0000287792";
        else if (curMarketType == MarketType.AppFree)
            return "http://olleh.kr/s?2h37Fsz";
        else if (curMarketType == MarketType.SAMSUNG)
            return "samsungapps://ProductDetail/com.privodex.fxfree";
        return "market://details?id=com.privodex.fxfree";
    }

    /**
     * Same selection as getPicsPlayLink, but over a different set of store types and returning a
     * different app's page.
     */
    public static String getRateReviewLink() {

        if (curMarketType == MarketType.NAVER)
            return "http://m.nstore.naver.com/appstore/web/detail.nhn?originalProductId=26724";
        else if (curMarketType == MarketType.AMAZON)
            return "amzn://apps/android?p=com.privodex.Moldiv";
        else if (curMarketType == MarketType.TSTORE)
            return "http://tsto.re/0000645647";
        else if (curMarketType == MarketType.SAMSUNG)
            return "samsungapps://ProductDetail/com.privodex.Moldiv";
        return "market://details?id=com.privodex.Moldiv";
    }
}
