/*
 * Drives LoginActivity against the stub server. A right password finishes the activity and stores
 * the user and credentials, and stored credentials sign in again on their own at the next start. A
 * password with special characters still signs in, while a wrong one shows an error and clears the
 * credentials. Reset password sends the mail, and checkout mode shows a warning. A test that needs
 * different server data changes it through LocatorActivityTest.get on the running StubServer.
 */
package com.garrolia.views.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.garrolia.AppTestCase;
import com.garrolia.R;
import com.garrolia.controllers.local.Credentials;
import com.garrolia.controllers.local.User;
import com.garrolia.views.location.LocatorActivityTest;
import com.garrolia.views.navigation.NavigationFragmentTest;

import stubserver.StubServer;

public class LoginActivityTest extends AppTestCase {

	/**
	 * Finds the dialog by tag and climbs from its message view to the root view, so the title,
	 * message, fields and buttons can all be read with text.
	 */
	static View dialogRoot(LoginActivity login, String tag) {
		return dialog(login, tag).getDialog().findViewById(R.id.message).getRootView();
	}

	/**
	 * Fills the form and taps sign in without waiting; each caller waits for either finishing or
	 * an error dialog.
	 */
	private LoginActivity signInWith(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.sign_in_button).performClick();
		return login;
	}

	@Test
	public void rightPasswordSignsInAndStoredCredentialsSignInAgainOnStart() throws Exception {
		selectStore(1);
		final LoginActivity login = signInWith("customer@example.com", "customer1");
		waitFor(() -> login.isFinishing());
		User user = new User(mContext);
		assertEquals(2, user.getUser().getId());
		assertEquals("1111", user.getUser().getCreditCards()[0].getLastFour());
		String stored = mContext.getSharedPreferences("Credentials", Context.MODE_PRIVATE).getString("password", null);
		// The stored preference does not hold the plain password, yet Credentials.getPassword
		// returns it, so the value is turned back on read.
		assertNotEquals("customer1", stored);
		assertEquals("customer1", new Credentials(mContext).getPassword());
		assertTrue(NavigationFragmentTest.rows((ListView) login.findViewById(R.id.navList)).contains("Carl Customer"));

		// This activity finishes with no input at all, which shows the stored credentials sign in
		// on start.
		final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> again.isFinishing());
	}

	@Test
	public void aPasswordWhoseEncodingHoldsASlashSignsIn() throws Exception {
		// Reads the stub server's static sRunning instance and its mUsers array, then sets user
		// 2's password on the server side before signing in.
		for (Object u : (JsonArray) LocatorActivityTest.get(LocatorActivityTest.get(StubServer.class, "sRunning"), "mUsers")) {
			if (((JsonObject) u).get("id").getAsInt() == 2) ((JsonObject) u).addProperty("password", "pizza?pie");
		}
		final LoginActivity login = signInWith("customer@example.com", "pizza?pie"); // Basic ...cGl6emE/cGll
		waitFor(() -> login.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheErrorAndClearsTheCredentials() throws Exception {
		final LoginActivity login = signInWith("customer@example.com", "wrong-one");
		waitFor(() -> dialog(login, "error_dialog") != null);
		assertEquals("Invalid Email or Password", text(dialogRoot(login, "error_dialog"), R.id.message));
		assertFalse(new Credentials(mContext).isLoggedIn());
		// The activity stays open after the failed sign-in.
		assertFalse(login.isFinishing());
	}

	@Test
	public void resetPasswordSendsTheEmailAndCheckoutShowsTheWarning() throws Exception {
		// The "checkout" extra set to true is what shows the warning.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("checkout", true)).setup().get();
		assertEquals("You must login or create an account before placing an order", text(login, R.id.warning));
		((EditText) login.findViewById(R.id.email)).setText("customer@example.com");
		login.findViewById(R.id.reset_password_button).performClick();
		waitFor(() -> dialog(login, "DIALOG_RESET_PASSWORD") != null);
		View root = dialogRoot(login, "DIALOG_RESET_PASSWORD");
		// The reset dialog's email is filled in from the login form.
		assertEquals("customer@example.com", text(root, R.id.email));
		root.findViewWithTag("POSITIVE_BUTTON").performClick();
		// After confirming, the same tag stays in use and its message fills in once the request
		// ends. Waiting on the fragment, its Dialog and non-empty text avoids reading it
		// mid-change.
		waitFor(() -> dialog(login, "DIALOG_RESET_PASSWORD") != null
				&& dialog(login, "DIALOG_RESET_PASSWORD").getDialog() != null
				&& text(dialogRoot(login, "DIALOG_RESET_PASSWORD"), R.id.message).length() > 0);
		assertEquals("A new password has been sent to customer@example.com",
				text(dialogRoot(login, "DIALOG_RESET_PASSWORD"), R.id.message));
	}
}
