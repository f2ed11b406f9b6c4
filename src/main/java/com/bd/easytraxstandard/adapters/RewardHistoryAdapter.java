/*
 * Binds a JSON array of reward entries to rows that show a date, a title and points. The array
 * given to the constructor is held as is, so both the count and each row read straight from it.
 * Each element is expected to be an object with "date", "title" and "points_earned".
 */
package com.bd.easytraxstandard.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.viewHolders.RewardHistoryViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardHistoryAdapter extends RecyclerView.Adapter<RewardHistoryViewHolder> {

    /**
     * Held by reference, so changes the caller makes to it show only after the adapter is
     * notified.
     */
    private final JSONArray jsonArray;

    public RewardHistoryAdapter(JSONArray objects) {
        jsonArray = objects;
    }

    @Override
    public RewardHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_reward_history, parent, false);

        return new RewardHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RewardHistoryViewHolder viewHolder, int position) {

        try {
            JSONObject jsonObject = jsonArray.getJSONObject(position);
            viewHolder.getRewardDateTextView().setText(jsonObject.getString("date"));
            viewHolder.getRewardDescTextView().setText(jsonObject.getString("title"));
            viewHolder.getRewardPointTextView().setText(jsonObject.getString("points_earned"));
        } catch (JSONException e) {
            // A missing key or a non-object element falls back to "NA" text and 0 points, so a
            // recycled row never keeps another entry's values.
            e.printStackTrace();
            viewHolder.getRewardDateTextView().setText("NA");
            viewHolder.getRewardDescTextView().setText("NA");
            viewHolder.getRewardPointTextView().setText("0");
        }
    }

    @Override
    public int getItemCount() {
        // One row per array element.
        return jsonArray.length();
    }
}
