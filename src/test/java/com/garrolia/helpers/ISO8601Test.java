/*
 * Checks the date helpers against the JDK: order query dates and section titles counted back from
 * today, and the parsing of server timestamps into twelve-hour times and numeric dates.
 */
package com.garrolia.helpers;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class ISO8601Test {

	@Test
	public void orderQueryDatesAndSectionTitlesCountBackFromToday() {
		// Covers today, yesterday, an earlier month and an earlier year.
		for (int days : new int[] {0, 1, 40, 400}) {
			LocalDate d = LocalDate.now().minusDays(days);
			// Numbers are unpadded, so the third month's seventh day ends in -3-7.
			assertEquals(d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth(), ISO8601.getDateForOrders(days));
			assertEquals(d.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault()) + " " + d.getDayOfMonth() + ", " + d.getYear(),
					ISO8601.getOrderSectionDate(days));
		}
	}

	@Test
	public void serverTimesReadAsTwelveHourTimesAndDates() {
		TimeZone saved = TimeZone.getDefault();
		// Output follows the default zone, so it is fixed to UTC and restored in finally for later
		// tests.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			assertEquals("12:05 AM", ISO8601.getTime("2026-03-07T00:05:00+0000"));
			assertEquals("12:30 PM", ISO8601.getTime("2026-03-07T12:30:00+0000"));
			assertEquals("6:09 PM", ISO8601.getTime("2026-03-07T18:09:00+0000"));
			assertEquals("3/7/2026", ISO8601.getDate("2026-03-07T18:09:00+0000"));
			// The offset is applied: 01:00 at +0200 is 23:00 the day before in UTC.
			assertEquals("11:00 PM", ISO8601.getTime("2026-03-07T01:00:00+0200"));
			assertEquals("3/6/2026", ISO8601.getDate("2026-03-07T01:00:00+0200"));
			assertEquals("", ISO8601.getTime("yesterday"));
			assertEquals("", ISO8601.getDate("yesterday"));
			// GregorianCalendar months count from 0; the output offset carries a colon, unlike the
			// accepted input.
			assertEquals("2026-03-07T06:00:00+00:00", ISO8601.fromCalendar(new GregorianCalendar(2026, 2, 7, 6, 0, 0)));
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
