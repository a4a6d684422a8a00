// Stand-in for Google Play services' CameraUpdateFactory (com.google.android.gms.maps): the camera
// moves the app asks for, computed on the Web Mercator projection with 256-pixel tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private static final float MAX_ZOOM = 21;

	private CameraUpdateFactory() {
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition camera, int mapWidth, int mapHeight) {
				return new CameraPosition(camera.target, zoom);
			}
		};
	}

	/** Fits the bounds into the map's size less the padding on each side. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition camera, int mapWidth, int mapHeight) {
				// The map size used is whatever animateCamera passes. Google Maps instead throws
				// IllegalStateException if this form is applied before the map's view has been
				// laid out.
				return fit(bounds, mapWidth, mapHeight, padding);
			}
		};
	}

	/** Fits the bounds into a width x height box less the padding on each side. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition camera, int mapWidth, int mapHeight) {
				return fit(bounds, width, height, padding);
			}
		};
	}

	private static CameraPosition fit(LatLngBounds b, int width, int height, int padding) {
		double north = mercatorY(b.northeast.latitude), south = mercatorY(b.southwest.latitude);
		LatLng center = new LatLng(Math.toDegrees(Math.atan(Math.sinh((north + south) / 2))),
				(b.southwest.longitude + b.northeast.longitude) / 2);
		// Share of the world's width and height the bounds span.
		double x = (b.northeast.longitude - b.southwest.longitude) / 360, y = (north - south) / (2 * Math.PI);
		double w = Math.max(1, width - 2 * padding), h = Math.max(1, height - 2 * padding);
		double zoom = Math.log(Math.min(w / x, h / y) / 256) / Math.log(2);
		return new CameraPosition(center, (float) Math.max(0, Math.min(MAX_ZOOM, zoom)));
	}

	private static double mercatorY(double latitude) {
		double lat = Math.toRadians(latitude);
		return Math.log(Math.tan(Math.PI / 4 + lat / 2));
	}
}
