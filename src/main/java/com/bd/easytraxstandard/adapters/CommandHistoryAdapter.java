/*
 * Shows a command history list in a RecyclerView, with one row for each element of the JSONArray
 * passed in. Each element is an object whose "cell" array holds the row's fields by position, and
 * onBindViewHolder copies them into the holder's text views.
 */
package com.bd.easytraxstandard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.viewHolders.ShowCommandHistoryViewHolder;

import org.json.JSONArray;

public class CommandHistoryAdapter extends RecyclerView.Adapter<ShowCommandHistoryViewHolder> {

    private Context context;
    /**
     * Row objects in display order; its length is the row count.
     */
    private JSONArray jsonArray;


    public CommandHistoryAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @NonNull
    @Override
    public ShowCommandHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_command_history,parent,false);
        return new ShowCommandHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShowCommandHistoryViewHolder holder, int position) {

        // The fields are positional: index 0 is the date and time, 1 the device name and 3 the
        // command. optString gives an empty string for an index that is missing.
        JSONArray listItem = jsonArray.optJSONObject(position).optJSONArray("cell");

        String devicename = listItem.optString(1);
        String command = listItem.optString(3);
        String date_time = listItem.optString(0);
        String type = listItem.optString(2);


        holder.devicename.setText(devicename);
        holder.command.setText(command);
        holder.date_time.setText(date_time);


    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }



}
