package app.viewtag;

import android.view.View;

/**
 * Attaches a custom owner to the view.
 */
public final class ViewTagOwnerKt {
    public static final void setOwner(View $this$setOwner, TagOwner owner) {
        // Replaces any owner stored earlier under this key on this view.
        $this$setOwner.setTag(ViewTagIds.viewTagId, owner);
    }
}
