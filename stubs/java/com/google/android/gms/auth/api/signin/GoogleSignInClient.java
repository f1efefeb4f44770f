// Stand-in for Google Play services auth (not served on Maven Central): only the members this app calls.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

/** A Google sign-in client for one activity, made with the options it asks for. */
public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }
}
