/*
 * Joins a category adapter and a product adapter in a MergeAdapter, and checks that counts, items
 * and view types follow each part in the order it was added.
 */
package com.garrolia.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.garrolia.models.menu.CatalogModel;
import com.garrolia.views.menu.CategoryAdapter;
import com.garrolia.views.menu.ProductAdapter;

/** The menu list: categories, then products, in one list. */
@RunWith(RobolectricTestRunner.class)
public class MergeAdapterTest {

	@Test
	public void positionsRunThroughEachAdapterInTurn() {
		CategoryAdapter categories = new CategoryAdapter(RuntimeEnvironment.getApplication());
		ProductAdapter products = new ProductAdapter(RuntimeEnvironment.getApplication());
		MergeAdapter merged = new MergeAdapter();
		merged.addAdapter(categories);
		merged.addAdapter(products);
		// An empty merge reports 0 items and gives null for an out-of-range position rather than
		// throwing.
		assertEquals(0, merged.getCount());
		assertNull(merged.getItem(0));

		// The parts are filled after being added, so the merge reads their current counts rather
		// than a snapshot.
		categories.setCategories(new Gson().fromJson("[{\"name\":\"c0\"},{\"name\":\"c1\"}]", CatalogModel.CategoryModel[].class));
		products.setProducts(new Gson().fromJson("[{\"name\":\"p0\"},{\"name\":\"p1\"},{\"name\":\"p2\"}]", CatalogModel.BaseProductModel[].class));
		assertEquals(5, merged.getCount());
		assertEquals("c1", ((CatalogModel.CategoryModel) merged.getItem(1)).getName());
		// Position 2 is past the two categories, so it maps to product index 0; position 4 maps to
		// product 2.
		assertEquals("p0", ((CatalogModel.BaseProductModel) merged.getItem(2)).getName());
		assertEquals("p2", ((CatalogModel.BaseProductModel) merged.getItem(4)).getName());
		assertNull(merged.getItem(5));
		assertEquals(3, merged.getViewTypeCount());
		// Category and product rows have their own layouts, so they never share a recycled view.
		assertEquals(0, merged.getItemViewType(1));
		assertEquals(1, merged.getItemViewType(3));
		// -1 marks a position past the end.
		assertEquals(-1, merged.getItemViewType(5));
	}
}
