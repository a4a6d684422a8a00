/*
 * Checks that editing a cart line opens the product screen with that line's own choices rather
 * than the product defaults. Changing one option must reprice the line. Save must replace the
 * options of the same line and return to the caller with a request to open the cart. The line is
 * added through ViewCartFragmentTest.add, fetched with GetCartRest, and handed over as text in the
 * "item" extra.
 */
package com.garrolia.views.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.garrolia.AppTestCase;
import com.garrolia.R;
import com.garrolia.controllers.local.Cart;
import com.garrolia.controllers.web.cart.GetCartRest;
import com.garrolia.models.cart.CartModel;
import com.garrolia.views.cart.ViewCartFragmentTest;

public class EditItemActivityTest extends AppTestCase {

	@Test
	public void opensWithTheLinesOptionsAndSaveReplacesThem() throws Exception {
		GCMRegistrar.register(mContext, mContext.getString(R.string.gcm_sender_id));
		selectStore(1);
		ViewCartFragmentTest.add(2, 101, 11, 112, 13, 131, 12, 121);
		final Cart cart = new Cart(mContext);
		// No listener is passed; the test waits on the local Cart instead, which fills once the
		// response is stored.
		new GetCartRest(mContext, null, 1).execute();
		waitFor(() -> cart.getCart().getItems().size() == 1);
		CartModel.CartItem line = cart.getCart().getItems().get(0);

		Intent intent = new Intent(mContext, EditItemActivity.class).putExtra("item", line.toString());
		final EditItemActivity e = Robolectric.buildActivity(EditItemActivity.class, intent).setup().get();
		ListView list = ProductFragmentTest.options(e);
		assertEquals("Save", text(e, R.id.action_add_to_cart));
		// The line's choices, not the product's defaults (12 inch).
		assertEquals(-1, ProductFragmentTest.row(list, "12 inch"));
		assertTrue(ProductFragmentTest.row(list, "16 inch") > 0);
		assertTrue(ProductFragmentTest.row(list, "Mushrooms") > 0);
		assertEquals("$16.00", ProductFragmentTest.total(e));

		// Thin crust becomes stuffed, and the price check follows.
		ProductFragmentTest.rowView(list, "Crust").findViewById(R.id.add).performClick();
		// Row 2 of the crust group's dialog is the stuffed crust; the total goes from 16.00 to
		// 18.50, so the change adds 2.50 per item.
		ProductFragmentTest.choose(e, "options_dialog", 0, 2);
		// Called again only to wait until the list has been rebuilt and repriced after the dialog
		// closed.
		ProductFragmentTest.options(e);
		assertEquals("$18.50", ProductFragmentTest.total(e));

		e.findViewById(R.id.action_add_to_cart).performClick();
		waitFor(e::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		assertTrue(shadowOf(e).getResultIntent().getBooleanExtra("open_cart", false));
		CartModel.CartItem saved = cart.getCart().getItems().get(0);
		// The same id shows the line was updated in place, not added a second time.
		assertEquals(line.getId(), saved.getId());
		assertEquals(2, saved.getQuantity());
		assertEquals(3, saved.getOptions().size());
		String names = "";
		for (CartModel.CartOptionModel o : saved.getOptions()) names += o.getProductOptionValue().getName() + ";";
		assertEquals("16 inch;Stuffed;Mushrooms;", names);
		// A unit price of 18.50 times the quantity of 2 gives 37.00.
		assertEquals("$37.00", saved.getPrice("$"));
	}
}
