/*
 * Opens a dialog for one product section's option group. The section's OptionsAdapter supplies the
 * group and its current selection to a SelectOptionsAdapter, and the dialog's list toggles rows in
 * that adapter. Only Done writes the dialog's selection back, refreshes the section and outer
 * adapters, and asks the host for a new price check. The other buttons do nothing.
 */
package com.garrolia.views.product;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrolia.views.BaseActivity;
import com.garrolia.views.dialog.BaseDialogFragment;
import com.garrolia.views.dialog.SimpleCustomDialogFragment;

/**
 * Opens a dialog listing a section's option values; a tap toggles a value and the positive button
 * makes the toggled values the section's selection. The context is the hosting activity, which
 * must be a BaseActivity and a PriceCheck.
 */
public class AddOptionClickListener implements SectionedProductAdapter.AddButtonListener {

	private static final String DIALOG_OPTIONS = "options_dialog";

	private Context mContext;
	private SectionedProductAdapter mAdapter;

	public AddOptionClickListener(Context context, SectionedProductAdapter adapter) {
		mContext = context;
		mAdapter = adapter;
	}

	@Override
	public void onAddButtonClick(SectionedProductAdapter.ProductSection section) {
		// The section's adapter must be an OptionsAdapter, or this cast throws ClassCastException.
		final OptionsAdapter options = (OptionsAdapter) section.adapter;
		final SelectOptionsAdapter select = new SelectOptionsAdapter(LayoutInflater.from(mContext), options.getOptionGroup(), options.getSelectedOptions());
		ListView list = new ListView(mContext);
		list.setAdapter(select);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Each tap toggles that row in the dialog's adapter and redraws the list at once.
				select.toggleItem(position);
				select.notifyDataSetChanged();
			}
		});

		SimpleCustomDialogFragment frag = SimpleCustomDialogFragment.newInstance(section.caption, section.subCaption, "Done", list, true);
		frag.setListener(new BaseDialogFragment.BaseDialogListener() {
			@Override
			public void onDialogPositiveClick(DialogFragment dialog) {
				// The selection is stored before the adapters are notified and before the price
				// check, so both see the new values.
				options.setSelectedOptions(select.getSelectedOptions());
				options.notifyDataSetChanged();
				// The outer sectioned adapter is notified as well, so the product list redraws the
				// section's rows.
				mAdapter.notifyDataSetChanged();
				((PriceCheck) mContext).doPriceCheck();
				dialog.dismiss();
			}

			@Override
			public void onDialogNegativeClick(DialogFragment dialog) {
			}

			@Override
			public void onDialogNeutralClick(DialogFragment dialog) {
			}
		});
		((BaseActivity) mContext).showDialog(frag, DIALOG_OPTIONS);
	}
}
