package com.privodex.ad.interstitial;

import com.PinkiePie;
import com.google.android.gms.ads.AdListener;

class InterstitialAdListener extends AdListener {
    final AdInterstitial interstitial;

    InterstitialAdListener(AdInterstitial interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onAdClosed() {

        // 광고를 보여준 뒤 닫힌 경우 다시 로드
        if (interstitial.afterAutoLoad) {

            // 광고 재로딩
            PinkiePie.DianePie();

            interstitial.showing = false;
            interstitial.afterAutoLoad = false;
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {

        // 이미 보여준 카운트를 로드 카운트와 동일하게
        interstitial.loadedAdTotalCount++;
        interstitial.shownAdTotalCount = interstitial.loadedAdTotalCount;
    }

    @Override
    public void onAdLoaded() {

        // 광고 로드 카운트 증가
        interstitial.loadedAdTotalCount++;
    }
}
