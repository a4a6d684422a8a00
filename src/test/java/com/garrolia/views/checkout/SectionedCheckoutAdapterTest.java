/*
 * Checks how SectionedCheckoutAdapter lays out and locks sections, using Part, a
 * BaseCheckoutAdapter whose completeness the test sets. Each section takes a header position
 * followed by its own rows. After notifyDataSetChanged, a checkout section stays visible only
 * while the checkout sections before it are complete; a plain list adapter between them doesn't
 * lock anything. A header shows its add button only for a visible section that has a listener, and
 * the background marks the section still to be completed.
 */
package com.garrolia.views.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrolia.R;

@RunWith(RobolectricTestRunner.class)
public class SectionedCheckoutAdapterTest {

	/** A section whose completeness the test sets; its one row is a TextView. */
	static class Part extends BaseCheckoutAdapter {
		/**
		 * Left mutable so the test can complete a section between two refreshes.
		 */
		boolean complete;
		Part(Context context, boolean complete) { super(context); this.complete = complete; }
		public boolean isComplete() { return complete; }
		/**
		 * Each Part's row is a plain TextView, which tells its own row apart from what a locked
		 * section shows.
		 */
		public View getView(View convertView, ViewGroup parent) { return new TextView(getContext()); }
		/**
		 * Reads the base adapter's own visible flag, which the sectioned adapter sets when it
		 * refreshes.
		 */
		boolean visible() { return getVisibility(); }
	}

	@Test
	public void sectionsUnlockInOrderAndOnlyTheNextOneIsHighlighted() {
		Context context = RuntimeEnvironment.getApplication();
		View.OnClickListener click = v -> { };
		// User and payment start complete and address doesn't, so payment waits behind address.
		Part user = new Part(context, true), address = new Part(context, false), payment = new Part(context, true);
		ArrayAdapter<String> items = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[] {"a", "b"});
		SectionedCheckoutAdapter adapter = new SectionedCheckoutAdapter(context);
		adapter.addSection("User", user, null);
		adapter.addSection("Address", address, click);
		adapter.addSection("Payment", payment, click);
		adapter.addSection("Items", items, click);
		// Visibility is worked out on this refresh. Four headers plus rows of 1, 1, 1 and 2 give
		// the count of 9.
		adapter.notifyDataSetChanged();

		// Headers: 0 user, 2 address, 4 payment, 6 items (two rows).
		assertEquals(9, adapter.getCount());
		assertTrue(user.visible() && address.visible());
		assertFalse(payment.visible()); // the address before it is incomplete
		// Position 5 is payment's row; while locked, it is not Part's TextView.
		assertFalse(adapter.getView(5, null, null) instanceof TextView);
		// Position 2 is the address header, and header positions are not enabled.
		assertFalse(adapter.isEnabled(2));

		View userHeader = adapter.getView(0, null, null);
		assertEquals("User", ((TextView) userHeader.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, userHeader.findViewById(R.id.add).getVisibility()); // no listener

		View addressHeader = adapter.getView(2, null, null);
		assertEquals(View.VISIBLE, addressHeader.findViewById(R.id.add).getVisibility());
		// The address header is highlighted because address is the first incomplete section.
		assertEquals(context.getResources().getColor(R.color.header_background_color),
				((ColorDrawable) addressHeader.getBackground()).getColor());

		View paymentHeader = adapter.getView(4, null, null);
		assertEquals(View.GONE, paymentHeader.findViewById(R.id.add).getVisibility());
		// A locked section's header also has no click listener.
		assertFalse(paymentHeader.hasOnClickListeners());

		address.complete = true;
		adapter.notifyDataSetChanged();
		// Completing address and refreshing unlocks payment, and position 5 becomes Part's own
		// TextView.
		assertTrue(payment.visible());
		assertTrue(adapter.getView(5, null, null) instanceof TextView);
		// The payment section is complete and the last section is never highlighted.
		assertNull(adapter.getView(4, null, null).getBackground());
		View itemsHeader = adapter.getView(6, null, null);
		assertEquals(View.VISIBLE, itemsHeader.findViewById(R.id.add).getVisibility());
		// Items is visible and clickable but is the last section, so its header stays plain.
		assertNull(itemsHeader.getBackground());
		assertTrue(itemsHeader.hasOnClickListeners());
	}

	@Test
	public void aPlainListSectionDoesNotLockTheNextOne() {
		Context context = RuntimeEnvironment.getApplication();
		View.OnClickListener click = v -> { };
		ArrayAdapter<String> items = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[] {"a"});
		SectionedCheckoutAdapter adapter = new SectionedCheckoutAdapter(context);
		adapter.addSection("User", new Part(context, true), click);
		adapter.addSection("Items", items, click);
		adapter.addSection("Payment", new Part(context, false), click);
		adapter.notifyDataSetChanged();
		// getHeaderView takes a section index, not a list position: 1 is Items and 2 is Payment,
		// and both show their add button.
		assertEquals(View.VISIBLE, adapter.getHeaderView(1, null, null).findViewById(R.id.add).getVisibility());
		assertEquals(View.VISIBLE, adapter.getHeaderView(2, null, null).findViewById(R.id.add).getVisibility());
	}
}
