/*
 * Stand-in for the Bing Maps SDK (a map service and renderer, not rebuilt): the members the events
 * page calls, keeping the scene, layers, icons and polyline it is given; it draws no map.
 */
package com.microsoft.maps;

public class Geoposition {
    private final double latitude;
    private final double longitude;

    public Geoposition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
