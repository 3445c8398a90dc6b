// Stand-in for the map renderer (Google Play services maps, not served here): only the members that
// MapHome calls. The "map" is a text list of the markers, the one whose info window is shown marked.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Stores values unclamped, unlike Google's.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
