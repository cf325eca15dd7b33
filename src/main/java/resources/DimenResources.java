/*
 * Holds one integer resource identifier as a compile-time constant.
 */
package resources;

public final class DimenResources {
    public static final int dimenId = 2131165350;
}
