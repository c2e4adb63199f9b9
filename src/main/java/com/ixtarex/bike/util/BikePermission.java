/*
 * Checks and requests Android runtime permissions in three fixed groups: storage, camera and
 * location. Each public pair hands one permission array to a shared check helper and a shared
 * request helper. Both helpers treat devices below API 23 as already granted. The answer to a
 * request comes back through the activity's permission-result callback, carrying the group's
 * request code.
 */
package com.ixtarex.bike.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Description : 运行时权限（存储 1、相机 2、定位 4）
 */
public class BikePermission {

    /**
     * Each code is a different value (1, 2 or 4), so the result callback can tell which group was
     * asked for.
     */
    public static final int REQUEST_STORAGE = 1;
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_LOCATION = 4;

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Returns false at the first permission that is not granted, so every permission in the array
     * must be granted. An empty array returns true.
     */
    private static boolean has(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Below API 23, permissions are granted at install time, so nothing is requested and no result
     * callback follows.
     */
    private static void req(Activity activity, String[] permissions, int code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, code);
        }
    }

    public static boolean isStoragePermission(Activity activity) {
        return has(activity, STORAGE);
    }

    public static void reqStoragePermission(Activity activity) {
        req(activity, STORAGE, REQUEST_STORAGE);
    }

    public static boolean isCameraPermission(Activity activity) {
        return has(activity, CAMERA);
    }

    public static void reqCameraPermission(Activity activity) {
        req(activity, CAMERA, REQUEST_CAMERA);
    }

    public static boolean isLocationPermission(Activity activity) {
        return has(activity, LOCATION);
    }

    public static void reqLocationPermission(Activity activity) {
        req(activity, LOCATION, REQUEST_LOCATION);
    }
}
