/*
 * Holds one history row's event image and date text. They are looked up once from the row layout
 * and exposed through getters for the adapter to fill.
 */
package com.bd.easytraxstandard.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;

public class HistoryViewHolder extends RecyclerView.ViewHolder {
    private ImageView imageView_event;
    private TextView textView_event;

    /**
     * The date text view is stored as textView_event. Its getter returns the view with id
     * history_date.
     */
    public HistoryViewHolder(@NonNull View itemView) {
        super(itemView);
        imageView_event = itemView.findViewById(R.id.history_img);
        textView_event = itemView.findViewById(R.id.history_date);
    }

    public ImageView getImageView_event() {
        return imageView_event;
    }

    public TextView getTextView_event() {
        return textView_event;
    }
}
