// Stands in for the card library's interface, which no registry serves.
package th.go.nhso.smartcard.reader;

import java.nio.ByteBuffer;

public interface SmartCardLibWrapper {

	void SelectApplet(byte[] aid, int length);

	ByteBuffer ReadData(int param, int offset, int length);
}
