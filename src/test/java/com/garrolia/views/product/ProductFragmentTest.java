/*
 * Drives the product screen inside MenuActivity. It opens a product, reads its option groups from
 * the sectioned list, and changes choices through the option and modifier dialogs. It checks the
 * running total, the invalid-selection error, and what adding to the cart leaves behind. The
 * static helpers are shared with EditItemActivityTest. options must be called again after every
 * dialog, because it idles the main looper and waits for the list to reload before any row or
 * total is read. row and rowView take list positions, which count the list's own header rows.
 */
package com.garrolia.views.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.garrolia.AppTestCase;
import com.garrolia.R;
import com.garrolia.controllers.local.Cart;
import com.garrolia.models.menu.CatalogModel;
import com.garrolia.models.menu.ProductModel;
import com.garrolia.views.cart.ViewCartFragment;
import com.garrolia.views.menu.MenuActivity;

public class ProductFragmentTest extends AppTestCase {

	/**
	 * Runs before every test, so each one starts registered and with store 1 selected before the
	 * menu loads.
	 */
	@Before
	public void register() throws Exception {
		GCMRegistrar.register(mContext, mContext.getString(R.string.gcm_sender_id));
		selectStore(1);
	}

	/** The product screen's list once its option groups have loaded and been priced. */
	static ListView options(final FragmentActivity a) throws Exception {
		// Runs pending main-thread work first, so a closed dialog's result has reached the
		// fragment before the loading check.
		shadowOf(Looper.getMainLooper()).idle();
		final View root = a.getSupportFragmentManager().findFragmentByTag("product_info").getView();
		// A count of 1 would be only the first row. The wait therefore needs the spinner gone and
		// at least one more row present.
		waitFor(() -> root.findViewById(R.id.loading).getVisibility() == View.GONE
				&& ((ListView) root.findViewById(R.id.listview)).getAdapter().getCount() > 1);
		return (ListView) root.findViewById(R.id.listview);
	}

	/** The list position of a group's header row or of a chosen value's row. */
	static int row(ListView list, String name) {
		// The list wraps the sectioned adapter in a HeaderViewListAdapter. The wrapped adapter's
		// getItem takes list positions, as SectionedProductAdapterTest shows, so p is used
		// unchanged on both.
		SectionedProductAdapter adapter = (SectionedProductAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int p = list.getHeaderViewsCount(); p < list.getAdapter().getCount(); p++) {
			Object item = adapter.getItem(p);
			// Header rows hold a ProductSection whose caption is the group name. Every other row
			// is expected to be an OptionModel value.
			String n = item instanceof SectionedProductAdapter.ProductSection ? ((SectionedProductAdapter.ProductSection) item).caption
					: ((ProductModel.OptionModel) item).getName();
			if (n.equals(name)) return p;
		}
		// Returns -1 when no row has that name; the edit test relies on this to show a default
		// value is absent.
		return -1;
	}

	static View rowView(ListView list, String name) {
		return list.getAdapter().getView(row(list, name), null, list);
	}

	static View dialogView(FragmentActivity a, String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		// Idles the main looper first so a dialog requested by the last click is showing. dialog
		// returns no fragment for an unknown tag, and the chained calls then throw.
		return dialog(a, tag).getDialog().getWindow().getDecorView();
	}

	/** Taps the given rows of a dialog's list, then its positive button. */
	static void choose(FragmentActivity a, String tag, int... rows) {
		View d = dialogView(a, tag);
		ListView list = (ListView) ((ViewGroup) d.findViewById(R.id.content)).getChildAt(0);
		// Rows are tapped with a null view and only their position, in the order given, before the
		// positive button confirms them.
		for (int r : rows) list.performItemClick(null, r, r);
		d.findViewWithTag("POSITIVE_BUTTON").performClick();
	}

	static String total(FragmentActivity a) {
		return text(a.getSupportFragmentManager().findFragmentByTag("product_info").getView(), R.id.total_price);
	}

	@Test
	public void optionsModifiersPricesInvalidSelectionAndAdd() throws Exception {
		MenuActivity m = Robolectric.buildActivity(MenuActivity.class).setup().get();
		m.showProduct(CatalogModel.BaseProductModel.fromString("{\"id\":101,\"name\":\"Margherita\"}", CatalogModel.BaseProductModel.class));
		ListView list = options(m);
		assertEquals("Must choose 1", text(rowView(list, "Size"), R.id.subtitle));
		assertEquals("Choose 2 for free, up to 4", text(rowView(list, "Toppings"), R.id.subtitle));
		// Child 0 is the list's own header, which shows the product description.
		assertEquals("Tomato, mozzarella, basil", text(list.getChildAt(0), R.id.description));
		assertEquals("$12.00", total(m));

		// Mushrooms and Olives are the two free toppings, Sausage costs 2.00, half of it 1.00.
		rowView(list, "Toppings").findViewById(R.id.add).performClick();
		// Rows 0, 1 and 3 are Mushrooms, Olives and Sausage. The first two are free and Sausage
		// adds 2.00, so 12.00 becomes 14.00.
		choose(m, "options_dialog", 0, 1, 3);
		list = options(m);
		assertEquals("$14.00", total(m));
		assertEquals("$2.00", text(rowView(list, "Sausage"), R.id.price));
		assertEquals("(Edit)", text(rowView(list, "Sausage"), R.id.modifier));
		// Tapping a value row opens its modifiers dialog. Row 1 there is the left half, which
		// halves Sausage from 2.00 to 1.00, so 14.00 becomes 13.00.
		list.performItemClick(null, row(list, "Sausage"), 0);
		choose(m, "modifiers_dialog", 1);
		list = options(m);
		assertEquals("$13.00", total(m));
		assertEquals("Left half", text(rowView(list, "Sausage"), R.id.modifier));

		// No size breaks the group's minimum: the error names it and OK reopens its choices.
		rowView(list, "Size").findViewById(R.id.add).performClick();
		// Tapping row 0 removes the only chosen size, which leaves the group below its minimum of
		// 1.
		choose(m, "options_dialog", 0);
		list = options(m);
		assertEquals(View.VISIBLE, rowView(list, "Size").findViewById(R.id.error).getVisibility());
		m.findViewById(R.id.action_add_to_cart).performClick();
		// Tapping add with an invalid selection shows the error dialog tagged "DIALOG_ERROR"
		// instead of adding.
		View error = dialogView(m, "DIALOG_ERROR");
		assertEquals("Invalid Selection", text(error, R.id.title));
		assertTrue(text(error, R.id.message).contains("Size"));
		error.findViewWithTag("POSITIVE_BUTTON").performClick();
		// OK reopens the choices dialog of the group at fault, titled with that group's name.
		assertEquals("Size", text(dialogView(m, "options_dialog"), R.id.title));
		choose(m, "options_dialog", 1);
		options(m);
		// Row 1's size brings the total from 13.00 to 17.00, 4.00 more than with the default size.
		assertEquals("$17.00", total(m));

		m.findViewById(R.id.action_add_to_cart).performClick();
		final Cart cart = new Cart(mContext);
		// The add finishes in the background, so the test waits for the stored cart before
		// checking it.
		waitFor(() -> cart.getCart().getItems().size() == 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("$17.00", cart.getCart().getItems().get(0).getPrice("$"));
		assertEquals(5, cart.getCart().getItems().get(0).getOptions().size());
		// After adding, the product fragment is removed and the root categories are showing again.
		assertNull(m.getSupportFragmentManager().findFragmentByTag("product_info"));
		assertTrue(m.getSupportFragmentManager().findFragmentByTag("root_categories").isAdded());
		// The cart drawer is open (the content beneath is disabled) and lists the item.
		assertFalse(((ViewGroup) m.findViewById(R.id.drawer_view)).getChildAt(0).isEnabled());
		ViewCartFragment drawer = (ViewCartFragment) m.getSupportFragmentManager().findFragmentByTag("cart");
		assertEquals(1, ((ListView) drawer.getView().findViewById(R.id.cartList)).getAdapter().getCount());
	}
}
