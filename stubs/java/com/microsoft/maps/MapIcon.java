/*
 * Stand-in for the Bing Maps SDK (a map service and renderer, not rebuilt): the members the events
 * page calls, keeping the scene, layers, icons and polyline it is given; it draws no map.
 */
package com.microsoft.maps;

public class MapIcon extends MapElement {
    private Geopoint location;
    private String title;
    private MapImage image;

    public void setLocation(Geopoint location) {
        this.location = location;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(MapImage image) {
        this.image = image;
    }

    public Geopoint getLocation() {
        return location;
    }
}
