/*
 * Checks runtime permissions for a caller that need not be an activity. If every permission is
 * already granted, the callback runs at once. Otherwise this activity is started in a new task
 * from the application context, asks the system for the permissions and reports a single
 * granted-or-not result. The callback waits in a static field between the request and the system's
 * answer, so a second request made before the first is answered replaces the first callback.
 */
package com.selridor.silk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.selridor.silk.App;
import com.selridor.silk.util.Logger;

/**
 * Requests runtime permissions on behalf of a caller and reports the result through a callback.
 */
public class PermissionActivity extends Activity {
    private static PermissionCallback pendingCallback;

    /**
     * A null callback or an empty permission list makes this a silent no-op, and the callback is
     * never called.
     */
    public static void request(PermissionCallback callback, String... permissions) {
        if (callback == null) {
            return;
        }
        if (permissions.length == 0) {
            return;
        }
        if (hasPermissions(App.getInstance(), permissions)) {
            callback.onResult(true);
        } else {
            startPermissionActivity(callback, permissions);
        }
    }

    private static boolean hasPermissions(Context context, String... permissions) {
        // every granted permission contributes 0, so a zero sum means all were granted
        int granted = 0;
        for (String per : permissions) {
            granted += ActivityCompat.checkSelfPermission(context, per);
        }
        return granted == PackageManager.PERMISSION_GRANTED;
    }

    private static void startPermissionActivity(PermissionCallback callback, String... permissions) {
        Context context = App.getInstance();
        pendingCallback = callback;
        Intent intent = new Intent(context, PermissionActivity.class);
        // NEW_TASK is needed because the application context, not an activity, starts this
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The permission names travel in the intent, while the callback stays in the static field.
        intent.putExtra("permissions", permissions);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        // With no pending callback or no permissions there is nothing to report, so the activity
        // just closes.
        if (pendingCallback == null || permissions == null || permissions.length == 0) {
            finish();
        } else {
            // 512 is the request code that onRequestPermissionsResult checks to pick out the
            // answer to this request.
            ActivityCompat.requestPermissions(this, permissions, 512);
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 512) {
            Logger.logInfo(" onRequestPermissionsResult ------------> " + requestCode);
            // Grant results are summed with the same zero-sum rule as hasPermissions. An interrupted
            // request returns no results, and that counts as not granted.
            int granted = grantResults.length == 0 ? PackageManager.PERMISSION_DENIED : 0;
            for (int result : grantResults) {
                granted += result;
            }
            if (pendingCallback != null) {
                pendingCallback.onResult(granted == PackageManager.PERMISSION_GRANTED);
                // Cleared after use so that a later result cannot call the same callback twice.
                pendingCallback = null;
            }
            finish();
        }
    }

    public interface PermissionCallback {
        void onResult(boolean granted);
    }
}
