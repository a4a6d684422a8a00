/*
 * Gives every model Gson-based JSON output and parsing, and a copy built on those two. Subclasses
 * inherit all three methods.
 */
package com.garrolia.models;

import com.google.gson.Gson;

/**
 * Models travel as JSON text: toString writes it and fromString reads it back.
 */
public class BaseModel {

    @Override
    public String toString() {
        // Gson serializes the fields of the runtime class, including subclass fields, and leaves
        // out null fields by default.
        return new Gson().toJson(this);
    }

    /**
     * Empty or unparsable text yields null.
     */
    public static <T> T fromString(String json, Class<T> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A deep copy of the same class, made by a round trip through JSON.
     */
    @Override
    public Object clone() {
        return fromString(toString(), getClass());
    }
}
