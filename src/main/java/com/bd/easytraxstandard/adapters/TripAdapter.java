/*
 * Lists trips from a JSON array and opens the history screen for the trip tapped. Each element is
 * an object whose "length", "start", "end", "start_location", "end_location" and "duration"
 * strings fill one row. The name and IMEI given to the constructor are shared by every row and
 * passed on with the trip's start and end, so the history screen gets that trip's time window.
 */
package com.bd.easytraxstandard.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.activities.HistoryActivity;
import com.bd.easytraxstandard.viewHolders.TripViewHolder;

import org.json.JSONArray;
import org.json.JSONException;

public class TripAdapter extends RecyclerView.Adapter<TripViewHolder> {

    /**
     * Each element describes one trip and is read by position, both when binding and in the click
     * handler.
     */
    private JSONArray fullJsonArray;
    private Context context;
    /**
     * Device name and IMEI, the same for every trip in the list.
     */
    private String name, imei;

    public TripAdapter(JSONArray jsonArray, Context context, String name, String imei) {
        this.fullJsonArray = jsonArray;
        this.context = context;
        this.name = name;
        this.imei = imei;
    }

    @Override
    public TripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.trip_info_item1, parent, false);

        return new TripViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TripViewHolder holder, final int position) {
        // One try block covers all fields and the listener, so a missing key skips the remaining
        // fields and the click listener for that row.
        try {
            holder.getDistanceTextView().setText(fullJsonArray.getJSONObject(position).getString("length"));
            holder.getEndTextView().setText(fullJsonArray.getJSONObject(position).getString("end"));
            holder.getStartTextView().setText(fullJsonArray.getJSONObject(position).getString("start"));
            holder.getStartAddressTextView().setText(fullJsonArray.getJSONObject(position).getString("start_location"));
            holder.getEndAddressTextView().setText(fullJsonArray.getJSONObject(position).getString("end_location"));
            holder.getDurationTextView().setText(fullJsonArray.getJSONObject(position).getString("duration"));
            // Position is final, so the listener reads the same trip it was bound to.
            holder.getTripLinearLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, HistoryActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("imei", imei);
                        intent.putExtra("from", "trip");
                        // The trip's start and end are passed unchanged as the dtf and dtt range.
                        // For example, a trip from 08:00 to 08:40 sends those two strings. "from"
                        // is set to "trip" and angle to "0".
                        intent.putExtra("dtf", fullJsonArray.getJSONObject(position).getString("start"));
                        intent.putExtra("dtt", fullJsonArray.getJSONObject(position).getString("end"));
                        intent.putExtra("angle", "0");
                        context.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // One row per trip element.
        return fullJsonArray.length();
    }
}
