/*
 * Stand-in for Google Maps for Android's MapFragment, which no registry here serves and which needs
 * the Play services app at run time. Only what MapsDashboardActivity calls: its view is the stand-in
 * map of GoogleMap.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map = new GoogleMap(inflater.getContext());
		return map.view;
	}

	/** The map, once the fragment's view exists; null before. */
	public final GoogleMap getMap() {
		return map;
	}
}
