package app.ble;

public class PacketSource {

	/**
	 * Returns the packet for an id; addPacket ignores a null result.
	 */
	public Packet getPacket(int id) {
		// no base implementation
		throw null;
	}
}
