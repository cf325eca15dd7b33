/*
 * Runs device registration on the UI side: when the device is not registered, it offers an
 * activation dialog, and choosing that starts a ProtocolSession and shows a progress dialog
 * guarded by a 10-second error timeout. Each step is posted through one Handler by message code,
 * so results from the session and the dialog listener come back as delayed messages, not direct
 * calls. A successful session leads two seconds later to onActivated, which marks the device
 * registered and locked and queues packet 17, and two seconds after that to the success dialog.
 * One ChoiceDialog2 is reused for every dialog and retagged through selectedIndex, which the
 * dialog listener switches on.
 */
package app.register;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;

import com.brarevio.neptune15.R;
import com.brarevio.neptune15.app.AppClass;

import java.util.Locale;

import app.dialog.ChoiceDialog2;
import protocol.ProtocolSession;

//=============================================================================
public class RegisterController
{
	public AppClass app = null;
	public Activity activity = null;
	public ProtocolSession reader = null;
	public ChoiceDialog2 dialog = null;

	Context context = null;
	Typeface typeface = null;

	//-------------------------------------------------------------------------
	public RegisterController(AppClass app)
	{
		this.app = app;
		// Captured once here, while dialogs are built from app.foregroundActivity when first
		// needed, and the finish call in the dialog listener reads that field at the time of the
		// choice.
		this.activity = this.app.foregroundActivity;
		this.typeface = this.app.config.dosisTypeface;
		// One session per controller, reused by every startRegistration call.
		this.reader = new ProtocolSession();
	}

	//-------------------------------------------------------------------------
	public void onInit()
	{
	}

	//-------------------------------------------------------------------------
	public void refresh()
	{
		// The 0x11 reply: a device that is not registered is offered the activation.
		if (!this.app.dataHolder.registered)
			this.handler.sendEmptyMessage(3968);
	}

	//-------------------------------------------------------------------------
	public void removeTimeouts()
	{
		// Clears pending codes 3984 to 3988, which include the 10-second error timeout (3985) and
		// the pending success dialog (3986); 3968 and 3990 are not removed, so a queued activation
		// still fires after this.
		this.handler.removeMessages(3984);
		this.handler.removeMessages(3985);
		this.handler.removeMessages(3986);
		this.handler.removeMessages(3987);
		this.handler.removeMessages(3988);
	}

	//-------------------------------------------------------------------------
	public void showActivateDialog()
	{
		// Every show method clears pending timeouts first, so an earlier delayed error or success
		// message cannot replace the dialog shown here.
		this.removeTimeouts();
		if (this.dialog == null)
			this.dialog = new ChoiceDialog2(this.app.foregroundActivity, 0, this.dialogListener);
		// Tag 144 returns as the second argument of onChoice, where it starts registration.
		this.dialog.selectedIndex = 144;
		// Only this dialog and the progress dialog set a height; the failed, error and success
		// dialogs keep whichever of 330 or 220 was set last.
		this.dialog.setDialogHeight(330);
		// Cleared before adding, because the shared dialog still carries the options of whatever
		// it showed last.
		this.dialog.options.clear();
		this.dialog.options.add(this.app.getString(R.string.reg_activate).toUpperCase(Locale.ENGLISH));
		this.dialog.message = this.app.getString(R.string.reg_info_alert_msg);
		this.dialog.title = this.app.getString(R.string.str_alert).toUpperCase(Locale.ENGLISH);
		this.dialog.showProgress = false;
		this.dialog.timeoutEnabled = false;
		this.dialog.typeface = this.typeface;
		this.dialog.applyLayout();
		this.dialog.show();
	}

	//-------------------------------------------------------------------------
	public void onActivated()
	{
		// Cancels the 10-second error timeout from startRegistration; for example, a success at 5
		// s posts this at 7 s, ahead of the error due at 10 s.
		this.removeTimeouts();
		// The success dialog appears two seconds after activation, which is four seconds after the
		// session reported success.
		this.handler.sendEmptyMessageDelayed(3986, 2000);

		// Once set, refresh no longer posts the activation dialog.
		this.app.dataHolder.registered = true;
		this.app.dataHolder.locked = true;
		this.app.protocol.addPacket(17);
	}

	//-------------------------------------------------------------------------
	public void startRegistration()
	{
		this.removeTimeouts();
		// Unless removeTimeouts runs first, in onActivated or any show method, the error dialog
		// appears 10 s after the session starts.
		this.handler.sendEmptyMessageDelayed(3985, 10000);

		// Gives the session a fixed device label, the app version string and three values from the
		// date helper before start is called.
		this.reader.setDeviceInfo("Neptune-15",
			this.app.getString(R.string.app_version_code),
			this.app.dataHolder.cryptoCore.packedClock.value,
			this.app.dataHolder.cryptoCore.packedTime.value,
			this.app.dataHolder.cryptoCore.serialDate.value);

		// Set before start, so callbacks made once the session is running reach this controller's
		// listener.
		this.reader.listener = this.readerListener;
		this.reader.start("1");

		if (this.dialog == null)
			this.dialog = new ChoiceDialog2(this.app.foregroundActivity, 0, this.dialogListener);
		// Tag 145 has no case in onChoice; when its timeout fires, onTimeout shows the error
		// dialog.
		this.dialog.selectedIndex = 145;
		this.dialog.options.clear();
		this.dialog.setDialogHeight(220);
		this.dialog.message = this.app.getString(R.string.reg_may_take_few_minutes);
		this.dialog.title = this.app.getString(R.string.str_alert).toUpperCase(Locale.ENGLISH);
		this.dialog.showProgress = true;
		// Unlike the other dialogs, this one has no options and turns on the progress indicator
		// and the timeout.
		this.dialog.timeoutEnabled = true;
		this.dialog.typeface = this.typeface;
		this.dialog.applyLayout();
		this.dialog.show();
	}

	//-------------------------------------------------------------------------
	public void showFailedDialog()
	{
		this.removeTimeouts();
		if (this.dialog == null)
			this.dialog = new ChoiceDialog2(this.app.foregroundActivity, 0, this.dialogListener);
		// Reached only from a timeout on tag 146; tag 148 has no case in onChoice.
		this.dialog.selectedIndex = 148;

		this.dialog.options.clear();
		this.dialog.options.add(this.app.getString(R.string.str_ok).toUpperCase(Locale.ENGLISH));
		this.dialog.message = this.app.getString(R.string.reg_failed);
		this.dialog.title = this.app.getString(R.string.str_alert).toUpperCase(Locale.ENGLISH);
		this.dialog.showProgress = false;
		this.dialog.timeoutEnabled = false;
		this.dialog.typeface = this.typeface;
		this.dialog.applyLayout();
		this.dialog.show();
	}

	//-------------------------------------------------------------------------
	public void showErrorDialog()
	{
		this.removeTimeouts();
		// Unlike the other show methods, this one cancels an existing dialog before retagging it
		// and showing it again.
		if (this.dialog == null)
			this.dialog = new ChoiceDialog2(this.app.foregroundActivity, 0, this.dialogListener);
		else
			this.dialog.cancel();
		// Tag 147: choosing OK finishes the foreground activity.
		this.dialog.selectedIndex = 147;
		this.dialog.options.clear();
		this.dialog.options.add(this.app.getString(R.string.str_ok).toUpperCase(Locale.ENGLISH));
		this.dialog.message = this.app.getString(R.string.reg_failed);
		this.dialog.title = this.app.getString(R.string.str_alert).toUpperCase(Locale.ENGLISH);
		this.dialog.showProgress = false;
		this.dialog.timeoutEnabled = false;
		this.dialog.typeface = this.typeface;
		this.dialog.applyLayout();
		this.dialog.show();
	}

	//-------------------------------------------------------------------------
	public void showSuccessDialog()
	{
		this.removeTimeouts();
		if (this.dialog == null)
			this.dialog = new ChoiceDialog2(this.app.foregroundActivity, 0, this.dialogListener);
		// Tag 149: choosing OK only cancels the dialog.
		this.dialog.selectedIndex = 149;
		this.dialog.options.clear();
		this.dialog.options.add(this.app.getString(R.string.str_ok).toUpperCase(Locale.ENGLISH));
		this.dialog.message = this.app.getString(R.string.reg_sucessed);
		this.dialog.title = this.app.getString(R.string.str_alert).toUpperCase(Locale.ENGLISH);
		this.dialog.showProgress = false;
		this.dialog.timeoutEnabled = false;
		this.dialog.typeface = this.typeface;
		this.dialog.applyLayout();
		this.dialog.show();
	}

	//-------------------------------------------------------------------------
	public Handler handler = new Handler()
	{
		// The no-argument Handler constructor binds this handler to the looper of the thread that
		// builds the controller, so messages run there one at a time; field initializers run
		// before the constructor body, so the handler exists before any method posts to it.
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				// 3968 comes from refresh, 3990 from session success, 3985 from the 10-second
				// timeout or a session failure, and 3986 from onActivated; any other code, such as
				// 3984, 3987 or 3988, is ignored.
				case 3968:
					showActivateDialog();
					break;
				case 3990:
					onActivated();
					break;
				case 3985:
					showErrorDialog();
					break;
				case 3986:
					showSuccessDialog();
					break;
			}
		}
	};

	//-------------------------------------------------------------------------
	ProtocolSession.ReaderListener readerListener = new ProtocolSession.ReaderListener()
	{
		//---------------------------------------------------------------------
		@Override
		public void onSuccess(String p1, String p2)
		{
			// Activation follows after 2 s; the two strings are not read.
			handler.sendEmptyMessageDelayed(3990, 2000);
		}
		//---------------------------------------------------------------------
		@Override
		public void onCancel()
		{
		}
		//---------------------------------------------------------------------
		@Override
		public void onFailure(int p1)
		{
			// A failure shows the error dialog after one second, ahead of the 10-second timeout.
			handler.sendEmptyMessageDelayed(3985, 1000);
		}
	};

	//-------------------------------------------------------------------------
	ChoiceDialog2.ChoiceListener dialogListener = new ChoiceDialog2.ChoiceListener()
	{
		//---------------------------------------------------------------------
		@Override
		public void onChoice(int p1, int p2, ChoiceDialog2 dialog)
		{
			// Matches the second argument against the tag stored in selectedIndex; tags 145 and
			// 148 take no action.
			switch(p2)
			{
				case 144:
					startRegistration();
					break;
				case 147:
					// Reads the foreground activity at the moment of the choice, not the one
					// captured in the constructor.
					app.foregroundActivity.finish();
					break;
				case 149:
					dialog.cancel();
					break;
			}
		}
		//---------------------------------------------------------------------
		@Override
		public void onTimeout(int p1, ChoiceDialog2 dialog)
		{
			// Timeouts switch on the first argument; only tags 145 and 146 react.
			switch(p1)
			{
				case 145:
					showErrorDialog();
					break;
				case 146:
					showFailedDialog();
					break;
			}
		}
	};

}
