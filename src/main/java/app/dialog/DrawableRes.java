package app.dialog;

/**
 * Fixed drawable resource ids used when the dialogs build views in code.
 */
public final class DrawableRes
{

	public static final int buttonBackground = 2131165364;
	public static final int gridCellBackground = 2131165372;
	public static final int iconPlaceholder = 2131165375;

}
