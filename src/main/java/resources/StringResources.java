/*
 * Holds one integer string identifier as a compile-time constant.
 */
package resources;

public final class StringResources {
    public static final int stringId = 2131689952;
}
