// Stand-in for MPAndroidChart's BarChart (small local replacement): a plain View drawing the bars of
// its BarData scaled to the data (x spans the bars, y runs from the left axis minimum, or min(0,
// data), to the data maximum), the left axis with labels and grid lines, and the x labels. Legend,
// description, right axis, values and bar shadows are not drawn. Tapping a bar (ACTION_UP inside its
// column) or highlightValue(x, dataSetIndex) selects it: the marker's refreshContent and the
// listener's onValueSelected run and the marker is drawn at the bar's top; tapping elsewhere clears
// the selection (onNothingSelected).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A plain View rather than, as in MPAndroidChart, a ViewGroup subclass reached through
 * BarLineChartBase and Chart, so no renderers, transformers or gesture listeners take part, and
 * the scale is recomputed from the data on each draw and bounds query.
 */
public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final float dp;
    private BarData data;
    private MarkerView marker;
    private OnChartValueSelectedListener listener;
    private BarEntry selected;
    private boolean gridBackground = true;
    private float xMin, xMax, yMin, yMax;

    public BarChart(Context context) { this(context, null); }

    public BarChart(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dp = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * dp);
    }

    public void setData(BarData data) {
        this.data = data;
        selected = null;
        invalidate();
    }

    public BarData getData() { return data; }

    /**
     * Only redraws here; the library's version recomputes ranges and offsets without redrawing, so
     * callers there also call invalidate.
     */
    public void notifyDataSetChanged() { invalidate(); }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public Legend getLegend() { return legend; }

    public Description getDescription() { return description; }

    /** No zooming here. */
    public void setPinchZoom(boolean enabled) { }

    /** No bar shadows here. */
    public void setDrawBarShadow(boolean enabled) { }

    public void setDrawGridBackground(boolean enabled) { gridBackground = enabled; }

    /** The x range always spans whole bars here. */
    public void setFitBars(boolean enabled) { }

    public void setMarker(MarkerView marker) { this.marker = marker; }

    public MarkerView getMarker() { return marker; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }

    /** Selects the bar of the data set at x (or clears the selection if there is none) and tells the listener. */
    public void highlightValue(float x, int dataSetIndex) {
        selected = null;
        for (int i = 0; dataSetIndex >= 0 && dataSetIndex < dataSetCount() && i < data.getDataSetByIndex(dataSetIndex).getEntryCount(); i++) {
            BarEntry e = data.getDataSetByIndex(dataSetIndex).getEntryForIndex(i);
            if (Math.abs(e.getX() - x) <= data.getBarWidth() / 2) selected = e;
        }
        // Both callbacks get an empty Highlight here, where the library passes one carrying the
        // entry's x, y and data set index.
        if (selected != null && marker != null) marker.refreshContent(selected, new Highlight());
        if (listener != null && selected != null) listener.onValueSelected(selected, new Highlight());
        else if (listener != null) listener.onNothingSelected();
        invalidate();
    }

    /** Pixel bounds of a bar. */
    public void getBarBounds(BarEntry e, RectF outputRect) {
        computeLayout();
        float half = data.getBarWidth() / 2;
        outputRect.set(px(e.getX() - half), py(Math.max(e.getY(), 0)), px(e.getX() + half), py(Math.min(e.getY(), 0)));
    }

    /** Pixel position of an entry's value. */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) {
        // The axis argument is ignored and the left-axis scale is always used, unlike the library,
        // which maps through the transformer of the given axis.
        computeLayout();
        return new MPPointF(px(e.getX()), py(e.getY()));
    }

    private int dataSetCount() { return data == null ? 0 : data.getDataSetCount(); }

    private float px(float x) { return content.left + (x - xMin) / (xMax - xMin) * content.width(); }

    private float py(float y) { return content.bottom - (Math.max(yMin, Math.min(yMax, y)) - yMin) / (yMax - yMin) * content.height(); }

    private void computeLayout() {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0, maxY = 0;
        for (int d = 0; d < dataSetCount(); d++) {
            IBarDataSet set = data.getDataSetByIndex(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) minX = maxX = 0;
        float half = data != null ? data.getBarWidth() / 2 : 0.5f;
        xMin = minX - half;
        xMax = maxX + half;
        yMin = Float.isNaN(axisLeft.getAxisMinimum()) ? minY : axisLeft.getAxisMinimum();
        yMax = Math.max(maxY * 1.05f, yMin + 1);
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        content.set(axisLeft.isEnabled() ? 40 * dp : 8 * dp, top ? 20 * dp : 8 * dp, getWidth() - 8 * dp, getHeight() - (top ? 8 : 20) * dp);
    }

    private static String format(float v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.1f", v); }

    @Override
    protected void onDraw(Canvas canvas) {
        computeLayout();
        if (gridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; axisLeft.isEnabled() && i <= 5; i++) {
            float v = yMin + (yMax - yMin) * i / 5;
            paint.setColor(Color.LTGRAY);
            if (axisLeft.isDrawGridLinesEnabled()) canvas.drawLine(content.left, py(v), content.right, py(v), paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(format(v), content.left - 4 * dp, py(v) + 4 * dp, paint);
        }
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float axisY = top ? content.top : content.bottom;
        canvas.drawLine(content.left, axisY, content.right, axisY, paint);
        if (axisLeft.isEnabled()) canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        RectF bar = new RectF();
        for (int d = 0; d < dataSetCount(); d++) {
            IBarDataSet set = data.getDataSetByIndex(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                getBarBounds(e, bar);
                paint.setColor(Color.DKGRAY);
                if (xAxis.isEnabled()) canvas.drawText(format(e.getX()), bar.centerX(), top ? axisY - 6 * dp : axisY + 14 * dp, paint);
                paint.setColor(e == selected ? Color.DKGRAY : set.getColor(i));
                canvas.drawRect(bar, paint);
            }
        }
        if (marker != null && selected != null) {
            MPPointF p = getPosition(selected, YAxis.AxisDependency.LEFT);
            marker.draw(canvas, p.x, p.y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        performClick();
        RectF bar = new RectF();
        for (int d = 0; d < dataSetCount(); d++) {
            IBarDataSet set = data.getDataSetByIndex(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                getBarBounds(set.getEntryForIndex(i), bar);
                if (event.getX() >= bar.left && event.getX() <= bar.right && event.getY() >= content.top && event.getY() <= content.bottom) {
                    // Tapping the already selected bar keeps it selected here, while the library's
                    // tap handling clears a highlight equal to the last one.
                    highlightValue(set.getEntryForIndex(i).getX(), d);
                    return true;
                }
            }
        }
        highlightValue(Float.NaN, -1);
        return true;
    }
}
