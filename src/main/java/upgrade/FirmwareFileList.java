/*
 * Builds one Codec per found file and closes each file right after its info is read, so begin()
 * must run again before nextPacket.
 */
package upgrade;

import java.io.File;
import java.util.ArrayList;

import codec.Codec;

/**
 * The firmware files found in the firmware folder, numbered from firstId, each with its info read.
 */
public class FirmwareFileList {

	public ArrayList<Codec> files = new ArrayList<Codec>();

	public FirmwareFileList(File[] found, long firstId) {
		for (int i = 0; i < found.length; i++) {
			// Ids run on from firstId in array order, for example 100, 101, 102.
			Codec codec = new Codec(firstId + i);
			codec.fileName = found[i].getName();
			codec.filePath = found[i].getAbsolutePath();
			codec.begin();
			codec.file.close();
			files.add(codec);
		}
	}
}
