// Stand-in for an ad service (Google Mobile Ads): no ad is ever served; only the members this project calls.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {}
    public void onAdFailedToShowFullScreenContent(AdError error) {}
    public void onAdShowedFullScreenContent() {}
}
