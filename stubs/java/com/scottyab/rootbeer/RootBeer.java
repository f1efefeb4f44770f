// Stand-in for RootBeer (its native library exists for Android ABIs only): only the members this app calls.
package com.scottyab.rootbeer;

import android.content.Context;

/** Root detection; the app only creates one. */
public class RootBeer {
    private final Context context;

    public RootBeer(Context context) {
        this.context = context;
    }
}
