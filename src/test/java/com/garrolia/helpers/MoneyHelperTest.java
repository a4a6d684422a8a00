/*
 * Covers both getFormattedMoney overloads: an int counts pennies and a double counts whole units,
 * with comma grouping and no leading zero below one.
 */
package com.garrolia.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoneyHelperTest {

	@Test
	public void formatsPenniesAndAmounts() {
		assertEquals("1,234.56", MoneyHelper.getFormattedMoney(123456, ""));
		assertEquals(".05", MoneyHelper.getFormattedMoney(5, ""));
		// A zero int returns the second argument unchanged.
		assertEquals("free", MoneyHelper.getFormattedMoney(0, "free"));
		assertEquals("1,234,567.89", MoneyHelper.getFormattedMoney(1234567.891, ""));
		assertEquals("12.00", MoneyHelper.getFormattedMoney(12.0, ""));
		// Half-even rounding to two places.
		assertEquals(".12", MoneyHelper.getFormattedMoney(0.125, ""));
		assertEquals(".38", MoneyHelper.getFormattedMoney(0.375, ""));
		assertEquals("0.00", MoneyHelper.getFormattedMoney(0.0, "0.00"));
	}
}
