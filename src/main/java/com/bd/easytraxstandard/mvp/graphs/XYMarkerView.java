/*
 * Chart marker that shows the date and value of a highlighted point in a popup above it.
 * refreshContent expects each Entry to carry a JSONArray as its data, with index 0 as the date and
 * index 1 as the value. getOffset places the popup relative to the touched point.
 */
package com.bd.easytraxstandard.mvp.graphs;

import android.content.Context;
import android.widget.TextView;

import com.bd.easytraxstandard.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import org.json.JSONArray;

class XYMarkerView extends MarkerView {

    private final TextView tvContent;

    public XYMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The cast throws ClassCastException if the entry's data is not a JSONArray. optString
        // yields an empty string for a missing index, so a one-element array shows a blank value.
        JSONArray jsonArray = (JSONArray) e.getData();
        tvContent.setText(String.format("Date : %s, Value : %s", jsonArray.optString(0),jsonArray.optString(1) ));
        // Called after setText so the base MarkerView measures and lays out the view with the new
        // text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Half the width, negated, centres the marker horizontally, and the negative height lifts
        // it above the point; a 200x80 marker is offset by (-100, -80).
        return new MPPointF(-(getWidth() >> 1), -getHeight());
    }
}
