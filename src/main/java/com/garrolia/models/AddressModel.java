/*
 * Postal address read from JSON into snake_case fields. It renders itself as multi-line text
 * through LocalitiesModel's formatter and as a map point through getLatLng.
 */
package com.garrolia.models;

import com.google.android.gms.maps.model.LatLng;

public class AddressModel extends BaseModel {
    protected Integer id;
    protected String street_1, street_2, street_3, city, region, postal_code, country;
    /**
     * Boxed Double fields, so an address without coordinates reads as null. LocationHelper skips
     * stores whose addresses look like this.
     */
    protected Double latitude, longitude;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getStreet_1() { return street_1; }
    public void setStreet_1(String v) { street_1 = v; }
    public String getStreet_2() { return street_2; }
    public void setStreet_2(String v) { street_2 = v; }
    public String getStreet_3() { return street_3; }
    public void setStreet_3(String v) { street_3 = v; }
    public String getCity() { return city; }
    public void setCity(String v) { city = v; }
    public String getRegion() { return region; }
    public void setRegion(String v) { region = v; }
    public String getPostalCode() { return postal_code; }
    public void setPostalCode(String v) { postal_code = v; }
    public void setCountry(String v) { country = v; }
    public Double getLatitude() { return latitude; }
    public Double getLongitude() { return longitude; }

    /**
     * Latitude and longitude must be set.
     */
    public LatLng getLatLng() {
        // Unboxing a null latitude or longitude here throws NullPointerException.
        return new LatLng(latitude, longitude);
    }

    /**
     * One line per non-empty street, then "City, Region Postal". Unset parts are left out, so an
     * empty address gives "".
     */
    public String getFullAddress() {
        StringBuilder b = new StringBuilder();
        // Each non-empty street is followed by a newline. The final trim removes the newline after
        // the last street when city, region and postal code are all unset.
        for (String street : new String[] {street_1, street_2, street_3}) {
            if (street != null && street.length() > 0) {
                b.append(street).append("\n");
            }
        }
        // For example, street_1 "1 Main St", city "Springfield", region "IL" and postal_code
        // "62701" give "1 Main St\nSpringfield, IL 62701".
        b.append(LocalitiesModel.format(city, region, postal_code));
        return b.toString().trim();
    }

    /**
     * A place the server suggests for a postal code.
     */
    public static class LocalitiesModel extends BaseModel {
        /**
         * state plays the role that region plays in AddressModel, and both pass through the same
         * format method.
         */
        protected String city, state, postal_code;

        public String getCity() { return city; }
        public String getState() { return state; }
        public String getPostalCode() { return postal_code; }

        /**
         * For example "Springfield, IL 62701".
         */
        public String format() {
            return format(city, state, postal_code);
        }

        private static String format(String city, String state, String postal_code) {
            String line = city == null ? "" : city;
            // Missing parts become empty text, and trim removes the spare space, so a postal code
            // of "62701" alone yields "62701".
            String rest = ((state == null ? "" : state) + " " + (postal_code == null ? "" : postal_code)).trim();
            // The comma appears only when both the city and the state/postal part are non-empty,
            // so a city of "Springfield" alone yields "Springfield".
            if (line.length() > 0 && rest.length() > 0) {
                line += ", ";
            }
            return line + rest;
        }
    }
}
