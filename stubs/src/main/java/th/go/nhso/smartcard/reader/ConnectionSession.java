// Stands in for the card library's class, which no registry serves.
package th.go.nhso.smartcard.reader;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.TerminalFactory;

public class ConnectionSession {

	private static final ConnectionSession INSTANCE = new ConnectionSession();
	private Card card;

	public static ConnectionSession instance() {
		return INSTANCE;
	}

	/**
	 * connect to the card in the first reader listed
	 */
	public void openDefault() throws CardException {
		card = TerminalFactory.getDefault().terminals().list().get(0).connect("*");
	}

	Card getCard() {
		return card;
	}

	/**
	 * close session of the card
	 */
	public void close() {
		try {
			if (card != null) {
				card.disconnect(false);
			}
		} catch (CardException e) {
			e.printStackTrace();
		}
	}
}
