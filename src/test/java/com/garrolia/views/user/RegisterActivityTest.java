/*
 * Drives the registration form under Robolectric. register fills every field, taps the register
 * button and returns at once, so each test waits for the result. That result is either a finished
 * activity with credentials and a user stored, or error marks on the fields with nobody signed in.
 * The last test taps the terms and privacy links and reads the URL that the WebView in the
 * resulting web dialog last loaded, expected under the url_v1_base string resource.
 */
package com.garrolia.views.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.garrolia.AppTestCase;
import com.garrolia.R;
import com.garrolia.controllers.local.Credentials;
import com.garrolia.controllers.local.User;

public class RegisterActivityTest extends AppTestCase {

	/**
	 * first, email and password vary from test to test, while the last name and phone are always
	 * the same.
	 */
	private RegisterActivity register(String first, String email, String password) {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.first)).setText(first);
		((EditText) register.findViewById(R.id.last)).setText("Newman");
		((EditText) register.findViewById(R.id.phone)).setText("555-0199");
		((EditText) register.findViewById(R.id.email)).setText(email);
		((EditText) register.findViewById(R.id.password)).setText(password);
		register.findViewById(R.id.register).performClick();
		return register;
	}

	@Test
	public void newAccountIsCreatedAndSignedIn() throws Exception {
		final RegisterActivity register = register("Nina", "nina@example.com", "secret1");
		waitFor(() -> register.isFinishing());
		assertEquals("nina@example.com", new Credentials(mContext).getUsername());
		assertEquals("secret1", new Credentials(mContext).getPassword());
		assertEquals("Nina Newman", new User(mContext).getUser().getName());
		// The stored user must carry a positive id, not only the names that were typed.
		assertTrue(new User(mContext).getUser().getId() > 0);
	}

	@Test
	public void takenEmailAndBlankFieldsAreMarked() throws Exception {
		// Both the blank first name and the email already in use must be refused, while the valid
		// password must stay unmarked.
		final RegisterActivity register = register("", "customer@example.com", "secret1");
		final EditText email = (EditText) register.findViewById(R.id.email);
		waitFor(() -> email.getError() != null);
		assertEquals("has already been taken", email.getError().toString());
		EditText first = (EditText) register.findViewById(R.id.first);
		assertEquals("can't be blank", first.getError().toString());
		// Focus lands on the blank first-name field rather than on the email field, which is also
		// in error.
		assertTrue(first.isFocused());
		assertNull(((EditText) register.findViewById(R.id.password)).getError());
		// A refused registration must not sign anyone in.
		assertEquals(false, new Credentials(mContext).isLoggedIn());
	}

	@Test
	public void termsAndPrivacyLinksShowTheirPages() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String base = mContext.getString(R.string.url_v1_base);
		register.findViewById(R.id.user_terms_of_use).performClick();
		assertEquals(base + "/pages/terms", pageOf(register));
		// The first dialog is dismissed and the main looper idled before the second link is
		// tapped, because both dialogs use the tag web_dialog.
		dialog(register, "web_dialog").dismiss();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		register.findViewById(R.id.privacy_policy).performClick();
		assertEquals(base + "/pages/privacy", pageOf(register));
		// The title is read through the dialog's root view with the text helper; the privacy link
		// must title it Privacy Policy.
		assertEquals("Privacy Policy", text(dialog(register, "web_dialog").getDialog().findViewById(R.id.title).getRootView(), R.id.title));
	}

	/**
	 * Idles the main looper so that a dialog shown by the click has been committed, then takes the
	 * WebView as the first child of the dialog's content view and returns the last URL that
	 * Robolectric's shadow saw it load.
	 */
	private static String pageOf(RegisterActivity register) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		DialogFragment web = dialog(register, "web_dialog");
		ViewGroup content = (ViewGroup) web.getDialog().findViewById(R.id.content);
		return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
	}
}
