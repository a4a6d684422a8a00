/*
 * Checks option groups built from the JSON fields minimum, maximum, override_maximum_quantity and
 * override_price. hasErrors counts chosen values as whole choices from their modifier percentages,
 * and getSubTitle turns the four numbers into the group's rule text.
 */
package com.garrolia.models.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductModelTest {

	private static ProductModel.OptionGroupModel group(int min, int max, int freeCount, double freePrice) {
		return ProductModel.OptionGroupModel.fromString("{\"minimum\":" + min + ",\"maximum\":" + max + ",\"override_maximum_quantity\":"
				+ freeCount + ",\"override_price\":" + freePrice + "}", ProductModel.OptionGroupModel.class);
	}

	/** Chosen values whose modifiers count the given percentages of a whole choice. */
	private static ArrayList<ProductModel.OptionModel> chosen(int... percentages) {
		// Each value gets a modifier with the given percentage, so 50, 50 counts as one whole
		// choice.
		ArrayList<ProductModel.OptionModel> values = new ArrayList<ProductModel.OptionModel>();
		for (int p : percentages) {
			ProductModel.OptionModel value = new ProductModel.OptionModel();
			value.setModifier(ProductModel.ModifierModel.fromString("{\"percentage\":" + p + "}", ProductModel.ModifierModel.class));
			values.add(value);
		}
		return values;
	}

	@Test
	public void hasErrorsCountsWholeChoicesAgainstMinimumAndMaximum() {
		ProductModel.OptionGroupModel one = group(1, 1, 0, 0);
		assertTrue(one.hasErrors(chosen()));
		assertFalse(one.hasErrors(chosen(100)));
		assertTrue(one.hasErrors(chosen(100, 100)));
		// Two halves make one choice; a double portion makes two.
		assertFalse(one.hasErrors(chosen(50, 50)));
		assertTrue(one.hasErrors(chosen(200)));
		// A lone half falls short of the minimum of 1.
		assertTrue(one.hasErrors(chosen(50)));
		// A value without a modifier counts as one whole choice.
		assertFalse(one.hasErrors(new ArrayList<ProductModel.OptionModel>(Arrays.asList(new ProductModel.OptionModel()))));
		// A maximum of 0 sets no upper limit.
		assertFalse(group(0, 0, 0, 0).hasErrors(chosen(100, 100, 100, 100, 100)));
		// The minimum still applies when the maximum is 0: one choice is short of 2.
		assertTrue(group(2, 0, 0, 0).hasErrors(chosen(100)));
	}

	@Test
	public void subTitleStatesTheGroupsRule() {
		android.content.Context c = RuntimeEnvironment.getApplication();
		assertEquals("Choose Any", group(0, 0, 0, 0).getSubTitle(c));
		// override_maximum_quantity gives how many come at override_price; a price of 0 reads "for
		// free".
		assertEquals("Choose 2 for free", group(0, 0, 2, 0).getSubTitle(c));
		assertEquals("Choose 1 for $1.50", group(0, 0, 1, 1.5).getSubTitle(c));
		assertEquals("Must choose 2", group(2, 0, 0, 0).getSubTitle(c));
		// With a minimum, the override part follows as "first N".
		assertEquals("Must choose 1, first 2 for free", group(1, 0, 2, 0).getSubTitle(c));
		assertEquals("Choose up to 3", group(0, 3, 0, 0).getSubTitle(c));
		assertEquals("Choose 2 for $2.00, up to 4", group(0, 4, 2, 2).getSubTitle(c));
		// When the minimum equals the maximum, the override part is dropped and the range
		// collapses to one number.
		assertEquals("Must choose 2", group(2, 2, 1, 0).getSubTitle(c));
		assertEquals("Must choose 1 - 3", group(1, 3, 0, 0).getSubTitle(c));
		// The price uses the money format, so 0.5 shows as $.50 without a leading zero.
		assertEquals("Must choose 1 - 3, first 2 for $.50", group(1, 3, 2, 0.5).getSubTitle(c));
	}
}
