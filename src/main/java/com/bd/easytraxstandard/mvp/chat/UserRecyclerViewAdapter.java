/*
 * Adapts a JSONArray of chat users to list rows. Each element is an object whose first key is a
 * device's imei and whose value is the last message time. The device name is read from the saved
 * "fn_settings" preferences, and tapping a row opens ChatViewActivity for that device.
 */
package com.bd.easytraxstandard.mvp.chat;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.model.FnSettingsModel;
import com.bd.easytraxstandard.mvp.chat_view.ChatViewActivity;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

class UserRecyclerViewAdapter extends RecyclerView.Adapter<UserListRecyclerViewHolder> {
    private JSONArray jsonArray;
    private ChatActivity activity;

    public UserRecyclerViewAdapter(ChatActivity activity, JSONArray jsonArray) {
        this.activity = activity;
        this.jsonArray = jsonArray;
    }

    @NonNull
    @Override
    public UserListRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserListRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_recylerview_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserListRecyclerViewHolder holder, final int position) {
        // Only the first key of the element is read, so any further keys are ignored; that key's
        // own value is the time shown in the row.
        JSONObject object = jsonArray.optJSONObject(position);
        final String imei = object.names().optString(0);
        String lastMsgTime = object.optString(imei);

        // The settings JSON stored under this imei is parsed to get the display name, which is
        // shown in the row and also passed to the conversation screen.
        MainPrefs mainPrefs = new MainPrefs(Application.getApp(), "fn_settings");
        String json = mainPrefs.getData(imei);
        FnSettingsModel fnSettingsModel = new FnSettingsModel(json);
        final String device_name = fnSettingsModel.getName();
        holder.deviceNameTextView.setText(device_name);
        holder.lastMsgTimeTextView.setText(lastMsgTime);

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, ChatViewActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The extra keys "IMEI" and "DEVICE_NAME" must match the ones ChatViewActivity
                // reads in onCreate.
                i.putExtra("IMEI", imei);
                i.putExtra("DEVICE_NAME", device_name);
                activity.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }


}
