/*
 * RecyclerView adapter that binds each InfoObjectModel to an info_view_item row. Each row shows
 * the model's title and value, with an icon picked from its title. The list is held as given, and
 * its size is the item count.
 */
package com.bd.easytraxstandard.mvp.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;

import java.util.List;

class InfoAdapter extends RecyclerView.Adapter<InfoViewHolder> {
    private final Context context;
    private final List<InfoObjectModel> infoObjectModels;

    public InfoAdapter(Context context, List<InfoObjectModel> infoObjectModels) {
        this.context = context;
        this.infoObjectModels = infoObjectModels;
    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.info_view_item, parent, false));
    }

    @Override
    public void onBindViewHolder(InfoViewHolder holder, int position) {
        final InfoObjectModel infoObjectModel = infoObjectModels.get(position);
        holder.nameTextView.setText(infoObjectModel.getTitle());
        holder.statusTextView.setText(infoObjectModel.getValue());

        int imgID;

        // Matching is exact and case-sensitive against the labels scraped from the report. Related
        // labels share one drawable; for example, Route start, Route end and Route length all use
        // route_length. Any other title, including an empty one from a missing row, falls to the
        // default icon.
        switch (infoObjectModel.getTitle()) {
            case "Route start":
            case "Route end":
            case "Route length":
                imgID = R.drawable.route_length;
                break;
            case "Move duration":
                imgID = R.drawable.moving;
                break;
            case "Stop duration":
                imgID = R.drawable.stop_duration;
                break;
            case "Stop count":
                imgID = R.drawable.stops_count;
                break;
            case "Top speed":
                imgID = R.drawable.top_speed;
                break;
            case "Average speed":
            case "Overspeed count":
                imgID = R.drawable.average_speed;
                break;
            case "Fuel consumption":
            case "Avg. fuel cons. (100 km)":
                imgID = R.drawable.fuel_consumed;
                break;
            case "Fuel cost":
                imgID = R.drawable.ic_fuel;
                break;
            case "Engine work":
            case "Engine idle":
            case "Engine hours":
                imgID = R.drawable.engine_work;
                break;
            case "Odometer":
                imgID = R.drawable.ic_odometer;
                break;
            case "Driver":
                imgID = R.drawable.driver;
                break;
            default:
                imgID = R.drawable.common_service;
                break;
        }
        holder.iconImageView.setImageResource(imgID);
    }

    @Override
    public int getItemCount() {
        return infoObjectModels.size();
    }
}
