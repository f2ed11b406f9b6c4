/*
 * Lists route history events, one row per History item, showing the event text and an icon chosen
 * from the item's image code.
 */
package com.bd.easytraxstandard.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.model.History;
import com.bd.easytraxstandard.viewHolders.HistoryViewHolder;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {


    /**
     * Items in display order, held as passed in; the row count is its size.
     */
    private ArrayList<History> historyList;

    public HistoryAdapter(ArrayList<History> historyList) {
        this.historyList = historyList;
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_item, parent, false);

        return new HistoryViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {

        History history = historyList.get(position);

        holder.getTextView_event().setText(history.getEvent());

        // Codes "1" to "5" select the event, stop, drive, start and end drawables. Any other code
        // sets no image, so a recycled holder keeps the icon from the row it showed before.
        switch (history.getImg()){

            case "1":
                holder.getImageView_event().setImageResource(R.drawable.route_event);
                break;

            case "2":
                holder.getImageView_event().setImageResource(R.drawable.route_stop);
                break;

            case "3":
                holder.getImageView_event().setImageResource(R.drawable.ic_routedrive);
                break;

            case "4":
                holder.getImageView_event().setImageResource(R.drawable.ic_routestart);
                break;

            case "5":
                holder.getImageView_event().setImageResource(R.drawable.ic_routeend);
                break;

            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }


}
