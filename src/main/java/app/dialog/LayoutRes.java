/*
 * Holds three generated R.layout ids as constants for the dialog code.
 */
package app.dialog;

import com.brarevio.neptune15.R;

/**
 * Layout ids of the dialogs and the number wheel's rows.
 */
public final class LayoutRes
{

	public static final int choiceDialog = R.layout.dialog_alert;
	public static final int listDialog = R.layout.dialog_list;
	public static final int wheelItem = R.layout.wheel_item;

}
