// Stand-in for Unity Ads (not served): why a banner failed to load.
package com.unity3d.services.banners;

/**
 * Empty, unlike the library's, which holds an error code and message.
 */
public class BannerErrorInfo {
}
