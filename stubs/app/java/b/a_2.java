// Stand-in for androidx.activity's ActivityResultContract (renamed b.a_2): the result side only.
package b;

import android.content.Intent;

public abstract class a_2<I, O> {
    public abstract O a(int resultCode, Intent intent);
}
