// Stand-in for the map renderer (Google Play services maps, not served here): only the members that
// MapHome calls. The "map" is a text list of the markers, the one whose info window is shown marked.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    TextView view;
    private final List<Marker> markers = new ArrayList<>();
    private final Marker[] shown = new Marker[1];
    private LatLng camera;

    /**
     * Takes a marker without a position; Google's addMarker throws.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, shown);
        markers.add(marker);
        draw();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.target;
        draw();
    }

    void draw() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder(camera == null ? "" : "Centred on " + camera + "\n");
        for (Marker marker : markers) {
            text.append(marker.getTitle()).append(" at ").append(marker.getPosition()).append(marker.isInfoWindowShown() ? " (info window shown)\n" : "\n");
        }
        view.setText(text);
    }
}
