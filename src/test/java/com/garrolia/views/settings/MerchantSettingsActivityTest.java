/*
 * Exercises the merchant settings screen through its preference list. Each of four switches must
 * write true to the "settings" preferences when clicked once, and a second click must turn one of
 * them off. The printer preference must list a device found by its search on port 9100 and store
 * that device's address when it is picked. A local server socket is opened on that port for the
 * search to find, and it is closed before the final check.
 */
package com.garrolia.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.garrolia.AppTestCase;
import com.garrolia.R;

public class MerchantSettingsActivityTest extends AppTestCase {

	/**
	 * Clicks the Preference with the given key using a view built by the adapter; items that are
	 * not Preferences are skipped. The error makes a misspelled key fail loudly instead of
	 * clicking nothing.
	 */
	private static Preference click(ListView list, String key) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return (Preference) item;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	@Test
	public void switchesAndTheChosenPrinterAreStoredInSettings() throws Exception {
		MerchantSettingsActivity activity = Robolectric.buildActivity(MerchantSettingsActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		SharedPreferences settings = mContext.getSharedPreferences("settings", 0);
		for (String key : new String[] {MerchantSettingsActivity.KEY_PREF_ORDER_NOTIFICATION, MerchantSettingsActivity.KEY_PREF_ORDER_SOUND,
				MerchantSettingsActivity.KEY_PREF_ORDER_VIBRATE, MerchantSettingsActivity.KEY_PREF_PRINTER_CONFIRM}) {
			click(list, key);
			// The key is the assertion message, so a failure names the switch that did not store
			// true.
			assertTrue(key, settings.getBoolean(key, false));
		}
		click(list, MerchantSettingsActivity.KEY_PREF_ORDER_SOUND);
		// The default here is true, so only a stored false passes.
		assertEquals(false, settings.getBoolean(MerchantSettingsActivity.KEY_PREF_ORDER_SOUND, true));

		// The printer list offers what the search finds on port 9100; picking one stores its port.
		try (ServerSocket printer = new ServerSocket(9100, 5, InetAddress.getByName("127.0.0.1"))) {
			// The search waits behind other background work, so it ends while the dialog is open.
			CountDownLatch busy = new CountDownLatch(1);
			// SERIAL_EXECUTOR runs one task at a time, so this blocked task holds back the printer
			// search queued behind it until countDown.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { busy.await(); } catch (InterruptedException e) { } });
			final PrinterPreference pref = (PrinterPreference) click(list, MerchantSettingsActivity.KEY_PREF_PRINTER_NAME);
			busy.countDown();
			// Waits until the search has found exactly the one local socket.
			waitFor(() -> pref.getEntryValues().length == 1);
			assertEquals("Star printer (127.0.0.1)",
					((AlertDialog) pref.getDialog()).getListView().getAdapter().getItem(0).toString());
			// Closing and reopening the dialog checks that the found printer is still listed the
			// second time.
			pref.getDialog().dismiss();
			click(list, MerchantSettingsActivity.KEY_PREF_PRINTER_NAME);
			ListView printers = ((AlertDialog) pref.getDialog()).getListView();
			assertEquals("Star printer (127.0.0.1)", printers.getAdapter().getItem(0).toString());
			printers.performItemClick(null, 0, 0);
			// Lets the click's save reach the preferences before the socket is closed and the
			// stored value is read.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The stored value is the address after a "TCP:" prefix.
		assertEquals("TCP:127.0.0.1", settings.getString(MerchantSettingsActivity.KEY_PREF_PRINTER_NAME, null));
	}
}
