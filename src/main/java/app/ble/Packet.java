/*
 * Frame of size+1 bytes: 0x55, size, cmd, body, a byte-sum check at size-1, then cmd again; getId
 * returns cmd as 0–255.
 */
package app.ble;

public class Packet {

	public Packet(int cmd, int size) {		
		data = new byte[size+1];
		data[0] = (byte) 0x55; 		// header
		data[1] = (byte) size;		// size
		data[2] = (byte) cmd;		// cmd
		data[size-1] = (byte) (0x55 + size + cmd);
		data[size] = (byte) cmd;
	}

	public byte[] data = null;
	public int retryCount = 0;
	public int waitTime = 0;

	public int getId() {
		return data[2] & 0xff;
	}
}
