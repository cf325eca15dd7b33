package app.resources;

//#####################################################################
// Resource IDs
//#####################################################################
// used for statically define resource id

public final class ResourceIds {
	/**
	 * A compile-time constant, so it is usable in switch case labels.
	 */
	public  static final int resourceId		= 2131623969;
}
