// Stands in for the card library's class, which no registry serves.
package th.go.nhso.smartcard.reader;

import java.nio.ByteBuffer;

import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

public class SmartCardLibWrapperImpl implements SmartCardLibWrapper {

	private final CardChannel channel = ConnectionSession.instance().getCard().getBasicChannel();

	/**
	 * SELECT by name
	 */
	public void SelectApplet(byte[] aid, int length) {
		transmit(new CommandAPDU(0x00, 0xA4, 0x04, 0x00, aid, 0, length));
	}

	/**
	 * READ BINARY of length bytes at offset
	 */
	public ByteBuffer ReadData(int param, int offset, int length) {
		// param picks the read of the card's version; this stand-in reads one layout and sends none.
		return ByteBuffer.wrap(transmit(new CommandAPDU(0x00, 0xB0, offset >> 8, offset & 0xFF, length)).getData());
	}

	private ResponseAPDU transmit(CommandAPDU command) {
		try {
			return channel.transmit(command);
		} catch (CardException e) {
			throw new RuntimeException(e);
		}
	}
}
