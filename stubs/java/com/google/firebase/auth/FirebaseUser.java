// Stand-in for Firebase Auth (not served on Maven Central): only the members this app calls.
package com.google.firebase.auth;

/** A signed-in Firebase user; the app reads the phone number a phone sign-in verified. */
public abstract class FirebaseUser {
    public abstract String getPhoneNumber();
}
