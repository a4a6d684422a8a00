/*
 * Shows several list adapters one after another as a single list. Each position-based method walks
 * the adapters in the order they were added. It subtracts each adapter's count until the position
 * falls inside one, then delegates to that adapter with the local position.
 */
package com.garrolia.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    /**
     * Insertion order fixes both the row order and the view type offsets.
     */
    List<Adapter> mAdapters = new ArrayList<>();

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < getAdapterCount(); i++) {
            count += getAdapter(i).getCount();
        }
        return count;
    }

    public void addAdapter(Adapter adapter) {
        mAdapters.add(adapter);
    }

    protected Adapter getAdapter(int index) {
        return mAdapters.get(index);
    }

    protected int getAdapterCount() {
        return mAdapters.size();
    }

    @Override
    public Object getItem(int position) {
        for (int i = 0; i < getAdapterCount(); i++) {
            Adapter adapter = getAdapter(i);
            int size = adapter.getCount();
            if (position < size) {
                // With adapters of 3 and 2 rows, position 4 becomes 4 - 3 = 1, the second row of
                // the second adapter.
                return getAdapter(i).getItem(position);
            } else {
                position -= size;
            }
        }
        // Positions past the last row give null.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        int count = 1;
        for (int i = 0; i < getAdapterCount(); i++) {
            count += getAdapter(i).getViewTypeCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Each adapter's types are shifted past those of the adapters before it, so rows of
        // different adapters never share a recycled view.
        int type = 0;
        for (int i = 0; i < getAdapterCount(); i++) {
            int size = getAdapter(i).getCount();
            if (position < size) {
                // If the first adapter has 2 types, a second-adapter row of its own type 1 reports
                // 2 + 1 = 3.
                return type + getAdapter(i).getItemViewType(position);
            } else {
                position -= size;
                type += getAdapter(i).getViewTypeCount();
            }
        }
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports enabled, even rows that their inner adapter disables.
        return true;
    }

    @Override
    public long getItemId(int position) {
        // IDs are the merged positions, not the ids from the inner adapters.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int i = 0; i < getAdapterCount(); i++) {
            int size = getAdapter(i).getCount();
            if (position < size) {
                return getAdapter(i).getView(position, convertView, parent);
            } else {
                position -= size;
            }
        }
        return null;
    }
}
