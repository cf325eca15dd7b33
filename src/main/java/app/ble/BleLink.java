/*
 * Base link holding a sender and client Handler; sendMessage posts to that Handler with what
 * 26112, and does nothing when none is set.
 */
package app.ble;

import android.os.Handler;

public class BleLink {

	public BleSender sender = null;
	public Handler clientHandler = null;
	
	public BleLink() {
		super();
		clientHandler = null;
		sender = null;
	}
	
	public int writeFrame(byte[] frame) {
		// no base implementation
		throw null;
	}
	
	public void sendMessage(int msgId, int arg, Object obj) {
		if(clientHandler != null) {
			clientHandler.obtainMessage(26112, msgId, arg, obj).sendToTarget();
		}
	}
}
