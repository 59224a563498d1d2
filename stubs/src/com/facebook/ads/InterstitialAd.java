// Stand-in for com.facebook.ads.InterstitialAd (Facebook Audience Network, not served): loading
// always fills (reported on the main thread); showing only counts, see getShownCount().
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private static int shownCount;

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) adListener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Counts the ad as shown; false while it is not loaded. */
    public boolean show() {
        if (!loaded) return false;
        shownCount++;
        return true;
    }

    @Override
    public void destroy() {
    }

    /** How many interstitials were shown in this process. */
    public static int getShownCount() {
        return shownCount;
    }
}
