/*
 * Unit tests of StoreOrdersAdapter. The package-visible order() factory parses a JSON order
 * through Gson with a fixed total of 12.5, a user name and one or two item ids. The first test
 * walks the states and checks each row's next-state button label, visibility and tag holder, along
 * with the price line and the per-order updating spinner. The second checks that added orders go
 * on top, and that updates and removals match rows by id. SectionedStoreOrdersAdapterTest builds
 * its orders with the same factory.
 */
package com.garrolia.views.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garrolia.R;
import com.garrolia.models.order.SimpleOrderModel;

@RunWith(RobolectricTestRunner.class)
public class StoreOrdersAdapterTest {

	static SimpleOrderModel order(int id, String state, int items) {
		// items only chooses between one and two item ids, which drives the singular or plural
		// count in the price text.
		return new Gson().fromJson("{\"id\":" + id + ",\"state\":\"" + state + "\",\"total\":12.5,\"item_ids\":"
				+ (items == 1 ? "[1]" : "[1,2]") + ",\"user\":{\"name\":\"Ann\"},\"updated_at\":\"2026-12-15T18:30:00+0000\"}",
				SimpleOrderModel.class);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsOfferTheNextStateAndShowTheUpdatingFlag() {
		// The second constructor argument comes back unchanged as dateOffset in every row's
		// holder.
		StoreOrdersAdapter adapter = new StoreOrdersAdapter(RuntimeEnvironment.getApplication(), 3, null);
		String[] states = {"placed", "confirmed", "available", "delivered", "closed", "pending"};
		String[] labels = {"Set Confirmed", "Set Ready", "Set Delivered", "Set Closed", "", ""};
		SimpleOrderModel[] orders = new SimpleOrderModel[states.length];
		// Only the placed order has one item, so row 0 reads "1 item" and row 1 reads "2 items".
		for (int i = 0; i < states.length; i++) orders[i] = order(i + 1, states[i], i == 0 ? 1 : 2);
		adapter.setOrders(orders);
		for (int i = 0; i < states.length; i++) {
			View button = adapter.getView(i, null, null).findViewById(R.id.action_change_state);
			assertEquals(labels[i], text(button, R.id.action_change_state));
			// Only the closed state (index 4) hides the button. The pending state keeps it visible
			// with an empty label.
			assertEquals(i == 4 ? View.GONE : View.VISIBLE, button.getVisibility());
			StoreOrdersAdapter.StoreOrderInfoHolder holder = (StoreOrdersAdapter.StoreOrderInfoHolder) button.getTag();
			assertEquals(i, holder.position);
			assertEquals(3, holder.dateOffset);
		}
		View row = adapter.getView(0, null, null);
		assertEquals("Ann", text(row, R.id.user_name));
		assertTrue(text(row, R.id.state).startsWith("Placed: "));
		assertEquals("Total: $12.50 (1 item)", text(row, R.id.price));
		assertEquals("Total: $12.50 (2 items)", text(adapter.getView(1, null, null), R.id.price));

		// setIsUpdating takes an order id, not a position: id 2 is row 1, so only that row shows
		// the spinner.
		adapter.setIsUpdating(2, true);
		assertEquals(View.VISIBLE, adapter.getView(1, null, null).findViewById(R.id.loading).getVisibility());
		assertEquals(View.GONE, adapter.getView(0, null, null).findViewById(R.id.loading).getVisibility());
		adapter.setIsUpdating(2, false);
		assertEquals(View.GONE, adapter.getView(1, null, null).findViewById(R.id.loading).getVisibility());
		adapter.setIsUpdating(2, true);
		// setOrders drops the updating flags, so a flag set before a reload does not survive it.
		adapter.setOrders(orders);
		assertEquals(View.GONE, adapter.getView(1, null, null).findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void ordersAreAddedOnTopAndUpdatedOrRemovedById() {
		StoreOrdersAdapter adapter = new StoreOrdersAdapter(RuntimeEnvironment.getApplication(), 0, null);
		adapter.setOrders(new SimpleOrderModel[] {order(1, "placed", 1), order(2, "placed", 1)});
		SimpleOrderModel added = order(3, "placed", 1);
		// addOrder puts the new order at position 0, which pushes ids 1 and 2 down to positions 1
		// and 2.
		adapter.addOrder(added);
		assertSame(added, adapter.getItem(0));
		assertTrue(adapter.hasOrderItem(2));
		assertFalse(adapter.hasOrderItem(4));

		SimpleOrderModel confirmed = order(2, "confirmed", 1);
		// updateOrder replaces the row with the same id in place. An unknown id (4) is not added,
		// so the count stays 3.
		adapter.updateOrder(confirmed);
		adapter.updateOrder(order(4, "closed", 1));
		assertSame(confirmed, adapter.getItem(2));
		assertEquals(3, adapter.getCount());

		// removeOrder matches by id, so a different object with id 1 removes the row, and the
		// confirmed order moves up to position 1.
		adapter.removeOrder(order(1, "closed", 1));
		assertEquals(2, adapter.getCount());
		assertFalse(adapter.hasOrderItem(1));
		assertSame(confirmed, adapter.getItem(1));
	}
}
