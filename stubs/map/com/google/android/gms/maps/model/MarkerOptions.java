// Stand-in for the map renderer (Google Play services maps, not served here): only the members that
// MapHome calls. The "map" is a text list of the markers, the one whose info window is shown marked.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
