// Stands in for Google Maps' com.google.android.gms.maps.SupportMapFragment: a support Fragment
// whose view is a plain View (the map renderer is not rebuilt) and whose GoogleMap keeps markers
// and camera in memory.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        map = new GoogleMap(view);
        return view;
    }

    /**
     * The map of the current view; null before the view is created, as with the real getMap.
     */
    public GoogleMap getMap() {
        return map;
    }
}
