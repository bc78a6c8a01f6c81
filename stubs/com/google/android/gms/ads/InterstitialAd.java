// Stand-in for a full-screen interstitial ad: no ad is ever loaded, so there is never one to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    /** No ad is ever fetched. */
    public boolean isLoaded() {
        return false;
    }

    /** There is no loaded ad, so nothing is shown. */
    public void show() {
    }
}
