/*
 * Hosts the Unity player as the game screen and routes Android lifecycle, input, window-focus,
 * audio-focus and configuration events into it. onCreate builds a full-screen FrameLayout with the
 * Unity view at the bottom, adds a banner container, and lays a white overlay on top. Event-bus
 * subscriptions later remove that overlay, pause or resume Unity, and show or hide the cross-promo
 * tiles. The stopping flag is set in onPause and cleared in onResume; while set, focus and
 * orientation changes are not forwarded to Unity and immersive mode is not re-entered.
 * shouldResumeUnity lets a pause event keep Unity paused across an onResume.
 */
package com.renratia.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PixelFormat
import android.media.AudioManager
import android.media.AudioManager.OnAudioFocusChangeListener
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import com.pelmedex.AdInstanceImpl
import com.renratia.Logging
import com.renratia.TocaConfiguration
import com.renratia.broadcast.ZioskResetReceiver
import com.renratia.crosspromo.GrownupsTile
import com.renratia.crosspromo.PromoTile
import com.renratia.crosspromo.SettingsTile
import com.renratia.events.Events
import com.renratia.extensions.supportsOrientation
import com.renratia.plugin.Mixpanel
import com.renratia.tracking.AnalyticsSessionTracker
import com.renratia.tracking.SessionTrackedActivity
import com.renratia.utils.ScreenOrientationManager
import com.renratia.utils.TerriblyHackyFixes
import com.renratia.utils.UnityMessenger
import com.renratia.utils.ViewUtil
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RenraTiaGameActivity : RenraTiaBaseActivity(), SessionTrackedActivity {


    /**
     * When non-null, this listener gets the back key before Unity on key-up and replaces the
     * default onBackPressed behaviour.
     */
    private var backButtonListener: BackButtonListener? = null;
    /**
     * True from onPause until the next onResume. While true, window focus and orientation changes
     * are not forwarded to Unity, and immersive mode is not re-enabled.
     */
    private var stopping: Boolean = false

    private var zioskResetReceiver: ZioskResetReceiver? = null
    /**
     * Lazy, so the system service is fetched on the first audio-focus request, which happens near
     * the end of onCreate.
     */
    private val mAudioManager: AudioManager by lazy { getSystemService(Context.AUDIO_SERVICE) as AudioManager }

    /**
     * PauseUnityEvent clears this and ResumeUnityEvent sets it. onResume resumes Unity only while
     * it is true, so an explicit pause outlasts a background and foreground cycle.
     */
    private var shouldResumeUnity: Boolean = true;

    /**
     * Set from the current configuration in onCreate. onConfigurationChanged drops any change
     * whose orientation equals this value.
     */
    var lastOrientation : Int = -1
    private val settings = SettingsTile()
    private val promo = PromoTile()
    private val grownups = GrownupsTile()

    /**
     * Lazy because a View needs the activity as its context. It covers the content from onCreate
     * until a RemoveOverlayEvent is handled.
     */
    private val overlay : View by lazy { View(this) }

    companion object {
        /**
         * Extra key that recheckPermissions sets to true when it sends the user back to the main
         * activity.
         */
        val ARGS_SKIP_INIT = "SKIP_INITIALISATION"
        private val TAG = RenraTiaGameActivity::class.java.simpleName
        private var currentActivity : Activity? = null

    }

    /**
     * All three loss kinds, including transient and duckable ones, are reported to Unity as the
     * same loss message, and focus is then abandoned. Focus is not held again until
     * requestAudioFocus runs in onResume. A gain is reported as a gain; any other value is only
     * logged.
     */
    private val mAudioFocusListener = OnAudioFocusChangeListener { focusChange: Int ->
        Logging.log(TAG, "onAudioFocusChangeListener: " + focusChange)
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            UnityMessenger.sendMessage("TocaGrowTool", "OnAudioFocusChange", "AUDIOFOCUS_LOSS")
            abandonAudioFocus()
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            UnityMessenger.sendMessage("TocaGrowTool", "OnAudioFocusChange", "AUDIOFOCUS_GAIN")
        }
    }

    /**
     * The order matters. The bus is registered before any subscriber event can arrive, and the
     * UnityPlayer is created and the title feature requested before super.onCreate, because window
     * features must be requested before content is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Logging.log(TAG, "onCreate()")
        recheckPermissions()
        ScreenOrientationManager.setScreenOrientation(this)
        lastOrientation = resources.configuration.orientation
        EventBus.getDefault().register(this)
        mUnityPlayer = UnityPlayer(this)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // The reset receiver is created and started only when the configured platform matches this
        // one value.
        if (TocaConfiguration.Platform.Ziosk == TocaConfiguration.platform) {
            zioskResetReceiver = ZioskResetReceiver()
            zioskResetReceiver!!.start(this)
        }

        super.onCreate(savedInstanceState)

        // Passing null to takeSurface keeps the window drawing its own view hierarchy. RGB_565 is
        // a 16-bit pixel format with no alpha channel.
        window.takeSurface(null)
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen)
        window.setFormat(PixelFormat.RGB_565)

        window.setBackgroundDrawableResource(android.R.color.white)
        // Falls back to 1 when the Unity player settings hold no "gles_mode" key.
        val glesMode = mUnityPlayer.settings.getInt("gles_mode", 1)
        mUnityPlayer.init(glesMode, false)

        val unityView = mUnityPlayer.getView()
        unityView.setBackgroundColor(getResources().getColor(android.R.color.white))
        unityView.setLayoutParams (FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        // The companion holds only the most recently created instance; a later onCreate replaces
        // it, and onDestroy clears it.
        currentActivity = this
        // setView wraps the Unity view in mParentLayout, makes it the content view, adds the
        // banner container and resets three preference flags.
        setView(unityView)


        // Keep the screen always on for Panasonic and Thales devices.
        if (TocaConfiguration.platform == TocaConfiguration.Platform.Panasonic || TocaConfiguration.platform == TocaConfiguration.Platform.Thales) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // Giving the Unity view focus lets key events reach it before any other view.
        unityView.requestFocus()
        // Must run after setView, because the overlay's parent is looked up in the content
        // hierarchy that setView installs.
        addOverlay()
        setupUiChangeListener()
        AnalyticsSessionTracker.init(this)

        requestAudioFocus()

        TerriblyHackyFixes.viewOverlayAlphaBug(this)
    }

    /**
     * The overlay is added as a sibling of the deepest leaf view found from the root container, so
     * it draws above that leaf's siblings. Its layout params pin it to the top centre.
     */
    private fun addOverlay() {
        Logging.log(TAG, "addOverlay()")
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(0,0,0,0)
        overlay.setPadding(0,0,0,0)
        overlay.setBackgroundColor(Color.WHITE)
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        overlay.alpha = 1.0f
        overlay.layoutParams = params
        // The UI dispatcher runs this block after the current main-thread work, so the hierarchy
        // built in onCreate is in place when the parent is looked up.
        launch (UI) {
            Logging.log(TAG, "addOverlay() -> Adding overlay view")
            val topMostView : View = ViewUtil.getLeafView(ViewUtil.getRootContainer(this@RenraTiaGameActivity))
            val overlayParent : ViewGroup = topMostView.parent as ViewGroup
            overlayParent.addView(overlay)
            Logging.log(TAG, "addOverlay() -> Overlay view added")
        }
    }


    /**
     * Finds the parent the same way addOverlay did. ViewGroup.removeView does nothing when the
     * overlay is not a child, so repeated events are harmless.
     */
    @Subscribe
    fun removeOverlay(event : Events.RemoveOverlayEvent) {
        try {
            Logging.log(TAG, "removeOverlay()")
            launch(UI) {
                val topMostView : View = ViewUtil.getLeafView(ViewUtil.getRootContainer(this@RenraTiaGameActivity))
                val overlayParent : ViewGroup = topMostView.parent as ViewGroup
                overlayParent.removeView(overlay)
                Logging.log(TAG, "removeOverlay() -> Overlay removed")
            }

        } catch (e : Exception) {
            Logging.log(TAG, "removeOverlay() -> An exception was thrown while removing overlay")
        }
    }

    override fun onStart() {
        Logging.log(TAG, "onStart()")
        super.onStart();
    }

    override fun onStop() {
        Logging.log(TAG, "onStop()")
        super.onStop()
    }

    /**
     * DESTROY is posted to the other subscribers before this instance unregisters. Unity is quit
     * only after super.onDestroy has run.
     */
    override fun onDestroy() {
        Logging.log(TAG, "onDestroy()")
        EventBus.getDefault().post(Events.OnLifecycleEvent(Events.Lifecycle.DESTROY))

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // The identity check stops an older instance that is destroyed after a newer one was
        // created from clearing the newer reference.
        if (currentActivity === this) {
            currentActivity = null
        }

        super.onDestroy()
        Logging.log(TAG, "onDestroyAfterSuper()")
        mUnityPlayer.quit()
    }

    /**
     * stopping is set before Unity is paused, so focus or configuration callbacks arriving during
     * the pause are not forwarded. A failed analytics flush is only logged and does not stop the
     * rest of the pause.
     */
    override fun onPause() {


        AdInstanceImpl.activityPause(this);
        stopping = true;
        mUnityPlayer.pause()
        try {
            Mixpanel.sendCachedData();
        }catch (e:Exception){
            android.util.Log.i("spx"," spxed "+e.message+" \n ")
        }

        abandonAudioFocus()
        Logging.log(TAG, "onPause()")

        EventBus.getDefault().post(Events.OnLifecycleEvent(Events.Lifecycle.PAUSE))

        // isFinishing is true once finish() has been called, for example after back, so Unity is
        // quit here rather than only in onDestroy.
        if (isFinishing) {
            mUnityPlayer.quit()
        }

        super.onPause()
    }

    /**
     * Mirrors onPause. stopping is cleared first so later focus and configuration events reach
     * Unity again, orientation is re-applied, and audio focus is requested again because onPause
     * abandoned it.
     */
    @SuppressLint("InlinedApi")
    override fun onResume() {
        // mBannerLayout was created by setView during onCreate, so the ad code receives the banner
        // container here.
        AdInstanceImpl.activityResume(this,mBannerLayout);
        Logging.log(TAG, "onResume()")
        stopping = false;
        ScreenOrientationManager.setScreenOrientation(this)

        EventBus.getDefault().post(Events.OnLifecycleEvent(Events.Lifecycle.RESUME))

        super.onResume()
        requestAudioFocus()

        ViewUtil.enableImmersive(this)

        if (shouldResumeUnity) {
            mUnityPlayer.resume()
        }
    }

    /**
     * Runs only on API 23 and later. Each permission declared by the package is checked, and the
     * first denied one sends the user to the main activity and returns without checking the rest.
     * A NameNotFoundException is swallowed.
     */
    fun recheckPermissions() {
        // Testing permissions, only applies to marshmallow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Check permissions, and if one was revoked, send to the main activity
                val info = getPackageManager().getPackageInfo(
                        getPackageName(), PackageManager.GET_PERMISSIONS)
                val permissions = info.requestedPermissions!!
                for (permission in permissions) {
                    val permissionCheck = ContextCompat.checkSelfPermission(this, permission)
                    if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                        Logging.log(TAG, "Permissions has been ungranted")
                        // Redirect back to the main activity
                        val intent = Intent(this, RenraTiaMainActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        // CLEAR_TOP brings back an existing main-activity instance and removes the
                        // activities above it instead of stacking a new copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.putExtra(RenraTiaGameActivity.ARGS_SKIP_INIT, true)
                        startActivity(intent)
                        return
                    }
                }

                // All permissions still ok
                Logging.log(TAG, "No change in permissions, carry on....")

            } catch (e: PackageManager.NameNotFoundException) {
            }

        }
    }


    /**
     * The flag is cleared at once so a following onResume will not resume Unity. The pause itself
     * is marshalled to the UI thread because the event may be delivered on the posting thread.
     */
    @Subscribe
    fun pauseUnity(ignored : Events.PauseUnityEvent) {
        Logging.log(TAG, "PauseUnityEvent published")
        shouldResumeUnity = false;
        runOnUiThread { mUnityPlayer.pause() }
    }

    /**
     * Setting the flag again lets later onResume calls resume Unity. The resume runs on the UI
     * thread.
     */
    @Subscribe
    fun resumeUnity(ignored : Events.ResumeUnityEvent) {
        Logging.log(TAG, "ResumeUnityEvent published");
        shouldResumeUnity = true;
        runOnUiThread { mUnityPlayer.resume() }

    }

    /**
     * Only a change to a new orientation that supportsOrientation accepts updates lastOrientation
     * and is posted. For example, a landscape-to-landscape change with a new fontScale is ignored,
     * and an unsupported orientation leaves lastOrientation unchanged. super runs in every case.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (Logging.isDebuggingEnabled()) {
            var config: String = "onConfigurationChanged(). newConfig=densityDpi: " + newConfig.densityDpi + ", navigation: " + newConfig.navigation + ", mcc: " + newConfig.mcc + ", mnc: " + newConfig.mnc + ", orientation: " + newConfig.orientation + ", screenLayout: " + newConfig.screenLayout + ", uiMode: " + newConfig.uiMode + ", screenHeightDp: " + newConfig.screenHeightDp + ", screenWidthDp: " + newConfig.screenWidthDp + ", fontScale: " + newConfig.fontScale
            // layoutDirection exists from API 17, and a value greater than JELLY_BEAN (16) means
            // 17 or higher.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                config += " layoutDirection: " + newConfig.layoutDirection
            }
            Logging.log(TAG, config)
        }

        if (lastOrientation != newConfig.orientation && supportsOrientation(newConfig.orientation)) {
            lastOrientation = newConfig.orientation
            EventBus.getDefault().post(Events.OnConfigurationChangedEvent(newConfig))

            // The event is posted even while stopping; only the forwarding to Unity is skipped.
            if (!stopping) {
                Logging.log(TAG, "Will send onconfigurationchanged to Unity")
                mUnityPlayer.configurationChanged(newConfig)
            } else {
                Logging.log(TAG, "Will not send onconfigurationchanged to Unity")
            }
        }

        super.onConfigurationChanged(newConfig)
    }

    /**
     * Immersive mode is re-entered before super runs and only when focus is gained while not
     * stopping. Both gains and losses reach Unity unless stopping.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        Logging.log(TAG, "onWindowFocusChanged(" + hasFocus + ")")
        if (hasFocus && !stopping) {
            Logging.log(TAG, "Has focus, is not stopping. Will enableImmersive again")
            ViewUtil.enableImmersive(this)
        }

        super.onWindowFocusChanged(hasFocus)

        if (!stopping) {
            Logging.log(TAG, "Forwarding windowFocusChanged(" + hasFocus + ") to unity")
            mUnityPlayer.windowFocusChanged(hasFocus)
        } else {
            Logging.log(TAG, "Stopping, will not forward windowFocusChanged(" + hasFocus + ") to unity")
        }

    }

    /**
     * Every key-down goes to Unity, and Unity's result decides whether the event counts as
     * consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        Logging.log(TAG, "onKeyDown()")
        return mUnityPlayer.onKeyDown(keyCode, event)
    }


    /**
     * A back key-up goes to the listener first, and true consumes it. If the listener returns
     * false or there is no listener, the event falls through to Unity like every other key.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logging.log(TAG, "onKeyUp(" + keyCode + ", " + event.getAction() + ") -> Back button hit");
            val listener = backButtonListener

            if (listener != null) {
                if (listener.onBackButtonPressed()) {
                    Logging.log(TAG, "Forwarding backbutton listener")
                    return true
                }
            }
        }
        return mUnityPlayer.onKeyUp(keyCode, event)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return mUnityPlayer.injectEvent(event)
    }

    override fun onGenericMotionEvent(event: MotionEvent?): Boolean {
        return mUnityPlayer.injectEvent(event)
    }

    /**
     * ACTION_MULTIPLE events, which are repeats or character strings, go straight to Unity. All
     * others take the normal dispatch path into onKeyDown and onKeyUp.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (null != event && KeyEvent.ACTION_MULTIPLE == event.action) {
            return mUnityPlayer.injectEvent(event)
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * With a listener set, its return value is ignored and the default back behaviour never runs.
     */
    override fun onBackPressed() {
        Logging.log(TAG, "onBackPressed")
        if (backButtonListener != null) {
            backButtonListener?.onBackButtonPressed()
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Every visibility change posts OnUIChangedEvent. If the fullscreen bit is cleared on API 19
     * or later while not stopping, immersive mode is re-enabled. For example, visibility 0
     * re-enables it, while a value with SYSTEM_UI_FLAG_FULLSCREEN set does nothing.
     */
    private fun setupUiChangeListener() {
        Logging.log(TAG, "setupUiChangeListener");

        val decorView = window.decorView;
        decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
            Logging.log(TAG, "setupUiChangeListener.onSystemUiVisibilityChange: " + visibility);
            EventBus.getDefault().post(Events.OnUIChangedEvent());
            // Kotlin's infix and binds tighter than ==, so this reads as (visibility and
            // FULLSCREEN) == 0.
            val isStable = visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0;
            val bigEnoughToSupportImmersive = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

            if (isStable && bigEnoughToSupportImmersive) {
                Logging.log(TAG, "onSystemUiVisibilityChange() -> Enabling Immersive Again");
                if (!stopping) {
                    ViewUtil.enableImmersive(this);
                }
            }
        };
    }

    /**
     * Returns true only when the request is granted. An exception is logged and reported as false.
     */
    private fun requestAudioFocus(): Boolean {
        try {
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(
                    mAudioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN)
        } catch (e: Exception) {
            Logging.logError(TAG, "Exception while requesting Audio Focus.", e)
            return false
        }
    }

    /**
     * Returns true only when abandoning reports success. An exception is logged and reported as
     * false.
     */
    private fun abandonAudioFocus(): Boolean {
        try {
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(mAudioFocusListener)
        } catch (e: Exception) {
            Logging.logError(TAG, "Exception while abandoning Audio Focus.", e)
            return false
        }
    }

    /**
     * Each map entry is applied in the map's iteration order: true shows the tile and false hides
     * it. ENABLE passes its value to setEnabled on all three tiles, and only the promo tile uses
     * the event URL.
     */
    @Subscribe
    fun onCrossPromoEvent(event: Events.CrossPromoEvent) {
        for (entry in event.actions.entries) {
            val action = entry.key
            val visible = entry.value
            when(action) {
                Events.CrossPromoAction.SETTINGS -> if (visible) settings.show(this) else settings.hide(this)
                Events.CrossPromoAction.PROMO -> if (visible) promo.show(event.url, this) else promo.hide(this)
                Events.CrossPromoAction.GROWNUPS -> if (visible) grownups.show(this) else grownups.hide(this)
                Events.CrossPromoAction.ENABLE -> {
                    settings.setEnabled(visible, this)
                    promo.setEnabled(visible, this)
                    grownups.setEnabled(visible, this)
                }
                else -> {
                    // Not implemented.
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        Logging.log(TAG, "onRequestPermissionsResult(" + requestCode + ", " + permissions + ", grantResults")
    }

    /**
     * Replaces any earlier listener. Passing null restores Unity handling of back key-up and the
     * default onBackPressed.
     */
    fun setBackButtonListener(listener: BackButtonListener?) {
        backButtonListener = listener;
    }

    interface BackButtonListener {
        fun onBackButtonPressed(): Boolean
    }

    /**
     * mParentLayout is the content root built in setView. The banner and prompt containers are
     * added to it as children.
     */
    var mParentLayout: FrameLayout? = null;
    var mBannerLayout: FrameLayout? = null;
    var mPromtLayout: FrameLayout? = null;


    /**
     * Created only once. The banner is anchored bottom-left, and if mParentLayout is null the
     * container is still created but not attached.
     */
    private fun addBannerView() {
        if (mBannerLayout == null) {
            val metrics = resources.displayMetrics;
            val adWidth: Int
            // If 330dp is wider than the screen, the banner takes the full width; otherwise it is
            // 330dp. With density 2 and 720px, 660 ≤ 720, so the width is 660px. With density 3
            // and 720px, 990 > 720, so the width is 720px.
            if (metrics.density * 330 > metrics.widthPixels) {
                adWidth = metrics.widthPixels;
            } else {
                adWidth = (metrics.density * 330).toInt();
            }
            val params = FrameLayout.LayoutParams(adWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM or Gravity.LEFT;
            mBannerLayout = FrameLayout(this);
            mParentLayout?.addView(mBannerLayout, params);
        }
    }

    /**
     * A square 70dp tile, 2dp from the left and 8dp from the top. At density 2 it is 140px square
     * at left 4px and top 16px. The container is created once, but it is handed to the ad code on
     * every call.
     */
    private fun addPromtView() {
        if (mPromtLayout == null) {
            val metrics = resources.displayMetrics;
            var left = (metrics.density * 2).toInt();
            var width = (metrics.density * 70).toInt();
            var top = (metrics.density * 8).toInt();
            var height = width;
            val params = FrameLayout.LayoutParams(width, height);
            params.leftMargin = left;
            params.topMargin = top;
            params.gravity = Gravity.TOP or Gravity.LEFT;
            mPromtLayout = FrameLayout(this);
            mParentLayout?.addView(mPromtLayout, params);
        }
        AdInstanceImpl.addPromoteView(this,mPromtLayout)
    }

    /**
     * The Unity view goes in at index 0, so the banner and prompt containers added later draw
     * above it.
     */
    private fun setView(view: View) {
        mParentLayout = FrameLayout(this)
        var lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        mParentLayout?.addView(view, 0,lp)
        setContentView(mParentLayout)
        addBannerView();

        // Each onCreate resets these three integer keys to 0 in the preferences file named after
        // the package. commit writes them synchronously before continuing.
        val preference = getSharedPreferences(packageName, Context.MODE_PRIVATE).edit();
        preference.putInt("cross_promotion_enabled", 0);
        preference.putInt("maki_news", 0);
        preference.putInt("parents_enabled", 0);
        preference.commit();

    }


    /**
     * Clears the container's children but leaves it attached, so the next addPromtView reuses it.
     */
    fun removePromtView() {
        (mPromtLayout)?.removeAllViews()
    }

    /**
     * Posting to the decor view runs the change on the UI thread after the work already queued
     * there, so callers off that thread can use this method.
     */
    fun showPromptFromUnity(show: Boolean){

        Log.d("jdoe", "showPromptFromUnity : " + show)
        (window.decorView).post(Runnable {

            if(show) {
                addPromtView()
            } else {
                removePromtView()
            }
        })

    }

}
