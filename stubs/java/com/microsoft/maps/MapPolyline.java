/*
 * Stand-in for the Bing Maps SDK (a map service and renderer, not rebuilt): the members the events
 * page calls, keeping the scene, layers, icons and polyline it is given; it draws no map.
 */
package com.microsoft.maps;

public class MapPolyline extends MapElement {
    private Geopath path;
    private int strokeColor;
    private int strokeWidth;
    private boolean strokeDashed;

    public void setPath(Geopath path) {
        this.path = path;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    public void setStrokeDashed(boolean dashed) {
        strokeDashed = dashed;
    }

    public Geopath getPath() {
        return path;
    }
}
