/*
 * Constants for three drawable resource ids: button background, grid-cell background and icon
 * placeholder.
 */
package app.dialog;

import com.brarevio.neptune15.R;

public final class DrawableRes
{

	public static final int buttonBackground = R.drawable.button_background;
	public static final int gridCellBackground = R.drawable.grid_cell_background;
	public static final int iconPlaceholder = R.drawable.icon_placeholder;

}
