package app.viewtag;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStore;

/**
 * Owner that can be attached to a view as a tag and exposes its store.
 */
public interface TagOwner extends LifecycleOwner {
    /**
     * Store this owner exposes once it is attached to a view as a tag.
     */
    ViewModelStore getStore();
}
