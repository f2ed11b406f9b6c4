/*
 * Shows the route length, moving duration, top speed and average speed from the fragment's
 * arguments. It reads the keys "length", "duration", "top_speed" and "avg_speed", so the caller
 * must set arguments before the view is created.
 */
package com.bd.easytraxstandard.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bd.easytraxstandard.R;

public class HistoryInfoFragment extends Fragment {
    String route_length, duration, top_speed, avg_speed;
    TextView textView_length, textView_duration, textView_tSpeed, textView_aSpeed;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_info,container,false);
        // getArguments must not be null here, since the bundle is used with no check.
        Bundle bundle=getArguments();
        route_length=bundle.getString("length");
        duration=bundle.getString("duration");
        top_speed=bundle.getString("top_speed");
        avg_speed=bundle.getString("avg_speed");

        textView_length = view.findViewById(R.id.history_route_length);
        textView_duration = view.findViewById(R.id.history_moving_duration);
        textView_tSpeed = view.findViewById(R.id.history_top_speed);
        textView_aSpeed = view.findViewById(R.id.history_avg_speed);

        // Only the length gets a " km" suffix; if the key is missing, String.format shows "null
        // km". The other three values are shown exactly as passed.
        textView_length.setText(String.format("%s km", route_length));
        textView_duration.setText(duration);
        textView_tSpeed.setText(top_speed);
        textView_aSpeed.setText(avg_speed);

        return view;
    }
}
