package protocol;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the registration server's client. No server can be reached, so every session is
 * refused: start() reports onFailure through the listener, on the main looper, as a real reply
 * would arrive. Nothing here can report success.
 */
public class ProtocolSession {

	public interface ReaderListener {
		void onSuccess(String id, String key);
		void onCancel();
		void onFailure(int code);
	}

	/** Reported through onFailure: the server refused the device. */
	public static final int REFUSED = 1;

	public ReaderListener listener = null;

	public void reset() {
	}

	public void init(String appName, String appVersion, long firmware, String deviceName, long serial) {
	}

	public void setDeviceInfo(String deviceName, String versionCode, long firmware, long packedTime, long serial) {
	}

	public void start(String mode) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onFailure(REFUSED);
			}
		});
	}
}
