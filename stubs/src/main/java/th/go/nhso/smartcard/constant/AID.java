// Stands in for the card library's class, which no registry serves.
package th.go.nhso.smartcard.constant;

public class AID {

	/** AID of the card's MOI applet */
	public static final byte[] MOI_AID = { (byte) 0xA0, 0x00, 0x00, 0x00, 0x54, 0x48, 0x00, 0x01 };
}
