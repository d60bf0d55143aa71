/*
 * Stand-in for the MPAndroidChart chart renderer (not served by a registry): the members the chart
 * pages call, drawing data sets as lines, limit lines, axis labels and a marker.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * A line at a value of an axis, with its label.
 */
public class LimitLine {

    /**
     * Only two of MPAndroidChart's four label positions exist here.
     */
    public enum LimitLabelPosition {LEFT_TOP, RIGHT_TOP}

    private final float limit;
    private final String label;
    private float lineWidth = 1f;
    private int lineColor = Color.RED;
    private float textSize = 10f;
    private LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;
    private float[] dash = null;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    /**
     * No 0.2 to 12 clamp, unlike MPAndroidChart.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setLabelPosition(LimitLabelPosition position) {
        labelPosition = position;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new float[]{lineLength, spaceLength, phase};
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public int getLineColor() {
        return lineColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public LimitLabelPosition getLabelPosition() {
        return labelPosition;
    }

    public float[] getDash() {
        return dash;
    }
}
