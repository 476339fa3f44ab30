// Stand-in for Unity Ads (not served): a banner size in dp.
package com.unity3d.services.banners;

public class UnityBannerSize {

    /**
     * Width and height are dropped, whereas the library keeps them for getWidth and getHeight.
     */
    public UnityBannerSize(int width, int height) {
    }
}
