// Stand-in for Unity Ads (not served): initialization does nothing, so no ad ever loads.
package com.unity3d.ads;

import android.content.Context;

public class UnityAds {

    /**
     * Has no constants, unlike the library's enum, which lists the kinds of failure.
     */
    public enum UnityAdsInitializationError {
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
    }
}
