// Stand-in for Google Mobile Ads (not served): a request that the stand-in AdView never sends.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
