/*
 * Shows a fixed array of localities as rows in the row_menu_item layout, each labelled with the
 * item's format() text. The inflater comes from the context passed to the constructor.
 */
package com.garrolia.views.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrolia.R;
import com.garrolia.models.AddressModel;

public class LocalitiesAdapter extends BaseAdapter {
	
	private AddressModel.LocalitiesModel[] mItems;
	private LayoutInflater mInflater;
	
	public LocalitiesAdapter(Context context, AddressModel.LocalitiesModel[] items) {
		mItems = items;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// The array is used as given. A null array would throw here.
		return mItems.length;
	}

	public AddressModel.LocalitiesModel getItem(int position) {
		return mItems[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call instead of reusing convertView.
		View item = mInflater.inflate(R.layout.row_menu_item, null);
		((TextView) item.findViewById(R.id.title)).setText(getItem(position).format());
		return item;
	}

}
