/*
 * Drives the cart drawer of MenuActivity against the stub server. add puts lines into store 1's
 * server cart through AddToCartRest and polls until the success callback fires, and storeOpen
 * rewrites the server's hours for that store. The test then reads rows, changes a quantity, opens
 * the edit screen, checks out with the store open and then closed, and deletes both lines. Each
 * change goes through the server, so every step waits with waitFor until the list or the total
 * shows it. Dialogs appear only after the main looper is idled.
 */
package com.garrolia.views.cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.DayOfWeek;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrolia.AppTestCase;
import com.garrolia.R;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.cart.AddToCartRest;
import com.garrolia.models.cart.CartModel;
import com.garrolia.models.cart.LineItemModel;
import com.garrolia.views.checkout.CheckoutActivity;
import com.garrolia.views.location.LocatorActivityTest;
import com.garrolia.views.menu.MenuActivity;
import com.garrolia.views.product.EditItemActivity;

public class ViewCartFragmentTest extends AppTestCase {

	/** Puts a line in the server cart of store 1: a product and pairs of (option group, value) ids. */
	public static void add(int quantity, int product, int... groupValue) throws Exception {
		LineItemModel item = new LineItemModel();
		item.setProductId(product);
		item.setQuantity(quantity);
		// The ids must come in pairs: with an odd count, the last step reads past the end of the
		// array and throws.
		for (int i = 0; i < groupValue.length; i += 2) {
			item.addOptionAttributes(new LineItemModel.LineOptionModel(groupValue[i], groupValue[i + 1], null));
		}
		// The one-element array lets the anonymous listener set a flag that a captured local could
		// not. Failure never sets it.
		final boolean[] done = new boolean[1];
		new AddToCartRest(org.robolectric.RuntimeEnvironment.getApplication(), new RestListener() {
			public void onSuccess(HttpHelper.HttpObject response, Rest rest) { done[0] = true; }
			public void onFailure(HttpHelper.HttpObject response, Rest rest) { }
		}, item, 1).execute();
		waitFor(() -> done[0]);
	}

	/** Every day of store 1 on the server open round the clock, or closed. */
	private static void storeOpen(boolean open) throws Exception {
		JsonObject hours = new JsonObject();
		for (DayOfWeek day : DayOfWeek.values()) {
			// Day names are lower-cased with the US locale so the keys don't depend on the device
			// language. The open case sends 00:00 for both times; the closed case sends an empty
			// object.
			hours.add(day.name().toLowerCase(Locale.US), JsonParser.parseString(open ? "{\"open\":\"00:00\",\"close\":\"00:00\"}" : "{}"));
		}
		// JsonObject.add replaces any earlier hours key on the server's own store record, so later
		// store reads see the new hours.
		LocatorActivityTest.serverStore(1).add("hours", hours);
	}

	private static String line(ListView list, int row, int line, int id) {
		// Builds a fresh row view for the position on each call, so the text follows the adapter's
		// current data even before the list lays out.
		return text(((ViewGroup) list.getAdapter().getView(row, null, list)).getChildAt(line), id);
	}

	/** Opens a cart row's menu and taps one of its entries (0 edit, 1 delete, 2 quantity). */
	private static void menu(MenuActivity m, ListView list, int row, int entry) {
		// A null view is enough for the item listener. Idling the main looper lets cart_menu be
		// shown before it is looked up, and the second idle lets the chosen entry act.
		list.performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
		View d = dialog(m, "cart_menu").getDialog().getWindow().getDecorView();
		((ListView) ((ViewGroup) d.findViewById(R.id.content)).getChildAt(0)).performItemClick(null, entry, entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void itemsQuantityEditDeleteAndCheckout() throws Exception {
		GCMRegistrar.register(mContext, mContext.getString(R.string.gcm_sender_id));
		selectStore(1);
		// Line one is product 101 with the pairs (11, 112) and (13, 131); line two is product 106
		// with no options.
		add(1, 101, 11, 112, 13, 131);
		add(1, 106);
		final MenuActivity m = Robolectric.buildActivity(MenuActivity.class).setup().get();
		final View root = m.getSupportFragmentManager().findFragmentByTag("cart").getView();
		final ListView list = (ListView) root.findViewById(R.id.cartList);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("$17.25", text(root, R.id.total_price));
		assertEquals("qty: 1", line(list, 0, 3, R.id.name));
		// Row 0 has the product, two options and the quantity, so the quantity line is child 3.
		assertEquals("$16.00", line(list, 0, 3, R.id.price));

		// The quantity never goes below 1.
		menu(m, list, 0, 2);
		View q = dialog(m, "dialog_quantity").getDialog().getWindow().getDecorView();
		// Decrease at quantity 1 leaves 1; the two increases then make 3, and the positive button
		// sends it.
		q.findViewById(R.id.action_decrease).performClick();
		assertEquals("1", text(q, R.id.value));
		q.findViewById(R.id.action_increase).performClick();
		q.findViewById(R.id.action_increase).performClick();
		q.findViewWithTag("POSITIVE_BUTTON").performClick();
		// The total rises from $17.25 to $49.25, which is $32.00, or two more of row 0's $16.00.
		waitFor(() -> text(root, R.id.total_price).equals("$49.25"));
		assertEquals("qty: 3", line(list, 0, 3, R.id.name));

		menu(m, list, 0, 0);
		Intent edit = shadowOf(m).getNextStartedActivity();
		assertEquals(EditItemActivity.class.getName(), edit.getComponent().getClassName());
		// The edit screen gets the cart line as JSON in the item extra, and the product name
		// survives the round trip.
		assertEquals("Margherita", CartModel.CartItem.fromString(edit.getStringExtra("item"), CartModel.CartItem.class).getProduct().getName());

		storeOpen(true);
		// With every day open round the clock, checkout starts CheckoutActivity.
		root.findViewById(R.id.action_checkout).performClick();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(m).getNextStartedActivity()) != null);
		assertEquals(CheckoutActivity.class.getName(), next[0].getComponent().getClassName());
		storeOpen(false);
		root.findViewById(R.id.action_checkout).performClick();
		waitFor(() -> dialog(m, "store_error_dialog") != null);
		assertEquals("Store Closed", text(dialog(m, "store_error_dialog").getDialog().getWindow().getDecorView(), R.id.title));
		// A closed store shows the error dialog and starts no activity.
		assertEquals(null, shadowOf(m).getNextStartedActivity());

		// Entry 1 deletes. After the first delete, checkout stays visible; after the last, the
		// empty view shows and checkout hides.
		menu(m, list, 1, 1);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, root.findViewById(R.id.action_checkout).getVisibility());
		menu(m, list, 0, 1);
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, root.findViewById(R.id.empty_cart).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.action_checkout).getVisibility());
	}
}
