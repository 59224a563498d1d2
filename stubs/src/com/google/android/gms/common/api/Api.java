// Stand-in for com.google.android.gms.common.api.Api (Google Play services, not served): names an
// API a GoogleApiClient is built with, such as Plus.API.
package com.google.android.gms.common.api;

public final class Api {
}
