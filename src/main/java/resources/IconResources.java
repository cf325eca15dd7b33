/*
 * Holds four integer resource identifier constants that callers reference by name.
 */
package resources;

public final class IconResources {
    public static final int icon1 = 2130837505;
    public static final int icon2 = 2130837506;
    public static final int icon3 = 2130837518;
    public static final int icon4 = 2130837519;
}
