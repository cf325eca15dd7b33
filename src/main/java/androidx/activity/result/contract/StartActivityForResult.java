/*
 * Hands a launched activity's result code and returned intent back as an ActivityResult, with no
 * filtering or conversion.
 */
package androidx.activity.result.contract;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A contract that returns an {@link ActivityResult} containing the result code and data
 * {@link Intent} that was returned to the caller.
 */
public final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {
    public static final Companion Companion = new Companion(null);

    /**
   * Convert received resultCode and {@link Intent} to an {@link ActivityResult}.
   *
   * @param resultCode the result returned by the activity
   * @param intent the actual intent with data
   */
    @Override public ActivityResult parseResult(int resultCode, final Intent intent) {
        // Both values pass through unchanged with no result-code check, so a cancelled result
        // still yields an ActivityResult, and intent may be null.
        return new ActivityResult(resultCode, intent);
    }

    /**
     * Holds no state; the marker constructor forwards to the private one, and the field above is
     * the only instance created in this class.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
