// Stand-in for osmbonuspack's Marker, which no registry serves: it hands on to osmdroid's own Marker.
package org.osmdroid.bonuspack.overlays;

import org.osmdroid.views.MapView;

public class Marker extends org.osmdroid.views.overlay.Marker {
    public Marker(MapView mapView) {
        super(mapView);
    }
}
