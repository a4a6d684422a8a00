/*
 * Tests of the customer's order list and order detail screens, built on OrderTestCase helpers that
 * sign in, choose a store and place orders. The first test places a cash order to the store's own
 * address and then a card order to the user's first saved address. It checks that the list shows
 * the newest order first and that a tap opens ViewMyOrderActivity with the order and store ids. It
 * also checks that the detail screen reloads only for a push about its own order, and that the
 * list reloads and clears its static instance on stop. The second test covers the redirect to
 * login when signed out and the empty state.
 */
package com.garrolia.views.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrolia.R;
import com.garrolia.controllers.web.order.UpdateOrderRest;
import com.garrolia.models.StoreModel;
import com.garrolia.models.UserModel;
import com.garrolia.models.order.OrderModel;
import com.garrolia.models.order.SimpleOrderModel;
import com.garrolia.views.user.LoginActivity;

public class MyOrdersActivityTest extends OrderTestCase {

	private static View row(ListView list, int position) {
		// Each call renders a fresh row view, so the assertions see current data and not a
		// recycled view.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listsOrdersNewestFirstAndShowsTheDetailsOfOne() throws Exception {
		UserModel user = signInCustomer();
		StoreModel store = selectStore(1);
		placeOrder(store.getAddress(), new SimpleOrderModel.PaymentModel("CashPayment"));
		OrderModel delivered = placeOrder(user.getAddresses().get(0), new SimpleOrderModel.PaymentModel(user.getCreditCards()[0]));

		ActivityController<MyOrdersActivity> controller = Robolectric.buildActivity(MyOrdersActivity.class).setup();
		MyOrdersActivity orders = controller.get();
		ListView list = (ListView) orders.findViewById(R.id.listview);
		// Loading is asynchronous, so the test polls; row 0 is the card order, which was placed
		// last.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View first = row(list, 0);
		assertEquals("Downtown", text(first, R.id.store_name));
		assertEquals("Placed", text(first, R.id.state));
		// The Placed state is drawn in this fixed opaque ARGB colour.
		assertEquals(0xffdf0000, ((TextView) first.findViewById(R.id.state)).getCurrentTextColor());
		assertEquals("$6.20", text(first, R.id.total)); // 2.50 + 0.20 tax + 3.50 delivery
		assertEquals(View.GONE, orders.findViewById(R.id.empty_orders).getVisibility());

		list.performItemClick(first, 0, 0);
		Intent next = shadowOf(orders).getNextStartedActivity();
		assertEquals(ViewMyOrderActivity.class.getName(), next.getComponent().getClassName());
		// The intent carries the order id and store id 1 as int extras.
		assertEquals((int) delivered.getId(), next.getIntExtra("order_id", 0));
		assertEquals(1, next.getIntExtra("store_id", 0));

		ViewMyOrderActivity view = Robolectric.buildActivity(ViewMyOrderActivity.class, next).setup().get();
		waitIdle(view);
		assertEquals("Placed", text(view, R.id.state));
		assertEquals("Card", text(view, R.id.payment_type));
		assertEquals("Delivery", text(view, R.id.delivery_type));
		assertTrue(text(view, R.id.address).startsWith("12 Oak St"));
		ListView items = (ListView) view.findViewById(R.id.list);
		int last = items.getAdapter().getCount() - 1; // details, the item, (notes,) totals
		ViewGroup totals = (ViewGroup) row(items, last);
		// The totals row is a ViewGroup of price lines; child 1 holds the 3.50 delivery fee that
		// the listed total includes.
		assertEquals("$3.50", text(totals.getChildAt(1), R.id.price));

		// A push for the order reloads it; one for another order is ignored.
		delivered.setTip(2);
		Done done = new Done();
		// The tip is changed on the server and the test waits for it before simulating a push, so
		// a reload has new data to show.
		new UpdateOrderRest(mContext, done, delivered).execute();
		await(done);
		// A push for another id must not start a reload, so the status view stays hidden. The
		// matching id reloads the details, and the totals then show the 2.00 tip.
		ViewMyOrderActivity.getInstance().getOrders(delivered.getId() + 1);
		assertEquals(View.GONE, view.findViewById(R.id.status).getVisibility());
		ViewMyOrderActivity.getInstance().getOrders(delivered.getId());
		waitIdle(view);
		assertEquals("$2.00", text(((ViewGroup) row(items, last)).getChildAt(3), R.id.price));

		placeOrder(store.getAddress(), new SimpleOrderModel.PaymentModel("CashPayment"));
		MyOrdersActivity.getInstance().getOrders();
		waitFor(() -> list.getAdapter().getCount() == 3);

		// Stopping clears the static instance, so a later push finds no list to refresh.
		controller.stop();
		assertNull(MyOrdersActivity.getInstance());
	}

	@Test
	public void noOrdersShowsTheEmptyTextAndSignedOutOpensLogin() throws Exception {
		selectStore(1);
		MyOrdersActivity signedOut = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		// Without a signed-in user, the screen starts LoginActivity right away.
		assertEquals(LoginActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

		signIn("customer@example.com", "customer1");
		MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		waitIdle(orders);
		// With no orders, the empty text shows and the list is hidden.
		assertEquals(View.VISIBLE, orders.findViewById(R.id.empty_orders).getVisibility());
		assertEquals(View.GONE, orders.findViewById(R.id.listview).getVisibility());
	}
}
