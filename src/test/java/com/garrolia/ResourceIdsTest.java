/*
 * Parses both copies of the resource-id class into maps keyed "type.name", and requires every
 * generated entry to carry the same number in the committed copy.
 */
package com.garrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Every resource aapt generates must keep the number the committed R.java gives it: the code
 * compiles against com.garrolia.R, so a wrong id breaks a screen without an error.
 */
public class ResourceIdsTest {

	private static Map<String, Long> ids(String path) throws Exception {
		String text = new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
		Map<String, Long> ids = new HashMap<String, Long>();
		// A type body ends at the first newline followed by four spaces and a closing brace, so
		// the parse depends on that indentation.
		Matcher type = Pattern.compile("static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(text);
		while (type.find()) {
			Matcher m = Pattern.compile("int (\\w+) ?= ?(0x[0-9a-f]+|\\d+);").matcher(type.group(2));
			while (m.find()) {
				// Long.decode reads hex and decimal alike, so 0x10 and 16 compare equal; uppercase
				// hex digits do not match the pattern.
				ids.put(type.group(1) + "." + m.group(1), Long.decode(m.group(2)));
			}
		}
		return ids;
	}

	@Test
	public void generatedIdsMatchCommittedR() throws Exception {
		Map<String, Long> committed = ids("src/main/java/com/garrolia/R.java");
		Map<String, Long> generated = ids("target/generated-r/com/garrolia/piccolaitalia/R.java");
		// Guards against a parse that finds nothing, which would let the loop pass with no checks.
		assertTrue(generated.size() > 100);
		for (Map.Entry<String, Long> e : generated.entrySet()) {
			assertEquals(e.getKey(), committed.get(e.getKey()), e.getValue());
		}
	}
}
