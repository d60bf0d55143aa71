/*
 * Stand-in for the MPAndroidChart chart renderer (not served by a registry): the members the chart
 * pages call, drawing data sets as lines, limit lines, axis labels and a marker.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * The x axis, drawn below the data.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {BOTTOM}

    private float granularity = 0f;
    private int labelCount = 6;
    private ValueFormatter valueFormatter = null;

    public void setPosition(XAxisPosition position) {
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    /**
     * Ignores force and skips MPAndroidChart's clamp of count to 2..25.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public float getGranularity() {
        return granularity;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
