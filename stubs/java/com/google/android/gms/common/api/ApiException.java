// Stand-in for Google Play services base (not served on Maven Central): only the members this app calls.
package com.google.android.gms.common.api;

/** A failed Play services call, with its status code (e.g. 12501: sign-in cancelled). */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
