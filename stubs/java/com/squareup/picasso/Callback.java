// Stand-in for Picasso (its AAR needs unserved support libraries): only the members this app calls.
package com.squareup.picasso;

/** Hears whether an into() request loaded. */
public interface Callback {
    void onSuccess();

    void onError(Exception e);
}
