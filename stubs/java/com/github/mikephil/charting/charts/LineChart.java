/*
 * Stand-in for the MPAndroidChart chart renderer (not served by a registry): the members the chart
 * pages call, drawing data sets as lines, limit lines, axis labels and a marker.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Plots each data set as a line over the value ranges of its data (or the left axis' set range),
 * with the limit lines of both axes, the left axis labels, the x labels, a legend and, for a
 * touched point, the marker.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Transformer transformer = new Transformer(viewPortHandler);
    private XAxisRenderer xAxisRenderer = new XAxisRenderer(viewPortHandler, xAxis, transformer);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private LineData data;
    private MarkerView marker;
    private Entry highlighted;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private float extraBottomOffset = 0f;
    private boolean touchEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    /**
     * The axis argument is ignored and one transformer serves both axes in this stub, unlike
     * MPAndroidChart, which keeps one per axis side.
     */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return transformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        xAxisRenderer = renderer;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * Does nothing in this stub; in MPAndroidChart it turns dragging of the chart on or off.
     */
    public void setDragEnabled(boolean enabled) {
    }

    /**
     * Ignored here; the library turns scaling on or off with it.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Ignored here; the library uses it to make pinch zoom scale both axes together.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public void setMarkerView(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
    }

    public LineData getData() {
        return data;
    }

    /**
     * What the chart shows now, drawn into a new bitmap.
     */
    public Bitmap getChartBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A touch picks the nearest point across the data sets and shows the marker for it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch action, whether down, move or up, is treated as a pick here. The library
        // instead passes touches to its touch listener for taps, drags and zooms.
        if (!touchEnabled || data == null || !prepare()) {
            return false;
        }
        float best = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            for (Entry entry : data.getDataSets().get(i).getValues()) {
                float distance = Math.abs(transformer.pixelX(entry.getX()) - event.getX()) + Math.abs(transformer.pixelY(entry.getY()) - event.getY());
                if (distance < best) {
                    best = distance;
                    highlighted = entry;
                    if (marker != null) {
                        marker.refreshContent(entry, new Highlight(entry.getX(), entry.getY(), i));
                    }
                }
            }
        }
        invalidate();
        return true;
    }

    /**
     * Sets the view port and the value ranges; false when there is nothing to plot.
     */
    private boolean prepare() {
        float density = getResources().getDisplayMetrics().density;
        viewPortHandler.setContent(40 * density, 10 * density, getWidth() - 10 * density, getHeight() - (36 + extraBottomOffset) * density);
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getValues()) {
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                yMin = Math.min(yMin, entry.getY());
                yMax = Math.max(yMax, entry.getY());
            }
        }
        if (xMin > xMax) {
            return false;
        }
        // Only the left axis' set minimum and maximum apply here. The right axis' range and limit
        // lines are never read, unlike in the library.
        if (axisLeft.getAxisMinimum() != null) {
            yMin = axisLeft.getAxisMinimum();
        }
        if (axisLeft.getAxisMaximum() != null) {
            yMax = axisLeft.getAxisMaximum();
        }
        transformer.prepare(xMin, xMax > xMin ? xMax : xMin + 1, yMin, yMax > yMin ? yMax : yMin + 1);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || !prepare()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        RectF content = viewPortHandler.getContentRect();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(gridBackgroundColor);
        // The grid background is always filled here; the library fills it only after
        // setDrawGridBackground(true).
        canvas.drawRect(content, paint);

        paint.setColor(Color.BLACK);
        paint.setTextSize(axisLeft.getTextSize() * density);
        if (axisLeft.isDrawLabelsEnabled()) {
            // This stub always draws five left labels at even steps; the library chooses the label
            // count and rounds the steps.
            for (int i = 0; i <= 4; i++) {
                float y = content.bottom - i * content.height() / 4;
                canvas.drawText(String.format("%.1f", yAt(y)), 2 * density, y, paint);
            }
        }

        for (LimitLine line : axisLeft.getLimitLines()) {
            float y = transformer.pixelY(line.getLimit());
            drawLimitLine(canvas, line, content.left, y, content.right, y, line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP ? content.left : content.right - paint.measureText(line.getLabel()), y - 2 * density);
        }
        for (LimitLine line : xAxis.getLimitLines()) {
            float x = transformer.pixelX(line.getLimit());
            drawLimitLine(canvas, line, x, content.top, x, content.bottom, x + 2 * density, content.top + line.getTextSize() * density);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> values = set.getValues();
            if (values.isEmpty()) {
                continue;
            }
            Path path = new Path();
            path.moveTo(transformer.pixelX(values.get(0).getX()), transformer.pixelY(values.get(0).getY()));
            for (Entry entry : values) {
                path.lineTo(transformer.pixelX(entry.getX()), transformer.pixelY(entry.getY()));
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);
        }

        xAxisRenderer.renderAxisLabels(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(10 * density);
        float x = content.left;
        float y = getHeight() - 4 * density;
        for (ILineDataSet set : data.getDataSets()) {
            float width = paint.measureText(set.getLabel()) + 16 * density;
            if (legend.isWordWrapEnabled() && x + width > getWidth() && x > content.left) {
                x = content.left;
                y -= 12 * density;
            }
            paint.setColor(set.getColor());
            canvas.drawRect(x, y - 8 * density, x + 8 * density, y, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(set.getLabel(), x + 10 * density, y, paint);
            x += width;
        }
        if (description.getText() != null && !description.getText().isEmpty()) {
            canvas.drawText(description.getText(), content.right - paint.measureText(description.getText()), content.bottom - 4 * density, paint);
        }

        if (highlighted != null && marker != null) {
            marker.draw(canvas, transformer.pixelX(highlighted.getX()), transformer.pixelY(highlighted.getY()));
        }
    }

    private float yAt(float pixelY) {
        float zero = transformer.pixelY(0);
        float one = transformer.pixelY(1);
        return (pixelY - zero) / (one - zero);
    }

    private void drawLimitLine(Canvas canvas, LimitLine line, float x1, float y1, float x2, float y2, float labelX, float labelY) {
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(line.getLineColor());
        paint.setStrokeWidth(line.getLineWidth() * density);
        float[] dash = line.getDash();
        paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(line.getTextSize() * density);
        canvas.drawText(line.getLabel(), labelX, labelY, paint);
    }
}
