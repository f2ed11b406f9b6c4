/*
 * Looks up one grid cell's views once, when the holder is created, so every later bind can reuse
 * them. The fields are public because the adapter sets their text, images and listeners directly.
 * showOnMapButton is declared as an ImageView.
 */
package com.bd.easytraxstandard.mvp.task_images;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;

class TaskImagesViewHolder extends RecyclerView.ViewHolder {
    public TextView deviceNameTextView, timeTextView, showAddressTextView;
    public ImageView showOnMapButton, imageTaskImageView;

    public TaskImagesViewHolder(View itemView) {
        super(itemView);
        deviceNameTextView = itemView.findViewById(R.id.deviceNameTextView);
        timeTextView = itemView.findViewById(R.id.timeTextView);
        imageTaskImageView = itemView.findViewById(R.id.imageTaskImageView);
        showOnMapButton = itemView.findViewById(R.id.showOnMapButton);
        showAddressTextView = itemView.findViewById(R.id.showAddressTextView);
    }
}
