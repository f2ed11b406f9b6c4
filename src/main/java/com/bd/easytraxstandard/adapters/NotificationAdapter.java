/*
 * Lists stored notifications from the "notification_pref" preferences file and opens a map screen
 * for the one tapped. The constructor reads an ordered JSON array of event ids saved under
 * "event_id". Each id is itself a preference key whose value is a JSON array holding the time at
 * index 0, the name at 1 and the event text at 2. Binding looks up that array for its row, and the
 * row count follows the id array's length.
 */
package com.bd.easytraxstandard.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.activities.NotificationMapActivity;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;
import com.bd.easytraxstandard.viewHolders.NotificationViewHolder;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> {
    /**
     * The one store that holds both the id list and each event's array, both read with getData.
     */
    private final MainPrefs mainPrefs;
    private JSONArray eventIdJsonArray;
    private JSONArray eventJsonArray;

    /**
     * Ids are read once here, so notifications saved later appear only after a new adapter is
     * built.
     */
    public NotificationAdapter() {
        mainPrefs = new MainPrefs(Application.getApp(), "notification_pref");

        try {
            eventIdJsonArray = new JSONArray(mainPrefs.getData("event_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_items, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        try {
            // Resolves the row to its event: position 2 reads the third id, then loads the array
            // saved under that id as its key.
            eventJsonArray = new JSONArray(mainPrefs.getData(eventIdJsonArray.getString(position)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The name is upper-cased for display; a missing index or an unparsed array is caught
            // here, so one bad entry does not stop the row from getting its click listener.
            holder.getNoti_name_textView().setText(eventJsonArray.getString(1).toUpperCase());
            holder.getNoti_time_textView().setText(eventJsonArray.getString(0));
            holder.getNoti_event_textView().setText(eventJsonArray.getString(2));
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Application.getApp(), NotificationMapActivity.class);
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    // The map screen receives only the event id, plus "from" set to "fragment" to
                    // mark which screen opened it.
                    intent.putExtra("event_id", eventIdJsonArray.getString(position));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("from", "fragment");
                Application.getApp().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per stored event id.
        return eventIdJsonArray.length();
    }
}
