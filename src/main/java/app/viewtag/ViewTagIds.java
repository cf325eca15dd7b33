package app.viewtag;

/**
 * Ids used as View tag keys.
 */
public final class ViewTagIds {
    /** Tag key under which the owner is stored. */
    public static final int viewTagId = 2131231298;
}
