/*
 * Holds the point, date and description text views of one reward history row. They are looked up
 * once from the row layout and returned by read-only getters.
 */
package com.bd.easytraxstandard.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;

public class RewardHistoryViewHolder extends RecyclerView.ViewHolder {
    private final TextView rewardPointTextView, rewardDateTextView, rewardDescTextView;

    /**
     * The fields are final, so each holder stays tied to the views of the row it was created for.
     */
    public RewardHistoryViewHolder(@NonNull View itemView) {
        super(itemView);
        rewardPointTextView = itemView.findViewById(R.id.reward_point_text_view);
        rewardDateTextView = itemView.findViewById(R.id.reward_date_text_view);
        rewardDescTextView = itemView.findViewById(R.id.reward_desc_text_view);
    }

    public TextView getRewardPointTextView() {
        return rewardPointTextView;
    }

    public TextView getRewardDateTextView() {
        return rewardDateTextView;
    }

    public TextView getRewardDescTextView() {
        return rewardDescTextView;
    }
}
