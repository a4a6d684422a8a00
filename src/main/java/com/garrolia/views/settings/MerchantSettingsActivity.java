/*
 * Hosts the merchant settings screen from its layout and defines the preference keys for order
 * notification, sound, vibration and the printer name and confirmation, so other code can use the
 * same keys. Window transitions are turned off both when the screen opens and when it pauses.
 */
package com.garrolia.views.settings;

import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentActivity;

import com.garrolia.R;

public class MerchantSettingsActivity extends FragmentActivity implements PreferenceListFragment.OnPreferenceAttachedListener {

	public static final String KEY_PREF_ORDER_NOTIFICATION = "merchant_order_notification";
	public static final String KEY_PREF_ORDER_SOUND = "merchant_order_sound";
	public static final String KEY_PREF_ORDER_VIBRATE = "merchant_order_vibrate";
	public static final String KEY_PREF_PRINTER_NAME = "merchant_printer_name";
	public static final String KEY_PREF_PRINTER_CONFIRM = "merchant_printer_confirm";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_settings);
		// Passing 0 for both animations removes the opening transition. The same call in onPause
		// does this for leaving.
		overridePendingTransition(0, 0);
	}
	
	/**
	 * The attached preference screen gets no extra setup. The empty method only meets the listener
	 * interface.
	 */
	@Override
	public void onPreferenceAttached(PreferenceScreen root, int xmlId) {
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, 0);
	}
}
