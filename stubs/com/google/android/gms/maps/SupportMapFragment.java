// Stand-in for Google Play services' SupportMapFragment (com.google.android.gms.maps): a support
// Fragment that holds a GoogleMap and shows an empty view, since the stand-in renders no map.
package com.google.android.gms.maps;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (mMap == null) {
			mMap = new GoogleMap(activity.getApplicationContext());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	@Override
	public void onDestroy() {
		if (mMap != null) {
			mMap.setMyLocationEnabled(false);
		}
		super.onDestroy();
	}

	/** The fragment's map, or null before the fragment is attached. */
	public final GoogleMap getMap() {
		// The map is ready once the fragment is attached, before onCreateView, whereas Google Play
		// services returns null until the fragment's view exists.
		return mMap;
	}
}
