/*
 * Tests the game activity on Robolectric against a UnityPlayer that exposes its state, last input,
 * configuration and focus as fields. The test registers itself on the default EventBus and
 * collects lifecycle, configuration and UI events in posted. tearDown unregisters both it and a
 * still-registered activity and resets the platform, because EventBus and TocaConfiguration are
 * process-wide and would carry over into the next test. start builds and sets up the activity, and
 * post delivers an event; both idle the main looper so main-thread work has run before the
 * asserts.
 */
package com.renratia.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.renratia.TocaConfiguration;
import com.renratia.broadcast.ZioskResetReceiver;
import com.renratia.events.Events;
import com.renratia.events.Events.CrossPromoAction;
import com.renratia.plugin.Mixpanel;
import com.renratia.utils.ViewUtil;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class RenraTiaGameActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> posted = new ArrayList<>();
    private ActivityController<RenraTiaGameActivity> controller;
    private RenraTiaGameActivity activity;
    private UnityPlayer unity;

    @Before
    public void setUp() {
        // Permissions must be granted before start, or the activity sends the user back to main,
        // as the revoked-permission test shows.
        shadowOf(app).grantPermissions(RenraTiaMainActivityTest.PERMISSIONS);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // A test that never destroys its activity leaves it registered, and later tests' posts
        // would still reach it.
        if (activity != null && EventBus.getDefault().isRegistered(activity)) EventBus.getDefault().unregister(activity);
        TocaConfiguration.INSTANCE.setPlatform(TocaConfiguration.Platform.Default);
    }

    @Subscribe
    public void onEvent(Events.OnLifecycleEvent event) {
        // Only the enum value is kept, so the lifecycle order can be compared as a plain list.
        posted.add(event.getLifecycle());
    }

    @Subscribe
    public void onEvent(Events.OnConfigurationChangedEvent event) {
        posted.add(event.getConfiguration());
    }

    @Subscribe
    public void onEvent(Events.OnUIChangedEvent event) {
        posted.add(event);
    }

    private void start() {
        // setup runs create, start, resume and visible, so each test begins with a resumed
        // activity.
        controller = Robolectric.buildActivity(RenraTiaGameActivity.class).setup();
        activity = controller.get();
        // Read after setup, once creation has filled the Unity field.
        unity = activity.mUnityPlayer;
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void post(Object event) {
        EventBus.getDefault().post(event);
        idle();
    }

    private Button tile(String word) {
        ViewGroup root = ViewUtil.INSTANCE.getRootContainer(activity);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // Tiles are direct children of the content view, found by their word, and null means
            // the tile is hidden.
            if (child instanceof Button && word.equals(((Button) child).getText().toString())) return (Button) child;
        }
        return null;
    }

    private static Events.CrossPromoEvent crossPromo(boolean visible, String url, CrossPromoAction... actions) {
        Map<CrossPromoAction, Boolean> map = new EnumMap<>(CrossPromoAction.class);
        // Every listed action gets the same flag; for example, (false, null, SETTINGS, GROWNUPS)
        // hides those two and leaves PROMO untouched.
        for (CrossPromoAction action : actions) map.put(action, visible);
        return new Events.CrossPromoEvent(map, url);
    }

    @Test
    public void onCreateShowsUnityUnderTheWhiteOverlayAndResetsTheFlags() {
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // All three flags start at 1 so that a reset by onCreate is visible, and the assertion
        // below adds them and expects 0.
        prefs.edit().putInt("cross_promotion_enabled", 1).putInt("maki_news", 1).putInt("parents_enabled", 1).commit();
        start();
        assertEquals("running", unity.state);
        assertSame(activity.getMParentLayout(), unity.getParent());
        assertTrue(unity.isShown());
        // Child 1 of the player is the white overlay, fully opaque until a RemoveOverlayEvent
        // takes it away.
        View overlay = unity.getChildAt(1);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) overlay.getBackground()).getColor());
        assertEquals(1f, overlay.getAlpha(), 0f);
        assertEquals(0, prefs.getInt("cross_promotion_enabled", -1) + prefs.getInt("maki_news", -1) + prefs.getInt("parents_enabled", -1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // With every permission granted, create starts no other activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRevokedPermissionSendsTheUserToMainWithoutInitialisation() {
        // Revoking one permission is enough: the player is still created, but the user is sent to
        // main with a true extra named SKIP_INITIALISATION.
        shadowOf(app).denyPermissions("android.permission.READ_PHONE_STATE");
        start();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RenraTiaMainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("SKIP_INITIALISATION", false));
        assertEquals("running", unity.state);
    }

    @Test
    public void lifecycleReachesBannerUnityAudioFocusAndEventBus() {
        start();
        FrameLayout banner = activity.getMBannerLayout();
        // One child means a banner was loaded on resume.
        assertEquals(1, banner.getChildCount());
        // The listener registered for audio focus is kept, to check that pause abandons that same
        // listener.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        controller.pause();
        assertEquals("paused", unity.state);
        // Pause empties the banner and resume fills it again, the pattern that AdInstanceImpl's
        // activityPause and activityResume produce.
        assertEquals(0, banner.getChildCount());
        assertSame(focus, shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
        controller.resume();
        assertEquals("running", unity.state);
        assertEquals(1, banner.getChildCount());

        // Pausing while finishing quits the player instead of pausing it.
        activity.finish();
        controller.pause();
        assertEquals("quit", unity.state);
        controller.stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
        // The other posted events are dropped, so only the order of two resume/pause pairs and
        // then destroy is compared.
        posted.removeIf(event -> !(event instanceof Events.Lifecycle));
        assertEquals(List.of(Events.Lifecycle.RESUME, Events.Lifecycle.PAUSE, Events.Lifecycle.RESUME,
                Events.Lifecycle.PAUSE, Events.Lifecycle.DESTROY), posted);
    }

    @Test
    public void unityEventsPauseAndResumeItAndRemoveTheOverlay() {
        start();
        post(new Events.PauseUnityEvent());
        assertEquals("paused", unity.state);
        // A lifecycle resume must not restart a player that Unity's own event paused; only
        // ResumeUnityEvent does.
        controller.pause().resume();
        assertEquals("paused", unity.state);
        post(new Events.ResumeUnityEvent());
        assertEquals("running", unity.state);

        post(new Events.RemoveOverlayEvent());
        // Removing the overlay leaves the player with one child.
        assertEquals(1, unity.getChildCount());
    }

    @Test
    public void crossPromoTilesAreShownHiddenAndGreyed() {
        start();
        post(crossPromo(true, "https://example.com/promo", CrossPromoAction.SETTINGS, CrossPromoAction.PROMO, CrossPromoAction.GROWNUPS));
        Button settings = tile("Settings"), promo = tile("Promo"), grownups = tile("Grown-ups");
        assertTrue(settings.isShown() && promo.isShown() && grownups.isShown());
        promo.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/promo", opened.getDataString());

        // ENABLE with false greys every tile at once.
        post(crossPromo(false, null, CrossPromoAction.ENABLE));
        assertFalse(settings.isEnabled() || promo.isEnabled() || grownups.isEnabled());
        // Hiding two tiles removes them from the view tree, while the promo button stays the same
        // instance.
        post(crossPromo(false, null, CrossPromoAction.SETTINGS, CrossPromoAction.GROWNUPS));
        assertNull(tile("Settings"));
        assertNull(tile("Grown-ups"));
        assertSame(promo, tile("Promo"));
    }

    @Test
    public void thePromptFromUnityFillsAndEmptiesTheBoxAtTheTopLeft() {
        start();
        // The prompt work is posted, so the looper is idled before checking.
        activity.showPromptFromUnity(true);
        idle();
        FrameLayout prompt = activity.getMPromtLayout();
        assertEquals(1, prompt.getChildCount());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) prompt.getLayoutParams();
        float density = activity.getResources().getDisplayMetrics().density;
        // The box is 70 by 70 dp with an 8 dp top margin; at density 2, for example, that is 140
        // by 140 px and 16 px.
        assertEquals((int) (density * 70), params.width);
        assertEquals((int) (density * 70), params.height);
        assertEquals((int) (density * 8), params.topMargin);
        activity.showPromptFromUnity(false);
        idle();
        assertEquals(0, prompt.getChildCount());
    }

    @Test
    public void inputGoesToUnityAndBackToTheListener() {
        start();
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, key));
        // The player records the last event it received, so each assertSame shows where an event
        // went.
        assertSame(key, unity.input);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        assertTrue(activity.onTouchEvent(touch));
        assertSame(touch, unity.input);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        activity.setBackButtonListener(() -> true);
        // A listener returning true consumes back, so Unity's last input stays the touch.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertSame(touch, unity.input);
        activity.setBackButtonListener(() -> false);
        // A listener returning false lets back reach Unity.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertSame(back, unity.input);
    }

    @Test
    public void onlyLandscapeIsPassedOnAndFocusBringsImmersiveBack() {
        start();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Last orientation is set to portrait so that landscape counts as a change.
        activity.setLastOrientation(Configuration.ORIENTATION_PORTRAIT);
        controller.pause();
        // While paused, the change is still posted but not passed to the player.
        activity.onConfigurationChanged(landscape);
        assertTrue(posted.contains(landscape));
        assertNull(unity.configuration);
        controller.resume();
        activity.setLastOrientation(Configuration.ORIENTATION_PORTRAIT);
        activity.onConfigurationChanged(landscape);
        assertSame(landscape, unity.configuration);
        // Portrait is neither passed on nor posted, since the game is landscape only.
        activity.onConfigurationChanged(portrait);
        assertSame(landscape, unity.configuration);
        assertFalse(posted.contains(portrait));

        // Clearing the flags first shows that focus gain, not leftover state, restores immersive
        // mode.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertTrue(unity.focused);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
    }

    @Test
    public void audioFocusLossAndGainAreToldToUnity() {
        start();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // Loss reaches Unity as a message and abandons focus, and gain sends a second message.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals("TocaGrowTool.OnAudioFocusChange(AUDIOFOCUS_LOSS)", UnityPlayer.message);
        assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("TocaGrowTool.OnAudioFocusChange(AUDIOFOCUS_GAIN)", UnityPlayer.message);
    }

    @Test
    public void systemUiChangesArePostedAndImmersiveComesBack() {
        start();
        View decor = activity.getWindow().getDecorView();
        posted.clear();
        decor.setSystemUiVisibility(0);
        // Dispatches by hand the change the system would report when the bars appear.
        decor.dispatchSystemUiVisibilityChanged(0);
        assertTrue(posted.get(posted.size() - 1) instanceof Events.OnUIChangedEvent);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
    }

    @Test
    public void zioskResetFinishesAndStartsTheAppAgain() {
        // Set before start; tearDown puts Default back for the other tests.
        TocaConfiguration.INSTANCE.setPlatform(TocaConfiguration.Platform.Ziosk);
        start();
        // The broadcast reaches the receiver registered through the activity, which finishes it
        // and relaunches main.
        app.sendBroadcast(new Intent(ZioskResetReceiver.ACTION_RESET));
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(RenraTiaMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSessionReachesTheAnalyticsServer() throws Exception {
        // Port 0 lets the system pick a free port, read back below for the server URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        server.createContext("/", exchange -> {
            // Each request body is data= followed by URL-encoded Base64 JSON, decoded here into
            // plain text.
            String data = new String(exchange.getRequestBody().readAllBytes(), UTF_8).replaceFirst("^data=", "");
            requests.add(new String(Base64.getDecoder().decode(URLDecoder.decode(data, UTF_8)), UTF_8));
            // The body length of 1 matches the single byte written as the reply.
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write('1');
            exchange.close();
        });
        server.start();
        try {
            // The main activity is built first so that Mixpanel.init runs and api exists before
            // its server URL is changed.
            Robolectric.buildActivity(RenraTiaMainActivity.class).setup();
            Mixpanel.INSTANCE.getApi().setServerURL("http://127.0.0.1:" + server.getAddress().getPort());
            start();
            // Pause, resume, pause gives two tracked sessions; when they are sent is left to the
            // analytics client.
            controller.pause().resume().pause();
            String events = "";
            // Batches are joined until one holds a Session event or 30 seconds pass with no
            // request.
            for (String batch; !events.contains("\"event\":\"Session\"") && (batch = requests.poll(30, SECONDS)) != null; ) {
                events += batch;
            }
            assertTrue(events, events.contains("\"event\":\"Session\""));
        } finally {
            // Stopped in finally so that a failed wait does not leave the port bound.
            server.stop(0);
        }
    }
}
