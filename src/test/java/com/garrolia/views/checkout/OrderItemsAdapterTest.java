/*
 * Feeds OrderModel JSON to OrderItemsAdapter and reads its rows: one per item, an optional notes
 * row, then one totals row. Each row is a group of name|price lines. setOrder swaps the order on
 * the same adapter, and the row count follows the new order's items, notes and pickup flag.
 */
package com.garrolia.views.checkout;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrolia.R;
import com.garrolia.models.order.OrderModel;

@RunWith(RobolectricTestRunner.class)
public class OrderItemsAdapterTest {

	/**
	 * Shared items and totals, where 28.75 + 3.5 + 2.3 + 3 = 37.55. The delivery charge stays in
	 * the data for pickup too, so the pickup case shows that the adapter hides it.
	 */
	private static final String ITEMS = "\"items\":[{\"name\":\"Pizza\",\"quantity\":2,\"base_price\":12,\"price\":27,"
			+ "\"options\":[{\"value\":\"Large\",\"modifier\":\"Extra\",\"price\":1.5},{\"value\":\"Thin\",\"price\":0}]},"
			+ "{\"name\":\"Soda\",\"quantity\":1,\"base_price\":1.75,\"price\":1.75}],"
			+ "\"sub_total\":28.75,\"tax\":2.3,\"tip\":3,\"delivery_charge\":3.5,\"total\":37.55";

	private static ViewGroup row(OrderItemsAdapter adapter, int position) {
		return (ViewGroup) adapter.getView(position, null, null);
	}

	/** name and price of the line-th line of a row. */
	private static String line(ViewGroup row, int line) {
		ViewGroup v = (ViewGroup) row.getChildAt(line);
		return ((TextView) v.findViewById(R.id.name)).getText() + "|" + ((TextView) v.findViewById(R.id.price)).getText();
	}

	@Test
	public void rowsAreItemsThenNotesThenTotals() {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		OrderModel delivery = OrderModel.fromString("{\"notes\":\"Ring twice\"," + ITEMS + "}", OrderModel.class);
		OrderItemsAdapter adapter = new OrderItemsAdapter(inflater, delivery, false);

		// Two items, the notes row and the totals row make 4.
		assertEquals(4, adapter.getCount());
		ViewGroup pizza = row(adapter, 0);
		assertEquals(4, pizza.getChildCount());
		assertEquals("Pizza|$12.00", line(pizza, 0));
		assertEquals("- Large\n-- Extra|$1.50", line(pizza, 1));
		assertEquals("- Thin|", line(pizza, 2));
		// The quantity line shows the item's price of 27, which here equals 2 × (12 + 1.5 + 0).
		assertEquals("qty: 2|$27.00", line(pizza, 3));
		assertEquals("Special Instructions|Ring twice", line(row(adapter, 2), 0));
		ViewGroup totals = row(adapter, 3);
		assertEquals(5, totals.getChildCount());
		assertEquals("SubTotal|$28.75", line(totals, 0));
		assertEquals("Delivery|$3.50", line(totals, 1));
		assertEquals("Tax|$2.30", line(totals, 2));
		assertEquals("Tip|$3.00", line(totals, 3));
		assertEquals("Total|$37.55", line(totals, 4));

		// Pickup without notes: no notes row and no delivery line.
		adapter.setOrder(OrderModel.fromString("{\"is_pickup\":true," + ITEMS + "}", OrderModel.class));
		// Two items plus totals; with no notes there is no notes row.
		assertEquals(3, adapter.getCount());
		totals = row(adapter, 2);
		assertEquals(4, totals.getChildCount());
		// With no delivery line, tax moves up to child 1.
		assertEquals("Tax|$2.30", line(totals, 1));

		// An order not created yet has no rows.
		adapter.setOrder(new OrderModel());
		// An empty model gives no rows at all, not even totals.
		assertEquals(0, adapter.getCount());
	}
}
