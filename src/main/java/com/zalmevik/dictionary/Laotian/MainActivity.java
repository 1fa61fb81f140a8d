/*
 * Splash screen that runs as the launcher entry point. If a launcher intent lands in a task that
 * is already running, it finishes at once. Otherwise it shows a fullscreen splash, records the
 * database prefix and the device id, sends the signing-certificate digest to native methods, and
 * starts an InitDatabase task with this activity as listener. InitDatabase calls back in one of
 * two ways: DownloadComplete opens the library's main activity, or
 * onRequestWriteExternalStoragePermission asks for storage access, whose result saves the chosen
 * path and reinitializes the database.
 */
package com.zalmevik.dictionary.Laotian;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.DataLoader.Timer;
import com.eltefen.codebhak.PermissionSettings;
import com.eltefen.codebhak.data.DataBaseProperty;
import com.eltefen.codebhak.data.Mode.ModeState;
import com.eltefen.codebhak.init.AbstractInitDatabase;
import com.eltefen.codebhak.init.InitDatabase;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.android.material.snackbar.Snackbar;

import java.security.MessageDigest;

public class MainActivity extends AppCompatActivity implements InitDatabase.OnDownloadCompleteListener,ActivityCompat.OnRequestPermissionsResultCallback
{
    /**
     * Backed by the "preferences_db_storage" file, which holds "db_name" (the database path) and
     * "db_storage".
     */
    private SharedPreferences saveDbStorage;
    /**
     * Copied into DataBaseProperty.DATABASE_FILE_PREFIX in onCreate, before InitDatabase is
     * created.
     */
    private final  String mDatabasePrefix = "en-lo";
    /**
     * Loaded from preferences in onCreate, replaced by the value InitDatabase passes when it asks
     * for storage permission, and saved once that permission is granted.
     */
    private String mDatabasePath;

    // Base64 of the SHA digest of the first app signing certificate, or "" on failure
    public String setImageView(Context context)
    {
        // Any exception, such as an unknown package or digest algorithm, falls through to the
        // empty string, as does an empty signatures array.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures.length > 0) {
                Signature signature = info.signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());

                // Base64.DEFAULT wraps lines, so the returned string ends with a line break, and
                // the native methods receive it exactly like that.
                return Base64.encodeToString(md.digest(), Base64.DEFAULT);

            }
        } catch (Exception e){
        }
        return "";
    }


    /**
     * The digest goes to getimageviewTwo, whose result is discarded here. A NameNotFoundException
     * from Timer.settings(this) is only printed, and DropActiveTimeInterestical is still called on
     * Timer.settings.
     */
    private void activateTimer(){
        String key = setImageView(this);
        getimageviewTwo(key);
        try
        {
            Timer.settings(this);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        Timer.settings.DropActiveTimeInterestical();
    }


    static {
        // Runs when the class is first initialized, so the library is loaded before any native
        // method below can be called.
        System.loadLibrary("imageViewLibrary");
    }

    private native String getimageviewOne(String key);

    private native String getimageviewTwo(String key);


    /**
     * Returns true, after calling finish, only when this activity is not the task root and was
     * started by a MAIN/LAUNCHER intent. For example, tapping the launcher icon while the app's
     * task already exists gives !isTaskRoot() true and a matching intent, so the new copy closes.
     */
    private boolean destroyIfNewTaskCalled() {
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return true;
            }
        }
        return false;
    }

    /**
     * Static, so the value outlives this instance for the rest of the process. Only
     * DownloadComplete sets it.
     */
    public static boolean isDownloadComplate = false;

    @Override
    public void onBackPressed()
    {
        // Back sends the whole task to the background instead of finishing, so the splash and
        // database work are not destroyed.
        moveTaskToBack(true);
        Toast.makeText(this, "Please wait without panic", Toast.LENGTH_LONG).show();
    }

    @Override
    public void DownloadComplete()
    {
        // Must be set before startApplication, which does nothing while this flag is false.
        isDownloadComplate = true;
        startApplication();
    }

    private void startApplication()
    {
        if (isDownloadComplate)
        {
            // Pairs with DropActiveTimeInterestical in activateTimer.
            Timer.settings.ActivateActiveTimeInterestical();

            String managerData = setImageView(this);
            String result = getimageviewOne(managerData);
            String result0 = getimageviewTwo(managerData);

            // Both native results pass through ModeState.setCorrentImageName and are stored in
            // static ModeState fields before the next activity starts.
            ModeState.mIageName_one = ModeState.setCorrentImageName(result);
            ModeState.mIageName_two = ModeState.setCorrentImageName(result0);


            Intent intent =new Intent(this,
                    com.eltefen.codebhak.activities.MainActivity.class);
            startActivity(intent);
            // Finishing removes the splash from the back stack.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // A window feature has to be requested before the content view is set, so this call comes
        // first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {

            }
        });

        // Runs before the layout and database setup, so a duplicate launch returns without
        // starting a second InitDatabase.
        if (destroyIfNewTaskCalled()) {
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wordbook_splash);

        saveDbStorage = getSharedPreferences("preferences_db_storage", MODE_PRIVATE);
        DataBaseProperty.DATABASE_FILE_PREFIX = mDatabasePrefix;
        Settings.sharedInstance().APPLICATION_ID = PermissionSettings.getDeviceId(this);
        activateTimer();

        String key = setImageView(this);
        getimageviewTwo(key);


        // The empty string is the default on a first run, when no path has been saved yet.
        mDatabasePath = saveDbStorage.getString("db_name", "");
        try
        {
            // Receives this activity, which implements InitDatabase.OnDownloadCompleteListener and
            // overrides its two callbacks below.
            AbstractInitDatabase.initDatabase = new InitDatabase(this, mDatabasePath, false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Completion comes back through DownloadComplete, or through a storage-permission request
        // first.
        AbstractInitDatabase.initDatabase.execute();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, including the first one after onCreate.
        AppEventsLogger.activateApp(getApplication());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Static cleanup in InitDatabase, paired with the static initDatabase created in onCreate.
        InitDatabase.onDestroyActivity();
    }


    @Override
    public void onRequestWriteExternalStoragePermission(String value) {
        //start Request write storage permission from here
        mDatabasePath = value;
        // The path is kept so the write storage permission result can reuse it.
        PermissionSettings.requestWriteExternalStoragePermission(this, findViewById(R.id.splash_main_layout));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Any other request code goes to super.
        if (requestCode == PermissionSettings.REQUEST_PHONE_STATE)
        {
            // Request for phone state permission.

            PermissionSettings.debug("permission", MainActivity.class.getSimpleName(),"Received response for Camera permission request.");

            // Granted only when there is exactly one result and it is PERMISSION_GRANTED; an empty
            // array counts as not granted.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Phone permission has been granted
                PermissionSettings.debug("permission",MainActivity.class.getSimpleName(),"Phone state permission was granted.");

                Snackbar.make(findViewById(R.id.splash_main_layout), getResources().getString(R.string.permision_available_phone),
                        Snackbar.LENGTH_SHORT).show();
            } else {
                PermissionSettings.debug("permission",MainActivity.class.getSimpleName(),"Phone state permission was not granted.");

                Snackbar.make(findViewById(R.id.splash_main_layout), getResources().getString(R.string.permissions_not_granted_phone),
                        Snackbar.LENGTH_SHORT).show();
            }

        } else if (requestCode == PermissionSettings.REQUEST_WRITE_EXTERNAL_STORAGE)
        {
            PermissionSettings.debug("permission", MainActivity.class.getSimpleName(),"Received response for write external storage permission request.");

            // External storage write permission
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                PermissionSettings.debug("permission", MainActivity.class.getSimpleName(),"Write external storage permission was granted.");

                Snackbar.make(findViewById(R.id.splash_main_layout), getResources().getString(R.string.permision_available_write_external_storage),
                        Snackbar.LENGTH_SHORT).show();

                //write permission was available, download to sd from here
                AbstractInitDatabase.initDatabase.mDatabasePath = mDatabasePath;
                // Saves the path together with "db_storage" = "sd", so the next launch reads this
                // path in onCreate. reInit runs only after initDatabase.mDatabasePath has been
                // updated.
                SharedPreferences.Editor editor = getSharedPreferences("preferences_db_storage",MODE_PRIVATE).edit();
                editor.putString("db_name", mDatabasePath);
                editor.putString("db_storage", "sd");
                editor.apply();
                AbstractInitDatabase.initDatabase.reInit();

            } else {
                PermissionSettings.debug("permission",MainActivity.class.getSimpleName(),"Write external storage permission was not granted.");

                Snackbar.make(findViewById(R.id.splash_main_layout), getResources().getString(R.string.permissions_not_granted_write_external_storage),
                        Snackbar.LENGTH_SHORT).show();
                // Without write permission the splash closes instead of continuing.
                finish();
            }

        }
        else
        {
            // Request codes other than these two are left to AppCompatActivity.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
