/*
 * Every message that passes is written with Log.d; the default level 9 passes levels up to 9.
 */
package logging;

import android.util.Log;

/**
 * Tagged log. A message goes to android.util.Log only when its level is at or below level, so
 * level 0 keeps the log silent.
 */
public class Logger {

	public String tag;
	public int level = 9;

	public Logger(String tag) {
		this.tag = tag;
	}

	public void log(String msg, int msgLevel) {
		if (msgLevel <= level)
			Log.d(tag, msg);
	}
}
