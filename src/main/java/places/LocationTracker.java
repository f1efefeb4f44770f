/*
 * Looks up a cached position once, in the constructor, and exposes it through three getters;
 * nothing refreshes it later, so a caller needs a new instance for a newer fix. GPS is asked
 * before network, and the loop stops at the first provider that returns a non-null last known
 * location. With no permission, no location service, or every provider off or empty, the
 * coordinates stay 0.0 and canGetLocation stays false, so callers should check that flag before
 * reading them.
 */
package places;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known position (GPS first, then network) when location permission is
 * granted and a provider is on. canGetLocation tells whether a position was found.
 */
public class LocationTracker {
    private double latitude;
    private double longitude;
    private boolean canGetLocation;

    public LocationTracker(Context context) {
        Location location = null;
        // Either fine or coarse permission is enough; with neither, no provider is queried at all.
        boolean granted = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (granted && manager != null) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    if (manager.isProviderEnabled(provider)) {
                        location = manager.getLastKnownLocation(provider);
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // A provider that throws counts as having no position, and the loop moves on
                    // to the next one.
                    location = null;
                }
                if (location != null) {
                    break;
                }
            }
        }
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Set only together with real coordinates, so a true flag never comes with the default
            // 0.0 values.
            canGetLocation = true;
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
