// Stand-in for Google Play services' BitmapDescriptor (com.google.android.gms.maps.model): a marker
// image, here the hue of the default marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final float mHue;

	BitmapDescriptor(float hue) {
		mHue = hue;
	}
}
