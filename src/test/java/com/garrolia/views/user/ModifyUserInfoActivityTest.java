/*
 * Drives the user-info editor under Robolectric for the account signed in first. The edit helper
 * checks that the form is prefilled, types a new first name, phone, email and password, cycles the
 * activity through pause and back to resume, and submits. Each test then waits on the activity and
 * reads Credentials and User back from mContext. A save that succeeds finishes the activity and
 * updates both stores, while a refused save leaves the activity open with errors on its fields and
 * the stored password unchanged.
 */
package com.garrolia.views.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.widget.EditText;

import com.garrolia.AppTestCase;
import com.garrolia.R;
import com.garrolia.controllers.local.Credentials;
import com.garrolia.controllers.local.User;
import com.garrolia.models.UserModel;

public class ModifyUserInfoActivityTest extends AppTestCase {

	/**
	 * Returns right after the update call, while the save may still be pending, so callers must
	 * use waitFor for its outcome rather than assert at once.
	 */
	private ModifyUserInfoActivity edit(String email, String password) throws Exception {
		signIn("customer@example.com", "customer1");
		ActivityController<ModifyUserInfoActivity> c = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup();
		ModifyUserInfoActivity edit = c.get();
		assertEquals("Carl", text(edit, R.id.first));
		assertEquals("555-0102", text(edit, R.id.phone));
		((EditText) edit.findViewById(R.id.first)).setText("Carlo");
		((EditText) edit.findViewById(R.id.phone)).setText("555-0177");
		((EditText) edit.findViewById(R.id.email)).setText(email);
		((EditText) edit.findViewById(R.id.password)).setText(password);
		c.pause().stop().restart().start().resume(); // away and back: the edits stay
		edit.onUpdateUserClick(null);
		return edit;
	}

	@Test
	public void editsTheUserAndStoresTheNewPassword() throws Exception {
		final ModifyUserInfoActivity edit = edit("carlo@example.com", "newpass1");
		waitFor(() -> edit.isFinishing());
		Credentials credentials = new Credentials(mContext);
		assertEquals("carlo@example.com", credentials.getUsername());
		assertEquals("newpass1", credentials.getPassword());
		UserModel user = new User(mContext).getUser();
		// getName joins the edited first name to the last name, which the form left untouched.
		assertEquals("Carlo Customer", user.getName());
		assertEquals("555-0177", user.getPhone());
		assertEquals("carlo@example.com", user.getEmail());
	}

	@Test
	public void aNewEmailWithTheEmptyPasswordKeepsTheUserSignedIn() throws Exception {
		final ModifyUserInfoActivity edit = edit("carlo@example.com", "");
		waitFor(() -> edit.isFinishing());
		Credentials credentials = new Credentials(mContext);
		assertEquals("carlo@example.com", credentials.getUsername());
		assertEquals("customer1", credentials.getPassword());
	}

	@Test
	public void serverErrorsMarkTheFields() throws Exception {
		// The email belongs to another existing account and the password has three characters, so
		// both fields should get the server's messages.
		final ModifyUserInfoActivity edit = edit("manager@example.com", "abc");
		final EditText email = (EditText) edit.findViewById(R.id.email);
		waitFor(() -> email.getError() != null);
		assertEquals("has already been taken", email.getError().toString());
		assertEquals("is too short (minimum is 6 characters)",
				((EditText) edit.findViewById(R.id.password)).getError().toString());
		// Focus goes to the email field, not to the password field that is also marked.
		assertEquals(true, email.isFocused());
		assertFalse(edit.isFinishing());
		// A refused save must leave the stored credentials as they were.
		assertEquals("customer1", new Credentials(mContext).getPassword());
	}
}
