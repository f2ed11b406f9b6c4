/*
 * Holds the views of one device card in a RecyclerView list: icon, name, status, speed, IMEI, GPS,
 * odometer, connection, ignition and expiry text, their status icons, the action rows and the card
 * itself. The constructor looks every view up once from the inflated item layout. The getters then
 * hand out those same references, so the adapter can bind data and attach click handlers without
 * repeated searches. Only the speed getter does more than return a field: it also applies a font
 * from the app assets. Any id missing from the layout leaves its field null, and the getter
 * returns null.
 */
package com.bd.easytraxstandard.viewHolders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.R;

public class DevicesViewHolder extends RecyclerView.ViewHolder {
    private final ImageView vehicleIconImageView;
    private final TextView textView_name, textView_status, textView_speed, textView_imei, textView_gps, textView_odometer,
            textView_connection, textView_ignition, expiryTextView;
    private final ImageView gpsImageView, connectionImageView, odometerImageView, ignitionImageView;
    private final LinearLayout ignitionLinearLayout, liveTrackingLinearLayout, sensorsLinearLayout, playback_linearLayout, info_linearLayout;
    private final CardView cardView;

    /**
     * Every lookup runs against this row's own itemView, so each recycled holder keeps references
     * to its own views only.
     */
    public DevicesViewHolder(View itemView) {
        super(itemView);
        vehicleIconImageView = itemView.findViewById(R.id.vehicle_icon_imageView);
        textView_name = itemView.findViewById(R.id.deviceName_text);
        textView_status = itemView.findViewById(R.id.idle_text);
        textView_speed = itemView.findViewById(R.id.speed_textView);
        textView_imei = itemView.findViewById(R.id.deviceImei_text);
        textView_gps = itemView.findViewById(R.id.gps_textView);
        textView_odometer = itemView.findViewById(R.id.odometer_TextView);
        textView_connection = itemView.findViewById(R.id.connection_TextView);
        textView_ignition = itemView.findViewById(R.id.ignition_textView);
        expiryTextView = itemView.findViewById(R.id.expiryDateTextview);
        gpsImageView = itemView.findViewById(R.id.gps_ImageView);
        connectionImageView = itemView.findViewById(R.id.connection_ImageView);
        odometerImageView = itemView.findViewById(R.id.odometerImageView);
        ignitionImageView = itemView.findViewById(R.id.ignition_ImageView);
        ignitionLinearLayout = itemView.findViewById(R.id.ignition_linearLayout);
        liveTrackingLinearLayout = itemView.findViewById(R.id.live_tracking_linearLayout);
        sensorsLinearLayout = itemView.findViewById(R.id.sensors_linearLayout);
        playback_linearLayout = itemView.findViewById(R.id.playback_linearLayout);
        info_linearLayout = itemView.findViewById(R.id.info_linearLayout);
        cardView = itemView.findViewById(R.id.card_view);
    }

    /**
     * The accessors return the views found in the constructor without looking them up again.
     * Callers set content and listeners on those views.
     */
    public ImageView getOdometerImageView() {
        return odometerImageView;
    }

    public TextView getTextView_ignition() {
        return textView_ignition;
    }

    public TextView getTextView_connection() {
        return textView_connection;
    }

    public ImageView getConnectionImageView() {
        return connectionImageView;
    }

    public LinearLayout getIgnitionLinearLayout() {
        return ignitionLinearLayout;
    }

    public LinearLayout getLiveTrackingLinearLayout() {
        return liveTrackingLinearLayout;
    }

    public ImageView getIgnitionImageView() {
        return ignitionImageView;
    }

    public ImageView getGpsImageView() {
        return gpsImageView;
    }

    public TextView getTextView_name() {
        return textView_name;
    }

    public TextView getTextView_status() {
        return textView_status;
    }

    public TextView getTextView_gps() {
        return textView_gps;
    }

    /**
     * Loads "digital-7.ttf" from the app assets through the application-wide context and applies
     * it on every call before returning the view. Repeated binds therefore create a new Typeface
     * each time.
     */
    public TextView getTextView_speed() {
        Typeface customFont = Typeface.createFromAsset(Application.getApp().getAssets(), "digital-7.ttf");
        textView_speed.setTypeface(customFont);
        return textView_speed;
    }

    public TextView getTextView_imei() {
        return textView_imei;
    }

    public TextView getTextView_odometer() {
        return textView_odometer;
    }

    public ImageView getVehicleIconImageView() {
        return vehicleIconImageView;
    }

    public LinearLayout getSensorsLinearLayout() {
        return sensorsLinearLayout;
    }

    public LinearLayout getPlayback_linearLayout() {
        return playback_linearLayout;
    }

    public TextView getExpiryTextView() {
        return expiryTextView;
    }

    public LinearLayout getInfo_linearLayout() {
        return info_linearLayout;
    }

    /**
     * Returns the card that wraps the whole row, for styling or click handling of the full item.
     */
    public CardView getCardView() { return cardView; }
}
