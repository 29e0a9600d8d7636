/*
 * Stand-in for the StartApp ad SDK, which is not part of this project: it serves no ads.
 * It has only the members the app calls.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public final class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
        Log.i("StartAppSDK", "init " + appId);
    }
}
