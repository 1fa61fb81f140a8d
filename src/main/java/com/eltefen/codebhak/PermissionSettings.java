/*
 * Checks and requests Android runtime permissions for the camera, phone state and external
 * storage, and reads the device's ANDROID_ID. The check methods ask ContextCompat whether a
 * permission is held and log the outcome. The request methods either show an indefinite Snackbar
 * rationale whose OK action fires the system request, or fire that request directly. The request
 * codes let the calling activity tell results apart in its permission callback, and the static
 * activity field is shared so a Snackbar click handler can reach the activity later.
 */
package com.eltefen.codebhak;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

public class PermissionSettings
{
    /**
     * Last activity handed to a request method. The Snackbar click listeners read it when the user
     * taps OK, so a later request call replaces the activity that an earlier, still visible
     * Snackbar would use.
     */
    private static Activity mActivity ;
    /**
     * Request codes passed to ActivityCompat.requestPermissions; they come back in the activity's
     * onRequestPermissionsResult to identify which request answered.
     */
    public static final int REQUEST_PHONE_STATE = 0;
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    /**
     * Writes one debug log line, with "class is: " before the class text and "massage is: "
     * directly after it, with no separator between the two parts.
     */
    public static void debug (String tag , String classAndMassage , String massage )
    {
        Log.d(tag , "class is: " + classAndMassage  + "massage is: " + massage);
    }



    /**
     * Reads Settings.Secure.ANDROID_ID through the application context's content resolver, so the
     * activity is used only to reach that context.
     */
    public static String getDeviceId(Activity activity)
    {
        return  Settings.Secure.getString(activity.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
    public static boolean isIssetCameraPermission (Context context)
    {
        // checkSelfPermission returns PERMISSION_GRANTED only when the permission is held; any
        // other result, such as PERMISSION_DENIED, makes this return false.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            Log.i("GCM Android Example" , "CAMERA permission has not been granted.");
            return  false;
        }
        else{
            Log.i("GCM Android Example"  , "CAMERA permission has already been granted. Displaying camera preview.");
            return true;
        }
    }
    public static boolean isIssetReadPhoneStatePermission (Context context)
    {
        // Same test as the camera check, but it logs through thisDebug under the "permission" tag.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
        {
            thisDebug("Read Phone permission has not been granted.");
            return  false;
        }
        else{
            thisDebug("Read Phone permission has already been granted. Displaying camera preview.");
            return true;
        }
    }
    public static boolean isIssetWriteExternalStoragePermission (Context context)
    {
        // Comparing with 0 is the same test as the other checks, since PERMISSION_GRANTED is 0.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0)
        {
            thisDebug("Write external storage permission has not been granted.");
            return  false;
        }
        else{
            thisDebug("Write external storage permission has already been granted. Displaying camera preview.");
            return true;
        }
    }


    /**
     * Requests CAMERA under REQUEST_CAMERA. When the system says a rationale should be shown, the
     * request waits for the user to press OK on an indefinite Snackbar attached to the given view;
     * otherwise the system dialog opens at once. The grant or denial arrives later in the
     * activity, not here.
     */
    public static void requestCameraPermission(final Activity activity , View view)
    {
        PermissionSettings.debug("permission" ,"PermissionSettings" , "CAMERA permission has NOT been granted. Requesting permission.");
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.CAMERA)) {
            Log.i("GCM Android Example" , "Displaying camera permission rationale to provide additional context." );
            // Stored only on this branch, because only the Snackbar listener reads it; the direct
            // request below uses the parameter.
            mActivity = activity;
            // explain to the user why the camera is needed
            Snackbar.make(view, R.string.permission_camera_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(mActivity,
                                    new String[]{Manifest.permission.CAMERA},
                                    REQUEST_CAMERA);
                        }
                    })
                    .show();
        } else {

            // This now starts the permissions popup
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }
    /**
     * Same flow as the camera request, but for WRITE_EXTERNAL_STORAGE with
     * REQUEST_WRITE_EXTERNAL_STORAGE. Here the activity is stored before branching, so both the
     * Snackbar action and the direct request use the static field.
     */
    public static void requestWriteExternalStoragePermission(final Activity activity , View view)
    {
        PermissionSettings.debug("permission" ,"PermissionSettings" , "Write external storage permission has NOT been granted. Requesting permission.");
        mActivity =  activity;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity ,  Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
            // explain to the user why storage access is needed
            Snackbar.make(view, R.string.permission_write_external_storage_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(mActivity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    })
                    .show();
        }
        else {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_EXTERNAL_STORAGE);
        }




    }

    /**
     * Routes the phone-state and storage check messages to debug under the fixed "permission" tag
     * and class name.
     */
    private static void thisDebug(String massage)
    {
        PermissionSettings.debug("permission" ,"PermissionSettings" , massage);
    }


}
