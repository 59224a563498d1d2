// Stand-in for com.google.android.gms.common.api.PendingResult (Google Play services, not served).
package com.google.android.gms.common.api;

public interface PendingResult<R> {

    void setResultCallback(ResultCallback<R> callback);
}
