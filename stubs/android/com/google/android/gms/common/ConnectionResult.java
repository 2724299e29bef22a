/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms:play-services-basement),
 * the reason a GoogleApiClient connection failed. Play services is not on a Robolectric "phone" and
 * the library is not served here. The stand-in client never fails to connect, so none is ever made;
 * the type exists for OnConnectionFailedListener.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
