/*
 * Builds the splash screen: a centred logo on a dark background, with a full-screen layout on top
 * for the ad. On Android 6.0 and later it first requests missing permissions, and a denial sends
 * the user to the app settings page instead. Once permissions are settled, forNativePlayer either
 * finds the versioned obb file in external storage or copies main.obb from the assets on an
 * AsyncTask. Meanwhile the splash ad runs. Ad callbacks set canJumpImmediately and extraction sets
 * mExtracted. jump launches the main activity only when both are set, so whichever event comes
 * second triggers it, and mJumped stops a second launch.
 */
package com.pelmedex;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renratia.activity.RenraTiaMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Splash screen that opens RenraTiaMainActivity only after two things: the obb is extracted, and
 * the splash ad has ended, failed or been clicked.
 */
public class RSPlashActivity extends Activity {
    private String TAG = "RSplashActivity";
    private RelativeLayout adsParent = null;
    private TextView mCanjump = null;
    /**
     * Set by onExtracted once the obb file already exists or the background copy has finished, and
     * never cleared.
     */
    private boolean mExtracted = false;
    /**
     * Set after the main activity starts, so callbacks that arrive later do nothing.
     */
    private boolean mJumped = false;


    /**
     * A failed, clicked or dismissed ad all count as the ad being finished. onAdShow changes
     * nothing, so the screen stays while the ad plays.
     */
    AdInstanceImpl.AdCallback mCallback = new AdInstanceImpl.AdCallback() {
        @Override
        public void onAdFailed() {
            // If obb is not extracted yet, we must wait until it is finished.
            jumpWhenExtracted();
        }

        @Override
        public void onAdShow() {

        }

        @Override
        public void onAdClicked() {
            jumpWhenExtracted();
        }

        @Override
        public void onAdDismissed() {
            jumpWhenExtracted();
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SplashDebug","RsPlashActivity onCreate");

        // Runs on every onCreate, but only the first launch ever writes a value.
        setTimestamp();
        FrameLayout frame = new FrameLayout(this);
        Bitmap bitmap = getImageFromAssetsFile("splash1.png");
        ImageView view = new ImageView(this);
        view.setImageBitmap(bitmap);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The logo is half the screen width wide and a quarter of it tall, e.g. 540 by 270 pixels
        // on a 1080-pixel-wide screen.
        frame.addView(view, 0, new FrameLayout.LayoutParams(dm.widthPixels/2, dm.widthPixels/4, Gravity.CENTER));

        frame.setBackgroundColor(0xff000102);
        adsParent = new RelativeLayout(this);
        // Added after the logo, so the ad container covers it and fills the whole frame.
        frame.addView(adsParent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(frame);

        // Below Android 6.0 permissions are granted at install, so the extraction and the ad start
        // straight away.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        }
        else {
            forNativePlayer();
            // A false return means no ad will call back, so the ad side is marked done at once.
            if(!AdInstanceImpl.showSplashAd(this, adsParent, mCallback))
                jumpWhenExtracted();
        }
    }




    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        // Collects only the permissions not yet granted, so an empty list means nothing needs to
        // be asked.
        List<String> lackedPermission = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // If permission all granted
        if (lackedPermission.size() == 0) {
            forNativePlayer();
            if(!AdInstanceImpl.showSplashAd(this, adsParent, mCallback))
                jumpWhenExtracted();
        } else {
            // Request permissions
            AdInstanceImpl.getAdConfig(this);

            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // The request code 1024 must match the check in onRequestPermissionsResult.
            requestPermissions(requestPermissions, 1024);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // hasAllPermissionsGranted returns true for an empty grantResults array, so that case also
        // takes this branch.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            forNativePlayer();
            if(!AdInstanceImpl.showSplashAd(this, adsParent, mCallback))
                jumpWhenExtracted();
        } else {
            // On denial the user is sent to this app's system settings page and the splash
            // finishes without ever opening the main activity.
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    public boolean canJumpImmediately = false;

    /**
     * Does not wait itself. It only records that the ad side is done and leaves the extraction
     * check to jump.
     */
    private void jumpWhenExtracted() {
        canJumpImmediately = true;
        jump();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    private void jump() {
        // Prints the current call stack to the log; nothing is thrown.
        new Exception().printStackTrace();
        Log.e("SplashDebug",  "   canJump:" + canJumpImmediately);
        // All three conditions are needed: not launched yet, obb ready and ad finished.
        if (!mJumped && mExtracted && canJumpImmediately) {
            Intent intent = new Intent(this, RenraTiaMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            Log.e("SplashDebug", "final jump:");
            mJumped = true;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }





    /**
     * Returns null if the asset cannot be opened or decoded, and the ImageView then shows no
     * image.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        InputStream is = null;
        try {
            is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Records the first-launch time under the key daynum, in preferences named after the package,
     * as month/day/year hour:minute:second. The value is only written while the key is missing or
     * empty, so later launches keep the first time.
     */
    private void setTimestamp() {
        SharedPreferences readShares = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        String firstLaunch = readShares.getString("daynum", "");
        if(firstLaunch.isEmpty()) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            String now = sdf.format(date);
            SharedPreferences.Editor editor = readShares.edit();//获取编辑器
            editor.putString("daynum", now);
            editor.commit();//提交修改
        }
    }

    private void forNativePlayer() {
        // Get the package name of the app
        String packageName = getPackageName();
        int version = 0;
        try {
            // If the lookup fails, version stays 0 and the name checked below becomes
            // main.0.<package>.obb.
            version = getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
        }

        File fp = Environment.getExternalStorageDirectory();
        File f = new File(fp.toString() + "/Android/obb/");
        // mkdir creates only one directory level, so the obb directory is made before the package
        // directory inside it.
        if (!f.exists()) f.mkdir();

        f = new File(fp.toString() + "/Android/obb/" + packageName);
        if (!f.exists()) f.mkdir();

        // encode file name
        String fn = "main." + version + "." + packageName + ".obb";
        // Name is main.<versionCode>.<package>.obb, e.g. version 12 of com.pelmedex gives
        // main.12.com.pelmedex.obb. A new version code means a new file and a fresh extraction.
        f = new File(f, fn);

        if (!f.exists()) {
            // A missing file starts the asynchronous copy. An existing one marks extraction done
            // immediately and may trigger jump on the spot.
            doExtractTask();
        } else {
            onExtracted();
        }
    }


    ExtractTask mTask = null;

    private void doExtractTask() {
        // Guards against starting a second copy if forNativePlayer runs again on this activity.
        if (mTask == null) {
            mTask = new ExtractTask();
            mTask.execute(this);
        }
    }

    private void onExtracted() {
        mExtracted = true;
        jump();
    }

    /**
     * doInBackground runs the copy on a worker thread. onPostExecute runs on the main thread, so
     * onExtracted and jump touch the activity's fields from there. Because extractMainObb catches
     * its own exceptions, onPostExecute still marks extraction done when the copy failed.
     */
    public class ExtractTask extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... params) {
            Log.i("SplashDebug", "ExtractTask begin");
            extractMainObb(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i("SplashDebug", "ExtractTask finish");
            onExtracted();
        }
    }

    /**
     * Builds the same versioned path as forNativePlayer. If the version lookup fails here, the
     * exception is caught and nothing is copied.
     */
    private static void extractMainObb(Context context) {
        String packageName = context.getPackageName();

        /* transfer the file we want to play from APK to SD card */
        InputStream is = null;
        FileOutputStream os = null;
        try {
            int version = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            File fp = Environment.getExternalStorageDirectory();
            File f = new File(fp.toString() + "/Android/obb/" + packageName);
            if (!f.exists()) f.mkdir();

            // encode file name
            String fn = "main." + version + "." + packageName + ".obb";
            f = new File(f, fn);
            // Returning here leaves both streams null, so the finally block closes nothing.
            if (f.exists()) return;

            is = context.getAssets().open("main.obb");
            // The copy is written under a temporary name and takes the final one only once complete,
            // so a copy cut short is never taken for the whole file.
            File tmp = new File(f.getPath() + ".tmp");
            os = new FileOutputStream(tmp);
            byte[] buffer = new byte[1024];

            int length;
            // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            // The stream is closed before the rename, so every byte is written out before the file
            // takes its final name.
            os.close();
            tmp.renameTo(f);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (Exception e) {

            }
        }
    }
}
