/*
 * Splits a raw packet into its first 3 bytes and the rest; channel is left at 0.
 */
package channel;

/**
 * One firmware packet as the 0x81 frame carries it: its number, its 3-byte header and the payload
 * after it.
 */
public class ChannelData {

	public int channel = 0;
	public byte[] header = new byte[3];
	public byte[] payload;
	public int length;

	public ChannelData(byte[] packet) {
		System.arraycopy(packet, 0, header, 0, 3);
		// For example, 10 bytes give a 3-byte header and a 7-byte payload.
		length = packet.length - 3;
		payload = new byte[length];
		System.arraycopy(packet, 3, payload, 0, length);
	}
}
