/*
 * Checks and requests runtime permissions for location, external storage writing and camera.
 * Request methods start the system dialog only when the permission is missing, and the answer
 * arrives later in the activity's permission-result callback. That callback can identify the
 * request by one of the codes below.
 */
package com.calmera.anycurrencyconverter.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

    //Permissions codes
    public static final int PERMISSION_LOCATION_REQUEST_CODE = 153;
    /**
     * Request codes echoed back in the activity's result callback so each permission reply can be
     * matched to its request.
     */
    public static final int PERMISSION_STORAGE_REQUEST_CODE = 154;
    public static final int PERMISSION_CAMERA_REQUEST_CODE = 155;

    /**
     * No request is made when either fine or coarse location is already granted; both are asked
     * for only when neither is held.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestLocationPermissions(Context context, Activity activity) {
        //Only geo-location we request here
        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_LOCATION_REQUEST_CODE);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static Boolean requestStoragePermissions(Context context, Activity activity) {
        Boolean result = true;
        //Only for external storage writing
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_STORAGE_REQUEST_CODE);
            result = false;
        }

        return result;
    }

    /**
     * Calls Activity.checkSelfPermission, a platform method available from API 23, unlike the
     * ContextCompat check used for the camera.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static Boolean checkStoragePermissions(Activity activity) {
        //Only for external storage writing
        return PackageManager.PERMISSION_GRANTED == activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Same pattern as the storage request: true when the camera is already allowed, false after
     * starting a request whose answer comes later.
     */
    public static Boolean requestCameraPermissions(Context context, Activity activity) {
        Boolean result = true;

        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_CAMERA_REQUEST_CODE);
            result = false;
        }

        return result;
    }

    public static Boolean checkCameraPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}
