/*
 * Draws a bar chart of one daily vehicle measure over a chosen period. Two spinners pick the
 * measure and the period. Any change calls triggerGraphChange, which hands the imei, the selected
 * label and the current DatesModel to GraphsPresenter. Results arrive through showGraphTemp while
 * days are fetched and through showGraph at the end. showGraph turns each [date, value] pair into
 * a bar, stripping unit suffixes and converting durations, and reuses the chart's single data set
 * once it exists.
 */
package com.bd.easytraxstandard.mvp.graphs;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.helpers.Helper;
import com.bd.easytraxstandard.model.DatesModel;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;

import org.json.JSONArray;

public class GraphsActivity extends AppCompatActivity implements GraphsMvpView {

    private static final String TAG = "GraphsActivity";
    /**
     * Reused for every bar tap, so getBarBounds writes into it instead of allocating a new
     * rectangle.
     */
    private final RectF onValueSelectedRectF = new RectF();
    private Spinner reportTypeSpinner;
    private BarChart chart;
    private Spinner periodSpinner;

    private Activity activity;
    private GraphsMvpPresenter graphsMvpPresenter;
    private String device_name;
    private String imei;
    /**
     * Date range of the selected period. It is replaced on each period selection and read by
     * triggerGraphChange.
     */
    private DatesModel datesModel;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_graphs);

        reportTypeSpinner = findViewById(R.id.reportTypeSpinner);
        periodSpinner = findViewById(R.id.periodSpinner);
        chart = findViewById(R.id.chart);

        graphsMvpPresenter = new GraphsPresenter(this, new GraphsInteractor());

        setUpReportTypeSpinner();

        // A missing extra yields null.
        device_name = getIntent().getStringExtra("DEVICE_NAME");
        imei = getIntent().getStringExtra("IMEI");

        /*
        Setting the default selection of the period
         */
        periodSpinner.setSelection(2, true);
        // Kept in step with the default position 2 selected above, so a report-type change made
        // before any period change uses the matching range.
        datesModel = Helper.getGraphFilteredDates(2);

        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection starts a new fetch, which cancels the one already running.
                datesModel = Helper.getGraphFilteredDates(position);
                triggerGraphChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        reportTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the measure keeps the current period and refetches every day of it.
                triggerGraphChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        setTitle(device_name);
        chart.setPinchZoom(false);
        chart.setDrawBarShadow(false);
        chart.setDrawGridBackground(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Bars start from zero on the single left axis; the right axis and the legend are turned
        // off because there is only one data set.
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setAxisMinimum(0);
        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        //hides the description label of the chart
        Description description = chart.getDescription();
        description.setEnabled(false);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        XYMarkerView mv = new XYMarkerView(activity, R.layout.custom_marker_view);
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart


        /*
        When each bar is clicked
         */
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

                // The chart can report a selection with no entry, and nothing is done then.
                if (e == null) {
                    return;
                }

                // Every entry added by showGraph is a BarEntry, so the cast holds.
                BarEntry entry = (BarEntry) e;
                chart.getBarBounds(entry, onValueSelectedRectF);
                MPPointF position = chart.getPosition(e, YAxis.AxisDependency.LEFT);

                // The point comes from the library's object pool and is handed back here once it
                // has been read.
                MPPointF.recycleInstance(position);
            }

            @Override
            public void onNothingSelected() {

            }
        });

    }

    private void triggerGraphChange() {
        // The label text itself is sent, because FetchDistanceGraph and showGraph both match on
        // it.
        String report_type = reportTypeSpinner.getSelectedItem().toString();
        graphsMvpPresenter.loadGraph(imei, report_type, datesModel);
    }

    /**
     * Sets up for the reporttypespinner
     */
    private void setUpReportTypeSpinner() {
        // The order here sets only the spinner order. Each label must equal a case string in
        // FetchDistanceGraph and a check in showGraph; otherwise the request goes out with an
        // empty data_items and the value is not cleaned before parsing.
        ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        arrayAdapter.add("Distance Report (km)");
        arrayAdapter.add("Move Duration (hour)");
        arrayAdapter.add("Stop Duration (hour)");
        arrayAdapter.add("Stop Count (number)");
        arrayAdapter.add("Top Speed (kph)");
        arrayAdapter.add("Average Speed (kph)");
        arrayAdapter.add("Overspeed Count (number)");
        arrayAdapter.add("Fuel Consumption (liters)");
        arrayAdapter.add("Avg. fuel cons. (100 km) (liters)");
        arrayAdapter.add("Fuel Cost (BDT)");
        arrayAdapter.add("Engine Work (hours)");
        arrayAdapter.add("Engine Idle (hours)");
        reportTypeSpinner.setAdapter(arrayAdapter);
    }

    /**
     *
     * @param jsonArray json value that is needed for for importing into the graph
     * @param report_type graph name
     */
    @Override
    public void showGraph(JSONArray jsonArray, String report_type, boolean isFinished) {

        // Rebuilt from the whole array on every call, so each partial update redraws all days
        // received so far.
        ArrayList<BarEntry> values = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // A missing pair makes the reads below throw, and the catch then skips that day.
                JSONArray cellJsonArray = jsonArray.optJSONArray(i);

                String date = cellJsonArray.optString(0);
                String value = cellJsonArray.optString(1);

                // Example: "12.5 km" becomes "12.5" and an empty cell becomes "0". The other types
                // follow the same pattern with their own suffix.
                if (report_type.equals("Distance Report (km)")) {
                    if (value.equals("")) {
                        value = "0";
                    } else {
                        value = value.replace(" km", "");
                    }
                }

                // Counts get no suffix stripping; only an empty value is replaced by 0.
                if (report_type.equals("Stop Count (number)") || report_type.equals("Overspeed Count (number)")) {
                    if (value.equals("")) {
                        value = "0";
                    }
                }

                if (report_type.equals("Top Speed (kph)") || report_type.equals("Average Speed (kph)")) {
                    if (value.equals("")) {
                        value = "0";
                    } else {
                        value = value.replace(" kph", "");
                    }
                }

                if (report_type.equals("Fuel Consumption (liters)") || report_type.equals("Avg. fuel cons. (100 km) (liters)")) {
                    if (value.equals("")) {
                        value = "0";
                    } else {
                        value = value.replace(" liters", "");
                    }
                }

                if (report_type.equals("Fuel Cost (BDT)")) {
                    if (value.equals("")) {
                        value = "0";
                    } else {
                        value = value.replace(" BDT", "");
                    }
                }

                if (report_type.equals("Move Duration (hour)") || report_type.equals("Stop Duration (hour)") ||
                        report_type.equals("Engine Work (hours)") || report_type.equals("Engine Idle (hours)")) {

                    // An empty duration becomes "0 s", so Helper.parseDuration receives a duration
                    // string instead of an empty one.
                    if (value.equals("")) {
                        value = "0 s";
                    }
                    
                    // The string returned here must parse as a float below.
                    value = Helper.parseDuration(value);
                    
                }

                // X positions start at 1 and follow the array index, so a skipped day leaves a gap
                // instead of shifting later bars. The pair is attached as the entry's data.
                BarEntry barEntry = new BarEntry(i + 1, Float.parseFloat(value), cellJsonArray);

                values.add(barEntry);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // After the first draw, the single data set is updated in place. Both the data and the
        // chart are notified so their bounds are recalculated before the redraw.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) chart.getData().getDataSetByIndex(0);
            set1.setValues(values);

            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();

        } else {
            // First draw only: colours, hidden value labels and fitted bars are set here once.
            BarDataSet set1 = new BarDataSet(values, "Data Set");

            int[] colors = ColorTemplate.VORDIPLOM_COLORS;

            set1.setColors(colors);
            set1.setDrawValues(false);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);

            chart.setData(data);
            chart.setFitBars(true);
        }

        // Requests the redraw, which must happen on the UI thread; that is why showGraphTemp
        // exists.
        chart.invalidate();

    }

    @Override
    public void showGraphTemp(JSONArray jsonArray, String report_type, boolean isFinished) {
        // Called from the fetch task's background thread, so the drawing is posted to the UI
        // thread.
        runOnUiThread(() -> showGraph(jsonArray, report_type, isFinished));
    }
}
