package com.dravaria.smartcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;

import org.junit.Test;

// Runs against the stand-in reader and the sample card, stubs/card.properties.
public class SmartCardTest {

	/**
	 * Thai full name with '#' between its parts and one empty part; expected both in main's output
	 * and from getFullname.
	 */
	private static final String NAME = "นาย#สมชาย##ใจดี";

	@Test
	public void mainPrintsHolderData() throws Exception {
		// Restored in finally, so a failing main still leaves later tests printing to the console.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			SmartCard.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// the first line is the whole field, NUL padding included
		assertEquals(NAME + "\n" + NAME + "\nเขตบางรัก\n1\n25740114\n", buffer.toString("UTF-8").replace("\0", ""));
	}

	@Test
	public void initReadsEveryField() throws Exception {
		SmartCard card = new SmartCard();
		card.init();
		assertEquals("Stand-in reader", card.getReaderName());
		assertTrue(card.isCardPresent());
		assertEquals("1100400123456", card.convertToObject(card.getPID()));
		assertEquals(NAME, card.convertToObject(card.getFullname()));
		assertEquals("Mr.#Somchai##Jaidee", card.convertToObject(card.getFullnameEn()));
		assertEquals("25200115", card.convertToObject(card.getBirthdate()));
		assertEquals("1", card.convertToObject(card.getGender()));
		assertEquals("0102030405", card.convertToObject(card.getIssueId()));
		assertEquals("เขตบางรัก", card.convertToObject(card.getIssuePlace()));
		assertEquals("10001", card.convertToObject(card.getIssuerCode()));
		assertEquals("25650116", card.convertToObject(card.getIssueDate()));
		assertEquals("25740114", card.convertToObject(card.getExpireDate()));
		assertEquals("01", card.convertToObject(card.getCardType()));
		// The image field spans 5120 bytes, yet convertToObject returns only its text up to the
		// first NUL.
		assertEquals(5120, card.getImage().array().length);
		assertEquals("P1 2 2 1 0 0 1", card.convertToObject(card.getImage()));
		assertEquals("99#สีลม#บางรัก#กรุงเทพ", card.convertToObject(card.getAdress()));
		assertEquals("0120", card.convertToObject(card.getImageCode()));
	}

	@Test(expected = IllegalStateException.class)
	public void closeEndsSession() {
		SmartCard card = new SmartCard();
		card.init();
		card.closeSmartcard();
		card.getPID();
	}

	@Test
	public void initWithoutCardFails() throws Exception {
		String file = System.getProperty("stubs.card");
		// Each Terminal reads stubs.card when created, so an absent file makes isCardPresent false
		// and connect throw CardNotPresentException, which init must report as
		// IllegalStateException.
		System.setProperty("stubs.card", "stubs/missing.properties");
		SmartCard card = new SmartCard();
		try {
			card.init();
			fail();
		} catch (IllegalStateException e) {
		} finally {
			System.setProperty("stubs.card", file);
		}
		assertEquals("", card.getReaderName());
		assertFalse(card.isCardPresent());
	}

	@Test
	public void convertToObjectCutsAtNul() {
		SmartCard card = new SmartCard();
		// Reading stops at the first 0: 'a','b',0,'c' gives "ab" and drops 'c'.
		assertEquals("ab", card.convertToObject(ByteBuffer.wrap(new byte[] { 'a', 'b', 0, 'c' })));
		assertEquals("", card.convertToObject(ByteBuffer.allocateDirect(4)));
	}
}
