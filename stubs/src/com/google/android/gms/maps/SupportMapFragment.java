// Stand-in for the Google Maps API (Play services can't run here): a fragment showing a MapView; getMapAsync
// calls back at once when the view exists, else as soon as it is created.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private MapView mapView;

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        CameraPosition camera = options.getCamera();
        if (camera != null) {
            Bundle args = new Bundle();
            args.putDouble("lat", camera.target.latitude);
            args.putDouble("lng", camera.target.longitude);
            args.putFloat("zoom", camera.zoom);
            fragment.setArguments(args);
        }
        return fragment;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapView != null) {
            callback.onMapReady(mapView.getMap());
        } else {
            pending.add(callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        GoogleMapOptions options = new GoogleMapOptions();
        if (args != null) {
            options.camera(new CameraPosition(new LatLng(args.getDouble("lat"), args.getDouble("lng")), args.getFloat("zoom")));
        }
        mapView = new MapView(requireContext(), options);
        return mapView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(mapView.getMap());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView = null;
    }
}
