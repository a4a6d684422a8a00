/*
 * getSmallAssets returns one asset per group, the one with the smallest width; a tie keeps the
 * first, and null input gives an empty array.
 */
package com.garrolia.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AssetModelTest {

	@Test
	public void smallAssetsAreTheNarrowestOfEachGroup() {
		AssetModel[][] assets = new com.google.gson.Gson().fromJson("[[{\"url\":\"a240\",\"width\":240},{\"url\":\"a64\",\"width\":64}],"
				+ "[{\"url\":\"b1\",\"width\":64},{\"url\":\"b2\",\"width\":64}],[{\"url\":\"c\",\"width\":480}]]", AssetModel[][].class);
		AssetModel[] small = AssetModel.getSmallAssets(assets);
		assertEquals(3, small.length);
		assertEquals("a64", small[0].getUrl());
		assertEquals("b1", small[1].getUrl());
		assertEquals("c", small[2].getUrl());
		assertEquals(0, AssetModel.getSmallAssets(null).length);
	}
}
