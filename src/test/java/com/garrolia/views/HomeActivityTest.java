/*
 * Tests the start screen against the stub server: a simulated location makes it pick the closest
 * of the two stores and show the store-selected dialog, whose buttons open the locator or refresh
 * the cart for that store. Other tests check that the GCM registration id is passed to the app's
 * intent service and lets the cart load. They also check that a device too old for GCM still loads
 * the stores and clears the current-screen instance on destroy.
 */
package com.garrolia.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;
import com.garrolia.AppTestCase;
import com.garrolia.R;
import com.garrolia.controllers.local.Cart;
import com.garrolia.controllers.local.Menu;
import com.garrolia.controllers.local.Stores;
import com.garrolia.piccolaitalia.GCMIntentService;
import com.garrolia.views.location.LocatorActivity;

public class HomeActivityTest extends AppTestCase {

	private static final String DIALOG = "store_selected_dialog";

	private HomeActivity startNear(double latitude, double longitude) throws Exception {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled before the activity is built, so it is available when
		// the screen starts; the location is delivered after setup.
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		shadowOf(manager).simulateLocation(here);
		// Polls for the dialog by its tag, as it shows after the location is handled.
		waitFor(() -> dialog(home, DIALOG) != null);
		return home;
	}

	private static View dialogView(HomeActivity home) {
		// Reads the dialog's views from the root of its message view, which also holds the title
		// and the tagged buttons.
		return dialog(home, DIALOG).getDialog().findViewById(R.id.message).getRootView();
	}

	@Test
	public void startChoosesTheClosestStoreAndChangeStoreOpensTheLocator() throws Exception {
		HomeActivity home = startNear(39.78, -89.70);

		assertEquals(2, new Stores(mContext).getStores().length);
		assertEquals("Westside", new Menu(mContext).getCurrentStore().getName());
		assertEquals("Store Selected", text(dialogView(home), R.id.title));
		String message = text(dialogView(home), R.id.message);
		assertTrue(message, message.contains("Westside") && message.contains("2500 West Ave"));

		dialogView(home).findViewWithTag("NEGATIVE_BUTTON").performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LocatorActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void yesRefreshesTheCartOfTheChosenStore() throws Exception {
		// These coordinates pick the other store, whose id is 1.
		final HomeActivity home = startNear(39.80, -89.64);
		assertEquals("Downtown", new Menu(mContext).getCurrentStore().getName());
		final Cart cart = new Cart(mContext);
		assertEquals(0, cart.getCart().getStoreId());

		dialogView(home).findViewWithTag("POSITIVE_BUTTON").performClick();
		waitFor(() -> cart.getCart().getStoreId() == 1);
		// The dialog is gone from the fragment manager once the positive button is handled.
		assertEquals(null, dialog(home, DIALOG));
	}

	@Test
	public void registrationIdReachesTheServiceAndIdentifiesTheCart() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		String id = GCMRegistrar.getRegistrationId(home);
		// The id exists as soon as the screen is set up, and the first started service carries it
		// as registration_id.
		assertFalse(id.isEmpty());
		Intent registration = shadowOf(home.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		assertEquals(id, registration.getStringExtra("registration_id"));

		// The server keeps a cart per X-Request-Id and refuses a request without one.
		selectStore(1);
		final Cart cart = new Cart(mContext);
		home.updateCart(false);
		waitFor(() -> cart.getCart().getStoreId() == 1);
	}

	@Test
	public void aDeviceWithoutPushMessagesStillStarts() throws Exception {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is lowered only for create() and restored in finally, so later lifecycle steps
		// and other tests see the real value.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 7); // GCM needs API 8
		ActivityController<HomeActivity> home;
		try {
			home = Robolectric.buildActivity(HomeActivity.class).create();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		home.start().resume();
		// No registration happens, yet the stores still load.
		assertTrue(GCMRegistrar.getRegistrationId(home.get()).isEmpty());
		waitFor(() -> new Stores(mContext).getStores().length == 2);

		// Once destroyed, the screen is no longer the current one.
		assertSame(home.get(), BaseActivity.getInstance());
		home.pause().stop().destroy();
		assertNull(BaseActivity.getInstance());
	}
}
