// Stand-in for Google Mobile Ads (not served): the listener is kept, and no ad ever loads.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }
}
