/*
 * Tests store hours and the store locator screen, reaching the stub server's store records and the
 * map's markers by reflection. get reads a named declared field of an object, or a static field
 * when given a Class; serverStore, marker and hue build on it. openAt shifts the default time zone
 * so the clock shows a chosen hour, then puts the old zone back. The locator test checks marker
 * hues, the details dialog, dialing, directions once a position is known, and that choosing a
 * store empties the cart.
 */
package com.garrolia.views.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.garrolia.AppTestCase;
import com.garrolia.R;
import com.garrolia.controllers.local.Cart;
import com.garrolia.controllers.local.Menu;
import com.garrolia.models.StoreModel;
import com.garrolia.models.cart.CartModel;

import stubserver.StubServer;

public class LocatorActivityTest extends AppTestCase {

	/** A field of an object, read the way a test reads what a stand-in was given. */
	public static Object get(Object o, String name) throws Exception {
		// getDeclaredField looks only at that exact class, so an inherited field is not found and
		// NoSuchFieldException is thrown.
		Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		// A null receiver reads a static field.
		return f.get(o instanceof Class ? null : o);
	}

	/** The stub server's own record of a store. */
	public static JsonObject serverStore(int id) throws Exception {
		// Reads the running instance's mStores array, and returns null if no store has the id.
		for (Object s : (JsonArray) get(get(StubServer.class, "sRunning"), "mStores")) {
			if (((JsonObject) s).get("id").getAsInt() == id) return (JsonObject) s;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Marker marker(LocatorActivity a, String name) throws Exception {
		for (Marker m : (List<Marker>) get(a.getMap(), "mMarkers")) {
			// The first marker whose snippet contains the name is returned, so the name should not
			// be part of another store's snippet.
			if (m.getSnippet().contains(name)) return m;
		}
		return null;
	}

	private static float hue(Marker m) throws Exception {
		// Follows the marker's options to their icon and reads its hue.
		return (Float) get(get(get(m, "mOptions"), "mIcon"), "mHue");
	}

	/** Taps the store's marker and returns the details dialog's view. */
	private static View details(LocatorActivity a, String name) throws Exception {
		// Idling before the tap flushes pending map work, and idling after it lets the store
		// dialog show before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		a.onMarkerClick(marker(a, name));
		shadowOf(Looper.getMainLooper()).idle();
		return dialog(a, "store_dialog").getDialog().getWindow().getDecorView();
	}

	@Test
	public void hoursOpeningAtNoonReadPM() {
		StoreModel.DayModel day = StoreModel.DayModel.fromString("{\"open\":\"12:00\",\"close\":\"22:00\"}", StoreModel.DayModel.class);
		// An opening at 12:00 reads as PM.
		assertEquals("12:00PM - 10:00PM", day.getFormattedDay());
	}

	/** Whether the day's hours hold the time now, with the clock's hour set through the time zone. */
	private static boolean openAt(int hour, String open, String close) {
		TimeZone zone = TimeZone.getDefault();
		// Minutes to add to UTC so the clock reads hour:00, kept within 0 to 1439. At 10:30 UTC
		// (630) with hour 8 (480): (480 − 630) % 1440 = −150, + 1440 = 1290, % 1440 = 1290.
		long offset = ((hour * 60 - System.currentTimeMillis() / 60000 % 1440) % 1440 + 1440) % 1440;
		// Offsets of 720 or more become negative, so 1290 turns into −150 minutes and the zone
		// stays within 12 hours; the minutes are then made milliseconds.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset < 720 ? offset : offset - 1440) * 60000, "local"));
		try {
			return StoreModel.DayModel.fromString("{\"open\":\"" + open + "\",\"close\":\"" + close + "\"}",
					StoreModel.DayModel.class).isOpen();
		} finally {
			// The old default zone comes back even if parsing throws, so later code keeps the real
			// zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void hoursOpeningAtNoonOrClosingAfterMidnightAreOpenWhenTheyShouldBe() {
		// 8:00 is before a noon opening, while 13:00 falls inside it.
		assertFalse(openAt(8, "12:00", "23:00"));
		assertTrue(openAt(13, "12:00", "23:00"));
		// For hours crossing midnight, 01:00 and 20:00 fall inside 18:00 to 02:00, and 03:00 is
		// after it.
		assertTrue(openAt(1, "18:00", "02:00"));
		assertTrue(openAt(20, "18:00", "02:00"));
		assertFalse(openAt(3, "18:00", "02:00"));
	}

	@Test
	public void markersDetailsCallDirectionsAndSelect() throws Exception {
		// Store 2 is marked as not taking part on the server before the screen loads.
		serverStore(2).addProperty("isParticipating", false);
		Cart cart = new Cart(mContext);
		// A stored cart with one line lets the final step see it emptied.
		cart.setCart(CartModel.fromString("{\"store_id\":1,\"items\":[{\"id\":7,\"quantity\":1,\"product\":{\"name\":\"Water\"}}]}", CartModel.class));
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled but has no position yet, so the first directions tap
		// finds none.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		final LocatorActivity a = Robolectric.buildActivity(LocatorActivity.class).setup().get();
		// The locator shows a warning dialog as soon as it opens.
		View warning = dialog(a, "warning_dialog").getDialog().getWindow().getDecorView();
		assertEquals("Select a Location", text(warning, R.id.title));
		waitFor(() -> marker(a, "Westside") != null && marker(a, "Downtown") != null);
		// The participating store's marker has hue 120, and the other store's has hue 0.
		assertEquals(120f, hue(marker(a, "Downtown")), 0);
		assertEquals(0f, hue(marker(a, "Westside")), 0);

		// A store that does not take part can be called but not selected.
		View d = details(a, "Westside");
		assertEquals("Westside", text(d, R.id.title));
		assertEquals("555-0200", text(d, R.id.phone));
		assertTrue(text(d, R.id.address).contains("2500 West Ave"));
		assertEquals("Doesn't Accept Pickup", text(d, R.id.pickup));
		assertEquals("Has Delivery", text(d, R.id.delivery));
		assertEquals("Closed", text(d, R.id.hours_sunday));
		assertEquals("11:00AM - 10:00PM", text(d, R.id.hours_monday));
		// There is no select button for a store that doesn't take part; the neutral button starts
		// a dial intent for its phone number.
		assertEquals(View.GONE, d.findViewWithTag("POSITIVE_BUTTON").getVisibility());
		d.findViewWithTag("NEUTRAL_BUTTON").performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:555-0200", call.getDataString());

		// Directions need the device's position.
		details(a, "Downtown").findViewWithTag("NEGATIVE_BUTTON").performClick();
		assertEquals("Could not find your location", ShadowToast.getTextOfLatestToast());
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.75);
		here.setLongitude(-89.6);
		// Once a network position arrives, directions open a map view from here to the store.
		shadowOf(lm).simulateLocation(here);
		details(a, "Downtown").findViewWithTag("NEGATIVE_BUTTON").performClick();
		Intent directions = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		assertEquals("http://maps.google.com/maps?saddr=39.75,-89.6&daddr=39.799,-89.644", directions.getDataString());

		details(a, "Downtown").findViewWithTag("POSITIVE_BUTTON").performClick();
		// Selecting saves the store as current, empties the cart and finishes with RESULT_OK.
		assertEquals("Downtown", new Menu(mContext).getCurrentStore().getName());
		assertEquals(0, new Cart(mContext).getCart().getItems().size());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}
}
