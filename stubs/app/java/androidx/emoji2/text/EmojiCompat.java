// Stand-in for androidx.emoji2.text.EmojiCompat (an AAR). The app never calls init() and ships no
// emoji metadata, so EmojiCompat is never configured here: get() throws as the real one does.
package androidx.emoji2.text;

public class EmojiCompat {
    public static final int LOAD_STATE_SUCCEEDED = 1;
    public static final int LOAD_STATE_FAILED = 2;

    private EmojiCompat() {
    }

    public static boolean isConfigured() {
        return false;
    }

    public static EmojiCompat get() {
        throw new IllegalStateException("EmojiCompat is not initialized.");
    }

    /**
     * Fixed at the failed state, while the real instance reports how far its metadata load has
     * got.
     */
    public int getLoadState() {
        return LOAD_STATE_FAILED;
    }

    /** Without emoji metadata there is nothing to replace. */
    public CharSequence process(CharSequence charSequence) {
        return charSequence;
    }
}
