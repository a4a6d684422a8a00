/*
 * Sends the OK of an invalid-selection error back to the failing section's own add listener, so
 * the user lands in that section's option dialog. The error dialog is dismissed before the
 * listener opens the option dialog.
 */
package com.garrolia.views.product;

import android.support.v4.app.DialogFragment;

import com.garrolia.views.dialog.BaseDialogFragment;

/**
 * Listener of the "Invalid Selection" dialog: OK closes it and opens the option dialog of the
 * section that failed.
 */
public class AddToCartErrorListener implements BaseDialogFragment.BaseDialogListener {

	private SectionedProductAdapter.ProductSection mSection;

	public AddToCartErrorListener(SectionedProductAdapter.ProductSection section) {
		mSection = section;
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		dialog.dismiss();
		// Relies on the section's listener being set. For option sections that listener opens the
		// option dialog.
		mSection.listener.onAddButtonClick(mSection);
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
	}

	@Override
	public void onDialogNeutralClick(DialogFragment dialog) {
	}
}
