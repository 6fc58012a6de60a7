/*
 * Checks the SDK's init contract on the plain JVM. The first init fixes the app id and name, and
 * later calls return the same manager unchanged. A null context or config throws
 * IllegalArgumentException with a fixed message.
 */
package com.bytedance.sdk.openadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;

/** Plain JVM: the SDK's one-time state is fresh in this class loader. */
public class TTAdSdkTest {
    /**
     * A ContextWrapper with no base context is a non-null Context without a real Android one
     * behind it.
     */
    private final Context context = new ContextWrapper(null);

    private static TTAdConfig config(String appId, String appName) {
        return new TTAdConfig.Builder().appId(appId).appName(appName).build();
    }

    @Test
    public void onlyTheFirstConfigApplies() {
        TTAdManager manager = TTAdSdk.init(context, config("first", "First"));
        assertEquals("first", manager.appId);
        assertEquals("First", manager.name);
        // The second config is dropped: the same manager comes back and its id is still the first.
        assertSame(manager, TTAdSdk.init(context, config("second", "Second")));
        assertEquals("first", manager.appId);
        assertSame(manager, TTAdSdk.getAdManager());
    }

    @Test
    public void nullContextOrConfigIsRefused() {
        assertEquals("Context is null, please check.",
                assertThrows(IllegalArgumentException.class, () -> TTAdSdk.init(null, config("a", "A"))).getMessage());
        assertEquals("TTAdConfig is null, please check.",
                assertThrows(IllegalArgumentException.class, () -> TTAdSdk.init(context, null)).getMessage());
    }
}
