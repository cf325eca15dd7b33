package androidx.fragment.app;

import android.app.Activity;

/**
 * Stand-in for androidx.fragment.app.FragmentActivity (the AAR is served only from Google's Maven
 * repository). The pages use no fragment API, so the plain framework Activity is all they need.
 */
public class FragmentActivity extends Activity {
}
