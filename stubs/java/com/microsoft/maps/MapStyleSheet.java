/*
 * Stand-in for the Bing Maps SDK (a map service and renderer, not rebuilt): the members the events
 * page calls, keeping the scene, layers, icons and polyline it is given; it draws no map.
 */
package com.microsoft.maps;

public class MapStyleSheet {
    private final String name;

    MapStyleSheet(String name) {
        this.name = name;
    }
}
