/*
 * Runs RenraTiaMainActivity under Robolectric in two cases. With every permission granted, it must
 * set the Mixpanel API, start RenraTiaGameActivity and finish. With the skip-init extra, it must
 * leave the API unset, ask for all four permissions and finish on a denial without starting any
 * named activity. Each test first clears the Mixpanel.INSTANCE API, so a value left by the other
 * test cannot satisfy its check.
 */
package com.renratia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.renratia.plugin.Mixpanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenraTiaMainActivityTest {
    /**
     * Order matters: the skip-init test compares this array element by element with the requested
     * one, and its result array lines up with these entries.
     */
    static final String[] PERMISSIONS = {"android.permission.INTERNET", "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION"};

    @Test
    public void initialisesAndOpensTheGameWhenAllIsGranted() {
        Mixpanel.INSTANCE.setApi(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        RenraTiaMainActivity activity = Robolectric.buildActivity(RenraTiaMainActivity.class).setup().get();
        assertNotNull(Mixpanel.INSTANCE.getApi());
        assertEquals(RenraTiaGameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skippingInitialisationItRequestsWhatIsMissingAndADenialCloses() {
        Mixpanel.INSTANCE.setApi(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RenraTiaMainActivity.class)
                .putExtra(RenraTiaGameActivity.Companion.getARGS_SKIP_INIT(), true);
        RenraTiaMainActivity activity = Robolectric.buildActivity(RenraTiaMainActivity.class, intent).setup().get();
        assertNull(Mixpanel.INSTANCE.getApi());
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Only the third entry, WRITE_EXTERNAL_STORAGE, is denied, and that one denial is enough
        // for the activity to finish.
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[] {0, 0, PackageManager.PERMISSION_DENIED, 0});
        assertTrue(activity.isFinishing());
        // Drains every started intent: after a denial, anything started may lack a component, but
        // none may name an activity.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }
    }
}
