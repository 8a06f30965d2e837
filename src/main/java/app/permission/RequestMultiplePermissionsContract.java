/*
 * Turns an array of permission names into a request Intent, and turns the returned Intent into a
 * map from each permission to whether it was granted. getSynchronousResult checks the current
 * grant state first. A null or empty array yields an empty map, all permissions already granted
 * yields the full map, and any denial yields null. parseResult reads the permission array and the
 * grant-result array from the result extras and pairs them by index.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.permission2.d_2;

public final class RequestMultiplePermissionsContract extends ActivityResultContract<String[], Map<String, Boolean>> {

    /**
     * The array goes into the extra unchanged, and parseResult reads the same extra key back from
     * the result Intent.
     */
    static Intent createRequestIntent(String[] input) {
        return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
    }

    @Override
    public Intent createIntent(Context context, String[] input) {
        return createRequestIntent(input);
    }

    @Override
    public SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context context,
            String[] input) {
        if (input == null || input.length == 0) {
            return new SynchronousResult<>(Collections.emptyMap());
        }
        Map<String, Boolean> output = new p.a_2<>();
        boolean allGranted = true;

        for (String permission : input) {
            // Each permission's state is still recorded after a denial, but the map is only
            // returned when every permission is granted.
            boolean granted = d_2.a(context, permission)
                    == PackageManager.PERMISSION_GRANTED;
            output.put(permission, granted);
            if (!granted) {
                allGranted = false;
            }
        }
        if (allGranted) {
            return new SynchronousResult<>(output);
        }
        return null;
    }

    @Override
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // A failed or cancelled result, a missing Intent and a missing extra all give an empty map
        // rather than null.
        if (resultCode != Activity.RESULT_OK) {
            return Collections.emptyMap();
        }
        if (intent == null) {
            return Collections.emptyMap();
        }
        String[] permissions = intent.getStringArrayExtra(
                "androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra(
                "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResults == null || permissions == null) {
            return Collections.emptyMap();
        }

        Map<String, Boolean> result = new HashMap<>();
        for (int i = 0, size = permissions.length; i < size; i++) {
            // Entries are matched by position; for example, permissions [A, B] with results
            // [GRANTED, DENIED] give A true and B false.
            result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }

}
