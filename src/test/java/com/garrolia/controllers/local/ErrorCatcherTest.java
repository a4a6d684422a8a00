/*
 * Builds a form of three tagged text fields, feeds ErrorCatcher a JSON object of field errors, and
 * checks which fields get error text and which view ends up focused.
 */
package com.garrolia.controllers.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;

@RunWith(RobolectricTestRunner.class)
public class ErrorCatcherTest {

	private LinearLayout mForm;
	private EditText mFirst, mEmail, mPassword;

	/**
	 * Each call builds a fresh activity and fresh fields, so errors from an earlier call do not
	 * carry over.
	 */
	private void show(String json) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mForm = new LinearLayout(activity);
		mFirst = field("first_name");
		mEmail = field("email");
		mPassword = field("password");
		activity.setContentView(mForm);
		new ErrorCatcher(mForm, mEmail.getId(), json).handleErrors();
	}

	private EditText field(String tag) {
		EditText field = new EditText(mForm.getContext());
		field.setTag(tag);
		// Ids follow layout order, 1 to 3, because the count is read before the view is added;
		// JSON keys are matched to the tags.
		field.setId(mForm.getChildCount() + 1);
		mForm.addView(field);
		return field;
	}

	@Test
	public void arrayAndSingleErrorsAreShownAndTheEarliestFieldTakesFocus() {
		show("{\"password\":\"is too short\",\"first_name\":[\"can't be blank\",\"is invalid\"]}");
		// Array messages are joined with a newline. first_name comes first in the layout, so it
		// takes focus although the JSON lists password first.
		assertEquals("can't be blank\nis invalid", mFirst.getError().toString());
		assertEquals("is too short", mPassword.getError().toString());
		assertNull(mEmail.getError());
		assertTrue(mFirst.isFocused());
	}

	@Test
	public void focusStaysOnTheGivenViewWhenNoErrorComesBeforeIt() {
		show("{\"password\":[\"is too short\"]}");
		assertEquals("is too short", mPassword.getError().toString());
		assertTrue(mEmail.isFocused());
		show("{}");
		assertNull(mFirst.getError());
		assertTrue(mEmail.isFocused());
	}
}
