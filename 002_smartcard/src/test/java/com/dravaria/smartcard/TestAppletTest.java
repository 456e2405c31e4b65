/*
 * Checks that constructing Test writes its marker line to System.err.
 */
package com.dravaria.smartcard;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class TestAppletTest {

	/**
	 * Qualified because Test in this package names the class under test, not the JUnit annotation.
	 */
	@org.junit.Test
	public void constructingPrintsMarker() {
		PrintStream err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buffer, true));
		try {
			new Test();
		} finally {
			System.setErr(err);
		}
		assertEquals("aaaaaaaaaaaaaa\n", buffer.toString());
	}
}
