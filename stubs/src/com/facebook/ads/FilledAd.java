// Part of the Facebook Audience Network stand-in (not served): what its ads share. Loading always
// fills, and the listener hears it on the main thread.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class FilledAd implements Ad {

    protected AdListener adListener;
    private boolean loaded;

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) adListener.onAdLoaded(FilledAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    @Override
    public void destroy() {
    }
}
