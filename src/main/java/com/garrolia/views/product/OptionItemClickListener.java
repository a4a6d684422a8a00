/*
 * Handles taps on the product list's option rows. The tap position goes through the list's
 * HeaderViewListAdapter to the SectionedProductAdapter, which gives both the tapped item and the
 * OptionsAdapter of its section. When that group has modifiers, a dialog with a
 * SelectModifierAdapter, seeded with the option's current modifier, lets the user choose one. Done
 * stores the choice on the option through the OptionsAdapter, refreshes both adapters and asks the
 * host for a price check.
 */
package com.garrolia.views.product;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.garrolia.models.menu.ProductModel;
import com.garrolia.views.BaseActivity;
import com.garrolia.views.dialog.BaseDialogFragment;
import com.garrolia.views.dialog.SimpleCustomDialogFragment;

/**
 * Item listener of the product list (a SectionedProductAdapter behind the list's header rows). A
 * tapped option of a group with modifiers opens a dialog to choose its modifier. The list's
 * context is the hosting activity, which must be a BaseActivity and a PriceCheck.
 */
public class OptionItemClickListener implements AdapterView.OnItemClickListener {

	private static final String DIALOG_MODIFIERS = "modifiers_dialog";

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The list's own header rows are not options.
		if(position < ((ListView) parent).getHeaderViewsCount()) return;
		// The sectioned adapter counts the list's header rows itself, so it takes the list position.
		final SectionedProductAdapter sections = (SectionedProductAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
		Object item = sections.getItem(position);
		// Rows whose item is not an OptionModel are ignored.
		if(!(item instanceof ProductModel.OptionModel)) return;
		final ProductModel.OptionModel option = (ProductModel.OptionModel) item;
		// This cast assumes every section holding options is backed by an OptionsAdapter.
		final OptionsAdapter options = (OptionsAdapter) sections.getAdapterOfItem(position);
		// A group without modifiers has nothing to choose from, so the tap does nothing.
		if(options.getOptionGroup().getModifiers().size() == 0) return;

		final Context context = parent.getContext();
		final SelectModifierAdapter select = new SelectModifierAdapter(LayoutInflater.from(context), options.getOptionGroup().getModifiers(), option.getModifier());
		ListView list = new ListView(context);
		list.setAdapter(select);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Selection rules are left to the adapter's toggleSelected. At Done,
				// getSelectedModifier reads whatever it left selected.
				select.toggleSelected(select.getItem(position));
				select.notifyDataSetChanged();
			}
		});

		SimpleCustomDialogFragment frag = SimpleCustomDialogFragment.newInstance(option.getName(), null, "Done", list, true);
		frag.setListener(new BaseDialogFragment.BaseDialogListener() {
			@Override
			public void onDialogPositiveClick(DialogFragment dialog) {
				options.setModifier(option, select.getSelectedModifier());
				// Both adapters are notified so the option's row shows its new modifier.
				options.notifyDataSetChanged();
				sections.notifyDataSetChanged();
				((PriceCheck) context).doPriceCheck();
				dialog.dismiss();
			}

			@Override
			public void onDialogNegativeClick(DialogFragment dialog) {
			}

			@Override
			public void onDialogNeutralClick(DialogFragment dialog) {
			}
		});
		((BaseActivity) context).showDialog(frag, DIALOG_MODIFIERS);
	}
}
