package app.dialog;

/**
 * Fixed theme ids passed to the Dialog constructors in this package.
 */
public final class StyleRes
{

	public static final int dialogTheme = 2131689989;
	public static final int alertTheme = 2131689990;

}
