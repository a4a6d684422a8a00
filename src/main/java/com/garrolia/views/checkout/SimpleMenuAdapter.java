/*
 * Adapter over a fixed string array. Each row shows the string at its position, and the position
 * doubles as the row id.
 */
package com.garrolia.views.checkout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrolia.R;

/**
 * Shows each string in the menu item row layout.
 */
public class SimpleMenuAdapter extends BaseAdapter {

    /**
     * The array is kept as given, so a later change to it shows up in the list. getCount reads its
     * length, which means a null array fails on first use.
     */
    private String[] mItems;
    private LayoutInflater mInflater;

    public SimpleMenuAdapter(Context context, String[] items) {
        mItems = items;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mItems.length;
    }

    public String getItem(int position) {
        return mItems[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so rows are never
        // recycled. Inflating with a null parent means the row's root layout parameters are not
        // applied.
        View item = mInflater.inflate(R.layout.row_menu_item, null);
        ((TextView) item.findViewById(R.id.title)).setText(getItem(position));
        return item;
    }

}
