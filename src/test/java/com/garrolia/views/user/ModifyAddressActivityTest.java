/*
 * Checks adding an address for a signed-in customer. The state is picked from a dialog listing the
 * states array and shown as its code. Leaving the postal code field starts a locality lookup whose
 * choice fills the city, and saving adds the address to the user. A second test submits a blank
 * street and a whitespace-only city and expects both marked while the postal code is left alone.
 * list is shared with ModifyCreditCardActivityTest.
 */
package com.garrolia.views.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.garrolia.AppTestCase;
import com.garrolia.R;
import com.garrolia.controllers.local.User;
import com.garrolia.models.AddressModel;

public class ModifyAddressActivityTest extends AppTestCase {

	@Test
	public void addsAnAddressWithTheStatePickerAndTheLocalityLookup() throws Exception {
		signIn("customer@example.com", "customer1");
		ActivityController<ModifyAddressActivity> c = Robolectric.buildActivity(ModifyAddressActivity.class).setup();
		final ModifyAddressActivity add = c.get();
		((EditText) add.findViewById(R.id.street1)).setText("7 Elm St");
		add.findViewById(R.id.state).performClick();
		ListView states = list(add, "state_menu");
		// The row is found by name in R.array.states, so a change in the array's order does not
		// break the test.
		int illinois = java.util.Arrays.asList(add.getResources().getStringArray(R.array.states)).indexOf("Illinois");
		states.performItemClick(null, illinois, illinois);
		// Drives the activity through a stop and restart to check that the street and chosen state
		// survive.
		c.pause().stop().restart().start().resume(); // away and back: the street and state stay
		assertEquals("IL", text(add, R.id.state));

		EditText postal = (EditText) add.findViewById(R.id.postal_code);
		// The postal field gets focus first, so moving focus to the city counts as leaving it and
		// starts the lookup.
		postal.requestFocus();
		postal.setText("62704");
		add.findViewById(R.id.city).requestFocus();
		waitFor(() -> dialog(add, "region_menu") != null && dialog(add, "region_menu").getDialog() != null);
		ListView places = list(add, "region_menu");
		assertEquals(2, places.getAdapter().getCount());
		places.performItemClick(null, 1, 1);
		assertEquals("Leland Grove", text(add, R.id.city));
		// Picking a place fills the city and leaves the postal code as typed.
		assertEquals("62704", text(add, R.id.postal_code));

		// Calls the save handler directly with a null view instead of clicking a button.
		add.onUpdateUserClick(null);
		waitFor(() -> add.isFinishing());
		AddressModel newest = new User(mContext).getUser().getNewestAddress();
		assertEquals("7 Elm St", newest.getStreet_1());
		assertEquals("Leland Grove", newest.getCity());
		assertEquals("IL", newest.getRegion());
		// The user had one address before, so 2 shows this one was added rather than replacing it.
		assertEquals(2, new User(mContext).getUser().getAddresses().size());
	}

	@Test
	public void blankStreetAndCityAreMarked() throws Exception {
		signIn("customer@example.com", "customer1");
		final ModifyAddressActivity add = Robolectric.buildActivity(ModifyAddressActivity.class).setup().get();
		((EditText) add.findViewById(R.id.postal_code)).setText("62702");
		((EditText) add.findViewById(R.id.city)).setText(" ");
		add.onUpdateUserClick(null);
		final EditText street = (EditText) add.findViewById(R.id.street1);
		// The error marks are waited for rather than read at once, since they appear
		// asynchronously after submitting.
		waitFor(() -> street.getError() != null);
		assertEquals("can't be blank", street.getError().toString());
		assertEquals("can't be blank", ((EditText) add.findViewById(R.id.city)).getError().toString());
		assertNull(((EditText) add.findViewById(R.id.postal_code)).getError());
		// Focus moves to the street field, the first one in error.
		assertTrue(street.isFocused());
	}

	/** The list shown in the dialog with that tag. */
	static ListView list(Activity activity, String tag) {
		// Idles the main looper first so the dialog requested by the last click is showing.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		return (ListView) ((android.view.ViewGroup) dialog((android.support.v4.app.FragmentActivity) activity, tag)
				.getDialog().findViewById(R.id.content)).getChildAt(0);
	}
}
