// Stand-in for the Google Maps SDK (Play services, not usable here): only the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;

/** Readies the maps classes; there is nothing to ready here. */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Returns 0, Play services' SUCCESS. */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
