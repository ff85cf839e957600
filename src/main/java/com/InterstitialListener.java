package com;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

/**
 * Every callback is empty. The listener exists to satisfy InterstitialAdListener, so ad events
 * have no effect.
 */
public final class InterstitialListener implements InterstitialAdListener {
    @Override
    public final void onInterstitialDisplayed(Ad ad) {
        // Interstitial ad displayed callback
    }

    @Override
    public final void onInterstitialDismissed(Ad ad) {
        // Interstitial dismissed callback

    }

    @Override
    public final void onError(Ad ad, AdError adError) {
        // Ad error callback
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        // Interstitial ad is loaded and ready to be displayed

    }

    @Override
    public final void onAdClicked(Ad ad) {
        // Ad clicked callback
    }

    @Override
    public final void onLoggingImpression(Ad ad) {
        // Ad impression logged callback
    }
}
