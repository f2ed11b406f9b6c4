/*
 * Holds the icon and two text views of one info grid row; InfoAdapter reads these fields directly
 * when binding. The layout must contain all three IDs, or the matching field stays null.
 */
package com.bd.easytraxstandard.mvp.info;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;

class InfoViewHolder extends RecyclerView.ViewHolder {

    TextView nameTextView, statusTextView;
    ImageView iconImageView;

    public InfoViewHolder(View itemView) {
        super(itemView);
        nameTextView = itemView.findViewById(R.id.nameEditText);
        statusTextView = itemView.findViewById(R.id.statusTextView);
        iconImageView = itemView.findViewById(R.id.iconImageView);
    }
}
