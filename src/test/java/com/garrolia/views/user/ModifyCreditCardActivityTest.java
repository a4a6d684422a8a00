/*
 * Adds a card for a signed-in customer through the form and its month and year pickers. It then
 * checks either the stored card's details or the server's error messages. fill does all the input
 * and submits, and leaves the waiting to each test. It picks month row 4 and year row 2. The first
 * test reads these back as month 5 and the current year plus 2.
 */
package com.garrolia.views.user;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.widget.EditText;

import com.garrolia.AppTestCase;
import com.garrolia.R;
import com.garrolia.controllers.local.User;
import com.garrolia.models.CreditCardModel;

public class ModifyCreditCardActivityTest extends AppTestCase {

	private ModifyCreditCardActivity fill(String number) throws Exception {
		signIn("customer@example.com", "customer1");
		ActivityController<ModifyCreditCardActivity> c = Robolectric.buildActivity(ModifyCreditCardActivity.class).setup();
		ModifyCreditCardActivity add = c.get();
		((EditText) add.findViewById(R.id.card_name)).setText("Carl Customer");
		((EditText) add.findViewById(R.id.card_number)).setText(number);
		((EditText) add.findViewById(R.id.card_security_code)).setText("123");
		add.findViewById(R.id.card_expiration_month).performClick();
		// Row 4 shows as month 5, so the rows start at month 1.
		ModifyAddressActivityTest.list(add, "month_dialog").performItemClick(null, 4, 4);
		add.findViewById(R.id.card_expiration_year).performClick();
		ModifyAddressActivityTest.list(add, "year_dialog").performItemClick(null, 2, 2);
		// Drives the activity through a stop and restart to check the picked month and year
		// survive.
		c.pause().stop().restart().start().resume(); // away and back: the choices stay
		add.onUpdateUserClick(null);
		return add;
	}

	@Test
	public void addsACardChosenWithTheMonthAndYearPickers() throws Exception {
		final ModifyCreditCardActivity add = fill("5555 5555 5555 4444");
		// Worked out from the clock, so the test holds in any year.
		String year = "" + (Calendar.getInstance().get(Calendar.YEAR) + 2);
		assertEquals("5", text(add, R.id.card_expiration_month));
		assertEquals(year, text(add, R.id.card_expiration_year));
		waitFor(() -> add.isFinishing());
		CreditCardModel card = new User(mContext).getUser().getCreditCards()[0];
		// The customer already had one card, so 2 shows the new one was added; index 0 is the new
		// card.
		assertEquals(2, new User(mContext).getUser().getCreditCards().length);
		// The details show the card number masked except for its last four digits, followed by the
		// expiry picked above.
		assertEquals("MasterCard\nCarl Customer\nXXXX XXXX XXXX 4444\nExpires: 5 / " + year, card.getCardDetails());
	}

	@Test
	public void badNumberShowsTheServersMessages() throws Exception {
		final ModifyCreditCardActivity add = fill("4111 1111 1111 1112");
		waitFor(() -> dialog(add, "ERROR_DIALOG") != null && dialog(add, "ERROR_DIALOG").getDialog() != null);
		// The message ends with a newline, because the server's messages are shown one per line.
		assertEquals("Card number is invalid\n",
				text(dialog(add, "ERROR_DIALOG").getDialog().findViewById(R.id.message), R.id.message));
		// Still only the customer's existing card, so nothing was stored.
		assertEquals(1, new User(mContext).getUser().getCreditCards().length);
	}
}
