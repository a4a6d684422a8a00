/*
 * Checks how an order parsed from JSON formats its amounts with a currency prefix, and how it
 * renders itself as CRLF-separated text.
 */
package com.garrolia.models.order;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OrderModelTest {

	private static OrderModel order(String json) {
		return OrderModel.fromString(json, OrderModel.class);
	}

	@Test
	public void moneyIsFormattedWithTheCurrencyAndZeroRules() {
		// Amounts get comma grouping and two decimals, with no leading zero below one: 0.5 shows
		// as $.50.
		OrderModel o = order("{\"sub_total\":1234.5,\"tax\":0,\"tip\":0.5,\"delivery_charge\":3.5,\"total\":1238.5}");
		assertEquals("$1,234.50", o.getSubTotal("$"));
		// A zero tax still shows $0.00, while a zero sub-total or total below shows as empty.
		assertEquals("$0.00", o.getTax("$"));
		assertEquals("$.50", o.getTip("$"));
		assertEquals("$3.50", o.getDeliveryCharge("$"));
		assertEquals("$1,238.50", o.getTotal("$"));

		o = order("{\"sub_total\":0,\"tax\":0,\"is_pickup\":true,\"delivery_charge\":3.5}");
		assertEquals("", o.getSubTotal("$"));
		assertEquals("", o.getTotal("$"));
		assertEquals("", o.getDeliveryCharge("$")); // pickup
		assertEquals("$0.00", o.getTip("$")); // tip starts at 0
		assertEquals("", order("{}").getDeliveryCharge("$"));

		// A zero base price is hidden; missing options give an empty array, not null.
		OrderModel.OrderItem item = order("{\"items\":[{\"base_price\":0,\"unit_price\":2.25}]}").getItems()[0];
		assertEquals("", item.getBasePrice("$"));
		assertEquals("$2.25", item.getUnitPrice("$"));
		assertEquals(0, item.getOptions().length);
	}

	@Test
	public void formattedStringListsCustomerDeliveryNotesAndItems() {
		String items = ",\"items\":[{\"name\":\"Pizza\",\"quantity\":2,\"options\":[{\"value\":\"Large\",\"modifier\":\"Extra\"},"
				+ "{\"value\":\"Thin\"}]},{\"name\":\"Soda\",\"quantity\":1}]}";
		OrderModel delivery = order("{\"created_at\":\"2026-12-15T06:00:00+0000\",\"user\":{\"name\":\"Carl\",\"phone\":\"555\"},"
				+ "\"notes\":\"Ring\",\"shipping_address\":{\"street_1\":\"12 Oak St\",\"city\":\"Springfield\",\"region\":\"IL\","
				+ "\"postal_code\":\"62702\"}" + items);
		// Every line ends in CRLF; the header is the creation time, the customer name and phone,
		// then a blank line.
		String head = delivery.getCreatedAt() + "\r\nCarl\r\n555\r\n\r\n";
		// Each option value is prefixed "- " and its modifier "-- "; the quantity line appears for
		// 2 but not for a quantity of 1.
		assertEquals(head + "Delivery\r\n" + delivery.getShippingAddress().getFullAddress() + "\r\n\r\n"
				+ "-----------------------------Special Instructions: Ring-----------------------------\r\n\r\n"
				+ "Pizza\r\n- Large\r\n-- Extra\r\n- Thin\r\nQuantity: 2\r\n\r\nSoda\r\n\r\n", delivery.toFormattedString());

		OrderModel pickup = order("{\"created_at\":\"2026-12-15T06:00:00+0000\",\"user\":{\"name\":\"Carl\",\"phone\":\"555\"},"
				+ "\"is_pickup\":true,\"notes\":\"\"" + items);
		// A pickup has no address line, and empty notes leave the dashed rule without the
		// instructions text.
		assertEquals(head + "Pickup\r\n\r\n-----------------------------\r\n\r\n"
				+ "Pizza\r\n- Large\r\n-- Extra\r\n- Thin\r\nQuantity: 2\r\n\r\nSoda\r\n\r\n", pickup.toFormattedString());
	}
}
