// Stand-in for the ad service's SDK: no ad service is reachable here, so no ad ever loads.
package com.facebook.ads;

/**
 * An ad that can be loaded.
 */
public interface Ad {
    void loadAd();
}
