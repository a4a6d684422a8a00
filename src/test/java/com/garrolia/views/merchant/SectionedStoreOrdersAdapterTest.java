/*
 * Checks how SectionedStoreOrdersAdapter flattens its sections. Each added section takes one
 * header position, which holds a Section, followed by the positions of its adapter's orders;
 * sections of 2 and 3 orders therefore give 7 positions. Positions map back to their section and
 * child adapter, with null one past the end. Headers are disabled, and getView renders a header
 * caption or delegates to the child adapter's row.
 */
package com.garrolia.views.merchant;

import static com.garrolia.views.merchant.StoreOrdersAdapterTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.widget.TextView;

import com.garrolia.R;
import com.garrolia.helpers.Section;
import com.garrolia.models.order.SimpleOrderModel;

@RunWith(RobolectricTestRunner.class)
public class SectionedStoreOrdersAdapterTest {

	@Test
	public void eachSectionIsAHeaderFollowedByItsOrders() {
		Context context = RuntimeEnvironment.getApplication();
		StoreOrdersAdapter today = new StoreOrdersAdapter(context, 0, null);
		today.setOrders(new SimpleOrderModel[] {order(1, "closed", 1), order(2, "closed", 1)});
		StoreOrdersAdapter yesterday = new StoreOrdersAdapter(context, 1, null);
		yesterday.setOrders(new SimpleOrderModel[] {order(3, "closed", 1), order(4, "closed", 1), order(5, "closed", 1)});
		SectionedStoreOrdersAdapter adapter = new SectionedStoreOrdersAdapter(context);
		adapter.addSection("Today", today);
		adapter.addSection("Yesterday", yesterday);

		// The layout is: 0 Today header, 1–2 today's orders, 3 Yesterday header, 4–6 yesterday's
		// orders; 7 is past the end.
		assertEquals(7, adapter.getCount());
		assertEquals("Today", ((Section) adapter.getItem(0)).caption);
		assertSame(today.getItem(1), adapter.getItem(2));
		assertEquals("Yesterday", ((Section) adapter.getItem(3)).caption);
		assertSame(yesterday.getItem(0), adapter.getItem(4));
		assertNull(adapter.getItem(7));

		// A header position belongs to its own section, so 3 maps to Yesterday and 0 maps to
		// today's adapter.
		assertEquals("Today", adapter.getSectionOfItemPosition(2).caption);
		assertEquals("Yesterday", adapter.getSectionOfItemPosition(3).caption);
		assertEquals("Yesterday", adapter.getSectionOfItemPosition(6).caption);
		assertNull(adapter.getSectionOfItemPosition(7));
		assertSame(today, adapter.getAdapterOfItem(0));
		assertSame(today, adapter.getAdapterOfItem(2));
		assertSame(yesterday, adapter.getAdapterOfItem(3));
		assertNull(adapter.getAdapterOfItem(7));

		// Header rows are not clickable and order rows are; row 4 renders the user name from the
		// order() factory.
		assertFalse(adapter.isEnabled(3));
		assertTrue(adapter.isEnabled(4));
		assertEquals("Yesterday", ((TextView) adapter.getView(3, null, null).findViewById(R.id.title)).getText().toString());
		assertEquals("Ann", ((TextView) adapter.getView(4, null, null).findViewById(R.id.user_name)).getText().toString());
	}
}
