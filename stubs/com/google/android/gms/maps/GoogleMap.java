// Stand-in for Google Play services' GoogleMap (com.google.android.gms.maps): keeps the markers, the
// camera and the device's location fixes it is given, and draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final Context mContext;
	final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
	OnMarkerClickListener mMarkerClickListener;
	private OnMyLocationChangeListener mMyLocationListener;
	private Location mMyLocation;
	private boolean mMyLocationEnabled;

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			mMyLocation = location;
			if (mMyLocationListener != null) {
				mMyLocationListener.onMyLocationChange(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	GoogleMap(Context context) {
		mContext = context;
	}

	public void clear() {
		mMarkers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		mMyLocationListener = listener;
	}

	/** While enabled, every location provider's fixes reach getMyLocation and the listener. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == mMyLocationEnabled) {
			return;
		}
		mMyLocationEnabled = enabled;
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (!enabled) {
			lm.removeUpdates(mLocationListener);
			mMyLocation = null;
			return;
		}
		for (String provider : lm.getAllProviders()) {
			lm.requestLocationUpdates(provider, 0, 0, mLocationListener, Looper.getMainLooper());
		}
	}

	/** The last fix, or null until one arrives while my-location is enabled. */
	public Location getMyLocation() {
		return mMyLocation;
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, null);
	}

	/** Moves the camera at once, then reports the move finished. */
	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		// The map is taken to fill the whole screen, whereas Google Maps uses the size of its own
		// view.
		android.util.DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		mCamera = update.apply(mCamera, dm.widthPixels, dm.heightPixels);
		if (callback != null) {
			// onFinish runs before animateCamera returns and onCancel never runs here; Google Maps
			// animates over time and calls back later.
			callback.onFinish();
		}
	}
}
