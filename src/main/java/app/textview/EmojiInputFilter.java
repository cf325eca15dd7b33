/*
 * Sits in a TextView's input filter chain, so typed or pasted text passes through EmojiCompat
 * before it is stored.
 */
package app.textview;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * Input filter that turns the inserted text into its emojized version once EmojiCompat has loaded.
 */
final class EmojiInputFilter implements InputFilter {

    private final TextView textView;

    EmojiInputFilter(final TextView textView) {
        this.textView = textView;
    }

    @Override
    public CharSequence filter(final CharSequence source, final int sourceStart,
        final int sourceEnd, final Spanned dest, final int destStart, final int destEnd) {
        // In edit mode, or until EmojiCompat has loaded, the input is accepted as it is
        if (textView.isInEditMode()
            || EmojiCompat.get().getLoadState() != EmojiCompat.LOAD_STATE_SUCCEEDED) {
            // Returning null tells the framework to keep the source text unchanged.
            return null;
        }
        // Only the inserted range is processed, and the result takes that range's place in the
        // edited text.
        return EmojiCompat.get().process(source.subSequence(sourceStart, sourceEnd));
    }
}
