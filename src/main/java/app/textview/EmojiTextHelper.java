package app.textview;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;

/**
 * Chooses between a helper that waits for EmojiCompat configuration and one that acts at once.
 */
public final class EmojiTextHelper {

    private final HelperBase helper;

    /**
    * Helper class for integrating emoji support with a TextView.
    *
    * @param textView the TextView instance that should support emojis, cannot be {@code null}
    * @param expectInitializedEmojiCompat {@code true} to always apply emoji behavior, {@code false}
    * to apply it only once EmojiCompat is configured
    */
    public EmojiTextHelper(final android.widget.TextView textView,
        final boolean expectInitializedEmojiCompat) {
        Preconditions.checkNotNull(textView, "textView cannot be null");
        // False defers all work until EmojiCompat.isConfigured() returns true; true applies the
        // filter and wrapping immediately.
        if (!expectInitializedEmojiCompat) {
            helper = new CompatHelper(textView);
        } else {
            // EmojiTransformationMethod calls EmojiCompat.get(), which throws until EmojiCompat is
            // configured.
            helper = new EnabledHelper(textView);
        }
    }

    /**
    * Adds or removes the emoji input filter depending on whether emoji support is enabled.
    *
    * @param filters input filters associated with TextView
    * @return the filters unchanged, or a filter array with the emoji filter added or removed
    */
    public InputFilter[] applyFilters(final InputFilter[] filters) {
        return helper.applyFilters(filters);
    }

    /**
     * Rewraps the transformation method unless skipUpdate is true; true does nothing.
     */
    public void updateTransformation(final boolean skipUpdate) {
        helper.updateTransformation(skipUpdate);
    }

    public void setEnabled(final boolean enabled) {
        helper.setEnabled(enabled);
    }

    /**
     * Every method throws, so each subclass must override all three.
     */
    static class HelperBase {

        InputFilter[] applyFilters(final InputFilter[] filters) {
            throw null;
        }

        void setEnabled(boolean enabled) {
            throw null;
        }

        void updateTransformation(final boolean skipUpdate) {
            throw null;
        }
    }

    private static class CompatHelper extends HelperBase {

        private final EnabledHelper enabledHelper;

        CompatHelper(final TextView textView) {
            enabledHelper = new EnabledHelper(textView);
        }

        /**
        * Returns true if EmojiCompat has not been configured yet.
        */
        private boolean isEmojiNotLoaded() {
            // Checks configuration only; the load state is checked later in
            // EmojiTransformationMethod.
            return EmojiCompat.isConfigured() == false;
        }

        @Override
        InputFilter[] applyFilters(final InputFilter[] filters) {
            if (isEmojiNotLoaded()) {
                return filters;
            }
            return enabledHelper.applyFilters(filters);
        }

        @Override
        void updateTransformation(final boolean skipUpdate) {
            if (isEmojiNotLoaded()) {
                // nothing to do
                return;
            }
            enabledHelper.updateTransformation(skipUpdate);
        }

        @Override
        void setEnabled(final boolean enabled) {
            // Before configuration only the flag is stored, leaving the TextView untouched; later
            // calls read it.
            if (isEmojiNotLoaded()) {
                enabledHelper.setEnabledFlag(enabled);
            } else {
                enabledHelper.setEnabled(enabled);
            }
        }
    }

    private static class EnabledHelper extends HelperBase {

        private final EmojiInputFilter emojiFilter;
        private final TextView textView;
        private boolean enabled;

        /**
         * Starts enabled; the filter instance is created once and reused for identity checks.
         */
        EnabledHelper(final TextView textView) {
            this.textView = textView;
            this.enabled = true;
            emojiFilter = new EmojiInputFilter(this.textView);
        }

        /**
        * Adds an instance of emoji filter or returns if already added.
        */
        private InputFilter[] addFilter(final InputFilter[] filters) {
            final int inputFilterIndex = filters.length;

            // check if we already added Emoji filter
            // if filter is already added, do not do anything
            for (int i = 0; i < inputFilterIndex; i++) {
                // Identity check: only this helper's own filter counts as already added.
                if (filters[i] == emojiFilter) {
                    return filters;
                }
            }

            // add new emoji input filter
            final InputFilter[] newArray = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newArray, 0, inputFilterIndex);
            // Appended last, so it runs after existing filters; [A, B] becomes [A, B, emoji].
            newArray[inputFilterIndex] = emojiFilter;
            return newArray;
        }

        /**
        * Returns sparse array of indices of filters that are instance of EmojiInputFilter 
        */
        private SparseArray<InputFilter> collectEmojiFilters(
            final InputFilter[] filters) {
            final SparseArray<InputFilter> sparseArray = new SparseArray<>(1);
            InputFilter inputFilter;
            for (int i = 0; i < filters.length; i++) {
                inputFilter = filters[i];
                // Matched by type, so removal also drops emoji filters of other helpers.
                if (inputFilter instanceof EmojiInputFilter) {
                    sparseArray.put(i, inputFilter);
                }
            }
            return sparseArray;
        }

        /**
        * Returns new input filters array with exclusion of EmojiInputFilter instances.
        */
        private InputFilter[] removeEmojiFilters(final InputFilter[] filters) {
            final SparseArray<InputFilter> sparseArray = collectEmojiFilters(filters);
            if (sparseArray.size() == 0) {
                return filters;
            }
            final int length = filters.length;
            // Order is kept: [A, emoji, B] becomes [A, B].
            final InputFilter[] newArray = new InputFilter[filters.length - sparseArray.size()];
            int newArrayIndex = 0;
            for (int i = 0; i < length; i++) {
                final int emojiFilterPosition = sparseArray.indexOfKey(i);
                if (emojiFilterPosition < 0) {
                    newArray[newArrayIndex] = filters[i];
                    newArrayIndex++;
                }
            }
            return newArray;
        }

        private TransformationMethod unwrap(
            final TransformationMethod transformationMethod) {
            // Removes one wrapping layer only; other values, null included, pass through.
            if (transformationMethod instanceof EmojiTransformationMethod) {
                return ((EmojiTransformationMethod) transformationMethod).getWrapped();
            }
            return transformationMethod;
        }

        /**
        * reprocess current input filters, depending on the state of enabled call add or remove 
        */
        private void refreshFilters() {
            final InputFilter[] inputFilters = textView.getFilters();
            // Filters are reapplied from the current enabled flag.
            textView.setFilters(applyFilters(inputFilters));
        }

        private TransformationMethod wrap(
            final TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                // already transformed
                return transformationMethod;
            }
            if (transformationMethod instanceof PasswordTransformationMethod) {
                // do not transform password methods
                return transformationMethod;
            }
            // if transformationMethod == null then return EmojiTransformationMethod instance
            return new EmojiTransformationMethod(transformationMethod);
        }

        @Override
        InputFilter[] applyFilters(final InputFilter[] filters) {
            if (!enabled) {
                // if the updates are not allowed remove the emoji filter
                return removeEmojiFilters(filters);
            } else {
                return addFilter(filters);
            }
        }

        @Override
        void updateTransformation(final boolean skipUpdate) {
            if (!skipUpdate) {
                updateTransformationMethod();
            }
        }

        @Override
        void setEnabled(final boolean enabled) {
            this.enabled = enabled;
            // Transformation is updated before filters; both read the new flag.
            updateTransformationMethod();
            refreshFilters();
        }

        void setEnabledFlag(final boolean enabled) {
            // Changes only the field; nothing on the TextView is refreshed.
            this.enabled = enabled;
        }

        void updateTransformationMethod() {
            final TransformationMethod transformationMethod = selectTransformation(
                textView.getTransformationMethod());
            textView.setTransformationMethod(transformationMethod);
        }

        TransformationMethod selectTransformation(
            final TransformationMethod transformationMethod) {
            // Enabled wraps, disabled unwraps; repeated calls keep a single wrapper because wrap
            // skips existing ones.
            if (this.enabled) {
                return wrap(transformationMethod);
            } else {
                return unwrap(transformationMethod);
            }
        }
    }
}
