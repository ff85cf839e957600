// Stand-in for the ad service's SDK: no ad service is reachable here, so loadAd always reports an
// error and isAdLoaded stays false unless a test's own call to setAdLoaded marks it loaded.
package com.facebook.ads;

import android.content.Context;

/**
 * A full-screen ad for one placement.
 */
public final class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError(1000, "No ad service reachable for " + placementId));
        }
    }

    /**
     * For tests only: marks the ad as loaded, as the ad service would.
     */
    public void setAdLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Shows nothing; reports the display to the listener.
     */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
        }
        return true;
    }
}
