// Stand-in for Google Play services' MarkerOptions (com.google.android.gms.maps.model): position,
// snippet and icon of a marker to add.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng mPosition;
	String mSnippet;
	BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}
}
