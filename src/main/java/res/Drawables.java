/*
 * Holds one generated R.drawable id in a constant.
 */
package res;

import com.brarevio.neptune15.R;

/**
 * Fallback icon of an image button whose layout gives no image resource.
 */
public final class Drawables {

	public static final int defaultIcon = R.drawable.icon_default;

}
