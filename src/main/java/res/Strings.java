/*
 * Holds one generated R.string id in a constant.
 */
package res;

import com.brarevio.neptune15.R;

/**
 * Fallback label of an image button whose layout gives no text resource.
 */
public final class Strings {

	public static final int defaultLabel = R.string.str_button;

}
