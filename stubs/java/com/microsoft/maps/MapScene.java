/*
 * Stand-in for the Bing Maps SDK (a map service and renderer, not rebuilt): the members the events
 * page calls, keeping the scene, layers, icons and polyline it is given; it draws no map.
 */
package com.microsoft.maps;

public class MapScene {
    private final Geopoint location;
    private final double zoomLevel;

    private MapScene(Geopoint location, double zoomLevel) {
        this.location = location;
        this.zoomLevel = zoomLevel;
    }

    public static MapScene createFromLocationAndZoomLevel(Geopoint location, double zoomLevel) {
        return new MapScene(location, zoomLevel);
    }

    public Geopoint getLocation() {
        return location;
    }
}
