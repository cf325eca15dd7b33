/*
 * Each constant holds one generated R.color id; the colours themselves live in the resource files,
 * so a new shade needs no edit here.
 */
package app.dialog;

import com.brarevio.neptune15.R;

/**
 * Colour resource ids the dialogs use when they build views in code.
 */
public final class ColorRes
{

	public static final int buttonText = R.color.dialog_button_text;
	public static final int separator = R.color.dialog_separator;
	public static final int selectedItemText = R.color.dialog_selected_item_text;
	public static final int itemText = R.color.dialog_item_text;
	public static final int divider = R.color.dialog_divider;

}
