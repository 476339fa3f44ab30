// Stand-in for Unity Ads (not served): an empty banner view that loads no ad.
package com.unity3d.services.banners;

import android.app.Activity;
import android.widget.RelativeLayout;

public class BannerView extends RelativeLayout {

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
    }

    /**
     * The listener is dropped, so none of its callbacks ever fires.
     */
    public void setListener(IListener listener) {
    }

    public void load() {
    }

    public interface IListener {

        void onBannerLoaded(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerClick(BannerView bannerView);

        void onBannerLeftApplication(BannerView bannerView);
    }
}
