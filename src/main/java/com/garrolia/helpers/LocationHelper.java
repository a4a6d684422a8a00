/*
 * Finds the store closest to a location by scanning every store once and keeping the smallest
 * distance that Location.distanceBetween reports.
 */
package com.garrolia.helpers;

import android.location.Location;

import com.garrolia.models.StoreModel;

public class LocationHelper {

    /**
     * The store nearest to the location, skipping stores without coordinates. Null when no store
     * has them.
     */
    public static StoreModel getClosestLocation(StoreModel[] stores, Location location) {
        StoreModel closest = null;
        float closestDistance = Float.MAX_VALUE;
        // This one-element array is reused on every pass, and distanceBetween writes the distance
        // in metres into element 0.
        float[] distance = new float[1];
        for (StoreModel store : stores) {
            Double latitude = store.getAddress().getLatitude();
            Double longitude = store.getAddress().getLongitude();
            if (latitude == null || longitude == null) {
                continue;
            }
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    latitude, longitude, distance);
            // Strict less-than keeps the earlier store when two are equally close. An empty array
            // leaves closest null.
            if (distance[0] < closestDistance) {
                closestDistance = distance[0];
                closest = store;
            }
        }
        return closest;
    }
}
