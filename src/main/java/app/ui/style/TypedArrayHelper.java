package app.ui.style;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Resolves colors and drawables through AppCompatResources first, so attributes that reference a
 * resource use the AppCompat lookup; other attributes fall back to the plain TypedArray getters.
 */
public class TypedArrayHelper {

    /**
     * Helper method to get ColorStateList from TypedArray. If the attribute is a resourceId, method
     * will try to get it by calling AppCompatResources.getColorStateList, then fallback to
     * TypedArray.getColorStateList
     *
     * @param c The Context used to resolve the resource
     * @param attributes The set of attributes.
     * @param index Index of attribute
     * @return ColorStateList specified by the attribute, or null if not defined
     *
     * @see TypedArray#getColorStateList(int)
     */
    public static ColorStateList getColorStateList(Context c, TypedArray attributes, int index) {
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            // Zero means the attribute holds an inline value rather than a reference, so it skips
            // straight to the fallback below.
            if (resourceId != 0) {
                ColorStateList value = AppCompatResources.getColorStateList(c, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }
        // Also reached for unset attributes, where TypedArray returns null.
        return attributes.getColorStateList(index);
    }

    /**
     * Helper method to get Drawable from TypedArray. If the attribute is a resourceId,
     * method will try to get it by calling AppCompatResources.getDrawable, then fallback to
     * TypedArray.getDrawable
     *
     * @param c The Context used to resolve the resource
     * @param attributes The set of attributes.
     * @param index Index of attribute
     * @return Drawable specified by the attribute, or null if not defined
     *
     * @see TypedArray#getDrawable(int)
     */
    public static Drawable getDrawable(Context c, TypedArray attributes, int index) {
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            // Same rule as for colors: only a nonzero reference goes through AppCompatResources.
            if (resourceId != 0) {
                Drawable value = AppCompatResources.getDrawable(c, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }
        // Also reached when the attribute is unset, which returns null.
        return attributes.getDrawable(index);
    }
}
