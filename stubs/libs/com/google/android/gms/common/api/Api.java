// Stand-in for Google Play services common: an API token handed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
}
