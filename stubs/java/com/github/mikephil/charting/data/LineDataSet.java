/*
 * Stand-in for the MPAndroidChart chart renderer (not served by a registry): the members the chart
 * pages call, drawing data sets as lines, limit lines, axis labels and a marker.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> values;
    private final String label;
    private int color = Color.BLACK;
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /**
     * Circles and their color are ignored here; MPAndroidChart draws them.
     */
    public void setDrawCircles(boolean enabled) {
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
    }

    @Override
    public List<Entry> getValues() {
        return values;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }
}
