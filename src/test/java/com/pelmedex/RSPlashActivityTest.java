/*
 * Tests the splash activity on Robolectric with the obb extraction held on a paused executor, so
 * each test decides when the copy runs. start builds the activity after optionally granting the
 * three permissions. extract runs the queued copy and then the main looper to deliver its result.
 * nextAppActivity skips intents that have no component. The cases cover the layout and
 * first-launch time, the permission request and its outcomes, the one-time copy of the obb asset,
 * and opening main exactly once, only after extraction, through the ad's click, end or failure.
 */
package com.pelmedex;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.renratia.activity.RenraTiaMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RSPlashActivityTest {
    private static final String[] PERMISSIONS = {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Queued extraction tasks wait here until runAll, so an ad outcome can be tested both before
     * and after the copy.
     */
    private final PausedExecutorService extraction = new PausedExecutorService();
    private File obb;

    @Before
    public void setUp() {
        // Must come before start, so that the activity's background task lands on the paused
        // executor instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(extraction);
        // A device's external storage has the Android/ folder.
        new File(Environment.getExternalStorageDirectory(), "Android").mkdir();
        // The target of the copy; the tests read it only after extract.
        obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.pelmedex/main.12.com.pelmedex.obb");
    }

    private RSPlashActivity start(boolean granted) {
        if (granted) shadowOf(app).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(RSPlashActivity.class).setup().get();
    }

    private void extract() {
        extraction.runAll();
        // Work that the finished copy posted back to the main thread runs here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity of the app that was started, past the permission dialog's. */
    private Intent nextAppActivity() {
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) return next;
        }
        return null;
    }

    private static FrameLayout frame(RSPlashActivity activity) {
        // The splash's own layout is the first child of the content view, and its children are the
        // logo at 0 and the ad container at 1.
        return (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ViewGroup adContainer(RSPlashActivity activity) {
        return (ViewGroup) frame(activity).getChildAt(1);
    }

    @Test
    public void logoIsCentredOnDarkBackgroundAndFirstLaunchTimeIsKept() {
        RSPlashActivity activity = start(true);
        FrameLayout frame = frame(activity);
        assertEquals(0xff000102, ((ColorDrawable) frame.getBackground()).getColor());
        ImageView logo = (ImageView) frame.getChildAt(0);
        assertNotNull(((BitmapDrawable) logo.getDrawable()).getBitmap());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) logo.getLayoutParams();
        assertEquals(Gravity.CENTER, params.gravity);
        // For example, a 480-pixel-wide screen expects a 240-pixel-wide logo.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, params.width);

        SharedPreferences prefs = app.getSharedPreferences("com.pelmedex", 0);
        // Any two-digit, two-digit, four-digit date with a seconds-precision time passes, and the
        // fixed string then shows that a later launch leaves a stored value alone.
        assertTrue(prefs.getString("daynum", "").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        prefs.edit().putString("daynum", "01/02/2020 03:04:05").commit();
        start(true);
        assertEquals("01/02/2020 03:04:05", prefs.getString("daynum", ""));
    }

    @Test
    public void missingPermissionsStartTheAdSdkAndAreRequestedThenGrantingGoesOn() {
        RSPlashActivity activity = start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The splash must use 1024; the next test shows that any other code closes it.
        assertEquals(1024, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // The SDK is started even before permissions are granted.
        assertNotNull(TTAdSdk.getAdManager());
        assertEquals(0, adContainer(activity).getChildCount());

        // new int[3] is all zeros, which is PERMISSION_GRANTED for each entry.
        activity.onRequestPermissionsResult(1024, PERMISSIONS, new int[3]);
        // After the grant, the ad's view is in the container and an extraction task is waiting.
        assertEquals(1, adContainer(activity).getChildCount());
        assertTrue(extraction.hasQueuedTasks());
    }

    @Test
    public void aDenialOrAnotherRequestCodeOpensSettingsAndCloses() {
        RSPlashActivity activity = start(false);
        // One denied entry among granted ones is enough to take the denial path.
        activity.onRequestPermissionsResult(1024, PERMISSIONS, new int[] {0, PackageManager.PERMISSION_DENIED, 0});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("权限"));
        Intent settings = shadowOf(app).getNextStartedActivity();
        // Other started intents, such as the permission dialog's, are skipped until the settings
        // one.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("package:com.pelmedex", settings.getDataString());
        assertTrue(activity.isFinishing());
        assertNull(nextAppActivity());

        RSPlashActivity other = start(false);
        // An unknown request code closes the splash even when every entry is granted.
        other.onRequestPermissionsResult(7, PERMISSIONS, new int[3]);
        assertTrue(other.isFinishing());
    }

    @Test
    public void mainObbIsCopiedOnce() throws Exception {
        start(true);
        extract();
        // The copy must equal the main.obb asset byte for byte.
        byte[] asset = app.getAssets().open("main.obb").readAllBytes();
        assertArrayEquals(asset, Files.readAllBytes(obb.toPath()));

        // A different file already at the target must survive a second launch, so an existing
        // target is expected to be left alone.
        Files.write(obb.toPath(), new byte[] {1, 2, 3});
        start(true);
        extract();
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(obb.toPath()));
    }

    @Test
    public void theAdOpensMainOnlyAfterExtractionAndOnlyOnce() {
        RSPlashActivity activity = start(true);
        // A click before the copy has finished must not open main yet.
        adContainer(activity).getChildAt(0).performClick();
        assertNull(nextAppActivity());
        extract();
        // Once the copy is done, the earlier click opens main and the splash finishes.
        assertEquals(RenraTiaMainActivity.class.getName(), nextAppActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Running out the countdown afterwards must not open main a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TTAdManager.SPLASH_COUNTDOWN_MS));
        assertNull(nextAppActivity());
    }

    @Test
    public void theAdEndingOrFailingOpensMain() {
        start(true);
        extract();
        assertNull(nextAppActivity());
        // With no click, the countdown ending after extraction opens main.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TTAdManager.SPLASH_COUNTDOWN_MS));
        assertNotNull(nextAppActivity());

        RSPlashActivity failing = start(true);
        extract();
        // Calls the splash's callback directly, as an SDK error would.
        failing.mCallback.onAdFailed();
        assertEquals(RenraTiaMainActivity.class.getName(), nextAppActivity().getComponent().getClassName());
    }
}
