/*
 * Opens the log files on a background thread and hands each opened Record back through the
 * handler, so files are read off the UI thread but results arrive on the handler's thread.
 */
package item;

import android.os.Handler;

import com.brarevio.neptune15.app.AppClass;

import java.io.File;

import records.Record;

/**
 * Reads the headers of the local log files (.spt in the data folder) on its own thread and posts
 * message 801 to handler: arg1 0 before the first, 1 with each valid Record in obj, 2 at the end.
 */
public class FileLoader extends Thread {
	AppClass app;
	Handler handler;

	public FileLoader(AppClass app, Handler handler) {
		this.app = app;
		this.handler = handler;
		// Building the object is enough to start the thread.
		start();
	}

	@Override
	public void run() {
		handler.obtainMessage(801, 0, 0).sendToTarget();
		File[] files = new File(app.storagePaths.dataDirPath).listFiles();
		// listFiles returns null when the folder is missing or unreadable; then only 0 and 2 are
		// posted.
		if (files != null) {
			for (File file : files) {
				if (!file.getName().endsWith(".spt"))
					continue;
				Record rec = new Record(app);
				if (rec.openFile(file.getAbsolutePath()))
					handler.obtainMessage(801, 1, 0, rec).sendToTarget();
			}
		}
		handler.obtainMessage(801, 2, 0).sendToTarget();
	}
}
