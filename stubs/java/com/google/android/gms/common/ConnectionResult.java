/*
 * Stand-in for Google Play services' ConnectionResult. The stand-in GoogleApiClient never fails to
 * connect, so no instance is ever handed out; the type is only named by the app's listener.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
