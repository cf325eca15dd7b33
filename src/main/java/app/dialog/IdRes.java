/*
 * Gives each dialog view id a short constant name; if a layout id is renamed, its line here no
 * longer compiles until it is renamed too.
 */
package app.dialog;

import com.brarevio.neptune15.R;

/**
 * View ids the dialogs look up in their layouts.
 */
public final class IdRes
{

	public static final int title = R.id.dialogTitle;
	public static final int message = R.id.dialogMessage;
	public static final int progressBar = R.id.dialogProgressBar;
	public static final int buttonContainer = R.id.dialogButtonContainer;
	public static final int closeButton = R.id.dialogCloseButton;
	public static final int scrollView = R.id.dialogScrollView;
	public static final int itemContainer = R.id.dialogContainer;
	public static final int wheelItemText = R.id.wheelItemText;

}
