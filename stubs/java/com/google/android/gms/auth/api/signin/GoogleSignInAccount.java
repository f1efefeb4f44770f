// Stand-in for Google Play services auth (not served on Maven Central): only the members this app calls.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/** A signed-in Google account. */
public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String displayName;
    private final String photoUrl;

    GoogleSignInAccount(String id, String email, String displayName, String photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
