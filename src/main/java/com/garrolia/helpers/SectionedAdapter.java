/*
 * Builds a list of sections, where each section contributes a header row followed by its adapter's
 * rows. Subclasses supply the sections, their adapters and the header views. Every position-based
 * method steps through the sections, subtracting count + 1 each time. It stops when the position
 * lands on a header (0) or on an item (position - 1 within that section).
 */
package com.garrolia.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

public abstract class SectionedAdapter extends BaseAdapter {

    protected abstract View getHeaderView(int position, View convertView, ViewGroup parent);

    protected static int TYPE_SECTION_HEADER = 0;
    /**
     * Raised by addHeaderOrFooter; only getItem subtracts it from the position.
     */
    protected int mNumHeadersFooters = 0;

    @Override
    public int getCount() {
        int total = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            total += getAdapter(i).getCount() + 1;
        }
        return total;
    }

    public void addHeaderOrFooter() {
        mNumHeadersFooters++;
    }

    @Override
    public Object getItem(int position) {

        position = position - mNumHeadersFooters;

        for (int i = 0; i < getSectionCount(); i++) {
            if (position == 0) {
                return getSection(i);
            }

            // Sections of 2 and 3 rows span 3 and 4 positions; position 4 becomes 1 in the second
            // section, which is item 0.
            int size = getAdapter(i).getCount() + 1;

            if (position < size) {
                return getAdapter(i).getItem(position - 1);
            }

            position -= size;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        int total = 1;
        for (int i = 0; i < getSectionCount(); i++) {
            total += getAdapter(i).getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows use type 0, so item types start at 1 and shift by each earlier section's
        // type count.
        int type = TYPE_SECTION_HEADER + 1;
        for (int i = 0; i < getSectionCount(); i++) {
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            int size = getAdapter(i).getCount() + 1;
            if (position < size) {
                return type + getAdapter(i).getItemViewType(position - 1);
            }

            position -= size;
            type += getAdapter(i).getViewTypeCount();
        }

        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are disabled, so they cannot be clicked.
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int i = 0; i < getSectionCount(); i++) {
            if (position == 0) {
                // getHeaderView receives the section index, not the list position.
                return getHeaderView(i, convertView, parent);
            }
            int size = getAdapter(i).getCount() + 1;

            if (position < size) {
                return getAdapter(i).getView(position - 1, convertView, parent);
            }

            position -= size;
        }

        return null;
    }

    /**
     * getSection and getAdapter are called with every index from 0 to getSectionCount() - 1, so
     * all three must agree.
     */
    protected abstract int getSectionCount();
    protected abstract Object getSection(int section);
    protected abstract Adapter getAdapter(int section);
}
