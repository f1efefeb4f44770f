// Stand-in for the Google Maps SDK (Play services, not usable here): only the members this app calls.
package com.google.android.gms.maps.model;

/** A marker on a map. */
public final class Marker {
    private final String id;
    private final LatLng position;
    private BitmapDescriptor icon;
    private Object tag;

    /** Made by GoogleMap.addMarker; ids run "m0", "m1", ... in the order markers are added. */
    public Marker(MarkerOptions options, String id) {
        this.id = id;
        position = options.position;
        icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor descriptor) {
        icon = descriptor;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
