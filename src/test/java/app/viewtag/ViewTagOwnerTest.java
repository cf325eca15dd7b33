/*
 * Checks that ViewTagOwnerKt.setOwner stores the given TagOwner as the view's tag under
 * ViewTagIds.viewTagId, so getTag with that id returns the same instance.
 */
package app.viewtag;

import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;

import androidx.lifecycle.ViewModelStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewTagOwnerTest {

    @Test
    public void ownerIsStoredUnderTheTagId() {
        View view = new View(RuntimeEnvironment.getApplication());
        ViewModelStore store = new ViewModelStore();
        // A lambda returning the store is enough to serve as the TagOwner.
        TagOwner owner = () -> store;
        ViewTagOwnerKt.setOwner(view, owner);
        assertSame(owner, view.getTag(ViewTagIds.viewTagId));
    }
}
