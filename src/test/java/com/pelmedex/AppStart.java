/*
 * Drives the whole launch on Robolectric. main runs this class through JUnit and turns the result
 * into the exit code, and start follows the chain of activities from the launcher intent. Each
 * pass opens the current intent and grants any permission request. It then idles the main looper
 * one second at a time until another app activity is started, ten seconds pass, or the game
 * activity is reached. The loop ends when a pass starts nothing, and after the splash the obb
 * file's presence and size are printed so the extraction can be seen.
 */
package com.pelmedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.renratia.activity.RenraTiaGameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/**
 * The app's start (not a test): launches RSPlashActivity in Robolectric as the launcher intent
 * would, grants what a user would grant, runs the main looper and follows the app into the game.
 * Run it with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        // Failures are printed, not rethrown, and exit code 1 marks any failure.
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        // Makes the debug output of Logging.log reach the stream set above.
        ShadowLog.setLoggable("Renratia", Log.DEBUG);
        // A device's external storage has the Android/ folder.
        new File(Environment.getExternalStorageDirectory(), "Android").mkdir();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.pelmedex", RSPlashActivity.class.getName());
        while (intent != null) {
            Activity activity = open(intent);
            // Cleared so that only an intent started during this pass moves the loop on; if none
            // comes, the outer while ends.
            intent = null;
            // Ten one-second idles give timed work such as the splash countdown room to run, and
            // reaching the game activity ends the wait at once.
            for (int second = 0; second < 10 && intent == null && !(activity instanceof RenraTiaGameActivity); second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // The permission dialog's intent has no component: the app's next activity has.
                for (Intent next; (next = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
                    // All started intents are drained, and the last one with a component becomes
                    // the next to open.
                    if (next.getComponent() != null) intent = next;
                }
            }
            if (activity instanceof RSPlashActivity) {
                File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.pelmedex/main.12.com.pelmedex.obb");
                System.out.println("== obb " + obb + (obb.exists() ? ": " + obb.length() + " bytes" : ": none"));
            }
        }
    }

    private static Activity open(Intent intent) {
        System.out.println("== starting " + intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        // Read after setup, so a request made during onCreate is already recorded.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            System.out.println("== the user grants " + Arrays.toString(request.requestedPermissions));
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // The result is delivered by hand, since no dialog answers in Robolectric.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        if (activity instanceof RenraTiaGameActivity) {
            // The player is the first child of the game's parent layout, as the game test also
            // expects.
            UnityPlayer player = (UnityPlayer) ((RenraTiaGameActivity) activity).getMParentLayout().getChildAt(0);
            System.out.println("== in the game; Unity player " + player.state + ", shown: " + player.isShown());
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
