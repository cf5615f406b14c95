/*
 * Checks and requests the storage write permission for an activity under the name
 * "PERM_READ_WRITE". hasPermission treats any other name as not granted, and requestPermission
 * ignores it.
 */
package com.sydanor.projectmanager.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {

    Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    private Boolean hasPermission(String permName) {
        if (permName.equals("PERM_READ_WRITE")) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void requestPermission(String permName, int permCode) {
        if (permName.equals("PERM_READ_WRITE")) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permCode);
        }
    }

    /**
     * Returns true below Android M, where the permission is granted at install, or when it is
     * already granted. Otherwise it starts the request with permCode and returns false; the answer
     * arrives later in the activity's permission-result callback.
     */
    public Boolean checkPermission(String permName, int permCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermission(permName)) {
                requestPermission(permName, permCode);
                return false;
            }
        }

        return true;
    }
}
