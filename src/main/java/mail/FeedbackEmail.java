/*
 * Fill the public fields, then call send(), which builds a new ACTION_SEND intent from them each
 * time.
 */
package mail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import java.io.File;

/**
 * An e-mail to be written in the user's mail app: send() offers the subject, body, recipient and
 * attachment (each optional but the subject) through the system chooser.
 */
public class FeedbackEmail {
	Activity activity;
	public String subject = "";
	public String body = "";
	public String chooserTitle = null;
	public String recipient = null;
	public File attachment = null;

	public FeedbackEmail(Activity activity) {
		this.activity = activity;
	}

	public void send() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that accept e-mail.
		intent.setType("message/rfc822");
		if (recipient != null)
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		if (attachment != null) {
			// the attachment goes as a file:// Uri, which API 24+ refuses under the default policy
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
		}
		activity.startActivity(Intent.createChooser(intent, chooserTitle));
	}
}
