/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps in Play services, a host
 * program this machine lacks). Only the member this app calls: a support Fragment that shows a
 * plain view instead of map tiles, and whose getMap gives its GoogleMap stand-in.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	public GoogleMap getMap() {
		// Never null here, whereas the library's getMap gives null until the map is ready.
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}
}
