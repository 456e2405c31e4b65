// Stand-in for a card reader, a device: provider "StandIn", one reader with a card while the file that
// the property stubs.card names exists. That file is Properties in UTF-8: "aid" is the applet's AID in
// hex; a numeric key is an offset in its 32 KiB of data holding the value's UTF-8 bytes; the rest is 0.
package stubs.reader;

import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Provider;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardNotPresentException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactorySpi;

public class StandInReader extends Provider {

	private static final long serialVersionUID = 1L;

	public StandInReader() {
		super("StandIn", "1.0", "Stand-in card reader");
		put("TerminalFactory.StandIn", Factory.class.getName());
	}

	public static class Factory extends TerminalFactorySpi {

		protected CardTerminals engineTerminals() {
			return new CardTerminals() {

				// The state is ignored: a real CardTerminals.list(State) returns only terminals in
				// that state, while this one always returns one new Terminal, even with no card.
				public List<CardTerminal> list(State state) {
					return List.of(new Terminal());
				}

				public boolean waitForChange(long timeout) {
					throw new UnsupportedOperationException();
				}
			};
		}
	}

	static class Terminal extends CardTerminal {

		private final Path file = Path.of(System.getProperty("stubs.card", ""));

		public String getName() {
			return "Stand-in reader";
		}

		public String toString() {
			return getName();
		}

		public boolean isCardPresent() {
			return Files.exists(file);
		}

		public Card connect(String protocol) throws CardException {
			if (!isCardPresent()) {
				throw new CardNotPresentException("No card in " + getName());
			}
			Properties card = new Properties();
			try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				card.load(in);
			} catch (IOException e) {
				throw new CardException(e);
			}
			byte[] data = new byte[32768];
			for (String key : card.stringPropertyNames()) {
				if (key.matches("\\d+")) {
					byte[] value = card.getProperty(key).getBytes(StandardCharsets.UTF_8);
					System.arraycopy(value, 0, data, Integer.parseInt(key), value.length);
				}
			}
			return new StandInCard(HexFormat.of().parseHex(card.getProperty("aid")), data);
		}

		public boolean waitForCardPresent(long timeout) {
			throw new UnsupportedOperationException();
		}

		public boolean waitForCardAbsent(long timeout) {
			throw new UnsupportedOperationException();
		}
	}

	static class StandInCard extends Card {

		private final byte[] aid;
		private final byte[] data;
		private boolean selected;
		private boolean connected = true;

		private final CardChannel channel = new CardChannel() {

			public ResponseAPDU transmit(CommandAPDU command) {
				if (!connected) {
					throw new IllegalStateException("Card has been disconnected");
				}
				byte[] answer = {};
				int status = 0x6986;
				int offset = command.getP1() << 8 | command.getP2();
				if (command.getINS() == 0xA4) {
					selected = Arrays.equals(command.getData(), aid);
					status = selected ? 0x9000 : 0x6A82;
				} else if (command.getINS() == 0xB0 && selected && offset + command.getNe() <= data.length) {
					answer = Arrays.copyOfRange(data, offset, offset + command.getNe());
					status = 0x9000;
				}
				return new ResponseAPDU(ByteBuffer.allocate(answer.length + 2).put(answer).putShort((short) status).array());
			}

			public Card getCard() {
				return StandInCard.this;
			}

			public int getChannelNumber() {
				return 0;
			}

			public int transmit(ByteBuffer command, ByteBuffer response) {
				throw new UnsupportedOperationException();
			}

			public void close() {
			}
		};

		StandInCard(byte[] aid, byte[] data) {
			this.aid = aid;
			this.data = data;
		}

		public CardChannel getBasicChannel() {
			return channel;
		}

		/**
		 * reset is ignored, whereas a real Card.disconnect resets the card when it is true; here
		 * only later transmits fail.
		 */
		public void disconnect(boolean reset) {
			connected = false;
		}

		public ATR getATR() {
			throw new UnsupportedOperationException();
		}

		public String getProtocol() {
			throw new UnsupportedOperationException();
		}

		public CardChannel openLogicalChannel() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Does nothing, while a real card takes exclusive access that other applications must wait
		 * for.
		 */
		public void beginExclusive() {
		}

		public void endExclusive() {
		}

		public byte[] transmitControlCommand(int controlCode, byte[] command) {
			throw new UnsupportedOperationException();
		}
	}
}
