/*
 * Constants for the dialog and alert theme style ids.
 */
package app.dialog;

import com.brarevio.neptune15.R;

public final class StyleRes
{

	public static final int dialogTheme = R.style.DialogTheme;
	public static final int alertTheme = R.style.AlertTheme;

}
