/*
 * Stand-in for Google Play services' Api (com.google.android.gms:play-services-base): the token
 * naming a Play services API for GoogleApiClient.Builder.addApi. Play services is not on a
 * Robolectric "phone" and the library is not served here. Only what the app uses.
 */
package com.google.android.gms.common.api;

public final class Api {

    public Api() {
    }
}
