/*
 * Holds the row layout's text and image views, found once when the holder is created so that
 * binding a row only sets values. MaintenanceServiceAdapter reads these package-private fields
 * directly. It fills the plain value views with setText and the remaining-amount views with
 * HTML-parsed text, sets the ticker icon, and attaches a click listener to the delete image.
 */
package com.bd.easytraxstandard.mvp.maintenance;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;

class MaintenanceServiceViewHolder extends RecyclerView.ViewHolder {

    TextView objectNameTextView;
    TextView nameTextView;
    TextView odometerTextView;
    TextView engineHoursTextView;
    TextView daysTextView;

    TextView odometerLeftTextView;
    TextView engineHoursLeftTextView;
    TextView daysLeftTextView;

    ImageView tickerImageView;
    ImageView deleteImageView;

    /**
     * The inflated item view must contain every id looked up here; a missing one leaves that field
     * null.
     */
    public MaintenanceServiceViewHolder(View itemView) {
        super(itemView);

        objectNameTextView = itemView.findViewById(R.id.object_name_textView);
        odometerTextView = itemView.findViewById(R.id.odometer_textView);
        engineHoursTextView = itemView.findViewById(R.id.engine_hours_textView);
        daysTextView = itemView.findViewById(R.id.days_textView);
        nameTextView = itemView.findViewById(R.id.name_textView);

        odometerLeftTextView = itemView.findViewById(R.id.odometer_left_textView);
        engineHoursLeftTextView = itemView.findViewById(R.id.engine_hours_left_textView);
        daysLeftTextView = itemView.findViewById(R.id.days_left_textView);

        tickerImageView = itemView.findViewById(R.id.ticker_imageView);
        deleteImageView = itemView.findViewById(R.id.delete_imageView);

    }
}
