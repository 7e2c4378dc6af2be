/*
 * Stand-in for the permission helper library com.github.kayvannj.permission_utils, which is not
 * served here. It checks and asks for runtime permissions through the support library.
 */
package com.github.kayvannj.permission_utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    public static PermissionObject with(Activity activity) {
        return new PermissionObject(activity);
    }

    public static class PermissionObject {
        private final Activity mActivity;

        PermissionObject(Activity activity) {
            mActivity = activity;
        }

        public PermissionRequestObject request(String... permissions) {
            return new PermissionRequestObject(mActivity, permissions);
        }
    }

    /**
     * The activity must forward onRequestPermissionsResult here; the Func runs when every
     * permission is granted, at once from ask when they were granted already.
     */
    public static class PermissionRequestObject {
        private final Activity mActivity;
        private final String[] mPermissions;
        private Func mGranted;
        private int mRequestCode;

        PermissionRequestObject(Activity activity, String[] permissions) {
            mActivity = activity;
            mPermissions = permissions;
        }

        public PermissionRequestObject onAllGranted(Func granted) {
            mGranted = granted;
            return this;
        }

        public PermissionRequestObject ask(int requestCode) {
            mRequestCode = requestCode;
            List<String> missing = new ArrayList<>();
            for (String permission : mPermissions) {
                if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                allGranted();
            } else {
                ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]), requestCode);
            }
            return this;
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != mRequestCode || grantResults.length == 0) {
                return;
            }
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            allGranted();
        }

        private void allGranted() {
            if (mGranted != null) {
                mGranted.call();
            }
        }
    }
}
