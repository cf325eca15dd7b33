package b;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A contract that returns an {@link ActivityResult} containing the result code and data
 * {@link Intent} that was returned to the caller.
 */
public final class c_2 extends b.a_2<Intent, ActivityResult> {
    public static final a_2 a = new a_2(null);

    /**
   * Convert received resultCode and {@link Intent} to an {@link ActivityResult}.
   *
   * @param resultCode the result returned by the activity
   * @param intent the actual intent with data
   */
    @Override public ActivityResult a(int resultCode, final Intent intent) {
        // Both values pass through unchanged with no result-code check, so a cancelled result
        // still yields an ActivityResult, and intent may be null.
        return new ActivityResult(resultCode, intent);
    }

    public static final class a_2 {
        private a_2() {}

        public a_2(DefaultConstructorMarker marker) {
            this();
        }
    }
}
