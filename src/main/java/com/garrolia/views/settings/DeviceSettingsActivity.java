/*
 * Shows activity_device_settings, whose PreferenceListFragment casts its activity to
 * OnPreferenceAttachedListener. Implementing that interface is what keeps the fragment's cast from
 * throwing.
 */
package com.garrolia.views.settings;

import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentActivity;

import com.garrolia.R;

/**
 * The customer's notification settings (res/xml/settings): sound and vibration of order pushes,
 * which BaseGCMIntentService reads from "settings".
 */
public class DeviceSettingsActivity extends FragmentActivity implements PreferenceListFragment.OnPreferenceAttachedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_settings);
	}

	@Override
	public void onPreferenceAttached(PreferenceScreen root, int xmlId) {
	}
}
