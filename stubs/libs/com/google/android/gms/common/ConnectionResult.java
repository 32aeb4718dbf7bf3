// Stand-in for Google Play services common: a connection failure result (never produced here).
package com.google.android.gms.common;

public final class ConnectionResult {
}
