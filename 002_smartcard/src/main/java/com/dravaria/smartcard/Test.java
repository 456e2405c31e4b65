/*
 * Minimal applet whose constructor calls init, so a fixed line reaches standard error.
 */
package com.dravaria.smartcard;

import javax.swing.JApplet;

public class Test extends JApplet {

	private static final long serialVersionUID = 1L;

	
	public Test() {
		// Lets main print without an applet container; a browser calling init would print again.
		this.init();
	}	

	 @Override
	public void init() {
		System.err.println("aaaaaaaaaaaaaa");
	}
	 
	 public static void main(String[] args) {
		 new Test();
	}
}
