/*
 * Wraps a referral row view without keeping any child views, so the adapter works on itemView
 * directly.
 */
package com.bd.easytraxstandard.viewHolders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ReferralViewHolder extends RecyclerView.ViewHolder {

    public ReferralViewHolder(@NonNull View itemView) {
        super(itemView);

    }

}
