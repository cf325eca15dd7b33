/*
 * Runs both result contracts under Robolectric so real Intent extras can be built and read back;
 * each test calls parseResult directly and launches no activity.
 */
package androidx.activity.result.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResult;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResultContractsTest {
    /**
     * These must match the extra keys RequestMultiplePermissions reads, or every case below would
     * return an empty map.
     */
    private static final String PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
    private static final String GRANTS = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";

    @Test
    public void permissionResultBecomesAGrantMapOrEmpty() {
        Intent data = new Intent().putExtra(PERMISSIONS, new String[] {"cam", "mic"})
                .putExtra(GRANTS, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // LinkedHashMap keeps the cam-then-mic order, though Map equality ignores order anyway.
        Map<String, Boolean> expected = new LinkedHashMap<>();
        expected.put("cam", true);
        expected.put("mic", false);
        RequestMultiplePermissions contract = new RequestMultiplePermissions();
        assertEquals(expected, contract.parseResult(Activity.RESULT_OK, data));
        // The same valid data with a cancelled code, a null intent, and an intent with no grant
        // array must each give an empty map.
        assertTrue(contract.parseResult(Activity.RESULT_CANCELED, data).isEmpty());
        assertTrue(contract.parseResult(Activity.RESULT_OK, null).isEmpty());
        assertTrue(contract.parseResult(Activity.RESULT_OK, new Intent().putExtra(PERMISSIONS, new String[] {"cam"})).isEmpty());
    }

    @Test
    public void activityResultKeepsCodeAndIntent() {
        Intent data = new Intent("done");
        // A cancelled code still passes through unchanged.
        ActivityResult result = new StartActivityForResult().parseResult(Activity.RESULT_CANCELED, data);
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
        // assertSame checks that the very same Intent object comes back, not a copy.
        assertSame(data, result.getData());
    }
}
