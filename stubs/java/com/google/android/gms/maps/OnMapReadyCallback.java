// Stand-in for the Google Maps SDK (Play services, not usable here): only the members this app calls.
package com.google.android.gms.maps;

/** Hears when a map is ready to use. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
