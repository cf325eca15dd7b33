/*
 * Exercises EmojiTextHelper on a TextView that already carries an AllCaps filter and a HideReturns
 * transformation. Each test can then see that the helper adds its EmojiInputFilter and
 * EmojiTransformationMethod around what is already there, and restores exactly that on disable.
 * The view's edit mode and the helper's second constructor argument decide whether the helper acts
 * while EmojiCompat is unconfigured.
 */
package app.textview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.TransformationMethod;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiTextHelperTest {
    private final InputFilter caps = new InputFilter.AllCaps();
    private final TransformationMethod hideReturns = HideReturnsTransformationMethod.getInstance();

    /**
     * isInEditMode is overridden to return the given flag. The preset filter and transformation
     * are the instances the asserts compare by identity.
     */
    private TextView textView(boolean inEditMode) {
        TextView textView = new TextView(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean isInEditMode() {
                return inEditMode;
            }
        };
        textView.setFilters(new InputFilter[] {caps});
        textView.setTransformationMethod(hideReturns);
        return textView;
    }

    @Test
    public void enabledHelperAddsItsFilterOnceAndWrapsThenRemovesAndUnwraps() {
        // EmojiCompat is never configured in this app; edit mode lets the wrapper skip it
        TextView textView = textView(true);
        EmojiTextHelper helper = new EmojiTextHelper(textView, true);
        helper.setEnabled(true);
        InputFilter[] filters = textView.getFilters();
        // The emoji filter is appended after the existing caps filter, which keeps its place at
        // index 0.
        assertEquals(2, filters.length);
        assertSame(caps, filters[0]);
        assertTrue(filters[1] instanceof EmojiInputFilter);
        // Passing the already-filtered array back returns that same array, so a second apply adds
        // no duplicate filter.
        assertSame(filters, helper.applyFilters(filters));
        assertSame(hideReturns, ((EmojiTransformationMethod) textView.getTransformationMethod()).getWrapped());

        helper.setEnabled(false);
        // Disabling removes only the emoji filter and puts the unwrapped transformation back.
        assertArrayEquals(new InputFilter[] {caps}, textView.getFilters());
        assertSame(hideReturns, textView.getTransformationMethod());
    }

    @Test
    public void enabledHelperRewrapsUnlessTheUpdateIsSkipped() {
        TextView textView = textView(true);
        EmojiTextHelper helper = new EmojiTextHelper(textView, true);
        helper.setEnabled(true);
        // Resetting the plain transformation replaces the wrapper. updateTransformation(true) then
        // leaves it as set, while false wraps it again.
        textView.setTransformationMethod(hideReturns);
        helper.updateTransformation(true);
        assertSame(hideReturns, textView.getTransformationMethod());
        helper.updateTransformation(false);
        assertSame(hideReturns, ((EmojiTransformationMethod) textView.getTransformationMethod()).getWrapped());
    }

    @Test
    public void compatHelperLeavesTheTextViewAloneUntilEmojiCompatIsConfigured() {
        TextView textView = textView(false);
        EmojiTextHelper helper = new EmojiTextHelper(textView, false);
        helper.setEnabled(true);
        helper.updateTransformation(true);
        InputFilter[] filters = textView.getFilters();
        assertSame(filters, helper.applyFilters(filters));
        assertSame(hideReturns, textView.getTransformationMethod());
    }
}
