package app.viewtag;

import android.view.View;

/**
 * Attaches a custom owner to the view.
 */
public final class ViewTagOwnerKt {
    public static final void setOwner(View view, TagOwner owner) {
        // Replaces any owner stored earlier under this key on this view.
        view.setTag(ViewTagIds.viewTagId, owner);
    }
}
