/*
 * Stand-in for the Bing Maps SDK (a map service and renderer, not rebuilt): the members the events
 * page calls, keeping the scene, layers, icons and polyline it is given; it draws no map.
 */
package com.microsoft.maps;

import java.util.ArrayList;
import java.util.List;

public class MapElementLayer {
    private final List<MapElement> elements = new ArrayList<>();
    private float zIndex = 0f;

    public List<MapElement> getElements() {
        return elements;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }
}
