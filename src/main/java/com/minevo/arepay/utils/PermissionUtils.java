package com.minevo.arepay.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions by request code (the codes BaseActivity uses).
 */
public class PermissionUtils {
    /**
     * The array index is the request code. Reordering changes which permission each code asks for.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,            // 0
            Manifest.permission.GET_ACCOUNTS,            // 1
            Manifest.permission.READ_PHONE_STATE,        // 2
            Manifest.permission.CALL_PHONE,              // 3
            Manifest.permission.CAMERA,                  // 4
            Manifest.permission.ACCESS_FINE_LOCATION,    // 5
            Manifest.permission.ACCESS_COARSE_LOCATION,  // 6
            Manifest.permission.READ_EXTERNAL_STORAGE,   // 7
            Manifest.permission.WRITE_EXTERNAL_STORAGE,  // 8
    };

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * Calls grant at once when the permission is already held (or needs no asking), otherwise asks
     * the user; the answer comes to the activity's onRequestPermissionsResult.
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
        // A requestCode outside 0..8 throws ArrayIndexOutOfBoundsException.
        String permission = PERMISSIONS[requestCode];
        // Storage permissions are not needed (and never granted) for the album and shared files
        // from Android 10 on, where the app writes through the media store.
        boolean storage = requestCode == 7 || requestCode == 8;
        // Below Android 6 permissions are granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (storage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            grant.onPermissionGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant grant) {
        // Empty results come when the request was interrupted. Like a denial, this gives no
        // callback.
        if (requestCode < 0 || requestCode >= PERMISSIONS.length || grantResults.length == 0) {
            return;
        }
        // grant runs only when every requested permission was granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        grant.onPermissionGranted(requestCode);
    }
}
