/*
 * Checks that TypedArrayHelper resolves a color state list and a drawable both when the XML
 * attribute holds a resource reference and when it holds an inline color value.
 */
package app.ui.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TypedArrayHelperTest {
    /**
     * Order matters here: index 0 of the TypedArray is textColor and index 1 is background,
     * matching the indices the asserts pass.
     */
    private static final int[] ATTRS = {android.R.attr.textColor, android.R.attr.background};

    /**
     * Builds an attribute set holding the two given strings and styles it against ATTRS. Each
     * string is then resolved as the framework would resolve a layout attribute.
     */
    private static TypedArray attributes(Context context, String color, String background) {
        return context.obtainStyledAttributes(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textColor, color)
                .addAttribute(android.R.attr.background, background).build(), ATTRS);
    }

    @Test
    public void referenceIsLoadedByIdAndAnInlineValueComesFromTheTypedArray() {
        Context context = RuntimeEnvironment.getApplication();
        TypedArray refs = attributes(context, "@android:color/holo_red_dark", "@drawable/button_normal");
        assertEquals(context.getColor(android.R.color.holo_red_dark),
                TypedArrayHelper.getColorStateList(context, refs, 0).getDefaultColor());
        assertTrue(TypedArrayHelper.getDrawable(context, refs, 1) instanceof BitmapDrawable);

        // An inline hex string yields a color rather than a resource id, so the background comes
        // back as a ColorDrawable of that color.
        TypedArray inline = attributes(context, "#ff00ff00", "#ff0000ff");
        assertEquals(0xff00ff00, TypedArrayHelper.getColorStateList(context, inline, 0).getDefaultColor());
        assertEquals(0xff0000ff, ((ColorDrawable) TypedArrayHelper.getDrawable(context, inline, 1)).getColor());
    }
}
