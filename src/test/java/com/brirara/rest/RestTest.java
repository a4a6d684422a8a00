/*
 * Checks that a query already in the base URL is kept verbatim by getUrl, both alone and when
 * addGetData appends another parameter after it with an ampersand.
 */
package com.brirara.rest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RestTest {

	@Test
	public void aBaseUrlKeepsItsQueryAsItIs() {
		assertEquals("http://127.0.0.1/orders?date=2026-12-15&status=closed",
				new Rest("http://127.0.0.1/orders?date=2026-12-15&status=closed").getUrl());
		Rest rest = new Rest("http://127.0.0.1/orders?date=2026-12-15");
		rest.addGetData("status", "closed");
		assertEquals("http://127.0.0.1/orders?date=2026-12-15&status=closed", rest.getUrl());
	}
}
