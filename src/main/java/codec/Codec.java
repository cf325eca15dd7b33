/*
 * Streams a firmware file one packet at a time. begin() must run first to open the file and read
 * its info records; each nextPacket() call then returns the next packet and updates sentSize for
 * progress.
 */
package codec;

import app.storage.RecordFile;

/**
 * A firmware file from the firmware folder, read with RecordFile: three encoded string records
 * (version, date, description), then one record per packet. A packet's first byte is its marker:
 * -16 (reboot, the transfer is complete) or -12 (nothing to send for this packet); any other packet
 * is a data packet that starts with its 3-byte header. The end of the file counts as -16.
 */
public class Codec {

	public long fileId;
	public String fileName = "";
	public String filePath = "";
	public String version = "";
	public String date = "";
	public String description = "";
	public int sentSize = 0;
	public int totalSize = 0;
	public RecordFile file = null;

	public Codec(long fileId) {
		this.fileId = fileId;
	}

	/** Opens the file, reads its info and starts the packets from the first. */
	public void begin() {
		file = new RecordFile();
		file.openForRead(filePath);
		version = file.readStringRecord();
		date = file.readStringRecord();
		description = file.readStringRecord();
		// Measured after the three info records, so totalSize counts packet records only.
		totalSize = file.available();
		sentSize = 0;
	}

	public byte[] nextPacket() {
		if (file.available() <= 0) {
			file.close();
			return new byte[] {-16};
		}
		byte[] record = file.readRecord();
		// For example, with totalSize 1000 and 900 bytes left after this read, sentSize is 100.
		sentSize = totalSize - file.available();
		// The record's first two bytes are dropped; the packet is what follows them.
		byte[] packet = new byte[record.length - 2];
		System.arraycopy(record, 2, packet, 0, packet.length);
		return packet;
	}
}
