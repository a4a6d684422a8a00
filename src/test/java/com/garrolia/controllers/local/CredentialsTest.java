/*
 * Checks the credential store across simulated process restarts: values are written to the
 * Credentials preferences in a form other than the plain text, read back after the in-memory
 * copies are dropped, and removed by logout.
 */
package com.garrolia.controllers.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrolia.AppTestCase;

public class CredentialsTest extends AppTestCase {

	/** Drops the values held in memory, as a new process starts. */
	private static void restart() throws Exception {
		// Nulling these statics forces the next Credentials to read from the preferences instead
		// of memory.
		for (String name : new String[] {"mEncryptedUsername", "mEncryptedPassword"}) {
			Field f = Credentials.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@Test
	public void credentialsAreKeptEncryptedAndLogoutClearsThem() throws Exception {
		// A colon and a space in the password check that stored values round-trip unchanged.
		new Credentials(mContext).setCredentials("ann@example.com", "pa:ss word");
		SharedPreferences prefs = mContext.getSharedPreferences("Credentials", Context.MODE_PRIVATE);
		assertNotEquals("ann@example.com", prefs.getString("username", null));
		assertNotEquals("pa:ss word", prefs.getString("password", null));

		restart();
		Credentials credentials = new Credentials(mContext);
		assertTrue(credentials.isLoggedIn());
		assertEquals("ann@example.com", credentials.getUsername());
		assertEquals("pa:ss word", credentials.getPassword());

		credentials.logout();
		// logout removes the key rather than storing an empty value.
		assertFalse(prefs.contains("username"));
		restart();
		credentials = new Credentials(mContext);
		assertFalse(credentials.isLoggedIn());
		assertNull(credentials.getUsername());
		assertNull(credentials.getPassword());
	}
}
