/*
 * Shows TipDialogFragment inside MyOrdersActivity and checks that its preset list and amount box
 * follow each other. newInstance gets the amount the percentages are taken of (40) and the current
 * tip (2). The percent label keeps step with whatever the box holds.
 */
package com.garrolia.views.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Dialog;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.garrolia.R;
import com.garrolia.views.order.MyOrdersActivity;
import com.garrolia.views.order.OrderTestCase;

public class TipDialogFragmentTest extends OrderTestCase {

	private static CheckedTextView preset(ListView list, int position) {
		// Each preset's name view is a CheckedTextView, read from a fresh row so its checked state
		// follows the adapter's selection.
		return (CheckedTextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name);
	}

	@Test
	public void presetsAndTypedAmountsShowTheirPercentOfTheTotal() throws Exception {
		selectStore(1);
		// Any of the app's screens can host the dialog; signed out, this one requests nothing.
		MyOrdersActivity host = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		host.showDialog(TipDialogFragment.newInstance(40, 2, null), "tip");
		Dialog dialog = shown(host, "tip").getDialog();
		ListView list = (ListView) dialog.findViewById(R.id.tipList);
		EditText amount = (EditText) dialog.findViewById(R.id.customTipValue);

		assertEquals("2.0", amount.getText().toString()); // the current tip
		// 2 of 40 is 5%, shown with the percent sign first.
		assertEquals("%5", text(dialog.findViewById(R.id.content), R.id.customTipPercent));
		assertEquals(3, list.getAdapter().getCount());
		// The presets are 15%, 20% and 25%, so 40 gives $6.00, $8.00 and $10.00.
		assertEquals("$6.00 - %15", preset(list, 0).getText().toString());
		assertEquals("$10.00 - %25", preset(list, 2).getText().toString());
		// No preset is selected at open; the current tip of 2 matches none of them.
		assertNull(((TipAdapter) list.getAdapter()).getSelectedTip());

		tap(list, 1);
		// Choosing a preset writes its amount with two decimals and no dollar sign, and checks
		// only that row.
		assertEquals("8.00", amount.getText().toString());
		assertEquals("%20", text(dialog.findViewById(R.id.content), R.id.customTipPercent));
		assertTrue(preset(list, 1).isChecked());
		assertFalse(preset(list, 0).isChecked());

		amount.setText("7");
		// 7 of 40 is 17.5%, shown as 17.
		assertEquals("%17", text(dialog.findViewById(R.id.content), R.id.customTipPercent)); // truncated
		amount.setText(".");
		// A box holding only a point has no number, so the percent label is blank.
		assertEquals("", text(dialog.findViewById(R.id.content), R.id.customTipPercent));

		// Grouped presets drop their commas: 15% of 10,000 is 1,500.00.
		host.showDialog(TipDialogFragment.newInstance(10000, 0, null), "big");
		Dialog big = shown(host, "big").getDialog();
		// Preset 0 is the 15% one.
		tap((ListView) big.findViewById(R.id.tipList), 0);
		assertEquals("1500.00", ((EditText) big.findViewById(R.id.customTipValue)).getText().toString());
	}
}
