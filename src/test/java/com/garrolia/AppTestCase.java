/*
 * Base for app tests that need the server and clean process state: before each test it nulls the
 * static caches of the listed classes, takes the Robolectric application as mContext and starts
 * the stub server, and after each test it stops the server. Subclasses drive the app's own request
 * classes and then call waitFor, which idles the main looper and runs started services until their
 * condition holds. selectStore, loadStores and signIn build on that to put the app in a known
 * state, while dialog and text read views back.
 */
package com.garrolia;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.garrolia.controllers.local.Credentials;
import com.garrolia.controllers.local.Menu;
import com.garrolia.controllers.local.Stores;
import com.garrolia.controllers.local.User;
import com.garrolia.models.StoreModel;
import com.garrolia.models.UserModel;

import stubserver.StubServer;

/**
 * Runs each test against a fresh stub API server on the port the setting url_v1_base names, with the app's
 * static caches cleared, as on a freshly installed device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Classes whose static fields cache state between tests; each must exist, because
	 * Class.forName fails the setup for a missing name.
	 */
	private static final String[] STATIC_HOLDERS = {
		"com.garrolia.controllers.local.Cart", "com.garrolia.controllers.local.Credentials",
		"com.garrolia.controllers.local.Menu", "com.garrolia.controllers.local.Order",
		"com.garrolia.controllers.local.Stores", "com.garrolia.controllers.local.User",
		"com.garrolia.views.BaseActivity", "com.garrolia.views.merchant.StoreOrdersActivity",
		"com.garrolia.views.merchant.CurrentStoreOrdersFragment",
		"com.garrolia.views.merchant.ClosedStoreOrdersFragment",
		"com.garrolia.views.merchant.ViewStoreOrderActivity",
		"com.garrolia.views.order.MyOrdersActivity", "com.garrolia.views.order.ViewMyOrderActivity" };

	protected Context mContext;

	@Before
	public void startServer() throws Exception {
		for (String name : STATIC_HOLDERS) {
			for (Field field : Class.forName(name).getDeclaredFields()) {
				// Only static, non-final, reference-typed fields are reset to null. Finals cannot
				// be set this way and primitive fields cannot take null, so a static counter or
				// flag keeps its value from the previous test.
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
						&& !field.getType().isPrimitive()) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		mContext = RuntimeEnvironment.getApplication();
		// Uri.getPort gives -1 when the URL names no port, so the setting needs an explicit one.
		StubServer.start(Uri.parse(mContext.getString(R.string.url_v1_base)).getPort());
	}

	@After
	public void stopServer() {
		StubServer.stop();
	}

	/**
	 * Runs the main looper until the condition holds, as the app's requests finish on it, and runs
	 * each service the app started, as the device would (Robolectric only records them).
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for at most 15 s; a condition that never holds fails the test with an
		// AssertionError rather than hanging.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			Intent service;
			// Drains the queue fully, so a service started from another service's startCommand
			// also runs before the condition is checked again.
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
						.create().startCommand(0, 1);
			}
		}
	}

	/** The current store, chosen the way the locator does, from the server's stores. */
	protected StoreModel selectStore(int id) throws Exception {
		final StoreModel[] found = new StoreModel[1];
		for (StoreModel store : loadStores()) {
			// If no store has the id, null is passed to setCurrentStore and returned; with a
			// duplicate id, the last match is kept.
			if (store.getId() == id) found[0] = store;
		}
		new Menu(mContext).setCurrentStore(found[0]);
		return found[0];
	}

	protected StoreModel[] loadStores() throws Exception {
		final Stores stores = new Stores(mContext);
		if (stores.getStores().length == 0) {
			new com.garrolia.controllers.web.location.GetStoresRest(mContext, null).execute();
			waitFor(() -> stores.getStores().length > 0);
		}
		return stores.getStores();
	}

	/** Signs in through the app's own LoginRest and waits for the user to load. */
	protected UserModel signIn(String email, String password) throws Exception {
		new Credentials(mContext).setCredentials(email, password);
		final User user = new User(mContext);
		new com.garrolia.controllers.web.user.LoginRest(mContext, null).execute();
		waitFor(() -> user.getUser() != null && user.getUser().getId() != 0);
		return user.getUser();
	}

	protected static DialogFragment dialog(FragmentActivity activity, String tag) {
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}
}
