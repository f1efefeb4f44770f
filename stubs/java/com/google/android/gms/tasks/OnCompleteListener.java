// Stand-in for Google Play services Tasks (not served on Maven Central): only the members this app calls.
package com.google.android.gms.tasks;

/** Hears a Task once it is complete. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
