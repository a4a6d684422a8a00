/*
 * Walks CheckoutActivity through whole orders using OrderTestCase's helpers. start opens it with
 * new_order set, and row builds a fresh view of one position of the sectioned list, so each check
 * reads current data. Sections open in turn: once one is complete, the next menu shows (2_menu
 * delivery, 3_menu payment, 4_menu order), and place-order appears only with payment chosen. Some
 * tests first add or delete saved cards and addresses on the server, then hand back results as the
 * add screens would.
 */
package com.garrolia.views.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garrolia.R;
import com.garrolia.controllers.local.Cart;
import com.garrolia.controllers.local.Order;
import com.garrolia.controllers.web.user.AddUserAddressRest;
import com.garrolia.controllers.web.user.AddUserCreditCardRest;
import com.garrolia.controllers.web.user.DeleteUserCreditCardRest;
import com.garrolia.models.AddressModel;
import com.garrolia.models.CreditCardModel;
import com.garrolia.models.UserModel;
import com.garrolia.views.order.MyOrdersActivity;
import com.garrolia.views.order.OrderTestCase;
import com.garrolia.views.user.LoginActivity;
import com.garrolia.views.user.ModifyAddressActivity;
import com.garrolia.views.user.ModifyCreditCardActivity;
import com.garrolia.views.user.ModifyUserInfoActivity;

public class CheckoutActivityTest extends OrderTestCase {

	private CheckoutActivity start() {
		Intent intent = new Intent(mContext, CheckoutActivity.class).putExtra("new_order", true);
		// setup runs the activity through create, start and resume before it is returned, so any
		// first dialog is already showing.
		return Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
	}

	private static ListView sections(CheckoutActivity checkout) {
		return (ListView) checkout.findViewById(R.id.checkoutList);
	}

	/** Row of the checkout list, as the list would show it. */
	private static View row(CheckoutActivity checkout, int position) {
		ListView list = sections(checkout);
		// The view is asked for with nothing to recycle, so rows that are off screen still show
		// current data.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void signedOutOpensLoginWithTheWarning() throws Exception {
		selectStore(1);
		CheckoutActivity checkout = start();
		// With no signed-in user, creating checkout starts LoginActivity at once.
		Intent next = shadowOf(checkout).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("You must login or create an account before placing an order", text(login, R.id.warning));
	}

	@Test
	public void pickupCashNotesTipEditItemsAndPlaceOrder() throws Exception {
		signInCustomer();
		selectStore(1);
		fillCart(8);
		CheckoutActivity checkout = start();

		// The order is made from the cart; the user section is complete, so the total shows and the
		// delivery section opens, while payment stays locked.
		DialogFragment delivery = shown(checkout, "2_menu");
		// No delivery charge yet: the $10.00 subtotal plus $0.80 tax.
		assertEquals("$10.80", text(checkout, R.id.total));
		assertEquals("Carl Customer", text(row(checkout, 1), R.id.name));
		// A locked section's row is not the section's own view, so the lookup finds nothing.
		assertNull(row(checkout, 5).findViewById(R.id.payment_method));
		assertEquals(View.GONE, checkout.findViewById(R.id.action_place_order).getVisibility());

		// Entry 0 of the delivery menu is pickup, which fills row 3 with the store's address and
		// unlocks payment.
		tap(list(delivery), 0);
		DialogFragment payment = shown(checkout, "3_menu");
		assertEquals("Pickup", text(row(checkout, 3), R.id.address_name));
		assertEquals("100 Main St\nSpringfield, IL 62701", text(row(checkout, 3), R.id.address));
		assertEquals("Please select a payment method", text(row(checkout, 5), R.id.payment_method));

		// Entry 0 of the payment menu is cash. With every section complete, place-order shows.
		tap(list(payment), 0);
		DialogFragment order = shown(checkout, "4_menu");
		assertEquals("You have selected to pay with cash", text(row(checkout, 5), R.id.payment_method));
		assertEquals(View.VISIBLE, checkout.findViewById(R.id.action_place_order).getVisibility());

		// Entry 0 of the order menu opens the notes dialog.
		tap(list(order), 0);
		DialogFragment notes = shown(checkout, CheckoutActivity.DIALOG_NOTES);
		((android.widget.EditText) notes.getDialog().findViewById(R.id.notes)).setText("Ring twice");
		press(notes, "POSITIVE_BUTTON");
		// Once idle, the notes are in the stored order, and the notes row (position 8) shows them
		// in its price slot.
		waitIdle(checkout);
		assertEquals("Ring twice", new Order(mContext).getOrder().getNotes());
		assertEquals("Ring twice", text(row(checkout, 8), R.id.price));

		// The items header opens the order menu again: a 15% tip of the $10.00 subtotal.
		row(checkout, 6).findViewById(R.id.add).performClick();
		tap(list(shown(checkout, "4_menu")), 2);
		DialogFragment tip = shown(checkout, "tip_dialog");
		tap((ListView) tip.getDialog().findViewById(R.id.tipList), 0);
		// The amount box gets 1.50, with no dollar sign.
		assertEquals("1.50", text(tip.getDialog().findViewById(R.id.content), R.id.customTipValue));
		press(tip, "POSITIVE_BUTTON");
		waitIdle(checkout);
		// $10.80 plus the $1.50 tip gives $12.30.
		assertEquals("$12.30", text(checkout, R.id.total));
		ViewGroup totals = (ViewGroup) row(checkout, 9);
		assertEquals(4, totals.getChildCount()); // pickup: no delivery line
		// For pickup the totals run subtotal, tax, tip and total, so the tip is child 2.
		assertEquals("$1.50", text(totals.getChildAt(2), R.id.price));
		// A lone "." is set as no tip.
		row(checkout, 6).findViewById(R.id.add).performClick();
		tap(list(shown(checkout, "4_menu")), 2);
		tip = shown(checkout, "tip_dialog");
		((android.widget.EditText) tip.getDialog().findViewById(R.id.customTipValue)).setText(".");
		press(tip, "POSITIVE_BUTTON");
		waitIdle(checkout);
		// The tip is zero again, so the total is back to $10.80.
		assertEquals("$10.80", text(checkout, R.id.total));

		// The user header offers the account menu.
		row(checkout, 0).findViewById(R.id.add).performClick();
		// Entry 1 of the account menu starts ModifyUserInfoActivity.
		tap(list(shown(checkout, "1_menu")), 1);
		assertEquals(ModifyUserInfoActivity.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());

		row(checkout, 6).findViewById(R.id.add).performClick();
		tap(list(shown(checkout, "4_menu")), 1);
		// Entry 1 of the order menu opens the cart drawer; its first child being disabled is what
		// this check reads as open.
		assertFalse(((ViewGroup) checkout.findViewById(R.id.drawer_view)).getChildAt(0).isEnabled()); // cart drawer open

		checkout.findViewById(R.id.action_place_order).performClick();
		// Placing the order finishes the activity once the server replies; the local cart is
		// emptied and MyOrdersActivity is started.
		waitFor(checkout::isFinishing);
		assertEquals(0, new Cart(mContext).getCart().getItems().size());
		Intent next = shadowOf(checkout).getNextStartedActivity();
		assertEquals(MyOrdersActivity.class.getName(), next.getComponent().getClassName());
		MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class, next).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.listview);
		// The orders screen loads its list from the server, so the test waits for the one new
		// order.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Placed", text(list.getAdapter().getView(0, null, list), R.id.state));

		// The next checkout repeats pickup and cash by itself.
		fillCart(1);
		CheckoutActivity again = start();
		// Waiting for place-order and then idling gives any menu dialog the chance to appear
		// before the checks that none did.
		waitFor(() -> again.findViewById(R.id.action_place_order).getVisibility() == View.VISIBLE);
		waitIdle(again);
		assertNull(dialog(again, "2_menu"));
		assertNull(dialog(again, "3_menu"));
		assertEquals("Pickup", text(row(again, 3), R.id.address_name));
		assertEquals("You have selected to pay with cash", text(row(again, 5), R.id.payment_method));
	}

	@Test
	public void deliveryToASavedAddressWithTheFirstCard() throws Exception {
		signInCustomer();
		selectStore(1);
		fillCart(8);
		CheckoutActivity checkout = start();

		// Entry 1 of the delivery menu is delivery, which opens the saved-address list.
		tap(list(shown(checkout, "2_menu")), 1);
		ListView addresses = list(shown(checkout, "address_dialog"));
		assertEquals(2, addresses.getAdapter().getCount()); // the add row, then the saved address
		tap(addresses, 1);
		// Entry 1 of the payment menu is credit card; in its card list, row 0 is the add row and
		// row 1 is the first saved card.
		tap(list(shown(checkout, "3_menu")), 1);
		tap(list(shown(checkout, "creditcard_dialog")), 1);
		shown(checkout, "4_menu");

		assertEquals("Delivery", text(row(checkout, 3), R.id.address_name));
		assertTrue(text(row(checkout, 3), R.id.address).startsWith("12 Oak St"));
		assertTrue(text(row(checkout, 5), R.id.payment).contains("XXXX XXXX XXXX 1111"));
		assertEquals("$14.30", text(checkout, R.id.total)); // 10.00 + 0.80 tax + 3.50 delivery
		// The totals are the last position, found from the count, because a notes row is added
		// only when there are notes.
		ViewGroup totals = (ViewGroup) row(checkout, sections(checkout).getAdapter().getCount() - 1);
		// With delivery, the charge is the totals' second line, after the subtotal.
		assertEquals("$3.50", text(totals.getChildAt(1), R.id.price));
	}

	@Test
	public void theOlderOfTwoSavedCardsCanBeChosen() throws Exception {
		signInCustomer();
		Done done = new Done();
		// The second card is saved on the server before checkout loads the user, so both cards are
		// listed.
		new AddUserCreditCardRest(mContext, done, CreditCardModel.fromString("{\"name\":\"Carl\",\"number\":\"4242424242424242\","
				+ "\"security_code\":\"123\",\"expiration_month\":\"12\",\"expiration_year\":\"2099\"}", CreditCardModel.class)).execute();
		// Holds the test until the request's listener is called, so the card exists before
		// checkout starts.
		await(done);
		selectStore(1);
		fillCart(1);
		CheckoutActivity checkout = start();

		tap(list(shown(checkout, "2_menu")), 0);
		tap(list(shown(checkout, "3_menu")), 1);
		tap(list(shown(checkout, "creditcard_dialog")), 2); // the add row, the new card, then the older one
		shown(checkout, "4_menu");
		// The card ending 1111 is at position 2, behind the newly added one.
		assertTrue(text(row(checkout, 5), R.id.payment).contains("XXXX XXXX XXXX 1111"));
	}

	@Test
	public void aNewAddressAndANewCardComeBackFromTheirScreens() throws Exception {
		UserModel user = signInCustomer();
		Done done = new Done();
		// Deletes the user's first saved card, leaving none for the later step.
		new DeleteUserCreditCardRest(mContext, done, user.getCreditCards()[0].getId()).execute();
		await(done);
		selectStore(1);
		fillCart(1);
		CheckoutActivity checkout = start();

		tap(list(shown(checkout, "2_menu")), 1);
		// Row 0 of the address dialog is the add row; it starts ModifyAddressActivity instead of
		// selecting an address.
		tap(list(shown(checkout, "address_dialog")), 0);
		Intent addAddress = shadowOf(checkout).getNextStartedActivity();
		assertEquals(ModifyAddressActivity.class.getName(), addAddress.getComponent().getClassName());
		AddressModel address = new AddressModel();
		address.setStreet_1("5 Elm St");
		address.setCity("Springfield");
		address.setPostalCode("62703");
		// The address is saved on the server here, as the add screen would save it; done is
		// replaced so the wait is for this request.
		new AddUserAddressRest(mContext, done = new Done(), address).execute();
		await(done);
		// The OK result, with the same intent as its data, makes checkout take the new address,
		// which row 3 then shows.
		shadowOf(checkout).receiveResult(addAddress, Activity.RESULT_OK, addAddress);

		// No saved card: Credit Card opens the card screen.
		tap(list(shown(checkout, "3_menu")), 1);
		assertTrue(text(row(checkout, 3), R.id.address).startsWith("5 Elm St"));
		Intent addCard = shadowOf(checkout).getNextStartedActivity();
		assertEquals(ModifyCreditCardActivity.class.getName(), addCard.getComponent().getClassName());
		CreditCardModel card = CreditCardModel.fromString("{\"name\":\"Carl\",\"number\":\"4242424242424242\","
				+ "\"security_code\":\"123\",\"expiration_month\":\"12\",\"expiration_year\":\"2099\"}", CreditCardModel.class);
		new AddUserCreditCardRest(mContext, done = new Done(), card).execute();
		await(done);
		// An OK from the card screen selects the new card and moves on to the order menu.
		shadowOf(checkout).receiveResult(addCard, Activity.RESULT_OK, addCard);
		shown(checkout, "4_menu");
		assertTrue(text(row(checkout, 5), R.id.payment).contains("XXXX XXXX XXXX 4242"));
	}
}
