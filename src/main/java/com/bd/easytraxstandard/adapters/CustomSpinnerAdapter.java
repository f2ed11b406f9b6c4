/*
 * Feeds a spinner from a list of JSON objects and shows each object's "DEVICE_NAME" value. The
 * closed spinner and its drop-down rows both go through createItemView, so they look the same.
 */
package com.bd.easytraxstandard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bd.easytraxstandard.R;

import java.util.List;

import org.json.JSONObject;

public class CustomSpinnerAdapter extends ArrayAdapter<JSONObject> {

    private final List<JSONObject> objects;
    private final Context context;
    /**
     * Layout id inflated for every row; it must contain a TextView with the id deviceNameTextView.
     */
    private final int resource;
    private final LayoutInflater mInflater;

    public CustomSpinnerAdapter(Context context, int resource, List<JSONObject> objects) {
        super(context,resource,objects);
        this.context = context;
        this.resource = resource;
        this.objects = objects;

        mInflater = LayoutInflater.from(context);
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    private View createItemView(int position, View convertView, ViewGroup parent){
        // Each call inflates a new view and does not reuse convertView, so no text from an earlier
        // row can carry over.
        final View view = mInflater.inflate(resource, parent, false);

        JSONObject jsonObject = objects.get(position);

        TextView textView = view.findViewById(R.id.deviceNameTextView);

        // optString yields an empty string when the key is absent, so an object without
        // DEVICE_NAME shows a blank row.
        textView.setText(jsonObject.optString("DEVICE_NAME"));

        return view;
    }
}
