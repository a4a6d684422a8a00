/*
 * Shows the options of one option group as checkable rows. It keeps its own list of chosen
 * options, so toggling never changes the list the caller passed in. toggleItem adds or removes an
 * option and applies the group's maximum. getSelectedOptions returns that list, so the caller can
 * read the choice once it is done.
 */
package com.garrolia.views.product;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.garrolia.R;
import com.garrolia.models.menu.ProductModel.OptionGroupModel;
import com.garrolia.models.menu.ProductModel.OptionModel;

import java.util.ArrayList;

public class SelectOptionsAdapter extends BaseAdapter {

	private ArrayList< OptionModel > mSelectedOptions;
	private OptionGroupModel mOptionGroup;
	private LayoutInflater mInflater;

	public SelectOptionsAdapter(LayoutInflater inflater, OptionGroupModel optionGroup, ArrayList< OptionModel > selectedOptions) {
		mInflater = inflater;
		// A new list is filled from the argument, so later add, remove and clear calls touch only
		// this adapter's copy.
		mSelectedOptions = new ArrayList< OptionModel >();
		mSelectedOptions.addAll(selectedOptions);
		mOptionGroup = optionGroup; 
	}

	public int getCount() {
		return mOptionGroup.getValues().size();
	}

	public OptionModel getItem(int position) {
		return (OptionModel) mOptionGroup.getValues().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled. A new row gets a fresh holder, and a reused row brings its holder
		// back from the tag. setTag below stores the holder in both cases.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_option_selectable, null);

			holder = new ViewHolder();
			holder.name = (CheckedTextView) convertView.findViewById(R.id.name);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;
		OptionModel option = getItem(position);
		holder.name.setText(option.getName());
		// The checked state is set on every bind, so a recycled row never keeps a tick from
		// another option.
		holder.name.setChecked(mSelectedOptions.contains(option));
		convertView.setTag(holder);
		return convertView;
	}

	public ArrayList<OptionModel> getSelectedOptions() {
		return mSelectedOptions;
	}

	public void toggleItem(int position) {
		// An option that is already chosen is removed whatever the limit.
		if (mSelectedOptions.contains(getItem(position))) {
			mSelectedOptions.remove(getItem(position));
		} else {
			// The limit applies only when the group's maximum is nonzero and the group has no
			// modifiers. At the limit, a maximum of 1 replaces the old choice with the new one,
			// while a larger maximum ignores the tap. Example: with a maximum of 2 and two options
			// chosen, tapping a third changes nothing.
			if (mSelectedOptions.size() >= mOptionGroup.getMaximum() && mOptionGroup.getMaximum() != 0 && mOptionGroup.getModifiers().size() == 0) {
				if (mOptionGroup.getMaximum() == 1) {
					mSelectedOptions.clear();
				} else { 
					return;
				}
			}
			mSelectedOptions.add(getItem(position));
		}
	}

	private static class ViewHolder {
		public CheckedTextView name;
		public int position;
	}
}
