/*
 * Stand-in for Google Maps' SupportMapFragment (play-services-maps): the Maps SDK comes with Play
 * services, which this host lacks. Its view is a plain, empty FrameLayout; its GoogleMap stand-in
 * keeps camera and markers without drawing. getMapAsync hands the map over on the main looper once
 * the fragment's view exists, as the real one does.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> mPending = new ArrayList<>();
    private GoogleMap mMap;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap != null && getView() != null) {
            deliver(callback);
        } else {
            mPending.add(callback);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mMap == null) mMap = new GoogleMap(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : mPending) {
            deliver(callback);
        }
        mPending.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMap != null) mMap.onResume();
    }

    @Override
    public void onPause() {
        if (mMap != null) mMap.onPause();
        super.onPause();
    }

    private void deliver(final OnMapReadyCallback callback) {
        mMainHandler.post(() -> {
            if (isAdded() && mMap != null) callback.onMapReady(mMap);
        });
    }
}
