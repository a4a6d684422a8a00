package com.brirara.rest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RestTest {

	@Test
	public void aBaseUrlKeepsItsQueryAsItIs() {
		assertEquals("http://127.0.0.1/orders?date=2026-12-15&status=closed",
				new Rest("http://127.0.0.1/orders?date=2026-12-15&status=closed").getUrl());
	}
}
