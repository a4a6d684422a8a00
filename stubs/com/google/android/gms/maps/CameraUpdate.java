// Stand-in for Google Play services' CameraUpdate (com.google.android.gms.maps): a camera move that
// GoogleMap applies to its camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

	CameraUpdate() {
	}

	/** The camera after this move, for a map of the given size in pixels. */
	abstract CameraPosition apply(CameraPosition camera, int mapWidth, int mapHeight);
}
