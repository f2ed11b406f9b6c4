/*
 * Binds each element of the image array to a grid cell. Each element is an object whose "cell"
 * array holds, by index, the time (0), device name (1), image file name (3), latitude (4) and
 * longitude (5). Binding loads the image with Picasso and sets up three taps. The image opens its
 * own URL. The map icon opens a map query at the element's coordinates. The address link starts
 * FetchAddress with those coordinates and, on success, shows the returned text in place of the
 * link.
 */
package com.bd.easytraxstandard.mvp.task_images;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.asyncktask.FetchAddress;
import com.bd.easytraxstandard.callbacks.OnDataLoadedListener;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

class TaskImagesRecyclerViewAdapter extends RecyclerView.Adapter<TaskImagesViewHolder> {
    /**
     * The array given at construction backs every bind and the item count.
     */
    private JSONArray jsonArray;
    /**
     * The activity is used to start the view intents from the click listeners.
     */
    private TaskImagesActivity activity;

    public TaskImagesRecyclerViewAdapter(TaskImagesActivity activity,JSONArray jsonArray) {
        this.activity = activity;
        this.jsonArray = jsonArray;
    }

    @Override
    public TaskImagesViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the cell its layout params while leaving
        // the attaching to RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.task_images_recyclerview_item,parent,false);

        return new TaskImagesViewHolder(view);
    }

    @Override
    public void onBindViewHolder( final TaskImagesViewHolder holder, final int position) {
        // Every element must be an object holding a "cell" array, because optJSONObject and
        // optJSONArray return null otherwise and the next call would then throw.
        JSONObject jsonObject = jsonArray.optJSONObject(position);
        JSONArray cellJsonArray = jsonObject.optJSONArray("cell");
        // optString with an index returns an empty string when that index is missing, so short
        // cell arrays show blank text instead of failing.
        final String deviceNameString = cellJsonArray.optString(1);
        String timeString = cellJsonArray.optString(0);
        // The image URL is the fixed base path followed by cell[3]; a file name of "a.jpg" becomes
        // ".../data/img/a.jpg".
        final String imageUrl = "http://track.fleet.example/data/img/" + cellJsonArray.optString(3);
        final String lat = cellJsonArray.optString(4);
        final String lng = cellJsonArray.optString(5);
        holder.deviceNameTextView.setText(deviceNameString);
        holder.timeTextView.setText(timeString);
        // Picasso loads the image in the background and puts it into the recycled ImageView once
        // ready.
        Picasso.get().load(imageUrl).into(holder.imageTaskImageView);
        // Listeners are set again on every bind, so a recycled holder acts on its current row's
        // values, not those of an earlier one.
        holder.imageTaskImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(imageUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                activity.startActivity(intent);
            }
        });

        holder.showOnMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For lat 10.1, lng 20.2 and device "Van" this builds "maps?q=loc:10.1,20.2 (Van
                // -- Image )".
                Uri uri = Uri.parse("http://maps.google.com/maps?q=loc:" + lat + "," + lng + " (" + deviceNameString + " -- Image )");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                activity.startActivity(intent);
            }
        });

        // The address link is reset and styled again on every bind, because recycled holders may
        // still show a resolved address from an earlier row.
        holder.showAddressTextView.setText("Show address");
        // The underline bit is added with OR so the view's other paint flags stay set.
        holder.showAddressTextView.setPaintFlags(
                holder.showAddressTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG
        );

        holder.showAddressTextView.setTextColor(Color.BLUE);
        holder.showAddressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new lookup; the result is written only if the holder still
                // shows this row when it finishes.
                new FetchAddress(lat, lng, new OnDataLoadedListener() {
                    @Override
                    public void onSuccess( String data) {
                        // The position was captured at bind time; getAdapterPosition returns
                        // NO_POSITION while an adapter update is pending or after the holder is
                        // unbound, so the result is dropped then as well.
                        if (holder.getAdapterPosition() != position) return;

                        holder.showAddressTextView.setText(data);
                        // Clearing only the underline bit turns the link back into plain text
                        // while keeping the other paint flags.
                        holder.showAddressTextView.setPaintFlags(
                                holder.showAddressTextView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG
                        );
                        holder.showAddressTextView.setTextColor(Color.BLACK);
                    }

                    @Override
                    public void onError( String error) {

                    }
                })

                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty array gives zero cells; the activity then shows its empty-list text.
        return jsonArray.length();
    }
}
