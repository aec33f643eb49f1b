// Stand-in for an ad service (Google Mobile Ads): no ad is ever served; only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, String appId) {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) listener.onInitializationComplete(new InitializationStatus());
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {}
}
