/*
 * Keeps the login as an encrypted username and password in static fields shared by all instances,
 * and persists them in the "Credentials" preferences. setCredentials encrypts both through
 * SimpleCrypto and then saves. The getters decrypt on every call and return null when nothing is
 * stored. logout clears both values and saves.
 */
package com.garrolia.controllers.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.garrolia.helpers.SimpleCrypto;

public class Credentials extends BaseLocalController {

	Context mContext;
	SharedPreferences mPref;

	private static String mEncryptedUsername;
	private static String mEncryptedPassword;

	public Credentials(Context context) {
		this.mContext = context.getApplicationContext();
		this.mPref = mContext.getSharedPreferences("Credentials", Context.MODE_PRIVATE);
		// After logout both fields are null again, so the next instance reads the preferences,
		// where the values were cleared.
		if (mEncryptedUsername == null && mEncryptedPassword == null) {
			load();
		}
	}

	public void logout() {
		mEncryptedUsername = null;
		mEncryptedPassword = null;
		save();
	}

	/**
	 * Logged in means both stored values are non-empty; if either is missing, the user counts as
	 * logged out.
	 */
	public boolean isLoggedIn() {
		boolean return_bool = false;
		try {
			if (!TextUtils.isEmpty(mEncryptedUsername) && !TextUtils.isEmpty(mEncryptedPassword)) {
				return_bool = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return return_bool;
	}

	public String getUsername() throws Exception {
		return TextUtils.isEmpty(mEncryptedUsername) ? null : SimpleCrypto.decrypt(mEncryptedUsername);
	}

	public String getPassword() throws Exception {
		return TextUtils.isEmpty(mEncryptedPassword) ? null : SimpleCrypto.decrypt(mEncryptedPassword);
	}

	/**
	 * If encrypting the password throws, the new username stays in memory and nothing is saved.
	 */
	public void setCredentials(String username, String password) throws Exception {
		mEncryptedUsername = SimpleCrypto.encrypt(username);
		mEncryptedPassword = SimpleCrypto.encrypt(password);
		save();
	}

	@Override
	protected void save() {
		Editor editor = mPref.edit();
		// Putting null removes the key, so after logout load falls back to the null defaults.
		editor.putString("username", mEncryptedUsername);
		editor.putString("password", mEncryptedPassword);
		editor.apply();
	}

	@Override
	protected void load() {
		mEncryptedUsername = mPref.getString("username", null);
		mEncryptedPassword = mPref.getString("password", null);
	}

}
