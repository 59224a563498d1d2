// Stand-in for com.google.android.gms.plus.Account (Google Play services, not served).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {

    String getAccountName(GoogleApiClient client);

    /** Signs the stand-in account out, so the next connect() fails until it is chosen again. */
    void clearDefaultAccount(GoogleApiClient client);
}
