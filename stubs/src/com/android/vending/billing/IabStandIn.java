// Stand-in for Google Play in-app billing (not served), used by BillingActivity: it sells the coin
// packs of coinPacks(), and every purchase is answered unpaid. Only test code in this package can
// make purchases answer paid (setPaidForTesting); the app has no way to.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class IabStandIn {

    public interface Listener {
        void onResult(boolean paid, String sku);
    }

    private static boolean paidForTesting;

    static void setPaidForTesting(boolean paid) {
        paidForTesting = paid;
    }

    /** The skus of the coin packs on sale. */
    public static List<String> coinPacks() {
        return Arrays.asList("coins_1000", "coins_5000", "coins_12000");
    }

    /** Answers listener.onResult(paid, sku) later on the main thread; paid is false outside tests. */
    public void purchase(Activity activity, final String sku, final Listener listener) {
        final boolean paid = paidForTesting;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(paid, sku);
            }
        });
    }
}
