/*
 * Shows a fixed two-slide carousel in which each slide is an image that, when tapped, opens a web
 * page in whatever app handles ACTION_VIEW. onCreateViewHolder inflates one slide layout per item,
 * and onBindViewHolder chooses the image and the link by position. getItemCount keeps the list to
 * the two positions that the switch handles.
 */
package com.bd.easytraxstandard.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.viewHolders.InfoViewHolder;

public class InfoRecyclerViewAdapter extends RecyclerView.Adapter<InfoViewHolder> {

    /**
     * Used both to load the slide drawables and to start the view intent, so it must be a context
     * that can start activities.
     */
    private Context context;

    public InfoRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InfoViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate
                        (R.layout.slide_info_view_item, parent, false));
    }

    @Override
    public void onBindViewHolder(InfoViewHolder holder, int position) {
        // Only positions 0 and 1 have a case, and getItemCount returning 2 keeps binding within
        // them, so every bound holder gets a fresh image and listener.
        switch (position) {
            case 0:
                holder.slideImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.slide_1));
                // The listener is replaced on each bind, so a recycled holder never keeps the
                // other slide's link.
                holder.slideImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://coronachecker.dh.health/";

                        // An implicit view intent lets the system pick the handling app, and the
                        // URL is parsed into the intent's data Uri.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        context.startActivity(i);

                    }
                });
                break;
            case 1:
                holder.slideImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.slide_2));
                holder.slideImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://chaldal.com/offers?utm_source=EasyTrax&utm_campaign=Corona&fbclid=IwAR3ySfi7kRq_tRxvjGT4FVxOkoLYfrAFxQyPn2cDVYuMxOWDh3fK_o6iuns";

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        context.startActivity(i);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // This must match the cases in onBindViewHolder; adding a slide means raising this count
        // and adding a case together.
        return 2;
    }
}
