/*
 * Builds a SectionedProductAdapter by hand, with one header-or-footer row and three option groups,
 * then checks how positions map to sections, items and views. Group a has 2 values, b has none and
 * c has 1. That gives 3 headers plus 3 value rows, for a count of 6. The list's own header sits at
 * list position 0, so getItem and getAdapterOfItem run one ahead of getView, getItemViewType and
 * isEnabled. For example, list position 4 and adapter position 3 both mean B's header.
 */
package com.garrolia.views.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garrolia.R;
import com.garrolia.models.menu.ProductModel;

/** The product list: per option group a header row, then the group's chosen values. */
@RunWith(RobolectricTestRunner.class)
public class SectionedProductAdapterTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	/** A group with the given number of values, all chosen by default; minimum 1. */
	private OptionsAdapter options(String name, int defaults) {
		String values = "";
		// Builds the values' JSON with ids from 0 and names made of the group name plus the index,
		// so options("a", 2) gives a0 and a1, both chosen by default.
		for (int i = 0; i < defaults; i++) values += (i > 0 ? "," : "") + "{\"id\":" + i + ",\"name\":\"" + name + i + "\",\"selected_by_default\":true}";
		// With a minimum of 1, a group built with 0 defaults breaks its rule; group b is made that
		// way to show the error mark.
		return new OptionsAdapter(LayoutInflater.from(mContext), ProductModel.OptionGroupModel.fromString("{\"name\":\"" + name
				+ "\",\"minimum\":1,\"values\":[" + values + "],\"modifiers\":[]}", ProductModel.OptionGroupModel.class), true);
	}

	@Test
	public void listPositionsMapToSectionsAfterTheListsOwnHeader() {
		final SectionedProductAdapter.ProductSection[] tapped = new SectionedProductAdapter.ProductSection[1];
		SectionedProductAdapter adapter = new SectionedProductAdapter(mContext);
		// Adds the row that takes list position 0, which shifts every list position by one.
		adapter.addHeaderOrFooter();
		OptionsAdapter a = options("a", 2), b = options("b", 0), c = options("c", 1);
		adapter.addSection("A", "sa", a, null);
		// Only B gets a listener, so only B's header is clickable in the checks below.
		adapter.addSection("B", "sb", b, section -> tapped[0] = section);
		adapter.addSection("C", "sc", c, null);
		// The rows are A, a0, a1, B, C and c0; the added header row is not counted.
		assertEquals(6, adapter.getCount());

		// getItem and getAdapterOfItem take list positions: 0 is the list's own header row.
		assertEquals("A", ((SectionedProductAdapter.ProductSection) adapter.getItem(1)).caption);
		assertEquals("a1", ((ProductModel.OptionModel) adapter.getItem(3)).getName());
		assertEquals("B", ((SectionedProductAdapter.ProductSection) adapter.getItem(4)).caption);
		assertEquals("C", ((SectionedProductAdapter.ProductSection) adapter.getItem(5)).caption);
		assertEquals("c0", ((ProductModel.OptionModel) adapter.getItem(6)).getName());
		// A position past the last row gives null rather than throwing.
		assertNull(adapter.getItem(7));
		assertSame(a, adapter.getAdapterOfItem(1));
		assertSame(a, adapter.getAdapterOfItem(3));
		assertSame(b, adapter.getAdapterOfItem(4));
		assertSame(c, adapter.getAdapterOfItem(6));
		assertNull(adapter.getAdapterOfItem(7));

		// Views and types take adapter positions: headers are type 0 and disabled, rows follow.
		assertEquals(4, adapter.getViewTypeCount());
		assertEquals(0, adapter.getItemViewType(0));
		assertEquals(1, adapter.getItemViewType(2));
		assertEquals(0, adapter.getItemViewType(3));
		assertEquals(3, adapter.getItemViewType(5));
		// Adapter position 3 is B's header, which cannot be clicked as a list item, while position
		// 5, c0, can.
		assertFalse(adapter.isEnabled(3));
		assertTrue(adapter.isEnabled(5));
		assertEquals("c0", ((android.widget.TextView) adapter.getView(5, null, null).findViewById(R.id.name)).getText().toString());

		// A header shows its group's rule, an error mark when the selection breaks it, and its
		// add button only with a listener, which the whole row also calls.
		View header = adapter.getView(3, null, null);
		assertEquals("sb", ((android.widget.TextView) header.findViewById(R.id.subtitle)).getText().toString());
		// B has no values against its minimum of 1, so its header shows the error mark.
		assertEquals(View.VISIBLE, header.findViewById(R.id.error).getVisibility());
		header.performClick();
		assertEquals("B", tapped[0].caption);
		View first = adapter.getView(0, null, null);
		// Position 0 is A's header. A has no listener, so its add button is hidden, and its two
		// defaults meet the minimum, so there is no error mark.
		assertEquals(View.GONE, first.findViewById(R.id.add).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.error).getVisibility());
	}
}
