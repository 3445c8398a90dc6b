// Stand-in for the map renderer (Google Play services maps, not served here): only the members that
// MapHome calls. The "map" is a text list of the markers, the one whose info window is shown marked.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    // the map's one open info window, shared by its markers
    private final Marker[] shown;

    public Marker(MarkerOptions options, Marker[] shown) {
        this.position = options.position;
        this.title = options.title;
        this.shown = shown;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Does not redraw; Google's shows it at once.
     */
    public void showInfoWindow() {
        shown[0] = this;
    }

    public boolean isInfoWindowShown() {
        return shown[0] == this;
    }
}
