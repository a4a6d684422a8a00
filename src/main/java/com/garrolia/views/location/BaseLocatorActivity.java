/*
 * Finds the map fragment on demand and keeps the map in mMap once it is found. Until then, every
 * call to setUpMapIfNeeded tries again.
 */
package com.garrolia.views.location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.garrolia.R;
import com.garrolia.views.BaseActivity;

/**
 * Activity around the map at R.id.map: subclasses draw on it in setUpMap, which runs whenever
 * setUpMapIfNeeded finds the map (on every resume and when the subclass asks).
 */
public abstract class BaseLocatorActivity extends BaseActivity {

	private GoogleMap mMap;

	@Override
	protected void initializeViews() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	protected GoogleMap getMap() {
		return mMap;
	}

	protected void setUpMapIfNeeded() {
		if(mMap == null) {
			// getMap can return null while the map is not ready. In that case mMap stays null and
			// the lookup is repeated on the next resume or call.
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			// A subclass that listens for location fixes gets them from the map.
			if(mMap != null && this instanceof GoogleMap.OnMyLocationChangeListener) {
				mMap.setOnMyLocationChangeListener((GoogleMap.OnMyLocationChangeListener) this);
			}
		}
		// setUpMap runs on every call once the map exists, so subclasses must handle being called
		// again on a map they have already drawn on.
		if(mMap != null) {
			setUpMap();
		}
	}

	protected abstract void setUpMap();
}
