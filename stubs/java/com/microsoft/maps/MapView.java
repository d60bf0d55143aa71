/*
 * Stand-in for the Bing Maps SDK (a map service and renderer, not rebuilt): the members the events
 * page calls, keeping the scene, layers, icons and polyline it is given; it draws no map.
 */
package com.microsoft.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final List<MapElementLayer> layers = new ArrayList<>();
    private MapScene scene;
    private String credentialsKey;

    public MapView(Context context, MapRenderMode renderMode) {
        super(context);
    }

    public void setCredentialsKey(String key) {
        credentialsKey = key;
    }

    public void setScene(MapScene scene, MapAnimationKind animationKind) {
        this.scene = scene;
    }

    public MapScene getScene() {
        return scene;
    }

    public List<MapElementLayer> getLayers() {
        return layers;
    }

    /**
     * Does nothing here; the Bing Maps MapView needs these lifecycle calls forwarded.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
