/*
 * Holds a single integer view identifier as a compile-time constant.
 */
package viewmodel;

public final class ResourceIds {
    public static final int viewId = 2131231299;
}
