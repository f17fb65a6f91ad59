/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), which no
 * registry here serves. This is a stand-in: only the result code the availability check answers.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    /** Play services are available. */
    public static final int SUCCESS = 0;
}
