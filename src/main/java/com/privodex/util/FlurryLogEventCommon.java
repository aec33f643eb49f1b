/*
 * Declares one public string constant and two public enums that list identifiers, grouped as keys
 * and as categories; the class holds no behavior.
 */
package com.privodex.util;

public class FlurryLogEventCommon {


    /**
     * Private compile-time constants fixed to false; no code outside this class can change them.
     */
    private static final boolean isLogMsgOn = false;
    private static final boolean forceSendFlurry = false;

    private static final String TAG = "FlurryLogEventCommon";

    /**
     * Its value is the same text as its name.
     */
    public static final String PhotoStamp	= "PhotoStamp";

    //-- Key --//
    public enum FlurryKey {
        /**
         * Each constant's name() is exactly the identifier written here, and its ordinal() is its
         * position, so reordering or inserting entries changes the ordinals for any code that
         * stores or compares them.
         */
        LayoutName,
        FrameName,
        MagazineName,
        MagazineRatio,
        MagazineListView,
        Ratio,
        FilterName,
        FilterApply,
        PopUpMenuButton,
        BackgroundType,
        BackgroundColor,
        BackgroundPattern,
        FontName,
        FontSpacing,
        FontSpacing2,
        Fill,
        Style,
        Label,
        StampCategoryName,
        Stamp,
        FileName,
        StampFileName,
        StampRecommendSNSName,
        StampBannerCategoryName,
        Quality,
        SNSValue,
        HiddenMenuButton,
        EntryFrequency,
        Shuffle,
        ShuffleMagazine,
        Reset,
        ResetMagazine,
        PopUpView,
        Choice,
        GoHashTags,
        GoInstagram,
        LoadPics,
        NotificationDate,
        Portion,
        FillRate,
        FreeStamp
    }

    //-- Category --//
    public enum FlurryCategory {
        Market,
        Layout,
        Filter,
        PopUpMenu,
        Background,
        Text,
        StampModule,
        SaveQuality1,
        SaveQuality2,
        SNS,
        HiddenMenu,
        WelcomeTutorial,
        AskRating,
        ShuffleLayout,
        Promotion,
        UpdateNoti,
        Inspiration,
        OpenWithLocalNotification,
        Ad_Vungle,
        Ad_Vungle_Stamp
    }

}
