/*
 * Opens the home screen at once when AppClass.config is already set, and otherwise waits for
 * startup to finish.
 */
package com.brarevio.neptune15.display;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brarevio.neptune15.app.AppClass;

/**
 * The launcher. The pages read the app's services in onCreate, and those exist only once AppClass
 * has handled message 16, so this waits for that message (AppClass hands it on to uiHandler) and
 * then opens the home screen.
 */
public class StartDisplay extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final AppClass app = (AppClass) getApplication();
		if (app.config != null) {
			openHome();
			return;
		}
		// The no-argument Handler binds to the main thread's looper, so openHome runs there; every
		// other message is ignored.
		app.uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 16)
					openHome();
			}
		};
	}

	void openHome() {
		startActivity(new Intent(this, HomeDisplay.class));
		finish();
	}
}
