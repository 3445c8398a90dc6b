// Stand-in for the map renderer (Google Play services maps, not served here): only the members that
// MapHome calls. The "map" is a text list of the markers, the one whose info window is shown marked.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
