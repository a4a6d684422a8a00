/*
 * Lists a user's addresses, optionally with an "add address" row first. When that row is on, every
 * position shifts by one. Position 0 maps to null, which getView shows as the add-address label,
 * and position n maps to address n-1.
 */
package com.garrolia.views.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrolia.R;
import com.garrolia.models.AddressModel;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter {
	
	private ArrayList<AddressModel> mAddresses;
	private LayoutInflater mInflater;
	/**
	 * Fixed by the constructor. It decides whether position 0 is the add row.
	 */
	private boolean mAddAddress = false;
	
	public AddressAdapter(LayoutInflater inflater) {
		mInflater = inflater;
		mAddresses = new ArrayList<AddressModel>();
	}
	
	public AddressAdapter(LayoutInflater inflater, boolean includeAddAddress) {
		this(inflater);
		mAddAddress = includeAddAddress;
	}
	
	public void setAddresses(ArrayList<AddressModel> addresses) {
		// The given list is stored as it is. Since notifyDataSetChanged is not called here, the
		// caller refreshes the view.
		mAddresses = addresses;
	}
	
	public int getCount() {
		return mAddAddress ? mAddresses.size() + 1 : mAddresses.size();
	}

	public AddressModel getItem(int position) {
		// Example with the add row and three addresses: getCount is 4, position 0 gives null, and
		// position 3 gives mAddresses.get(2).
		return mAddAddress ? (position == 0 ? null : mAddresses.get(position - 1)) : mAddresses.get(position) ;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call instead of reusing convertView.
		View item = mInflater.inflate(R.layout.row_address, null);
		AddressModel address = getItem(position);
		if (address == null) {
			((TextView) item.findViewById(R.id.address)).setText(R.string.action_add_address);
		} else {
			((TextView) item.findViewById(R.id.address)).setText(address.getFullAddress());
		}
		return item;
	}

}
