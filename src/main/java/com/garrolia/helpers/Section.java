/*
 * Pairs a caption with the adapter whose rows appear under it.
 */
package com.garrolia.helpers;

import android.widget.Adapter;

public class Section {

    public String caption;
    public Adapter adapter;

    public Section(String caption, Adapter adapter) {
        this.caption = caption;
        this.adapter = adapter;
    }

}
