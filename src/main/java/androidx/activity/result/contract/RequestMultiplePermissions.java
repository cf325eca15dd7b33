/*
 * Turns the result intent of a permission request into a map from permission name to granted.
 * Names and grant codes travel as two parallel extras, and parseResult pairs them by position; a
 * missing piece or a non-OK result code yields an empty map.
 */
package androidx.activity.result.contract;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Returns a map where each key is a requested permission and the value tells whether that
 * permission was granted.
 */
public final class RequestMultiplePermissions
    extends ActivityResultContract<String[], Map<String, Boolean>> {
    public static final Companion Companion = new Companion(null);

    /**
   * Converts the result of a permission request into a map of grant results.
   * @param resultCode the result obtained from the activity
   * @param intent the actual intent with data
   */
    @Override public Map<String, Boolean> parseResult(int resultCode, final Intent intent) {
        // A non-OK result code, a null intent and a missing array all take the same early return.
        if (resultCode != Activity.RESULT_OK)
            return MapsKt.emptyMap();
        if (intent == null)
            return MapsKt.emptyMap();
        // These keys must match the extras the request side puts into the result intent.
        final var permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        final var grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResults == null || permissions == null)
            return MapsKt.emptyMap();
        // Sized to the grant array so the list fills without growing.
        final var intermediate = new ArrayList<Boolean>(grantResults.length);
        // Only PERMISSION_GRANTED maps to true; any other code maps to false. Array order is kept
        // so each entry lines up with permissions.
        for (var result : grantResults) {
            intermediate.add(result == PackageManager.PERMISSION_GRANTED);
        }
        // zip stops at the shorter list, so surplus names or codes are dropped; for example, names
        // {"cam","mic"} with codes {GRANTED} give {cam=true}. toMap keeps insertion order and the
        // last value for a repeated name.
        return MapsKt.toMap(CollectionsKt.zip(ArraysKt.asList(permissions), intermediate));
    }

    /**
     * Holds no state; the marker constructor only forwards to the private one, and the static
     * field above is the one instance made here.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
