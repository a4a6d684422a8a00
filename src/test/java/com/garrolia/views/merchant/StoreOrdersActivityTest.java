package com.garrolia.views.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrolia.AppTestCase;
import com.garrolia.R;
import com.garrolia.helpers.ISO8601;
import com.garrolia.helpers.Section;

public class StoreOrdersActivityTest extends AppTestCase {

	public static final String CUSTOMER = "customer@example.com:customer1";
	public static final String MANAGER = "manager@example.com:manager1";

	/** Sends one request to the stub server as the given user and returns the JSON reply. */
	public static JsonObject call(Context context, String user, String method, String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(context.getString(R.string.url_v1_base) + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes()));
		c.setRequestProperty("X-Request-Id", "other-device");
		if (json != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** The customer places an order of two waters at store 1 from another device; returns its id. */
	public static int placeOrder(Context context, boolean pickup, String notes) throws Exception {
		call(context, CUSTOMER, "POST", "/stores/1/cart/items", "{\"product_id\":106,\"quantity\":2}");
		int id = call(context, CUSTOMER, "POST", "/stores/1/orders", null).get("id").getAsInt();
		String order = "/stores/1/orders/" + id;
		call(context, CUSTOMER, "PUT", order, "{\"notes\":\"" + notes + "\"}");
		call(context, CUSTOMER, "POST", order + "/shipping_address", pickup
				? "{\"street_1\":\"100 Main St\",\"city\":\"Springfield\",\"postal_code\":\"62701\"}"
				: "{\"street_1\":\"12 Oak St\",\"city\":\"Springfield\",\"region\":\"IL\",\"postal_code\":\"62702\"}");
		call(context, CUSTOMER, "POST", order + "/payment", "{\"type\":\"CashPayment\"}");
		call(context, CUSTOMER, "PUT", order + "/place", null);
		return id;
	}

	private static String state(Context context, int id) throws Exception {
		return call(context, MANAGER, "GET", "/stores/1/orders/" + id, null).get("state").getAsString();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static ListView openList() {
		return (ListView) CurrentStoreOrdersFragment.getInstance().getView().findViewById(R.id.listview);
	}

	private StoreOrdersActivity start() throws Exception {
		GCMRegistrar.register(mContext, mContext.getString(R.string.gcm_sender_id));
		signIn("manager@example.com", "manager1");
		selectStore(1);
		return Robolectric.buildActivity(StoreOrdersActivity.class).setup().get();
	}

	/** Taps the row's state button, picking the ETA row when asked, and waits for the server. */
	private void advance(StoreOrdersActivity activity, int id, String to, int eta) throws Exception {
		ListView list = openList();
		int position = 0;
		while (((StoreOrdersAdapter) list.getAdapter()).getItem(position).getId() != id) position++;
		row(list, position).findViewById(R.id.action_change_state).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		if (dialog(activity, "eta_menu") != null) {
			list = find(dialog(activity, "eta_menu").getDialog().getWindow().getDecorView());
			list.performItemClick(row(list, eta), eta, eta);
		}
		assertEquals(View.VISIBLE, row(openList(), position).findViewById(R.id.loading).getVisibility());
		waitFor(() -> state(mContext, id).equals(to));
	}

	private static ListView find(View view) {
		if (view instanceof ListView) return (ListView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void ordersMoveThroughTheirStatesIntoTheClosedTabAndOpenTheirDetails() throws Exception {
		final int pickup = placeOrder(mContext, true, "Ring twice");
		final int delivery = placeOrder(mContext, false, "");
		final StoreOrdersActivity activity = start();
		waitFor(() -> openList().getAdapter().getCount() == 2);

		View first = row(openList(), 0);
		assertEquals("Carl Customer", text(first, R.id.user_name));
		assertTrue(text(first, R.id.state).startsWith("Placed: "));
		assertEquals("Set Confirmed", text(first, R.id.action_change_state));

		// Confirm asks for an estimated time; the server's push after each change refreshes the row.
		String[] states = {"confirmed", "available", "delivered", "closed"};
		String[] next = {"Set Ready", "Set Delivered", "Set Closed"};
		for (int i = 0; i < 4; i++) {
			advance(activity, pickup, states[i], 2);
			if (i < 3) {
				final String label = next[i];
				waitFor(() -> text(row(openList(), 0), R.id.action_change_state).equals(label));
				assertEquals(View.GONE, row(openList(), 0).findViewById(R.id.loading).getVisibility());
			}
		}
		assertEquals("15 minutes", call(mContext, MANAGER, "GET", "/stores/1/orders/" + pickup, null)
				.get("merchant_notes").getAsString());

		// Closed: it leaves the open tab and heads today's section of the closed tab.
		waitFor(() -> openList().getAdapter().getCount() == 1);
		assertEquals(delivery, (int) ((StoreOrdersAdapter) openList().getAdapter()).getItem(0).getId());
		activity.onPageSelected(1);
		final ListView closed = find(ClosedStoreOrdersFragment.getInstance().getView());
		waitFor(() -> closed.getAdapter().getCount() >= 3);
		assertEquals(ISO8601.getOrderSectionDate(0), ((Section) closed.getAdapter().getItem(0)).caption);
		assertEquals(pickup, (int) ((com.garrolia.models.order.SimpleOrderModel) closed.getAdapter().getItem(1)).getId());
		assertEquals(ISO8601.getOrderSectionDate(1), ((Section) closed.getAdapter().getItem(2)).caption);

		// A tap opens the order's details.
		openList().performItemClick(row(openList(), 0), 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewStoreOrderActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(delivery, intent.getIntExtra("order_id", 0));
		final ViewStoreOrderActivity details = Robolectric.buildActivity(ViewStoreOrderActivity.class, intent).setup().get();
		waitFor(() -> text(details, R.id.customer_name).length() > 0);
		assertEquals("555-0102", text(details, R.id.customer_phone));
		assertEquals("Placed", text(details, R.id.state));
		assertEquals("Cash", text(details, R.id.payment_type));
		assertEquals("Delivery", text(details, R.id.delivery_type));
		assertTrue(text(details, R.id.address).contains("12 Oak St"));

		// A refresh of an order the server does not have changes no rows.
		activity.getOrders(9999);
		waitFor(() -> dialog(activity, "error_dialog") != null);
		assertEquals(1, openList().getAdapter().getCount());
		for (int i = 0; i < closed.getAdapter().getCount() - closed.getFooterViewsCount(); i++) assertNotNull(closed.getAdapter().getItem(i));
	}

	@Test
	public void signedOutTheScreenCloses() throws Exception {
		selectStore(1);
		assertTrue(Robolectric.buildActivity(StoreOrdersActivity.class).setup().get().isFinishing());
	}

	@Test
	public void confirmingPrintsTheReceiptOnTheStorePrinter() throws Exception {
		final int id = placeOrder(mContext, false, "No onions");
		mContext.getSharedPreferences("settings", 0).edit().putBoolean("merchant_printer_confirm", true)
				.putString("merchant_printer_name", "TCP:127.0.0.1").commit();
		final ByteArrayOutputStream job = new ByteArrayOutputStream();
		try (ServerSocket printer = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread reader = new Thread(() -> {
				try (Socket s = printer.accept()) {
					s.getInputStream().transferTo(job);
				} catch (Exception e) {
				}
			});
			reader.start();
			StoreOrdersActivity activity = start();
			waitFor(() -> openList().getAdapter().getCount() == 1);
			// Row 0 of the ETA list sends no estimate.
			advance(activity, id, "confirmed", 0);
			waitFor(() -> !reader.isAlive());
		}
		assertNull(call(mContext, MANAGER, "GET", "/stores/1/orders/" + id, null).get("merchant_notes"));
		String text = new String(job.toByteArray(), StandardCharsets.ISO_8859_1);
		assertTrue(text.startsWith("\u001b*rA"));
		assertTrue(text.endsWith("\u001b*rB"));
		// Raster lines of the printer's 576 dots: 'b', 72, 0, then 72 bytes each.
		int start = text.indexOf("b\u0048\u0000");
		assertTrue(start > 0);
		int end = text.lastIndexOf("\u001b\u000c\u0004");
		assertEquals(0, (end - start) % 75);
		assertTrue((end - start) / 75 > 10);
	}
}
