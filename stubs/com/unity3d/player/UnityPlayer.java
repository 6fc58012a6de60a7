// Stand-in for the Unity engine's player (the engine is not rebuilt): a plain view that keeps and
// logs what it is told, and consumes the input it gets.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnityPlayer extends FrameLayout {
  private static final String TAG = "Unity";
  /** The last message sent to Unity, as object.method(message). */
  public static String message;

  private final Bundle settings = new Bundle();
  /** created, initialised, running, paused or quit. */
  public String state = "created";
  public boolean focused;
  public Configuration configuration;
  public InputEvent input;

  public UnityPlayer(Context context) {
    super(context);
    // The game's surface: a plain placeholder that shows.
    TextView surface = new TextView(context);
    surface.setText("Unity");
    surface.setTextColor(Color.DKGRAY);
    surface.setGravity(Gravity.CENTER);
    addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  /**
   * Unlike Unity, which delivers the call to the named GameObject's method in the running scene,
   * this stub only logs it and keeps it in message, overwriting the previous one.
   */
  public static void UnitySendMessage(String gameObject, String method, String text) {
    message = gameObject + "." + method + "(" + text + ")";
    Log.i(TAG, "message " + message);
  }

  private void setState(String state) {
    this.state = state;
    Log.i(TAG, state);
  }

  public Bundle getSettings() { return settings; }
  public void init(int glesMode, boolean trueColor) { setState("initialised"); }
  public View getView() { return this; }
  /**
   * Pause, resume and quit only change state and log here, while Unity's own calls pause, resume
   * or shut down the engine.
   */
  public void pause() { setState("paused"); }
  public void resume() { setState("running"); }
  public void quit() { setState("quit"); }

  public void configurationChanged(Configuration configuration) {
    this.configuration = configuration;
    Log.i(TAG, "configuration " + configuration);
  }

  public void windowFocusChanged(boolean hasFocus) {
    focused = hasFocus;
    Log.i(TAG, "focus " + hasFocus);
  }

  public boolean injectEvent(InputEvent event) {
    input = event;
    Log.i(TAG, "input " + event);
    return true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return injectEvent(event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return injectEvent(event);
  }
}
