/*
 * Checks the mapping of order state names to state numbers and colours, and the short names and
 * JSON of payment types.
 */
package com.garrolia.models.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.garrolia.models.CreditCardModel;

public class SimpleOrderModelTest {

	@Test
	public void statesMapToNumbersTextAndColours() {
		String[] states = {"pending", "placed", "confirmed", "available", "delivered", "closed", "cancelled"};
		// closed and cancelled share state 5.
		int[] numbers = {0, 1, 2, 3, 4, 5, 5};
		// Opaque ARGB ints; pending, closed and cancelled are black.
		int[] colours = {0xff000000, 0xffdf0000, 0xfff1c900, 0xff349f34, 0xff1700df, 0xff000000, 0xff000000};
		for (int i = 0; i < states.length; i++) {
			SimpleOrderModel o = SimpleOrderModel.fromString("{\"state\":\"" + states[i] + "\"}", SimpleOrderModel.class);
			assertEquals(states[i], numbers[i], o.getState());
			assertEquals(states[i], colours[i], o.getStateColor());
		}
		// The state text capitalises the state name.
		assertEquals("Available", SimpleOrderModel.fromString("{\"state\":\"available\"}", SimpleOrderModel.class).getStateText());
	}

	@Test
	public void paymentTypesHaveShortNames() {
		assertEquals("Cash", new SimpleOrderModel.PaymentModel("CashPayment").getFormattedType());
		// Built from a card model, the payment reports "Card".
		assertEquals("Card", new SimpleOrderModel.PaymentModel(new CreditCardModel()).getFormattedType());
		// An unknown type gives null, while a null type gives "Error".
		assertNull(new SimpleOrderModel.PaymentModel("Cheque").getFormattedType());
		assertEquals("Error", new SimpleOrderModel.PaymentModel((String) null).getFormattedType());
		// What SetPaymentRest sends.
		assertEquals("{\"type\":\"CashPayment\"}", new SimpleOrderModel.PaymentModel("CashPayment").toString());
	}
}
