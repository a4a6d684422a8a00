/*
 * Backs a single-choice list of product modifiers. Each row is a CheckedTextView that is ticked
 * when its modifier has the same id as the selected one. The caller changes the selection with
 * toggleSelected and reads it back with getSelectedModifier. Nothing here calls
 * notifyDataSetChanged, so the ticks on screen change only when the caller refreshes the list.
 */
package com.garrolia.views.product;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.garrolia.R;
import com.garrolia.models.menu.ProductModel.ModifierModel;

import java.util.ArrayList;

public class SelectModifierAdapter extends BaseAdapter {

	private ArrayList<ModifierModel> mModifiers;
	/**
	 * Holds at most one modifier. Null means nothing is selected, and then no row is ticked.
	 */
	private ModifierModel mSelectedModifier;
	private LayoutInflater mInflater;

	public SelectModifierAdapter(LayoutInflater inflater, ArrayList<ModifierModel> modifiers, ModifierModel selectedModifier) {
		mInflater = inflater;
		mModifiers = modifiers;
		mSelectedModifier = selectedModifier;
	}

	public int getCount() {
		return mModifiers.size();
	}

	public ModifierModel getItem(int position) {
		return mModifiers.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so no recycled row can
		// carry an old checked state.
		View item = mInflater.inflate(R.layout.row_option_selectable, null);
		ModifierModel modifier = getItem(position);
		((CheckedTextView) item.findViewById(R.id.name)).setText(modifier.getName());
		((CheckedTextView) item.findViewById(R.id.name)).setChecked(isEqual(mSelectedModifier, modifier));
		return item;
	}
	
	/**
	 * Compares by id, not by reference. A null modifier or a null id on either side counts as no
	 * match.
	 */
	private boolean isEqual(ModifierModel first, ModifierModel second) {
		if (first != null && second != null && first.getId() != null && second.getId() != null ) {
			return first.getId().equals(second.getId());
		}
		return false;
	}
	
	/**
	 * Tapping the selected modifier again clears the selection to null. Any other modifier
	 * replaces it.
	 */
	public void toggleSelected(ModifierModel modifier) {
		if (isEqual(mSelectedModifier, modifier)) {
			mSelectedModifier = null;
		} else {
			mSelectedModifier = modifier;
		}
	}
	
	public ModifierModel getSelectedModifier() {
		return mSelectedModifier;
	}
}
