/*
 * Drives the profile screen under Robolectric. open signs in, waits for the status view to hide
 * and checks that the list has five rows. choose taps a row and then an entry of the menu that row
 * brings up, and it returns the intent the profile started, which the tests hand to the address or
 * card editor. After each edit the tests check the stored user, then delete the same row and wait
 * for both the store and the list to shrink. mProfile and mList are set only by open and read by
 * choose, so open must run first in each test.
 */
package com.garrolia.views.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.garrolia.AppTestCase;
import com.garrolia.R;
import com.garrolia.controllers.local.Credentials;
import com.garrolia.controllers.local.User;

public class ProfileActivityTest extends AppTestCase {

	private ProfileActivity mProfile;
	private ListView mList;

	private ProfileActivity open() throws Exception {
		signIn("customer@example.com", "customer1");
		mProfile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		mList = (ListView) mProfile.findViewById(R.id.list);
		// The row count below is asserted only after this wait, which ends once the status view is
		// no longer visible.
		waitFor(() -> mProfile.findViewById(R.id.status).getVisibility() != android.view.View.VISIBLE);
		// Rows: user, add address, 12 Oak St, add card, Visa 1111.
		assertEquals(5, mList.getAdapter().getCount());
		return mProfile;
	}

	/**
	 * row is the list position, passed as the id as well. entry is a position in the menu that
	 * ModifyAddressActivityTest.list finds by name; in these tests 0 edits and 1 deletes. The
	 * result is whatever Robolectric recorded as the next started activity.
	 */
	private Intent choose(int row, String menu, int entry) {
		mList.performItemClick(null, row, row);
		ModifyAddressActivityTest.list(mProfile, menu).performItemClick(null, entry, entry);
		return shadowOf(mProfile).getNextStartedActivity();
	}

	@Test
	public void editsAndDeletesAnAddress() throws Exception {
		open();
		assertEquals("Carl Customer", text(mProfile, R.id.name));
		// Row 2 is the address, and entry 0 gives the intent that opens it in the editor.
		Intent edit = choose(2, "address_menu", 0);
		final ModifyAddressActivity modify = Robolectric.buildActivity(ModifyAddressActivity.class, edit).setup().get();
		assertEquals("Edit Address", text(modify, R.id.action_bar_title));
		assertEquals("12 Oak St", text(modify, R.id.street1));
		((EditText) modify.findViewById(R.id.street1)).setText("14 Oak St");
		modify.onUpdateUserClick(null);
		waitFor(() -> modify.isFinishing());
		// The edit replaces the address in place: there is still exactly one address, at index 0,
		// with the new street.
		assertEquals("14 Oak St", new User(mContext).getUser().getAddresses().get(0).getStreet_1());
		assertEquals(1, new User(mContext).getUser().getAddresses().size());

		choose(2, "address_menu", 1);
		// The delete completes later, so the test waits for the stored addresses to empty and then
		// for the list to drop from five rows to four.
		waitFor(() -> new User(mContext).getUser().getAddresses().isEmpty());
		waitFor(() -> mList.getAdapter().getCount() == 4);
	}

	@Test
	public void editsAndDeletesACard() throws Exception {
		open();
		Intent edit = choose(4, "card_menu", 0);
		final ModifyCreditCardActivity modify = Robolectric.buildActivity(ModifyCreditCardActivity.class, edit).setup().get();
		// The card number is never shown in full; the field's hint holds the masked number ending
		// in the last four digits.
		assertEquals("XXXX XXXX XXXX 1111", ((EditText) modify.findViewById(R.id.card_number)).getHint().toString());
		((EditText) modify.findViewById(R.id.card_name)).setText("Carl C Customer");
		modify.onUpdateUserClick(null);
		waitFor(() -> modify.isFinishing());
		assertEquals("Carl C Customer", new User(mContext).getUser().getCreditCards()[0].getName());
		// Changing the name must keep the card's last four digits.
		assertEquals("1111", new User(mContext).getUser().getCreditCards()[0].getLastFour());

		choose(4, "card_menu", 1);
		waitFor(() -> new User(mContext).getUser().getCreditCards().length == 0);
		waitFor(() -> mList.getAdapter().getCount() == 4);
	}

	@Test
	public void userRowOpensTheEditorAndSignOutClosesTheScreen() throws Exception {
		open();
		// Rows 0 and 1 only start activities, so the test checks the target class without opening
		// those screens.
		mList.performItemClick(null, 0, 0);
		assertEquals(ModifyUserInfoActivity.class.getName(),
				shadowOf(mProfile).getNextStartedActivity().getComponent().getClassName());
		mList.performItemClick(null, 1, 1);
		assertEquals(ModifyAddressActivity.class.getName(),
				shadowOf(mProfile).getNextStartedActivity().getComponent().getClassName());

		// With the credentials cleared, a newly built profile finishes itself during setup.
		new Credentials(mContext).logout();
		ProfileActivity signedOut = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		assertTrue(signedOut.isFinishing());
	}
}
