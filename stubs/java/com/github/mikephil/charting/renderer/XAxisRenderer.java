/*
 * Stand-in for the MPAndroidChart chart renderer (not served by a registry): the members the chart
 * pages call, drawing data sets as lines, limit lines, axis labels and a marker.
 */
package com.github.mikephil.charting.renderer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the x labels below the view port, each through drawLabel.
 */
public class XAxisRenderer {
    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        // The label color stays black here; MPAndroidChart sets it from the axis text color on
        // each draw.
        mAxisLabelPaint.setColor(Color.BLACK);
    }

    public void renderAxisLabels(Canvas c) {
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize() * Resources.getSystem().getDisplayMetrics().density);
        // Labels are spread evenly between the transformer's bounds, unlike MPAndroidChart, which
        // draws the axis's computed entries.
        int count = Math.max(2, mXAxis.getLabelCount());
        float min = mTrans.getXMin();
        float max = mTrans.getXMax();
        float y = mViewPortHandler.getContentRect().bottom + 4;
        for (int i = 0; i < count; i++) {
            float value = min + i * (max - min) / (count - 1);
            if (mXAxis.getGranularity() > 0) {
                value = Math.round(value / mXAxis.getGranularity()) * mXAxis.getGranularity();
            }
            String label = mXAxis.getValueFormatter() != null ? mXAxis.getValueFormatter().getFormattedValue(value) : String.valueOf(value);
            drawLabel(c, label, mTrans.pixelX(value), y, new MPPointF(0.5f, 0f), 0f);
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }
}
