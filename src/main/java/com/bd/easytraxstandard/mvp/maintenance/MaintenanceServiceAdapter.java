/*
 * Binds each JSON row of the maintenance list to a row view and wires a delete icon that asks for
 * confirmation before calling the presenter. Each row object has an "id" and a "cell" array. The
 * array's positions give the object name, service name, odometer, engine hours and days values,
 * the amounts left for each, and a status ticker. The remaining amounts are rendered as HTML, and
 * the ticker selects a green or red icon. The item count follows the array length.
 */
package com.bd.easytraxstandard.mvp.maintenance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;

import org.json.JSONArray;
import org.json.JSONObject;

class MaintenanceServiceAdapter extends RecyclerView.Adapter<MaintenanceServiceViewHolder> {

    private static final String TAG = "MaintenanceServiceAdapt";

    private JSONArray jsonArray;

    private Activity activity;
    private MaintenanceMvpPresenter maintenanceMvpPresenter;

    public MaintenanceServiceAdapter(Activity activity, JSONArray jsonArray, MaintenanceMvpPresenter maintenanceMvpPresenter) {
        this.activity = activity;
        this.jsonArray = jsonArray;
        this.maintenanceMvpPresenter = maintenanceMvpPresenter;
    }

    @Override
    public MaintenanceServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MaintenanceServiceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.maintenance_service_recycler_view_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MaintenanceServiceViewHolder holder, int position) {

        // Rows are read by position, in the order the server returned them.
        final JSONObject serviceJSONItem = jsonArray.optJSONObject(position);

        // Declared final so the delete dialog created later can still send this row's id.
        final String service_id = serviceJSONItem.optString("id");

        JSONArray serviceCell = serviceJSONItem.optJSONArray("cell");

        // A row without a "cell" array is left unbound.
        if (serviceCell == null)
            return;

        // Positions 0 to 8 are fixed. optString gives blank text for a missing position instead of
        // throwing.
        String object_name = serviceCell.optString(0);
        String name = serviceCell.optString(1);
        String odometer = serviceCell.optString(2);
        String odometer_left = serviceCell.optString(3);
        String engine_hours = serviceCell.optString(4);
        String engine_hours_left = serviceCell.optString(5);
        String days = serviceCell.optString(6);
        String days_left = serviceCell.optString(7);
        String ticker = serviceCell.optString(8);

        holder.objectNameTextView.setText(object_name);
        holder.nameTextView.setText(name);
        holder.odometerTextView.setText(odometer);
        holder.engineHoursTextView.setText(engine_hours);
        holder.daysTextView.setText(days);
        // These three values are parsed as HTML, so any markup in them is rendered rather than
        // shown as text.
        setFormattedText(holder.daysLeftTextView, days_left);
        setFormattedText(holder.odometerLeftTextView, odometer_left);
        setFormattedText(holder.engineHoursLeftTextView, engine_hours_left);

        // A case-insensitive substring test: any ticker that contains "green" gets the positive
        // icon. Every other value, including a blank one, gets the red icon.
        if (ticker.toLowerCase().contains("green"))
            holder.tickerImageView.setImageResource(R.drawable.maintenance_positive_green_icon);
        else
            holder.tickerImageView.setImageResource(R.drawable.maintenance_negative_red_icon);

        // The listener is replaced on every bind, so a recycled holder deletes the id of the row
        // it currently shows.
        holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Are you sure you want to delete ?");
                // The button labelled "No" only dismisses the dialog. The button labelled "Yes",
                // registered as the negative button, performs the delete.
                builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The delete runs asynchronously, and the list refreshes through the
                        // presenter only if the server answers OK.
                        maintenanceMvpPresenter.deleteService(service_id);
                    }
                });
                builder.show();
            }
        });

    }

    /**
     * Html.fromHtml turns tags in the value into styled text.
     */
    private void setFormattedText(TextView textView, String string) {
        textView.setText(Html.fromHtml(string));
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }
}
