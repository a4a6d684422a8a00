/*
 * Builds a cart from cart JSON, renders its single line through CartAdapter with a Robolectric
 * inflater, and compares each child of the row as a "name|price" string. The line helper pulls
 * those two texts out of one child.
 */
package com.garrolia.views.cart;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrolia.R;
import com.garrolia.models.cart.CartModel;

/** The cart's pricing as the drawer shows it, from the server's cart JSON. */
@RunWith(RobolectricTestRunner.class)
public class CartAdapterTest {

	/**
	 * Returns the name and price texts of the i-th child of a row, in that order, so they can be
	 * joined with a bar.
	 */
	private static String[] line(ViewGroup row, int i) {
		return new String[] { ((TextView) row.getChildAt(i).findViewById(R.id.name)).getText().toString(),
				((TextView) row.getChildAt(i).findViewById(R.id.price)).getText().toString() };
	}

	@Test
	public void rowsShowProductOptionsModifiersAndLineTotals() {
		CartModel cart = CartModel.fromString("{\"store_id\":1,\"price\":1234.5,\"items\":[{\"id\":1,\"quantity\":2,\"price\":31.5,"
				+ "\"product\":{\"name\":\"Margherita\",\"price\":12},\"options\":[{\"price\":0,\"product_option_value\":{\"name\":\"Thin\"}},"
				+ "{\"price\":1,\"product_option_value\":{\"name\":\"Sausage\"},\"product_option_modifier\":{\"id\":2,\"name\":\"Left half\"}}]}]}",
				CartModel.class);
		CartAdapter adapter = new CartAdapter(LayoutInflater.from(RuntimeEnvironment.getApplication()), cart);
		// Position 0 is built with no recycled view and no parent; the row gets one child for the
		// product, one per option and one for the quantity, so two options make four children.
		ViewGroup row = (ViewGroup) adapter.getView(0, null, null);
		assertEquals(4, row.getChildCount());
		assertEquals("Margherita|$12.00", String.join("|", line(row, 0)));
		// A free option shows no price, and a modifier goes on a second line.
		assertEquals("- Thin|", String.join("|", line(row, 1)));
		// The modifier's name follows the option's name after a newline and a double dash, and the
		// price shown is the option's own price of 1.
		assertEquals("- Sausage\n-- Left half|$1.00", String.join("|", line(row, 2)));
		// The quantity line shows the item's price field of 31.5 as given: 2 × (12 + 0 + 1) would
		// be only 26.
		assertEquals("qty: 2|$31.50", String.join("|", line(row, 3)));
		// The cart price 1234.5 comes back with the given symbol, a grouping comma and two
		// decimals.
		assertEquals("$1,234.50", cart.getPrice("$"));
		// A cart made without JSON gives an empty string, not a zero amount.
		assertEquals("", new CartModel().getPrice("$"));
	}
}
