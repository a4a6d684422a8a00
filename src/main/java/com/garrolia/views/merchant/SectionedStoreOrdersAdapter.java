/*
 * Groups StoreOrdersAdapters into named sections. Each section takes one header row followed by
 * its items. Both lookup methods first subtract mNumHeadersFooters, then walk the sections in
 * order, each taking its item count plus one slot for the header.
 */
package com.garrolia.views.merchant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.garrolia.R;
import com.garrolia.helpers.Section;
import com.garrolia.helpers.SectionedAdapter;

import java.util.ArrayList;
import java.util.List;

public class SectionedStoreOrdersAdapter extends SectionedAdapter {

	Context mContext;
	LayoutInflater mInflater;
	List<Section> mSections;

	public SectionedStoreOrdersAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSections = new ArrayList<Section>();
	}

	@Override
	protected View getHeaderView(int position, View view, ViewGroup parent) {
		// A new header row is inflated on every call, and any recycled view is ignored.
		view = mInflater.inflate(R.layout.row_orders_header, null);
		((TextView) view.findViewById(R.id.title)).setText(getSection(position).caption);
		return view;

	}

	/**
	 * Example: sections with 2 and 3 items and no extra rows. Positions 0–2 give section 0,
	 * positions 3–6 give section 1, and 7 or more give null.
	 */
	public Section getSectionOfItemPosition(int position) {
		position -= mNumHeadersFooters;
		int size = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			size = getAdapter(i).getCount() + 1;

			if (position < size) return getSection(i);
			position -= size;
		}

		return null;
	}

	/**
	 * A header position returns the adapter of the section it heads. A position past the last
	 * section returns null.
	 */
	public Adapter getAdapterOfItem(int position) {
		position -= mNumHeadersFooters;
		int size = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			if (position == 0) return getSection(i).adapter;
			size = getAdapter(i).getCount() + 1;

			if (position < size) return getAdapter(i);
			position -= size;
		}
		return null;
	}

	@Override
	protected int getSectionCount() {
		return mSections.size();
	}

	@Override
	protected Adapter getAdapter(int position) {
		return getSection(position).adapter;
	}

	@Override
	protected Section getSection(int position) {
		return mSections.get(position);
	}

	public void addSection(String name, StoreOrdersAdapter adapter) {
		mSections.add(new Section(name, adapter));
	}

}
