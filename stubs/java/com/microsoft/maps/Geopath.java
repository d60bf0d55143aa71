/*
 * Stand-in for the Bing Maps SDK (a map service and renderer, not rebuilt): the members the events
 * page calls, keeping the scene, layers, icons and polyline it is given; it draws no map.
 */
package com.microsoft.maps;

import java.util.ArrayList;
import java.util.List;

public class Geopath {
    private final List<Geoposition> positions;

    public Geopath(Iterable<Geoposition> positions) {
        this.positions = new ArrayList<>();
        for (Geoposition position : positions) {
            this.positions.add(position);
        }
    }

    public List<Geoposition> getPositions() {
        return positions;
    }
}
