/*
 * Holds a single integer layout identifier as a compile-time constant.
 */
package resources;

public final class LayoutResources {
    public static final int layoutId = 2131427372;
}
