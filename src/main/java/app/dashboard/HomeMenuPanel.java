/*
 * Builds the home screen's main menu as an icon grid and turns each pick into either an activity
 * launch on the display or a feedback dialog. The menu's result code and item order tie each tile
 * to a case in menuListener. The feedback dialog collects free text. Its listener emails that text
 * when it is not empty, then closes the dialog.
 */
package app.dashboard;

import com.brarevio.neptune15.R;
import app.dialog.ImageGridDialog;
import app.dialog.InputChoiceDialog;
import com.brarevio.neptune15.app.log.LogLocalListDisplay;
import mail.FeedbackEmail;
import com.brarevio.neptune15.display.CHGBALDisplay;
import com.brarevio.neptune15.display.HomeDisplay;
import com.brarevio.neptune15.display.MemoryDisplay;
import com.brarevio.neptune15.display.SettingDeviceDisplay;
import com.brarevio.neptune15.display.SettingProtectionDisplay;
import com.brarevio.neptune15.display.SettingSystemDisplay;
import com.brarevio.neptune15.display.TICtrlDisplay;
import com.brarevio.neptune15.firmware.FirmwareDeviceInfoDisplay;

import java.util.Locale;

public class HomeMenuPanel {

	HomeDisplay display  = null;

	public HomeMenuPanel(HomeDisplay display) {
        this.display  = display;
	}

	/**
	 * Any choice other than 3 goes to the feedback branch. The dialog is cancelled after either
	 * branch.
	 */
	InputChoiceDialog.ChoiceListener feedbackListener = new InputChoiceDialog.ChoiceListener() {

		@Override
		public void onChoice(int which, int resultCode, InputChoiceDialog dialog) {

			switch (which) {
			case 3:
				// opens the TI control screen instead of sending feedback
				display.openActivity(TICtrlDisplay.class);
				break;
			default:
				FeedbackEmail feedback = new FeedbackEmail(display);
				feedback.subject  = display.getString(R.string.customer_feedback);
				feedback.body  = dialog.getInputText();
				feedback.chooserTitle  = display.getString(R.string.customer_feedback);
				feedback.recipient = "support@feedback.example";
				// An empty body skips sending, so submitting without text only closes the dialog.
				if (!feedback.body.equals(""))
					feedback.send();

				break;
			}
			dialog.cancel();
		}
	};

	public void showFeedbackDialog() {

		// Result code 61441 is given to the dialog, but this listener switches on which and does
		// not read the result code.
		InputChoiceDialog dialog = new InputChoiceDialog(display, 61441, feedbackListener);
		// Existing choices are cleared first, so the dialog offers only the submit entry, at
		// position 0.
		dialog.choices.clear();
		dialog.choices.add(display.getString(R.string.str_submit).toUpperCase(Locale.ENGLISH));
		dialog.inputText  = "";
		dialog.inputHint  = display.getString(R.string.app_feedback_info).toUpperCase(Locale.ENGLISH);
		dialog.title  = display.getString(R.string.app_feedback).toUpperCase(Locale.ENGLISH);
		dialog.typeface = display.titleTypeface;
		dialog.cancelable = true;
		dialog.refresh();
		dialog.show();
	}

	public void openChgBalDisplay() {
		display.openActivity(CHGBALDisplay.class);
	}

    public void openFirmwareInfo() {
        display.openActivity(FirmwareDeviceInfoDisplay.class);
    }

	/**
	 * index is the tile's position in showMainMenu's addItem order, so 4 opens the log list and 7
	 * the feedback dialog. Callbacks with any other result code are ignored.
	 */
	ImageGridDialog.GridListener menuListener = new ImageGridDialog.GridListener() {

		@Override
		public void onItemSelected(int resultCode, int index, ImageGridDialog dialog) {
			if (resultCode == 0xF000) {
				switch (index) {
				case 0:
					openSystemSettings();
					break;
				case 1:
					openDeviceSettings();
					break;
				case 2:
					openProtectionSettings();
					break;
				case 3:
					openChgBalDisplay();
					break;
				case 4:
					openLogList();
					break;
				case 5:
					openMemoryDisplay();
					break;
				case 6:
					openFirmwareInfo();
					break;
				case 7:
					showFeedbackDialog();
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Adding, removing or reordering a tile here shifts the index that menuListener receives, so
	 * the addItem calls and the switch cases must change together.
	 */
	public void showMainMenu() {
		ImageGridDialog dialog = new ImageGridDialog(display, 0xF000, menuListener, "", display.titleTypeface, 2);

		dialog.addItem(display.getString(R.string.option_system_setup).toUpperCase(Locale.ENGLISH), display.getResources().getDrawable(R.drawable.icon_system_setting));
		dialog.addItem(display.getString(R.string.option_device_setup).toUpperCase(Locale.ENGLISH), display.getResources().getDrawable(R.drawable.icon_device));
		dialog.addItem(display.getString(R.string.option_device_protection).toUpperCase(Locale.ENGLISH), display.getResources().getDrawable(R.drawable.icon_protection));
		dialog.addItem(display.getString(R.string.option_chg_bal).toUpperCase(Locale.ENGLISH), display.getResources().getDrawable(R.drawable.icon_charging));
		dialog.addItem(display.getString(R.string.record).toUpperCase(Locale.ENGLISH), display.getResources().getDrawable(R.drawable.icon_record));
		dialog.addItem(display.getString(R.string.memory_status).toUpperCase(Locale.ENGLISH), display.getResources().getDrawable(R.drawable.icon_memory));
        dialog.addItem(display.getString(R.string.firmware_upgrade).toUpperCase(Locale.ENGLISH), display.getResources().getDrawable(R.drawable.icon_firmware_upgrade));
        dialog.addItem(display.getString(R.string.app_feedback).toUpperCase(Locale.ENGLISH), display.getResources().getDrawable(R.drawable.icon_aboutus));

		dialog.layoutItems();
		dialog.show();
	}

	public void openLogList() {
		display.openActivity(LogLocalListDisplay.class);
	}

	public void openMemoryDisplay() {
		display.openActivity(MemoryDisplay.class);
	}

	public void openDeviceSettings() {
		display.openActivity(SettingDeviceDisplay.class);
	}

	public void openProtectionSettings() {
		display.openActivity(SettingProtectionDisplay.class);
	}

	public void openSystemSettings() {
		display.openActivity(SettingSystemDisplay.class);
	}

}
