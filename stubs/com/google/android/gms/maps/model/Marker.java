// Stand-in for Google Play services' Marker (com.google.android.gms.maps.model): a marker added to
// the map, holding the options it was made from.
package com.google.android.gms.maps.model;

public final class Marker {

	final MarkerOptions mOptions;

	/** Made by GoogleMap.addMarker. */
	public Marker(MarkerOptions options) {
		mOptions = options;
	}

	public String getSnippet() {
		return mOptions.mSnippet;
	}
}
