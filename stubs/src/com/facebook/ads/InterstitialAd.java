// Stand-in for com.facebook.ads.InterstitialAd (Facebook Audience Network, not served): loading
// always fills (reported on the main thread); showing only counts, see getShownCount().
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FilledAd {

    private static int shownCount;

    public InterstitialAd(Context context, String placementId) {
    }

    /** Counts the ad as shown; false while it is not loaded. */
    public boolean show() {
        if (!isAdLoaded()) return false;
        shownCount++;
        return true;
    }

    /** How many interstitials were shown in this process. */
    public static int getShownCount() {
        return shownCount;
    }
}
