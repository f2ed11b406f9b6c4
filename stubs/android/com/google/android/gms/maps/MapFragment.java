// Stand-in for Google Maps' MapFragment (Play services' map renderer is not on this machine): a
// platform android.app.Fragment whose view is the stand-in map view; getMapAsync hands over its
// GoogleMap on the main looper once that view exists (callbacks asked for earlier wait for
// onCreateView).
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public void getMapAsync(OnMapReadyCallback callback) { map.whenReady(callback); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return map.attachView(inflater.getContext());
    }

    @Override
    public void onDestroyView() {
        map.detachView();
        super.onDestroyView();
    }
}
