/*
 * Drives push messages end to end: a manager request to the stub server changes an order's state,
 * or a new order is placed, and the test waits for the started services, the open order screens
 * and the notification manager to reflect it. The helpers from StoreOrdersActivityTest place
 * orders and make signed requests. firstRowState and the activity's state view are polled through
 * waitFor, and notifications() reads what the app posted. Notification sound and vibration follow
 * the stored settings, switched either through the settings screen or by writing the preferences
 * directly.
 */
package com.garrolia;

import static com.garrolia.views.merchant.StoreOrdersActivityTest.MANAGER;
import static com.garrolia.views.merchant.StoreOrdersActivityTest.call;
import static com.garrolia.views.merchant.StoreOrdersActivityTest.placeOrder;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.garrolia.controllers.local.Cart;
import com.garrolia.views.merchant.StoreOrdersActivity;
import com.garrolia.views.merchant.ViewStoreOrderActivity;
import com.garrolia.views.order.MyOrdersActivity;
import com.garrolia.views.order.ViewMyOrderActivity;
import com.garrolia.views.promotion.CouponActivity;
import com.garrolia.views.settings.DeviceSettingsActivity;

public class BaseGCMIntentServiceTest extends AppTestCase {

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static String firstRowState(Activity activity, int list) {
		ListView view = (ListView) activity.findViewById(list);
		// An empty list gives "" instead of throwing, so a waitFor condition just stays false
		// until the first row arrives. The row is built fresh with no convert view to read its
		// state text.
		return view.getAdapter().getCount() == 0 ? "" : text(view.getAdapter().getView(0, null, view), R.id.state);
	}

	private <T extends Activity> T open(Class<T> type, int orderId) {
		// setup() creates, starts and resumes the screen; the order id and store 1 are passed as
		// intent extras.
		return Robolectric.buildActivity(type, new Intent(mContext, type).putExtra("order_id", orderId).putExtra("store_id", 1)).setup().get();
	}

	private void move(int id, String action) throws Exception {
		call(mContext, MANAGER, "PUT", "/stores/1/orders/" + id + "/" + action, null);
	}

	@Test
	public void aStateChangeRefreshesTheCustomersOrderScreensAndNotifiesAsTheSettingsSay() throws Exception {
		GCMRegistrar.register(mContext);
		final int id = placeOrder(mContext, true, "");
		signIn("customer@example.com", "customer1");
		selectStore(1);
		DeviceSettingsActivity settings = Robolectric.buildActivity(DeviceSettingsActivity.class).setup().get();
		ListView prefs = (ListView) settings.findViewById(R.id.list);
		// Clicks the first two rows of the settings list; the confirmation notification below is
		// then expected to carry the default sound and the vibration pattern.
		prefs.performItemClick(null, 0, 0);
		prefs.performItemClick(null, 1, 1);

		final MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		final ViewMyOrderActivity order = open(ViewMyOrderActivity.class, id);
		// Both screens must show the order as placed before the state changes, so the later wait
		// proves a refresh rather than a first load.
		waitFor(() -> firstRowState(orders, R.id.listview).equals("Placed") && text(order, R.id.state).equals("Placed"));

		move(id, "confirm");
		waitFor(() -> firstRowState(orders, R.id.listview).equals("Confirmed") && text(order, R.id.state).equals("Confirmed"));
		waitFor(() -> notifications().size() == 1);
		Notification n = notifications().getAllNotifications().get(0);
		assertEquals("Downtown", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your order " + id + " is confirmed", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
		// Alternating off and on durations in milliseconds, as Android reads Notification.vibrate.
		assertArrayEquals(new long[] {150, 150, 150, 150}, n.vibrate);
		assertEquals(MyOrdersActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aNewOrderReachesTheStaffScreensAndNotifiesOnlyWhenSwitchedOn() throws Exception {
		GCMRegistrar.register(mContext);
		signIn("manager@example.com", "manager1");
		selectStore(1);
		final StoreOrdersActivity orders = Robolectric.buildActivity(StoreOrdersActivity.class).setup().get();
		final int id = placeOrder(mContext, false, "");
		// Matched by prefix rather than equality, unlike the customer's screens.
		waitFor(() -> firstRowState(orders, R.id.listview).startsWith("Placed"));
		assertEquals(0, notifications().size());

		// A change of state refreshes the open screens without a notification.
		mContext.getSharedPreferences("settings", 0).edit().putBoolean("merchant_order_notification", true)
				.putBoolean("merchant_order_vibrate", true).commit();
		final ViewStoreOrderActivity order = open(ViewStoreOrderActivity.class, id);
		move(id, "confirm");
		waitFor(() -> firstRowState(orders, R.id.listview).startsWith("Confirmed") && text(order, R.id.state).equals("Confirmed"));
		assertEquals(0, notifications().size());

		final int next = placeOrder(mContext, true, "");
		// The list must hold both orders, so the wait covers the refresh as well as the
		// notification.
		waitFor(() -> notifications().size() == 1 && ((ListView) orders.findViewById(R.id.listview)).getAdapter().getCount() == 2);
		Notification n = notifications().getAllNotifications().get(0);
		assertEquals("New order " + next, n.extras.getString(Notification.EXTRA_TEXT));
		// No sound, as only the notification and vibrate settings were switched on.
		assertNull(n.sound);
		assertArrayEquals(new long[] {150, 150, 150, 150}, n.vibrate);
		assertEquals(StoreOrdersActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void registrationRefreshesTheCart() throws Exception {
		selectStore(1);
		GCMRegistrar.register(mContext);
		Robolectric.buildActivity(CouponActivity.class).setup();
		final Cart cart = new Cart(mContext);
		assertEquals(0, cart.getCart().getStoreId());

		// The registration reaches the app's GCMIntentService as the harness runs the started service.
		waitFor(() -> cart.getCart().getStoreId() == 1);
	}
}
