// Stand-in for Google Play services' BitmapDescriptorFactory (com.google.android.gms.maps.model):
// default markers tinted by hue, in degrees on the color wheel.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static final float HUE_RED = 0.0f;
	public static final float HUE_GREEN = 120.0f;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
