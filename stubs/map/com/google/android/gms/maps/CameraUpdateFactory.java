// Stand-in for the map renderer (Google Play services maps, not served here): only the members that
// MapHome calls. The "map" is a text list of the markers, the one whose info window is shown marked.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(target);
    }
}
