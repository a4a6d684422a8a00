/*
 * Joins several adapters into one list through SectionedAdapter, each added adapter becoming one
 * section in the order added. Every section has a null title, and getHeaderView returns a blank
 * View for each, so the rows read as one continuous list.
 */
package com.garrolia.views.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.garrolia.helpers.Section;
import com.garrolia.helpers.SectionedAdapter;

import java.util.ArrayList;

/**
 * In practice this doesn't have section headers. Just a lotta menu options.
 */
public class SectionedMenuAdapter extends SectionedAdapter {
	protected Context           mContext;
	protected ArrayList<Section> mSections;

	public SectionedMenuAdapter(Context context) {
		mContext = context;
		mSections = new ArrayList<Section>();
	}

	@Override
	protected View getHeaderView(int index, View convertView, ViewGroup parent) {
		// A new blank View on each call; convertView is not reused.
		return new View(mContext);
	}

	@Override
	protected Section getSection(int index) {
		return mSections.get(index);
	}

	@Override
	protected int getSectionCount() {
		return mSections.size();
	}

	@Override
	protected Adapter getAdapter(int index) {
		// index must be below getSectionCount, as ArrayList.get throws otherwise.
		return mSections.get(index).adapter;
	}

	public void addSection(Adapter adapter) {
		// The title is null because getHeaderView ignores section data.
		mSections.add(new Section(null, adapter));
	}

}
