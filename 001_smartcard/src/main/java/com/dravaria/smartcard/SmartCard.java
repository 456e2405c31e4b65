package com.dravaria.smartcard;

import com.sun.jna.Native;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;
import javax.swing.JApplet;

import th.go.nhso.smartcard.constant.AID;
import th.go.nhso.smartcard.reader.ConnectionSession;
import th.go.nhso.smartcard.reader.SmartCardLibWrapper;
import th.go.nhso.smartcard.reader.SmartCardLibWrapperImpl;

public class SmartCard extends JApplet {

	private static final long serialVersionUID = 1L;
	private boolean isCardPresent;
	private CardTerminal terminal;
	private TerminalFactory factory;
	private ConnectionSession session;
	private SmartCardLibWrapper slib;

	/**
	 * init configurations of SmartCard
	 */
	public void init() {
		// Any failure is rethrown; fields assigned after the failing step stay null.
		try {
			session = ConnectionSession.instance();
			session.openDefault();
			slib = new SmartCardLibWrapperImpl();
			// The applet must be selected before any ReadData call below.
			slib.SelectApplet(AID.MOI_AID, AID.MOI_AID.length);
			factory = TerminalFactory.getDefault();
			// A terminal is kept only when exactly one reader is listed. With none or several it
			// stays null, and getReaderName returns "".
			if(factory.terminals().list().size() == 1){
				terminal = factory.terminals().list().get(0);
		    	// Checked once here. isCardPresent() returns this snapshot and does not query the
		    	// reader again.
		    	isCardPresent = terminal.isCardPresent();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	
	}

	/**
	 * get Version Parameter
	 * @return read parameter matching the SmartCard version
	 */
	private int getVersionParameter() {
		int versionParam = 0;

		// getVersion() runs for each comparison, so every field read first reads the version from
		// the card. Any version other than "0002" or "0003", including an empty one, maps to 0.
		if ("0002".equals(getVersion())) {
			versionParam = 1;
		} else if ("0003".equals(getVersion())) {
			versionParam = 0;
		}
		return versionParam;
	}

	/**
	 * get Version of SmartCard
	 * @return version number of SmartCard
	 */
	private String getVersion() {
		String version = "";

		try {
			// Reads 4 bytes at offset 0 with parameter 0. Native.toString stops at the first NUL
			// byte, so padding is dropped.
			version = new String(Native.toString(slib.ReadData(0, 0, 4).array()).getBytes("UTF-8"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * close session of SmartCard
	 */
	public void closeSmartcard() {
		session.close();
	}

	/**
	 * get Reader Name
	 * @return reader name
	 * @throws CardException
	 */
	public String getReaderName() throws CardException {

		String readerName = "";
		if (terminal != null) {
			readerName = terminal.toString();
		}
		return readerName;
	}

	/**
	 * check SmartCard is Present or not
	 * @return status SmartCard is Present or not
	 */
	public boolean isCardPresent() {
		return isCardPresent;
	}
	
	/**
	 * get PID
	 * @return PID
	 */
	public ByteBuffer getPID() {
		// Field offsets are contiguous: each field starts where the previous one ends, e.g. 4 + 13
		// = 17 and 377 + 5120 = 5497. Changing one length shifts every later offset.
		return slib.ReadData(getVersionParameter(), 4, 13);
	}

	/**
	 * get Name of smart card holder
	 * @return fullname of smart card holder
	 */
	public ByteBuffer getFullname() {
		return slib.ReadData(getVersionParameter(), 17, 100);
	}

	/**
	 * get English Name of smart card holder
	 * @return English fullname of smart card holder
	 */
	public ByteBuffer getFullnameEn() {
		return slib.ReadData(getVersionParameter(), 117, 100);
	}

	/**
	 * get Birth date of smart card holder
	 * @return birth date of smart card holder
	 */
	public ByteBuffer getBirthdate() {
		return slib.ReadData(getVersionParameter(), 217, 8);
	}

	/**
	 * get Gender of smart card holder
	 * @return Gender of smart card holder
	 */
	public ByteBuffer getGender() {
		return slib.ReadData(getVersionParameter(), 225, 1);
	}

	/**
	 * get Issue Id of smart card holder
	 * @return issue Id of smart card holder
	 */
	public ByteBuffer getIssueId() {
		return slib.ReadData(getVersionParameter(), 226, 20);
	}

	/**
	 * get Issue Place of smart card holder
	 * @return Issue Place of smart card holder
	 */
	public ByteBuffer getIssuePlace() {
		return slib.ReadData(getVersionParameter(), 246, 100);
	}

	/**
	 * get Issuer Code Id of smart card holder
	 * @return Issuer Code Id of smart card holder
	 */
	public ByteBuffer getIssuerCode() {
		return slib.ReadData(getVersionParameter(), 346, 13);
	}

	/**
	 * get Issue Date of smart card holder
	 * @return Issue Date of smart card holder
	 */
	public ByteBuffer getIssueDate() {
		return slib.ReadData(getVersionParameter(), 359, 8);
	}

	/**
	 * get Expire Date of smart card holder
	 * @return Expire Date of smart card holder
	 */
	public ByteBuffer getExpireDate() {
		return slib.ReadData(getVersionParameter(), 367, 8);
	}

	/**
	 * get Card Type of smart card holder
	 * @return Card Type of smart card holder
	 */
	public ByteBuffer getCardType() {
		return slib.ReadData(getVersionParameter(), 375, 2);
	}

	/**
	 * get Image of smart card holder
	 * @return Image of smart card holder
	 */
	public ByteBuffer getImage() {
		return slib.ReadData(getVersionParameter(), 377, 5120);
	}

	/**
	 * get Address of smart card holder
	 * @return Address of smart card holder
	 */
	public ByteBuffer getAdress() {
		return slib.ReadData(getVersionParameter(), 5497, 160);
	}

	/**
	 * get Image Code of smart card holder
	 * @return Image Code of smart card holder
	 */
	public ByteBuffer getImageCode() {
		return slib.ReadData(getVersionParameter(), 5657, 14);
	}

	/**
	 * convert to Object
	 * @param buffer is byte buffer
	 * @return Object of smart card data
	 */
	public Object convertToObject(ByteBuffer buffer){
		String string = "";
		try {
			// Native.toString cuts at the first NUL, so trailing padding in the field is dropped.
			// Any exception, such as array() on a buffer without a backing array, leaves the empty
			// string.
			string = new String(Native.toString(buffer.array()).getBytes("UTF-8"), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return string;
	}
	
	/**
	 * Main is the point to start program.
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		SmartCard card = new SmartCard();
		card.init();
		// Unlike convertToObject, this decodes the whole buffer, padding NULs included.
		System.out.println(StandardCharsets.UTF_8.decode(card.getFullname()));
		System.out.println(card.convertToObject(card.getFullname()));
		System.out.println(card.convertToObject(card.getIssuePlace()));
		System.out.println(card.convertToObject(card.getGender()));
		System.out.println(card.convertToObject(card.getExpireDate()));
		card.closeSmartcard();
	}
}
