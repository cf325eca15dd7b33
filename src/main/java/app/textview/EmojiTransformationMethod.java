/*
 * Wraps another TransformationMethod, applies it first and then lets EmojiCompat replace emoji in
 * the result; focus changes go straight to the wrapped method.
 */
package app.textview;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

class EmojiTransformationMethod implements TransformationMethod {

    private final TransformationMethod wrapped;

    /**
     * wrapped may be null, in which case the text passes through unchanged before emoji
     * processing.
     */
    EmojiTransformationMethod(TransformationMethod wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * Lets the helper take the wrapper off again and restore the original method.
     */
    public TransformationMethod getWrapped() {
        return wrapped;
    }

    @Override
    public CharSequence getTransformation(final CharSequence charSequence,
        final View view) {
        // In edit mode return the input string
        if (view.isInEditMode()) {
            return charSequence;
        }

        // Call wrapped method if present, otherwise keep the input
        CharSequence transformed = charSequence;
        TransformationMethod method = wrapped;
        if (method != null) {
            transformed = method.getTransformation(charSequence, view);
        }

        // convert transformed charSequence into emojized version
        if (transformed != null) {
            // Processing waits for a successful load, so while EmojiCompat is still loading or
            // after a failed load, the text is shown as the wrapped method returned it.
            if (EmojiCompat.get().getLoadState()
                == EmojiCompat.LOAD_STATE_SUCCEEDED) {
                transformed = EmojiCompat.get().process(transformed);
            }
        }

        return transformed;
    }

    @Override
    public void onFocusChanged(final View view, final CharSequence charSequence,
        final boolean b, final int i, final Rect rect) {
        TransformationMethod method = wrapped;
        if (method != null) {
            method.onFocusChanged(view, charSequence, b, i, rect);
        }
    }
}
