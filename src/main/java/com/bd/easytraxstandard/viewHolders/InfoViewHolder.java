/*
 * Holds the single image view of one slide item so an adapter can set its picture without looking
 * it up again.
 */
package com.bd.easytraxstandard.viewHolders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;

public class InfoViewHolder extends RecyclerView.ViewHolder {
    public ImageView slideImageView;

    public InfoViewHolder(View itemView) {
        super(itemView);
        slideImageView = itemView.findViewById(R.id.slide_imageView);
    }

}
