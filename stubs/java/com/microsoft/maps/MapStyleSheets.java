/*
 * Stand-in for the Bing Maps SDK (a map service and renderer, not rebuilt): the members the events
 * page calls, keeping the scene, layers, icons and polyline it is given; it draws no map.
 */
package com.microsoft.maps;

public class MapStyleSheets {
    public static MapStyleSheet roadLight() {
        return new MapStyleSheet("roadLight");
    }

    public static MapStyleSheet roadDark() {
        return new MapStyleSheet("roadDark");
    }

    public static MapStyleSheet roadCanvasLight() {
        return new MapStyleSheet("roadCanvasLight");
    }

    public static MapStyleSheet aerial() {
        return new MapStyleSheet("aerial");
    }

    public static MapStyleSheet aerialWithOverlay() {
        return new MapStyleSheet("aerialWithOverlay");
    }

    public static MapStyleSheet roadHighContrastLight() {
        return new MapStyleSheet("roadHighContrastLight");
    }

    public static MapStyleSheet roadHighContrastDark() {
        return new MapStyleSheet("roadHighContrastDark");
    }
}
