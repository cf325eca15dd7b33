package app.viewtag;

import androidx.lifecycle.k_2;

/**
 * Owner that can be attached to a view as a tag and exposes its store.
 */
public interface TagOwner extends k_2 {
    /**
     * Store this owner exposes once it is attached to a view as a tag.
     */
    ViewStore getStore();
}
