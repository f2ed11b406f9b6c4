/*
 * Holds the name, status and icon views of one custom-vehicle list row. They are found once from
 * the row layout so the adapter can fill them directly through the public fields.
 */
package com.bd.easytraxstandard.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;

public class CustomVehicleInfoViewHolder extends RecyclerView.ViewHolder {
    public TextView nameTextView;
    public TextView statusTextView;
    public ImageView iconImageView;

    public CustomVehicleInfoViewHolder(View itemView) {
        super(itemView);
        nameTextView = itemView.findViewById(R.id.nameEditText);
        statusTextView = itemView.findViewById(R.id.statusTextView);
        iconImageView = itemView.findViewById(R.id.iconImageView);
    }

}
