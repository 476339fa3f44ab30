// Stand-in for Google Mobile Ads (not served): no ad ever loads, so onAdLoaded is never called.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }
}
