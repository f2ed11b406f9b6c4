/*
 * Lists vehicle detail rows, each built from a VehicleInfoModel as a name, an HTML-formatted
 * status and an icon. Binding also sets per-row tap handling, underlining and status colour. Every
 * branch sets these again on each bind, because holders are recycled between rows.
 */
package com.bd.easytraxstandard.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.activities.VehicleInfoModel;
import com.bd.easytraxstandard.viewHolders.CustomVehicleInfoViewHolder;

import java.util.List;

public class CustomVehicleInfoAdapter extends RecyclerView.Adapter<CustomVehicleInfoViewHolder> {

    /**
     * Rows in display order; the adapter keeps the reference it was given, so changes to the list
     * only appear after a notify call on this adapter.
     */
    private final List<VehicleInfoModel> vehicleInfoModelArray;
    /**
     * Used to start the dialer activity and to resolve the default text colour.
     */
    private final Context context;

    public CustomVehicleInfoAdapter(Context context, List<VehicleInfoModel> vehicleInfoModelArray) {
        this.context = context;
        this.vehicleInfoModelArray = vehicleInfoModelArray;
    }

    @NonNull
    @Override
    public CustomVehicleInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_vehicle_info_layout_item,parent,false);
        return new CustomVehicleInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomVehicleInfoViewHolder holder, int position) {

        VehicleInfoModel vehicleInfoModel = vehicleInfoModelArray.get(position);

        holder.nameTextView.setText(vehicleInfoModel.getName());

        // The status is parsed as HTML, so it may carry markup. The raw string, not the parsed
        // text, is what the dial intent and the "Expired" check use.
        holder.statusTextView.setText(Html.fromHtml(vehicleInfoModel.getStatus()));

        // Only the row named exactly "Sim Number" gets underlined text and dial-on-tap; its status
        // is passed unparsed as the phone number. Other rows clear both, as their holder may have
        // shown the sim number before.
        if (vehicleInfoModel.getName().equals("Sim Number")){
            // OR-ing keeps the paint's other flags and adds only the underline bit.
            holder.statusTextView.setPaintFlags(holder.statusTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.nameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call. Tapping the name or the status does the same thing.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + vehicleInfoModel.getStatus()));
                    context.startActivity(intent);
                }
            });

            holder.statusTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + vehicleInfoModel.getStatus()));
                    context.startActivity(intent);
                }
            });
        } else {
            // AND-ing with the inverted flag clears only the underline bit and leaves the other
            // paint flags as they were.
            holder.statusTextView.setPaintFlags(holder.statusTextView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            holder.nameTextView.setOnClickListener(null);
            holder.statusTextView.setOnClickListener(null);
        }

        // Matching is case sensitive; any other status gets the layout's text colour back.
        if (vehicleInfoModel.getStatus().contains("Expired"))
            holder.statusTextView.setTextColor(Color.RED);
        else
            holder.statusTextView.setTextColor(ContextCompat.getColor(context, R.color.act_text_primary));

        // getImage goes straight to setImageResource, so it must be a drawable resource id.
        holder.iconImageView.setImageResource(vehicleInfoModel.getImage());

    }

    @Override
    public int getItemCount() {
        return vehicleInfoModelArray.size();
    }

}
