/*
 * Stand-in for the MPAndroidChart chart renderer (not served by a registry): the members the chart
 * pages call, drawing data sets as lines, limit lines, axis labels and a marker.
 */
package com.github.mikephil.charting.components;

public class Legend {
    private boolean wordWrapEnabled = false;

    public void setWordWrapEnabled(boolean enabled) {
        wordWrapEnabled = enabled;
    }

    public boolean isWordWrapEnabled() {
        return wordWrapEnabled;
    }
}
