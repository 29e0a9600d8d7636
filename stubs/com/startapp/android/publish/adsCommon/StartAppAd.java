/*
 * Stand-in for the StartApp ad SDK's interstitial ad, which is not part of this project:
 * loading fetches nothing and marks an ad loaded; showing displays nothing and uses the ad up.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    public enum AdMode {
        REWARDED_VIDEO
    }

    private boolean loaded;

    public StartAppAd(Context context) {
    }

    public void loadAd() {
        loaded = true;
    }

    public void loadAd(AdMode adMode) {
        loaded = true;
    }

    public boolean isReady() {
        return loaded;
    }

    public boolean showAd() {
        boolean shown = loaded;
        loaded = false;
        return shown;
    }
}
