// Stand-in for Unity Ads (not served): the initialization callbacks; the stand-in never calls them.
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {

    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
