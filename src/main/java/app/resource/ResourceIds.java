/*
 * Holds three fixed int constants, each assigned exactly once by the static initializer at class
 * load.
 */
package app.resource;

public final class ResourceIds {

    static {
        // Assigning final fields in a static block placed above their declarations is legal
        // because nothing reads them first.
        resIdFirst = 2131099787;
        resIdSecond = 2131099788;
        resIdThird = 2131099789;
    }
    public static final int resIdFirst;
    public static final int resIdSecond;
    public static final int resIdThird;
}
