/*
 * Builds the device list: row 0 is a referral banner and each later row shows one tracked vehicle,
 * looked up by IMEI. For a vehicle row, live state comes from fnObjectsFullObject and per-vehicle
 * settings from fnSettingsFullObject, both keyed by the IMEI at imeiArray[position - 1]. Binding
 * sets expiry, name, status, odometer, icon and connection indicators. When a last position
 * exists, it then wires the live-tracking, playback, info and bottom-sheet taps and fills the
 * sensor rows. Status colours come from SettingsPrefs, and an exception during binding is printed
 * and ends that row's binding.
 */
package com.bd.easytraxstandard.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.activities.HistoryActivity;
import com.bd.easytraxstandard.activities.LiveMapActivity;
import com.bd.easytraxstandard.fragments.VehicleBottomSheetFragment;
import com.bd.easytraxstandard.helpers.Helper;
import com.bd.easytraxstandard.model.FnSettingsModel;
import com.bd.easytraxstandard.mvp.info.Info;
import com.bd.easytraxstandard.mvp.referal.ReferalActivity;
import com.bd.easytraxstandard.sharedPrefs.SettingsPrefs;
import com.bd.easytraxstandard.viewHolders.DevicesViewHolder;
import com.bd.easytraxstandard.viewHolders.ReferralViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevicesAdapter extends RecyclerView.Adapter{

    private static final String TAG = "DevicesAdapter";
    private final Context context;
    /**
     * Live state per vehicle keyed by IMEI, read here as "ststr" status text, "st" status code,
     * "o" odometer, "cn" connection code and "d" position entries.
     */
    private final JSONObject fnObjectsFullObject;
    private final SettingsPrefs settingsPrefs;
    /**
     * IMEIs in list order; row n shows imeiArray[n - 1] because row 0 is the referral banner.
     */
    private final JSONArray imeiArray;
    /**
     * Settings keyed by IMEI. Each value is an array that FnSettingsModel parses for name, expiry
     * date and sensors.
     */
    private final JSONObject fnSettingsFullObject;
    /**
     * One fragment is shared by every row, so only one vehicle's bottom sheet can be attached at a
     * time.
     */
    private final VehicleBottomSheetFragment bottomSheetFragment;

    public DevicesAdapter(Context context, JSONArray imeiArray, JSONObject fnObjectsFullObject, JSONObject fnSettingsFullObject) {
        this.context = context;
        // Source of the colour strings for status and expiry text, and of the per-name icon choice
        // used while binding.
        this.settingsPrefs = new SettingsPrefs(context);
        this.imeiArray = imeiArray;
        this.fnObjectsFullObject = fnObjectsFullObject;
        this.fnSettingsFullObject = fnSettingsFullObject;
        bottomSheetFragment = new VehicleBottomSheetFragment();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only position 0 has view type 0 (see getItemViewType), so only that row gets the
        // referral layout.
        if(viewType == 0){ //initial position
            View referralView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_refer, parent, false);
            return new ReferralViewHolder(referralView);
        }
        View vehicleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vehicle_list_item, parent, false);
        return new DevicesViewHolder(vehicleView);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // An exception anywhere below is caught here, and the row keeps whatever was set before
        // the failure.
        try {

            if (holder instanceof DevicesViewHolder){


                // The offset skips the referral row, so position 1 reads imeiArray[0]. A vehicle
                // with no entry in fnObjectsFullObject is not bound at all, so its holder keeps
                // its previous content.
                if (fnObjectsFullObject.has(imeiArray.getString(position - 1))){
                    DevicesViewHolder vehicleViewHolder = (DevicesViewHolder) holder;

                    // Fetched by the same IMEI key that passed the has() check.
                    JSONObject jsonObject = fnObjectsFullObject.getJSONObject(imeiArray.getString(position - 1));

                    // The settings array for this IMEI is turned back into a string for
                    // FnSettingsModel to parse.
                    FnSettingsModel fnSettingsModel = new FnSettingsModel(fnSettingsFullObject.optJSONArray(imeiArray.getString(position - 1)).toString());

                    //get object expire date
                    String expiringDate = fnSettingsModel.getObjectExpireDate();

                    // Results under 7 from Helper.compareDates show the expiry in the
                    // stopped-vehicle colour, and anything else in the moving colour. Both colours
                    // are strings from SettingsPrefs passed to Color.parseColor, which throws on a
                    // malformed value.
                    if (Helper.compareDates(expiringDate) < 7){
                        vehicleViewHolder.getExpiryTextView().setTextColor(Color.parseColor(settingsPrefs.getSTOPPED_VEHICLE()));
                    }else{
                        vehicleViewHolder.getExpiryTextView().setTextColor(Color.parseColor(settingsPrefs.getMOVING_VEHICLE()));
                    }
                    String expiryDate = Helper.formatExpiryDate(expiringDate);
                    vehicleViewHolder.getExpiryTextView().setText(String.format("Expires On : %s", expiryDate));


                    // The upper-cased name is both shown and used as the key for the chosen icon
                    // below.
                    final String name = fnSettingsModel.getName().toUpperCase();
                    final String imei = imeiArray.getString(position - 1);

                    vehicleViewHolder.getTextView_name().setText(name);
                    vehicleViewHolder.getTextView_imei().setText(imeiArray.getString(position - 1));
                    // "ststr" is read with getString, which throws if the key is missing and so
                    // ends this row's binding.
                    final String status = jsonObject.getString("ststr");

                    // Helper.formatString must return at least two parts, which are shown as part
                    // 0, then the "since" string, then part 1.
                    String[] separated = Helper.formatString(status);

                    vehicleViewHolder.getTextView_status().setText(String.format("%s%s %s", separated[0], context.getString(R.string.since), separated[1]));
                    // "o" is shown as received with " KM" appended; no unit conversion happens
                    // here.
                    vehicleViewHolder.getTextView_odometer().setText(String.format("%s KM", jsonObject.getString("o")));

                    String vehicleStatus =  jsonObject.getString("st");

                    // The marker depends on both the status code and the icon chosen for this
                    // vehicle's name.
                    vehicleViewHolder.getVehicleIconImageView().setImageResource(Helper.getMarker(vehicleStatus, settingsPrefs.getCHOOSE_ICON(name)));

                    // Status codes "s" and "false" both mean stopped; unknown codes leave the
                    // previous colour. A blink left from an earlier binding is stopped first.
                    vehicleViewHolder.getTextView_speed().clearAnimation();
                    switch (vehicleStatus){
                        //stopped
                        case "s":
                        case "false":
                            vehicleViewHolder.getTextView_status().setTextColor(Color.parseColor(settingsPrefs.getSTOPPED_VEHICLE()));
                            break;

                        //moving
                        case "m":
                            // The blink animation is started only for moving vehicles.
                            vehicleViewHolder.getTextView_speed().startAnimation(AnimationUtils.loadAnimation(context, R.anim.blinking_animation));
                            vehicleViewHolder.getTextView_status().setTextColor(Color.parseColor(settingsPrefs.getMOVING_VEHICLE()));
                            break;

                        //idle
                        case "i":
                            vehicleViewHolder.getTextView_status().setTextColor(Color.parseColor(settingsPrefs.getIDLE_VEHICLE()));
                            break;

                        //offline
                        case "off":
                            vehicleViewHolder.getTextView_status().setTextColor(Color.parseColor(settingsPrefs.getOFFLINE_VEHICLE()));
                            break;

                        default:
                            break;
                    }

                    // "0" greys both icons, "1" colours only the connection icon and "2" colours
                    // both. Any other code leaves the filters and texts from the previous binding.
                    switch (jsonObject.getString("cn")){
                        //not connected
                        case "0":
                            vehicleViewHolder.getGpsImageView().setColorFilter(ContextCompat.getColor(context, R.color.grey_for_icons_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
                            vehicleViewHolder.getConnectionImageView().setColorFilter(ContextCompat.getColor(context, R.color.grey_for_icons_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
                            vehicleViewHolder.getTextView_connection().setText("Connection : No");
                            vehicleViewHolder.getTextView_gps().setText("Gps : No");
                            break;

                        //no gps
                        case "1":
                            vehicleViewHolder.getGpsImageView().setColorFilter(ContextCompat.getColor(context, R.color.grey_for_icons_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
                            vehicleViewHolder.getConnectionImageView().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);
                            vehicleViewHolder.getTextView_connection().setText("Connection : Yes");
                            vehicleViewHolder.getTextView_gps().setText("GPS : No");
                            break;

                        case "2":
                            vehicleViewHolder.getGpsImageView().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);
                            vehicleViewHolder.getConnectionImageView().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);
                            vehicleViewHolder.getTextView_connection().setText("Connection : Yes");
                            vehicleViewHolder.getTextView_gps().setText("GPS : Yes");
                            break;

                        default:
                            break;
                    }

                    //if the 'd' array is empty
                    if (jsonObject.getJSONArray("d").length() < 1){
                        // This overwrites the status text set above. The speed shows 0, and no tap
                        // actions are wired in this branch.
                        vehicleViewHolder.getTextView_status().setText("Not Connected");
                        // Setting a click listener on the item view makes it clickable again,
                        // which happens when the row is later rebound with position data.
                        vehicleViewHolder.itemView.setClickable(false);
                        vehicleViewHolder.getTextView_speed().setText("0");
                    }else{
                        // Only the first entry of "d" is used. In it, index 2 is latitude, 3
                        // longitude, 5 angle and 6 speed, each read as a string with an empty
                        // default.
                        JSONArray detailsArray = jsonObject.getJSONArray("d").getJSONArray(0);

                        // Kept in final locals so the click listeners below send this binding's
                        // values.
                        final String lat = detailsArray.optString(2);
                        final String lng = detailsArray.optString(3);
                        final String speed = detailsArray.optString(6);
                        final String angle = detailsArray.optString(5);


                        vehicleViewHolder.getLiveTrackingLinearLayout().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Logs an analytics event with an empty bundle, then opens the
                                // live map with name, IMEI, position, speed and angle.
                                Application.getFirebaseAnalytics().logEvent("device_list_live_tracking", new Bundle());

                                Intent intent = new Intent(context,LiveMapActivity.class);
                                intent.putExtra("name", name);
                                intent.putExtra("imei", imei);
                                intent.putExtra("lat", lat);
                                intent.putExtra("lng", lng);
                                intent.putExtra("speed", speed);
                                intent.putExtra("angle", angle);
                                context.startActivity(intent);
                            }
                        });


                        vehicleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // isAdded stops the shared fragment from being shown again while
                                // it is already attached.
                                if (!bottomSheetFragment.isAdded()){
                                    new Helper().showBottomSheetDialogFragment(name, lat, lng, imei, speed, angle, bottomSheetFragment, context);
                                }

                            }
                        });


                        vehicleViewHolder.getPlayback_linearLayout().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Application.getFirebaseAnalytics().logEvent("device_list_playback", new Bundle());

                                // Playback gets the same extras as live tracking, except speed.
                                Intent intent = new Intent(context, HistoryActivity.class);
                                intent.putExtra("name", name);
                                intent.putExtra("imei", imei);
                                intent.putExtra("lat", lat);
                                intent.putExtra("lng", lng);
                                intent.putExtra("angle", angle);
                                context.startActivity(intent);
                            }
                        });


                        vehicleViewHolder.getInfo_linearLayout().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Application.getFirebaseAnalytics().logEvent("device_list_info", new Bundle());

                                // The info screen receives only the name and the IMEI.
                                Intent intent = new Intent(context, Info.class);
                                intent.putExtra("name", name);
                                intent.putExtra("imei", imei);
                                context.startActivity(intent);
                            }
                        });


                        vehicleViewHolder.getTextView_speed().setText(detailsArray.optString(6));

                        // names() is null for an object with no keys, so in that case the array
                        // stays empty and the loop below does not run.
                        JSONArray sensorNameJsonArray = new JSONArray();
                        JSONObject sensorJson = fnSettingsModel.getSensorJsonObject();

                        if (sensorJson.names() != null){
                            sensorNameJsonArray = sensorJson.names();
                        }

                        JSONArray positionDataArray = jsonObject.getJSONArray("d");

                        JSONArray lastPositionDataArray = new JSONArray();

                        if (positionDataArray.length()!=0)
                            lastPositionDataArray = positionDataArray.getJSONArray(0);


                        // Each sensor is handled inside its own try, so a missing key or value on
                        // one sensor skips only that sensor.
                        for (int j =0;j< sensorNameJsonArray.length();j++){

                            try {

                                String sensorName = sensorJson.getJSONObject(sensorNameJsonArray.getString(j)).getString("name");

                                // A sensor whose name contains any of these words is treated as
                                // the ignition sensor. If several match, the last one processed
                                // sets the ignition row.
                                if (sensorName.contains("Ignition") || sensorName.contains("ACC") || sensorName.contains("Engine") || sensorName.contains("Engine Status")){
                                    String sensorValue = sensorJson.getJSONObject(sensorNameJsonArray.getString(j)).getString("text_0");

                                    String sensorValue1 = sensorJson.getJSONObject(sensorNameJsonArray.getString(j)).getString("text_1");
                                    String sensorParam = sensorJson.getJSONObject(sensorNameJsonArray.getString(j)).getString("param");
                                    // Element 7 of the last position is an object of parameter
                                    // values keyed by the sensor's "param". For example, a value
                                    // of "1" selects text_1 and the primary colour, and any other
                                    // value keeps text_0 and greys the icon.
                                    String paramValue = lastPositionDataArray.getJSONObject(7).getString(sensorParam);

                                    if (paramValue.equals("1")){
                                        vehicleViewHolder.getIgnitionImageView().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);
                                        sensorValue = sensorValue1;
                                    }else{
                                        vehicleViewHolder.getIgnitionImageView().setColorFilter(ContextCompat.getColor(context, R.color.grey_for_icons_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
                                    }

                                    // The ignition row is made visible here and reads as "<sensor
                                    // name> : <chosen text>".
                                    vehicleViewHolder.getIgnitionLinearLayout().setVisibility(View.VISIBLE);
                                    vehicleViewHolder.getTextView_ignition().setText(String.format("%s : %s", sensorName, sensorValue));

                                }else{
                                    // Any other sensor goes to Helper.checkAndSetSensor along with
                                    // its index, the sensor settings, the last position and the
                                    // sensors layout.
                                    Helper.checkAndSetSensor(j, sensorJson, lastPositionDataArray, vehicleViewHolder.getSensorsLinearLayout());
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                    }

                }
            }else{
                // Tapping the referral row logs an analytics event and opens ReferalActivity.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Application.getFirebaseAnalytics().logEvent("device_list_referral_image", new Bundle());
                        Intent i = new Intent(context, ReferalActivity.class);
                        context.startActivity(i);
                    }
                });

            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the referral banner at position 0, so an empty imeiArray still shows
        // the banner.
        return imeiArray.length() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position. onCreateViewHolder tells apart only type 0 and everything else.
        return position;
    }

}
