// Stand-in for Google Maps (play-services-maps) SupportMapFragment, for running the app under Robolectric; not the real library.
// Shows an empty FrameLayout; creates its GoogleMap in onCreate and hands it to getMapAsync callbacks via the main looper.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;
	private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		map = new GoogleMap();
		for (OnMapReadyCallback callback : pending) {
			deliver(callback);
		}
		pending.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (map == null) {
			pending.add(callback);
		} else {
			deliver(callback);
		}
	}

	private void deliver(final OnMapReadyCallback callback) {
		final GoogleMap readyMap = map;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(readyMap);
			}
		});
	}
}
